/*
 * Boots the real Midlet in MicroEmulator's headless mode with in-memory record storage, then plays
 * by calling keyPressed directly and checking GameCore's static fields. The helpers build on each
 * other: play starts a round from the title and ends it, openForm then opens the phone-number form
 * and recovers its PhoneNumberForm, and enter fills both fields and presses OK. Tests share static
 * game state and the rank.address property, so each test sets what it relies on first. The ranking
 * test runs RankServer as a separate JVM on a free port.
 */
import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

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
		// With the system class loader, Midlet and GameCore are the same classes the test uses, so
		// the cast below works and the test reads the very static fields the game writes.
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

	// 从标题开始一局，得 points 分后结束
	static void play(int points) {
		// Starting from the title, the first FIRE starts the round and each later FIRE adds a
		// point. KEY_NUM0 then moves to state 9.
		GameCore.screenState = 0;
		fire(1 + points);
		key(Canvas.KEY_NUM0);
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 100 times every 50 ms (about 5 s). The final assert turns a timeout into a
		// failure instead of a hang.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}

	static Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	// 一局得 points 分，结束画面按1键打开号码表单
	static PhoneNumberForm openForm(int points) throws Exception {
		// A stored number skips the form, as the last test shows, so the number is cleared to
		// force the form open.
		GameCore.phoneNumber = "";
		play(points);
		key(Canvas.KEY_NUM1);
		waitFor(() -> current() instanceof Form);
		// The form's command listener is fetched through reflection. The cast assumes the
		// PhoneNumberForm registered itself as that listener.
		Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		listener.setAccessible(true);
		return (PhoneNumberForm) listener.invoke(current());
	}

	static void enter(PhoneNumberForm form, String first, String second) {
		form.phoneFields[0].setString(first);
		form.phoneFields[1].setString(second);
		form.commandAction(form.okCommand, form.form);
	}

	@Test
	public void roundScoresByStageAndEndsOnGameOver() {
		GameCore.screenState = 0;
		// The first FIRE starts the round and 12 more give score 12 and stage 12/10+1 = 2.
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
		// This gives 11 points in stage 2, and the round must carry through pauseApp and startApp.
		fire(12);
		midlet.pauseApp();
		midlet.startApp();
		assertEquals(2, GameCore.stage);
		assertEquals(11, GameCore.score);
		fire(1);
		assertEquals(12, GameCore.score);
		GameCore.phoneNumber = "";
		// The static number is cleared first, so the assert proves initialize read it back from
		// the record store.
		Midlet.game.initialize();
		assertEquals("13800000000", GameCore.phoneNumber);
	}

	@Test
	public void formRefusesWrongNumbersAndExitSendsNothing() throws Exception {
		PhoneNumberForm form = openForm(0);
		// Two inputs the form must refuse: numbers that differ, and matching numbers with ten
		// digits. Each should bring up an Alert, and Back returns to the form.
		String[][] wrong = { { "13800000000", "13800000001" }, { "1380000000", "1380000000" } };
		for (String[] numbers : wrong) {
			enter(form, numbers[0], numbers[1]);
			waitFor(() -> current() instanceof Alert);
			form.commandAction(form.backCommand, current());
			waitFor(() -> current() == form.form);
		}
		form.commandAction(form.exitCommand, form.form);
		waitFor(() -> current() == Midlet.game);
		// Waits several 100 ms loop passes, so if exit had led to state 13 the loop would already
		// have set loadingRank.
		Thread.sleep(300);
		assertEquals(9, GameCore.screenState);
		assertFalse(GameCore.loadingRank);
	}

	@Test
	public void scoresReachTheRankServerAndComeBackRanked() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		// The free port is closed again so the server process can bind it.
		socket.close();
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/RankServer.java", "" + port).start();
		try {
			// Blocks until the server prints its startup line, so no request is sent before it
			// listens.
			new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
			System.setProperty("rank.address", "127.0.0.1:" + port);
			enter(openForm(5), "13800000000", "13800000000");
			assertEquals(13, GameCore.screenState);
			// The server process is new, so this submission makes it the only player: rank 1, with
			// the other two places shown as "-".
			waitFor(() -> ScoreSubmitter.totalPlayers == 1 && !GameCore.loadingRank);
			assertEquals(1, ScoreSubmitter.rank);
			assertArrayEquals(new String[] { "13800000000", "-", "-" }, GameCore.rankNames);
			assertEquals(5, GameCore.rankScores[0]);
		} finally {
			server.destroy();
			System.clearProperty("rank.address");
		}
	}

	@Test
	public void knownNumberSkipsTheFormAndServerDownGivesNoRank() throws Exception {
		// A port on localhost where the submission is expected to fail to connect. totalPlayers is
		// set to -1 so the wait below only passes once this failed submission has reset it to 0.
		System.setProperty("rank.address", "127.0.0.1:1");
		GameCore.phoneNumber = "13800000000";
		ScoreSubmitter.totalPlayers = -1;
		play(2);
		key(Canvas.KEY_NUM1);
		assertEquals(13, GameCore.screenState);
		waitFor(() -> ScoreSubmitter.totalPlayers == 0 && !GameCore.loadingRank);
		assertEquals(0, ScoreSubmitter.rank);
		System.clearProperty("rank.address");
	}
}
