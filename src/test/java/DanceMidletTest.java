/*
 * Runs DanceMidlet end to end in MicroEmulator's headless device and checks game state after
 * scripted key presses and frames. startMidlet launches a new MIDlet for each test and takes over
 * its frame loop. The tests then push keys and frames through the helpers at the bottom. Much of
 * the checked state lives in DanceGame's static arrays and fields, and private fields are read by
 * reflection. frameTexts paints one frame onto a recording graphics, so a test can check which
 * strings that frame drew.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.SoftButton;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts DanceMidlet in MicroEmulator's headless phone and plays it through its canvas. The
 * canvas's own frame loop is stopped once the MIDlet is up, and each frame is then run from
 * here with the same repaint and serviceRepaints calls, so that every step is exact.
 */
public class DanceMidletTest
{
   /**
    * Raw key codes for the left and right soft keys; they go straight to keyPressed, while arrow
    * and fire keys go through getKeyCode in press.
    */
   private static final int LEFT_SOFT = -6;
   private static final int RIGHT_SOFT = -7;

   private DanceMidlet midlet;
   private DanceCanvas canvas;
   private DanceGame game;
   /**
    * Strings caught by the recorder's drawString; cleared before each recording, so it only holds
    * the latest frame or board.
    */
   private final List<String> texts = new ArrayList<String>();

   @Before
   public void startMidlet() throws Exception
   {
      // a fresh phone: the score table is read from the record store again
      setField(ScoreBoard.class, null, "recordsLoaded", Boolean.FALSE);
      // Boots the device with the record store kept in memory and the MIDlet class loaded by the
      // system class loader, so the test and the MIDlet share DanceGame's statics.
      Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "DanceMidlet"});
      midlet = (DanceMidlet) MIDletBridge.getCurrentMIDlet();
      // current() waits for the display to get its first screen, which is the canvas.
      canvas = (DanceCanvas) current();
      game = (DanceGame) getField(DanceCanvas.class, canvas, "game");
      // The loop keeps running only while animThread is set, so clearing it ends the loop; join
      // waits for the last frame so no frame runs alongside the test's own frames.
      Thread loop = canvas.animThread;
      canvas.animThread = null;
      loop.join();
   }

   @After
   public void stopMidlet()
   {
      // Stops the countdown timer and the player, which would otherwise keep running beside the
      // next test's MIDlet.
      game.timer.cancel();
      game.stopMusic();
   }

   @Test
   public void splashScreensLeadToNameFormWhoseStartStoresTheName() throws Exception
   {
      // The splash screens advance on frames alone, up to 200 of them, before the name form
      // appears with its prefilled text.
      Form form = (Form) frameUntilForm();
      TextField name = (TextField) form.get(0);
      assertEquals("输入名字", name.getLabel());
      assertEquals("XXXX", name.getString());
      // The Form is not a canvas, so its command is pressed through the device's soft button
      // rather than keyPressed.
      J2SEButton start = commandButton();
      name.setString("Ann");
      pressCommand(start);
      assertEquals("Ann", DanceGame.playerName);
      assertSame(canvas, current());
      assertEquals(DanceCanvas.MAINMENU, DanceCanvas.state);
   }

   @Test
   public void startingTheFrameLoopAgainEndsTheOldLoop() throws Exception
   {
      // startThread on a stopped loop starts a new one, and calling it again must retire the
      // running thread.
      canvas.startThread();
      Thread first = canvas.animThread;
      // wait until the first loop is between frames
      for (int i = 0; i < 200 && first.getState() != Thread.State.TIMED_WAITING; i++)
      {
         Thread.sleep(5);
      }
      canvas.startThread();
      Thread second = canvas.animThread;
      // The join is bounded at two seconds, so a loop that never ends fails the assertion instead
      // of hanging the test.
      first.join(2000);
      assertFalse(first.isAlive());
      assertTrue(second.isAlive());
      canvas.animThread = null;
      second.join();
   }

   @Test
   public void leftSoftKeyLoadsTheGameAndMainMenuWraps() throws Exception
   {
      toPrompt();
      canvas.keyPressed(LEFT_SOFT);
      // The loading text is drawn by the frame right after the key; the next frame finishes
      // loading and shows the menu.
      assertTrue(frameTexts().contains("正在读取数据..."));
      frames(1);
      assertTrue(game.backgroundEnabled);
      assertEquals(DanceCanvas.MAINFUNCTION, DanceCanvas.state);
      assertEquals(0, game.menuMode);
      assertTrue(frameTexts().contains("开始游戏"));
      // Seven DOWN presses bring the highlight back to the first entry, and one UP from it shows
      // the exit entry: the main menu wraps both ways over seven entries.
      for (int i = 0; i < 7; i++)
      {
         press(Canvas.DOWN);
      }
      assertTrue(frameTexts().contains("开始游戏"));
      press(Canvas.UP);
      assertTrue(frameTexts().contains("退出游戏"));
   }

   @Test
   public void newGameGoesThroughSelectAndIntroToStageOne() throws Exception
   {
      toMainMenu();
      canvas.keyPressed(LEFT_SOFT);
      assertEquals(DanceCanvas.GAMEVIEW, DanceCanvas.state);
      assertEquals(0, game.stageLevel);
      // Screen 3 is character selection: LEFT at index 0 stays at 0 rather than wrapping, and
      // RIGHT moves to 1.
      frameUntilScreen(3);
      press(Canvas.LEFT);
      assertEquals(0, getField(DanceGame.class, game, "characterIndex"));
      press(Canvas.RIGHT);
      assertEquals(1, getField(DanceGame.class, game, "characterIndex"));
      press(Canvas.FIRE);
      assertEquals(4, game.screenState);
      // From screen 4 the left soft key moves to stage 1; the round then opens on screen 6 with a
      // 60-second countdown and music.
      canvas.keyPressed(LEFT_SOFT);
      assertEquals(1, game.stageLevel);
      frameUntilScreen(6);
      assertEquals(60, DanceGame.countdown);
      assertTrue(game.soundManager.playing);
   }

   @Test
   public void hitsScoreAndCountTheComboAndDroppedNotesCostHealth() throws Exception
   {
      toPlay();
      int[] player = DanceGame.playerState;
      int score = player[DanceGame.IDX_SCORE];
      // A player note at height 45 is in the hit zone for UP in lane 1; a hit adds 20 and starts
      // the combo at 1.
      int[] note = placeNote(1, 45);
      press(Canvas.UP);
      assertEquals(score + 20, player[DanceGame.IDX_SCORE]);
      assertEquals(1, player[DanceGame.IDX_COMBO]);
      assertEquals(0, note[DanceGame.IDX_NOTE_ACTIVE]);

      // A note at height 15 is gone after one frame with no press, counted as a drop: health 50 to
      // 49 and the combo back to 0.
      note = placeNote(2, 15);
      frames(1);
      assertEquals(0, note[DanceGame.IDX_NOTE_ACTIVE]);
      assertEquals(49, player[DanceGame.IDX_HEALTH]);
      assertEquals(0, player[DanceGame.IDX_COMBO]);

      // The tenth combo hit earns 20 plus a 200 bonus and one health back: score + 20 + 20 + 200,
      // health 49 to 50.
      player[DanceGame.IDX_COMBO] = 9;
      player[DanceGame.IDX_FRAMES] = 0;
      placeNote(3, 45);
      press(Canvas.RIGHT);
      assertEquals(score + 20 + 20 + 200, player[DanceGame.IDX_SCORE]);
      assertEquals(10, player[DanceGame.IDX_COMBO]);
      assertEquals(50, player[DanceGame.IDX_HEALTH]);

      // the press is used up by a note of the player's in the zone, even in another lane
      player[DanceGame.IDX_FRAMES] = 0;
      note = placeNote(3, 45);
      press(Canvas.LEFT);
      assertEquals(1, note[DanceGame.IDX_NOTE_ACTIVE]);
      assertEquals(score + 240, player[DanceGame.IDX_SCORE]);
   }

   @Test
   public void attackNeedsTwelveHitsAndTakesFiveHealth() throws Exception
   {
      toPlay();
      // No notes, so FIRE can only act as the attack key.
      clearNotes();
      // With charge 11 the attack does nothing; at 12 it takes 5 from the enemy (50 to 45) and
      // spends all the charge.
      DanceGame.playerState[DanceGame.IDX_CHARGE] = 11;
      press(Canvas.FIRE);
      assertEquals(50, DanceGame.enemyState[DanceGame.IDX_HEALTH]);
      assertEquals(11, DanceGame.playerState[DanceGame.IDX_CHARGE]);
      DanceGame.playerState[DanceGame.IDX_CHARGE] = 12;
      press(Canvas.FIRE);
      assertEquals(45, DanceGame.enemyState[DanceGame.IDX_HEALTH]);
      assertEquals(0, DanceGame.playerState[DanceGame.IDX_CHARGE]);
   }

   @Test
   public void roundWonOnTimeShowsWinBannerThenTrialNoticeEndsMidlet() throws Exception
   {
      toPlay();
      // Player 50 against enemy 40 when time runs out: screen 7 and a 100-point bonus.
      int score = runOutClock(50, 40);
      assertEquals(7, game.screenState);
      assertEquals(score + 100, DanceGame.playerState[DanceGame.IDX_SCORE]);
      // Screens 9 and then 22 follow; after stage 1 screen 22 shows the trial notice and stage 2
      // is set.
      frameUntilScreen(9);
      frameUntilScreen(22);
      assertEquals(2, game.stageLevel);
      assertTrue(frameTexts().contains("该版本是试玩版"));
      // Up to 80 frames for the notice to end the MIDlet; a null context means it was destroyed.
      for (int i = 0; i < 80 && MIDletBridge.getMIDletContext(midlet) != null; i++)
      {
         frames(1);
      }
      assertNull(MIDletBridge.getMIDletContext(midlet));
   }

   @Test
   public void roundLostOnTimeShowsLoseBanner() throws Exception
   {
      toPlay();
      // on equal health, more notes dropped since the last hit lose
      DanceGame.playerState[DanceGame.IDX_STREAK] = 2;
      DanceGame.enemyState[DanceGame.IDX_STREAK] = 0;
      // Health tied at 45, so the streak values decide: the player's action becomes 8, screen 21
      // shows, and no bonus is added.
      int score = runOutClock(45, 45);
      assertEquals(8, DanceGame.playerState[DanceGame.IDX_ACTION]);
      frameUntilScreen(21);
      assertEquals(score, DanceGame.playerState[DanceGame.IDX_SCORE]);
      frameUntilScreen(22);
   }

   @Test
   public void pauseMenuStopsMusicResumesAndReturnsToMainMenu() throws Exception
   {
      toPlay();
      // In play the left soft key opens the pause menu (menuMode 1) and stops the music; the right
      // soft key resumes both.
      canvas.keyPressed(LEFT_SOFT);
      assertEquals(DanceCanvas.MAINFUNCTION, DanceCanvas.state);
      assertEquals(1, game.menuMode);
      assertFalse(game.soundManager.playing);
      List<String> shown = frameTexts();
      assertTrue(shown.contains("继续游戏") && shown.contains("退出游戏"));
      canvas.keyPressed(RIGHT_SOFT);
      assertEquals(DanceCanvas.GAMEVIEW, DanceCanvas.state);
      assertTrue(game.soundManager.playing);

      // A marked stage shows that leaving through the pause menu's second entry keeps the stage as
      // lastStage.
      game.stageLevel = 3;
      canvas.keyPressed(LEFT_SOFT);
      press(Canvas.DOWN);
      canvas.keyPressed(LEFT_SOFT);
      assertEquals(DanceCanvas.MAINFUNCTION, DanceCanvas.state);
      assertEquals(0, game.menuMode);
      assertEquals(3, game.lastStage);
      // The second main-menu entry is the continue entry, which restarts stage 3 with a full
      // 60-second clock.
      press(Canvas.DOWN);
      assertTrue(frameTexts().contains("继续游戏"));
      canvas.keyPressed(LEFT_SOFT);
      frameUntilScreen(6);
      assertEquals(3, game.stageLevel);
      assertEquals(60, DanceGame.countdown);
   }

   @Test
   public void settingsFlipBackgroundAndMusicAndNameTheOpposite() throws Exception
   {
      toMainMenu();
      // Two DOWN presses reach the settings entry.
      press(Canvas.DOWN);
      press(Canvas.DOWN);
      canvas.keyPressed(LEFT_SOFT);
      assertEquals(DanceCanvas.SETTINGS_FUNCTION, DanceCanvas.state);
      List<String> shown = frameTexts();
      // Each entry names the action it would take, so after both toggles the labels read as the
      // opposite action.
      assertTrue(shown.contains("关闭背景") && shown.contains("关闭音乐"));
      // The left soft key toggles the highlighted setting: background first, then music after one
      // DOWN.
      canvas.keyPressed(LEFT_SOFT);
      assertFalse(game.backgroundEnabled);
      press(Canvas.DOWN);
      canvas.keyPressed(LEFT_SOFT);
      assertFalse(game.soundManager.isMusicEnabled());
      shown = frameTexts();
      assertTrue(shown.contains("开启背景") && shown.contains("开启音乐"));
      canvas.keyPressed(RIGHT_SOFT);
      assertEquals(DanceCanvas.MAINFUNCTION, DanceCanvas.state);
   }

   @Test
   public void scoresAreRankedStoredAndShownInTheTable() throws Exception
   {
      toMainMenu();
      game.scoreBoard.addScore("AAA", 300);
      game.scoreBoard.addScore("BBB", 500);
      game.scoreBoard.addScore("CCC", 300);
      game.scoreBoard.addScore("DDD", 100);
      // Equal scores rank newest first: CCC, added after AAA, comes third and AAA fourth.
      game.scoreBoard.addScore("EEE", 900);
      // a fresh board reads the records back; rows are drawn as place, name and score
      setField(ScoreBoard.class, null, "recordsLoaded", Boolean.FALSE);
      texts.clear();
      new ScoreBoard().drawBoard(recorder());
      // The sublist skips the first string the board draws and leaves only the rows.
      assertEquals("[1, EEE, 900, 2, BBB, 500, 3, CCC, 300, 4, AAA, 300, 5, DDD, 100]",
         texts.subList(1, texts.size()).toString());

      // Three DOWN presses reach the score table entry.
      for (int i = 0; i < 3; i++)
      {
         press(Canvas.DOWN);
      }
      canvas.keyPressed(LEFT_SOFT);
      assertEquals(DanceCanvas.SCORES_FUNCTION, DanceCanvas.state);
      List<String> shown = frameTexts();
      assertTrue(shown.contains("游戏排行榜") && shown.contains("BBB"));
      canvas.keyPressed(RIGHT_SOFT);
      assertEquals(DanceCanvas.MAINFUNCTION, DanceCanvas.state);
   }

   @Test
   public void helpAndAboutScrollWithinBoundsAndResetOnReturn() throws Exception
   {
      int[] pages = {DanceCanvas.HELP_FUNCTION, DanceCanvas.ABOUT_FUNCTION};
      String[] lines = {"游戏玩法：", "发行商:"};
      // Lowest scroll position: 25 lines of text fill the screen from there down.
      int bottom = DanceCanvas.SCREEN_HEIGHT - 25 * DanceCanvas.fontHeight;
      toMainMenu();
      for (int i = 0; i < 4; i++)
      {
         press(Canvas.DOWN);
      }
      for (int page = 0; page < 2; page++)
      {
         canvas.keyPressed(LEFT_SOFT);
         assertEquals(pages[page], DanceCanvas.state);
         assertTrue(frameTexts().contains(lines[page]));
         // UP at the top leaves listY at 20; 40 DOWN presses are enough to hit the bottom limit,
         // which stops less than one line above it.
         press(Canvas.UP);
         assertEquals(20, game.listY);
         for (int i = 0; i < 40; i++)
         {
            press(Canvas.DOWN);
         }
         assertTrue(game.listY <= bottom && game.listY > bottom - DanceCanvas.fontHeight);
         // Returning to the menu resets listY to 20 for the next page.
         canvas.keyPressed(RIGHT_SOFT);
         assertEquals(DanceCanvas.MAINFUNCTION, DanceCanvas.state);
         assertEquals(20, game.listY);
         // The menu keeps its highlight, so one DOWN moves from help to about.
         press(Canvas.DOWN);
      }
   }

   @Test
   public void exitEndsTheMidlet() throws Exception
   {
      toMainMenu();
      // UP from the first entry wraps to exit.
      press(Canvas.UP);
      canvas.keyPressed(LEFT_SOFT);
      assertNull(MIDletBridge.getMIDletContext(midlet));
   }

   @Test
   public void musicStartsOnceStopsAndStaysOffWhenToggledOff() throws Exception
   {
      // startMusic is called with stage 1 set, as it is during play.
      game.stageLevel = 1;
      game.startMusic();
      Player player = (Player) getField(MusicPlayer.class, game.soundManager, "player");
      assertEquals(Player.STARTED, player.getState());
      // A second start while playing keeps the same Player.
      game.startMusic();
      assertSame(player, getField(MusicPlayer.class, game.soundManager, "player"));
      game.stopMusic();
      // stopMusic closes the Player but leaves the field pointing at it.
      assertEquals(Player.CLOSED, player.getState());
      assertFalse(game.soundManager.playing);
      // With music toggled off, startMusic neither plays nor creates a new Player.
      game.toggleMusic();
      game.startMusic();
      assertFalse(game.soundManager.playing);
      assertSame(player, getField(MusicPlayer.class, game.soundManager, "player"));
   }

   // --- driving the phone

   private Displayable current() throws InterruptedException
   {
      Display display = Display.getDisplay(midlet);
      // Polls up to 100 times 20 ms; after that it returns whatever is current, possibly null.
      for (int i = 0; i < 100 && display.getCurrent() == null; i++)
      {
         Thread.sleep(20);
      }
      return display.getCurrent();
   }

   private void frames(int n)
   {
      for (int i = 0; i < n; i++)
      {
         // serviceRepaints returns only once the requested paint has run, so each call is one
         // whole frame on this thread.
         canvas.repaint();
         canvas.serviceRepaints();
      }
   }

   private void press(int gameAction)
   {
      int key = canvas.getKeyCode(gameAction);
      canvas.keyPressed(key);
      // One frame runs while the key is down, so the game handles the press in a frame before the
      // release.
      frames(1);
      canvas.keyReleased(key);
   }

   private Displayable frameUntilForm() throws InterruptedException
   {
      for (int i = 0; i < 200 && !(current() instanceof Form); i++)
      {
         frames(1);
      }
      return current();
   }

   private void frameUntilScreen(int screenState)
   {
      // Capped at 200 frames; the assertion then fails rather than looping on a screen that never
      // comes.
      for (int i = 0; i < 200 && game.screenState != screenState; i++)
      {
         frames(1);
      }
      assertEquals(screenState, game.screenState);
   }

   /** Waits for the phone to put the form's command on a soft button, as it does once the form is shown. */
   private J2SEButton commandButton() throws InterruptedException
   {
      for (int i = 0; i < 100; i++)
      {
         for (Enumeration e = DeviceFactory.getDevice().getSoftButtons().elements(); e.hasMoreElements();)
         {
            SoftButton button = (SoftButton) e.nextElement();
            // The first soft button that holds a command is taken; null after about two seconds
            // without one.
            if (button.getCommand() != null)
            {
               return (J2SEButton) button;
            }
         }
         Thread.sleep(20);
      }
      return null;
   }

   private void pressCommand(J2SEButton button) throws InterruptedException
   {
      J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
      // Pressed and released through the input method as a real button would be; the command then
      // switches the display back to the canvas on another thread, hence the polling.
      input.buttonPressed(button, '\0');
      input.buttonReleased(button, '\0');
      for (int i = 0; i < 100 && current() != canvas; i++)
      {
         Thread.sleep(20);
      }
      // One frame so the canvas has drawn once before the caller goes on.
      frames(1);
   }

   private void toPrompt() throws InterruptedException
   {
      frameUntilForm();
      pressCommand(commandButton());
   }

   private void toMainMenu() throws InterruptedException
   {
      toPrompt();
      canvas.keyPressed(LEFT_SOFT);
      // The first frame shows the loading text, the second the loaded main menu.
      frames(2);
   }

   private void toPlay() throws InterruptedException
   {
      toMainMenu();
      canvas.keyPressed(LEFT_SOFT);
      frameUntilScreen(3);
      // FIRE picks the default character; the left soft key leaves screen 4 and the round starts
      // on screen 6.
      press(Canvas.FIRE);
      canvas.keyPressed(LEFT_SOFT);
      frameUntilScreen(6);
   }

   /** Clears the notes and the spawn counters, so that no note comes in the next few frames. */
   private void clearNotes()
   {
      for (int i = 0; i < DanceGame.fallingNotes.length; i++)
      {
         DanceGame.fallingNotes[i][DanceGame.IDX_NOTE_ACTIVE] = 0;
      }
      // Zeroing both counters delays the next spawn.
      game.beatCounter = 0;
      game.spawnCounter = 0;
   }

   /** Leaves one player note, in the lane and at the height given. */
   private int[] placeNote(int lane, int y)
   {
      clearNotes();
      // Slot 0 is reused, and owner 0 marks the note as the player's.
      int[] note = DanceGame.fallingNotes[0];
      note[DanceGame.IDX_NOTE_ACTIVE] = 1;
      note[DanceGame.IDX_NOTE_OWNER] = 0;
      note[DanceGame.IDX_NOTE_LANE] = lane;
      note[DanceGame.IDX_NOTE_HIT] = 0;
      note[DanceGame.IDX_NOTE_Y] = y;
      return note;
   }

   /**
    * Sets both healths, lets TickTask take the last second off the clock and runs the judging
    * frame. Returns the player's score from before.
    */
   private int runOutClock(int playerHealth, int enemyHealth) throws InterruptedException
   {
      DanceGame.playerState[DanceGame.IDX_HEALTH] = playerHealth;
      DanceGame.enemyState[DanceGame.IDX_HEALTH] = enemyHealth;
      int score = DanceGame.playerState[DanceGame.IDX_SCORE];
      clearNotes();
      // Only one second is left for TickTask to take; polling allows up to 150 times 20 ms for it.
      DanceGame.countdown = 1;
      for (int i = 0; i < 150 && DanceGame.countdown > 0; i++)
      {
         Thread.sleep(20);
      }
      assertEquals(0, DanceGame.countdown);
      // One frame judges the round after the clock hits 0.
      frames(1);
      return score;
   }

   /** Runs one frame on a graphics that records the strings the frame draws. */
   private List<String> frameTexts()
   {
      texts.clear();
      // paint is called directly so the frame draws on the recorder instead of the screen.
      canvas.paint(recorder());
      // A copy, since texts is cleared by the next recording.
      return new ArrayList<String>(texts);
   }

   private J2SEDisplayGraphics recorder()
   {
      J2SEMutableImage image = new J2SEMutableImage(DanceCanvas.SCREEN_WIDTH, DanceCanvas.SCREEN_HEIGHT);
      Graphics2D awt = (Graphics2D) image.getImage().getGraphics();
      // Clip set to the full screen so no string is skipped for being outside the clip.
      awt.setClip(0, 0, DanceCanvas.SCREEN_WIDTH, DanceCanvas.SCREEN_HEIGHT);
      return new J2SEDisplayGraphics(awt, image)
      {
         public void drawString(String text, int x, int y, int anchor)
         {
            // Each string is recorded first and still drawn, so the rest of the paint runs as
            // usual.
            texts.add(text);
            super.drawString(text, x, y, anchor);
         }
      };
   }

   private static Object getField(Class type, Object owner, String name) throws Exception
   {
      Field field = type.getDeclaredField(name);
      // setAccessible lets these helpers reach private fields; owner is null for static ones.
      field.setAccessible(true);
      return field.get(owner);
   }

   private static void setField(Class type, Object owner, String name, Object value) throws Exception
   {
      Field field = type.getDeclaredField(name);
      field.setAccessible(true);
      field.set(owner, value);
   }
}
