/*
 * Drives BakuBlockV6 through Host in the same way as the two-stage test: it loads the applet,
 * starts the game thread, then plays by clicks or, under the IDLE wait, by calling BollMove on a
 * ball placed by hand. The checks cover the painted pixels, flag, the field of blocks and the
 * counts of lives and blocks. There is one stage of 180 blocks over one picture, a bar row lower
 * down at y 545, and a single kantuu switch.
 */
import java.awt.image.PixelGrabber;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Collections;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BakuBlockV6Test {
	/**
	 * RGB values without alpha, as host.pixel returns them, that the sample pictures show at the
	 * probed points.
	 */
	static final int CG = 0x4080FF, FUKU = 0xC06030, BONUS = 0xFF80C0, GRAY = 0x808080;
	/** A wait so long that the game thread sleeps while the test moves the ball itself. */
	static final String IDLE = "100000";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	Host host;
	BakuBlockV6 a;
	Thread game;

	/** Loads the applet with the sample page's parameters and the given ones. */
	void load(File codeBase, String... params) throws IOException {
		host = new Host(codeBase, "cg", "cg.k99", "fuku", "fuku.k99", "block", "block.dat",
				"bonus", "bonus.gif").with(params);
		a = host.load(new BakuBlockV6());
	}

	/** Starts the game thread, waits until it has read the block data and keeps it for close. */
	void run() {
		host.start(() -> a.isInit);
		game = a.thread;
	}

	void start(File codeBase, String... params) throws IOException {
		load(codeBase, params);
		run();
	}

	void start(String... params) throws IOException {
		start(Host.WEBAPP, params);
	}

	@After
	public void close() {
		if (host != null) {
			host.close(game);
		}
	}

	boolean move(int x, int y, int vx, int vy) {
		a.boll_x = x;
		a.boll_y = y;
		a.boll_vx = vx;
		a.boll_vy = vy;
		return a.BollMove();
	}

	/** The ball reaches the bar's row at x 100 with the bar at 400. */
	boolean miss() {
		a.bar_x = 400;
		// The bar is set each time because launch and mouse moves leave it elsewhere; at 400 it is
		// far from the ball at x 100.
		return move(100, 545, 7, 7);
	}

	void click() {
		a.mouseDown(null, 0, 0);
	}

	/** Title, then the ball on the bar at x 240, then the launch. */
	void launch() {
		click();
		a.mouseMove(null, 240, 0);
		Host.waitFor(() -> a.bar_x == 240 && a.boll_x == 240);
		click();
	}

	@Test
	public void loadsThenShowsTheTitleOverThePictureWithItsBlocks() throws IOException {
		load(Host.WEBAPP);
		assertEquals(0, host.pixel(10, 300)); // Now Loading ...
		run();
		assertNull(a.ErrorMes);
		assertEquals(0, a.flag);
		assertEquals(180, a.all_block);
		assertEquals(8, a.LIFE);
		assertEquals(FUKU, host.pixel(10, 56));
		assertEquals(CG, host.pixel(10, 300));
		assertEquals(GRAY, host.pixel(10, 555));

		// Leaving the page and coming back stops and starts the applet: the new game thread
		// draws the blocks on the picture again. isInit is cleared to wait for that thread.
		move(100, 150, 0, -7);
		// The step from 100,150 to y 143 clears cell 6,8, so 104,136 shows the CG; FUKU after the
		// restart shows that the new game thread drew the blocks again.
		assertEquals(CG, host.pixel(104, 136));
		a.stop();
		a.isInit = false;
		run();
		assertEquals(FUKU, host.pixel(104, 136));
	}

	@Test
	public void aLaunchedBallClearsABlockToShowThePicture() throws IOException {
		start("wait", "2");
		launch();
		assertEquals(2, a.flag);
		Host.waitFor(() -> a.all_block < 180);
		// This field is 30 by 30 cells of 16 pixels, and each cleared cell shows the CG directly
		// at its centre.
		for (int i = 0; i < 30; i++) {
			for (int j = 0; j < 30; j++) {
				if (a.field_org[i][j] && !a.field[i][j]) {
					assertEquals(CG, host.pixel(i * 16 + 8, j * 16 + 8));
				}
			}
		}
	}

	@Test
	public void ballBouncesOffWallsCeilingBlocksAndTheBarEnds() throws IOException {
		start("wait", IDLE);
		// A step through open space returns true, while each bounce returns false and flips vx or
		// vy.
		assertTrue(move(100, 300, 7, 7));
		assertFalse(move(476, 300, 7, 7));
		assertEquals(-7, a.boll_vx);
		assertFalse(move(3, 300, -7, 7));
		assertEquals(7, a.boll_vx);
		assertFalse(move(100, 3, 7, -7));
		assertEquals(7, a.boll_vy);
		a.field[5][5] = false;
		// Cell 5,5 under the ball at 88,88 is emptied first; the step of 10 to x 98 enters cell
		// 6,5, which the ball removes and bounces off with vx -10, leaving 179.
		assertFalse(move(88, 88, 10, 0));
		assertEquals(-10, a.boll_vx);
		assertFalse(a.field[6][5]);
		assertEquals(179, a.all_block);
		a.bar_x = 240;
		// With bar_x 240, a hit from x 210 sends the ball off at 6,-8 and one from 265 at 8,-6, so
		// the point where the ball meets the bar sets the angle.
		assertFalse(move(210, 545, 7, 7));
		assertEquals(6, a.boll_vx);
		assertEquals(-8, a.boll_vy);
		assertFalse(move(265, 545, 7, 7));
		assertEquals(8, a.boll_vx);
		assertEquals(-6, a.boll_vy);
	}

	@Test
	public void aCentreHitPiercesBlocksUntilTheBarUnlessKantuuIsOff() throws IOException {
		start("wait", IDLE);
		a.bar_x = 240;
		// A hit from x 240 straight onto bar_x 240 sets isBeem; the piercing ball then passes cell
		// 6,8 without turning, and a hit at 250 clears isBeem.
		assertFalse(move(240, 545, 0, 7));
		assertTrue(a.isBeem);
		assertTrue(move(100, 150, 0, -7));
		assertFalse(a.field[6][8]);
		assertEquals(-7, a.boll_vy);
		move(250, 545, 0, 7);
		assertFalse(a.isBeem);
		close();

		start("wait", IDLE, "kantuu", "off");
		a.bar_x = 240;
		move(240, 545, 0, 7);
		assertFalse(a.isBeem);
		assertFalse(move(100, 150, 0, -7));
		assertEquals(7, a.boll_vy);
	}

	@Test
	public void missesCostLivesUpToTwentyThenGameOverRestoresAll() throws IOException {
		// life 25 yields only 20 misses before flag 4, and LIFE is 20 after game over, so lives
		// stop at 20.
		start("wait", IDLE, "life", "25");
		click();
		click();
		move(100, 150, 0, -7);
		int misses = 0;
		while (a.flag != 4) {
			assertFalse(miss());
			misses++;
			if (a.flag == 3) {
				// Each restart after a miss keeps the ball at x 100 and the block hit from y 150
				// gone, with 179 left; the game-over click restores all 180.
				click();
				assertEquals(1, a.flag);
				assertEquals(100, a.boll_x);
				assertEquals(179, a.all_block);
				assertFalse(a.field[6][8]);
				click();
			}
		}
		assertEquals(20, misses);
		click();
		assertEquals(0, a.flag);
		assertEquals(20, a.LIFE);
		assertEquals(180, a.all_block);
		assertTrue(a.field[6][8]);
	}

	@Test
	public void clearingShowsTheBonusAndAClickShowsTheNextPage() throws IOException {
		// ok 179 ends the game at the first block hit, so flag 5 shows the bonus picture.
		start("wait", "2", "ok", "179", "next", "next.html");
		launch();
		Host.waitFor(() -> a.flag == 5);
		assertEquals(BONUS, host.pixel(10, 300));
		click();
		assertEquals(Collections.singletonList(new URL(host.codeBase, "next.html")), host.shown);
	}

	@Test
	public void soundsPlayOnABlockABounceAndAMiss() throws IOException {
		start("wait", IDLE, "sound", "on");
		move(100, 150, 0, -7);
		assertEquals(1, host.played("sound1.au"));
		move(476, 300, 7, 7);
		assertEquals(1, host.played("sound2.au"));
		miss();
		assertEquals(1, host.played("sound3.au"));
	}

	/** Each error's screen, from a code base holding the sample files and broken ones. */
	@Test
	public void errorsShowOnTheRedScreen() throws IOException {
		File dir = tmp.getRoot();
		Host.brokenCodeBase(dir);
		// bad.dat starts with a header other than this applet's block data, so it gives the
		// version message.
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, "bad.dat")))) {
			out.writeUTF("BakuretuBlockData2small");
			out.write(new byte[900]);
		}
		String[][] cases = {
			{"cg", "bad.k99", "bad.k99 BakuretuKen99ファイルではありません"},
			{"fuku", "none.k99", "none.k99:BakuretuKen99画像の読みこみに失敗"},
			{"block", "bad.dat", "ブロックデータのバージョンが違います"},
			{"block", "none.dat", "ブロックデータ読み込みエラー"},
		};
		for (String[] c : cases) {
			start(dir, c[0], c[1]);
			assertEquals(c[2], a.ErrorMes);
			assertEquals(0xFF0000, host.pixel(10, 300));
			close();
		}
		start(dir, "bonus", "none.gif");
		assertTrue(a.mt.isErrorID(0));
		assertEquals(0xFF0000, host.pixel(10, 300));
		close();

		start(dir, "next", "nosuch:page");
		a.flag = 5;
		click();
		assertEquals("次のURLへの移動に失敗しました", a.ErrorMes);
		assertTrue(host.shown.isEmpty());
	}

	@Test
	public void k99DeltasWrapAt256AndRunsRepeatTheColour() throws Exception {
		File dir = tmp.getRoot();
		Host.writeDeltaK99(new File(dir, "delta.k99"));
		host = new Host(dir, "cg", "delta.k99", "fuku", "delta.k99", "block", "none.dat");
		a = host.load(new BakuBlockV6());
		int[] pixels = new int[4];
		new PixelGrabber(a.cg1, 0, 0, 4, 1, pixels, 0, 4).grabPixels();
		assertArrayEquals(Host.DELTA_PIXELS, pixels);
	}
}
