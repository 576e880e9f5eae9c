/*
 * Runs a two-dancer rhythm duel on a 176 by 208 screen. Each call to updateAndDraw first applies
 * at most one pending key request, then advances and paints whichever screen state is current. In
 * play, arrows rise in two columns, the player's on the left and a randomly driven opponent's on
 * the right. The player scores by stepping in an arrow's lane while it is in the hit zone, and
 * dropped arrows cost health. Both sides' numbers live in the shared arrays playerState and
 * enemyState, indexed by the IDX_ constants. A round ends when countdown or a side's health runs
 * out, and paired 48-update poses then move the state machine to a banner state and on to the exit
 * screen.
 */
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * All game state lives in fields shared by the per-update methods. updateAndDraw must be called
 * once per frame with the canvas Graphics. The public request flags are the input channel: they
 * are set from outside, and handleInput clears each one once it has acted on it.
 */
public class DanceGame
{
    /**
     * Name stored with the player's score when the ending curtain closes.
     */
    public static String playerName;
    public final int laneCount = 10;
    /**
     * Highlighted row of the main menu, kept within 0 to mainMenuSize - 1 by the wrapping moves
     * below. subCursor does the same for the pause menu.
     */
    private int mainCursor;
    private int subCursor;
    /**
     * Row counts for the wrap-around arithmetic. The 5 matches the five strings that drawPauseMenu
     * lists.
     */
    private int mainMenuSize = 7;
    private int subMenuSize = 5;
    /**
     * 0 routes cursor moves and getMenuAction to the main menu, and any other value to the pause
     * menu. It is set back to 0 when the ending curtain closes.
     */
    public int menuMode;
    /**
     * Key requests. handleInput acts on one per update and clears it, so one press is never
     * applied twice.
     */
    public boolean leftRequested;
    public boolean rightRequested;
    public boolean upRequested;
    public boolean downRequested;
    public boolean fireRequested;
    public boolean pauseRequested;
    public boolean resetRequested;
    
    /**
     * Per-dancer numbers, one slot for each IDX_ constant below. Both arrays are static and are
     * read and written by the spawn, arrow, input and attack code alike.
     */
    public static int[] playerState = new int[13];
    public static int[] enemyState = new int[13];
    public static byte IDX_X = 0;
    public static byte IDX_Y = 1;
    public static byte IDX_WIDTH = 2;
    public static byte IDX_HEIGHT = 3;
    public static byte IDX_ANIM = 4;
    /**
     * ACTION is the pose: 0 idle, 1 to 4 the four steps, 5 the attacker's pose and 6 the pose of
     * the side losing 5 health. 7 and 8 are the end poses, which move the state machine on once
     * FRAMES reaches 0. FRAMES counts the updates left in the current pose.
     */
    public static byte IDX_ACTION = 5;
    public static byte IDX_SCORE = 6;
    public static byte IDX_FRAMES = 7;
    /**
     * HEALTH starts at 50, and healing never lifts it above 50. A side at 0 or below loses the
     * round at once.
     */
    public static byte IDX_HEALTH = 8;
    public static byte IDX_COMBO = 9;
    public static byte IDX_CHARGE = 10;
    public static byte IDX_MISSES = 11;
    public static byte IDX_STREAK = 12;
    /**
     * Ranges over 0 to 3 on the select screen. It chooses the intro text and is passed to the
     * dancer and sprite loaders.
     */
    private int characterIndex = 0;
    public static int enemyKind = 0;
    /**
     * The opponent steps into a wrong lane with a chance of 1 in randomChance. resetEnemy sets it
     * to 4 + stageLevel, so stage 1 gives 1 in 5 and stage 6 gives 1 in 10.
     */
    private int randomChance = 0;
    /**
     * Pool of 20 arrow slots, each a row of the 11 IDX_NOTE_ fields. ACTIVE 0 marks a free slot
     * that spawnNote may reuse. OWNER 0 is the player's column and 1 the opponent's.
     */
    public static int[][] fallingNotes = new int[20][11];
    /**
     * X and Y are where the arrow is drawn, LANE (0 to 3) is its column, ROW (0 to 4) is passed to
     * the renderer with it, and AGE counts the updates since it spawned.
     */
    public static byte IDX_NOTE_X = 0;
    public static byte IDX_NOTE_Y = 1;
    public static byte IDX_NOTE_SPEED = 2;
    public static byte IDX_NOTE_SPAN = 3;
    public static byte IDX_NOTE_LANE = 4;
    public static byte IDX_NOTE_ROW = 5;
    /**
     * HIT is 1 only while the arrow sits inside the hit zone, and hitNote accepts only such
     * arrows. MARK is set once the opponent has reacted to an arrow, so it reacts at most once.
     */
    public static byte IDX_NOTE_HIT = 6;
    public static byte IDX_NOTE_ACTIVE = 7;
    public static byte IDX_NOTE_OWNER = 8;
    public static byte IDX_NOTE_AGE = 9;
    public static byte IDX_NOTE_MARK = 10;
    /**
     * Per column, lane + 1 of an arrow inside the hit zone during the current updateNotes pass, or
     * 0 when there is none. When several arrows are in the zone, the one in the highest slot wins.
     * Both are cleared at the start of every pass.
     */
    public static int leftHitLane = 0;
    public static int rightHitLane = 0;
    /**
     * Updates since the last player arrow and since the last opponent arrow. The playing state
     * compares them with spawnInterval.
     */
    public int beatCounter;
    public int spawnCounter;
    /**
     * resetStage recomputes this before any arrow spawns, so the starting 32 never takes effect in
     * play.
     */
    private int spawnInterval = 32;
    /**
     * Lane + 1 of the step pressed in this update, or 0 for none. handleInput zeroes it first and
     * updateNotes consumes it, so a press counts only in the update that handled it.
     */
    public int pendingLane;
    public int inputCooldown;
    /**
     * A successful hit sets this to 2, and handleInput lowers it by one per update. It stays
     * nonzero from the hit until the handleInput two updates later.
     */
    public static int flashTimer = 0;
    /**
     * Two flash slots: 0 on the left half and 1 on the right. They use the IDX_OB_ fields.
     */
    public static int[][] obstacles = new int[2][10];
    /**
     * X, Y, FRAME, ACTIVE and TTL drive updateEffects. TTL counts the updates left before the slot
     * frees itself.
     */
    public static byte IDX_OB_X = 0;
    public static byte IDX_OB_Y = 1;
    public static byte IDX_OB_WIDTH = 2;
    public static byte IDX_OB_HEIGHT = 3;
    public static byte IDX_OB_FRAME = 4;
    public static byte IDX_OB_ACTIVE = 5;
    public static byte IDX_OB_TTL = 6;
    public static byte IDX_OB_TYPE = 7;
    /**
     * Requests that the CURTAIN_CLOSE state acts on once the curtain has fully closed. State 20
     * sets the first and state 21 the second.
     */
    private boolean introPending;
    private boolean endingPending;
    private boolean helpOpened = false;
    /**
     * Next intro line to draw. textX and textY give where it goes, and textY moves down one font
     * line per line drawn.
     */
    public int lineIndex;
    public int lineSpacing = 16;
    public int maxHeight = 194;
    public int textX = 12;
    public int textY = 16;
    private boolean scrollEnabled = true;
    /**
     * Current branch of the updateAndDraw state machine. The curtain, playing, result, banner and
     * exit states hand over to each other by assigning it.
     */
    public int screenState;
    /**
     * Starts at 1 and rises by one after a won round. It sets the arrow rate, the opponent's error
     * chance and the music. A value of 0 sends the closing curtain to character select, unless an
     * ending is pending.
     */
    public int stageLevel;
    public int lastStage;
    private int bonusCounter = 0;
    private int sessionScore = 0;
    private int tempCount = 0;
    private int idleTicks = 0;
    private Random random = new Random();
    public int listY = 20;
    /**
     * Update counter shared by states 1, 9, 20, 21 and 22 and by showIntroLine. States 9, 20 and
     * 21 zero it when they move on, and state 2 zeroes it before state 1 starts counting.
     */
    private int stateTicks = 0;
    /**
     * Inner edges of the top and bottom curtain bands: 0 and 208 mean open, and both at 104 mean
     * closed. They must be put back to 0 and 208 before a new close, which states 9 and 21 and the
     * intro path do.
     */
    public int slideOffsetTop = 0;
    public int slideOffsetBottom = 208;
    public GameRenderer renderer;
    public ScoreBoard scoreBoard;
    public MusicPlayer soundManager;
    public DanceCanvas midlet;
    public TimerTask tickTask;
    public Timer timer;
    /**
     * Round timer. resetStage sets it to 60, the status line shows it each frame, and the playing
     * state ends the round once it is 0 or less.
     */
    public static int countdown = 19;
    /**
     * Lines built by wrapText for the chosen character. They are set when fire is pressed on the
     * select screen and set to null once showIntroLine has shown them all.
     */
    private Vector introLines;
    /**
     * State of the current background colour effect. poseIndex picks one of 21 patterns, and -1
     * asks for a new one. poseWidth and poseHeight are target extents, poseProgress and
     * poseOffsetY are the growing extents, and poseStepX and poseStepY are their per-update
     * growth, which itself rises by 1 each update.
     */
    public int poseIndex;
    public int poseWidth;
    public int poseCount;
    public int poseProgress;
    public int poseHeight;
    public int poseOffsetY;
    public int poseStepX;
    public int poseStepY;
    public int poseSegments;
    public int poseSlices;
    /**
     * Copy of the last clip rectangle that drawBackgroundEffect set.
     */
    public int clipX;
    public int clipY;
    public int clipW;
    public int clipH;
    /**
     * Screen geometry used by the background effects. The rest of the drawing uses the literals
     * 176 and 208, so these must stay equal to them.
     */
    public int screenWidth = 176;
    public int centerX = 88;
    public int screenHeight = 208;
    public int centerY = 104;
    /**
     * Gates the colour effects and the side flashes in the playing state.
     */
    public boolean backgroundEnabled = false;
    
    /**
     * Starts in the curtain-closing state at stage 1 with the main menu selected. It schedules
     * TickTask on its own Timer to run one second after creation and then every second.
     */
    public DanceGame(final DanceCanvas midlet) {
        this.beatCounter = 0;
        this.spawnCounter = 0;
        this.pendingLane = 0;
        this.inputCooldown = 0;
        this.midlet = midlet;
        this.renderer = new GameRenderer();
        this.scoreBoard = new ScoreBoard();
        this.soundManager = new MusicPlayer();
        this.screenState = DanceCanvas.CURTAIN_CLOSE;
        this.menuMode = 0;
        this.stageLevel = 1;
        this.timer = new Timer();
        this.tickTask = new TickTask(this);
        this.timer.schedule(this.tickTask, 1000L, 1000L);
    }
    
    /**
     * The flag is set only after both image loads return. It switches on the colour effects and
     * side flashes of the playing state.
     */
    public void resetBackground() {
        this.renderer.loadBackground();
        this.renderer.loadGameImages();
        this.backgroundEnabled = true;
    }
    
    /**
     * Prepares a round. Both dancers go back to full health at their start positions, the timer to
     * 60, the arrow counters and the flash to 0, every arrow slot is freed, and the spawn interval
     * is set for the stage. Neither dancer reset touches SCORE, so the player's score carries from
     * round to round.
     */
    private void resetStage() {
        this.resetEnemy();
        this.resetPlayer();
        this.countdown = 60;
        this.beatCounter = 0;
        this.spawnCounter = 0;
        flashTimer = 0;
        for (int i = 0; i < 20; ++i) {
            this.fallingNotes[i][IDX_NOTE_ACTIVE] = 0;
        }
        // The interval in updates falls by 2 per stage, with a floor of 7. Stage 1 gives 25, stage
        // 5 gives 17, and stage 10 gives 7, as does every later stage.
        this.spawnInterval = 25 - (this.stageLevel - 1) * 2;
        if (this.spawnInterval < 7) {
            this.spawnInterval = 7;
        }
    }
    
    /**
     * Both dancers are 44 wide and 72 high. The randomChance of 3 lasts only until the next
     * resetEnemy replaces it.
     */
    public void initFigureSizes() {
        this.playerState[IDX_WIDTH] = 44;
        this.playerState[IDX_HEIGHT] = 72;
        this.enemyState[IDX_WIDTH] = 44;
        this.enemyState[IDX_HEIGHT] = 72;
        this.randomChance = 3;
    }
    
    /**
     * Loads the player's dancer frame for the chosen character. The player is left idle at (22,
     * 110) with 50 health and all per-round counters at 0.
     */
    private void resetPlayer() {
        this.renderer.loadDancerFrame(true, this.characterIndex);
        this.playerState[IDX_ACTION] = 0;
        this.playerState[IDX_COMBO] = 0;
        this.playerState[IDX_CHARGE] = 0;
        this.playerState[IDX_MISSES] = 0;
        this.playerState[IDX_STREAK] = 0;
        this.playerState[IDX_HEALTH] = 50;
        this.playerState[IDX_FRAMES] = 0;
        this.playerState[IDX_X] = 22;
        this.playerState[IDX_Y] = 110;
        this.renderer.playerFrame = 0;
    }
    
    /**
     * Same reset for the opponent at (110, 110). It also sets randomChance from the stage, which
     * makes wrong steps rarer in later stages.
     */
    public void resetEnemy() {
        this.renderer.setEnemySprites(true, this.characterIndex);
        this.enemyState[IDX_ACTION] = 0;
        this.enemyState[IDX_COMBO] = 0;
        this.enemyState[IDX_CHARGE] = 0;
        this.enemyState[IDX_MISSES] = 0;
        this.enemyState[IDX_STREAK] = 0;
        this.enemyState[IDX_HEALTH] = 50;
        this.enemyState[IDX_FRAMES] = 0;
        this.enemyState[IDX_X] = 110;
        this.enemyState[IDX_Y] = 110;
        this.randomChance = 4 + this.stageLevel;
    }
    
    /**
     * Input is applied before the state advances, so a key handled this update already shows in
     * the frame drawn below. handleInput may itself change screenState, as fire on the select
     * screen does.
     */
    public void updateAndDraw(final Graphics g) {
    	handleInput(g);
        switch (this.screenState) {
            case DanceCanvas.CURTAIN_CLOSE: {
            	// slideCurtain returns false while the bands are still moving, so nothing below
            	// runs until the close has finished. Starting from 0 and 208 it draws for 26
            	// updates and reports done on the 27th.
            	if (slideCurtain(0, g)) {
                    // These checks all run in the same update, and the last screenState assigned
                    // is the one that holds. An ending takes precedence over the stage checks
                    // through the else-if chain.
                    if (this.introPending) {
                        this.introPending = false;
                        screenState = 1;
                    }
                    if (this.endingPending) {
                        this.endingPending = false;
                        // The score reaches the board only on this ending path, stored under the
                        // static playerName.
                        this.scoreBoard.addScore(DanceGame.playerName, this.playerState[IDX_SCORE]);
                        this.menuMode = 0;
                        // Hands control back to the canvas's main-function state and reopens the
                        // curtain offsets for their next use.
                        DanceCanvas.state = DanceCanvas.MAINFUNCTION;
                        this.slideOffsetTop = 0;
                        this.slideOffsetBottom = 208;
                    }
                    else if (this.stageLevel == 0) {
                        this.screenState = 3;
                        this.characterIndex = 0;
                    }
                    else {
                        this.screenState = 2;
                    }
                }
                break;
            }
            // Pre-round screen. The scene and banner 0 are drawn once, on the first update only,
            // and later updates in this state draw nothing. Play starts on the 26th update.
            case 1: {
                ++this.stateTicks;
                if (this.stateTicks == 1) {
                    g.setColor(0);
                    g.fillRect(0, 0, 176, 208);
                    // Order matters: stage first, then status, both panels, the two dancers and
                    // the banner last, so the banner lies on top.
                    this.renderer.drawStage(this.playerState[IDX_ACTION], this.enemyState[IDX_ACTION], this.playerState[IDX_HEALTH], this.enemyState[IDX_HEALTH], g);
                    this.renderer.drawStatus(this.playerState[IDX_SCORE], this.playerState[IDX_HEALTH], this.enemyState[IDX_HEALTH], this.countdown, g);
                    this.renderer.drawPanel(0, this.characterIndex, this.playerState[IDX_CHARGE], this.playerState[IDX_COMBO], this.playerState[IDX_MISSES], this.playerState[IDX_ACTION], g);
                    this.renderer.drawPanel(1, enemyKind, this.enemyState[IDX_CHARGE], this.enemyState[IDX_COMBO], this.enemyState[IDX_MISSES], this.enemyState[IDX_ACTION], g);
                    this.updatePlayer(g);
                    this.updateEnemy(g);
                    this.renderer.drawBanner(0, 27, 81, g);
                }
                if (this.stateTicks > 25) {
                    this.stateTicks = 0;
                    this.renderer.setBannerImages(false, 0);
                    this.screenState = DanceCanvas.PLAYING;
                }
                break;
            }
            // Lasts a single update. The round is reset before startMusic reads stageLevel, and
            // stateTicks is zeroed so state 1 counts from its first update.
            case 2: {
                this.resetStage();
                this.screenState = 1;
                this.startMusic();
                this.stateTicks = 0;
                break;
            }
            case 3: {
                this.renderer.drawCharacterSelect(this.characterIndex, g);
                break;
            }
            // Shows the character's intro one line at a time. When it is done, stage 1 begins
            // behind a fresh curtain close, whose offsets are reset here so slideCurtain starts
            // from fully open.
            case DanceCanvas.CHARACTER_INTRO: {
                if (this.showIntroLine(g)) {
                    this.stageLevel = 1;
                    this.slideOffsetTop = 0;
                    this.slideOffsetBottom = 208;
                    this.screenState = DanceCanvas.CURTAIN_CLOSE;
                    break;
                }
                break;
            }
            // One frame of play, in order: clear, background effect, arrow spawning for both
            // columns, arrow movement and judging, then the stage, status, panels and dancers on
            // top, and last the time check.
            case DanceCanvas.PLAYING: {
                g.setColor(0);
                g.fillRect(0, 0, 176, 208);
                if (this.backgroundEnabled) {
                    // A finished effect leaves poseIndex at -1, so a new pattern is set up before
                    // drawing. poseIndex starts at 0 with every size 0, so the first draw only
                    // finds 0 < 0 false and asks for a new pattern on the next update.
                    if (this.poseIndex == -1) {
                        this.chooseBackgroundEffect();
                    }
                    this.drawBackgroundEffect(g);
                    this.updateEffects(g);
                }
                // Player arrows. One is forced when the counter reaches spawnInterval. Before
                // that, from halfway on (or from 5 when half the interval is under 5), each update
                // has a 1 in spawnInterval chance to spawn early. With 25, updates 12 to 24 each
                // have a 1 in 25 chance and update 25 always spawns.
                ++this.beatCounter;
                ++this.spawnCounter;
                if (this.beatCounter == this.spawnInterval) {
                    this.beatCounter = 0;
                    this.spawnNote(0);
                }
                else if (this.spawnInterval / 2 >= 5) {
                    if (this.beatCounter >= this.spawnInterval / 2 && Math.abs(this.random.nextInt()) % this.spawnInterval == 1) {
                        this.beatCounter = 0;
                        this.spawnNote(0);
                    }
                }
                else if (this.beatCounter >= 5 && Math.abs(this.random.nextInt()) % this.spawnInterval == 1) {
                    this.beatCounter = 0;
                    this.spawnNote(0);
                }
                // The opponent's column follows the same rule on its own counter and its own
                // random draws, so the two columns drift apart.
                if (this.spawnCounter == this.spawnInterval) {
                    this.spawnCounter = 0;
                    this.spawnNote(1);
                }
                else if (this.spawnInterval / 2 >= 5) {
                    if (this.spawnCounter >= this.spawnInterval / 2 && Math.abs(this.random.nextInt()) % this.spawnInterval == 1) {
                        this.spawnCounter = 0;
                        this.spawnNote(1);
                    }
                }
                else if (this.spawnCounter >= 5 && Math.abs(this.random.nextInt()) % this.spawnInterval == 1) {
                    this.spawnCounter = 0;
                    this.spawnNote(1);
                }
                // Arrows are moved and judged before the dancers are drawn, so a hit or a drop
                // this update already shows in the poses and bars painted next. A health loss here
                // can set state 7 mid-frame, and the frame still finishes drawing.
                this.updateNotes(g);
                this.renderer.drawStage(this.playerState[IDX_ACTION], this.enemyState[IDX_ACTION], this.playerState[IDX_HEALTH], this.enemyState[IDX_HEALTH], g);
                this.renderer.drawStatus(this.playerState[IDX_SCORE], this.playerState[IDX_HEALTH], this.enemyState[IDX_HEALTH], this.countdown, g);
                this.renderer.drawPanel(0, this.characterIndex, this.playerState[IDX_CHARGE], this.playerState[IDX_COMBO], this.playerState[IDX_MISSES], this.playerState[IDX_ACTION], g);
                this.renderer.drawPanel(1, enemyKind, this.enemyState[IDX_CHARGE], this.enemyState[IDX_COMBO], this.enemyState[IDX_MISSES], this.enemyState[IDX_ACTION], g);
                
                this.updatePlayer(g);
                this.updateEnemy(g);
                if (this.countdown > 0){
					break;
                }
                // time is up: decide the winner by health, then by misses in a row
                this.screenState = 7;
                // The winner's margin is added at 10 points per health point: 30 against 22 adds
                // 80. State 7 then plays the 48-update poses, and the paired pose counters move on
                // to state 9 for a win.
                if (this.playerState[IDX_HEALTH] > this.enemyState[IDX_HEALTH]) {
                    this.playerState[IDX_SCORE] += (this.playerState[IDX_HEALTH] - this.enemyState[IDX_HEALTH]) * 10;
                    this.playerState[IDX_ACTION] = 7;
                    this.playerState[IDX_FRAMES] = 48;
                    this.enemyState[IDX_ACTION] = 8;
                    this.enemyState[IDX_FRAMES] = 48;
                    break;
                }
                // On equal health the player still wins if their current run of drops is no longer
                // than the opponent's. The bonus is then 0, because the difference is 0.
                if (this.playerState[IDX_HEALTH] == this.enemyState[IDX_HEALTH] && this.playerState[IDX_STREAK] <= this.enemyState[IDX_STREAK]) {
                    this.playerState[IDX_SCORE] += (this.playerState[IDX_HEALTH] - this.enemyState[IDX_HEALTH]) * 10;
                    this.playerState[IDX_ACTION] = 7;
                    this.playerState[IDX_FRAMES] = 48;
                    this.enemyState[IDX_ACTION] = 8;
                    this.enemyState[IDX_FRAMES] = 48;
                    break;
                }
                // Otherwise the opponent wins. Player pose 8 and opponent pose 7 lead to state 21.
                this.playerState[IDX_ACTION] = 8;
                this.playerState[IDX_FRAMES] = 48;
                this.enemyState[IDX_ACTION] = 7;
                this.enemyState[IDX_FRAMES] = 48;                
            }
            break;
            // Result state: it keeps painting the scene and running the end poses, while no arrow
            // moves or spawns. The pose counters, not this branch, leave the state.
            case 7: {
                g.setColor(0);
                g.fillRect(0, 0, 176, 208);
                this.renderer.drawStage(this.playerState[IDX_ACTION], this.enemyState[IDX_ACTION], this.playerState[IDX_HEALTH], this.enemyState[IDX_HEALTH], g);
                this.renderer.drawStatus(this.playerState[IDX_SCORE], this.playerState[IDX_HEALTH], this.enemyState[IDX_HEALTH], this.countdown, g);
                this.renderer.drawPanel(0, this.characterIndex, this.playerState[IDX_CHARGE], this.playerState[IDX_COMBO], this.playerState[IDX_MISSES], this.playerState[IDX_ACTION], g);
                this.renderer.drawPanel(1, enemyKind, this.enemyState[IDX_CHARGE], this.enemyState[IDX_COMBO], this.enemyState[IDX_MISSES], this.enemyState[IDX_ACTION], g);
                
                this.updatePlayer(g);
                this.updateEnemy(g);
                break;
            }
            // Round won: banner 1 is drawn for 20 updates without clearing. Then the stage number
            // rises and the state moves to 22.
            case 9: {
                ++this.stateTicks;
                if (this.stateTicks <= 20) {
                    this.renderer.drawBanner(1, 27, 82, g);
                    break;
                }
                this.stateTicks = 0;
                this.stageLevel++;
                this.lastStage = this.stageLevel;
                this.slideOffsetTop = 0;
                this.slideOffsetBottom = 208;
                this.renderer.setBannerImages(false, 0);
                this.screenState = 22;
                break;
            }
            // Draws banner 2 for 21 updates. On the 21st it resets to stage 1, marks an intro as
            // pending and moves to state 22.
            case 20: {
                ++this.stateTicks;
                this.renderer.drawBanner(2, 27, 82, g);
                if (this.stateTicks > 20) {
                    this.stateTicks = 0;
                    this.stageLevel = 1;
                    this.lastStage = this.stageLevel;
                    this.introPending = true;
                    this.renderer.setBannerImages(false, 0);
                    this.screenState = 22;
                    break;
                }
                break;
            }
            // Round lost: banner 2 is drawn for 31 updates. Then lastStage keeps the stage
            // reached, and stageLevel 0 with endingPending marks the run as over before the move
            // to state 22.
            case 21: {
                ++this.stateTicks;
                this.renderer.drawBanner(2, 27, 82, g);
                if (this.stateTicks > 30) {
                    this.stateTicks = 0;
                    this.lastStage = this.stageLevel;
                    this.stageLevel = 0;
                    this.endingPending = true;
                    this.slideOffsetTop = 0;
                    this.slideOffsetBottom = 208;
                    this.renderer.setBannerImages(false, 0);
                    this.screenState = 22;
                    break;
                }
                break;
            }
            // Shows three centred lines of text for 59 updates, then calls midlet.quit on the 60th
            // and on any later update.
            case 22:
                ++this.stateTicks;
                if (this.stateTicks < 60) {
                    g.setColor(0);
                    g.fillRect(0, 0, 176, 208);
                    g.setColor(255, 255, 255);
                    g.setFont(DanceCanvas.fontLarge);
                    // Each line is centred by counting one cjkWidthLarge per character. With a
                    // width of 12, the seven-character line starts at (176 - 84) / 2 = 46. The
                    // anchor 20 is Graphics.TOP | Graphics.LEFT.
                    g.drawString("该版本是试玩版", (176 - 7 * DanceCanvas.cjkWidthLarge) / 2, 40, 20);
                    g.drawString("请下载正式版，谢谢", (176 - 9 * DanceCanvas.cjkWidthLarge) / 2, 70, 20);
                    g.setFont(DanceCanvas.fontSmall);
                    g.drawString("按任意键推出", (176 - 6 * DanceCanvas.cjkWidthSmall) / 2, 170, 20);
                } else {
                    this.midlet.quit();

                }
        }
    }
    
    /**
     * Draws the player with the current pose and frame count, then advances the pose. Poses 1 to 6
     * count FRAMES down and return to idle at 0 with the renderer's frame reset. Poses 7 and 8
     * instead set screenState to 9 or 21 once FRAMES is 0. Drawing comes first, so a step set to
     * FRAMES 4 is drawn with 4, 3, 2 and 1 over its first four updates.
     */
    public void updatePlayer(final Graphics g) {
        this.renderer.drawDancer(this.playerState[IDX_FRAMES], this.playerState[IDX_ACTION], this.playerState[IDX_X], this.playerState[IDX_Y], this.playerState[IDX_WIDTH], this.playerState[IDX_HEIGHT], g);
        if (this.playerState[IDX_ACTION] != 0) {
            if (this.playerState[IDX_ACTION] == 1) {
                if (this.playerState[IDX_FRAMES] > 0) {
                    --this.playerState[IDX_FRAMES];
                }
                else {
                    this.playerState[IDX_ACTION] = 0;
                    this.renderer.playerFrame = 0;
                }
            }
            else if (this.playerState[IDX_ACTION] == 2) {
                if (this.playerState[IDX_FRAMES] > 0) {
                    --this.playerState[IDX_FRAMES];
                }
                else {
                    this.playerState[IDX_ACTION] = 0;
                    this.renderer.playerFrame = 0;
                }
            }
            else if (this.playerState[IDX_ACTION] == 3) {
                if (this.playerState[IDX_FRAMES] > 0) {
                    --this.playerState[IDX_FRAMES];
                }
                else {
                    this.playerState[IDX_ACTION] = 0;
                    this.renderer.playerFrame = 0;
                }
            }
            else if (this.playerState[IDX_ACTION] == 4) {
                if (this.playerState[IDX_FRAMES] > 0) {
                    --this.playerState[IDX_FRAMES];
                }
                else {
                    this.playerState[IDX_ACTION] = 0;
                    this.renderer.playerFrame = 0;
                }
            }
            else if (this.playerState[IDX_ACTION] == 5) {
                if (this.playerState[IDX_FRAMES] > 0) {
                    --this.playerState[IDX_FRAMES];
                }
                else {
                    this.playerState[IDX_ACTION] = 0;
                    this.renderer.playerFrame = 0;
                }
            }
            else if (this.playerState[IDX_ACTION] == 6) {
                if (this.playerState[IDX_FRAMES] > 0) {
                    --this.playerState[IDX_FRAMES];
                }
                else {
                    this.playerState[IDX_ACTION] = 0;
                    this.renderer.playerFrame = 0;
                }
            }
            else if (this.playerState[IDX_ACTION] == 7) {
                if (this.playerState[IDX_FRAMES] > 0) {
                    --this.playerState[IDX_FRAMES];
                }
                else {
                    // FRAMES stays at 0, so this assignment repeats on each update until the state
                    // changes. updateEnemy runs next, and its paired pose 8 sets the same state.
                    this.screenState = 9;
                }
            }
            else if (this.playerState[IDX_ACTION] == 8) {
                if (this.playerState[IDX_FRAMES] > 0) {
                    --this.playerState[IDX_FRAMES];
                }
                else {
                    this.screenState = 21;
                }
            }
        }
    }
    
    /**
     * Same pose cycle for the opponent, with two differences. From idle it may attack. Its end
     * poses also swap the opponent's sprites and stop the music before setting the result state.
     */
    private void updateEnemy(final Graphics g) {
        this.renderer.drawEnemyDancer(this.enemyState[IDX_FRAMES], this.enemyState[IDX_ACTION], this.enemyState[IDX_X], this.enemyState[IDX_Y], this.enemyState[IDX_WIDTH], this.enemyState[IDX_HEIGHT], g);
        if (this.enemyState[IDX_ACTION] == 0) {
            // The opponent attacks only while idle, with at least 15 hits in CHARGE and a chance of
            // 1 in 5 per update. The player loses 5 health, and a fall to 0 ends the round as a
            // loss.
            if (this.enemyState[IDX_CHARGE] >= 15 && Math.abs(this.random.nextInt()) % 5 == 2) {
                // The attack puts the opponent in pose 5 and the player in pose 6 for 8 updates
                // each. With CHARGE 17, it leaves 2.
                this.enemyState[IDX_ACTION] = 5;
                this.enemyState[IDX_CHARGE] -= 15;
                this.enemyState[IDX_FRAMES] = 8;
                this.playerState[IDX_ACTION] = 6;
                this.playerState[IDX_FRAMES] = 8;
                this.playerState[IDX_HEALTH] -= 5;
                if (this.playerState[IDX_HEALTH] <= 0) {
                    this.screenState = 7;
                    this.playerState[IDX_ACTION] = 8;
                    this.playerState[IDX_FRAMES] = 48;
                    this.enemyState[IDX_ACTION] = 7;
                    this.enemyState[IDX_FRAMES] = 48;
                }
            }
        }
        else if (this.enemyState[IDX_ACTION] == 1) {
            if (this.enemyState[IDX_FRAMES] > 0) {
                --this.enemyState[IDX_FRAMES];
            }
            else {
                this.enemyState[IDX_ACTION] = 0;
                this.renderer.enemyFrame = 0;
            }
        }
        else if (this.enemyState[IDX_ACTION] == 2) {
            if (this.enemyState[IDX_FRAMES] > 0) {
                --this.enemyState[IDX_FRAMES];
            }
            else {
                this.enemyState[IDX_ACTION] = 0;
                this.renderer.enemyFrame = 0;
            }
        }
        else if (this.enemyState[IDX_ACTION] == 3) {
            if (this.enemyState[IDX_FRAMES] > 0) {
                --this.enemyState[IDX_FRAMES];
            }
            else {
                this.enemyState[IDX_ACTION] = 0;
                this.renderer.enemyFrame = 0;
            }
        }
        else if (this.enemyState[IDX_ACTION] == 4) {
            if (this.enemyState[IDX_FRAMES] > 0) {
                --this.enemyState[IDX_FRAMES];
            }
            else {
                this.enemyState[IDX_ACTION] = 0;
                this.renderer.enemyFrame = 0;
            }
        }
        else if (this.enemyState[IDX_ACTION] == 5) {
            if (this.enemyState[IDX_FRAMES] > 0) {
                --this.enemyState[IDX_FRAMES];
            }
            else {
                this.enemyState[IDX_ACTION] = 0;
                this.renderer.enemyFrame = 0;
            }
        }
        else if (this.enemyState[IDX_ACTION] == 6) {
            if (this.enemyState[IDX_FRAMES] > 0) {
                --this.enemyState[IDX_FRAMES];
            }
            else {
                this.enemyState[IDX_ACTION] = 0;
                this.renderer.enemyFrame = 0;
            }
        }
        else if (this.enemyState[IDX_ACTION] == 7) {
            if (this.enemyState[IDX_FRAMES] > 0) {
                --this.enemyState[IDX_FRAMES];
            }
            else {
                // Opponent pose 7 pairs with player pose 8, so this is the loss path. updateEnemy
                // runs after updatePlayer in the same update, so the 21 set here matches the
                // player's and stands for the frame.
                this.renderer.setEnemySprites(false, this.characterIndex);
                this.stopMusic();
                this.screenState = 21;
            }
        }
        else if (this.enemyState[IDX_ACTION] == 8) {
            if (this.enemyState[IDX_FRAMES] > 0) {
                --this.enemyState[IDX_FRAMES];
            }
            else {
                // Opponent pose 8 pairs with player pose 7: the win path to state 9.
                this.renderer.setEnemySprites(false, this.characterIndex);
                this.stopMusic();
                this.screenState = 9;
            }
        }
    }
    
    /**
     * Claims the first free slot of the 20. When all slots are in use, no arrow is created. The
     * lane sets the column position, and the row is passed to the renderer with the arrow.
     */
    private void spawnNote(final int owner) {
        for (int i = 0; i < 20; ++i) {
            if (this.fallingNotes[i][IDX_NOTE_ACTIVE] == 0) {
                this.fallingNotes[i][IDX_NOTE_OWNER] = owner;
                final int lane = Math.abs(this.random.nextInt()) % 4;
                final int row = Math.abs(this.random.nextInt()) % 5;
                this.fallingNotes[i][IDX_NOTE_LANE] = lane;
                this.fallingNotes[i][IDX_NOTE_ROW] = row;
                this.fallingNotes[i][IDX_NOTE_ACTIVE] = 1;
                this.fallingNotes[i][IDX_NOTE_SPEED] = 20;
                this.fallingNotes[i][IDX_NOTE_SPAN] = 20;
                this.fallingNotes[i][IDX_NOTE_AGE] = 0;
                this.fallingNotes[i][IDX_NOTE_MARK] = 0;
                this.fallingNotes[i][IDX_NOTE_HIT] = 0;
                if (owner == 0) {
                    // Lanes sit 21 pixels apart. The player's arrows start at x 3, 24, 45 and 66,
                    // the opponent's at 90, 111, 132 and 153, all at y 187 near the bottom.
                    this.fallingNotes[i][IDX_NOTE_X] = 3 + 21 * lane;
                    this.fallingNotes[i][IDX_NOTE_Y] = 187;
                }
                else {
                    this.fallingNotes[i][IDX_NOTE_X] = 90 + 21 * lane;
                    this.fallingNotes[i][IDX_NOTE_Y] = 187;
                }
                // Ends the search, so one call fills at most one slot.
                break;
            }
        }
    }
    
    /**
     * Walks every active arrow once per update: it is drawn where it is, moved 4 pixels up, aged,
     * then judged by its new place. From y 187 an arrow passes 39, 35, 31, 27 and 23, its five
     * updates in the hit zone. It then passes 19 and 15 and is dropped when it reaches 11.
     */
    private void updateNotes(final Graphics g) {
        this.leftHitLane = 0;
        this.rightHitLane = 0;
    notes:
        for (int i = 0; i < 20; ++i) {
            if (this.fallingNotes[i][IDX_NOTE_ACTIVE] == 1) {
                // The arrow is drawn before it moves, so its first frame shows it at y 187. The
                // zone test below uses the position it will be drawn at on the next update.
                this.renderer.drawArrowButton(this.fallingNotes[i][IDX_NOTE_LANE], this.fallingNotes[i][IDX_NOTE_ROW], this.fallingNotes[i][IDX_NOTE_HIT], this.fallingNotes[i][IDX_NOTE_AGE], this.fallingNotes[i][IDX_NOTE_X], this.fallingNotes[i][IDX_NOTE_Y], g);
                this.fallingNotes[i][IDX_NOTE_Y] -= 4;
                ++this.fallingNotes[i][IDX_NOTE_AGE];
                // the note is inside the hit zone
                if (this.fallingNotes[i][IDX_NOTE_Y] <= 41 && this.fallingNotes[i][IDX_NOTE_Y] >= 21) {
                    this.fallingNotes[i][IDX_NOTE_HIT] = 1;
                    if (this.fallingNotes[i][IDX_NOTE_OWNER] == 0) {
                        this.leftHitLane = this.fallingNotes[i][IDX_NOTE_LANE] + 1;
                        // Without a press this update, the arrow just stays marked as hittable. A
                        // press is judged once, at the first player arrow found in the zone.
                        // pendingLane is cleared whether or not that lane held an arrow, so a
                        // wrong-lane press does nothing more.
                        if (this.pendingLane == 0) {
                            continue;
                        }
                        // pendingLane holds lane + 1: left gives 1 (lane 0), up 2 (lane 1), down
                        // 3 (lane 2), right 4 (lane 3). Zero means no press.
                        this.hitNote(this.pendingLane - 1);
                        this.pendingLane = 0;
                    }
                    else {
                        this.rightHitLane = this.fallingNotes[i][IDX_NOTE_LANE] + 1;
                        // The opponent reacts only on the update its arrow is exactly at y 31, the
                        // middle of the five zone positions. It also needs FRAMES at 0, and it
                        // reacts only once per arrow, which MARK records.
                        if (this.fallingNotes[i][IDX_NOTE_Y] != 31 || this.enemyState[IDX_FRAMES] != 0 || this.fallingNotes[i][IDX_NOTE_MARK] != 0) {
                            continue;
                        }
                        this.fallingNotes[i][IDX_NOTE_MARK] = 1;
                        // A step of four updates. It also blocks reactions to other arrows until
                        // it runs out.
                        this.enemyState[IDX_FRAMES] = 4;
                        // the opponent sometimes steps into a wrong lane
                        if (Math.abs(this.random.nextInt()) % this.randomChance < 1) {
                            // Draws lanes until one differs from the arrow's, then shows that
                            // wrong step. The arrow stays active, so it rises out of the zone and
                            // costs the opponent health when it is dropped at y 11.
                            int nextLane;
                            for (nextLane = Math.abs(this.random.nextInt()) % 4; nextLane == this.fallingNotes[i][IDX_NOTE_LANE]; nextLane = Math.abs(this.random.nextInt()) % 4) {}
                            switch (nextLane) {
                                case 0: {
                                    this.enemyState[IDX_ACTION] = 1;
                                    continue notes;
                                }
                                case 1: {
                                    this.enemyState[IDX_ACTION] = 3;
                                    continue notes;
                                }
                                case 2: {
                                    this.enemyState[IDX_ACTION] = 4;
                                    continue notes;
                                }
                                case 3: {
                                    this.enemyState[IDX_ACTION] = 2;
                                    continue notes;
                                }
                                default: {
                                    continue notes;
                                }
                            }
                        }
                        else {
                            // A correct step removes the arrow and scores 20, just as a player hit
                            // does.
                            this.fallingNotes[i][IDX_NOTE_ACTIVE] = 0;
                            this.enemyState[IDX_SCORE] += 20;
                            // Same lane-to-pose mapping as the player's keys: lane 0 (left) is
                            // pose 1, lane 1 is pose 3, lane 2 is pose 4 and lane 3 is pose 2.
                            switch (this.fallingNotes[i][IDX_NOTE_LANE]) {
                                case 0: {
                                    this.enemyState[IDX_ACTION] = 1;
                                    break;
                                }
                                case 1: {
                                    this.enemyState[IDX_ACTION] = 3;
                                    break;
                                }
                                case 2: {
                                    this.enemyState[IDX_ACTION] = 4;
                                    break;
                                }
                                case 3: {
                                    this.enemyState[IDX_ACTION] = 2;
                                    break;
                                }
                            }
                            this.enemyState[IDX_MISSES] = 0;
                            this.enemyState[IDX_STREAK] = 0;
                            ++this.enemyState[IDX_COMBO];
                            ++this.enemyState[IDX_CHARGE];
                            // The opponent's combo bonuses lag the player's by one step: nothing
                            // at 10, 200 at 20, 500 at 30 and 1000 from 40 on. The player gets
                            // 200, 500 and 1000 from 10, 20 and 30.
                            if (this.enemyState[IDX_COMBO] > 0 && this.enemyState[IDX_COMBO] % 10 == 0) {
                                switch (this.enemyState[IDX_COMBO] / 10) {
                                    case 1: {
                                        break;
                                    }
                                    case 2: {
                                        this.enemyState[IDX_SCORE] += 200;
                                        break;
                                    }
                                    case 3: {
                                        this.enemyState[IDX_SCORE] += 500;
                                        break;
                                    }
                                    default: {
                                        this.enemyState[IDX_SCORE] += 1000;
                                        break;
                                    }
                                }
                                // The opponent heals 2 only on every 20th hit in a row, where the
                                // player heals on every 10th, and never above 50: at 49 it becomes
                                // 50.
                                if (this.enemyState[IDX_COMBO] % 20 == 0 && this.enemyState[IDX_HEALTH] < 50) {
                                    this.enemyState[IDX_HEALTH] += 2;
                                    if (this.enemyState[IDX_HEALTH] > 50) {
                                        this.enemyState[IDX_HEALTH] = 50;
                                    }
                                }
                            }
                        }
                    }
                }
                else {
                    // Outside the zone HIT returns to 0, so hitNote no longer accepts the arrow.
                    // Any arrow with y greater than 11, whether still approaching the zone or just
                    // past it, keeps moving.
                    this.fallingNotes[i][IDX_NOTE_HIT] = 0;
                    if (this.fallingNotes[i][IDX_NOTE_Y] > 11) {
                        continue;
                    }
                    // the note left the screen unhit
                    this.fallingNotes[i][IDX_NOTE_ACTIVE] = 0;
                    // A dropped player note costs 1 health and clears COMBO and CHARGE, which count
                    // hits since the last drop. MISSES and STREAK both count dropped notes since
                    // the last hit, and hitNote clears them. At 0 health the round ends at once as
                    // a loss.
                    if (this.fallingNotes[i][IDX_NOTE_OWNER] == 0) {
                        this.playerState[IDX_COMBO] = 0;
                        this.playerState[IDX_CHARGE] = 0;
                        ++this.playerState[IDX_MISSES];
                        ++this.playerState[IDX_STREAK];
                        --this.playerState[IDX_HEALTH];
                        if (this.playerState[IDX_HEALTH] > 0) {
                            continue;
                        }
                        this.screenState = 7;
                        this.playerState[IDX_ACTION] = 8;
                        this.playerState[IDX_FRAMES] = 48;
                        this.enemyState[IDX_ACTION] = 7;
                        this.enemyState[IDX_FRAMES] = 48;
                    }
                    else {
                        this.enemyState[IDX_COMBO] = 0;
                        this.enemyState[IDX_CHARGE] = 0;
                        ++this.enemyState[IDX_MISSES];
                        ++this.enemyState[IDX_STREAK];
                        --this.enemyState[IDX_HEALTH];
                        if (this.enemyState[IDX_HEALTH] >= 1) {
                            continue;
                        }
                        // The opponent's drop mirrors the player's. Its health reaching 0 ends the
                        // round as a win, with the usual pair of 48-update poses.
                        this.screenState = 7;
                        this.playerState[IDX_ACTION] = 7;
                        this.playerState[IDX_FRAMES] = 48;
                        this.enemyState[IDX_ACTION] = 8;
                        this.enemyState[IDX_FRAMES] = 48;
                    }
                }
            }
        }
    }
    
    /**
     * Runs two independent flash slots, left at x 10 and right at x 98. An idle slot starts with a
     * 1 in 10 chance per update and picks one of six frames. A running slot is drawn for 12
     * updates, then frees itself.
     */
    private void updateEffects(final Graphics g) {
        if (this.obstacles[0][IDX_OB_ACTIVE] == 0) {
            if (Math.abs(this.random.nextInt()) % 10 == 0) {
                this.obstacles[0][IDX_OB_X] = 10;
                this.obstacles[0][IDX_OB_Y] = 40;
                this.obstacles[0][IDX_OB_WIDTH] = 41;
                this.obstacles[0][IDX_OB_HEIGHT] = 109;
                this.obstacles[0][IDX_OB_ACTIVE] = 1;
                this.obstacles[0][IDX_OB_FRAME] = Math.abs(this.random.nextInt()) % 6;
                this.obstacles[0][IDX_OB_TTL] = 12;
            }
        }
        else {
            this.renderer.drawEffect(this.obstacles[0][IDX_OB_FRAME], this.obstacles[0][IDX_OB_X], this.obstacles[0][IDX_OB_Y], g);
            --this.obstacles[0][IDX_OB_TTL];
            if (this.obstacles[0][IDX_OB_TTL] <= 0) {
                this.obstacles[0][IDX_OB_ACTIVE] = 0;
            }
        }
        if (this.obstacles[1][IDX_OB_ACTIVE] == 0) {
            if (Math.abs(this.random.nextInt()) % 10 == 0) {
                this.obstacles[1][IDX_OB_X] = 98;
                this.obstacles[1][IDX_OB_Y] = 40;
                this.obstacles[1][IDX_OB_WIDTH] = 41;
                this.obstacles[1][IDX_OB_HEIGHT] = 109;
                this.obstacles[1][IDX_OB_ACTIVE] = 1;
                this.obstacles[1][IDX_OB_FRAME] = Math.abs(this.random.nextInt()) % 6;
                this.obstacles[1][IDX_OB_TTL] = 12;
            }
        }
        else {
            this.renderer.drawEffect(this.obstacles[1][IDX_OB_FRAME], this.obstacles[1][IDX_OB_X], this.obstacles[1][IDX_OB_Y], g);
            --this.obstacles[1][IDX_OB_TTL];
            if (this.obstacles[1][IDX_OB_TTL] <= 0) {
                this.obstacles[1][IDX_OB_ACTIVE] = 0;
            }
        }
    }
    
    private void handleInput(final Graphics g) {
        // pendingLane and flashTimer are updated before any request is handled. A step press
        // therefore sets pendingLane for this update only, and the flash from a hit fades over the
        // next two updates.
        this.pendingLane = 0;
        if (flashTimer > 0) {
            --flashTimer;
        }
        // Only one request is handled per update, in the order fire, left, right, up, down,
        // pause, reset. Each branch returns, so flags not reached stay set for a later update.
        if (this.fireRequested) {
        	
        	
            // The attack is accepted in states 6 and 9. It spends 12 hits counted in CHARGE, which
            // is cleared whenever a player note drops. It is refused while the attack pose 5 is
            // still set.
            if (this.screenState == DanceCanvas.PLAYING || this.screenState == 9) {
                if (this.playerState[IDX_ACTION] == 5) {
                    this.fireRequested = false;
                	return ;
                 }
                if (this.playerState[IDX_CHARGE] < 12) {
                    this.fireRequested = false;
                    return;
                }
                this.playerState[IDX_ACTION] = 5;
                this.playerState[IDX_FRAMES] = 8;
                this.playerState[IDX_CHARGE] -= 12;
                // The opponent enters pose 6 for 8 updates and loses 5 health. At 0 or below the
                // round ends as a win, with the same pair of 48-update poses the time-out uses.
                // The attack does not wait for FRAMES 0, so it can cut into a step.
                this.enemyState[IDX_ACTION] = 6;
                this.enemyState[IDX_FRAMES] = 8;
                this.enemyState[IDX_HEALTH] -= 5;
                if (this.enemyState[IDX_HEALTH] <= 0) {
                    this.screenState = 7;
                    this.playerState[IDX_ACTION] = 7;
                    this.playerState[IDX_FRAMES] = 48;
                    this.enemyState[IDX_ACTION] = 8;
                    this.enemyState[IDX_FRAMES] = 48;
                }
            }
            else if (this.screenState == 3) {
                // Fire on the select screen commits the character. The intro state takes over from
                // the next update, with the text wrapped and the top 176 rows cleared before the
                // background is drawn. Any index other than 0 to 2 gets the fourth text.
                this.screenState = DanceCanvas.CHARACTER_INTRO;
                this.renderer.loadHeadImages(false);
                String introText = null;
                if (this.characterIndex == 0) {
                    introText = "Cool-Boy,从来没人怀疑过他的舞技,一举手,一投足,散发着青春与活力气息";
                }
                else if (this.characterIndex == 1) {
                    introText = "Cool-Girl,前卫是她的代名词,带领现代女孩子走向潮流的最尖端";
                }
                else if (this.characterIndex == 2) {
                    introText = "机械警察,身穿着铁甲,去扑灭罪恶,为市民服务,但有空时也不忘跳跳舞,娱乐娱乐";
                }
                else {
                    introText = "小魔女,刚从黑风森林飞出来的小魔女,衣着朴实,魔法平平,却有一身好”舞”艺";
                }
                this.introLines = this.wrapText(introText);
                g.setColor(0);
                g.fillRect(0, 0, 176, 176);
                this.renderer.drawBackground(g);
            }
            // Fire is cleared even when it was refused or the state ignores it, so a refused
            // attack is not retried on a later update.
            this.fireRequested = false;
            return;
        }
        else if (this.leftRequested) {
            // A step is taken only once the previous pose has run out (FRAMES 0), so presses
            // during a step or an 8-update attack pose are dropped.
            if (this.screenState == DanceCanvas.PLAYING && this.playerState[IDX_FRAMES] == 0) {
                this.playerState[IDX_ACTION] = 1;
                this.playerState[IDX_FRAMES] = 4;
                this.pendingLane = 1;
            }
            else if (this.screenState == 3 && this.characterIndex > 0) {
                --this.characterIndex;
            }
            this.leftRequested = false;
            return;
        }
        else if (this.rightRequested) {
            if (this.screenState == DanceCanvas.PLAYING && this.playerState[IDX_FRAMES] == 0) {
                this.playerState[IDX_ACTION] = 2;
                this.playerState[IDX_FRAMES] = 4;
                this.pendingLane = 4;
            }
            else if (this.screenState == 3 && this.characterIndex < 3) {
                ++this.characterIndex;
            }
            this.rightRequested = false;
            return;
        }
        else {
            // Up and down set lanes 1 and 2. They do nothing on the select screen.
            if (this.upRequested) {
                if (this.screenState == DanceCanvas.PLAYING && this.playerState[IDX_FRAMES] == 0) {
                    this.playerState[IDX_ACTION] = 3;
                    this.playerState[IDX_FRAMES] = 4;
                    this.pendingLane = 2;
                }
                this.upRequested = false;
                return;
            }
            if (this.downRequested) {
                if (this.screenState == DanceCanvas.PLAYING && this.playerState[IDX_FRAMES] == 0) {
                    this.playerState[IDX_ACTION] = 4;
                    this.playerState[IDX_FRAMES] = 4;
                    this.pendingLane = 3;
                }
                this.downRequested = false;
                return;
            }
            if (this.pauseRequested) {
                if (this.screenState == DanceCanvas.PLAYING) {
                }
                this.pauseRequested = false;
                return;
            }
            if (this.resetRequested) {
                this.resetRequested = false;
                return;
            }
            // With no request, a finished pose falls back to idle. The end poses 7 and 8 are kept,
            // so their counters can move the state machine on.
            if (this.playerState[IDX_FRAMES] == 0 && this.playerState[IDX_ACTION] != 7 && this.playerState[IDX_ACTION] != 8) {
                this.playerState[IDX_ACTION] = 0;
            }
            return;
        }
    }
    
    /**
     * Takes the first player arrow in the pressed lane that is inside the hit zone. If none
     * matches, the press has no effect and no penalty. A hit frees the arrow, sets the flash,
     * scores 20, clears the drop counters and raises COMBO and CHARGE.
     */
    private void hitNote(final int userLane) {
        for (int i = 0; i < 20; ++i) {
            if (this.fallingNotes[i][IDX_NOTE_ACTIVE] == 1 && this.fallingNotes[i][IDX_NOTE_HIT] == 1 && this.fallingNotes[i][IDX_NOTE_OWNER] == 0 && this.fallingNotes[i][IDX_NOTE_LANE] == userLane) {
                flashTimer = 2;
                this.fallingNotes[i][IDX_NOTE_ACTIVE] = 0;
                this.playerState[IDX_MISSES] = 0;
                this.playerState[IDX_STREAK] = 0;
                this.playerState[IDX_SCORE] += 20;
                ++this.playerState[IDX_COMBO];
                ++this.playerState[IDX_CHARGE];
                // Every 10th hit in a row adds a bonus and heals 2, up to 50. The 10th hit adds
                // 200, the 20th 500, and the 30th and each later 10th 1000, so hit 30 scores 20 +
                // 1000 = 1020.
                if (this.playerState[IDX_COMBO] > 0 && this.playerState[IDX_COMBO] % 10 == 0) {
                    switch (this.playerState[IDX_COMBO] / 10) {
                        case 1: {
                            this.playerState[IDX_SCORE] += 200;
                            break;
                        }
                        case 2: {
                            this.playerState[IDX_SCORE] += 500;
                            break;
                        }
                        default: {
                            this.playerState[IDX_SCORE] += 1000;
                            break;
                        }
                    }
                    if (this.playerState[IDX_HEALTH] < 50) {
                        this.playerState[IDX_HEALTH] += 2;
                        if (this.playerState[IDX_HEALTH] > 50) {
                            this.playerState[IDX_HEALTH] = 50;
                        }
                    }
                    break;
                }
                // Both breaks stop the search, so one press removes at most one arrow.
                break;
            }
        }
    }
    
    /**
     * Adding the size before subtracting keeps the value non-negative: row 0 of seven wraps to (7
     * + 0 - 1) % 7 = 6.
     */
    public void moveCursorUp() {
        if (this.menuMode == 0) {
            this.mainCursor = (this.mainMenuSize + this.mainCursor - 1) % this.mainMenuSize;
        }
        else {
            this.subCursor = (this.subMenuSize + this.subCursor - 1) % this.subMenuSize;
        }
    }
    
    /**
     * Row 6 of seven wraps to 0. The pause menu wraps at 5 the same way.
     */
    public void moveCursorDown() {
        if (this.menuMode == 0) {
            this.mainCursor = (this.mainCursor + 1) % this.mainMenuSize;
        }
        else {
            this.subCursor = (this.subCursor + 1) % this.subMenuSize;
        }
    }
    
    // closes (direction 0) or opens the black curtain; true once it is done
    private boolean slideCurtain(final int direction, final Graphics g) {
        g.setColor(0);
        if (direction == 0) {
            // Closing grows the top band down and the bottom band up by 4 pixels per call, until
            // both edges meet at 104. The call that finds them met draws nothing and returns true.
            // The bottom band is always 104 high, so once closed it ends exactly at 208.
            if (this.slideOffsetTop >= 104) {
                return true;
            }
            this.slideOffsetTop += 4;
            g.fillRect(0, 0, 176, this.slideOffsetTop);
            if (this.slideOffsetBottom > 104) {
                this.slideOffsetBottom -= 4;
            }
            g.fillRect(0, this.slideOffsetBottom, 176, 104);
        }
        else {
            // Opening reverses this, until the top edge is back at 0 and the bottom edge at 208.
            if (this.slideOffsetTop <= 0) {
                return true;
            }
            this.slideOffsetTop -= 4;
            g.fillRect(0, 0, 176, this.slideOffsetTop);
            if (this.slideOffsetBottom < 208) {
                this.slideOffsetBottom += 4;
            }
            g.fillRect(0, this.slideOffsetBottom, 176, 104);
        }
        return false;
    }
    
    /**
     * Converts the highlighted row into the action code the caller acts on. Main rows 0 to 6 give
     * 0, 1, 6, 8, 2, 3 and 4. Pause rows 0 to 4 give 5, 9, 6, 2 and 4, so codes 2, 4 and 6 can be
     * reached from both menus. A cursor past the listed rows falls through to 4.
     */
    public int getMenuAction() {
        if (this.menuMode == 0) {
            if (this.mainCursor == 0) {
                return 0;
            }
            if (this.mainCursor == 1) {
                this.helpOpened = true;
                return 1;
            }
            if (this.mainCursor == 2) {
                return 6;
            }
            if (this.mainCursor == 3) {
                return 8;
            }
            if (this.mainCursor == 4) {
                return 2;
            }
            return (this.mainCursor == 5) ? 3 : 4;
        }
        else {
            if (this.subCursor == 0) {
                return 5;
            }
            if (this.subCursor == 1) {
                return 9;
            }
            if (this.subCursor == 2) {
                return 6;
            }
            return (this.subCursor == 3) ? 2 : 4;
        }
    }
    
    /**
     * Draws one more line every 11 calls without clearing, so earlier lines stay. It returns true
     * on the call after the last line and resets the position and the list for the next use. An
     * empty list finishes on the first call. introLines must be set beforehand, as the fire
     * handler on the select screen does.
     */
    private boolean showIntroLine(final Graphics g) {
        final int size = this.introLines.size();
        g.setColor(0xFFFFFF);
        g.setFont(DanceCanvas.fontSmall);
        // Centres a line of 10 cjkWidthSmall cells, the most wrapText puts on a line. With a width
        // of 12, this is (176 - 120) / 2 = 28.
        this.textX = (176 - 10 * DanceCanvas.cjkWidthSmall) / 2;
        // textX is recomputed on every call, so only the reset textY of 8 carries into the next
        // use. That first line is drawn 8 pixels down rather than at the starting 16.
        if (this.lineIndex == size) {
            this.lineIndex = 0;
            this.textX = 5;
            this.textY = 8;
            this.introLines = null;
            return true;
        }
        ++this.stateTicks;
        if (this.stateTicks > 10) {
            this.stateTicks = 0;
            g.setColor(0xFFFFFF);
            g.setFont(DanceCanvas.fontSmall);
            g.drawString((String) this.introLines.elementAt(this.lineIndex), this.textX, this.textY, Graphics.LEFT | Graphics.TOP);
            ++this.lineIndex;
            this.textY += DanceCanvas.fontHeight + 1;
        }
        return false;
    }
    
    public void drawMainMenu(final Graphics g) {
        this.renderer.drawMainMenu(this.mainCursor, g);
    }
    
    /**
     * Draws the five-row pause menu centred on a cleared screen. Cursors sit on both sides of the
     * selected row, which is red, and the other rows are green. Rows are fontHeight + 1 apart:
     * with fontHeight 15, the five rows take 80 pixels and start at (208 - 80) / 2 = 64.
     */
    public void drawPauseMenu(final Graphics g) {
        final String[] items = { "继续游戏", "回主菜单", "游戏设置", "游戏帮助", "退出游戏" };
        final int cellWidth = DanceCanvas.cjkWidthSmall;
        final int itemHeight = DanceCanvas.fontHeight + 1;
        final int itemWidth = DanceCanvas.fontSmall.stringWidth(items[0]);
        int startX = (176 - itemWidth) / 2;
        int startY = (208 - itemHeight * items.length) / 2;
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        // The box is sized from the first item's width plus 20 on each side, so every item is
        // treated as that wide. Its height is five font heights.
        this.renderer.drawDialogBox(startX - 20, startY, itemWidth + 40, DanceCanvas.fontHeight * 5, g);
        this.renderer.drawCursor(startX - 20, startY + this.subCursor * itemHeight - 2, g);
        this.renderer.drawCursor(startX + itemWidth + 4, startY + this.subCursor * itemHeight - 2, g);
        g.setFont(DanceCanvas.fontSmall);
        for (int i = 0; i < items.length; ++i) {
            if (this.subCursor == i) {
                g.setColor(0xFF0000);
            }
            else {
                g.setColor(0x00FF00);
            }
            g.drawString(items[i], (176 - DanceCanvas.fontSmall.stringWidth(items[i])) / 2, startY, Graphics.LEFT | Graphics.TOP);
            startY += itemHeight;
        }
    }
    
    /**
     * Draws the two-row settings page after drawOptionSelect(direction). x centres a label of four
     * cjkWidthSmall cells. Each row shows one of two labels, chosen by the current background flag
     * or music state, at y 79 and 113.
     */
    public void drawSettings(final int direction, final Graphics g) {
        final int x = (176 - 4 * DanceCanvas.cjkWidthSmall) / 2;
        final int y = 74;
        this.renderer.drawOptionSelect(direction, g);
        g.setColor(0x00FF00);
        g.setFont(DanceCanvas.fontSmall);
        if (this.backgroundEnabled) {
            g.drawString("关闭背景", x, y + 5, Graphics.LEFT | Graphics.TOP);
        }
        else {
            g.drawString("开启背景", x, y + 5, Graphics.LEFT | Graphics.TOP);
        }
        if (this.soundManager.isMusicEnabled()) {
            g.drawString("关闭音乐", x, y + 39, Graphics.LEFT | Graphics.TOP);
        }
        else {
            g.drawString("开启音乐", x, y + 39, Graphics.LEFT | Graphics.TOP);
        }
    }
    
    /**
     * Draws the help lines for mode 0, or the other list for any other mode, starting at y listY.
     * A 160 by 164 clip at (8, 20) cuts any line outside it. The first line is centred and the
     * rest start at x 8. This method only reads listY, so scrolling means changing it between
     * calls.
     */
    public void drawHelpPage(final int mode, final Graphics g) {
        final String[] help = { "游戏帮助", "游戏玩法：", "在限定的时间结束时", "玩家的受欢迎值高于", "对手的受欢迎值,即", "可过关", "随着关卡的提高速度", "也会加快;", "当玩家连续正确8个", "舞步,玩家的受欢迎", "值加2", "当玩家连续正确12个", "舞步,那可按5键进", "行攻击,使对方的受", "欢迎度减少", "操作方式：", "左/4键:向左踏步", "右/6键:向右踏步", "上/2键:向后踏步", "下/8键:向前踏步", "确定键/5键:进行攻击" };
        final String[] version = { "关于我们", "发行商:", "示例数码娱乐", "集团(示例）", "客服电话:", "000－00000000", "客服信箱:", "support@publisher.example", "公司网址:", "www.publisher.example", "开发商:", "示例软件", "工作室", "公司网址:", "www.developer.example", "开发人员:", "游戏策划:Alex", "程序设计:Sam", "游戏美工:Alex" };
        String[] lines;
        int lineCount;
        if (mode == 0) {
            lineCount = help.length;
            lines = help;
        }
        else {
            lineCount = version.length;
            lines = version;
        }
        int currentY = this.listY;
        this.renderer.drawBackground(g);
        g.setClip(8, 20, 160, 164);
        g.setColor(0xFFFFFF);
        g.setFont(DanceCanvas.fontSmall);
        for (int i = 0; i < lineCount; ++i) {
            if (i == 0) {
                g.drawString(lines[i], (176 - DanceCanvas.fontSmall.stringWidth(lines[i])) / 2, currentY, Graphics.LEFT | Graphics.TOP);
            }
            else {
                g.drawString(lines[i], 8, currentY, Graphics.LEFT | Graphics.TOP);
            }
            // With fontHeight 15, each line takes 16 pixels. The 21 help lines need 336 pixels,
            // and at listY 20 only the first ten fit inside the clip.
            currentY += DanceCanvas.fontHeight + 1;
        }
        g.setClip(0, 0, 176, 208);
    }
    
    public void drawScores(final Graphics g) {
        this.renderer.drawBackground(g);
        this.scoreBoard.drawBoard(g);
    }
    
    // splits the text into lines of at most 10 characters
    public Vector wrapText(String text) {
        final Vector lines = new Vector();
        int index = 0;
        // Cuts fixed 10-character pieces with no regard for punctuation: a 23-character text gives
        // pieces of 10, 10 and 3. An empty text gives an empty Vector, and a null text throws
        // NullPointerException at the equals call.
        while (!text.equals("")) {
            if (text.length() > 10) {
                lines.addElement(text.substring(0, 10));
                text = text.substring(10);
            }
            else {
                lines.addElement(text);
                text = "";
            }
        }
        return lines;
    }
    
    /**
     * Picks one of 21 patterns at random and sets up its target extents and starting steps. Each
     * case zeroes the counter that drawBackgroundEffect tests for that pattern, so an effect
     * starts from nothing. The screenWidth tests choose steps for 176 and 128 pixel widths or a
     * default, and at width 176 the first branch applies.
     */
    private void chooseBackgroundEffect() {
        this.poseIndex = Math.abs(this.random.nextInt()) % 21;
        switch (this.poseIndex) {
            case 0: {
                // Case 0: four vertical strips 44 wide. With step 8 the width runs 8, 17, 27, 38,
                // 50, so five updates draw and the sixth ends the effect.
                this.poseWidth = this.screenWidth >> 2;
                this.poseCount = 4;
                this.poseStepX = (this.poseProgress = (this.poseHeight = (this.poseOffsetY = 0)));
                if (this.screenWidth == 176) {
                    this.poseStepX = 8;
                    break;
                }
                if (this.screenWidth == 128) {
                    this.poseStepX = 2;
                    break;
                }
                this.poseStepX = 3;
                break;
            }
            case 1: {
                // Case 1: four horizontal strips 52 high, each growing down from its own top edge.
                this.poseHeight = this.screenHeight >> 2;
                this.poseCount = 4;
                this.poseOffsetY = (this.poseProgress = (this.poseWidth = 0));
                if (this.screenWidth == 176) {
                    this.poseStepY = 8;
                    break;
                }
                if (this.screenWidth == 128) {
                    this.poseStepY = 2;
                    break;
                }
                this.poseStepY = 3;
                break;
            }
            case 2: {
                // Cases 2 to 4 work against half-screen targets of 88 by 104. Case 2 fills a 2 by
                // 2 grid of cells, case 3 a rectangle growing out of the centre, and case 4 bands
                // from all four edges.
                this.poseWidth = this.screenWidth >> 1;
                this.poseHeight = this.screenHeight >> 1;
                this.poseOffsetY = (this.poseProgress = (this.poseStepX = (this.poseStepY = 0)));
                this.poseCount = 2;
                if (this.screenWidth == 176) {
                    this.poseStepX = 11;
                    this.poseStepY = 13;
                    break;
                }
                if (this.screenWidth == 128) {
                    this.poseStepX = 4;
                    this.poseStepY = 4;
                    break;
                }
                this.poseStepX = 8;
                this.poseStepY = 9;
                break;
            }
            case 3:
            case 4: {
                this.poseWidth = this.screenWidth >> 1;
                this.poseHeight = this.screenHeight >> 1;
                this.poseStepX = (this.poseStepY = (this.poseOffsetY = (this.poseProgress = 0)));
                if (this.screenWidth == 176) {
                    this.poseStepX = 9;
                    this.poseStepY = 11;
                    break;
                }
                if (this.screenWidth == 128) {
                    this.poseStepX = 4;
                    this.poseStepY = 4;
                    break;
                }
                this.poseStepX = 9;
                this.poseStepY = 11;
                break;
            }
            case 5:
            case 6: {
                // Cases 5 and 6 sweep a full-height band across the width, from the left or from
                // the right. The width runs 16, 33, 51, 70, 90, 111, 133, 156, 180, so nine
                // updates draw.
                this.poseWidth = this.screenWidth;
                this.poseStepX = (this.poseProgress = 0);
                if (this.screenWidth == 176) {
                    this.poseStepX = 16;
                    break;
                }
                if (this.screenWidth == 128) {
                    this.poseStepX = 16;
                    break;
                }
                this.poseStepX = 16;
                break;
            }
            // Cases 7 and 8 grow a band from the top or from the bottom by 16, 17 and so on, until
            // it covers 208 rows.
            case 7:
            case 8: {
                this.poseStepY = (this.poseHeight = this.screenHeight);
                this.poseOffsetY = 0;
                this.poseStepY = 16;
                break;
            }
            case 9:
            case 10: {
                // Cases 9 and 10 work against half the height, 104. Case 9 closes bands from the
                // top and bottom, and case 10 opens one from the middle row.
                this.poseHeight = this.centerY;
                this.poseOffsetY = (this.poseStepY = 0);
                this.poseStepY = 8;
                break;
            }
            case 11:
            case 12: {
                // Cases 11 and 12 work against half the width, 88. Case 11 closes bands from both
                // sides, and case 12 opens one from the middle column.
                this.poseWidth = this.centerX;
                this.poseStepX = (this.poseProgress = 0);
                this.poseStepX = 8;
                break;
            }
            case 13:
            case 14: {
                this.poseProgress = 0;
                this.poseOffsetY = 0;
                // Cases 13 and 14 work from the centre point, with steps 11 and 13 at width 176.
                this.poseWidth = this.centerX;
                this.poseHeight = this.centerY;
                if (this.screenWidth == 176) {
                    this.poseStepX = 11;
                    this.poseStepY = 13;
                    break;
                }
                if (this.screenWidth == 128) {
                    this.poseStepY = (this.poseStepX = 8);
                    break;
                }
                this.poseStepX = 11;
                this.poseStepY = 13;
                break;
            }
            case 15:
            case 16:
            case 17:
            case 18: {
                // Cases 15 to 18 target the full screen, 176 by 208, and stop once the height
                // passes 208.
                this.poseStepY = (this.poseHeight = this.screenHeight);
                this.poseOffsetY = (this.poseStepX = 0);
                this.poseStepX = (this.poseProgress = 0);
                this.poseStepX = (this.poseWidth = this.screenWidth);
                if (this.screenWidth == 176) {
                    this.poseStepX = 11;
                    this.poseStepY = 13;
                    break;
                }
                if (this.screenWidth == 128) {
                    this.poseStepY = (this.poseStepX = 8);
                    break;
                }
                this.poseStepX = 11;
                this.poseStepY = 13;
                break;
            }
            // Case 19: four strips 52 high, the even ones growing from the left and the odd ones
            // from the right. With step 22 the width runs 22, 45, 69, 94, 120, 147, 175, 204, so
            // eight updates draw.
            case 19: {
                this.poseProgress = 0;
                this.poseStepX = (this.poseWidth = this.screenWidth);
                this.poseSegments = 4;
                this.poseStepX = (this.poseHeight = this.screenHeight >> 2);
                if (this.screenWidth == 176) {
                    this.poseStepX = 22;
                    break;
                }
                if (this.screenWidth == 128) {
                    this.poseStepX = 8;
                    break;
                }
                this.poseStepX = 8;
                break;
            }
            // Case 20: four slices 44 wide, the even ones growing down from the top and the odd
            // ones up from the bottom, by 26, 27 and so on, until they reach 208.
            case 20: {
                this.poseOffsetY = 0;
                this.poseStepY = (this.poseHeight = this.screenHeight);
                this.poseWidth = this.screenWidth >> 2;
                this.poseSlices = 4;
                if (this.screenWidth == 176) {
                    this.poseStepY = 26;
                    break;
                }
                if (this.screenWidth == 128) {
                    this.poseStepY = 8;
                    break;
                }
                this.poseStepY = 8;
                break;
            }
        }
    }
    
    /**
     * Draws one step of the current pattern. Each rectangle is made by clipping to it and letting
     * fillRandomColor paint the whole screen. The full clip is then restored, so the next
     * rectangle is not limited by the last. Each step also raises the step size by 1, so the edges
     * speed up. Once the tested extent reaches its target, the case draws nothing and sets
     * poseIndex to -1.
     */
    private void drawBackgroundEffect(final Graphics g) {
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        switch (this.poseIndex) {
            case 0: {
                if (this.poseProgress < this.poseWidth) {
                    this.poseProgress += this.poseStepX++;
                    int i = this.poseCount;
                    while (--i >= 0) {
                        g.setClip(this.clipX = i * this.poseWidth, this.clipY = 0, this.clipW = this.poseProgress, this.clipH = this.screenHeight);
                        this.fillRandomColor(g);
                        g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    }
                    break;
                }
                this.poseIndex = -1;
                break;
            }
            case 1: {
                if (this.poseOffsetY < this.poseHeight) {
                    this.poseOffsetY += this.poseStepY++;
                    int i = this.poseCount;
                    while (--i >= 0) {
                        g.setClip(this.clipX = 0, this.clipY = i * this.poseHeight, this.clipW = this.screenWidth, this.clipH = this.poseOffsetY);
                        this.fillRandomColor(g);
                        g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    }
                    break;
                }
                this.poseIndex = -1;
                break;
            }
            case 2: {
                if (this.poseOffsetY < this.poseHeight) {
                    this.poseOffsetY += this.poseStepY++;
                    this.poseProgress += this.poseStepX++;
                    int row = this.poseCount;
                    while (--row >= 0) {
                        int col = this.poseCount;
                        while (--col >= 0) {
                            g.setClip(this.clipX = col * this.poseWidth, this.clipY = row * this.poseHeight, this.clipW = this.poseProgress, this.clipH = this.poseOffsetY);
                            this.fillRandomColor(g);
                            g.setClip(0, 0, this.screenWidth, this.screenHeight);
                        }
                    }
                    break;
                }
                this.poseIndex = -1;
                break;
            }
            case 3: {
                if (this.poseOffsetY < this.poseHeight) {
                    this.poseOffsetY += this.poseStepY++;
                    this.poseProgress += this.poseStepX++;
                    // Case 3 grows a rectangle out from the screen centre (88, 104), twice as wide
                    // and twice as high as the current extents.
                    g.setClip(this.clipX = this.centerX - this.poseProgress, this.clipY = this.centerY - this.poseOffsetY, this.clipW = this.poseProgress << 1, this.clipH = this.poseOffsetY << 1);
                    this.fillRandomColor(g);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    break;
                }
                this.poseIndex = -1;
                break;
            }
            case 4: {
                if (this.poseOffsetY < this.poseHeight) {
                    this.poseOffsetY += this.poseStepY++;
                    this.poseProgress += this.poseStepX++;
                    g.setClip(this.clipX = 0, this.clipY = 0, this.clipW = this.screenWidth, this.clipH = this.poseOffsetY);
                    this.fillRandomColor(g);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    g.setClip(this.clipX = 0, this.clipY = this.screenHeight - this.poseOffsetY, this.clipW = this.screenWidth, this.clipH = this.poseOffsetY);
                    this.fillRandomColor(g);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    // The side bands fill the height between the top and bottom bands. Subtraction
                    // binds tighter than the shift, so the height is (centerY - poseOffsetY) << 1.
                    // At offset 11 that is 186 rows, from y 11 down to 197, which is 208 - 11.
                    g.setClip(this.clipX = 0, this.clipY = this.poseOffsetY, this.clipW = this.poseProgress, this.clipH = this.centerY - this.poseOffsetY << 1);
                    this.fillRandomColor(g);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    g.setClip(this.clipX = this.screenWidth - this.poseProgress, this.clipY = this.poseOffsetY, this.clipW = this.poseProgress, this.clipH = this.centerY - this.poseOffsetY << 1);
                    this.fillRandomColor(g);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    break;
                }
                this.poseIndex = -1;
                break;
            }
            case 5: {
                if (this.poseProgress < this.poseWidth) {
                    this.poseProgress += this.poseStepX++;
                    g.setClip(this.clipX = 0, this.clipY = 0, this.clipW = this.poseProgress, this.clipH = this.screenHeight);
                    this.fillRandomColor(g);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    break;
                }
                this.poseIndex = -1;
                break;
            }
            case 6: {
                if (this.poseProgress < this.poseWidth) {
                    this.poseProgress += this.poseStepX++;
                    g.setClip(this.clipX = this.screenWidth - this.poseProgress, this.clipY = 0, this.clipW = this.poseProgress, this.clipH = this.screenHeight);
                    this.fillRandomColor(g);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    break;
                }
                this.poseIndex = -1;
                break;
            }
            case 7: {
                if (this.poseOffsetY < this.poseHeight) {
                    this.poseOffsetY += this.poseStepY++;
                    g.setClip(this.clipX = 0, this.clipY = 0, this.clipW = this.screenWidth, this.clipH = this.poseOffsetY);
                    this.fillRandomColor(g);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    break;
                }
                this.poseIndex = -1;
                break;
            }
            case 8: {
                if (this.poseOffsetY < this.poseHeight) {
                    this.poseOffsetY += this.poseStepY++;
                    g.setClip(this.clipX = 0, this.clipY = this.screenHeight - this.poseOffsetY, this.clipW = this.screenWidth, this.clipH = this.poseOffsetY);
                    this.fillRandomColor(g);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    break;
                }
                this.poseIndex = -1;
                break;
            }
            case 9: {
                if (this.poseOffsetY < this.poseHeight) {
                    this.poseOffsetY += this.poseStepY++;
                    g.setClip(this.clipX = 0, this.clipY = 0, this.clipW = this.screenWidth, this.clipH = this.poseOffsetY);
                    this.fillRandomColor(g);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    g.setClip(this.clipX = 0, this.clipY = this.screenHeight - this.poseOffsetY, this.clipW = this.screenWidth, this.clipH = this.poseOffsetY);
                    this.fillRandomColor(g);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    break;
                }
                this.poseIndex = -1;
                break;
            }
            case 10: {
                if (this.poseOffsetY < this.poseHeight) {
                    this.poseOffsetY += this.poseStepY++;
                    g.setClip(this.clipX = 0, this.clipY = this.poseHeight - this.poseOffsetY, this.clipW = this.screenWidth, this.clipH = this.poseOffsetY << 1);
                    this.fillRandomColor(g);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    break;
                }
                this.poseIndex = -1;
                break;
            }
            case 11: {
                if (this.poseProgress < this.poseWidth) {
                    this.poseProgress += this.poseStepX++;
                    g.setClip(this.clipX = 0, this.clipY = 0, this.clipW = this.poseProgress, this.clipH = this.screenHeight);
                    this.fillRandomColor(g);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    g.setClip(this.clipX = this.screenWidth - this.poseProgress, this.clipY = 0, this.clipW = this.poseProgress, this.clipH = this.screenHeight);
                    this.fillRandomColor(g);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    break;
                }
                this.poseIndex = -1;
                break;
            }
            case 12: {
                if (this.poseProgress < this.poseWidth) {
                    this.poseProgress += this.poseStepX++;
                    g.setClip(this.clipX = this.poseWidth - this.poseProgress, this.clipY = 0, this.clipW = this.poseProgress << 1, this.clipH = this.screenHeight);
                    this.fillRandomColor(g);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    break;
                }
                this.poseIndex = -1;
                break;
            }
            case 13: {
                if (this.poseOffsetY < this.poseHeight) {
                    this.poseOffsetY += this.poseStepY++;
                    this.poseProgress += this.poseStepX++;
                    // Case 13 draws a cross. A full-width band grows out from the middle row, and
                    // a centred column 2 × poseProgress wide fills the space above and below it.
                    g.setClip(this.clipX = 0, this.clipY = this.poseHeight - this.poseOffsetY, this.clipW = this.screenWidth, this.clipH = this.poseOffsetY << 1);
                    this.fillRandomColor(g);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    g.setClip(this.clipX = this.poseWidth - this.poseProgress, this.clipY = 0, this.clipW = this.poseProgress << 1, this.clipH = this.poseHeight - this.poseOffsetY);
                    this.fillRandomColor(g);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    g.setClip(this.clipX = this.poseWidth - this.poseProgress, this.clipY = this.poseHeight + this.poseOffsetY, this.clipW = this.poseProgress << 1, this.clipH = this.poseHeight - this.poseOffsetY);
                    this.fillRandomColor(g);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    break;
                }
                this.poseIndex = -1;
                break;
            }
            case 14: {
                if (this.poseProgress < this.poseWidth) {
                    // Case 14 grows four corner rectangles together and ends on poseProgress
                    // reaching 88. At width 176 both extents pass their targets on the seventh
                    // update, at 98 and 112.
                    this.poseOffsetY += this.poseStepY++;
                    this.poseProgress += this.poseStepX++;
                    int width = this.poseProgress;
                    int height = this.poseOffsetY;
                    g.setClip(this.clipX = 0, this.clipY = 0, this.clipW = width, this.clipH = height);
                    this.fillRandomColor(g);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    g.setClip(this.clipX = 0, this.clipY = this.screenHeight - this.poseOffsetY, this.clipW = width, this.clipH = height);
                    this.fillRandomColor(g);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    g.setClip(this.clipX = this.screenWidth - this.poseProgress, this.clipY = 0, this.clipW = width, this.clipH = height);
                    this.fillRandomColor(g);
                    g.setClip(0, 0, this.screenWidth, this.screenWidth);
                    g.setClip(this.clipX = this.screenWidth - this.poseProgress, this.clipY = this.screenHeight - this.poseOffsetY, this.clipW = width, this.clipH = height);
                    this.fillRandomColor(g);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    break;
                }
                this.poseIndex = -1;
                break;
            }
            case 15: {
                if (this.poseOffsetY < this.poseHeight) {
                    this.poseOffsetY += this.poseStepY++;
                    this.poseProgress += this.poseStepX++;
                    // Cases 15 to 18 each grow a rectangle out of one corner: bottom-left,
                    // bottom-right, top-left and top-right.
                    g.setClip(this.clipX = 0, this.clipY = this.screenHeight - this.poseOffsetY, this.clipW = this.poseProgress, this.clipH = this.poseOffsetY);
                    this.fillRandomColor(g);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    break;
                }
                this.poseIndex = -1;
                break;
            }
            case 16: {
                if (this.poseOffsetY < this.poseHeight) {
                    this.poseOffsetY += this.poseStepY++;
                    this.poseProgress += this.poseStepX++;
                    g.setClip(this.clipX = this.poseWidth - this.poseProgress, this.clipY = this.poseHeight - this.poseOffsetY, this.clipW = this.poseProgress, this.clipH = this.poseOffsetY);
                    this.fillRandomColor(g);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    break;
                }
                this.poseIndex = -1;
                break;
            }
            case 17: {
                if (this.poseOffsetY < this.poseHeight) {
                    this.poseOffsetY += this.poseStepY++;
                    this.poseProgress += this.poseStepX++;
                    g.setClip(this.clipX = 0, this.clipY = 0, this.clipW = this.poseProgress, this.clipH = this.poseOffsetY);
                    this.fillRandomColor(g);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    break;
                }
                this.poseIndex = -1;
                break;
            }
            case 18: {
                if (this.poseOffsetY < this.poseHeight) {
                    this.poseOffsetY += this.poseStepY++;
                    this.poseProgress += this.poseStepX++;
                    g.setClip(this.clipX = this.screenWidth - this.poseProgress, this.clipY = 0, this.clipW = this.poseProgress, this.clipH = this.poseOffsetY);
                    this.fillRandomColor(g);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    break;
                }
                this.poseIndex = -1;
                break;
            }
            case 19: {
                if (this.poseProgress < this.poseWidth) {
                    this.poseProgress += this.poseStepX++;
                    int i = this.poseSegments;
                    while (--i >= 0) {
                        // The even strips grow from the left edge and the odd ones from the right.
                        if ((i & 0x1) == 0x0) {
                            g.setClip(this.clipX = 0, this.clipY = i * this.poseHeight, this.clipW = this.poseProgress, this.clipH = this.poseHeight);
                        }
                        else {
                            g.setClip(this.clipX = this.screenWidth - this.poseProgress, this.clipY = i * this.poseHeight, this.clipW = this.poseProgress, this.clipH = this.poseHeight);
                        }
                        this.fillRandomColor(g);
                        g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    }
                    break;
                }
                this.poseIndex = -1;
                break;
            }
            case 20: {
                if (this.poseOffsetY < this.poseHeight) {
                    this.poseOffsetY += this.poseStepY++;
                    int i = this.poseSlices;
                    while (--i >= 0) {
                        if ((i & 0x1) == 0x0) {
                            g.setClip(this.clipX = i * this.poseWidth, this.clipY = 0, this.clipW = this.poseWidth, this.clipH = this.poseOffsetY);
                        }
                        else {
                            // The odd slices are anchored at the bottom, because their top is
                            // poseHeight - poseOffsetY.
                            g.setClip(this.clipX = i * this.poseWidth, this.clipY = this.poseHeight - this.poseOffsetY, this.clipW = this.poseWidth, this.clipH = this.poseOffsetY);
                        }
                        this.fillRandomColor(g);
                        g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    }
                    break;
                }
                this.poseIndex = -1;
                break;
            }
        }
    }
    
    /**
     * Picks each RGB component from 0 to 255 and fills the full screen. Only the current clip
     * rectangle is actually painted, which the effect cases rely on.
     */
    private void fillRandomColor(final Graphics g) {
        g.setColor(Math.abs(this.random.nextInt()) % 256, Math.abs(this.random.nextInt()) % 256, Math.abs(this.random.nextInt()) % 256);
        g.fillRect(0, 0, 176, 208);
    }
    
    /**
     * Passes stageLevel, which state 2 has already set for the round, to choose the music.
     */
    public void startMusic() {
        this.soundManager.startMusic(this.stageLevel);
    }
    
    /**
     * Called when the opponent's end pose runs out, before the result state is set.
     */
    public void stopMusic() {
        this.soundManager.stopMusic();
    }
    
    public void toggleMusic() {
        this.soundManager.toggleMusic();
    }
}
