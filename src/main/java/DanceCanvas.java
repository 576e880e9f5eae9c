/*
 * Runs the screens of a dance game on a Nokia full-screen canvas, with its own thread repainting
 * about every 50 ms. paint acts on the static state field. It shows three splash images for 31
 * frames each, a name-form step, a blinking start prompt and a one-frame loading step. After that
 * come the menu, help, about, scores, settings and game views, most of which pass drawing to a
 * DanceGame. keyPressed and keyReleased set and clear the game's input flags and move state
 * between views, with the left soft key confirming menu choices through handleResult.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DanceCanvas
   extends FullCanvas
   implements Runnable
{
   /**
    * The game is built before any image is loaded, and the thread is started last, so the first
    * repaint already has a game and a state to draw. All four images share one try block, so if
    * one fails to load, the ones after it stay null too. For example, a missing "/proxy.png" also
    * leaves the title and logo images unset.
    */
   public DanceCanvas(DanceMidlet midlet)
   {
      this.midlet = midlet;

      game = new DanceGame(this);
      state = MOBILE_SCREEN;

      try
      {
         mobileImage = Image.createImage("/yidong.png");
         proxyImage = Image.createImage("/proxy.png");
         titleImage = Image.createImage("/title.png");
         logoImage = Image.createImage("/logo.png");
      }
      catch (Exception e)
      {
         System.out.println("start image load fail.");
      }

      fontSmall = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
         Font.SIZE_MEDIUM);
      fontLarge = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
         Font.SIZE_LARGE);
      // Width of one sample CJK glyph in each font, measured once when the canvas is built.
      cjkWidthSmall = fontSmall.charWidth('其');
      cjkWidthLarge = fontLarge.charWidth('其');
      fontHeight = fontSmall.getHeight();

      // Centres a 176 by 208 area on the real canvas; on a 240-pixel-wide canvas offsetX is (240 -
      // 176) / 2 = 32, and a smaller canvas gives a negative offset.
      offsetX = (getWidth() - SCREEN_WIDTH) / 2;
      offsetY = (getHeight() - SCREEN_HEIGHT) / 2;

      // fire up the animation thread
      startThread();
   }

   /**
    * Each call makes a new thread and stores it in animThread; an older loop still running sees on
    * its next check that it is no longer animThread and ends.
    */
   public void startThread()
   {
      animThread = new Thread(this);
      animThread.start();
   }

   // Implements the Runnable interface
   public void run()
   {
      try
      {
         runThread = Thread.currentThread();

         while (true)
         {
            // Apart from an interrupt, the only way out of this loop is for animThread to be set
            // to null, as quit does, or to another thread.
            if (Thread.currentThread() != animThread)
            {
               break;
            }
            // t first holds the start time, then how long the frame took; serviceRepaints blocks
            // until paint has finished, so that time covers the whole frame.
            long t = System.currentTimeMillis();
            // update the screen
            repaint();
            serviceRepaints(); // force screen update

            // delay to see the frame
            t = System.currentTimeMillis() - t;
            // The wait pads each frame to INTERVAL, so a frame that took 12 ms waits 38 ms more; a
            // frame at or over 50 ms only yields and is not delayed further.
            if (t < INTERVAL)
            {
               synchronized (this)
               {
                  // wait needs the canvas monitor, hence the synchronized block; the timed wait
                  // serves as the frame delay.
                  this.wait(INTERVAL - t);
               }
            }
            else
            {
               Thread.yield();
            }
         }
      }
      catch (InterruptedException ie)
      {
      }
   }

   /**
    * If the canvas is hidden while a round is being played, it switches to the full pause
    * menu, the same as pressing soft key -6 there.
    */
   public void hideNotify()
   {
      // A hide during the intro, curtain, menus or any other game screen changes nothing.
      if (state == GAMEVIEW && game.screenState == PLAYING)
      {
         game.menuMode = PAUSE_MENU_PAGE;
         state = MAINFUNCTION;
         game.stopMusic();
      }
   }

   public void paint(Graphics g)
   {
      // Each case draws one frame, and some also change state, so the new view is drawn on the
      // next frame the thread requests.
      switch (state)
      // what state are we in?
      {
         case MOBILE_SCREEN:
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            g.drawImage(mobileImage,
               (SCREEN_WIDTH - mobileImage.getWidth()) / 2,
               (SCREEN_HEIGHT - mobileImage.getHeight()) / 2,
               Graphics.LEFT | Graphics.TOP);

            // Each splash stays for 31 frames (frameCount 1 to 31), about 1.55 s at 50 ms a frame.
            // Its image is then dropped and a collection requested before the next screen, and
            // frameCount restarts from zero.
            if (++frameCount > 30)
            {
               frameCount = 0;
               mobileImage = null;
               System.gc();
               state = PROXY_SCREEN;
            }
            break;

         case PROXY_SCREEN:
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            g.drawImage(proxyImage,
               (SCREEN_WIDTH - proxyImage.getWidth()) / 2,
               (SCREEN_HEIGHT - proxyImage.getHeight()) / 2,
               Graphics.LEFT | Graphics.TOP);

            if (++frameCount > 30)
            {
               frameCount = 0;
               proxyImage = null;
               System.gc();
               state = TITLE;
            }
            break;

         case TITLE:
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            g.drawImage(titleImage,
               (SCREEN_WIDTH - titleImage.getWidth()) / 2,
               (SCREEN_HEIGHT - titleImage.getHeight()) / 2,
               Graphics.LEFT | Graphics.TOP);

            if (++frameCount > 30)
            {
               frameCount = 0;
               titleImage = null;
               System.gc();
               state = NAME_FORM;
            }
            break;

         case NAME_FORM:
            // Called from paint only once, since state moves to MAINMENU in the same frame; here
            // the canvas is just cleared to black.
            midlet.showNameForm();

            g.setColor(0x0);
            g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

            state = MAINMENU; // after intro, main menu
            break;

         case MAINMENU:
            g.setColor(0);
            g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            g.drawImage(logoImage, (SCREEN_WIDTH - logoImage.getWidth()) / 2,
               0, Graphics.LEFT | Graphics.TOP);

            g.setColor(0xFFFFFF);
            g.setFont(fontSmall);
            g.drawString(copyright, (SCREEN_WIDTH - fontSmall.stringWidth(
               copyright)) / 2, SCREEN_HEIGHT - fontHeight,
               Graphics.LEFT | Graphics.TOP);

            // draw the blinking prompt
            g.setColor(0x00FF00);

            // The prompt blinks on an 11-frame cycle: after the increment it is drawn for
            // frameCount 1 to 4 and hidden for 5 to 11, and at 11 the counter returns to 0.
            frameCount++;
            if (frameCount < 5)
            {
               g.drawString(promptText,
                  (SCREEN_WIDTH - fontSmall.stringWidth(promptText)) / 2,
                  SCREEN_HEIGHT - 3 * fontHeight, Graphics.LEFT | Graphics.TOP);
            }

            if (frameCount > 10)
            { // blink the prompt
               frameCount = 0;
            }
            break;

         case GAMEVIEW: // update and render the game
            game.updateAndDraw(g);
            break;

         case MAINFUNCTION:
            if (game.menuMode == MAIN_MENU_PAGE) // only the main menu
            {
               try
               {
                  // LOADED and handleResult drop logoImage, so it is loaded again here when the
                  // main menu page is shown.
                  if (logoImage == null)
                  {
                     logoImage = Image.createImage("/logo.png");
                  }
               }
               catch (Exception e)
               {
                  System.out.println("start image load fail.");
               }

               g.drawImage(logoImage, (SCREEN_WIDTH - logoImage.getWidth()) / 2,
                  0, Graphics.LEFT | Graphics.TOP);

               game.drawMainMenu(g);
            }
            else
            {
               game.drawPauseMenu(g);
            }
            break;

         case HELP_FUNCTION:
            game.drawHelpPage(HELP_PAGE, g);
            break;

         case SCORES_FUNCTION:
            game.drawScores(g);
            break;

         case ABOUT_FUNCTION:
            game.drawHelpPage(ABOUT_PAGE, g);
            break;

         case LOADLOGO:

            // put up loading prompt
            g.setColor(0x0);
            g.fillRect(0, SCREEN_HEIGHT - 3 * fontHeight, SCREEN_WIDTH,
               fontHeight);
            g.setColor(0xFF0000);
            g.setFont(fontSmall);
            g.drawString(loadingText,
               (SCREEN_WIDTH - fontSmall.stringWidth(loadingText)) / 2,
               SCREEN_HEIGHT - 3 * fontHeight, Graphics.LEFT | Graphics.TOP);

            // The loading text is shown for one frame; the freeing and background reset happen on
            // the next frame, in LOADED.
            state = LOADED;
            break;

         case LOADED:
            // Nothing is drawn on this frame; the next frame enters MAINFUNCTION on the main menu
            // page.
            logoImage = null;
            System.gc();

            game.resetBackground();

            // show game main menu
            game.menuMode = MAIN_MENU_PAGE;
            state = MAINFUNCTION;
            break;

         case SETTINGS_FUNCTION:
            game.drawSettings(selectIndex, g);
            break;
      }
   }

   public void quit()
   {
      // Clearing animThread makes run leave its loop at its next check.
      animThread = null; // stop the animation loop
      midlet.exitApp();
   }

   /**
    * Turns the menu entry chosen in game.getMenuAction() into a canvas state. A result not listed
    * leaves everything unchanged.
    */
   public void handleResult()
   {
      int r = game.getMenuAction();

      if (r == NEW_GAME_RESULT)
      {
         // A new game starts at stage 0 through the curtain-close screen; the logo is not drawn
         // during play, so it is dropped.
         state = GAMEVIEW;
         game.screenState = CURTAIN_CLOSE;
         game.stageLevel = 0;
         game.initFigureSizes();

         logoImage = null;
         System.gc();
      }
      else if (r == RESUME_FROM_LAST_STOP)
      {
         // lastStage is saved when the player leaves a game for the main menu, so resuming
         // restarts at that stage, again through the curtain-close screen.
         game.stageLevel = game.lastStage;
         game.screenState = CURTAIN_CLOSE;

         state = GAMEVIEW;

         game.initFigureSizes();

         logoImage = null;
         System.gc();
      }
      else if (r == SHOWSCORES_RESULT)
      {
         state = SCORES_FUNCTION;
      }
      else if (r == SHOWHELP_RESULT)
      {
         // Help opens only from the menu state; in any other state this result does nothing.
         if (state == MAINFUNCTION)
         {
            state = HELP_FUNCTION;
         }
      }
      else if (r == SHOWABOUT_RESULT)
      {
         state = ABOUT_FUNCTION;
      }
      else if (r == CONTINUE_PAUSE_GAME)
      {
         // Returns from the pause menu to play and restarts the music that pausing stopped.
         state = GAMEVIEW;
         game.startMusic();
      }
      else if (r == MAINMENU_RESULT)
      {
         // Saving stageLevel here is what RESUME_FROM_LAST_STOP later restores.
         game.lastStage = game.stageLevel;
         game.screenState = CURTAIN_CLOSE;
         game.menuMode = MAIN_MENU_PAGE;
         state = MAINFUNCTION;
      }
      else if (r == SETTINGS_RESULT)
      {
         state = SETTINGS_FUNCTION;
         // Settings open with the first entry selected; UP and DOWN set selectIndex to 0 or 1.
         selectIndex = 0;
      }
      else if (r == POSTPONE_DIFFICULTYCHOOSE)
      {
         state = GAMEVIEW;
      }
      else if (r == EXIT_RESULT)
      {
         animThread = null;
         midlet.exitApp();
      }
   }

   /**
    * Index 0 toggles the background. Any other index calls toggleMusic.
    */
   private void confirmSelection()
   {
      if (selectIndex == 0)
      {
         game.backgroundEnabled = !game.backgroundEnabled;
      }
      else
      {
         game.toggleMusic();
      }
   }

   public void keyPressed(int keyCode)
   {
      // Any key during the tiles-shift screen quits, and the rest of this method still runs for
      // the same key after quit returns.
      if (state == GAMEVIEW && game.screenState == TILES_SHIFT_UPWARDS)
      {
         quit();
      }

      switch (keyCode)
      {
         case Canvas.KEY_NUM0:
            // The 0 and 1 keys only set flags for the game to read; keyReleased clears them, so
            // each stays true while its key is held.
            game.pauseRequested = true;
            break;

         case Canvas.KEY_NUM1:
            game.resetRequested = true;
            break;

         // On Nokia devices -7 is the right soft key; here it acts as back, from a sub-page to the
         // menu or from the pause menu to play.
         case -7: // soft button 2
            if (game.menuMode == PAUSE_MENU_PAGE && state == MAINFUNCTION)
            {
               state = GAMEVIEW;
               game.startMusic();
            }
            else if (state == SETTINGS_FUNCTION)
            {
               state = MAINFUNCTION;
            }
            else if (state == SCORES_FUNCTION)
            {
               state = MAINFUNCTION;
            }
            else if (state == ABOUT_FUNCTION)
            {
               state = MAINFUNCTION;
               // Leaving help or about resets the scroll, so the page opens at its top next time.
               game.listY = LIST_TOP;
            }
            else if (state == HELP_FUNCTION)
            {
               state = MAINFUNCTION;
               game.listY = LIST_TOP;
            }
            break;

         // On Nokia devices -6 is the left soft key. It accepts in the menus, skips the character
         // intro to stage one, or opens the full pause menu during play.
         case -6: // soft button 1
            // From the blinking prompt the left soft key starts the loading step.
            if (state == MAINMENU)
            {
               state = LOADLOGO;
            }
            else if (state == MAINFUNCTION)
            {
               handleResult();
            }
            else if (state == SETTINGS_FUNCTION)
            {
               confirmSelection();
            }
            else if (game.screenState == CHARACTER_INTRO &&
               state == GAMEVIEW)
            {
               // Skipping resets the intro text position, line index and slide offsets, so they
               // start fresh if the intro is shown again.
               game.lineIndex = 0;
               game.textX = INTRO_TEXT_X;
               game.textY = INTRO_TEXT_Y;
               game.slideOffsetTop = 0;
               game.slideOffsetBottom = SCREEN_HEIGHT;
               game.screenState = CURTAIN_CLOSE;
               game.stageLevel = STAGELEVEL_ONE; // exit the intro
            }
            else if (game.screenState == PLAYING &&
               state == GAMEVIEW)
            {
               game.menuMode = PAUSE_MENU_PAGE;
               state = MAINFUNCTION;
               game.stopMusic();
            }
            break;
      }

      // This second switch runs for every key, so a key the device maps to a game action is
      // handled by both switches.
      switch (getGameAction(keyCode)) // process up,down,left,right
      {
         case Canvas.UP: // move up
            // The direction flags are set in every state; the branches below add menu and scroll
            // handling for the current state.
            game.upRequested = true;

            if (state == MAINFUNCTION)
            {
               game.moveCursorUp();
            }
            else if (state == SETTINGS_FUNCTION)
            {
               selectIndex = 0;
            }
            else if (state == ABOUT_FUNCTION)
            {
               // listY moves in whole lines from LIST_TOP, so it never goes above 20.
               if (game.listY < LIST_TOP)
               {
                  game.listY += fontHeight;
               }
            }
            else if (state == HELP_FUNCTION)
            {
               if (game.listY < LIST_TOP)
               {
                  game.listY += fontHeight;
               }
            }
            break;

         case Canvas.LEFT: // move left
            game.leftRequested = true;
            break;

         case Canvas.RIGHT: // move right
            game.rightRequested = true;
            break;

         case Canvas.DOWN: // move down
            game.downRequested = true;
            if (state == MAINFUNCTION)
            {
               game.moveCursorDown();
            }
            else if (state == SETTINGS_FUNCTION)
            {
               selectIndex = 1;
            }
            else if (state == ABOUT_FUNCTION)
            {
               // Down scrolls one line while listY is above SCREEN_HEIGHT minus 25 lines. With a
               // 16-pixel font that limit is 208 - 400 = -192, and starting from 20 listY stops at
               // -204 after 14 presses.
               if (game.listY > SCREEN_HEIGHT -
                  HELP_PAGE_LINES * fontHeight)
               {
                  game.listY -= fontHeight;
               }
            }
            else if (state == HELP_FUNCTION)
            {
               if (game.listY > SCREEN_HEIGHT -
                  HELP_PAGE_LINES * fontHeight)
               {
                  game.listY -= fontHeight;
               }
            }
            break;

         case Canvas.FIRE:
            game.fireRequested = true;
            break;
      }
   }

   /**
    * Clears the flags set in keyPressed; menu moves and state changes happen only on press.
    */
   public void keyReleased(int keyCode)
   {
      switch (keyCode)
      {
         case Canvas.KEY_NUM0:
            game.pauseRequested = false;
            break;

         case Canvas.KEY_NUM1:
            game.resetRequested = false;
            break;
      }

      switch (getGameAction(keyCode)) // process up,down,left,right
      {
         case Canvas.UP: // move up
            game.upRequested = false;
            break;

         case Canvas.LEFT: // move left
            game.leftRequested = false;
            break;

         case Canvas.RIGHT: // move right
            game.rightRequested = false;
            break;

         case Canvas.DOWN: // move down
            game.downRequested = false;
            break;

         case Canvas.FIRE:
            game.fireRequested = false;
            break;
      }
   }

   // Private data
   // the application
   private DanceMidlet midlet;

   // timing info
   public Thread animThread = null; // thread for calling us back
   /**
    * The thread that last started the loop. Each loop checks its own thread against animThread
    * and stops when they differ.
    */
   public Thread runThread = null; // thread currently running the loop
   /**
    * Shared by the splash timers and the prompt blink; each splash resets it when it ends, so the
    * blink starts counting from 0.
    */
   private int frameCount = 0; // counter for timing

   // current state
   private int selectIndex = 0;
   /**
    * Static, so ScoreBoard draws with the same small font and line height.
    */
   public static Font fontSmall, fontLarge; // fonts
   public static int cjkWidthSmall, cjkWidthLarge; // CJK width
   public static int fontHeight; // font height

   /**
    * Static, so TickTask reads it directly; paint and the key handlers are what change it.
    */
   public static int state; // what state we are in

   private int offsetX; // paint's top left
   private int offsetY;

   // texts
   private String promptText = "请按左软键";
   private String copyright = "@2004 Example Studio";
   private String loadingText = "正在读取数据...";

   // graphics
   private Image logoImage;
   private Image titleImage;
   private Image mobileImage;
   private Image proxyImage;

   // game objects
   private DanceGame game;

   // constants
   public static final int SCREEN_WIDTH = 176;
   public static final int SCREEN_HEIGHT = 208;
   /**
    * Target frame time for run, which waits out the rest of it after each frame.
    */
   private static final int INTERVAL = 50; // frame time in ms

   // canvas states
   public static final int TITLE = 1;
   public static final int MAINMENU = 2;
   public static final int GAMEVIEW = 3;
   public static final int MAINFUNCTION = 4;
   public static final int HELP_FUNCTION = 5;
   public static final int SCORES_FUNCTION = 6;
   public static final int NAME_FORM = 7;
   public static final int ABOUT_FUNCTION = 8;
   public static final int LOADLOGO = 9;
   public static final int LOADED = 10;
   /**
    * The constructor's first state; the splash order is MOBILE_SCREEN, PROXY_SCREEN, TITLE,
    * NAME_FORM, then MAINMENU.
    */
   public static final int MOBILE_SCREEN = 11;
   public static final int PROXY_SCREEN = 12;
   public static final int SETTINGS_FUNCTION = 13;

   // game screen states
   static final int CURTAIN_CLOSE = 0;
   /**
    * Compared against game.screenState, so these must equal the values DanceGame stores there.
    */
   static final int CHARACTER_INTRO = 4;
   static final int PLAYING = 6;
   static final int TILES_SHIFT_UPWARDS = 22;

   // menu modes
   private static final int MAIN_MENU_PAGE = 0;
   private static final int PAUSE_MENU_PAGE = 1;

   // menu results
   private static final int NEW_GAME_RESULT = 0;
   private static final int RESUME_FROM_LAST_STOP = 1;
   private static final int SHOWHELP_RESULT = 2;
   private static final int SHOWABOUT_RESULT = 3;
   private static final int EXIT_RESULT = 4;
   private static final int CONTINUE_PAUSE_GAME = 5;
   private static final int SETTINGS_RESULT = 6;
   private static final int POSTPONE_DIFFICULTYCHOOSE = 7;
   private static final int SHOWSCORES_RESULT = 8;
   private static final int MAINMENU_RESULT = 9;

   // help pages
   private static final int HELP_PAGE = 0;
   private static final int ABOUT_PAGE = 1;

   private static final int STAGELEVEL_ONE = 1;
   private static final int INTRO_TEXT_X = 16;
   private static final int INTRO_TEXT_Y = 16;
   /**
    * Top scroll position of help and about text; up never moves listY past it.
    */
   private static final int LIST_TOP = 20;
   /**
    * Line count that bounds downward scrolling of help and about.
    */
   private static final int HELP_PAGE_LINES = 25; // help page lines

}
