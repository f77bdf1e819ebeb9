import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// 在 MicroEmulator 的 Headless 里启动真正的 Midlet，用按键来玩
public class GameTest {

	static Midlet midlet;

	@BeforeClass
	public static void start() {
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Midlet" });
		midlet = (Midlet) MIDletBridge.getCurrentMIDlet();
	}

	static void key(int keyCode) {
		Midlet.game.keyPressed(keyCode);
	}

	static void fire(int times) {
		for (int i = 0; i < times; i++)
			key(Midlet.game.getKeyCode(Canvas.FIRE));
	}

	@Test
	public void roundScoresByStageAndEndsOnGameOver() {
		GameCore.screenState = 0;
		fire(13);
		assertEquals(1, GameCore.screenState);
		assertEquals(12, GameCore.score);
		assertEquals(2, GameCore.stage);
		key(Canvas.KEY_NUM0);
		assertEquals(9, GameCore.screenState);
	}

	@Test
	public void pauseAndResumeGoOnWithTheRoundAndKeepTheNumber() {
		GameCore.phoneNumber = "13800000000";
		GameCore.screenState = 0;
		fire(12);
		midlet.pauseApp();
		midlet.startApp();
		assertEquals(2, GameCore.stage);
		assertEquals(11, GameCore.score);
		fire(1);
		assertEquals(12, GameCore.score);
		GameCore.phoneNumber = "";
		Midlet.game.initialize();
		assertEquals("13800000000", GameCore.phoneNumber);
	}
}
