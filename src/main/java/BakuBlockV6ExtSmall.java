/*
 * Runs a two-stage brick-breaking game applet in which breaking blocks uncovers a picture. A
 * 2×WIDTH back buffer holds the visible scene in its left half and the uncovered scene in its
 * right half, and each broken block copies one 16 px cell from right to left. The run thread waits
 * for the images, loads both block layouts and then steps BollMove and boll_paint every WAIT ms.
 * Mouse clicks move the game between the states held in flag: 0 title, 1/6 ball resting on the
 * bar, 2/7 play, 3/8 miss, 4 game over and 5 win. Stage 1 uses the field_org layout and stage 2
 * uses field2_org.
 */
import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.MemoryImageSource;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Block breaking game applet with two stages
 */
public class BakuBlockV6ExtSmall extends Applet implements Runnable {

	/* Field Define */
	static final int WIDTH = 480;
	static final int HEIGHT = 400;
	/**
	 * Live block grid indexed [column][row] in 16 px cells; true means a block is still standing.
	 */
	boolean field[][];
	int all_block;
	/**
	 * Stage templates filled by loadFuku; field_reset and field_reset2 copy them into field.
	 */
	boolean field_org[][];
	boolean field2_org[][];
	int all_block_org;
	int all_block2_org;
	boolean isInit;
	/**
	 * Remaining lives. Only field_reset restores it from LIFE_org, so lives carry over into stage
	 * 2.
	 */
	int LIFE;
	int LIFE_org;
	/**
	 * Piercing-ball mode. While set, a hit block is removed without the ball bouncing.
	 */
	boolean isBeem;
	boolean isBeemUse;
	boolean isBeemUse2;
	/**
	 * Stage clear threshold: the stage ends once all_block drops to this count or below.
	 */
	int OK_BLOCK;
	int OK_BLOCK2;
	String nextURL;

	/* Boll Define */
	int boll_x, boll_y;
	int boll_vx, boll_vy;
	int bar_x;
	int mouse_x;
	int boll_x_old, boll_y_old;
	int bar_x_old;
	int WAIT;

	/* CG Define */
	Graphics bg1;
	Image backimg1;
	Image cg1, cg2, fuku, fuku2;

	/* Sound Define */
	boolean isSound;

	/* MediaTracker Define */
	String ErrorMes;
	MediaTracker mt;

	/* Sound Define */
	AudioClip sound1, sound2, sound3;

	/* Field Calc */
	int xx, yy;

	/* Thread Define */
	Thread thread;

	/* Game Flag */
	int flag;

	/**
	 * BollMove
	 */
	protected boolean BollMove() {
		// The thread field is null after stop or jumpHTML. Returning true lets a late frame move
		// the ball without touching the grid.
		if (thread == null)
			return true;

		Graphics g = getGraphics();

		// First test only the horizontal step, keeping the current row, so a side hit flips vx
		// alone.
		xx = (boll_x + boll_vx) / 16;
		yy = (boll_y) / 16;
		// The ball may reach x == WIDTH, which gives column 30; field has 31 columns for that
		// reason.
		if (boll_x + boll_vx > WIDTH || boll_x + boll_vx < 0) {
			boll_vx = -boll_vx;
			if (isSound)
				sound2.play();
			return false;
		} else if (field[xx][yy] == true) {
			// Erases the block by copying the matching uncovered cell from the right half of the
			// back buffer, then draws the cell straight to the screen.
			bg1.copyArea(xx * 16 + WIDTH, yy * 16, 16, 16, -WIDTH, 0);
			g.drawImage(backimg1, xx * 16, yy * 16, xx * 16 + 16, yy * 16 + 16,
						xx * 16, yy * 16, xx * 16 + 16, yy * 16 + 16, this);
			field[xx][yy] = false;

			all_block--;

			if (isSound) {
				sound1.stop();
				sound1.play();
			}
			// A piercing ball keeps its direction. Returning true makes run apply the velocity.
			if (isBeem)
				return true;
			boll_vx = -boll_vx;
			return false;
		}

		// Second test is the diagonal cell after both steps. It catches top and bottom hits and
		// corner hits.
		xx = (boll_x + boll_vx) / 16;
		yy = (boll_y + boll_vy) / 16;
		if (boll_y + boll_vy < 0) {
			boll_vy = -boll_vy;
			if (isSound)
				sound2.play();
			return false;
		} else if (boll_y + boll_vy > HEIGHT - 10) {
			isBeem = false;
			// The bar catches within 35 px of its centre. The outer 15 px on each side steer the
			// ball when it falls faster than 5. For example, vx 7 and vy 7 on the left edge become
			// vx 6 and vy 8, and then vy flips to -8.
			if ((boll_x > bar_x - 35) && boll_x < bar_x + 35) {
				if (boll_x > (bar_x - 35) && boll_x < (bar_x - 20)
					&& boll_vy > 5) {
					if (boll_vx > 0) {
						boll_vx--;
						boll_vy++;
					} else {
						boll_vx--;
						boll_vy--;
					}
				}
				if (boll_x > (bar_x + 20) && boll_x < (bar_x + 35)
					&& boll_vy > 5) {
					if (boll_vx > 0) {
						boll_vx++;
						boll_vy--;
					} else {
						boll_vx++;
						boll_vy++;
					}
				}
				// A catch within 3 px of the bar centre turns on piercing, unless the kantuu
				// parameter for the current stage is off.
				if (boll_x > bar_x - 3 && boll_x < bar_x + 3)
					isBeem = true;
				if (flag == 2 && !isBeemUse)
					isBeem = false;
				if (flag == 7 && !isBeemUse2)
					isBeem = false;

				boll_vy = -boll_vy;
				if (isSound)
					sound2.play();
			} else {
				// On a miss the flag moves to the miss state of the current stage. Zero lives
				// overrides that with game over.
				if (flag == 2)
					flag = 3;
				else
					flag = 8;
				isBeem = false;
				LIFE--;
				if (LIFE == 0) {
					flag = 4;
				}
				repaint();
				if (isSound)
					sound3.play();
			}
			// The bar line always ends the step with false, so the ball does not move on this
			// frame.
			return false;
		} else if (field[xx][yy] == true) {
			bg1.copyArea(xx * 16 + WIDTH, yy * 16, 16, 16, -WIDTH, 0);
			g.drawImage(backimg1, xx * 16, yy * 16, xx * 16 + 16, yy * 16 + 16,
						xx * 16, yy * 16, xx * 16 + 16, yy * 16 + 16, this);
			field[xx][yy] = false;
			all_block--;
			if (isSound) {
				sound1.stop();
				sound1.play();
			}
			if (isBeem)
				return true;
			boll_vy = -boll_vy;
			return false;
		}

		// No wall or block in the way: the caller applies both velocity components.
		return true;
	}

	/**
	 * boll paint
	 */
	private void boll_paint() {
		if (thread == null)
			return;

		Graphics g = getGraphics();

		// In the resting states the life count is drawn again each frame over the board, with a 1
		// px black shadow.
		if (flag == 1 || flag == 6) {
			g.setFont(new Font("TimesRoman", Font.BOLD, 25));
			g.setColor(Color.black);
			g.drawString("LIFE " + LIFE, 216, 211);
			g.setColor(Color.cyan);
			g.drawString("LIFE " + LIFE, 215, 210);
		}

		// erase the old ball
		if (boll_x_old < 5)
			boll_x_old = 5;
		// The clamp keeps the 10×10 source rectangle of the ball's old spot inside the back
		// buffer.
		if (boll_y_old < 5)
			boll_y_old = 5;
		g.drawImage(backimg1, boll_x_old - 5, boll_y_old - 5, boll_x_old + 5, boll_y_old + 5,
					boll_x_old - 5, boll_y_old - 5, boll_x_old + 5, boll_y_old + 5,
					this);

		// erase the part of the old bar that the new bar doesn't cover
		bar_x = mouse_x;

		// x1..x2 is the old bar's span. When the new bar overlaps it, only the uncovered strip is
		// cleared. For example, old 100 and new 110 give x1 = 70 and x2 = 80, an 11 px strip.
		int x1 = bar_x_old - 30;
		int x2 = bar_x_old + 30;

		if (bar_x < bar_x_old && bar_x_old < bar_x + 60) {
			x1 = bar_x + 30;
		}
		if (bar_x_old < bar_x && bar_x < bar_x_old + 60) {
			x2 = bar_x - 30;
		}
		if (bar_x != bar_x_old) {
				g.setColor(Color.gray);
				// The strip from the bar line down is filled with gray, which removes the old bar.
				g.fillRect(x1, HEIGHT - 10, (x2 - x1) + 1, 81);
		}

		// draw the ball
		g.setColor(Color.yellow);
		if (isBeem)
			g.setColor(Color.red);
		g.fillOval(boll_x - 4, boll_y - 4, 8, 8);
		g.setColor(Color.black);
		g.drawOval(boll_x - 4, boll_y - 4, 8, 8);

		boll_x_old = boll_x;
		boll_y_old = boll_y;

		// draw the bar
		g.setColor(Color.cyan);
		g.fillRect(bar_x - 30, HEIGHT - 10, 60, 8);
		g.setColor(Color.black);
		g.drawRect(bar_x - 30, HEIGHT - 10, 60, 8);

		bar_x_old = bar_x;
		g.dispose();
	}

	/**
	 * field setting
	 */
	private void field_init() {
		// Called once from run before the first field_reset. It zeroes the block counts because
		// loadFuku adds to them.
		int i, j;

		all_block = 0;
		all_block_org = 0;
		all_block2_org = 0;
		for (i = 0; i < 30; i++)
			for (j = 0; j < 25; j++) {
				field[i][j] = false;
			}

		try {
			// Any read error, including a missing parameter, stops the loading and puts up the
			// error screen instead of the game.
			loadFuku(getParameter("block1"), false);
			loadFuku(getParameter("block2"), true);
		} catch (Exception e) {
			ErrorMes = "ブロックデータ読み込みエラー";
			repaint();
		}
	}

	/**
	 * 背景を戻す
	 */
	private void field_reset() {
		int i, j;

		// Start position: ball at (100,375) moving at (7,7), bar centred at x=100.
		boll_x = 100;
		boll_y = 375;
		boll_x_old = 100;
		boll_y_old = 375;
		boll_vx = 7;
		boll_vy = 7;
		bar_x = 100;
		bar_x_old = 100;

		isBeem = false;
		LIFE = LIFE_org;
		all_block = all_block_org;

		// Copies rows up to 26. Templates fill only rows 0–24, so the rest copy as false.
		for (i = 0; i < 30; i++)
			for (j = 0; j < 27; j++) {
				field[i][j] = field_org[i][j];
			}

		// The left half holds the picture with both overlay layers. The right half leaves out
		// fuku, so in stage 1 broken blocks reveal the fuku2 layer.
		bg1.setColor(Color.gray);
		bg1.fillRect(0, 0, WIDTH * 2, HEIGHT);
		bg1.drawImage(cg1, 0, 0, this);
		bg1.drawImage(fuku2, 0, 0, this);
		bg1.drawImage(fuku, 0, 0, this);
		bg1.drawImage(cg1, WIDTH, 0, this);
		bg1.drawImage(fuku2, WIDTH, 0, this);

		// Cells that are already empty are uncovered at once, so layout gaps show the revealed
		// image from the start.
		for (i = 0; i < 30; i++)
			for (j = 0; j < 25; j++) {
				if (field[i][j] == false) {
					bg1.copyArea(i * 16 + WIDTH, j * 16, 16, 16, -WIDTH, 0);
				}
			}

		repaint();
	}

	/**
	 * 背景を戻す(ステージ２)
	 */
	private void field_reset2() {
		int i, j;

		boll_x = 100;
		boll_y = 375;
		boll_x_old = 100;
		boll_y_old = 375;
		boll_vx = 7;
		boll_vy = 7;
		bar_x = 100;
		bar_x_old = 100;

		isBeem = false;
		// LIFE is left unchanged so the player keeps the lives left from stage 1.
		all_block = all_block2_org;

		for (i = 0; i < 30; i++)
			for (j = 0; j < 27; j++) {
				field[i][j] = field2_org[i][j];
			}

		// In stage 2 the left half shows cg1 with fuku2 and the right half shows cg1 alone, so
		// broken blocks uncover the base picture.
		bg1.setColor(Color.gray);
		bg1.fillRect(0, 0, WIDTH * 2, HEIGHT);
		bg1.drawImage(cg1, 0, 0, this);
		bg1.drawImage(fuku2, 0, 0, this);
		bg1.drawImage(cg1, WIDTH, 0, this);

		for (i = 0; i < 30; i++)
			for (j = 0; j < 25; j++) {
				if (field[i][j] == false) {
					bg1.copyArea(i * 16 + WIDTH, j * 16, 16, 16, -WIDTH, 0);
				}
			}

		repaint();
	}

	/**
	 * BakuretuKen99データ読み込み
	 */
	private Image getBakuretuImage(String url) {
		DataInputStream in = null;
		String head;
		int color_count, width, height, data_size, old_index, index,
			value, run;
		int pixels[];
		int i, j;

		// Loads from the class resources first and falls back to a URL relative to the code base
		// when that lookup throws or returns null.
		try {
			InputStream cInput;
			try {
				cInput = getClass().getResourceAsStream(url);
			} catch (Exception ex) {
				cInput = new URL(getCodeBase(), url).openStream();
			}

			if (cInput == null) {
				cInput = new URL(getCodeBase(), url).openStream();
			}
			in = new DataInputStream(cInput);

			head = in.readUTF();
			if (!head.equals("BakuretuKen99")) {
				ErrorMes = url + " BakuretuKen99ファイルではありません";
				System.out.println("Header Error !!!\n");
				repaint();
				return null;
			}

			// comment string, not used
			in.readUTF();

			// Layout: header, comment, palette size, one boolean and one int that are skipped,
			// palette entries, then width, height and the number of data bytes.
			color_count = in.readInt();
			in.readBoolean();
			in.readInt();
			int colors[] = new int[color_count];
			for (i = 0; i < color_count; i++) {
				colors[i] = in.readInt();
			}

			width = in.readInt();
			height = in.readInt();
			data_size = in.readInt();

			pixels = new int[width * height];

			// palette indices are stored as differences; a zero byte is followed by a run length
			index = in.readByte() + 128;
			pixels[0] = colors[index];
			old_index = index;
			index = 1;
			for (i = 1; i < data_size; i++) {
				value = in.readByte() + 128;
				// A zero byte means the next byte is a run length that repeats the previous
				// colour. It uses two data bytes, hence the extra i++.
				if (value == 0) {
					run = in.readByte() + 128;
					for (j = index; j < run + index; j++) {
						pixels[j] = colors[old_index];
					}
					i++;
					index += run;
				} else {
					// Otherwise the byte is an index delta taken mod 256. For example, previous
					// 250 plus delta 10 gives 260, which wraps to 4.
					value += old_index;
					if (value > 255)
						value -= 256;
					pixels[index] = colors[value];
					old_index = value;
					index++;
				}
			}

			// The pixels are palette ints used as the default RGB colour model of
			// MemoryImageSource. Such images are built in memory and never enter the MediaTracker.
			return createImage(new MemoryImageSource(width, height, pixels, 0, width));
		} catch (Exception e) {
			ErrorMes = url + ":BakuretuKen99画像の読みこみに失敗";
			repaint();
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
			}
		}

		return null;
	}

	/**
	 * 各種初期化
	 */
	public void init() {
		System.out.println("\n ------------------------------------------ \n");
		System.out.println("Paddlesoft Block Applet V6 Ext Small rev.0007006\n");
		System.out.println("        (c) Paddlesoft 2000\n");
		System.out.println(" ------------------------------------------ \n");

		/* MediaTracker Make */
		mt = new MediaTracker(this);

		/* Field Make */
		field = new boolean[31][27];
		field_org = new boolean[31][27];
		field2_org = new boolean[31][27];

		flag = 0;

		isInit = false;
		ErrorMes = null;
		isBeem = false;

		// Double-width back buffer: visible scene on the left, uncovered scene on the right.
		backimg1 = createImage(WIDTH * 2, HEIGHT);

		String wait = getParameter("wait");
		if (wait != null) {
			WAIT = Integer.parseInt(wait);
		} else {
			// Default frame delay is 20 ms per step.
			WAIT = 20;
		}

		/* CG Read */
		String cg = getParameter("cg");
		// The extension is everything after the first dot. k99 files are decoded in memory, and
		// other files load through the applet and are tracked under id 0.
		String ext = cg.substring(cg.indexOf('.') + 1);
		if (ext.equals("k99") || ext.equals("K99")) {
			cg1 = getBakuretuImage(cg);
		} else {
			cg1 = getImage(getCodeBase(), cg);
			mt.addImage(cg1, 0);
		}

		String cg2_s = getParameter("bonus");
		if (cg2_s != null) {
			String ext2 = cg2_s.substring(cg2_s.indexOf('.') + 1);
			if (ext2.equals("k99") || ext2.equals("K99")) {
				cg2 = getBakuretuImage(cg2_s);
			} else {
				cg2 = getImage(getCodeBase(), cg2_s);
				mt.addImage(cg2, 0);
			}
		} else {
			cg2 = null;
		}

		String fuku_s = getParameter("fuku1");
		String fuku_ext = fuku_s.substring(fuku_s.indexOf('.') + 1);
		if (fuku_ext.equals("k99") || fuku_ext.equals("K99")) {
			fuku = getBakuretuImage(fuku_s);
		} else {
			fuku = getImage(getCodeBase(), fuku_s);
			mt.addImage(fuku, 0);
		}

		/* Game Info */
		String ok = getParameter("ok1");
		if (ok != null) {
			OK_BLOCK = Integer.parseInt(ok);
		} else {
			OK_BLOCK = 0;
		}

		String life = getParameter("life");
		if (life != null) {
			LIFE = Integer.parseInt(life);
		} else {
			LIFE = 8;
		}

		// Lives are capped at 20, with 8 as the default.
		if (LIFE > 20)
			LIFE = 20;

		LIFE_org = LIFE;

		/* Next URL */
		String next = getParameter("next");
		if (next != null) {
			nextURL = next;
		} else {
			nextURL = null;
		}

		/* Sound */
		String sound = getParameter("sound");
		if (sound != null && sound.equals("on")) {
			isSound = true;
		} else {
			isSound = false;
		}

		/* Piercing ball, stage 1 */
		String kantuu1 = getParameter("kantuu1");
		if (kantuu1 != null && kantuu1.equals("off")) {
			isBeemUse = false;
		} else {
			isBeemUse = true;
		}

		/* Piercing ball, stage 2 */
		String kantuu2 = getParameter("kantuu2");
		if (kantuu2 != null && kantuu2.equals("off")) {
			isBeemUse2 = false;
		} else {
			isBeemUse2 = true;
		}

		// Clips are loaded only when sound is on. Every play call checks isSound first, so the
		// null clips are never used.
		if (isSound) {
			/* Sound Read */
			sound1 = getAudioClip(getCodeBase(), "sound1.au");
			sound2 = getAudioClip(getCodeBase(), "sound2.au");
			sound3 = getAudioClip(getCodeBase(), "sound3.au");
		}

		String fuku2_s = getParameter("fuku2");
		String fuku2_ext = fuku2_s.substring(fuku2_s.indexOf('.') + 1);
		if (fuku2_ext.equals("k99") || fuku2_ext.equals("K99")) {
			fuku2 = getBakuretuImage(fuku2_s);
		} else {
			fuku2 = getImage(getCodeBase(), fuku2_s);
			mt.addImage(fuku2, 0);
		}

		String ok2 = getParameter("ok2");
		if (ok2 != null) {
			OK_BLOCK2 = Integer.parseInt(ok2);
		} else {
			OK_BLOCK2 = 0;
		}
	}

	/**
	 * Other HTML
	 */
	private boolean jumpHTML(String s) {
		// Releases the back buffer graphics and ends the game loop before leaving the page.
		bg1.dispose();
		thread = null;

		if (s == null) {
			ErrorMes = "次のURLが指定されてありません";
			repaint();
			return false;
		}

		try {
			getAppletContext().showDocument(new URL(getDocumentBase(), s));
			return true;
		} catch (IOException e) {
			ErrorMes = "次のURLへの移動に失敗しました";
			repaint();
			return false;
		}
	}

	/**
	 * ブロック小データ読み込み
	 */
	protected void loadFuku(String url, boolean isStage2) throws Exception {
		InputStream cInput;
		DataInputStream in;
		boolean block;
		int x, y;

		try {
			cInput = getClass().getResourceAsStream(url);
		} catch (Exception ex) {
			cInput = new URL(getCodeBase(), url).openStream();
		}

		if (cInput == null) {
			cInput = new URL(getCodeBase(), url).openStream();
		}
		in = new DataInputStream(cInput);

		try {
			String head = in.readUTF();

			// A wrong header only shows an error. The grid is still read from the rest of the
			// stream.
			if (!head.equals("BakuretuBlockData2small")) {
				System.out.println("Header Error !!!\n");
				ErrorMes = "ブロックデータのバージョンが違います";
				repaint();
			}

			// Reads 750 booleans column by column (x outer, y inner) and counts the true ones into
			// the stage's block total.
			for (x = 0; x < 30; x++)
				for (y = 0; y < 25; y++) {
					block = in.readBoolean();
					if (isStage2 == true) {
						field2_org[x][y] = block;
					} else {
						field_org[x][y] = block;
					}
					if (block == true) {
						if (isStage2 == true)
							all_block2_org++;
						else
							all_block_org++;
					}
				}
		} finally {
			in.close();
		}

		System.out.print("\n\n");
	}

	/**
	 * 各種マウスイベント
	 */
	public boolean mouseDown(Event evt, int x, int y) {
		// Clicks move between states. Clicks during play (2 and 7) are ignored.
		if (flag == 0) {
			flag = 1;
			repaint();
		} else if (flag == 1) {
			flag = 2;
			repaint();
		} else if (flag == 3) {
			// After a miss the ball goes back to rest on the bar and the remaining blocks stay as
			// they are.
			flag = 1;

			boll_x = 100;
			boll_y = 375;
			boll_x_old = 100;
			boll_y_old = 375;
			boll_vx = 7;
			boll_vy = 7;
			bar_x = 100;
			bar_x_old = 100;

			repaint();
		} else if (flag == 4) {
			// After game over, field_reset rebuilds stage 1 and restores all lives.
			flag = 0;
			field_reset();
		} else if (flag == 5) {
			// HTML Jump
			if (nextURL != null)
				jumpHTML(nextURL);
		} else if (flag == 6) {
			flag = 7;
			repaint();
		} else if (flag == 8) {
			flag = 6;

			boll_x = 100;
			boll_y = 375;
			boll_x_old = 100;
			boll_y_old = 375;
			boll_vx = 7;
			boll_vy = 7;
			bar_x = 100;
			bar_x_old = 100;

			repaint();
		}

		return true;
	}

	/**
	 * 各種マウスイベント
	 */
	public boolean mouseMove(Event evt, int x, int y) {
		// The mouse moves the bar only in resting and play states. boll_paint copies mouse_x into
		// bar_x on the next frame.
		if (flag == 1 || flag == 2 || flag == 6 || flag == 7)
			mouse_x = x;

		return true;
	}

	/**
	 * applet paint
	 */
	public void paint(Graphics screen) {
		// An error message takes priority over everything else, then an image-loading error.
		if (ErrorMes != null) {
			screen.setColor(Color.red);
			screen.fillRect(0, 0, WIDTH, HEIGHT);
			screen.setColor(Color.yellow);
			screen.drawString(ErrorMes, 100, 60);
			return;
		}
		if (mt.isErrorID(0)) {
			screen.setColor(Color.red);
			screen.fillRect(0, 0, WIDTH, HEIGHT);
			screen.setColor(Color.yellow);
			screen.drawString("ＣＧ読み込みエラー", 100, 60);
			return;
		}
		// The board shows only after all tracked images are loaded and run has built the field.
		// Until then the loading screen is drawn.
		if (mt.checkID(0) && isInit) {
			screen.drawImage(backimg1, 0, 0, WIDTH, HEIGHT, 0, 0, WIDTH, HEIGHT,
							this);

			if (flag == 0) {
				/* TITLE */
				screen.setFont(new Font("TimesRoman", Font.BOLD, 25));
				screen.setColor(Color.black);
				screen.drawString("Baku-Block V6 Ext Small Applet", 72, 151);
				screen.setColor(Color.yellow);
				screen.drawString("Baku-Block V6 Ext Small Applet", 70, 150);
				screen.setFont(new Font("TimesRoman", Font.ITALIC, 16));
				screen.setColor(Color.black);
				screen.drawString("(c) Paddlesoft 2000", 242, 171);
				screen.setColor(Color.white);
				screen.drawString("(c) Paddlesoft 2000", 240, 170);
			}

			if (flag == 3 || flag == 8) {
				screen.setFont(new Font("TimesRoman", Font.BOLD, 25));
				screen.setColor(Color.black);
				screen.drawString("MISS!", 216, 211);
				screen.setColor(Color.red);
				screen.drawString("MISS!", 215, 210);
			}
			if (flag == 4) {
				/* GAME OVER */
				screen.setFont(new Font("TimesRoman", Font.BOLD, 30));
				screen.setColor(Color.black);
				screen.drawString("- GAME OVER -", 142, 151);
				screen.setColor(Color.red);
				screen.drawString("- GAME OVER -", 140, 150);
			}
			// The win screen shows the bonus picture when one is given, otherwise the base
			// picture.
			if (flag == 5) {
			    if (cg2 != null)
			        screen.drawImage(cg2, 0, 0, this);
			    else
				    screen.drawImage(cg1, 0, 0, this);

				screen.setFont(new Font("TimesRoman", Font.BOLD, 30));
				if (nextURL != null) {
					screen.setColor(Color.black);
					screen.drawString("- Go Next Page ! -", 132, 381);
					screen.setColor(Color.yellow);
					screen.drawString("- Go Next Page ! -", 130, 380);
				} else {
					screen.setColor(Color.black);
					screen.drawString("- WIN -", 192, 381);
					screen.setColor(Color.yellow);
					screen.drawString("- WIN -", 190, 380);
				}
			}
			return;
		} else {
			screen.setColor(Color.black);
			screen.fillRect(0, 0, WIDTH, HEIGHT);
			screen.setColor(Color.red);
			screen.setFont(new Font("TimesRoman", Font.ITALIC, 16));
			screen.drawString("Now Loading ...", 190, 190);
			screen.setColor(Color.cyan);
			screen.setFont(new Font("TimesRoman", Font.ITALIC, 14));
			screen.drawString(" Paddlesoft Block Extension Applet V6 Samll (c)Paddlesoft 2000 (FreeSoft)", 2, 20);
		}
	}

	/**
	 * applet run
	 */
	public void run() {
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

		try {
			// Waits for the tracked images, because field_reset draws cg1 and the overlays into
			// the back buffer.
			mt.waitForID(0);
			repaint();
		} catch (InterruptedException e) {
			return;
		}

		field_init();
		field_reset();

		isInit = true;

		repaint();

		// The loop runs while this thread is still the current game thread. stop, jumpHTML or a
		// stage 2 clear end it by clearing that field.
		while (Thread.currentThread() == thread) {
			try {
				// An interrupted sleep only shows the error. The loop then goes on.
				Thread.sleep(WAIT);
			} catch (InterruptedException e) {
				ErrorMes = "タイマーエラー";
				repaint();
			}

			if (flag == 0)
				continue;

			if (flag == 1 || flag == 6) {
				boll_x = bar_x;
				boll_paint();
			} else if (flag == 2 || flag == 7) {
				if (BollMove() == true) {
					boll_x += boll_vx;
					boll_y += boll_vy;
				} else {
					// A bounce or miss frame skips both the move and the redraw.
					continue;
				}

				// For example, with 100 blocks and ok1 = 5, breaking 95 blocks clears stage 1.
				if (flag == 2 && all_block <= OK_BLOCK) {
					flag = 6;
					field_reset2();
					repaint();
					continue;
				} else if (flag == 7 && all_block <= OK_BLOCK2) {
					// Clearing stage 2 ends the game thread and shows the win screen.
					flag = 5;
					thread = null;
					repaint();
					break;
				}

				boll_paint();
			}
		}

		System.out.println("- Thread STOP -\n");
	}

	/**
	 * applet start
	 */
	public void start() {
		// stop and jumpHTML dispose bg1, so each start takes a new one on the back buffer.
		bg1 = backimg1.getGraphics();
		// A new thread is made only when the old one has been cleared.
		if (thread == null) {
			thread = new Thread(this);
		}
		thread.start();
	}

	/**
	 * applet stop
	 */
	public void stop() {
		bg1.dispose();
		thread = null;
	}

	/**
	 * applet update
	 */
	public void update(Graphics g) {
		// Paints directly, without the background clear done by the default update.
		paint(g);
	}
}
