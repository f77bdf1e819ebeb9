/*
 * Hosts the game canvas: the first startApp builds, shows and initializes it, later calls re-show
 * it and may resume it, and pauseApp forwards to it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet {

   	public static GameCore game = null;

	protected void destroyApp(boolean unconditional) {	}

   	public void startApp() {

     	// Because game is static and kept, a later startApp reuses the same instance instead of
     	// initializing it again.
     	if(game == null){
     		//begin app
		    game = new GameCore(this);
     	    Display.getDisplay(this).setCurrent(game);
     	    game.initialize(); //对游戏初始化
        }else{
     		//resume
            Display.getDisplay(this).setCurrent(game);
            if(GameCore.savedRecord != null && GameCore.canResume) {
                GameCore.stage = 0;
                game.resumeFrom(game.resumeStage);
            }
     	}
 	}

    public void pauseApp() {
		if(game != null)
			game.pause();
	}
}
