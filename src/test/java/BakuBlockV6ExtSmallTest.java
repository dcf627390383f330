/*
 * Drives BakuBlockV6ExtSmall through Host, which supplies the sample page's parameters, a frame
 * and src/main/webapp as code base, and checks the screen by painting it into a picture and
 * reading single pixels. Each test loads the applet (init) and then runs it so the game thread
 * starts, and close stops that thread afterwards. Play goes either through clicks and mouse moves
 * with a 2 ms wait, or, under the IDLE wait, by setting the ball's place and speed and calling
 * BollMove directly. Stage 1 and stage 2 have separate block files, picture layers and kantuu
 * switches.
 */
import java.awt.image.PixelGrabber;
import java.io.File;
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

public class BakuBlockV6ExtSmallTest {
	static final int CG = 0x40A040, FUKU1 = 0x8040C0, FUKU2 = 0xE0A020, BONUS = 0xFFE060,
			GRAY = 0x808080;
	/** A wait so long that the game thread sleeps while the test moves the ball itself. */
	static final String IDLE = "100000";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	Host host;
	BakuBlockV6ExtSmall a;
	/**
	 * Taken from a.thread after start so close can interrupt it; it stays null when a test only
	 * loads, and close then just disposes the frame.
	 */
	Thread game;

	/** Loads the applet with the sample page's parameters and the given ones. */
	void load(File codeBase, String... params) throws IOException {
		host = new Host(codeBase, "cg", "small_cg.k99", "fuku1", "small_fuku1.k99",
				"fuku2", "small_fuku2.k99", "block1", "small_block1.dat",
				"block2", "small_block2.dat", "bonus", "small_bonus.gif").with(params);
		a = host.load(new BakuBlockV6ExtSmall());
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

	/**
	 * With the IDLE wait the game thread is asleep, so this call alone moves the ball, and the
	 * result is what BollMove returns for that one step.
	 */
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
		return move(100, 385, 7, 7);
	}

	void click() {
		// The tests pass each screen with this click; the flags they see are 0 title, 1 ball on
		// the bar, 2 stage 1 play, 3 and 8 a miss, 4 game over, 5 bonus, 6 stage 2's ball on the
		// bar and 7 stage 2 play.
		a.mouseDown(null, 0, 0);
	}

	/** Title, then the ball on the bar at x 240, then the launch. */
	void launch() {
		click();
		a.mouseMove(null, 240, 0);
		// boll_x follows bar_x some time after the mouse move, so both are awaited before the
		// launching click.
		Host.waitFor(() -> a.bar_x == 240 && a.boll_x == 240);
		click();
	}

	/** Plays stage 1 until its first block is hit, which clears it with ok1 119. */
	void toStage2() {
		launch();
		Host.waitFor(() -> a.flag == 6 && a.boll_x == 240);
	}

	@Test
	public void loadsThenShowsTheTitleOverThePictureWithBothLayers() throws IOException {
		load(Host.WEBAPP);
		assertEquals(0, host.pixel(10, 300)); // Now Loading ...
		run();
		assertNull(a.ErrorMes);
		assertEquals(0, a.flag);
		assertEquals(120, a.all_block);
		assertEquals(120, a.all_block2_org);
		assertEquals(8, a.LIFE);
		assertEquals(FUKU1, host.pixel(10, 56));
		assertEquals(FUKU2, host.pixel(10, 300));
		assertEquals(GRAY, host.pixel(10, 395));

		// Leaving the page and coming back stops and starts the applet: the new game thread
		// draws the blocks on the picture again. isInit is cleared to wait for that thread.
		move(100, 100, 0, -7);
		// Cells are 16 pixels, so 104,104 is cell 6,6, which the upward step from 100,100 cleared
		// to show FUKU2; FUKU1 there after the restart shows that the new thread drew stage 1's
		// blocks again.
		assertEquals(FUKU2, host.pixel(104, 104));
		a.stop();
		a.isInit = false;
		run();
		assertEquals(FUKU1, host.pixel(104, 104));
	}

	@Test
	public void aLaunchedBallClearsAStage1BlockToShowTheLayerBeneath() throws IOException {
		start("wait", "2");
		launch();
		assertEquals(2, a.flag);
		Host.waitFor(() -> a.all_block < 120);
		// The field is 30 cells across and 25 down at 16 pixels each; each cell that started with
		// a block and has lost it must show FUKU2 at its centre, for example cell 3,4 at 56,72.
		for (int i = 0; i < 30; i++) {
			for (int j = 0; j < 25; j++) {
				if (a.field_org[i][j] && !a.field[i][j]) {
					assertEquals(FUKU2, host.pixel(i * 16 + 8, j * 16 + 8));
				}
			}
		}
	}

	@Test
	public void stage2FollowsWithTheLivesLeftAndTheFuku2Blocks() throws IOException {
		start("wait", "2", "ok1", "119", "life", "5");
		toStage2();
		assertEquals(120, a.all_block);
		assertEquals(5, a.LIFE);
		// Stage 2's layout has a block in cell 0,2 and none in 0,3, so 10,40 shows FUKU2 on the
		// block and 10,56 shows the CG under the empty cell.
		assertTrue(a.field[0][2]);
		assertFalse(a.field[0][3]);
		assertEquals(FUKU2, host.pixel(10, 40));
		assertEquals(CG, host.pixel(10, 56));
		click();
		assertEquals(7, a.flag);
	}

	@Test
	public void kantuu1AndKantuu2TurnOffThePiercingBallPerStage() throws IOException {
		String[] offIn = {"kantuu1", "kantuu2"};
		// With off 0 kantuu1 is off, so a centre hit at bar_x 240 gives the piercing ball only in
		// stage 2 (flag 7); with off 1 only stage 1 (flag 2) gets it.
		for (int off = 0; off < 2; off++) {
			start("wait", IDLE, offIn[off], "off");
			a.bar_x = 240;
			for (int stage = 0; stage < 2; stage++) {
				a.flag = stage == 0 ? 2 : 7;
				move(240, 385, 0, 7);
				assertEquals(stage != off, a.isBeem);
			}
			close();
		}
		start("wait", IDLE);
		a.flag = 2;
		a.bar_x = 240;
		move(240, 385, 0, 7);
		// With both switches on, the piercing ball stepping up from y 118 removes cell 6,6 and
		// keeps vy at -7, and BollMove returns true.
		assertTrue(move(100, 118, 0, -7));
		assertFalse(a.field[6][6]);
		assertEquals(-7, a.boll_vy);
	}

	@Test
	public void aMissRestartsTheStageAndTheLastLifeInEitherEndsTheGame() throws Exception {
		start("wait", IDLE, "life", "3");
		click();
		click();
		miss();
		assertEquals(3, a.flag);
		assertEquals(2, a.LIFE);
		click();
		assertEquals(1, a.flag);
		close();

		start("wait", "2", "ok1", "119", "life", "2");
		toStage2();
		// The 100 ms pause lets the running thread get past its 2 ms wait and take up the long one
		// before the test moves the ball itself.
		a.WAIT = 100000;
		Thread.sleep(100);
		click();
		move(100, 150, 0, -7);
		miss();
		// A stage 2 miss gives flag 8; the click returns to flag 6 with the ball at y 375 and 119
		// blocks, so the block hit from y 150 stays gone.
		assertEquals(8, a.flag);
		click();
		assertEquals(6, a.flag);
		assertEquals(375, a.boll_y);
		assertEquals(119, a.all_block);
		click();
		// The second miss at life 2 ends the game as flag 4; back at the title, LIFE is 2 again
		// and stage 1's 120 blocks return, with 0,3 filled and 0,2 empty.
		miss();
		assertEquals(4, a.flag);
		click();
		assertEquals(0, a.flag);
		assertEquals(2, a.LIFE);
		assertEquals(120, a.all_block);
		assertTrue(a.field[0][3]);
		assertFalse(a.field[0][2]);
	}

	@Test
	public void clearingStage2ShowsTheBonusAndAClickShowsTheNextPage() throws IOException {
		start("wait", "2", "ok1", "119", "ok2", "119", "next", "next.html");
		toStage2();
		click();
		Host.waitFor(() -> a.flag == 5);
		assertEquals(BONUS, host.pixel(10, 300));
		click();
		assertEquals(Collections.singletonList(new URL(host.codeBase, "next.html")), host.shown);
	}

	@Test
	public void soundsPlayOnABlockABounceAndAMiss() throws IOException {
		start("wait", IDLE, "sound", "on");
		a.flag = 2;
		move(100, 118, 0, -7);
		assertEquals(1, host.played("sound1.au"));
		move(476, 300, 7, 7);
		assertEquals(1, host.played("sound2.au"));
		miss();
		assertEquals(1, host.played("sound3.au"));
	}

	/** Each error's screen, from a code base holding the sample files and broken ones. */
	@Test
	public void errorsShowOnTheRedScreen() throws IOException {
		// Each case swaps one file parameter for a broken or missing file in dir, and expects that
		// case's message and the red screen at 10,300.
		File dir = tmp.getRoot();
		Host.brokenCodeBase(dir);
		String[][] cases = {
			{"cg", "bad.k99", "bad.k99 BakuretuKen99ファイルではありません"},
			{"fuku2", "none.k99", "none.k99:BakuretuKen99画像の読みこみに失敗"},
			{"block2", "block.dat", "ブロックデータのバージョンが違います"},
			{"block1", "none.dat", "ブロックデータ読み込みエラー"},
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

		// nosuch is not a known URL protocol, so the click at flag 5 sets the message and
		// showDocument is never reached.
		start(dir, "next", "nosuch:page");
		a.flag = 5;
		click();
		assertEquals("次のURLへの移動に失敗しました", a.ErrorMes);
		assertTrue(host.shown.isEmpty());
	}

	@Test
	public void k99DeltasWrapAt256AndRunsRepeatTheColour() throws Exception {
		File dir = tmp.getRoot();
		// Only init runs, so the missing block files are never read; all three pictures come from
		// delta.k99, and the first four pixels of cg1 are compared.
		Host.writeDeltaK99(new File(dir, "delta.k99"));
		host = new Host(dir, "cg", "delta.k99", "fuku1", "delta.k99", "fuku2", "delta.k99",
				"block1", "none.dat", "block2", "none.dat");
		a = host.load(new BakuBlockV6ExtSmall());
		int[] pixels = new int[4];
		new PixelGrabber(a.cg1, 0, 0, 4, 1, pixels, 0, 4).grabPixels();
		assertArrayEquals(Host.DELTA_PIXELS, pixels);
	}
}
