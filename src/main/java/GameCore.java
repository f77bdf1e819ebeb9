/*
 * Runs a small key-driven scoring game on a MIDP Canvas and keeps the player's phone number, stage
 * and score in one record of the "game" record store. Game state lives in public static fields
 * that keyPressed changes and paint reads. A background thread repaints every 100 ms, and once
 * screenState is 13 it saves and starts a ScoreSubmitter thread. initialize fills phoneNumber and
 * savedRecord from storage; pause stops the loop and saves; resumeFrom(1) reads stage and score
 * back out of savedRecord.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class GameCore extends Canvas implements Runnable {
	/**
	 * 游戏画面：标题(0)、游戏中(1)、结束(9)、排行(13)
	 * */

	public static byte[] savedRecord = null;
	/**
	 * Set to true only when the last pause came during play (screenState 1).
	 */
	public static boolean canResume = false;
	public static int stage = 0;
	public static String phoneNumber = "";
	public static int screenState = 0;
	public static boolean loadingRank = false;
	public static int score = 0;
	public static String[] rankNames = { "-", "-", "-" };
	public static int[] rankScores = new int[3];

	public int resumeStage;
	MIDlet midlet;
	Thread loop;
	boolean submitted;

	public GameCore(MIDlet midlet) {
		this.midlet = midlet;
	}

	public void initialize() {
		// 读回保存的记录，号码只输入一次
		try {
			RecordStore rs = RecordStore.openRecordStore("game", true);
			// Only the number is decoded here. The whole record stays in savedRecord so resumeFrom
			// can skip the number and read stage and score. ID 1 is the record save writes,
			// because the first record added to a fresh store gets ID 1.
			if (rs.getNumRecords() > 0)
				phoneNumber = new DataInputStream(new ByteArrayInputStream(savedRecord = rs.getRecord(1))).readUTF();
			rs.closeRecordStore();
		} catch (Exception e) {
			System.out.println("initialize e:" + e);
		}
		System.out.println("initialize phoneNumber:" + phoneNumber);
	}

	// 每次显示画面时启动循环
	protected void showNotify() {
		// A thread is started only when none is running. pause clears loop, so the next showNotify
		// starts a fresh one.
		if (loop == null) {
			loop = new Thread(this);
			loop.start();
		}
	}

	public void run() {
		// Runs until loop is reassigned. pause sets it to null, which ends this thread after its
		// current sleep.
		while (loop == Thread.currentThread()) {
			// 进入排行画面：保存号码并提交成绩
			if (screenState == 13 && !submitted) {
				submitted = loadingRank = true;
				save();
				new Thread(new ScoreSubmitter()).start();
			}
			repaint();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
	}

	public void pause() {
		loop = null;
		resumeStage = screenState;
		canResume = screenState == 1;
		save();
	}

	// 号码、关卡和分数写进一条记录
	void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// The field order must match initialize and resumeFrom, which read the UTF number
			// first, then stage, then score.
			out.writeUTF(phoneNumber);
			out.writeInt(stage);
			out.writeInt(score);
			savedRecord = bytes.toByteArray();
			RecordStore rs = RecordStore.openRecordStore("game", true);
			// Record 1 is overwritten when a record exists, so repeated saves don't add new
			// records.
			if (rs.getNumRecords() > 0)
				rs.setRecord(1, savedRecord, 0, savedRecord.length);
			else
				rs.addRecord(savedRecord, 0, savedRecord.length);
			rs.closeRecordStore();
		} catch (Exception e) {
			System.out.println("save e:" + e);
		}
	}

	// 游戏中暂停的从记录接着玩，其他画面保持不变
	public void resumeFrom(int state) {
		// For any other state, stage and score are left as they are. A read failure, including a
		// null savedRecord, is only printed.
		if (state == 1)
			try {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(savedRecord));
				in.readUTF();
				stage = in.readInt();
				score = in.readInt();
			} catch (Exception e) {
				System.out.println("resumeFrom e:" + e);
			}
		System.out.println("resumeFrom stage:" + stage + " score:" + score);
	}

	protected void keyPressed(int keyCode) {
		boolean fire = getGameAction(keyCode) == FIRE;
		switch (screenState) {
		case 1: // FIRE得一分，每十分进入下一关，0键结束
			if (fire)
				stage = ++score / 10 + 1;
			else if (keyCode == KEY_NUM0)
				screenState = 9;
			break;
		case 9: // 1键提交成绩，FIRE再玩一局
			if (keyCode == KEY_NUM1) {
				submitted = false;
				new PhoneNumberForm(midlet);
				break;
			}
		// Any key other than 1 on game over falls through to here, so FIRE starts a new round from
		// either screen.
		case 0:
			if (fire) {
				score = 0;
				stage = 1;
				screenState = 1;
			}
			break;
		// This reaches state 13 too, so a key pressed while the rank is still loading also returns
		// to the title.
		default: // 排行画面任意键回到标题
			screenState = 0;
		}
		repaint();
	}

	protected void paint(Graphics g) {
		String[] lines;
		// Any state other than 0, 1 and 9 draws the rank screen. It shows only "Loading rank..."
		// while loadingRank is true.
		if (screenState == 0)
			lines = new String[] { "GAME", "FIRE: start" };
		else if (screenState == 1)
			lines = new String[] { "STAGE " + stage, "SCORE " + score, "FIRE: +1  0: end" };
		else if (screenState == 9)
			lines = new String[] { "GAME OVER", "SCORE " + score, "FIRE: again", "1: submit score" };
		else if (loadingRank)
			lines = new String[] { "Loading rank..." };
		else {
			lines = new String[5];
			for (int i = 0; i < 3; i++)
				lines[i] = (i + 1) + ". " + rankNames[i] + "  " + rankScores[i];
			lines[3] = "RANK " + ScoreSubmitter.rank + " / " + ScoreSubmitter.totalPlayers;
			lines[4] = "any key: title";
		}
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0xFFFFFF);
		for (int i = 0; i < lines.length; i++)
			g.drawString(lines[i], 4, 4 + i * 20, Graphics.TOP | Graphics.LEFT);
	}
}
