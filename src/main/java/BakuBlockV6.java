/*
 * A block-breaking game applet: parameters pick the background picture, the block overlay picture,
 * an optional win picture, the layout file, lives, loop delay, sound and piercing, and a worker
 * thread loads the layout and runs the game loop. The back buffer backimg1 is two screens wide;
 * its left half is what the player sees and its right half keeps the background without the
 * overlay, so removing a block copies one 16x16 cell from right to left. Each frame the thread
 * calls BollMove and then boll_paint, while mouseDown moves flag through title (0), ready (1), in
 * play (2), miss (3), game over (4) and clear (5).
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

public class BakuBlockV6 extends Applet implements Runnable {

	/**
	 * 480 pixels is 30 block columns of 16 pixels.
	 */
	final static int WIDTH = 480;
	/**
	 * 560 pixels is 35 block rows of 16 pixels.
	 */
	final static int HEIGHT = 560;

	// 背景用ブロックデータ
	boolean[][] field,field_org;

	// ブロックの数
	int all_block,all_block_org;

	// ブロック初期化状態
	boolean isInit;

	// LIFE
	int LIFE,LIFE_org;

	// 貫通ボール状態/貫通ボールを使用するかどうか
	boolean isBeem,isBeemUse;

	// 残りブロック数がこの値以下になったら勝ち
	int OK_BLOCK;

	// クリア時のジャンプ先URL
	String nextURL;

	// ボールの座標と移動方向/バーの座標/マウスの位置
	int boll_x,boll_y,boll_vx,boll_vy;
	/**
	 * bar_x is the centre of the 60-pixel bar; boll_paint copies mouse_x into it once per frame.
	 */
	int bar_x,mouse_x;

	// 1ループ前のボールの座標とバーの座標
	int boll_x_old,boll_y_old,bar_x_old;

	// 1ループの待ち時間
	int WAIT;

	// 背景グラフィックオブジェクト
	Graphics bg1;

	// 背景イメージ
	Image backimg1,cg1,cg2,fuku;

	// ブロックデータファイル名
	String FukuName;

	// サウンドを有効にするかどうか
	boolean isSound;

	// エラー時のメッセージ
	String ErrorMes;

	// イメージトラッカー
	MediaTracker mt;

	// 効果音用データ
	AudioClip sound1,sound2,sound3;

	// 描画用のワーク変数
	int xx,yy;

	// スレッド
	Thread thread;

	// ゲーム状態のフラグ：タイトル/待機/ボール発射中/ボールミス/ゲームオーバー/クリア
	int flag;

	/**
	 * Tests the ball's next step against walls, blocks, ceiling and bar, and returns true only
	 * when run should add boll_vx/boll_vy; on false the velocity was turned or a life was lost,
	 * and the ball stays put for this frame. A piercing ball removes a block and returns true, so
	 * it keeps flying without bouncing.
	 */
	protected boolean BollMove() {
		if( thread == null ){
	    	return true;
		}
		Graphics g = getGraphics();

		// The new x with the current row catches a block struck from the side, which turns only
		// boll_vx.
		xx = (boll_x+boll_vx) / 16;
		yy = boll_y / 16;
		if( (boll_x+boll_vx > WIDTH) || (boll_x+boll_vx < 0) ){
			boll_vx = -boll_vx;
			if( isSound ){
				sound2.play();
			}
			return false;
		}
		if( field[xx][yy] ){
			// Copies the clean cell from the right half onto the left half and shows it, e.g.
			// xx=3, yy=2 copies (528,32) to (48,32).
			bg1.copyArea(xx*16+WIDTH,yy*16,16,16,-WIDTH,0);
			g.drawImage(backimg1,xx*16,yy*16,xx*16+16,yy*16+16,xx*16,yy*16,xx*16+16,yy*16+16,this);
			field[xx][yy] = false;
			all_block--;
			if( isSound ){
				// Stopping first restarts the clip, so quick hits each make a sound.
				sound1.stop();
				sound1.play();
			}
			if( isBeem ){
				return true;
			}
			boll_vx = -boll_vx;
			return false;
		}
		xx = (boll_x+boll_vx) / 16;
		// The second test uses the full diagonal step, so a block met from above or below turns
		// boll_vy instead.
		yy = (boll_y+boll_vy) / 16;
		if( boll_y+boll_vy < 0 ){
			boll_vy = -boll_vy;
			if( isSound ){
				sound2.play();
			}
			return false;
		}
		// Below HEIGHT-10 the ball is at bar level: within 35 px of the bar centre it bounces,
		// otherwise a life is lost.
		if( boll_y+boll_vy > HEIGHT-10 ){
			// Piercing ends at every contact at bar level and is armed again only by a centre hit.
			isBeem = false;
			if( (boll_x > bar_x-35) && (boll_x < bar_x+35) ){
				// A hit on the left 15 pixels steers the ball left: vx 7, vy 7 becomes 6, 8, and
				// vx -7, vy 7 becomes -8, 6, before vy is flipped.
				if( (boll_x > bar_x-35) && (boll_x < bar_x-20) && (boll_vy > 5) ){
					if( boll_vx > 0 ){
						boll_vx--;
						boll_vy++;
					}else{
						boll_vx--;
						boll_vy--;
					}
				}
				// Mirror of the left edge: vx 7, vy 7 becomes 8, 6, and vx -7, vy 7 becomes -6, 8.
				if( (boll_x > bar_x+20) && (boll_x < bar_x+35) && (boll_vy > 5) ){
					if( boll_vx > 0 ){
						boll_vx++;
						boll_vy--;
					}else{
						boll_vx++;
						boll_vy++;
					}
				}
				// Only a hit within 2 pixels of the bar centre arms piercing, and the kantuu=off
				// setting cancels it.
				if( (boll_x > bar_x-3) && (boll_x < bar_x+3)  ){
					isBeem = true;
				}
				if( !isBeemUse ){
					isBeem = false;
				}
				boll_vy = -boll_vy;
				if( isSound ){
					sound2.play();
				}
				return false;
			}else{
				// Flag 3 stops the ball in run until a click; when LIFE reaches 0 the game goes to
				// flag 4 instead.
				flag = 3;
				isBeem = false;
				LIFE--;
				if( LIFE == 0 ){
					flag = 4;		// ゲームオーバー
				}
				repaint();
				if( isSound ){
					sound3.play();
				}
				return false;
			}
		}

		if( field[xx][yy] ){
			bg1.copyArea(xx*16+WIDTH,yy*16,16,16,-WIDTH,0);
			g.drawImage(backimg1,xx*16,yy*16,xx*16+16,yy*16+16,xx*16,yy*16,xx*16+16,yy*16+16,this);
			field[xx][yy] = false;
			all_block--;
			if( isSound ){
				sound1.stop();
				sound1.play();
			}
			if( isBeem ){
				return true;
			}
			boll_vy = -boll_vy;
			return false;
		}
		// No collision, so run moves the ball by its velocity.
		return true;
	}

	// ボールとバーを描画するメソッド
	private void boll_paint(){
		// Erases the old ball by redrawing its 10x10 area from the back buffer, erases only the
		// strip the bar left, then draws ball and bar and keeps their positions for the next
		// erase.
		if( thread == null ){
	    	return;
		}
		Graphics g = getGraphics();

		// In the ready state the life count is drawn each frame, with a black shadow one pixel
		// down and right.
		if( flag == 1 ){
			g.setFont(new Font("TimesRoman",Font.BOLD,25));
			g.setColor(Color.black);
			g.drawString("LIFE "+LIFE, 216, 291);
			g.setColor(Color.cyan);
			g.drawString("LIFE "+LIFE, 215, 290);
		}

		// Clamping keeps the erase rectangle from starting at a negative coordinate.
		if( boll_x_old < 5 ){
			boll_x_old = 5;
		}
		if( boll_y_old < 5 ){
			boll_y_old = 5;
		}
	    g.drawImage(backimg1,boll_x_old-5,boll_y_old-5,boll_x_old+5,boll_y_old+5,boll_x_old-5,boll_y_old-5,boll_x_old+5,boll_y_old+5,this);

		bar_x = mouse_x;
		// x1..x2 is the gray strip to clear: the whole old bar, or for a move under 60 pixels only
		// the part the new bar leaves; old 100, new 90 gives x1=120, x2=130, an 11-pixel strip.
		int x1 = bar_x_old-30;
		if( (bar_x < bar_x_old)&&(bar_x_old < bar_x+60) ){
			x1 = bar_x+30;
		}
		int x2 = bar_x_old+30;
		if( (bar_x_old < bar_x)&&(bar_x < bar_x_old+60) ){
			x2 = bar_x-30;
		}
		if( bar_x != bar_x_old ){
			g.setColor(Color.gray);
			g.fillRect(x1,HEIGHT-10,x2-x1+1,80+1);
		}

		g.setColor(Color.yellow);
		if( isBeem ){
			g.setColor(Color.red);
		}
	    g.fillOval(boll_x-4,boll_y-4,8,8);
		g.setColor(Color.black);
		g.drawOval(boll_x-4,boll_y-4,8,8);

		boll_x_old = boll_x;
		boll_y_old = boll_y;

    	g.setColor(Color.cyan);
		g.fillRect(bar_x-30,HEIGHT-10,60,8);
		g.setColor(Color.black);
		g.drawRect(bar_x-30,HEIGHT-10,60,8);

		bar_x_old = bar_x;
		g.dispose();

	}

	// ブロックデータを初期化して読み込むメソッド
	private void field_init(){
		// Clears grid and counts before loading; if loading fails, ErrorMes makes paint show only
		// the message.
		all_block = 0;
		all_block_org = 0;
	    for( int i=0; i<30; i++ ){
			for( int j=0; j<35; j++ ){
				field[i][j] = false;
			}
		}
		try {
			loadFuku(FukuName);
	    } catch(Exception e) {
    		ErrorMes = "ブロックデータ読み込みエラー";
    		repaint();
    		return;
	    }

	}

	// 背景設定データをリストからリセットするメソッド
	private void field_reset(){
		// Restores the start positions, lives, block count and grid from the saved copies, then
		// rebuilds the back buffer so only cells that still hold a block show the overlay.
		boll_x = 100;
		boll_y = 535;
		boll_x_old = 100;
		boll_y_old = 535;
		boll_vx = 7;
		boll_vy = 7;
		bar_x = 100;
		bar_x_old = 100;
		LIFE = LIFE_org;
		all_block = all_block_org;
	    for( int i=0; i<30; i++ ){
			for( int j=0; j<37; j++ ){
				field[i][j] = field_org[i][j];
			}
		}

		bg1.setColor(Color.gray);
		bg1.fillRect(0,0,WIDTH*2,HEIGHT);
		bg1.drawImage(cg1,0,0,this);
		bg1.drawImage(fuku,0,0,this);
		bg1.drawImage(cg1,WIDTH,0,this);

	    // Each empty cell gets the clean background, e.g. i=2, j=5 copies (512,80) to (32,80).
	    for( int i=0; i<30; i++ ){
			for( int j=0; j<35; j++ ){
				if( field[i][j]==false ){
					bg1.copyArea(i*16+WIDTH,j*16,16,16,-WIDTH,0);
				}
			}
		}
		repaint();
	}

	// 独自フォーマット(k99)の画像を読み込むメソッド
	private Image getBakuretuImage(String fname){
		// Reads the k99 format: a UTF header that must match, a second UTF string, color count,
		// true-color flag, an option int, the palette, width, height and the byte count of the
		// pixel stream. It returns null and sets ErrorMes on a bad header or any exception.
		DataInputStream dis = null;
		
		int pix[];
		
		try {
			InputStream is = null;
			
			// The class resource is tried first, and the code base URL when that throws or returns
			// null.
			try {
				is = getClass().getResourceAsStream(fname);
			} catch (Exception e) {
				// リソースとして取得できない場合はコードベースから読み込む
				is = new URL(getCodeBase(),fname).openStream();
			}
			
			// リソースが見つからない場合はコードベースから読み込む
			if( is == null ){
				is = new URL(getCodeBase(),fname).openStream();
			}
			
			dis = new DataInputStream(is);
			
			String head1 = dis.readUTF();
			if( !head1.equals("BakuretuKen99") ){
				ErrorMes = fname + " BakuretuKen99ファイルではありません";
		    		System.out.println("Header Error !!!\n");
		    		repaint();
				return null;
			}
			String head2 = dis.readUTF();
			int nColor = dis.readInt();
			boolean isTrueColor = dis.readBoolean();
			int option = dis.readInt();
			int[] Palet = new int[nColor];
			for( int i=0; i<nColor; i++ ){
				Palet[i] = dis.readInt();
			}
			int xsize = dis.readInt();
			int ysize = dis.readInt();
			int datasize = dis.readInt();
			
			pix = new int[xsize*ysize];
			int count = 0;
			
			// 先頭はパレット番号、以降は前の番号との差分（0の次はランレングス）
			int value = dis.readByte();
			// readByte is signed, so adding 128 maps -128..127 to 0..255.
			value += 128;
			int before = value;
			pix[count++] = Palet[value];
			for( int j=1; j<datasize; j++ ){
				value = dis.readByte();
				value += 128;
				// A value of 0 marks a run: the next byte plus 128 repeats the last color, e.g.
				// bytes -128, -125 repeat Palet[before] 3 times; j++ counts the count byte within
				// datasize.
				if( value == 0 ){
					int rle = dis.readByte();
					rle += 128;
					for( int k=count; k<count+rle; k++ ){
						pix[k] = Palet[before];
					}
					count += rle;
					j++;
				}else{
					// Other values are deltas added to the last index modulo 256: before 250 plus
					// 10 gives 260, which becomes 4.
					int index = value + before;
					if( index > 255 ){
						index -= 256;
					}
					pix[count++] = Palet[index];
					before = index;
				}
				
			}
			
			// Scan width xsize and offset 0 make the rows contiguous in pix.
			return createImage(new MemoryImageSource(xsize,ysize,pix,0,xsize));
		} catch( Exception e ) {
			ErrorMes= fname + ":BakuretuKen99画像の読みこみに失敗";
		    repaint();
		    return null;
		} finally {
			try {
				if( dis != null ){
					dis.close();
				}
			} catch( IOException e ) {
			}
		}
	}


    // アプレット用 初期化メソッド
	public void init() {
		System.out.println("\n ------------------------------------------ \n");
		System.out.println("ExampleDev Block Applet V6 rev.0006019\n");
		System.out.println("                    (c) ExampleDev 2000\n");
		System.out.println(" ------------------------------------------ \n");
		mt = new MediaTracker(this);
		// Indexed [column][row].
		field = new boolean[31][37];
		field_org = new boolean[31][37];
		flag = 0;
		isInit = false;
		ErrorMes = null;
		isBeem = false;
		// Two screen widths: 960 by 560.
		backimg1 = createImage(WIDTH*2,HEIGHT);
		String wait = getParameter("wait");
		if(  wait != null  ){
			WAIT = Integer.parseInt(wait);
		}else{
			WAIT = 20;
		}
		String cg = getParameter("cg");
		// The extension is the text after the first dot, so "a.b.k99" yields "b.k99" and is loaded
		// by getImage.
		String cgKakutyousi = cg.substring(cg.indexOf('.')+1);
		if( cgKakutyousi.equals("k99") || cgKakutyousi.equals("K99") ){
			// k99 images are built in memory and not tracked; other images join tracker ID 0,
			// which run waits on.
			cg1 = getBakuretuImage(cg);
		}else{
			cg1 = getImage(getCodeBase(),cg);
			mt.addImage(cg1,0);
		}
		String Fuku = getParameter("fuku");
		String FukuKakutyousi = Fuku.substring(Fuku.indexOf('.')+1);
		if( FukuKakutyousi.equals("k99") || FukuKakutyousi.equals("K99") ){
			fuku = getBakuretuImage(Fuku);
		}else{
			fuku = getImage(getCodeBase(),Fuku);
			mt.addImage(fuku,0);
		}
		String Bonus = getParameter("bonus");
		if( Bonus != null ){
			String BonusKakutyousi = Bonus.substring(Bonus.indexOf('.')+1);
			if( BonusKakutyousi.equals("k99") || BonusKakutyousi.equals("K99") ){
				cg2 = getBakuretuImage(Bonus);
			}else{
				cg2 = getImage(getCodeBase(),Bonus);
				mt.addImage(cg2,0);
			}
		}else{
			cg2 = null;
		}
		FukuName = getParameter("block");
		String ok = getParameter("ok");
		if(  ok != null  ){
			OK_BLOCK = Integer.parseInt(ok);
		}else{
			OK_BLOCK = 0;
		}
        String life = getParameter("life");
        if(  life != null  ){
            LIFE = Integer.parseInt(life);
        }else{
        	LIFE = 8;
        }
        // Lives are capped at 20.
        if( LIFE > 20 ){
        	LIFE = 20;
        }
		LIFE_org = LIFE;

        String next = getParameter("next");
        if(  next != null  ){
            nextURL = next;
        }else{
			nextURL = null;
        }
        String sound = getParameter("sound");
        if( sound != null && sound.equals("on") ){
	        isSound = true;
        }else{
	        isSound = false;
        }
        String kantuu = getParameter("kantuu");
        if( (kantuu != null) && kantuu.equals("off") ){
	        isBeemUse = false;
        }else{
	        isBeemUse = true;
        }
        if( isSound ){
			// Clips are loaded only with sound on, and every play call checks isSound.
			sound1 = getAudioClip(getCodeBase(), "sound1.au");
			sound2 = getAudioClip(getCodeBase(), "sound2.au");
			sound3 = getAudioClip(getCodeBase(), "sound3.au");
        }

	}

	private boolean jumpHTML( String url ){
		// Disposing bg1 and clearing thread ends the run loop; the URL is resolved against the
		// document base.
		bg1.dispose();
		thread = null;
		if( url != null ){
			try {
				URL ur = new URL( getDocumentBase(), url );
				getAppletContext().showDocument(ur);
				return true;
			} catch (IOException e) {
				ErrorMes = "次のURLへの移動に失敗しました";
			    repaint();
			    return false;
			}
		}else{
			ErrorMes = "次のURLが指定されてありません";
		    repaint();
			return false;
		}
	}

	// データファイルを読み込むメソッド
	protected void loadFuku(String fname) throws Exception {
		DataInputStream dis;
		InputStream is = null;
		
		try {
			is = getClass().getResourceAsStream(fname);
		} catch (Exception e) {
			// リソースとして取得できない場合はコードベースから読み込む
			is = new URL(getCodeBase(),fname).openStream();
		}
		
		// リソースが見つからない場合はコードベースから読み込む
		if( is == null ){
			is = new URL(getCodeBase(),fname).openStream();
		}
		
		dis = new DataInputStream(is);
		
		try {
			String head = dis.readUTF();
			// A wrong header sets the message but the grid is still read.
			if( !head.equals("BakuretuBlockData2") ){
	    		System.out.println("Header Error !!!\n");
	    		ErrorMes = "ブロックデータのバージョンが違います";
	    		repaint();
			}
		    // Reads 900 booleans column by column, 30 rows each, so rows 30 to 34 stay false.
		    for( int i=0; i<30; i++ ){
				for( int j=0; j<30; j++ ){
					boolean block = dis.readBoolean();
					field[i][j] = block;
					field_org[i][j] = block;
					if( block ){
						all_block++;
						all_block_org++;
					}
				}
			}
		} finally {
			dis.close();
		}
	}

	public boolean mouseDown(Event evt,int x,int y){
		// Each click moves the game one state on; a click during play does nothing.
		if( flag == 0 ){				// TITLE
			flag = 1;
			repaint();
			return true;
		}
		if( flag == 1 ){				// 待機中
			flag = 2;
			repaint();
			return true;
		}
		// A miss puts ball and bar back at the start but keeps lives and blocks.
		if( flag == 3 ){				// ミス
			flag = 1;
			boll_x = 100;
			boll_y = 535;
			boll_x_old = 100;
			boll_y_old = 535;
			boll_vx = 7;
			boll_vy = 7;
			bar_x = 100;
			bar_x_old = 100;
			repaint();
			return true;
		}
		if( flag == 4 ){				// GAME OVER
			flag = 0;
			// Game over returns to the title with lives and blocks restored.
			field_reset();
			return true;
		}
		if( flag == 5 ){				// クリア
			if( nextURL != null ){
				jumpHTML(nextURL);
			}
			return true;
		}
		return true;
	}

	public boolean mouseMove(Event evt,int x,int y){
		// The mouse is tracked only when ready or in play, so the bar holds still otherwise.
		if( (flag==1)||(flag==2) ){
			mouse_x = x;
		}
		return true;
	}

    // アプレット用 描画メソッド
	public void paint(Graphics g) {
		// An error message takes precedence, then a tracker error, then the loading screen until
		// images and layout are ready.
		if( ErrorMes != null ){
		    g.setColor(Color.red);
		    g.fillRect(0,0,WIDTH,HEIGHT);
		    g.setColor(Color.yellow);
			g.drawString(ErrorMes,100,60);
			return;
		}
		if(mt.isErrorID(0)) {
		    g.setColor(Color.red);
		    g.fillRect(0,0,WIDTH,HEIGHT);
		    g.setColor(Color.yellow);
			g.drawString("ＣＧ読み込みエラー",100,60);
			return;
		}
		if( (! mt.checkID(0)) || (! isInit) ){
	        g.setColor(Color.black);
			g.fillRect(0,0,WIDTH,HEIGHT);
			g.setColor(Color.red);
			g.setFont(new Font("TimesRoman",Font.ITALIC,16));
			g.drawString("Now Loading ...",190,270);
		    g.setColor(Color.cyan);
		    g.setFont(new Font("TimesRoman",Font.ITALIC,14));
	  	    g.drawString(" ExampleDev Block Applet V6 (c)ExampleDev 2000 (FreeSoft)",2,20);
	        return;
		}
	    // Only the left half of the back buffer is shown.
	    g.drawImage(backimg1,0,0,WIDTH,HEIGHT,0,0,WIDTH,HEIGHT,this);
		if( flag == 0 ){
			g.setFont(new Font("TimesRoman",Font.BOLD,30));
			g.setColor(Color.black);
			g.drawString("Baku-Block V6 Applet", 72,231);
			g.setColor(Color.yellow);
			g.drawString("Baku-Block V6 Applet", 70, 230);
			g.setFont(new Font("TimesRoman",Font.ITALIC,16));
			g.setColor(Color.black);
			g.drawString("(c) ExampleDev 2000", 242,251);
			g.setColor(Color.white);
			g.drawString("(c) ExampleDev 2000", 240, 250);
		}
		if( flag == 3 ){
			g.setFont(new Font("TimesRoman",Font.BOLD,25));
			g.setColor(Color.black);
			g.drawString("MISS!", 216, 291);
			g.setColor(Color.red);
			g.drawString("MISS!", 215, 290);
		}
		if( flag == 4 ){
			g.setFont(new Font("TimesRoman",Font.BOLD,30));
			g.setColor(Color.black);
			g.drawString("- GAME OVER -", 142,231);
			g.setColor(Color.red);
			g.drawString("- GAME OVER -", 140, 230);
		}
		if( flag == 5 ){
			if( cg2 != null ){
				g.drawImage(cg2,0,0,this);
			}else{
				g.drawImage(cg1,0,0,this);
			}
			g.setFont(new Font("TimesRoman",Font.BOLD,30));
			if( nextURL != null ){
				g.setColor(Color.black);
				g.drawString("- Go Next Page ! -", 132,511);
				g.setColor(Color.yellow);
				g.drawString("- Go Next Page ! -", 130, 510);
			}else{
				g.setColor(Color.black);
				g.drawString("- WIN -", 192,511);
				g.setColor(Color.yellow);
				g.drawString("- WIN -", 190,510);
			}

		}
   }

    // スレッド制御メソッド
    public void run() {
    	// Waits for tracked images, loads and resets the layout, and sets isInit so paint leaves
    	// the loading screen.
    	Thread.currentThread().setPriority( Thread.MIN_PRIORITY );

		try {
			mt.waitForID(0);
		    repaint();
		}
		catch( InterruptedException e ) {
			return;
		}
        field_init();
        field_reset();

		isInit = true;
   	    repaint();

        // The loop runs while this thread is still the one in thread; stop and jumpHTML set it to
        // null.
        while( Thread.currentThread() == thread ) {
            try {
                Thread.sleep(WAIT);
            }
            catch( InterruptedException e ) {
		    // An interrupt only shows a message, and the loop goes on.
		    ErrorMes = "タイマーエラー";
	    	repaint();
            }
	    	if( flag == 0 ){
	    		continue;
	    	}
	    	if( flag == 1 ){
	    		// While ready, the ball rides on the bar.
	    		boll_x = bar_x;
            	boll_paint();
	    		continue;
	    	}
	    	if( flag == 2 ){
				if( BollMove() == false ) continue;
				boll_x += boll_vx;
				boll_y += boll_vy;
				// With ok=5 the game is cleared when 5 blocks remain.
				if( all_block <= OK_BLOCK  ){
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

    // アプレット用スレッド開始メソッド
    public void start() {
    	// stop and jumpHTML dispose bg1, so each start takes a new one on the back buffer.
    	bg1 = backimg1.getGraphics();
    	// A new thread is made only when none is held.
    	if ( thread == null ) {
    	    thread = new Thread( this );
    	}
    	thread.start();
    }

    // アプレット用スレッド停止メソッド
    public void stop() {
	    // The run loop notices thread is null at its next check and ends.
	    bg1.dispose();
    	thread = null;
    }

    /**
     * Calling paint directly skips the background clear the default update does first.
     */
    public void update(Graphics g){
		paint(g);
	}

}
