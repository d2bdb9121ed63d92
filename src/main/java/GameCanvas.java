/*
 * Runs the screens of a MIDP game as a Canvas whose own thread drives a fixed-delay frame loop,
 * with screenMode as the top-level state and subMode picking a menu page inside mode 6. Each pass
 * of run() updates the GameWorld during play, then repaints; paint() both draws the current mode
 * and moves some modes on. After the repaint, run() applies queued requests (reloadImages,
 * startLevel) and the pending key through handleKey. Key callbacks only record the last key, and
 * updateKeys maps it to world key slots during play. Images come from one packed resource decoded
 * into a static array, and stage unlocks are saved to a record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Draws into a fixed logical 176 by 208 area. A single loop thread and the system's key and paint
 * callbacks all share the fields below.
 */
public final class GameCanvas extends Canvas implements Runnable {

   
    /**
     * Set to 2 by handleKey from the first key handled on. It is shown on the error screen and
     * added to the report that run builds when its loop catches an exception.
     */
    int errorCode;
    String lastErrorReport;
    /**
     * Start of the current pass and how long its work took, both in milliseconds; run sleeps for
     * whatever is left of frameDelay.
     */
    long lastFrameTime = 0L;
    long frameDuration = 0L;
    AxeMIDlet midlet;
    GameWorld world;
    Graphics gfx;
    public final int screenWidth;
    public final int screenHeight;
    /**
     * Target pass length in milliseconds: 60 during the splash, then 130 from the moment the
     * splash hands over to the menu.
     */
    private int frameDelay;//时间间隔     
    
    /**
     * Byte length of each image stored end to end in the packed resource. Entry i belongs to
     * images[i], so the 45 entries give indices 0 to 44, and image i starts at the sum of the
     * entries before it.
     */
    private int[] resourceSizes;//资源大小数组    
    /**
     * Static and shared. The first splash frame fills the whole array; later, single entries are
     * set to null to free memory and rebuilt by loadImage or loadCommonImages before they are
     * drawn again.
     */
    public static Image[] images;

	private final byte spriteSlot0 = 0;
	private final byte spriteSlot1 = 1;
	private final byte spriteSlot2 = 2;
	private final byte spriteSlot3 = 3;
	private final byte spriteSlot4 = 4;
	private final byte spriteSlot5 = 5;
	private final byte spriteSlot6 = 6;
	private final byte spriteSlot7 = 7;
	private final byte spriteSlot8 = 8;
	private final byte spriteSlot9 = 9;
	private final byte spriteSlot10 = 10;
	private final byte spriteSlot11 = 11;
	private final byte spriteSlot12 = 12;
	private final byte spriteSlot13 = 13;
	private final byte spriteSlot14 = 14;
	private final byte spriteSlot15 = 15;
	private final byte spriteSlot16 = 16;
	private final byte spriteSlot17 = 17;
	private final byte spriteSlot18 = 18;
	private final byte spriteSlot19 = 19;
	private final byte spriteSlot20 = 20;
	private final byte spriteSlot21 = 21;
	private final byte spriteSlot22 = 22;
	private final byte spriteSlot23 = 23;
	private final byte spriteSlot24 = 24;
	private final byte spriteSlot25 = 25;
	private final byte spriteSlot26 = 26;
	private final byte spriteSlot27 = 27;
	private final byte spriteSlot28 = 28;
	private final byte spriteSlot29 = 29;
	private final byte spriteSlot30 = 30;
	private final byte spriteSlot31 = 31;
	private final byte spriteSlot32 = 32;
	private final byte spriteSlot33 = 33;
	private final byte spriteSlot34 = 34;
	private final byte spriteSlot35 = 35;
	private final byte spriteSlot36 = 36;
	private final byte spriteSlot37 = 37;
	private final byte spriteSlot38 = 38;
	private final byte spriteSlot39 = 39;
	private final byte spriteSlot40 = 40;
	private final byte spriteSlot41 = 41;
	private final byte spriteSlot42 = 42;
	private final byte spriteSlot43 = 43;
	private final byte spriteSlot44 = 44;

        private Thread thread;//线程对象
	/**
	 * Top-level state read by paint, run and handleKey: 0 splash, 2 stage map or versus pick, 3
	 * play, 4 game over, 5 end screen, 6 menus, 7 pause menu, 8 loading, 9 loading bar before the
	 * title, 10 and 11 story scrolls, 12 stage info, 13 transition, 14 next-stage map, 15 paused
	 * by back, 99 error.
	 */
	private int screenMode;//屏幕状态
	/**
	 * Page inside mode 6: 0 title menu, 1 sound setting, 2 help, 3 info text, 4 (versusSubMode)
	 * start of a versus game.
	 */
	private int subMode;//子状态
	/**
	 * Counts paint calls on the splash, title and mode 9 screens; its ranges select animation
	 * phases.
	 */
	public int tick = 0;//时间刻

	private boolean quitRequested = false;//程序请求结束        
	/**
	 * Only the latest press is kept: keyPressed overwrites lastKey and raises keyPending, and the
	 * loop thread consumes it in handleKey or updateKeys.
	 */
	private boolean keyPending;//按键挂起
	private int lastKey;//最后按键
	/**
	 * A release is applied at once only while inputReady is true, and keyPressed clears
	 * inputReady, so the loop sees each press before its release. releaseCount counts the play
	 * passes that have seen the release flag.
	 */
	boolean keyReleased;
	boolean inputReady;
	byte releaseCount;
	private byte helpPage = 0;//帮助页数
	/**
	 * Where the sound page goes back to: 0 the title menu, 1 the pause menu.
	 */
	private byte branchChoice;
	/**
	 * The same return choice for the help pages.
	 */
	private byte endingBranch;
	/**
	 * Passes left before mode 6 accepts another key. It is set to 4 on each accepted key and
	 * lowered once per loop pass.
	 */
	private int cooldown = 0;//冷却时间
	public static boolean sfxEnabled = true;//音效开启
	/**
	 * Shared selection whose range tells the screen: 0 to 5 on the title menu, 6 or 7 on the sound
	 * page, 8 to 11 on the pause menu, and from cursorMin up on the stage map.
	 */
	private int cursor;

	private final byte actionCode0 = 0;
	private final byte actionCode1 = 1;
	private final byte actionCode2 = 2;
	private final byte actionCode3 = 3;
	/**
	 * The subMode value for a versus game. It is also passed as the resumed flag to startGame and
	 * copied into world.versusMode while loading.
	 */
	private final byte versusSubMode = 4;
	private final byte actionCode5 = 5;
	private final byte actionCode6 = 6;
	private final byte actionCode7 = 7;
	private final byte actionCode8 = 8;
	private final byte actionCode9 = 9;
	private final byte actionCode10 = 10;
	private final byte actionCode11 = 11;
	private final byte actionCode12 = 12;
	private final byte actionCode13 = 13;
	private final byte actionCode14 = 14;
	private final byte actionCode15 = 15;
	/**
	 * Screen mode entered after the loop catches an exception; paint then shows only errorCode.
	 */
	private final byte errorMode = 99;

	private final byte menuCode0 = 0;
	private final byte menuCode1 = 1;
	private final byte menuCode2 = 2;
	private final byte menuCode3 = 3;
	private final byte menuCode4 = 4;

	private final byte menuCode0b = 0;
	private final byte menuCode1b = 1;
	private final byte menuCode2b = 2;
	private final byte menuCode3b = 3;
	private final byte menuCode4b = 4;
	private final byte menuCode5 = 5;
	private final byte menuCode6 = 6;
	private final byte menuCode7 = 7;
	private final byte menuCode8 = 8;
	private final byte menuCode9 = 9;
	private final byte menuCode10 = 10;
	private final byte menuCode11 = 11;
	private final byte menuCode12 = 12;
	public Graphics bufferGraphics;

	/**
	 * Request flag set by the title menu or by enterLevel. Paint in mode 6 reads it to switch to
	 * loading, and run reads it to build or prepare the world.
	 */
	public boolean startLevel = false;
	/**
	 * Request to free play-time images. Stage selection or the intro sets it, and run handles it
	 * after the next repaint.
	 */
	public boolean reloadImages = false;

	private int textColor = 0x91d0c8;//绘制文本的颜色

	private RecordStore saveStore;

	/**
	 * Extra cursor range on the stage map above cursorMin. At its initial 0, the stage-map cursor
	 * stays at 12.
	 */
	private int bonusStages = 0;
        /**
         * Position in unlockedStages and stageThresholds of the stage shown on the map. moveCursor
         * picks it, and the confirm key turns it into world.level.
         */
        private int stageIndex = 0;
	/**
	 * Three byte pairs stored after the unlock flags in the save record, written in this order by
	 * saveRecords and read back by loadRecords.
	 */
	public static byte[][] stageLimits = {{5, 15},{6, 8},{4, 3}};
        /**
         * One flag per entry of stageThresholds. Only the first stage starts open; unlockStage
         * opens the rest, and each change is saved.
         */
        public static boolean[] unlockedStages = { true, false, false, false, false, false, false, false, false, false,false };
	/**
	 * World level at which each selectable stage begins. Position i matches unlockedStages[i],
	 * levelNames[i], levelHints[i], map marker point i and label image 31 + i; indexOfStage maps a
	 * level back to its position.
	 */
	public static byte[] stageThresholds = {0, 5, 10, 13, 16, 20, 25, 30, 36, 41, 42};
	
	
	/**
	 * How many keys of the sound-page key sequence have matched so far; startGame resets it to 0.
	 */
	private byte cheatStep = 0;
	/**
	 * Next step passed to world.loadResources in mode 8; it is reset to 0 each time loading
	 * starts.
	 */
	private int loadStep = 0;
	/**
	 * Two text rows per stage, drawn above the hints by drawStageInfo; the 11 rows match
	 * stageThresholds.
	 */
	private String[][] levelNames = {
		{"\u7b2c\u4e00\u5173","\u524d\u54e8\u6218"},
		{"\u7b2c\u4e8c\u5173","\u5c24\u6069\u57ce"},
		{"\u7b2c\u4e09\u5173A","\u4fe1\u4f7f"},
		{"\u7b2c\u4e09\u5173B","\u9f99\u9a91\u5175"},
		{"\u7b2c\u56db\u5173A","\u7075\u9b42\u68ee\u6797"},
		{"\u7b2c\u56db\u5173B","\u9677\u843d\u654c\u9635"},
		{"\u7b2c\u4e94\u5173","\u5973\u5996\u68ee\u6797"},
		{"\u7b2c\u516d\u5173","\u6b89\u96be\u68ee\u6797"},
		{"\u7b2c\u4e03\u5173A","\u90aa\u58eb\u5821 \u4e1c"},
		{"\u7b2c\u4e03\u5173B","\u90aa\u58eb\u5821 \u897f"},
		{"\u7b2c\u516b\u5173","\u6700\u7ec8\u51b3\u6218"}};
	


	/**
	 * Three or four lines per stage, drawn 20 pixels apart from y 103 by drawStageInfo. Row i
	 * belongs to stageThresholds[i].
	 */
	private String[][] levelHints = {
		{"\u9b54\u738b\u7684\u722a\u7259\u90e8\u961f\u5df2\u653b","\u5360\u5c24\u6069\u57ce\uff0c\u5c0f\u9547\u5965\u6797","\u662f\u53bb\u5c24\u6069\u57ce\u7684\u5fc5\u7ecf\u4e4b","\u8def\u3002"},
		{"\u88ab\u653b\u5360\u7684\u5c24\u6069\u9700\u8981\u89e3","\u653e\uff0c\u4f46\u5f17\u91cc\u514b\u7684\u5c0f\u6076","\u9b54\u4eec\u5374\u8d2a\u5a6a\u5730\u7d27\u6293\u5b83","\u4e0d\u653e\u3002"},
		{"\u5c06\u5bc6\u51fd\u9001\u5f80\u5b89\u5361\u65af\u56fd","\u738b\u7684\u9635\u8425\uff0c\u4e00\u8def\u4e0a\u5fc5","\u987b\u5c0f\u5fc3\u90a3\u4e9b\u5984\u60f3\u62a2\u593a","\u5bc6\u51fd\u7684\u4eba\u3002"},
		{"\u5f17\u91cc\u514b\u6d3e\u51fa\u72c2\u50b2\u7684\u9f99","\u9a91\u58eb\u5728\u63a5\u8fd1\u7075\u9b42\u68ee\u6797","\u7684\u8fb9\u754c\u5904\u864e\u89c6\u7708\u7708\u3002"},
		{"\u6309\u7167\u6697\u9b54\u6cd5\u5e08\u6240\u8bf4\u7684","\u8def\u7ebf\uff0c\u5192\u9669\u8fdb\u5165\u7075\u9b42","\u68ee\u6797\u662f\u5230\u8fbe\u56fd\u738b\u9635\u8425","\u6700\u5feb\u7684\u6377\u5f84\u3002"},
		{"\u7075\u9b42\u68ee\u6797\u7684\u6df1\u5904\u5df2\u57cb","\u4f0f\u597d\u5f17\u91cc\u514b\u7684\u58eb\u5175\u4eec","\uff0c\u8fd9\u662f\u89c1\u5230\u5b89\u5361\u65af\u56fd","\u738b\u524d\u7684\u5fc5\u7ecf\u4e00\u6218\u3002"},
		{"\u5973\u5996\u4eec\u51fa\u6ca1\u7684\u68ee\u6797\u9634","\u6697\u6050\u6016\uff0c\u4f46\u88ab\u5149\u660e\u4e4b","\u706b\u4fdd\u62a4\u7684\u52c7\u8005\u4e0d\u4f1a\u60e7","\u6015\u8fd9\u4e9b\u3002"},
		{"\u5f17\u91cc\u514b\u66fe\u5728\u8fd9\u91cc\u5c60\u6740","\u8fc7\u51b3\u4e0d\u987a\u4ece\u4ed6\u7684\u4eba\uff0c","\u73b0\u5728\u8fd9\u4e9b\u51a4\u9b42\u9700\u8981\u6709","\u4eba\u6765\u4e3a\u4ed6\u4eec\u4f38\u5f20\u6b63\u4e49"},
		{"\u9b54\u738b\u5f17\u91cc\u514b\u6240\u5728\u7684\u57ce","\u5821\uff0c\u63a5\u8fd1\u90aa\u6076\u7684\u6700\u540e","\u6240\u5728\u3002"},
		{"\u9b54\u738b\u5f17\u91cc\u514b\u6240\u5728\u7684\u57ce","\u5821\uff0c\u63a5\u8fd1\u90aa\u6076\u7684\u6700\u540e","\u6240\u5728\u3002"},
		{"\u8fd9\u662f\u51b3\u5b9a\u5b89\u5361\u65af\u56fd\u738b","\u80dc\u8d25\u548c\u4eba\u7c7b\u547d\u8fd0\u7684\u6700","\u540e\u4e00\u6218\u3002"}};
		
	
		
     /**
      * Negative raw key codes for soft and navigation keys, compared with lastKey next to the
      * Canvas KEY_NUM constants. keyBack and keySoftBack are checked together wherever back is
      * handled.
      */
     final int keySelect = -6;//确认键
     final int keyBack = -7;//返回键
     final int keyStar = -10;
     final int keyFire = -5;
     final int keyLeft = -3;
     final int keyRight = -4;
     final int keyUp = -1;
     final int keyDown = -2;
     final int keySoftBack = -11;
	 /**
	  * Lowest cursor value on the stage map, and the value the cursor gets after startLevel is
	  * handled.
	  */
	 final int cursorMin = 12;
	 /**
	  * Becomes true once mode 8 has run load steps 0 to 24; the next mode 8 frame then finishes
	  * setup. enterLevel clears it so the next game loads again.
	  */
	 boolean loaded = false;
	 /**
	  * Raised once per loop pass. Its value mod 3 picks animation frames from images 0 to 2 and 9
	  * to 11.
	  */
	 int frameCount = 0;
	 /**
	  * Passes during which the next-stage map ignores the confirm key. At the 130 ms frame delay,
	  * 15 passes is about two seconds.
	  */
	 final int pauseDelay = 15;


	

    /**
     * Fixes the logical screen at 176 by 208 in full-screen mode. No images or world exist yet:
     * the first splash paint loads the images, and startGame creates the world.
     */
    public GameCanvas(AxeMIDlet midlet) {
        this.screenWidth = 176;
        this.screenHeight = 208;
		
        this.frameDelay = 60;//时间间隔 
		
		this.resourceSizes = new int[]{	
		319,318,
		321,833,
		2115, 1301,
		1012, 422,6976,142, 166,180,924 ,1149,
		1136, 3052,
		456,280,221,219,269,212,195,218,209,216,221,209,212,129,125,239,238,252,250,257,257,247,246,264,261,248,222,181,195};
      
		setFullScreenMode(true);
		this.midlet = midlet;
		this.keyReleased = false;
		this.inputReady = true;
    }

 

    /**
     * Called once at the end of the splash. initSaveStore must run first so that record 1 exists
     * before loadRecords reads it.
     */
    private final void initRecords() {        
		initSaveStore();        
        loadRecords();
    }
	
     /**
      * Creates the world on first use with the canvas size and the current Graphics. It then
      * prepares the world for a story game, or for versus when resumed is true, and starts at
      * level 0. Run calls this after paint has already switched to mode 8, so the world exists
      * before the first loading frame is drawn.
      */
     private void startGame(boolean resumed) {
        this.cheatStep = 0;
        if (this.world == null) {        
            this.world = new GameWorld(this.screenWidth, this.screenHeight, this.screenWidth, this.screenHeight, this.gfx, resumed);
        }
        this.world.prepare(resumed);
        this.world.level = 0;
    }        

	

    /**
     * Each call starts a new thread running run().
     */
    public final void startThread() {
        thread = new Thread(this);
        thread.start();
    }


    /**
     * Releases the world and drops it, so the next startGame builds a new one.
     */
    public final void stopGame() {

        if (this.world != null) {
            this.world.release();
        }
        this.world = null;
    }
   
     /**
      * Draws a loading bar animation driven by tick from 50. The bar image's top is 17 + 8 * (tick
      * - 50), capped at 171, so tick 60 gives 97 and from tick 70 on it stays at 171. Image 7
      * slides down behind image 6 over a red column, and both are reloaded first if image 6 has
      * been freed.
      */
     private void drawLoading() {
	  
        if (images[6] == null) {
            loadCommonImages();
        }
        gfx.setColor(0);
        // Starts 12 pixels above the origin because paint has moved the origin down by 12, so this
        // clears the whole physical screen.
        gfx.fillRect(0, -12, 176, 12 + 208);
        int bar_y = 17 + 8 * (tick - 50);
        if (bar_y > (208 - 37)) {
            bar_y = (208 - 37);
        }
        gfx.setColor(0xfc0c11);
		gfx.fillRect(59, 0, 57, 160);
		gfx.drawImage(images[7], 58, bar_y, Graphics.LEFT | Graphics.TOP);
	    gfx.drawImage(images[6], 58, 0, Graphics.LEFT | Graphics.TOP);
		gfx.setColor(0);
	    gfx.fillRect(0, 208 - 24, 176, 20);
   }    

   /**
    * Clears the screen and, only when forceup is non-zero, draws the percentage and a 100 pixel
    * bar whose filled width equals the percentage. For example, 3 of 12 loaded gives 25 percent
    * and 25 filled pixels. total must not be 0, since both values divide by it as integers.
    */
   protected void drawProgress(int total, int loaded, int forceup) {        
	gfx.setColor(0x000000);        
	gfx.fillRect(0, 0, screenWidth, screenHeight);        
	if (forceup != 0) {            
		gfx.setClip(0, 0, screenWidth, screenHeight);            
		gfx.setColor(0xff0000);            
		gfx.drawString("Loading: " + (loaded * 100 / total) + "%", screenWidth >> 1, 140,                    Graphics.HCENTER | Graphics.TOP);            
		gfx.setColor(0xffffff);            
		gfx.fillRect(38, 165, 100 , 6);            
		gfx.setColor(0xDEAD5F);            
		gfx.fillRect(38, 166, loaded * 100 /total, 4);        
           }    
      }

    /**
     * Reached through repaint and serviceRepaints in run, so drawing never overlaps the loop's own
     * work. Several modes also change state here: the splash moves to the menu, mode 6 starts
     * loading, mode 8 steps the loader, and the story, info and transition screens advance
     * world.counter.
     */
    protected final void paint(Graphics graphics) { 
        gfx = graphics;  		
        if (world != null) world.graphics = graphics;
        // Every later y coordinate is 12 pixels lower, so y -12 is the physical top. The strip
        // above 0 is blacked out on every screen except the splash.
        graphics.translate(0, 12);  	//translate the display coordinate to this point.
        if (screenMode != 0) {
            graphics.setColor(0);
            graphics.fillRect(0, -12, screenWidth, 12);
        }
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        //背景颜色
		if (screenMode != 13 && screenMode != 0) {
            graphics.setColor(0x000000);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
        }
        switch (screenMode) {	//根据screenMode的值决定如何绘图
            case 0:
                // The first splash frame decodes every packed image at once; later screens free
                // entries and reload them one by one.
                if (images == null) {                                                  					
                  images = this.createImages(this.loadResourceBytes(resourceSizes, "power60.c",6), resourceSizes); 
                } 
                tick++;
  				
                // Splash phases by tick, which is raised before the test so the first frame sees
                // 1. Below 35, a clip growing 8 pixels per frame reveals image 3 (80 pixels wide
                // at tick 10), with image 4 added after tick 15. From 35 to 49 image 5 shows, and
                // from 50 to 79 the loading bar. At 80 the save data is read and the menu starts
                // with the 130 ms delay.
                if (tick < 35) {                 
                    graphics.setColor(0xffffff);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.setClip(28, 150, tick * 8, 20);
                    graphics.drawImage(images[3], 28, 150, Graphics.LEFT | Graphics.TOP);
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    if (tick > 15) {
                        graphics.drawImage(images[4], 28, 50, Graphics.LEFT | Graphics.TOP);
                    }                  
				         
                } else if(tick < 50) {
				 					
                    graphics.setColor(0xffffff);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);                                                           
                    graphics.drawImage(images[5], screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);                   					
                } else if (tick < 80 && tick >= 50) {
				
                    drawLoading();               
                } else {

                    initRecords();
                    tick = 0;
                    screenMode = 6;
                    frameDelay = 130;
                    System.gc();
                    Thread.yield();
                }
                break;
            case 2:
			
				// reloadImages is set just before this paint and cleared by run right after it, so
				// this branch draws one stage-info frame as a bridge. The versus branch draws the
				// fighter choice, and the last branch draws the map at stageIndex.
				if (reloadImages) {
                 	drawStageInfo(world.level);
                }               
 				else if(world.versusMode) {
				
					world.drawVersusMenu(false);
					graphics.drawImage(images[29], 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                    graphics.drawImage(images[30], screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);

                 
				}
				else {	
				
                     graphics.setColor(0xffff00);
					 drawStageMap(stageIndex);
				     graphics.drawImage(images[30], screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                  
                }	  			
   			  
                break;
            case 3:
                world.graphics = graphics;	
                world.paintGame();	  	   
                break;
            case 4://GameOver
                  if(world.versusMode) {			
						
					world.paintVersusOver();				
				}
				else {
				
					
					graphics.setColor(textColor);
					graphics.drawString("\u8fbe\u838e\u5e26\u7740\u6ee1\u8eab\u7684\u4f24\u75d5", 16, 99 - 20, Graphics.LEFT | Graphics.TOP);
					graphics.drawString("\u5012\u4e0b\u4e86...", 16, 99, Graphics.LEFT | Graphics.TOP);				
				}	
				graphics.drawImage(images[30], screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
				
                break;
            case 5://恭喜通关		
				drawShadowText("\u606d\u559c\u901a\u5173", screenWidth / 2, 99 - 20,  Graphics.HCENTER | Graphics.TOP, textColor);
				drawShadowText("\u611f\u8c22\u60a8\u7684\u53c2\u4e0e", screenWidth / 2, 99, Graphics.HCENTER | Graphics.TOP, textColor);
				// Runs on every frame of this screen: it rereads the shared images each time and
				// pins tick at 50, so mode 9, reached with back, starts its loading bar from the
				// top.
				loadCommonImages();
								
                graphics.setColor(0xffffff);                
				tick = 50;
				graphics.drawImage(images[30], screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                break;
                case 6://菜单绘制
                 // Starts a fresh title sequence at tick 1 after enterLevel has set tick to 0.
                 if (tick == 0) {
                    tick++;
                }
                switch (subMode) {
                    case 0:
                      {                	
						// A pending story start switches to loading; run then builds the world
						// before the next paint reaches mode 8.
						if(startLevel) {
						   screenMode = 8;
						   loadStep = 0;
						}
                    	else {
                    	
							tick++;
                            // Wraps a very large title tick back to 40, the first value at which
                            // the full menu shows, so the intro animation does not replay.
                            if (tick >= 10000000) {
                                tick = 40;
							}						
					
                             // Image 12 is among those freed when a game starts, so coming back to
                             // the title reloads the shared set.
                             if (images[12] == null) {
                               loadCommonImages();
                               
							 }                   
                            // Each title image is drawn twice: as is, right-aligned to the centre,
                            // and mirrored with transform 2 (Sprite.TRANS_MIRROR), left-aligned to
                            // the centre. Together they form a symmetric picture from one half.
                            graphics.drawImage(images[12], screenWidth / 2, -12, Graphics.RIGHT | Graphics.TOP);                  
                            drawImageRegion(images[12], screenWidth / 2, -12, Graphics.LEFT | Graphics.TOP, 2, graphics);
						   
						    // Images 13 and 14 alternate every 4 frames from tick 7 to 21 and
						    // every 2 frames from 22 to 35; for example, tick 12 gives (12 / 4) %
						    // 2 = 1, which is image 14. From 36 the picture settles on 13 and
						    // image 15 appears. From 40 the menu shows option image 23 + cursor,
						    // so cursor 0 to 5 gives images 23 to 28.
						    if (tick > 6 && tick < 22) {
                             graphics.drawImage(images[13 + (tick / 4) % 2], screenWidth / 2, 19 - 3, Graphics.RIGHT | Graphics.TOP);
                             drawImageRegion(images[13 + (tick / 4) % 2], screenWidth / 2, 19 - 3, Graphics.LEFT | Graphics.TOP, 2, graphics);
                            } 
							else if (tick >= 22 && tick < 36) {
                             graphics.drawImage(images[13 + (tick / 2) % 2], screenWidth / 2, 19 - 3, Graphics.RIGHT | Graphics.TOP);
                             drawImageRegion(images[13 + (tick / 2) % 2], screenWidth / 2, 19 - 3, Graphics.LEFT | Graphics.TOP, 2, graphics);
                            } 
							else if (tick >= 36 && tick < 40) {
                                graphics.drawImage(images[13], screenWidth / 2, 19 - 3, Graphics.RIGHT | Graphics.TOP);
                                drawImageRegion(images[13], screenWidth / 2, 19 - 3, Graphics.LEFT | Graphics.TOP, 2, graphics);
                                graphics.drawImage(images[15], screenWidth / 2, 29 + 3, Graphics.HCENTER | Graphics.TOP);
                            } 
							else if (tick >= 40) {
                                graphics.drawImage(images[13], screenWidth / 2, 19 - 3, Graphics.RIGHT | Graphics.TOP);
                                drawImageRegion(images[13], screenWidth / 2, 19 - 3, Graphics.LEFT | Graphics.TOP, 2, graphics);
                                graphics.drawImage(images[15], screenWidth / 2, 29 + 3, Graphics.HCENTER | Graphics.TOP);
								graphics.drawImage(images[22], screenWidth / 2, screenHeight - 28, Graphics.HCENTER | Graphics.TOP);
								graphics.drawImage(images[23 + cursor], screenWidth / 2, screenHeight - 31, Graphics.HCENTER | Graphics.TOP);
                                graphics.setClip(0, 0, screenWidth, screenHeight);
                                graphics.drawImage(images[29], 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);

							}
							
						}
                     
						break;
                      }
                    case 1: 	//设置音效
                        
						graphics.drawImage(images[42], screenWidth / 2, 62, Graphics.HCENTER | Graphics.BOTTOM);
                        graphics.drawImage(images[43], screenWidth / 2, 96, Graphics.HCENTER | Graphics.BOTTOM);
                        graphics.drawImage(images[44], screenWidth / 2, 124, Graphics.HCENTER | Graphics.BOTTOM);
                        graphics.drawImage(images[29], 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                        graphics.drawImage(images[30], screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);                     
                        {
                            // Two markers, animated from images 0 to 2 by frameCount, flank the
                            // chosen option: cursor 6 puts them at y 86 and cursor 7 at y 114.
                            int fcount = frameCount % 3;
                            int yt = 0;
                            if (cursor == 6) {
                                yt = 19 + 32 + 35;
                            } else if (cursor == 7) {
                                yt = 114;
                            }
                            graphics.drawImage(images[0 + fcount], 111, yt, Graphics.HCENTER | Graphics.VCENTER);
                            graphics.drawImage(images[0 + fcount], 65, yt, Graphics.HCENTER | Graphics.VCENTER);
                        }                         
                        break;
                    case 2://帮助菜单                           					
                        
					 	// helpPage only takes 0 or 1, the two values handleKey wraps between. Each
					 	// page draws its own paging label at the bottom left.
					 	if(helpPage == 0) {
 											
							graphics.setColor(textColor);
                            graphics.drawString("\u4e0b\u4e00\u9875", 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
                            graphics.drawImage(images[30], screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                            graphics.setColor(textColor);
                            graphics.drawString("战斧新一代！", 20, 19 + 3, Graphics.LEFT | Graphics.TOP);
                            graphics.drawString("超华丽魔法系统，", 20, 39 + 3, Graphics.LEFT | Graphics.TOP);
                            graphics.drawString("骑龙作战过瘾异常！", 20, 59 + 3, Graphics.LEFT | Graphics.TOP);
                            graphics.drawString("更引入紧张刺激的追", 20, 79 + 3, Graphics.LEFT | Graphics.TOP);
                            graphics.drawString("击关卡，分支剧情，", 20, 99 + 3, Graphics.LEFT | Graphics.TOP);
                            graphics.drawString("附送对战游戏，可以", 20, 119 + 3, Graphics.LEFT | Graphics.TOP);
                            graphics.drawString("控制敌人包括关主进", 20, 139 + 3, Graphics.LEFT | Graphics.TOP);
                            graphics.drawString("行对战！", 20, 159 + 3, Graphics.LEFT | Graphics.TOP);
                       
					   } 
					   else if(helpPage == 1) {
                      
							graphics.setColor(textColor);							
                            graphics.drawString("6/导航键右-右", 20, 19 + 3, Graphics.LEFT | Graphics.TOP);
                            graphics.drawString("2/导航键上-上", 20, 39 + 3, Graphics.LEFT | Graphics.TOP);
                            graphics.drawString("8/导航键下-下", 20, 59 + 3, Graphics.LEFT | Graphics.TOP);
                            graphics.drawString("4/导航键左-左", 20, 79 + 3, Graphics.LEFT | Graphics.TOP);
                            graphics.drawString("1,3-跳/冲", 20, 99 + 3, Graphics.LEFT | Graphics.TOP);
                            graphics.drawString("5-攻击", 20, 119 + 3, Graphics.LEFT | Graphics.TOP);
                            graphics.drawString("7-魔法", 20, 139 + 3, Graphics.LEFT | Graphics.TOP);
                            graphics.drawString("9-骑龙/下龙", 20, 159 + 3, Graphics.LEFT | Graphics.TOP);
                            graphics.drawString("上一页", 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
                            graphics.drawImage(images[30], screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
					}
					
                        break;
                    case 3: //游戏信息

                        // Draws fixed text with contact lines in a second colour; only the back
                        // keys leave this page.
                        graphics.setColor(textColor);
                        graphics.drawString("游戏功略:", 27, 30, Graphics.LEFT | Graphics.BOTTOM);
                        graphics.drawString("访问", 27, 50, Graphics.LEFT | Graphics.BOTTOM);
                        graphics.drawString("内容提供:示例工作室", 27, 70, Graphics.LEFT | Graphics.BOTTOM);
                        graphics.drawString("示例公司代理发行", 27, 90, Graphics.LEFT | Graphics.BOTTOM);
                        graphics.drawString("客服联系人:张三", 27, 110, Graphics.LEFT | Graphics.BOTTOM);
                        graphics.drawString("电话:", 27, 130, Graphics.LEFT | Graphics.BOTTOM);
                        graphics.drawString("email:", 27, 150, Graphics.LEFT | Graphics.BOTTOM);
                        graphics.setColor(0x6dcff6);
                        graphics.drawString("games.publisher.example", 60, 50, Graphics.LEFT | Graphics.BOTTOM);
                        graphics.drawString("4000000000", 65, 131, Graphics.LEFT | Graphics.BOTTOM);
                        graphics.drawString("service@publisher.example", 33, 170, Graphics.LEFT | Graphics.BOTTOM);
                        graphics.drawImage(images[30], screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                        break;
                    // A versus start moves straight to loading; run then calls startGame with
                    // resumed true because subMode equals versusSubMode.
                    case versusSubMode://继续游戏
					    
                        screenMode = 8;
                        loadStep = 0;   						
                        break;
                  
                }
                break;
            
			// Pause menu with four slots 40 pixels apart. The highlight's y follows cursor, so the
			// visible order from the top is 8 (resume), 10 (help), 11 (sound), 9 (quit), which is
			// the order the up and down keys in handleKey step through.
			case 7:{
                graphics.setColor(0xf27008);
                for (int i = 0; i < 4; i++) {
                    graphics.drawImage(images[16], screenWidth / 2, 19 + 2 + 40 * i, Graphics.HCENTER | Graphics.TOP);
                    graphics.drawImage(images[17 + i], screenWidth / 2, 19 + 16 + 40 * i, Graphics.HCENTER | Graphics.TOP);
                }
                int yt = 0;
                switch (cursor) {
                    case 8:
                        yt = 35;
                        break;
                    case 9:
                        yt = 155;
                        break;
                    case 10:
                        yt = 75;
                        break;
                    case 11:
                        yt = 115;
                        break;
                    default:
                        break;
                }
                graphics.drawImage(images[21], screenWidth / 2, yt, Graphics.HCENTER | Graphics.TOP);
                graphics.drawImage(images[29], 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);                
                break;
			}
            case 8:  
                {               		
					// Loads one resource step per frame so the screen redraws between steps.
					// loadStep 0 to 24 are passed to world.loadResources, loaded turns true after
					// step 24, and the following frame finishes setup and opens mode 2.
					if(!loaded) {
								
						world.versusMode = subMode == versusSubMode;	
					
						// Frees splash images 3 to 5 before the world loads its own data.
						for(int i = 3; i < 6; i++) {
							images[i] = null;
						}
					
						world.loadResources(loadStep); 
					
						loadStep++;
						if(loadStep > 24) {
							loaded = true;
												
						}
										
						graphics.setColor(0xffffff);
						graphics.drawString("载入中\u2026\u2026", 88, 178, Graphics.HCENTER | Graphics.BOTTOM);												
						// Draws loadStep / 2 animated markers 13 pixels apart; at loadStep 25 that
						// is 12 markers, the last at x 153.
						for(int i = 0; i < loadStep / 2; i++) {
							int fcount = frameCount % 3;
							graphics.drawImage(images[0 + (fcount + i) % 3], 10 + 13 * i, 204, Graphics.HCENTER | Graphics.BOTTOM);					
						}					 														
					}
					else {
					
						world.finishLoading();
						world.initStage();
					
						
						screenMode = 2;					 
					}
				    break;
                }
            // Replays the loading bar from the current tick and returns to the title once tick
            // passes 80. Coming from the end screen, which pins tick at 50, this draws 31 frames
            // with the bar starting at the top.
            case 9: {
            		drawLoading();
            		tick++;
            		if(tick > 80) {
            			enterLevel(false);
            		}
            		break;
            }
            case 10: {
            
            	drawStoryIntro();   
            	break; 
            	
            }
            case 11: {
            	drawStoryEnding();
            	break;
            }
            case 12: {
            	drawStageInfo(world.level);
            	break;
            }
			case 13: {
            	drawTransition();
            	break;
            }
			case 14: {
            	// Shows the map at the stage the next level belongs to; drawStageMap needs that
            	// level to be one of stageThresholds.
            	drawStageMap(indexOfStage(world.nextLevel(world.level)));
            	break;
            }
			case 15: {
            	drawShadowText("按右键返回", screenWidth / 2, 99 + 5, Graphics.HCENTER | Graphics.BOTTOM, textColor);
            	graphics.drawImage(images[30], screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
            	break;
            }
            case errorMode:
                graphics.drawString("" + errorCode,20,40,Graphics.TOP | Graphics.LEFT);
                break;
        }                   		
       
    }    
    

   
   /*-------线程运行方法-------*/
    public final void run() {
	
        try {
            // Each pass runs play logic (only in mode 3), repaints and waits for it, applies
            // queued requests, handles the key, lowers the cooldown, then sleeps to pad the pass
            // to frameDelay. A pass taking 22 ms at a 60 ms delay sleeps 38 ms, and a longer pass
            // does not sleep. An exception ends the loop on the error screen, and the MIDlet is
            // destroyed in both cases.
            while (!quitRequested) {	
								
                // get update task to check how long each time.
                lastFrameTime = System.currentTimeMillis();
                frameCount++;
                if(screenMode == 3) {
                	// Opens the stage whose start level is being played. Key slots are set before
                	// world.update so this pass's press is seen, and the game events are checked
                	// after it.
                	unlockStage(world.level);
                	updateKeys(); 
                	world.update();
                	checkGameEvents();
 				
                } else if(world != null) {
                	world.idle();
                }
                
                // Counts down the confirm-key lock of the next-stage map.
                if(screenMode == 14) pauseTimer--;
                  /* Causes the Displayable's paint method to be called. */
                repaint();
                /* Causes any pending repaint requests on the display to be processed. */
                serviceRepaints();                    
                // Runs after the repaint that drew with the flag set. It frees images 6, 7, 8, 12
                // and 15 for play, then shows stage info for a story game or starts play at once
                // in versus.
                if(reloadImages) {
                	for(int i = 6; i < 9; i++) {
                		images[i] = null;
                	}
                	images[12] = null;
                	images[15] = null;
                	reloadImages = false;
                	if(!world.versusMode) {
                		screenMode = 12;
                		world.counter = 0;                	
                	} else {
                		screenMode = 3;	                	
                	}
                	System.gc();
					Thread.yield();
                }
				// Runs after paint has already moved to mode 8, so the world exists before the
				// loader's first frame; the stage-map cursor is reset to cursorMin.
				if (startLevel) {
                    startGame(subMode == versusSubMode);
                    cursor = cursorMin;
                    startLevel = false;
                    this.tick = 0;
                }                                         
                // A held key stays pending, so modes whose handlers leave keyPending set handle it
                // again on every pass until it is released.
                if (keyPending) {                   
						handleKey();                    
                }       
                if (cooldown > 0) {                    	
                    cooldown--;
                }				
 				
                frameDuration = System.currentTimeMillis() - lastFrameTime;

                if (frameDuration < frameDelay) {	
					
                	Thread.sleep(frameDelay - frameDuration);
                }			              				

            }

        } catch (Exception e) {  
            System.out.println("game error" + e.toString() + errorCode);
            lastErrorReport = e.toString() + ";game_state=" + screenMode + ";Error=" + errorCode;
            e.printStackTrace();           

            screenMode = errorMode;
            repaint();
            serviceRepaints();
        }

        midlet.destroyApp(true);
    }
    /**
     * Runs on the event thread and only records the key. Clearing inputReady defers the matching
     * release until the loop has seen the press.
     */
    protected final void keyPressed(int key) {     
		keyPending = true;              	
		lastKey = key;   		
		inputReady = false;
		keyReleased = false;   		  	
    }

    /**
     * Applies the release at once only when the loop has marked input ready; otherwise the flag
     * waits for handleKey or updateKeys.
     */
    protected final void keyReleased(int key) {
		keyReleased = true;       		
       	if(inputReady) {//要确保第一次取值时就是松开状态;
          	releaseKey();
       	}
    }
    /**
     * Clears the pending key. During play it also marks the held world key slot as released, with
     * state 10 and frame count 0, before setting activeKey to -1.
     */
    private void releaseKey() {
		keyPending = false;                               
		if (this.screenMode == 3) {			
			if (world.activeKey >= 0) {
				world.keyStates[world.activeKey] = 10;
				world.keyFrames[world.activeKey] = 0;
			}
			world.activeKey = -1;		
		}
    }   
    
	
    /**
     * Acts on lastKey for the current screen outside play. Handlers that clear keyPending act once
     * per press, while modes 10, 11, 12 and 14 leave it set and repeat on every pass while the key
     * is held.
     */
    private final void handleKey() {

        errorCode = 2;
        switch (screenMode) {
      	
        case 2: //关卡图
        	keyPending = false;
        	if(world.versusMode) {
        		if(lastKey == KEY_NUM8 || lastKey == keyDown || lastKey == KEY_NUM6 || lastKey == keyRight)
        		{
        			// fighterIndex cycles through 7 values: 6 + 1 wraps to 0, and 0 - 1 wraps to
        			// 6.
        			world.fighterIndex++;
        			world.fighterIndex = (byte)(world.fighterIndex % 7);
        		}
        		else if(lastKey == KEY_NUM2 || lastKey == keyUp || lastKey == KEY_NUM4 || lastKey == keyLeft)
        		{
        			world.fighterIndex--;
        			if(world.fighterIndex == -1) world.fighterIndex = 6;
        		}
        		if(lastKey == keySelect || lastKey == KEY_NUM5 || lastKey == keyFire) {      		
        			loadStep = 0;
        		    world.phase = 3;        		    
        			screenMode = 12;
        			
        		}
        		if(lastKey == keyBack || lastKey == keySoftBack) {
        			enterLevel(false);
        	
        		}
        	}
        	else {
				 switch (lastKey) {                   
					case keySoftBack:
					case keyBack:
						{                          
						   enterLevel(false);
						   break;
					   }
					case keySelect:
					case keyFire:
					case KEY_NUM5:
					{
					   // Turns the map position into a level number. Level 0 plays the intro story
					   // first; any other level goes through reloadImages to stage info.
					   world.level = stageThresholds[stageIndex];
					   world.targetIndex = -1;
					   world.flags = 0;
					   world.pendingData = null;
					   world.phase = 3;

					   if(world.level == 0) {
							screenMode = 10;
					   }
					   else {
							reloadImages = true;                                 
							loadStep = 0;
					   }
					   break;    
					}           								   
					case keyLeft:
					case KEY_NUM4:                            
						// moveCursor jumps to the nearest unlocked stage in that direction and
						// keeps stageIndex when there is none. The cursor moves separately and is
						// clamped to cursorMin through cursorMin + bonusStages.
						stageIndex = moveCursor((byte)2);
						if (cursor <= cursorMin) {
							cursor = cursorMin;
						} else {
							cursor--;
						}break;
					case keyRight:
					case KEY_NUM6:                            
						stageIndex = moveCursor((byte)1);
						if (cursor >= cursorMin + bonusStages) {
							cursor = cursorMin + bonusStages;
						} else {
							cursor++;
						}break;
								   

				 }
			}

			break;
		case 4: 
			keyPending = false;
            // Back after a versus loss restarts versus loading; after a story loss it returns to
            // the title.
            if(lastKey == keyBack ||lastKey == keySoftBack) {
            	enterLevel(world.versusMode);            	
				
            } 
            break;
		case 5: {
			keyPending =false;
			if(lastKey == keyBack ||lastKey == keySoftBack) {
				// Back from the end screen shows the loading bar once more before the title.
				screenMode = 9;
			}
			break;
		}
        case 6: //菜单
		
            // While cooldown is above 0 the key stays pending and is acted on when cooldown
            // reaches 0, if the key is still held. A key released during the cooldown is dropped
            // by the release handling at the end of this method.
            if (cooldown == 0) {
                cooldown = 4;
                keyPending = false;
				
                switch (subMode) {
                    case 0: {
						// 标题动画未结束时忽略按键
						if(tick < 40) {
							keyPending = false;
							return;
						}
                        switch (lastKey) {   
                            case KEY_NUM2:
                            case keyUp:
							case KEY_NUM4:
                            case keyLeft:                        
                                // The title cursor wraps across six entries: 0 story game, 1
                                // versus, 2 sound, 3 help, 4 info, 5 quit. Up from 0 goes to 5.
                                if (cursor == 0) {
                                    cursor = 5;
                                } else {
                                    cursor--;
                                }break;
                            case keyFire:
                            case keySelect:
                            case KEY_NUM5:
                                if (cursor == 0) {
                                    startLevel = true;
                                    }                               
								 else {
                                    if (cursor == 2) {                                 
                                        subMode = 1;
                                        // The sound page's cursor starts on the current setting: 6
                                        // for on, 7 for off.
                                        cursor = sfxEnabled ? 6 : 7;
                                        branchChoice = 0;
										
                                    } else if (cursor == 3) {
                                        subMode = 2;
                                        helpPage = 0;
                                        endingBranch = 0;

                                    } else if (cursor == 4) {
                                        subMode = 3;						                                                                           
                                    }else if (cursor == 5) {
                                        // Ends the frame loop, which then destroys the MIDlet.
                                        quitRequested = true;
                                    }else if (cursor == 1) {
                                        subMode = versusSubMode;
                                        startLevel = true;
                                    }
                                }break;
                                
                            case keyRight:
                            case keyDown:
							case KEY_NUM6:
                            case KEY_NUM8:
                                if (cursor == 5) {
                                    cursor = 0;
                                } else {
                                    cursor++;
                                }break;                            
                            default:                              
                                break;
                        }                      
                        break;
                    }
                    case 1: {//setting
                        // 秘籍按键序列：1 2 2 6 0 7
                        if (cheatStep == 0 && lastKey == KEY_NUM1 || cheatStep == 1 && lastKey == KEY_NUM2
                                || cheatStep == 2 && lastKey == KEY_NUM2 || cheatStep == 3 && lastKey == KEY_NUM6
                                || cheatStep == 4 && lastKey == KEY_NUM0 || cheatStep == 5 && lastKey == KEY_NUM7) {
                            // A key out of sequence does not reset cheatStep; it only fails to
                            // advance it. The world flag is set only when a world already exists.
                            cheatStep++;
                        }
						if(cheatStep > 5 && world != null) world.cheatEnabled = true;
                        switch (lastKey) {     
						
                            case keyDown:
                            case KEY_NUM8:
                            case keyUp:
                            case KEY_NUM2:
                                cursor = cursor == 6 ? 7 : 6;																				
                                break;
                            case KEY_NUM5:
                            case keyFire:
                            case keySelect:

                                // Confirm stores the choice and then falls through to the back
                                // case, so both leave the page the same way.
                                sfxEnabled = (cursor == 6);
                                // 确认后同样返回上一级菜单
                            case keyBack:
                            case keySoftBack:

                                // branchChoice picks the return target: 0 goes to the title at
                                // cursor 0, and 1 goes to the pause menu on resume.
                                if (branchChoice == 0) {
                                    subMode = 0;
                                    cursor = 0;
                                } else if (branchChoice == 1) {
                                    screenMode = 7;
                                    cursor = 8;          
                                }
                                break;

                        }
                        break;
                    }
                    case 2: //帮助查看
                    {

                    	
                        switch (lastKey) {
                            case KEY_NUM6: 
                            case keyRight:
                   
                            case KEY_NUM5:
                            case keyFire:
                            case keySelect:
                                // Right and the confirm keys fall through to the same step
                                // forward, and the other directions step back; both wrap between
                                // pages 0 and 1.
                                helpPage = (byte) (helpPage + 1 > 1 ? 0 : helpPage + 1);	
							break;
                            case KEY_NUM8: 
                            case keyDown:
                           
                            case KEY_NUM4:
                            case keyLeft:
                           
                            case KEY_NUM2:
                            case keyUp:                                
                                helpPage = (byte) (helpPage - 1 < 0 ? 1 : helpPage - 1);                                
                                break;
                            case keySoftBack:
                            case keyBack:
                                if (endingBranch == 0) {
                                    subMode = 0;
                                    cursor = 0;
                                } else if (endingBranch == 1) {
                                    screenMode = 7;
                                }break;

                        }break;
                    }
					case 3: {//游戏信息
						switch (lastKey) {                                        
                            case keyBack:
                            case keySoftBack:
                                subMode = 0;
                                cursor = 0;break;
                        }break;
					}
                }		
				
			}		
			
			break;		
		case 7: {
			keyPending = false;
            switch (lastKey) {                
                case KEY_NUM8:
                case keyDown:                        
                    // Steps down in screen order 8, 10, 11, 9 and wraps back to 8; up walks the
                    // same cycle in reverse.
                    if (cursor == 8) {
                        cursor = 10;
                    } else if (cursor == 10) {
                        cursor = 11;
                    } else if (cursor == 11) {
                        cursor = 9;
                    } else if (cursor == 9) {
                        cursor = 8;
                    }break;
                case KEY_NUM2:
                case keyUp:               
			
                    if (cursor == 9) {
                        cursor = 11;
                    } else if (cursor == 11) {
                        cursor = 10;
                    } else if (cursor == 10) {
                        cursor = 8;
                    } else if (cursor == 8) {
                        cursor = 9;
                    }break;

                case KEY_NUM5:
                case keyFire:
                case keySelect:
                    if (cursor == 8) {
                        // Resume rebuilds startTime from elapsedSeconds so the play clock
                        // continues: with 42 seconds elapsed, startTime becomes 42000 ms before
                        // now.
                        screenMode = 3;
                        world.resume();
                        world.startTime = System.currentTimeMillis() - world.elapsedSeconds * 1000L;
                    } else if (cursor == 9) {
                        // Ends the game and returns to the title. backToMenu and soundId are set
                        // after enterLevel has reset the world.
                        world.endGame();
                        enterLevel(false);
                        world.backToMenu = true;

                        world.soundId = -1;
                    } else if (cursor == 10) {
                        // Help and sound opened from here set their return flag to 1, so back
                        // comes back to this pause menu.
                        screenMode = 6;
                        subMode = 2;
                        tick = 1;
                        helpPage = 0;
                        endingBranch = 1;                       
                    } else if (cursor == 11) {
                        screenMode = 6;
                        subMode = 1;
                      
                        cursor = sfxEnabled ? 6 : 7;
                        tick = 1;
                        branchChoice = 1;
                    }break;
            }break;
		}
		case 10:
			// Up adds 2 to the scroll counter and down subtracts 2, on top of the 1 that
			// drawScrollText adds per frame. Because keyPending is not cleared, this repeats while
			// the key is held.
			if(lastKey == KEY_NUM2 || lastKey == keyUp) {
				world.counter+=2;                                      
			}
			else if(lastKey == KEY_NUM8 || lastKey == keyDown) {
				world.counter-=2;
			}	
			// Fire skips the intro; reloadImages then takes run on to stage info.
			if(lastKey == KEY_NUM5 || lastKey == keyFire) {
				reloadImages = true;
				screenMode = 2;
			}
			break;
		case 11: {
			if(lastKey == KEY_NUM2 || lastKey == keyUp) {
				world.counter+=2;                                      
			}
			else if(lastKey == KEY_NUM8 || lastKey == keyDown) {
				world.counter-=2;
			}	
			if(lastKey == KEY_NUM5 || lastKey == keyFire) {
				screenMode = 5;
			}
			break;
		}
		case 12: {
			// Confirm starts play for a story stage. hasStory is true when the level is a stage
			// start or one of 9, 24 and 35, the same test drawStageInfo uses. Versus ignores the
			// key because drawStageInfo moves on by itself there.
			if((lastKey == keyFire || lastKey == KEY_NUM5) && !world.versusMode) {
				screenMode = 3;   
				loadStep = 0;        
			    world.counter = 0;
			    world.hasStory = indexOfStage(world.level) != -1 || world.level == 9 || world.level == 24 || world.level == 35;     		    
			} 
			break;
		}
        case 14:
        	if(lastKey == KEY_NUM5 || lastKey == keySelect || lastKey == keyFire) {
        		// Confirm is ignored until run has counted pauseTimer down from pauseDelay.
        		// Accepting it advances to the next level, shows its stage info and rearms the
        		// timer.
        		if(pauseTimer > 0) break;
        		world.stageCleared = true;           		
        		
        		world.level = world.nextLevel(world.level);
        		stageIndex = indexOfStage(world.level);
        		screenMode = 12;   
			    world.counter = 0;
			    pauseTimer = pauseDelay;
        	}
			break;
		case 15:
			if(lastKey == keyBack || lastKey == keySoftBack) {
				// Back resumes play with the same clock rebuild as the pause menu's resume.
				screenMode = 3;
				world.resume();
				world.startTime = System.currentTimeMillis() - world.elapsedSeconds * 1000L;
				keyPending = false;
			}
			break;
	  }  
	  // Outside play, input is marked ready, and a release that arrived while a key was waiting is
	  // applied, which clears keyPending.
	  if(screenMode != 3) {
		  	inputReady = true;              
		  	if (keyReleased) {
				releaseKey();
				keyReleased = false;
		  	}        
	  }
    }  
    
    /**
     * Play-mode input: maps the pending key to a world key slot and sends back to mode 15 and
     * select to the pause menu. A release is applied only on the second pass that sees
     * keyReleased, so the world update in between still sees the key held.
     */
    private void updateKeys() {
    
		// The world can set activeKey to -9999. It is copied into lastKey so no slot matches on
		// this pass, and activeKey goes back to -1.
		if (world != null && world.activeKey == -9999) {
			lastKey = -9999;
			world.activeKey = -1;
		}    

		if(keyPending) {
            // Key 0 while heroForm is 4 sets the hero's first stat to 1000 and flags to 8; key 0
            // has no slot of its own.
            if(lastKey == KEY_NUM0) {
                if(world.heroForm == 4) {
                    world.hero.stats[0] = 1000;
                    world.flags = 8;
                }
            } else if(lastKey == keyBack || lastKey == keySoftBack) {
                keyPending = false;
                screenMode = 15;            	
            }
            else if(lastKey == keySelect) {
            	keyPending = false;
                screenMode = 7;
                cursor = 8;
            }
			// Each keypad digit's slot equals its digit.
			// Each navigation code shares the slot of the digit it is grouped with.
			if (lastKey == KEY_NUM2 || lastKey == keyUp) {
				world.activeKey = 2;
				world.keyStates[2] = 0;
			} else if (lastKey == KEY_NUM8 || lastKey == keyDown) {
				world.activeKey = 8;
				world.keyStates[8] = 0;
			} else if (lastKey == KEY_NUM4 || lastKey == keyLeft) {
				world.activeKey = 4;
				world.keyStates[4] = 0;
			} else if (lastKey == KEY_NUM6 || lastKey == keyRight) {
				world.activeKey = 6;
				world.keyStates[6] = 0;
			} else if (lastKey == KEY_NUM1) {
				world.activeKey = 1;
				world.keyStates[1] = 0;
			} else if (lastKey == KEY_NUM3) {
				world.activeKey = 3;
				world.keyStates[3] = 0;
			} else if (lastKey == KEY_NUM5 || lastKey == keyFire) {//攻击
				world.activeKey = 5;
				world.keyStates[5] = 0;
			} else if (lastKey == KEY_NUM9) {
				world.activeKey = 9;
				world.keyStates[9] = 0;
			} else if (lastKey == KEY_NUM7) {
				world.activeKey = 7;
				world.keyStates[7] = 0;
			}
		}
		
			if (keyReleased) {
				releaseCount++;
			}			
			if (releaseCount >= 2) {
				inputReady = true;

				if (keyReleased) {
                 releaseKey();
                 keyReleased = false;
              }
              releaseCount = 0;
			}
		
    }
    /**
     * With restart true, the menu page switches to versusSubMode with startLevel set, so paint
     * goes to loading and run calls startGame again. With restart false, the title opens at its
     * first entry. Both paths reset tick, the world and the loaded flag, so the next game runs
     * every load step.
     */
    private void enterLevel(boolean restart) {
    	if(restart) {
    		screenMode = 6;
    		subMode = versusSubMode;   
    		startLevel = true;                       		
    	} else {
    		screenMode = 6;
            subMode = 0;
            cursor = 0;
    	}
    	this.tick = 0;    	
    	world.reset();
    	loaded = false;
    }
    
    /**
     * Checked after each play update in this order. Game over saves and shows mode 4, and a full
     * clear shows the ending story. After that, a stage clear goes to stage info and a finished
     * level to the transition, but these last two apply only while the mode is still 3.
     */
    private void checkGameEvents() {
    	if (world.gameOver) {
            screenMode = 4;//GameOver
            saveRecords();
            world.endGame();

            world.soundId = -1;
        }
    	if(world.allCleared) {
    		screenMode = 11;
      		world.endGame();
      		world.level = 0;
      		tick = 0;
      		world.soundId = -1;
    	}
    	if(world.stageCleared && screenMode == 3) {
    		screenMode = 12;
    		world.counter = 0;
    	}
		if(world.levelFinished && screenMode == 3){
			screenMode = 13;
			world.counter = 0;
		}
    }   

    /**
     * When the canvas is hidden during play, the pause menu opens on resume.
     */
    protected void hideNotify() {
        if (screenMode == 3) {
            screenMode = 7;
            cursor = 8;
        }
    }

    protected void showNotify() {       	          	
    }
    // 读取存档数据
	public int loadRecords() {
        // Reads record 1 as 11 booleans for unlockedStages followed by 3 byte pairs for
        // stageLimits, 17 bytes in the layout saveRecords writes. A failure is printed and stops
        // the read, leaving entries already read in place. 0 is returned either way, and the store
        // is closed in finally.
        int recordId = 1;
        ByteArrayInputStream b = null;
        DataInputStream d = null;
        try {
            this.saveStore = RecordStore.openRecordStore("save", true);
            byte[] bb = this.saveStore.getRecord(recordId);
            b = new ByteArrayInputStream(bb);
            d = new DataInputStream(b);
            for (int i = 0; i < unlockedStages.length; ++i) {
                unlockedStages[i] = d.readBoolean();
            }
			for (int i = 0; i < stageLimits.length; ++i) {				
				stageLimits[i][0] = d.readByte();
				stageLimits[i][1] = d.readByte();				
			}
            d.close();
            b.close();
        } catch (Exception anyException) {
            System.out.println("rms_read_Value have error." + anyException.toString());
            return 0;
        } finally {
            try {
                this.saveStore.closeRecordStore();
            } catch (Exception e) {
            }
        }
        return 0;
    }
	// 初始化存档记录
    public void initSaveStore() {
        // An empty store gets a 1-byte placeholder so that record 1 exists (RMS numbers the first
        // record 1), and saveRecords then overwrites it with real data. saveRecords opens and
        // closes the store itself, and RMS counts opens, so the nested pair balances and this
        // finally makes the last close.
        try {
            this.saveStore = RecordStore.openRecordStore("save", true);
            if (this.saveStore.getNumRecords() <= 0) {
                this.saveStore.addRecord(new byte[1], 0, 1);
                saveRecords();
            }
        } catch (Exception anyException) {
            System.out.println("rms_Init_Record have error." + anyException.toString());
        } finally {
            try {
                this.saveStore.closeRecordStore();
            } catch (Exception anyException) {
            }
        }
    }
	// 写入存档数据
    public void saveRecords() {
        // Writes the current flags and limits in the loadRecords layout and replaces record 1 with
        // setRecord, which needs initSaveStore to have created that record. It is called at game
        // over and whenever unlockStage opens a stage.
        try {
            this.saveStore = RecordStore.openRecordStore("save", true);
            byte[] bb = null;
            ByteArrayOutputStream bas = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bas);
            for (int i = 0; i < unlockedStages.length; ++i) {
                dos.writeBoolean(unlockedStages[i]);
            }
			for (int i = 0; i < stageLimits.length; ++i) {				
				dos.writeByte(stageLimits[i][0]);
				dos.writeByte(stageLimits[i][1]);				
			}
            bb = bas.toByteArray();
            this.saveStore.setRecord(1, bb, 0, bb.length);
            dos.close();
            bas.close();
        } catch (Exception anyException) {
            System.out.println("rms_Wirte_RMS have error." + anyException.toString());
        } finally {
            try {
                this.saveStore.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }
    /**
     * i is a stage position from 0 to 10. It picks the marker point from pos, animated with images
     * 9 to 11, and label image 31 + i. Image 8, the backdrop, is freed when a game starts and is
     * reloaded here on demand.
     */
    public void drawStageMap(int i) {
    	short[][] pos  = {{48,69},{59,54},{84,34},{64,36},
			{88,54},{78,72},{99,93},{117,117},
			{82,138},{94,138},{88,134}};
		if(images[8] == null) {
			loadImage(8);		
		}
    	gfx.drawImage(images[8], screenWidth / 2, -3, Graphics.HCENTER | Graphics.TOP);
    	gfx.drawImage(images[9 + frameCount % 3], pos[i][0], pos[i][1] - 3*2, Graphics.HCENTER | Graphics.VCENTER);
    	gfx.drawImage(images[29], 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
    	gfx.drawImage(images[31 + i], screenWidth / 2, screenHeight - 31, Graphics.BOTTOM | Graphics.HCENTER);
    }
    /**
     * Direction 1 searches upward from stageIndex, and 2 downward, for the nearest unlocked stage.
     * With flags true, true, false, true and stageIndex 1, direction 1 returns 3 and direction 2
     * returns 0. If nothing is found, or the direction is any other value, stageIndex comes back
     * unchanged.
     */
    public int moveCursor(byte direction) {
        int index = this.stageIndex;
        if (direction == 1 && index < GameCanvas.unlockedStages.length) {
            for (int i = index + 1; i < GameCanvas.unlockedStages.length; ++i) {
                if (GameCanvas.unlockedStages[i]) {
                    index = i;
                    break;
                }
            }
		}
        if (direction == 2 && index > 0) {
            for (int i = index - 1; i >= 0; --i) {
                if (GameCanvas.unlockedStages[i]) {
                    index = i;
					return index;
                }
            }
        }
        return index;
    }
    /**
     * Called on every play pass. It opens and saves the stage whose start level equals level,
     * writing only on the first unlock; for example, level 13 opens position 3.
     */
    public void unlockStage(int level) {
    	for(int i = 0; i < stageThresholds.length; i++) {
    		if(level == stageThresholds[i]) {
    			if(!unlockedStages[i]) {
    				unlockedStages[i] = true;
    				saveRecords();
    			}
    			break;
    		}
    	}
    }
    /**
     * A story stage start shows its two title rows and hints and waits for the confirm key in
     * handleKey. Any other level, and every versus game, shows a loading line and moves to play by
     * itself on the second frame, when counter reaches 2.
     */
    public void drawStageInfo(int level) {
    	int index = -1;   		
		gfx.setColor(0xffffff);
		if(!world.versusMode) {
			for(int i = 0; i < stageThresholds.length; i++) {
				if(level == stageThresholds[i]) {
					index = i;
					break;
				}
			}
			if(index >= 0) {
				drawShadowText(levelNames[index][0], screenWidth / 2, 40, Graphics.HCENTER | Graphics.BOTTOM, textColor);
				drawShadowText(levelNames[index][1], screenWidth / 2, 68, Graphics.HCENTER | Graphics.BOTTOM, textColor);
				for(int i = 0; i < levelHints[index].length; i++) {
					drawShadowText(levelHints[index][i], 16, 103 + (i * 20) ,Graphics.LEFT | Graphics.TOP, textColor);
					gfx.setColor(textColor);
					gfx.drawString("按5键跳过" , screenWidth / 2, screenHeight - 2, Graphics.HCENTER | Graphics.BOTTOM);
				}
			}
			else {
				gfx.drawString("载入中……",screenWidth / 2, screenHeight - 4, Graphics.HCENTER | Graphics.BOTTOM);
			}
		}
		else {
				gfx.drawString("载入中……",screenWidth / 2, screenHeight - 4, Graphics.HCENTER | Graphics.BOTTOM);
		}     	
    	world.counter++;
		gfx.setColor(0xffffff);
    	if(world.counter >= 2) {
    		if(index < 0) {    		
    		screenMode = 3;
            loadStep = 0;
			world.counter = 0;			
            world.hasStory = (indexOfStage(world.level) != -1 || world.level == 9 || world.level == 24 || world.level == 35);
			
    		}    		
    	}
    }
    /**
     * Counted down by run on each pass in mode 14; confirm on the next-stage map is ignored until
     * it reaches 0.
     */
    int pauseTimer = pauseDelay;
    /**
     * Closes four 90 degree wedges of radius 256 over 30 frames. The upward-pointing pair (45 to
     * 135 degrees) starts centred at y 0 and moves down 5 pixels per frame, and the downward pair
     * starts at y 176 and rises, reaching 145 and 31 at counter 29. At 30 the world goes to the
     * next stage through stage info, to the ending at level 46, or else to the next-stage map.
     */
    public void drawTransition() {
    	gfx.setColor(0);   	
		fillCircle(gfx, 0, 0 + (world.counter) * 5,  256, 45, 90);
		fillCircle(gfx, 176, 0 + (world.counter) * 5,  256, 45, 90);
		fillCircle(gfx, 0, 176 - (world.counter) * 5,  256, 225, 90);
		fillCircle(gfx, 176, 176 -(world.counter) * 5,  256, 225, 90);
		world.counter++;
		if(world.counter == 30) {
			if(world.hasNextStage(world.level)) {
				world.clearStage();
				world.stageCleared = true;
				world.level = world.nextLevel(world.level);
				screenMode = 12;
				world.counter = 0;
			} else {
				if(world.level == 46) {
					world.allCleared = true;
					screenMode = 11;
				world.level = 0;
				tick = 0;

				}
				else {
					screenMode = 14;
					world.counter = 0;
					pauseTimer = pauseDelay;
				}
				world.clearStage();
			}
		}	
    }
    
   /**
    * Scrolls the intro until counter reaches 200, then sets reloadImages so run continues to stage
    * info.
    */
   public void drawStoryIntro() {
	   drawScrollText(new String[] {
	   "\u90aa\u6076\u9b54\u738b\u5f17\u91cc\u514b\u4e0e\u6b63",
	   "\u4e49\u7684\u4eba\u7c7b\u56fd\u738b\u5b89\u5361\u65af",
	   "\u4ea4\u621810\u5e74\u3002\u624b\u6301\u5de8\u5927",
	   "\u6218\u65a7\u7684\u4eba\u7c7b\u5973\u52c7\u58eb\u8fbe",
	   "\u838e\uff0c\u4eb2\u5386\u5404\u79cd\u5371\u9669\u4efb",
	   "\u52a1\uff0c\u53ea\u4e3a\u5e2e\u52a9\u5b89\u5361\u65af",
	   "\u56fd\u738b\u6d88\u706d\u5f17\u91cc\u514b\uff0c\u53d6",
	   "\u5f97\u4eba\u7c7b\u7684\u6700\u7ec8\u80dc\u5229\u3002"
	   });
		if(world.counter == 200) {
			reloadImages = true;
			world.counter = 0;
		}
   }
   
   /**
    * Scrolls the ending until counter reaches 160, then shows the end screen.
    */
   public void drawStoryEnding() {
	   drawScrollText(new String[] {
	   "\u72e1\u8bc8\u7684\u5f17\u91cc\u514b\u6d88\u5931\u5728",
	   "\u9ed1\u6697\u4e2d\uff0c\u76f8\u4fe1\u4ed6\u4f1a\u5377",
	   "\u571f\u91cd\u6765\u3002\u73b0\u5728\uff0c\u80dc\u5229",
	   "\u5973\u795e\u5728\u5411\u9971\u53d7\u6218\u4e71\u75db",
	   "\u82e6\u7684\u4eba\u7c7b\u5fae\u7b11\uff0c\u6b64\u80dc",
	   "\u5229\u6765\u4e4b\u4e0d\u6613\uff0c\u82f1\u96c4\u7684",
	   "\u5a01\u540d\u4e5f\u5c06\u6c38\u8bb0\u53f2\u518c\u3002",
	   "\u3002\u3002",
	   });
		if(world.counter == 160) {
			screenMode = 5;
		}
   }
   /**
    * The first line sits at 198 - counter and moves up one pixel per frame, so at counter 100 the
    * lines start at y 98, 118 and so on. The top line's position is clamped at -20 * (lines - 7),
    * which is -20 for 8 lines. A black band from y 188 hides text under the skip prompt. counter
    * is raised after drawing, so callers test the value for the next frame.
    */
   public void drawScrollText(String[] message) {
   	gfx.setColor(textColor);
   		int y = (screenHeight - world.counter  - 20);
		if(y <= (-20) * (message.length - 7))  y = (-20) * (message.length - 7);
		for(int i = 0; i < message.length; i++) {
			gfx.drawString(message[i], 16, y + 10 + 20 * i,Graphics.LEFT | Graphics.TOP);
		}
		gfx.setColor(0);
		gfx.fillRect(0, 188, screenWidth, 20);
		gfx.setColor(textColor);
		gfx.drawString("按5键跳过" , screenWidth / 2, screenHeight - 2, Graphics.HCENTER | Graphics.BOTTOM);
		world.counter++;   	
   }
    /**
     * Draws the string in 0x736a one pixel down and right, then in color on top, giving a drop
     * shadow.
     */
    private void drawShadowText(String str, int x, int y, int anchor, int color)
	{		
			gfx.setColor(0x736a);

		gfx.drawString(str, x + 1, y + 1,  anchor);
				
		gfx.setColor(color);
		gfx.drawString(str, x, y,  anchor);
	}
    static void fillCircle(Graphics g, int cx, int cy, int radius, int startAngle, int arc)
	{
		// The arc's box is a 2r square centred on cx, cy. A radius of
		// 256 gives a 512 by 512 box. Angles are in degrees.
		g.fillArc(cx - radius, cy - radius, radius << 1,
				radius << 1, startAngle, arc);
	}
	/**
	 * Position of level in stageThresholds, or -1 if absent; for example, level 25 gives 6 and
	 * level 9 gives -1.
	 */
	static int indexOfStage(int level) {
		for(int j = 0; j < stageThresholds.length; j++) {
    		if(level == stageThresholds[j]) {
    			return j;
    		}
    	}
		return -1;
	}
   
    /**
     * Cuts the decoded buffer into consecutive images using sizes: image 0 starts at 0, image 1 at
     * 319 and image 2 at 637. Any failure, including a null buffer from loadResourceBytes, makes
     * the whole result null.
     */
    public Image[] createImages(byte[] buffer, int[] sizes) {
        Image images[] = new Image[sizes.length];
        int offset = 0;
        try {
            for (int i = 0; i < sizes.length; i++) {         
			
					images[i] = Image.createImage(buffer, offset, sizes[i]);
                  offset += sizes[i];
				
			}           
            return images;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Reads exactly the sum of all sizes from the named resource and subtracts shift from each
     * byte before storing it. The byte cast wraps, so a read value of 3 with key 6 is stored as
     * -3, which is 0xFD. Any failure, including a missing resource for which getResourceAsStream
     * gives null, returns null instead of throwing.
     */
    public byte[] loadResourceBytes(int[] sizes, String name,int shift) {
		int length = 0;
		for (int i = 0; i < sizes.length; i++) {
			length += sizes[i];
		}
		byte[] buffer = new byte[length];		
		try {
		  InputStream is = getClass().getResourceAsStream(name);
			for (int i = 0; i < length; i++) {
				// InputStream.read returns -1 at end of stream, so a resource shorter than length
				// stores -1 - shift (-7 with shift 6) instead of failing.
				buffer[i] = (byte) (is.read() - shift);
			}
			is.close();
			is = null;
			return buffer;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Draws the whole image with a MIDP transform; paint passes 2 for the mirrored title halves.
	 */
	protected void drawImageRegion(Image src, int drawX, int drawY, int anchor, int transform, Graphics g) {		
		 
		g.drawRegion(src, 0, 0, src.getWidth(), src.getHeight(), transform,drawX, drawY, anchor);  	
	}
	/**
	 * Decodes a single image whose offset is the sum of the sizes before index; for example, index
	 * 6 starts at 319 + 318 + 321 + 833 + 2115 + 1301 = 5207.
	 */
	public Image createImage(byte[] buffer, int[] sizes, int index) {
			
        int offset = 0;
        
        try {
            for (int i = 0; i < index; i++) {         
                 offset += sizes[i];
			}          
			return Image.createImage(buffer, offset, sizes[index]);
			
           
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        
    }
    /**
     * Rereads and decodes the whole resource to rebuild one image; the buffer is dropped right
     * after.
     */
    public void loadImage(int i) {
    	byte[] buffer = this.loadResourceBytes(this.resourceSizes, "power60.c",6);
        images[i] = createImage(buffer, this.resourceSizes, i);
		
		buffer = null;
    }
    /**
     * Rebuilds images 6, 7, 12 and 15 from a single read of the resource. Together with
     * loadImage(8) in drawStageMap, this restores every entry that run frees when it handles
     * reloadImages.
     */
    public void loadCommonImages() {
    	byte[] buffer = this.loadResourceBytes(this.resourceSizes, "power60.c",6);

        images[6] = createImage(buffer, this.resourceSizes, 6);
        images[7] = createImage(buffer, this.resourceSizes, 7);
        images[12] = createImage(buffer, this.resourceSizes, 12);
        images[15] = createImage(buffer, this.resourceSizes, 15);
		 buffer = null;
	}
}
