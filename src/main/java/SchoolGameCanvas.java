/*
 * Runs a small catch-the-answer learning game on a MIDP GameCanvas. One worker thread in run steps
 * a state machine through a logo animation, staged asset loading, a sound prompt, the menus, an ad
 * fetch, play and the end screens, and repaints after each step. keyPressed and keyReleased run on
 * the UI thread and change the same fields without locking. During play, setupRound builds a
 * question and five falling answer columns, updateGame moves them and the student sprite and
 * scores catches, and paint draws whatever state and menuState select. Level 0 uses letters, level
 * 1 sums and differences, level 2 products and quotients, and number ranges widen at fixed round
 * counts. Per-level high scores are read from and saved to a HighScoreStore, and sound comes from
 * two MMAPI players.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Runnable supplies the loop of the single game thread. PlayerListener is implemented with an
 * empty callback, so player events are received and ignored.
 */
public final class SchoolGameCanvas extends GameCanvas
implements Runnable, PlayerListener {

    /**
     * Owning MIDlet. Its mainAppFlag gates run, which only advances the state machine while the
     * flag is 1 or 3. This class sets the flag to 2 on hide or on an unsupported width, and to 3
     * in showNotify.
     */
    private FunSchool mainInstance;

    private Thread gameThread;

    /**
     * Starts empty and first holds the ad request address, then the link extracted from the reply.
     * Once both ad fields hold usable values, later visits to state 403 skip the text request and
     * only download the image again.
     */
    String adUrl = "";
    private String adImageUrl = "";
    private Image adImage;

    /**
     * Progress counter for loadAssets. Each listed value loads one batch and advances it, and any
     * unlisted value runs the final layout step.
     */
    private int loadStep;


    /**
     * Sub-screen of state 2: 0 main menu, 1 level select, 2 sound options, 3 tutorial, 7 credits.
     */
    private int menuState = 0;


    /**
     * Top-level screen: 0 logo, 10 loading, 1 sound prompt, 2 menus, 3 play, 4 new high score, 5
     * game over, 6 unsupported width, 401 ad, 402 and 403 ad loading, 405 no connection, 406 exit.
     */
    private int state;
    /**
     * Set when an end screen is left. The next Start selection then resets every game field before
     * the level choice.
     */
    private boolean needsReset = false;
    /**
     * True after play is interrupted. It makes the main menu draw the Resume row (menuBars[4]) and
     * let the cursor reach it, and it also forces a reset on Start.
     */
    private boolean pausedFromGame = false;

    private boolean stopped = false;       	  // Flag to stop the game thread
    /**
     * Counts game ticks and is zeroed by the Start reset. Every tick where it is a multiple of
     * 1000, including 0, run calls releaseSplash.
     */
    private int frameCounter = 0;

    /**
     * Non-null only after startSound obtained a VolumeControl. The code uses it as the test that
     * both players exist before starting or closing them.
     */
    private VolumeControl effectVolume;       // VolumeControl for sound
    private VolumeControl musicVolume;

    private Font font;

    /**
     * Created and loaded in the constructor. Its three record fields are parsed at load step 50,
     * and saveRecord writes slot 1, 2 or 3 for levels 0, 1 and 2.
     */
    private HighScoreStore scoreStore;


    /* Splash resources */
    private Sprite logoBackground;


    /**
     * Company logo centred on screen, shown during the state-0 animation.
     */
    private Sprite companyLogo;
    /**
     * Letter sprites G, A, M, E and S start off the right edge and slide in one after another
     * during state 0.
     */
    private Sprite logoLetterG;
    private Sprite logoLetterA;
    private Sprite logoLetterM;
    private Sprite logoLetterE;
    private Sprite logoLetterS;
    /**
     * Frames held after the last letter has stopped. At 80 the splash sprites are dropped and
     * loading begins.
     */
    private int logoFrames;

    /**
     * Splash picture drawn during state 10 once load step 0 has run. releaseSplash clears it in
     * the menu state.
     */
    private Sprite splashImage;

    /* Buttons */

    private Sprite yesIcon;

    /**
     * Back button drawn in the level select, tutorial and credits screens, placed bottom right in
     * the final load step.
     */
    private Sprite backButton;
    private Sprite quitButton;


    /* Menu resources */
    private Sprite menuBackground;
    /**
     * Credits picture drawn in menuState 7 and centred in the final load step.
     */
    private Sprite creditsText;

    /**
     * Resume label centred on menuBars[4], drawn only after play was interrupted.
     */
    private Sprite resumeButton;
    /**
     * Pause icon drawn bottom right during play.
     */
    private Sprite pauseIcon;


    /**
     * Label sprites for the main menu rows. The final load step centres each one on its bar: Start
     * on bar 0, Options on 1, Tutorial on 2, Credits on 3. Quit sits bottom left.
     */
    private Sprite startButton;
    private Sprite optionsButton;
    private Sprite tutorialButton;
    private Sprite quitMenuButton;
    private Sprite creditsButton;


    /**
     * Level select labels centred on bars 5 to 7. marksButton heads the high-score column.
     */
    private Sprite elementaryButton;
    private Sprite middleButton;
    private Sprite highButton;
    private Sprite marksButton;

    /**
     * Eight copies of one bar image so each can hold its own position. 0 to 3 are the main rows, 4
     * is the Resume row, 5 to 7 are the level rows. Cursor navigation compares the cursor's y with
     * these bars' y values.
     */
    private Sprite[] menuBars = new Sprite[8];


    /**
     * Tutorial picture drawn in menuState 3.
     */
    private Sprite tutorialText;

    /**
     * Speaker icon and yes/no buttons for the sound prompt and the sound options screen. The
     * cursor's y is compared with the yes and no buttons' y to tell which one is chosen.
     */
    private Sprite speakerIcon;
    private Sprite yesButton;
    private Sprite noButton;

    /**
     * Life indicator, 66x18 frames. Frame 0 shows three lives, 1 shows two, 2 shows one.
     */
    private Sprite lifeBar;
    /**
     * Feedback marks for a right or wrong catch. Each is placed above the student and floats
     * upward in paint.
     */
    private Sprite correctMark;
    private Sprite wrongMark;

    /**
     * Set when a mark is shown. paint counts the matching timer to 15 frames and then hides the
     * mark.
     */
    private boolean correctShowing = false;
    private boolean wrongShowing = false;
    private short correctTimer = 0;
    private short wrongTimer = 0;


    /* Game resources */
    private Sprite gameBackground;
    /**
     * Student and teacher animation sprites. The student's reference pixel is its centre, and
     * movement and boundary checks go through it.
     */
    private Sprite student;
    private Sprite teacher;

    /**
     * Horizontal pixels the student moves per game tick while left or right is held.
     */
    private int moveStep = 8;

    /**
     * Fall speed in pixels per tick, chosen each tick from baseSpeed or fastSpeed. setupRound
     * changes baseSpeed as rounds pass, and fastSpeed is used while down is held.
     */
    private int currentSpeed = 2;
    private int baseSpeed = 2;
    private int fastSpeed = 10;
    private boolean fastFall = false;

    private short animTicks = 0; 		  // Used to count animation ticks


    /**
     * Score and remaining lives. A catch of the right column adds a point. A wrong catch, or a
     * round where everything falls past, costs a life, and 0 lives ends the game.
     */
    private int score=0;
    private int lives =3;

    /**
     * Operands shown on the board. answerIndex is the column (0 to 4) holding the right answer.
     * operatorIndex 0 means plus or times, 1 means minus or divide.
     */
    private int operandA = 5;
    private int operandB = 12;
    private int answerIndex=0;
    private int operatorIndex = 0;


    private int answerValue;		// Correct answer of the current round
    private int resultValue;		// Result of operation
    private int questionType;	     	// 0 is to ask operandA, 1 is to ask operandB, 2 is to ask result

    /**
     * Ten digit templates, 0 to 9. Each falling digit is a new Sprite built from one of them, so
     * each has its own position.
     */
    private Sprite[] digitSprites;

    /**
     * One value per answer column, filled by setupRound. Its entries are kept distinct within a
     * round.
     */
    private int[] answerValues;

    /**
     * Five columns times three digit places. Index i holds the ones digit (or the letter) of
     * column i, i+5 its tens, i+10 its hundreds. Letter rounds use only 0 to 4.
     */
    private Sprite[] problemSprites = new Sprite[15];
    /**
     * Same indexing as problemSprites. An entry is true while that sprite is in play and not yet
     * below the student.
     */
    private boolean[] spriteActive =new boolean[15];

    /**
     * Panel shown in play before the first round starts.
     */
    private Sprite startTestSprite;

    /**
     * startRequested is set by FIRE to start the first round. roundReady stays true afterwards so
     * a new round is set up on every tick where none is active. roundActive is true while the
     * answers fall.
     */
    private boolean startRequested = false;
    private boolean roundReady = false;
    private boolean roundActive = false;

    /**
     * Operand range for arithmetic rounds. nextInt(maxNumber) with rejection below minNumber
     * yields minNumber to maxNumber-1. minAnswer and maxAnswer bound the wrong answers.
     */
    private int maxNumber = 6;
    private int minNumber = 1;
    private int minAnswer = 1;
    private int maxAnswer = 1;

    //0 is elementary, 1 is middle school and 2 is high school
    private short difficulty = 2;

    //counter of played rounds, used to raise the difficulty
    private short roundCount = 0;

    /**
     * Per column, whether the value needs a tens or a hundreds digit sprite, which decides which
     * extra sprites move, draw and get placed.
     */
    private boolean[] hasTens = new boolean[5];
    private boolean[] hasHundreds = new boolean[5];


    /* Language Resources */
    private Sprite[] letterSprites = new Sprite[26];

    /**
     * Uppercase letters are drawn on the board as the letter to catch.
     */
    private char[] upperLetters = {'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z'};

    /**
     * Lowercase letters build the image file names loaded at step 60.
     */
    private char[] lowerLetters = {'a','b','c','d','e','f','g','h','i','j','k','l','m','n','o','p','q','r','s','t','u','v','w','x','y','z'};

    /**
     * Best score per level. Loaded at step 50, updated when a game ends, and shown in the level
     * select.
     */
    private int highScoreElementary = 0;
    private int highScoreMiddle = 0;
    private int highScoreHigh = 0;


    /* Sound resources */
    private Player sfxPlayer = null;
    /**
     * Looping music player. Replaced on each startSound call and closed when play is paused, reset
     * or over.
     */
    private Player bgmPlayer = null;
    /**
     * Either 10 or 0, set by the sound prompt. startSound multiplies it by 8, giving level 80 or 0
     * on the VolumeControl scale of 0 to 100.
     */
    private int volumeLevel = 10;


    /**
     * Set to 2 when the ad fetch in state 403 finishes. Key -6 opens the ad link only at that
     * value.
     */
    private int linkState = 0;
    /**
     * Counts paints of the start panel. FIRE starts play only after more than 10, so one press
     * cannot both choose a level and start a round.
     */
    private int idleFrames = 0;

    /**
     * Menu arrow. It is always placed at a row's top y, which keyPressed compares with bar and
     * button positions.
     */
    private Sprite cursor;

    /**
     * Set on left or right press, one clearing the other. Any key release in play clears both.
     */
    private boolean moveRight = false;
    private boolean moveLeft = false;

    /**
     * Three generators: random for operators, operands, the answer column and wrong answers,
     * questionRandom for which term is hidden, letterRandom for the target letter.
     */
    private Random random = new Random();
    private Random questionRandom = new Random();
    private Random letterRandom = new Random();

    /* General Buttons */

    private Sprite goButton;
    /**
     * Go and skip labels drawn on the ad screen near the bottom corners.
     */
    private Sprite skipButton;

    /**
     * Image drawn bottom right in the main menu, next to the key -7 action there.
     */
    private Sprite facebookSprite;

    /**
     * State saved when an unsupported width arrives, restored when the width returns to 240.
     */
    private int savedState;
    /**
     * Last key code, checked for -7 after the -6 check fails.
     */
    private int lastKeyCode;


    /**
     * Loads high scores, then builds the logo sprites with the letters off the right edge at y
     * 240. A starts 19 px after the edge, M 23 px after A, E after M's width plus 27, S 31 px
     * after E. It then shows the canvas, picks the font and starts the thread last, so run sees
     * every field already set.
     */
    public SchoolGameCanvas(FunSchool mainInstance)
    {
        // GameCanvas(false) keeps key events going to keyPressed and keyReleased, which drive all
        // input here.
        super(false);

        // A failure while loading records is swallowed. If the store cannot be created, scoreStore
        // stays null and load step 50 catches the resulting exception.
        try {
            scoreStore = new HighScoreStore();
            scoreStore.loadRecords();

        } catch (Exception e) {
        }

        this.mainInstance = mainInstance;
        // The drawing code uses fixed coordinates for a 240x320 screen, so the canvas takes the
        // full display.
        setFullScreenMode(true);

        state = 0;
        try  {
            logoBackground = new Sprite(Image.createImage("/res/logo/logo.jpg"));

            companyLogo = new Sprite(Image.createImage("/res/logo/stepore.png"));
            // Centred horizontally, and 50 px below the vertical centre.
            companyLogo.setPosition(getWidth()/2-companyLogo.getWidth()/2,getHeight()/2-companyLogo.getHeight()/2+50);

            logoLetterG = new Sprite(Image.createImage("/res/logo/g.png"));
            // x equal to the screen width puts G just off the right edge. The others follow at
            // offsets, so they arrive in order.
            logoLetterG.setPosition(getWidth(),240);
            logoLetterA = new Sprite(Image.createImage("/res/logo/a.png"));
            logoLetterA.setPosition(getWidth()+19,240);
            logoLetterM = new Sprite(Image.createImage("/res/logo/m.png"));
            logoLetterM.setPosition(logoLetterA.getX()+23,240);
            logoLetterE = new Sprite(Image.createImage("/res/logo/e.png"));
            logoLetterE.setPosition(logoLetterM.getX()+logoLetterM.getWidth()+27,240);
            logoLetterS = new Sprite(Image.createImage("/res/logo/s.png"));
            logoLetterS.setPosition(logoLetterE.getX()+31,240);


        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // The canvas must be current before run starts painting.
        Display.getDisplay(mainInstance).setCurrent(this);

        loadStep = 0;

        font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);

        // Create the game thread
        if (gameThread == null)
        gameThread = new Thread(this);

        // The thread starts only after all fields are initialised. Field initialisers run before
        // the constructor body, so gameThread is null at the check above.
        gameThread.start();

    }

    /**
     * Any width other than 240 hides play, saves the state and shows the state-6 message with the
     * flag at 2, which stops run from advancing. A later width of 240 while in state 6 restores
     * the saved state and sets the flag back to 3. Widths of 240 in other states do nothing.
     */
    protected final void sizeChangedMainApp(int w, int h) {
        if(w != 240) {
            hideNotify();
            savedState = state;
            mainInstance.mainAppFlag = 2;
            state = 6;
            return;
        } else if(w == 240 && state == 6) {
            state = savedState;
            showNotify();
        }

    }
    /**
     * Acts only during play. It pauses through the MIDlet and switches to the main menu with the
     * cursor on the Resume row, marking the game as paused. When players exist it also closes the
     * music and cancels the running round. It takes back one round and one point, neither going
     * below zero, for example roundCount 8 and score 5 become 7 and 4.
     */
    public final void hideNotify() {
        if(state == 3) {
            mainInstance.mainAppFlag = 2;
            mainInstance.pauseLock();
            mainInstance.notifyPaused();
            cursor.setPosition(menuBars[4].getX()-cursor.getWidth()-10, menuBars[4].getY());
            state = 2;
            menuState = 0;
            pausedFromGame = true;
            if (effectVolume != null) {

                // A closed Player cannot start again, so Resume calls startSound to build new
                // players.
                bgmPlayer.close();
                roundActive = false;
                if (roundCount>0)
                roundCount = (short) (roundCount-1);
                if (score>0)
                score--;
            }
        }


    }

    /**
     * Flag 3 lets run continue, so screens keep updating after the canvas is shown again.
     */
    public final void showNotify() {
        mainInstance.mainAppFlag = 3;
    }

    /**
     * run checks the flag at the top of each pass and ends after the current pass. Clearing
     * gameThread only drops the reference.
     */
    final synchronized void stopThread() {
        stopped = true; 		 // Flag that we're done
        gameThread = null; 
    }

    /**
     * Loops until stopThread is called. Each pass handles one step of the current state and then
     * repaints. Per-state sleeps pace the screens: 30 ms for the logo, 10 ms while loading, 70 ms
     * on the sound prompt, 50 ms per game tick, none in the other states.
     */
    public final void run() {
        while (!stopped) {
            // While the flag is anything other than 1 or 3, the loop keeps cycling without
            // updating or repainting.
            if ((mainInstance.mainAppFlag == 1) || (mainInstance.mainAppFlag == 3)) {

                try  {
                    switch (state) {
                        // Logo animation: each letter moves 5 px left per pass until it sits just
                        // right of its left neighbour. G stops 55 px right of the logo's left
                        // edge, and S overlaps E by 5 px.
                        case 0:
                            try  {
                                if (logoLetterG.getX()>companyLogo.getX()+55)
                                logoLetterG.move(-5,0);
                                if (logoLetterA.getX()>logoLetterG.getX()+logoLetterG.getWidth()+2)
                                logoLetterA.move(-5,0);
                                if (logoLetterM.getX()>logoLetterA.getX()+logoLetterA.getWidth())
                                logoLetterM.move(-5,0);
                                if (logoLetterE.getX()>logoLetterM.getX()+logoLetterM.getWidth())
                                logoLetterE.move(-5,0);
                                if (logoLetterS.getX()>logoLetterE.getX()+logoLetterE.getWidth()-5)
                                logoLetterS.move(-5,0);
                                else if (logoFrames<80) {
                                    logoFrames++;
                                } else {

                                    // Dropping these references lets their images be collected.
                                    // paint only draws them in state 0, which is never entered
                                    // again.
                                    logoBackground = null;
                                    companyLogo = null;
                                    logoLetterG = null;
                                    logoLetterA = null;
                                    logoLetterM = null;
                                    logoLetterE = null;
                                    logoLetterS = null;
                                    state = 10;
                                }

                                Thread.sleep(30);
                            } catch (Exception e)  {
                                System.out.println("Exception1 : " + e);
                            }
                            break;
                        // Loading: one loadAssets batch per pass. If a batch throws, loadStep is
                        // not advanced and the same batch runs again on the next pass.
                        case 10:
                            releaseSplash();

                            try  {
                                loadAssets();
                            } catch (Exception e)  {
                                System.out.println("Exception in Loading Data11111111111...: " + loadStep);
                            }
                            try {
                                Thread.sleep(10);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            break;
                        // Sound prompt. Only the pacing sleep runs here, and keyPressed does the
                        // work.
                        case 1:
                            releaseSplash();

                            // Update the menu state
                            try  {
                                Thread.sleep(70);
                            } catch (Exception e)  {
                                System.out.println("wekjyweiuryiuweryiuew   " + e);

                            }
                            break;
                        case 2:
                            releaseSplash();
                            break;
                        // Play: updateGame advances one tick, then sleeps 50 ms. At baseSpeed 2 an
                        // answer falls about 2 px every 50 ms, roughly 40 px per second, and
                        // holding down raises this to 10 px per tick.
                        case 3:
                            if (frameCounter%1000 == 0) {
                                releaseSplash();
                            }
                            // Update the game state
                            try  {
                                updateGame();
                                Thread.sleep(50);
                                frameCounter++;
                            } catch (Exception e)  {
                                System.out.println("problem in game update " + e);
                            }

                            break;
                        // The ad screen changes only through keys, or through paint switching to
                        // 405 when there is no image.
                        case 401: //Link display state

                            break;
                        // 402 exists so one repaint shows Loading before the blocking fetch in
                        // 403.
                        case 402: //Loading Link Screen Link display state

                            state = 403;
                            break;
                        // Ad fetch, run on the game thread, so no other state advances until it
                        // returns. The text request runs only while a URL is missing or equals
                        // xmlerror.
                        case 403: //Fetch the ad

                            String inputLine="Display................";

                            HttpTextFetcher textFetcher=new HttpTextFetcher();

                            if( adUrl.equals("") || adImageUrl.equals("") || adUrl.equals("xmlerror") || adImageUrl.equals("xmlerror")) {

                                {
                                    adUrl="http://m2m1.inner-active.com/simpleM2M/clientRequestAd?aid=YOUR_APP_ID&v=Sm2m-1.5.1&w=240&h=320&po=551&test=true";

                                    try {
                                        // If the request throws, inputLine keeps the text it was
                                        // set to above, and the extraction below runs on that.
                                        inputLine = textFetcher.fetchText(adUrl);
                                    } catch(Exception e) {
                                        e.printStackTrace();
                                    }

                                    System.out.println(inputLine);

                                    // The link and image address come from the text between the
                                    // given tags of the reply.
                                    adUrl = HttpTextFetcher.extractBetween(inputLine, "<tns:URL>", "</tns:URL>");
                                    adImageUrl = HttpTextFetcher.extractBetween(inputLine, "<tns:Image>", "</tns:Image>");
                                }
                            }


                            // The image is downloaded only when both values are usable. A download
                            // failure is printed, and adImage keeps whatever it held before.
                            if ( !adUrl.equals("") && !adImageUrl.equals("") &&  !adUrl.equals("xmlerror") && !adImageUrl.equals("xmlerror")) {
                                HttpConnection httpConnection = null;
                                DataInputStream dataInputStream = null;
                                try {
                                    httpConnection = (HttpConnection) Connector.open(adImageUrl);


                                    int len;
                                    // getLength returns -1 when the server sends no length. Then
                                    // no image is read, and paint later treats the ad as absent.
                                    if ((len = (int) httpConnection.getLength()) > 0) {
                                        dataInputStream = httpConnection
                                        .openDataInputStream();
                                        byte[] data = new byte[len];
                                        // readFully blocks until all len bytes arrive, or throws
                                        // if the stream ends first.
                                        dataInputStream.readFully(data);
                                        adImage = Image.createImage(data, 0, len);
                                    }
                                } catch(Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    // The stream and connection are closed whether the download
                                    // worked or not.
                                    try {
                                        if (dataInputStream != null) dataInputStream.close();
                                        if (httpConnection != null) httpConnection.close();
                                    } catch(Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {

                                System.out.println("Exiting.....");
                                state = 405;
                            }

                            // Every path through this case ends in 401 with linkState 2. When no
                            // image was loaded, paint then moves the state on to 405.
                            linkState = 2;
                            state = 401;
                            break;

                        // The no-connection message is painted and held for 5 seconds, then the
                        // application exits through state 406.
                        case 405:
                            repaint();
                            try {
                                Thread.sleep(5000);
                            }catch(Exception e) {}
                            state = 406;

                            break;
                        // Calls destroyApp(true) on the owning MIDlet.
                        case 406:
                            mainInstance.destroyApp(true);
                            break;

                        default:
                            break;
                    }
                    // Every state that runs a step is repainted once per pass.
                    repaint();
                } catch (Exception e)  {
                    e.printStackTrace();
                }
            }
        }
    }

    // updating the game
    private void updateGame() {
        // Check for a "Start New Game" request
        if (startRequested && !roundActive) {
            // The first round starts on the tick after FIRE. roundReady then stays true for the
            // rest of the game.
            setupRound();
            startRequested = false;
            roundReady = true;


        }

        // Once the game has started, set up a new round whenever none is active
        if (roundReady && !roundActive) {
            // Sets up the next round on any tick where none is active. On the tick just after a
            // start request, setupRound above has already set roundActive, so this call is skipped
            // then.
            setupRound();

        }

        // Fast fall lasts only while down is held, since keyReleased clears fastFall.
        if (fastFall)
        currentSpeed = fastSpeed;
        else
        currentSpeed = baseSpeed;

        // Falling, catching and game-over checks run only while a round is active. The animation
        // and walking below run on every tick.
        if (roundActive) {

            // Let the answer sprites fall
            for (int i=0; i<5; i++) {
                // A column's tens and hundreds sprites move with its ones sprite, so a multi-digit
                // number falls as one unit.
                problemSprites[i].move(0, currentSpeed);
                if (hasTens[i])
                problemSprites[i+5].move(0, currentSpeed);
                if (hasHundreds[i])
                problemSprites[i+10].move(0, currentSpeed);

            }

            // Deactivate sprites that fell past the student, otherwise check for a catch
            for (int i = 0; i< 15; i++){
                if (spriteActive[i]) {
                    // A sprite whose top is more than 5 px below the student's centre has passed
                    // and can no longer be caught.
                    if (problemSprites[i].getY() > (student.getRefPixelY()+5)) { // already past the student
                        spriteActive[i] = false;
                    } else if (student.collidesWith(problemSprites[i], true)) {

                        // The catch sound plays only when the players exist.
                        if (effectVolume != null) {
                            try {
                                sfxPlayer.start();
                            } catch (MediaException e) {
                                System.out.println("problem in fire sound"+e.getMessage());
                                e.printStackTrace();
                            }
                        }
                        // i%5 maps any digit place to its column: catching sprite 7, the tens
                        // digit of column 2, counts as catching column 2.
                        if (i%5==answerIndex) {
                            score++;
                            correctShowing = true;
                            correctMark.setPosition(student.getX()+(student.getWidth()/2)-(correctMark.getWidth()/2), student.getY()-correctMark.getHeight()-5);
                            correctMark.setVisible(true);
                        } else {
                            lives--;
                            wrongShowing = true;
                            wrongMark.setPosition(student.getX()+(student.getWidth()/2)-(wrongMark.getWidth()/2), student.getY()-wrongMark.getHeight()-5);
                            wrongMark.setVisible(true);
                        }
                        // The first catch ends the round. The break stops the scan so one tick
                        // scores only one catch.
                        roundActive = false;
                        roundCount++;
                        break;
                    }
                }
            }

            // Breaks at the first active sprite. Reaching i equal to 9 means sprites 0 to 9 are
            // all inactive, so everything has fallen past: the round ends and a life is lost.
            // Indexes 10 to 14 are not checked.
            for (int i = 0; i< 15; i++){
                if (spriteActive[i])
                {
                    break;
                }
                if (i==9) {
                    roundActive = false;
                    lives--;
                    System.out.println("life second ..");
                    roundCount++;
                }
            }

            // At 0 lives the level's best score is compared and, if beaten, saved to slot 1, 2 or
            // 3. State 4 follows with the student on frame 4 and the teacher on frame 2. Otherwise
            // state 5 follows with frames 2 and 0. Both end screens animate from these frames.
            if (lives==0) {
                if (difficulty == 0) {
                    if (score > highScoreElementary) {
                        highScoreElementary = score;
                        try {
                            scoreStore.saveRecord(String.valueOf(highScoreElementary), 1);
                        } catch (Exception e) {}
                        state = 4;
                        student.setFrame(4);
                        teacher.setFrame(2);
                    } else {
                        state = 5;


                        student.setFrame(2);
                        teacher.setFrame(0);
                    }
                } else if (difficulty == 1) {
                    if (score > highScoreMiddle) {
                        highScoreMiddle = score;
                        try {
                            System.out.println("high score adding middle");
                            scoreStore.saveRecord(String.valueOf(highScoreMiddle),2);
                        } catch (Exception e) {}
                        state = 4;
                        student.setFrame(4);
                        teacher.setFrame(2);
                    } else {
                        state = 5;


                        student.setFrame(2);
                        teacher.setFrame(0);
                    }
                } else if (difficulty == 2){
                    if (score > highScoreHigh) {
                        highScoreHigh = score;
                        try {
                            System.out.println("high score adding high");
                            scoreStore.saveRecord(String.valueOf(highScoreHigh),3);
                        } catch (Exception e) {}
                        state = 4;

                        student.setFrame(4);
                        teacher.setFrame(2);
                    } else {
                        state = 5;
                        student.setFrame(2);
                        teacher.setFrame(0);
                    }
                }
                // Both players are closed at game over. The next game gets new ones from
                // startSound.
                if (effectVolume != null) {
                    sfxPlayer.close();

                    bgmPlayer.close();
                }
            }
        }

        // Every 6 ticks the teacher switches between frames 0 and 1. Other frames, such as those
        // set at game over, are left alone.
        if ((animTicks%6)==0) {
            if (teacher.getFrame() == 0) {
                teacher.setFrame(1);
            } else if (teacher.getFrame() == 1) {
                teacher.setFrame(0);
            } 

            animTicks = 0;
        }
        animTicks++;

        // While a direction is held the student moves 8 px per tick and switches between walk
        // frames 0 and 1. Afterwards its centre x is clamped to 50 to 226, so 230 becomes 226.
        if (moveRight) {
            student.move(moveStep, 0);
            if (student.getFrame() == 0) {
                student.setFrame(1);
            } else if (student.getFrame() == 1) {
                student.setFrame(0);
            }
        } else if (moveLeft) {
            student.move(-moveStep, 0);
            if (student.getFrame() == 0) {
                student.setFrame(1);
            } else if (student.getFrame() == 1) {
                student.setFrame(0);
            }
        }  


        //student boundary checking

        if (student.getRefPixelX() < 50)
        student.setRefPixelPosition(50, student.getRefPixelY());
        else if (student.getRefPixelX() > 226)
        student.setRefPixelPosition(226, student.getRefPixelY());
    }

    /**
     * Builds one round. It first widens the ranges at fixed round counts, then resets the columns,
     * picks a letter or an arithmetic question with four distinct wrong answers, and positions the
     * sprites. roundActive is set last.
     */
    private void setupRound() {

        // Raise number ranges and speed as rounds progress
        if (difficulty == 1) {
            // The checks use equality, so each setting takes effect on the round set up at exactly
            // that count and lasts until the next one. At round 22 on level 1, operands become 9
            // to 19 and the base speed 3.
            if (roundCount==7) {
                maxNumber = 15;
                minNumber = 5;
                baseSpeed = 2;

            } else if (roundCount==15) {
                maxNumber = 15;
                minNumber = 5;
                baseSpeed = 2;
            }  else if (roundCount==22) {

                maxNumber = 20;
                minNumber = 9;
                baseSpeed = 3;

            } else if (roundCount==30) {

                maxNumber = 25;
                minNumber = 13;
                baseSpeed = 3;

            } else if (roundCount==37) {
                maxNumber = 30;
                minNumber = 17;
                baseSpeed = 4;
            } else if (roundCount==45) {
                maxNumber = 40;
                minNumber = 20;
                baseSpeed = 3;
            } else if (roundCount==53) {
                maxNumber = 99;
                minNumber = 25;
                baseSpeed = 3;
            } else if (roundCount==90) {
                maxNumber = 200;
                minNumber = 100;
                baseSpeed = 3;
            }
        } else if (difficulty == 2) {
            // Level 2 factors stay small: at round 22 they become 5 to 17. At the last step, 15 to
            // 28, the largest product is 28*28 = 784, three digits.
            if (roundCount==7) {
                maxNumber = 10;
                minNumber = 1;
                baseSpeed = 2;

            } else if (roundCount==15) {
                maxNumber = 10;
                minNumber = 1;
                baseSpeed = 2;
            }  else if (roundCount==22) {

                maxNumber = 18;
                minNumber = 5;
                baseSpeed = 3;

            } else if (roundCount==30) {

                maxNumber = 20;
                minNumber = 6;
                baseSpeed = 3;

            } else if (roundCount==37) {
                maxNumber = 21;
                minNumber = 9;
                baseSpeed = 4;
            } else if (roundCount==45) {
                maxNumber = 25;
                minNumber = 9;
                baseSpeed = 3;
            } else if (roundCount==53) {
                maxNumber = 25;
                minNumber = 11;
                baseSpeed = 3;
            } else if (roundCount==90) {
                maxNumber = 29;
                minNumber = 15;
                baseSpeed = 3;
            }
        }

        // Each round starts with only the five ones or letter sprites active. Tens and hundreds
        // sprites become active only when a wrong answer needs them.
        for (int i=0;i<5;i++)
        {
            hasTens[i]=false;
            hasHundreds[i]=false;
            spriteActive[i]=true;
        }         

        for (int j=5;j<15;j++)
        spriteActive[j]=false;

        //Elementary Game
        if (difficulty == 0) {
            // Letter round: the target comes from letterRandom, and each other column is drawn
            // again until it differs from the target and from every lower column. All five letters
            // end up distinct, for example target 4 in column 2 with others 10, 0, 21, 7.
            answerValue = letterRandom.nextInt(26);

            answerIndex = random.nextInt(5);
            answerValues[answerIndex] = answerValue;
            problemSprites[answerIndex] = new Sprite(letterSprites[answerValue]);

            if (answerIndex!=0) {
                do {
                    answerValues[0] = random.nextInt(26);
                } while (answerValues[0] == answerValue);
                problemSprites[0] = new Sprite(letterSprites[answerValues[0]]);            	
            }

            if (answerIndex!=1) {
                do {
                    answerValues[1] = random.nextInt(26);
                } while ((answerValues[1] == answerValue) || (answerValues[1] == answerValues[0]));
                problemSprites[1] = new Sprite(letterSprites[answerValues[1]]);
            }

            if (answerIndex!=2) {
                do {
                    answerValues[2] = random.nextInt(26);
                } while ((answerValues[2] == answerValue) || (answerValues[2] == answerValues[0]) || (answerValues[2] == answerValues[1]));
                problemSprites[2] = new Sprite(letterSprites[answerValues[2]]);            	
            }

            if (answerIndex!=3) {
                do {
                    answerValues[3] = random.nextInt(26);
                } while ((answerValues[3] == answerValue) || (answerValues[3] == answerValues[0]) || (answerValues[3] == answerValues[1]) || (answerValues[3] == answerValues[2]));
                problemSprites[3] = new Sprite(letterSprites[answerValues[3]]);
            }

            if (answerIndex!=4) {
                do {
                    answerValues[4] = random.nextInt(26);
                } while ((answerValues[4] == answerValue) || (answerValues[4] == answerValues[0]) || (answerValues[4] == answerValues[1]) || (answerValues[4] == answerValues[2]) || (answerValues[4] == answerValues[3]));
                problemSprites[4] = new Sprite(letterSprites[answerValues[4]]);
            }           
        } else if ((difficulty == 1)||(difficulty == 2)) {
            // Arithmetic question setup
            operatorIndex = random.nextInt(2);

            // Rejection sampling gives a value from minNumber to maxNumber-1. With 5 and 15 that
            // is 5 to 14.
            do {
                operandA = random.nextInt(maxNumber);
            } while  (operandA<minNumber);

            // For minus or divide the second operand must differ from the first, so a difference
            // is never 0.
            if (operatorIndex==1) {
                do {
                    operandB = random.nextInt(maxNumber);

                } while  ((operandB<minNumber)||(operandB==operandA));
            } else
            {
                do {

                    operandB = random.nextInt(maxNumber);
                }while  (operandB<minNumber);
            }

            if (difficulty==1)
            {            
                if (operatorIndex == 0) {
                    resultValue = operandA + operandB;
                } else {
                    // The larger operand goes first, so the result is at least 1. For example 4
                    // and 9 become 9 - 4 = 5.
                    if (operandA > operandB) {
                        resultValue = operandA - operandB;
                    } else {
                        int temp = operandA;
                        operandA = operandB;
                        operandB = temp;
                        resultValue = operandA - operandB;
                    }
                }
            } else if (difficulty==2) {
                if (operatorIndex == 0) {
                    resultValue = operandA * operandB;
                } else
                {

                    // Division is built from a product, so it is always exact. With operands 3 and
                    // 4 the board shows 12 ÷ 4 and the answer is 3.
                    int product=operandA*operandB;
                    resultValue = operandA;
                    operandA=product;
                }
            }
            //*****************************************************
            if (difficulty == 1)  {                        
                // On level 1 any term may be hidden during rounds 15 to 37 and from 46 on.
                // Otherwise the result is asked.
                if (( roundCount >=15 && roundCount <= 37) || ( roundCount >=46 && roundCount <= 90) || (roundCount >=91)) {
                    questionType = questionRandom.nextInt(3);
                } else {
                    questionType = 2;
                }
            } else if (difficulty == 2) {
                // On level 2 any term may be hidden during rounds 8 to 15, 23 to 30 and 38 to 45.
                // Otherwise the result is asked.
                if (( roundCount >=8 && roundCount <= 15) || ( roundCount >=23 && roundCount <= 30) || (roundCount >=38 && roundCount <= 45)) {
                    questionType = questionRandom.nextInt(3);
                } else {
                    questionType = 2;
                }            	
            }

            // Operands are at least minNumber, which is never below 1, so every answer is at least
            // 1.
            if (questionType == 0) {
                answerValue = operandA;
            } else if (questionType == 1) {
                answerValue = operandB;
            } else {
                answerValue = resultValue;
            }

            //****************************************************
            minAnswer=answerValue-7;
            // Wrong answers come from answer-7 to answer+6, with the lower end raised to 1. For
            // answer 3 that is 1 to 9, leaving 8 choices besides 3, so four distinct ones can
            // always be found.
            if (minAnswer<=0) minAnswer=1;

            maxAnswer = answerValue+7;

            // The answer goes to a random column as separate digit sprites. For 47 the 7 goes at
            // index answerIndex and the 4 at answerIndex+5, with hasTens set.
            answerIndex = random.nextInt(5);
            answerValues[answerIndex] = answerValue;
            problemSprites[answerIndex] = new Sprite(digitSprites[answerValue%10]);
            // (value/10)%10 isolates the tens digit: 347/10 = 34, and 34%10 = 4. value/100 gives
            // the hundreds digit, which stays below 10 for values under 1000.
            if (answerValue>=10) {
                problemSprites[answerIndex+5] = new Sprite(digitSprites[(answerValue/10)%10]);
                hasTens[answerIndex]=true;
            }   
            if (answerValue>=100) {

                problemSprites[answerIndex+10] = new Sprite(digitSprites[answerValue/100]);
                hasHundreds[answerIndex]=true;
            }
            // Each other column draws nextInt(maxAnswer), rejecting the answer, lower columns and
            // values below minAnswer. Its digit sprites are activated as needed. For answer 12: 5
            // to 18 except 12.
            try {

                if (answerIndex!=0) {
                    do {
                        answerValues[0] = random.nextInt(maxAnswer);
                    } while ((answerValues[0] == answerValue) || (answerValues[0]<minAnswer));
                    problemSprites[0] = new Sprite(digitSprites[answerValues[0]%10]);
                    if (answerValues[0]>=10) {
                        problemSprites[5] = new Sprite(digitSprites[(answerValues[0]/10)%10]);
                        spriteActive[5]=true;
                        hasTens[0]=true;
                    }
                    if (answerValues[0]>=100) {
                        problemSprites[10] = new Sprite(digitSprites[(answerValues[0]/100)]);
                        spriteActive[10]=true;
                        hasHundreds[0]=true;
                    }
                }

                if (answerIndex!=1) {
                    do {

                        answerValues[1] = random.nextInt(maxAnswer);
                    } while ((answerValues[1] == answerValue) || (answerValues[1] == answerValues[0]) || (answerValues[1]<minAnswer));
                    problemSprites[1] = new Sprite(digitSprites[answerValues[1]%10]);
                    if (answerValues[1]>=10) {
                        problemSprites[6] = new Sprite(digitSprites[(answerValues[1]/10)%10]);
                        spriteActive[6]=true;

                        hasTens[1]=true;
                    }
                    if (answerValues[1]>=100) {
                        problemSprites[11] = new Sprite(digitSprites[(answerValues[1]/100)]);

                        spriteActive[11]=true;
                        hasHundreds[1]=true;
                    }
                }

                if (answerIndex!=2) {
                    do {
                        answerValues[2] = random.nextInt(maxAnswer);
                    } while ((answerValues[2] == answerValue) || (answerValues[2] == answerValues[0]) || (answerValues[2] == answerValues[1]) || (answerValues[2]<minAnswer));
                    problemSprites[2] = new Sprite(digitSprites[answerValues[2]%10]);            	
                    if (answerValues[2]>=10) {
                        problemSprites[7] = new Sprite(digitSprites[(answerValues[2]/10)%10]);
                        spriteActive[7]=true;
                        hasTens[2]=true;
                    }
                    if (answerValues[2]>=100) {
                        problemSprites[12] = new Sprite(digitSprites[(answerValues[2]/100)]);
                        spriteActive[12]=true;
                        hasHundreds[2]=true;
                    }
                }

                if (answerIndex!=3) {
                    do {
                        answerValues[3] = random.nextInt(maxAnswer);
                    } while ((answerValues[3] == answerValue) || (answerValues[3] == answerValues[0])
                            || (answerValues[3] == answerValues[1]) || (answerValues[3] == answerValues[2])
                            || (answerValues[3]<minAnswer));
                    problemSprites[3] = new Sprite(digitSprites[answerValues[3]%10]);
                    if (answerValues[3]>=10) {
                        problemSprites[8] = new Sprite(digitSprites[(answerValues[3]/10)%10]);
                        spriteActive[8]=true;
                        hasTens[3]=true;
                    }
                    if (answerValues[3]>=100) {
                        problemSprites[13] = new Sprite(digitSprites[(answerValues[3]/100)]);
                        spriteActive[13]=true;
                        hasHundreds[3]=true;
                    }
                }

                if (answerIndex!=4) {
                    do {
                        answerValues[4] = random.nextInt(maxAnswer);
                    } while ((answerValues[4] == answerValue) || (answerValues[4] == answerValues[0]) 
                            || (answerValues[4] == answerValues[1]) || (answerValues[4] == answerValues[2])
                            || (answerValues[4] == answerValues[3]) || (answerValues[4]<minAnswer));
                    problemSprites[4] = new Sprite(digitSprites[answerValues[4]%10]);
                    if (answerValues[4]>=10) {
                        problemSprites[9] = new Sprite(digitSprites[(answerValues[4]/10)%10]);
                        spriteActive[9]=true;
                        hasTens[4]=true;
                    }
                    if (answerValues[4]>=100) {
                        problemSprites[14] = new Sprite(digitSprites[(answerValues[4]/100)]);
                        spriteActive[14]=true;
                        hasHundreds[4]=true;
                    }
                }

                       
            } catch (Exception x)
            {

            }
        }

        // Letters go at x 49, 91, 133, 175 and 217, all at y 17.
        if (difficulty == 0) {
            for (int i=0; i<5; i++) {
                problemSprites[i].setPosition(49+i*42 , 17);
            }
        } else {

            // Digit columns are right-aligned at x 55, 97, 139, 181 and 223. The tens digit sits
            // one ones width to the left, and the hundreds digit two tens widths to the left.
            problemSprites[0].setPosition(55 , 17);

            if (hasTens[0])
            problemSprites[5].setPosition(55-problemSprites[0].getWidth() , 17);
            if (hasHundreds[0])
            problemSprites[10].setPosition(55-2*problemSprites[5].getWidth() , 17);

            problemSprites[1].setPosition(97 , 17);
            if (hasTens[1])
            problemSprites[6].setPosition(97-problemSprites[1].getWidth() , 17);
            if (hasHundreds[1])
            problemSprites[11].setPosition(97-2*problemSprites[6].getWidth() , 17);

            problemSprites[2].setPosition(139 , 17);
            if (hasTens[2])
            problemSprites[7].setPosition(139-problemSprites[2].getWidth() , 17);
            if (hasHundreds[2])
            problemSprites[12].setPosition(139-2*problemSprites[7].getWidth() , 17);

            problemSprites[3].setPosition(181 , 17);
            if (hasTens[3])
            problemSprites[8].setPosition(181-problemSprites[3].getWidth() , 17);
            if (hasHundreds[3])
            problemSprites[13].setPosition(181-2*problemSprites[8].getWidth() , 17);

            problemSprites[4].setPosition(223 , 17);
            if (hasTens[4])
            problemSprites[9].setPosition(223-problemSprites[4].getWidth() , 17);
            if (hasHundreds[4])
            problemSprites[14].setPosition(223-2*problemSprites[9].getWidth() , 17);

        }

        // paint and updateGame touch the answer sprites only while this is true, so it is set
        // after every sprite is created and placed.
        roundActive = true;

    }

    /**************************************** SOUND *************************************/

    private void startSound() {
        // Creates the effect and music players from bundled MP3 resources. Callers close any
        // earlier players they replace.
        InputStream fireIS = getClass().getResourceAsStream("/res/sounds/jump.mp3");
        try { 

            // This player is started on each catch in updateGame.
            sfxPlayer = Manager.createPlayer(fireIS, "audio/mpeg");
            sfxPlayer.prefetch();

            // Player for looping background music

            bgmPlayer = Manager.createPlayer(getClass().getResourceAsStream("/res/sounds/Background.mp3"), "audio/mpeg");
            bgmPlayer.prefetch();
            // Only playerUpdate is registered, which ignores events.
            bgmPlayer.addPlayerListener(this);

            effectVolume = (VolumeControl) sfxPlayer.getControl("VolumeControl"); 
            musicVolume = (VolumeControl) bgmPlayer.getControl("VolumeControl"); 

            // Without a VolumeControl the players are created but the music is not started. Every
            // later start or close call is skipped because effectVolume stays null.
            if (effectVolume != null) {
                effectVolume.setLevel(8*volumeLevel);
                musicVolume.setLevel(8*volumeLevel);
                // A loop count of -1 repeats the music until the player stops or closes.
                bgmPlayer.setLoopCount(-1);
                bgmPlayer.start(); 
                System.out.println("Sound Settings Done : ");
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        catch (MediaException ex) {
            ex.printStackTrace();
        }
        catch (Exception e) {
            System.out.println("Exception in SoundLoad() " + e);
        }
    }

    /*************************************** PAINT *****************************************/

    public final void paint(Graphics g) {
        // The layout is fixed for 240x320. The screen is cleared to white, then only the current
        // state's content is drawn.
        g.setFont(font);


        g.setColor(0xFF, 0xFF, 0xFF);
        g.fillRect(0,0,240,320);


        // Logo screen. Its sprites are nulled only together with the switch to state 10, so they
        // exist whenever this branch runs.
        if (state == 0) {
            g.setColor(0,0,0);

            logoBackground.paint(g);

            companyLogo.paint(g);
            logoLetterG.paint(g);
            logoLetterA.paint(g);
            logoLetterM.paint(g);
            logoLetterE.paint(g);
            logoLetterS.paint(g);

        } else if(state==10) {
        	//splash screen
            if (splashImage != null) {
                // splashImage is null until load step 0 runs and again after releaseSplash, hence
                // the check.
                splashImage.paint(g);
            }
        } else if(state== 1) {

            // Sound prompt: bars 0 to 2 behind the speaker and the yes and no buttons, with the
            // cursor on one of them.
            menuBackground.paint(g);

            menuBars[0].paint(g);
            menuBars[1].paint(g);
            menuBars[2].paint(g);

            speakerIcon.paint(g);
            yesButton.paint(g);
            noButton.paint(g);

            cursor.paint(g);


        } else if (state == 2) {
            // The menu background is drawn over this fill in every sub-screen below.
            g.setColor(0x00,0x00,0x00);
            g.fillRect(0,0,320,240);

            g.setColor(0xff,0xff,0xff);
            // Level select. The high scores are centred at x 217 beside the three level rows.
            if (menuState == 1) {
                menuBackground.paint(g);
                backButton.paint(g);

                menuBars[5].paint(g);
                menuBars[6].paint(g);
                menuBars[7].paint(g);

                elementaryButton.paint(g);
                middleButton.paint(g);
                highButton.paint(g);
                marksButton.paint(g);
                cursor.paint(g);


                g.setColor(0xff,0xff,0xff);
                g.drawString(""+highScoreElementary, 217, 148, Graphics.HCENTER|Graphics.BASELINE);

                g.drawString(""+highScoreMiddle, 217, 185 , Graphics.HCENTER|Graphics.BASELINE);

                g.drawString(""+highScoreHigh, 217, 222 , Graphics.HCENTER|Graphics.BASELINE);

            } else if (menuState == 2) {
                // Sound options reuse the layout of the sound prompt.
                menuBackground.paint(g);

                menuBars[0].paint(g);
                menuBars[1].paint(g);
                menuBars[2].paint(g);
                speakerIcon.paint(g);

                cursor.paint(g);

                yesButton.paint(g);
                noButton.paint(g);

            } else if (menuState == 3) {
                menuBackground.paint(g);
                backButton.paint(g);
                g.setColor(0xff,0xff,0xff);
                tutorialText.paint(g);
                backButton.paint(g);
            } else if (menuState == 7) {
                menuBackground.paint(g);
                creditsText.paint(g);
                backButton.paint(g);
            } else {
                // Main menu. The Resume row and its label appear only after play was interrupted.
                menuBackground.paint(g);

                for(int i=0;i<4;i++)
                menuBars[i].paint(g);

                startButton.paint(g);
                optionsButton.paint(g);
                tutorialButton.paint(g);
                creditsButton.paint(g);
                quitMenuButton.paint(g);

                cursor.paint(g);

                if (pausedFromGame) {
                    menuBars[4].paint(g);
                    resumeButton.paint(g);
                }     
                facebookSprite.paint(g);

            }    
        } else if (state == 401) {

            // The ad image is centred horizontally with its top edge at mid-height. When no image
            // is present, paint itself moves the state to 405.
            g.setColor(0xff,0xff,0xff);
            menuBackground.paint(g);

            if (linkState == 2) {

                if (adImage != null) {
                    g.drawImage(adImage,getWidth()/2-adImage.getWidth()/2,getHeight()/2,0);

                    goButton.paint(g);
                    skipButton.paint(g);
                } else
                state = 405;
            }
        } else if (state == 402 || state == 403) {
            // Shown during both ad loading states, while state 403 blocks the game thread.
            g.setColor(0xff,0xff,0xff);
            menuBackground.paint(g);
            g.drawString("Loading...", getWidth()/2+45, getHeight()/2+4, Graphics.HCENTER|Graphics.BASELINE);
        } else if (state == 405) {
            // Drawn once before run sleeps 5 seconds and exits.
            System.out.println("In 405 paint");
            g.setColor(0xff,0xff,0xff);
            menuBackground.paint(g);
            g.drawString("No Internet Connection.", getWidth()/2+25, getHeight()/2, Graphics.HCENTER|Graphics.BASELINE);
            g.drawString("Please try again.", getWidth()/2+25, getHeight()/2+15, Graphics.HCENTER|Graphics.BASELINE);

        } else if (state == 3) {
            // Draw the game background
            g.setColor(0x00,0x00,0x00);
            // Play screen. The start panel shows until the first FIRE. Each paint of it increases
            // idleFrames, which keyPressed requires to be above 10.
            g.fillRect(0,0,240,320);
            g.setColor(0xff,0xff,0xff);

            gameBackground.paint(g);

            if (!startRequested && !roundReady) {
                idleFrames++;

                g.setColor(0xff,0xff,0xff);

                startTestSprite.paint(g);

                if (difficulty == 0) {
                    g.drawString("Catch The Image ", getWidth()/2+13+18, 67, Graphics.HCENTER|Graphics.BASELINE);
                    g.drawString("Corresponding To ", getWidth()/2+10+18, 87, Graphics.HCENTER|Graphics.BASELINE);
                    g.drawString("The Alphabet Shown",getWidth()/2+10+18, 107, Graphics.HCENTER|Graphics.BASELINE);
                    g.drawString("On The Board On Left",getWidth()/2+10+18, 127, Graphics.HCENTER|Graphics.BASELINE);
                } else if ((difficulty == 1)||(difficulty == 2)) {
                    g.drawString("Catch The Number", getWidth()/2+20, 67, Graphics.HCENTER|Graphics.BASELINE);
                    g.drawString("Corresponding To", getWidth()/2+20, 87, Graphics.HCENTER|Graphics.BASELINE);
                    g.drawString("The Answer Of Question",getWidth()/2+20, 107, Graphics.HCENTER|Graphics.BASELINE);
                    g.drawString("Shown On The Board",getWidth()/2+20, 127, Graphics.HCENTER|Graphics.BASELINE);
                    g.drawString("On Left",getWidth()/2+20, 147, Graphics.HCENTER|Graphics.BASELINE);
                }
            }
            g.setColor(0x00, 0x00, 0x00);
            // Score drawn at x 20, left of the game area.
            g.drawString(""+score, 20, 137, Graphics.HCENTER|Graphics.BASELINE);

            // The board sits left of the game area. Letter rounds show the uppercase target.
            // Arithmetic rounds write three right-aligned lines at x 29, y 163, 177 and 193, with
            // a rule under the operator line and "?" replacing the hidden term.
            if ((difficulty == 0)&&(roundActive)) {
                g.drawString(""+upperLetters[answerValue], 26, 178, Graphics.RIGHT|Graphics.BASELINE);
            } else if ((difficulty == 1)&&(roundActive)) {
                g.drawLine(11, 178, 30, 178);
                if (questionType==0) {
                    g.drawString("?", 29, 163, Graphics.RIGHT|Graphics.BASELINE);

                    if (operatorIndex==0)
                    g.drawString("+"+operandB, 29, 177, Graphics.RIGHT|Graphics.BASELINE);
                    else
                    g.drawString("-"+operandB, 29, 177, Graphics.RIGHT|Graphics.BASELINE);

                    g.drawString(""+resultValue, 29, 193, Graphics.RIGHT|Graphics.BASELINE);
                } else if (questionType==1) {

                    g.drawString(""+operandA, 29, 163, Graphics.RIGHT|Graphics.BASELINE);

                    if (operatorIndex==0)
                    g.drawString("+ ?", 29, 177, Graphics.RIGHT|Graphics.BASELINE);
                    else
                    g.drawString("- ?", 29, 177, Graphics.RIGHT|Graphics.BASELINE);

                    g.drawString(""+resultValue, 29, 193, Graphics.RIGHT|Graphics.BASELINE);
                } else if (questionType==2) {
                    g.drawString(""+operandA, 29, 163, Graphics.RIGHT|Graphics.BASELINE);

                    if (operatorIndex==0)
                    g.drawString("+"+operandB, 29, 177, Graphics.RIGHT|Graphics.BASELINE);
                    else
                    g.drawString("-"+operandB, 29, 177, Graphics.RIGHT|Graphics.BASELINE);

                    g.drawString("?", 29, 193, Graphics.RIGHT|Graphics.BASELINE);
                }      
            } else if ((difficulty == 2)&&(roundActive)) {
                // Same board for level 2 with * and ÷. After the swap in setupRound, a division
                // question shows the product on top.
                g.drawLine(11, 178, 30, 178);
                if (questionType==0) {
                    g.drawString("?", 29, 163, Graphics.RIGHT|Graphics.BASELINE);

                    if (operatorIndex==0)
                    g.drawString("*"+operandB, 29, 177, Graphics.RIGHT|Graphics.BASELINE);
                    else
                    g.drawString("÷"+operandB, 29, 177, Graphics.RIGHT|Graphics.BASELINE);

                    g.drawString(""+resultValue, 29, 193, Graphics.RIGHT|Graphics.BASELINE);
                } else if (questionType==1) {

                    g.drawString(""+operandA, 29, 163, Graphics.RIGHT|Graphics.BASELINE);

                    if (operatorIndex==0)
                    g.drawString("* ?", 29, 177, Graphics.RIGHT|Graphics.BASELINE);
                    else
                    g.drawString("÷ ?", 29, 177, Graphics.RIGHT|Graphics.BASELINE);

                    g.drawString(""+resultValue, 29, 193, Graphics.RIGHT|Graphics.BASELINE);
                } else if (questionType==2) {
                    g.drawString(""+operandA, 29, 163, Graphics.RIGHT|Graphics.BASELINE);

                    if (operatorIndex==0)
                    g.drawString("*"+operandB, 29, 177, Graphics.RIGHT|Graphics.BASELINE);
                    else
                    g.drawString("÷"+operandB, 29, 177, Graphics.RIGHT|Graphics.BASELINE);

                    g.drawString("?", 29, 193, Graphics.RIGHT|Graphics.BASELINE);
                }            

            }

            student.paint(g);
            teacher.paint(g);

            // Answers are drawn only while a round is active, so a caught or missed round
            // disappears at once.
            if (roundActive) {
                for (int i=0; i<5; i++) {
                    problemSprites[i].paint(g);
                    if (hasTens[i])
                    problemSprites[i+5].paint(g);
                    if (hasHundreds[i])
                    problemSprites[i+10].paint(g);
                }
            }

            pauseIcon.paint(g);

            // A mark rises 1 px per paint and hides after 15 paints. The timing follows the
            // repaint rate, not the game tick.
            if (wrongShowing) {
                wrongMark.paint(g);
                wrongMark.move(0,-1);
                wrongTimer++;
                if (wrongTimer == 15) {
                    wrongTimer = 0;
                    wrongShowing = false;
                    wrongMark.setVisible(false);
                }
            }

            if (correctShowing) {
                correctMark.paint(g);
                correctMark.move(0,-1);
                correctTimer++;
                if (correctTimer == 15) {
                    correctTimer = 0;
                    correctShowing = false;
                    correctMark.setVisible(false);
                }           		
            }

            // 3 lives, and also 0, show frame 0.
            if (lives==2)
            lifeBar.setFrame(1);
            else if (lives==1)
            lifeBar.setFrame(2);
            else
            lifeBar.setFrame(0);

            lifeBar.paint(g);

        } else if (state == 4) {

            // New high score screen. Key FIRE returns to the menu.
            g.setColor(0xff,0xff,0xff);
            gameBackground.paint(g);
            g.drawString("Congrats !!!", getWidth()/2+20, 60, Graphics.HCENTER|Graphics.BASELINE);
            g.drawString("You Got Highest Marks.", getWidth()/2+20, 80, Graphics.HCENTER|Graphics.BASELINE);

            if (difficulty == 0)
            g.drawString("Highest Marks="+highScoreElementary, getWidth()/2+20, 100, Graphics.HCENTER|Graphics.BASELINE);
            else if (difficulty == 1)
            g.drawString("Highest Marks="+highScoreMiddle, getWidth()/2+20, 100, Graphics.HCENTER|Graphics.BASELINE);
            else if (difficulty == 2)
            g.drawString("Highest Marks="+highScoreHigh, getWidth()/2+20, 100, Graphics.HCENTER|Graphics.BASELINE);

            g.drawString("Press 5 to continue", getWidth()/2+20, 150, Graphics.HCENTER|Graphics.BASELINE);
            student.paint(g);
            teacher.paint(g);

            // End-screen animation is driven by paint. Every 6 paints the student switches between
            // frames 4 and 5 and the teacher between 2 and 3.
            if ((animTicks%6)==0) {
                if (student.getFrame() == 4) {
                    student.setFrame(5);
                } else if (student.getFrame() == 5) {
                    student.setFrame(4);
                }
                if (teacher.getFrame() == 3) {
                    teacher.setFrame(2);
                } else if (teacher.getFrame() == 2) {
                    teacher.setFrame(3);
                }                            

                // Reset to 0 and then raised to 1, so the next switch comes when the count reaches
                // 6 again, 6 paints later.
                animTicks = 0;
                animTicks++;
            }
            else
            {
                animTicks++;
            }            



        } else if (state == 5) {

            // Game-over screen without a record. The left-hand frames used here are student 2 and
            // 3, teacher 0 and 1.
            g.setColor(0xff,0xff,0xff);
            gameBackground.paint(g);
            g.drawString("Oops !!!", getWidth()/2+20, 95, Graphics.HCENTER|Graphics.BASELINE);
            g.drawString("Try Again To Get", getWidth()/2+20, 115, Graphics.HCENTER|Graphics.BASELINE);
            g.drawString("Highest Marks.", getWidth()/2+20, 135, Graphics.HCENTER|Graphics.BASELINE);
            g.drawString("Your Marks="+score, getWidth()/2+20, 155, Graphics.HCENTER|Graphics.BASELINE);

            if (difficulty == 0)
            g.drawString("Highest Marks ="+highScoreElementary, getWidth()/2+20, 175, Graphics.HCENTER|Graphics.BASELINE);

            if (difficulty == 1)
            g.drawString("Highest Marks ="+highScoreMiddle, getWidth()/2+20, 175, Graphics.HCENTER|Graphics.BASELINE);
            else if (difficulty == 2)
            g.drawString("Highest Marks ="+highScoreHigh, getWidth()/2, 175, Graphics.HCENTER|Graphics.BASELINE);

            g.drawString("Press 5 to continue", getWidth()/2+20, 215, Graphics.HCENTER|Graphics.BASELINE);
            student.paint(g);
            teacher.paint(g);

            // Every 6 paints the student switches between frames 2 and 3 and the teacher between 0
            // and 1.
            if ((animTicks%6)==0) {
                if (student.getFrame() == 3) {
                    student.setFrame(2);
                } else if (student.getFrame() == 2) {
                    student.setFrame(3);
                }

                if (teacher.getFrame() == 0) {
                    teacher.setFrame(1);
                } else if (teacher.getFrame() == 1) {
                    teacher.setFrame(0);
                }                            

                animTicks = 0;
                animTicks++;
            }
            else
            {
                animTicks++;
            }            


        } else if (state == 6) {

            // Shown while the width is not 240. run is stopped by flag 2, so this is drawn by
            // system repaints.
            g.setColor(0x00,0x00,0x00);
            g.fillRect(0,0,getWidth(),getHeight());

            g.setColor(0xff,0xff,0xff);
            g.drawString("SCREEN MODE IS NOT SUPPORTED", 50, getHeight()/2, 0);

        } 

    }

    /********************************** KEY HANDLING *******************************/

    protected final void keyPressed(int keyCode) {
        // Key code -6 is checked first, then -7 through lastKeyCode, then the mapped game actions.
        // Only the first matching branch runs for a press.
        int action = getGameAction(keyCode);
        lastKeyCode = keyCode;

        if (keyCode==-6) {

            // On the ad screen, key -6 opens the ad link once the fetch has finished. Before that
            // the key is ignored.
            if (state==401) {
                if (linkState==2){        
                    try {
                        mainInstance.platformRequest(adUrl);
                    } catch (ConnectionNotFoundException cnfe) {
                        System.out.println("ConnectionNotFoundException pointerReleased "+cnfe);
                    }
                } else if (linkState==1) {
                    // ad still loading: ignore the key
                }

            } else if ((state == 2)&&(menuState==0)) {

                // From the main menu, key -6 rebuilds the shared settings table and passes it with
                // the MIDlet to VservManager.showAtEnd.
                System.out.println("Quit Pressed :");

                // set Vserv settings in Hashtable object 
                configHashTable = new Hashtable();
                configHashTable.put("staticAdOnlyOnFailure",   "false");
                configHashTable.put("zoneId", "YOUR_ZONE_ID");
                configHashTable.put("viewMandatory", "true");
                configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
                configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
                configHashTable.put("staticAdPosition", "0");
                configHashTable.put("staticAdTemplate",  "staticAd_end.txt");

                configHashTable.put("showAds","true");

                new VservManager(mainInstance, configHashTable).showAtEnd();

            } 
        } else if (lastKeyCode == -7) {
            // Key -7 starts play from the ad screen and builds the players. In a sub-menu it goes
            // back to the main menu with the cursor on the row that opened it. In the main menu it
            // asks the platform to open a fixed web page. In play it pauses.
            if (state == 401) {
                cursor.setPosition(menuBars[0].getX()-cursor.getWidth()-10,yesButton.getY());
                state = 3;
                menuState = 0;
                startSound();
            } else if (state == 2) {
                if (menuState == 1) {
                    menuState = 0;
                    cursor.setPosition(menuBars[0].getX()-cursor.getWidth()-10, menuBars[0].getY());
                } else if (menuState == 2) {
                    menuState = 0;
                    cursor.setPosition(menuBars[1].getX()-cursor.getWidth()-10, menuBars[1].getY());
                } else if (menuState == 3) {
                    menuState = 0;
                    cursor.setPosition(menuBars[2].getX()-cursor.getWidth()-10, menuBars[2].getY());
                } else if (menuState == 7) {
                    menuState = 0;
                    cursor.setPosition(menuBars[3].getX()-cursor.getWidth()-10, menuBars[3].getY());
                } else if (menuState == 0) {
                    try {
                        mainInstance.platformRequest("http://www.facebook.com/plugins/like.php?href=https%3A%2F%2Fwww.facebook.com%2FExamplePage&send=false&layout=standard&width=450&show_faces=false&font&colorscheme=light&action=like&height=35");
                    } catch (ConnectionNotFoundException cnfe)
                    {

                    }
                }
            } else if (state == 3) {
                // hideNotify switches to the paused menu and sets the flag to 2. showNotify sets
                // it back to 3 so run keeps drawing the menu.
                hideNotify();
                showNotify();
            }
        } else if (action == Canvas.UP) {
            // Up moves from no to yes on the sound screens. In the main menu it moves up one row,
            // reaching Resume only when paused. In the level select it moves from 7 to 6 to 5. The
            // top rows stay put.
            if ((state == 1)||(menuState==2)) {
                if (cursor.getY() == noButton.getY()) {
                    cursor.setPosition(menuBars[0].getX()-cursor.getWidth()-10, yesButton.getY());
                }
            } else if (state == 2) {
                if (menuState == 0) {
                    if ((cursor.getY() == menuBars[0].getY())&&(pausedFromGame)) {
                        cursor.setPosition(menuBars[4].getX()-cursor.getWidth()-10, menuBars[4].getY());
                    }
                    else if (cursor.getY() == menuBars[1].getY()) {
                        cursor.setPosition(menuBars[0].getX()-cursor.getWidth()-10, menuBars[0].getY());
                    } else if (cursor.getY() == menuBars[2].getY()) {
                        cursor.setPosition(menuBars[1].getX()-cursor.getWidth()-10, menuBars[1].getY());
                    } else if (cursor.getY() == menuBars[3].getY()) {
                        cursor.setPosition(menuBars[2].getX()-cursor.getWidth()-10, menuBars[2].getY());
                    }                	
                } else if (menuState == 1) {
                    if (cursor.getY() == menuBars[7].getY()) {
                        cursor.setPosition(menuBars[6].getX()-cursor.getWidth()-10, menuBars[6].getY());
                    } else if (cursor.getY() == menuBars[6].getY()) {
                        cursor.setPosition(menuBars[5].getX()-cursor.getWidth()-10, menuBars[5].getY());
                    }
                }
            }

        } else if (action == Canvas.DOWN) {
            // Down mirrors up: yes to no, Resume to Start and on down to Credits, and levels 5 to
            // 7. In play it sets fast fall until the key is released.
            if ((state == 1)||(menuState==2)) {
                if (cursor.getY() == yesButton.getY()) {
                    cursor.setPosition(menuBars[1].getX()-cursor.getWidth()-10, noButton.getY());
                }
            } else if (state == 2) {
                if (menuState == 0) {
                    if (cursor.getY() == menuBars[4].getY()) {
                        cursor.setPosition(menuBars[0].getX()-cursor.getWidth()-10, menuBars[0].getY());
                    }
                    else if (cursor.getY() == menuBars[0].getY()) {
                        cursor.setPosition(menuBars[1].getX()-cursor.getWidth()-10, menuBars[1].getY());
                    } else if (cursor.getY() == menuBars[1].getY()) {
                        cursor.setPosition(menuBars[2].getX()-cursor.getWidth()-10, menuBars[2].getY());
                    } else if (cursor.getY() == menuBars[2].getY()) {
                        cursor.setPosition(menuBars[3].getX()-cursor.getWidth()-10, menuBars[3].getY());
                    }                	
                } else if (menuState == 1) {
                    if (cursor.getY() == menuBars[5].getY()) {
                        cursor.setPosition(menuBars[6].getX()-cursor.getWidth()-10, menuBars[6].getY());
                    } else if (cursor.getY() == menuBars[6].getY()) {
                        cursor.setPosition(menuBars[7].getX()-cursor.getWidth()-10, menuBars[7].getY());
                    }                     
                }            	
            } else if (state == 3) {
                fastFall = true;
            }
        } else if (action == Canvas.LEFT) {
            // In play, left or right sets one direction and clears the other. keyReleased clears
            // both.
            if (state == 3) {
                moveRight = false;
                moveLeft = true;
            }
        } else if (action == Canvas.RIGHT) {
            if (state == 3) {
                moveRight = true;
                moveLeft = false;
            }
        } else if (action == Canvas.FIRE) {
            // Sound prompt: the chosen button sets the volume. The main menu then opens with the
            // cursor on Start. The volume takes effect when startSound next runs.
            if (state == 1) {

                if (cursor.getY() == yesButton.getY()) {
                    volumeLevel = 10;                	
                } else if (cursor.getY() == noButton.getY()) {
                    volumeLevel = 0;
                }
                cursor.setPosition(menuBars[0].getX()-cursor.getWidth()-10, menuBars[0].getY());
                state = 2;
                menuState = 0;
            } else if (state == 2) {            	
                if (menuState == 0) {              	          		 
                    // Resume builds new players and returns to play. Since roundReady stays set,
                    // the next tick sets up a fresh round.
                    if (cursor.getY() == menuBars[4].getY()) {
                        mainInstance.resumeRequest();
                        startSound();
                        state = 3;
                        pausedFromGame=false;
                    }
                    else if (cursor.getY() == menuBars[0].getY()) {

                        // Start after a finished or paused game resets every game field before the
                        // level choice. A first Start skips this and goes straight to the level
                        // select.
                        if (needsReset || pausedFromGame) {
                            // Clearing this reference does not end run, whose loop only checks
                            // stopped.
                            gameThread = null;
                            System.gc();
                            frameCounter = 0;

                            if (effectVolume != null) {
                                bgmPlayer.close();
                                sfxPlayer.close();
                            }
                            pausedFromGame = false;
                            needsReset = false;
                            correctShowing = false;
                            wrongShowing = false;
                            wrongTimer = 0;
                            correctTimer = 0;

                            moveStep = 8;
                            currentSpeed = 2;
                            baseSpeed = 2;
                            fastSpeed = 10;
                            fastFall = false;
                            animTicks = 0;
                            score=0;
                            lives =3;
                            operandA = 5;
                            operandB = 12;
                            operatorIndex=0;
                            startRequested = false;
                            roundReady = false;
                            roundActive = false;

                            // After a reset, the first arithmetic rounds use operands 1 to 9,
                            // until the round-7 step of setupRound.
                            maxNumber =10;
                            minNumber =1;
                            minAnswer = 1;
                            maxAnswer = 1;

                            //0 is elementary, 1 is middle school and 2 is high school
                            difficulty = 2;

                            //counter of played rounds
                            roundCount = 0;
                            // The student returns to the horizontal centre, 5 px above the bottom.
                            student.setRefPixelPosition(getWidth()/2, getHeight()- (student.getHeight()/2) - 5);
                            student.setFrame(0);
                            teacher.setFrame(0);
                        }                   		

                        menuState = 1;
                        cursor.setPosition(menuBars[5].getX()-cursor.getWidth()-10, menuBars[5].getY());
                    } else if (cursor.getY() == menuBars[2].getY()) {
                        menuState = 3;
                    } else if (cursor.getY() == menuBars[1].getY()) {
                        menuState = 2;
                        cursor.setPosition(menuBars[0].getX()-cursor.getWidth()-10, yesButton.getY());

                    } else if (cursor.getY() == menuBars[3].getY()) {
                        menuState = 7;
                    }
                } else if (menuState == 1) {               

                    // Choosing a level goes to the ad loading states. Play itself starts from key
                    // -7 on the ad screen. idleFrames is zeroed so the start panel must be painted
                    // 11 times before FIRE starts a round.
                    if (cursor.getY() == menuBars[5].getY()) {

                        state = 402;
                        menuState = 0;

                        difficulty = 0;

                        idleFrames = 0;
                    }
                    else if (cursor.getY() == menuBars[6].getY()) {
                        state = 402;
                        menuState = 0;

                        difficulty = 1;     
                        idleFrames = 0;
                    }
                    else if (cursor.getY() == menuBars[7].getY()) {
                        state = 402;
                        menuState = 0;

                        difficulty = 2;            	

                        idleFrames = 0;
                    }
                } else if (menuState == 2) {
                    //set sound on or off
                    if (cursor.getY() == yesButton.getY()) {
                        volumeLevel = 10;                	
                    } else if (cursor.getY() == noButton.getY()) {
                        volumeLevel = 0;
                    }
                    // Back to the main menu with the cursor at the Options row.
                    cursor.setPosition(menuBars[0].getX()-cursor.getWidth()-10, menuBars[1].getY());

                    state = 2;
                    menuState = 0;
                }     	             
            } else if (state == 3) {
                // FIRE starts the first round only after the panel has been painted more than 10
                // times.
                if ((!startRequested)&&(idleFrames>10))
                startRequested = true;	
            } else if ((state==4)||(state==5)) {
                // FIRE on either end screen returns to the main menu and marks the next Start to
                // reset the game.
                cursor.setPosition(menuBars[0].getX()-cursor.getWidth()-10, menuBars[0].getY());
                needsReset = true;
                state = 2;
                menuState = 0;
            }
        }
    }

    /**
     * Any key release in play stops walking and fast fall, even if another key is still held.
     */
    protected final void keyReleased(int keyCode) {

        if (state == 3) {
            moveLeft = false;
            moveRight = false;
            fastFall = false;          	
        }        	

    }

    /**
     * Loads one batch per call, driven by run in state 10. The step sequence is 0, 10, 20, 30, 40,
     * 50, 60, 70, 80, 81, 82, 92, 95, 96, 97, 99, then 100. The default case lays everything out
     * and switches to state 1. A throwing step leaves loadStep unchanged so it is retried.
     */
    private void loadAssets() throws IOException {

        switch (loadStep)     {
            case 0:
                splashImage = new Sprite(Image.createImage("/res/splash.jpg"));

                startButton = new Sprite(Image.createImage("/res/start.png"));
                optionsButton = new Sprite(Image.createImage("/res/options.png"));
                tutorialButton = new Sprite(Image.createImage("/res/tutorial.png"));
                creditsButton = new Sprite(Image.createImage("/res/credits.png"));
                quitMenuButton = new Sprite(Image.createImage("/res/quit.png"));

                // Each bar gets its own Sprite so each can be placed on its own row.
                for(int b=0;b<8;b++)
                menuBars[b] = new Sprite(Image.createImage("/res/menu_bar.png"));

                menuBackground = new Sprite(Image.createImage("/res/touch_menu.jpg"));
                resumeButton = new Sprite(Image.createImage("/res/resume.png"));

                yesIcon = new Sprite(Image.createImage("/res/y.png"));

                backButton = new Sprite(Image.createImage("/res/back.png"));
                quitButton = new Sprite(Image.createImage("/res/quit.png"));   

                creditsText = new Sprite(Image.createImage("/res/credits_text.png")); 

                pauseIcon = new Sprite(Image.createImage("/res/pause.png"));
                // The life image is cut into 66x18 frames chosen by the lives count.
                lifeBar = new Sprite(Image.createImage("/res/lifebar.png"),66,18);       
                loadStep+=10;
                break;
            case 10:

                goButton = new Sprite(Image.createImage("/res/go.png"));
                skipButton = new Sprite(Image.createImage("/res/skip.png"));
                goButton.setPosition(0,getHeight()-goButton.getHeight()-25);                	
                skipButton.setPosition(getWidth()-skipButton.getWidth(),getHeight()-skipButton.getHeight()-25);
                loadStep+=10;
                break;
            case 20:

                elementaryButton = new Sprite(Image.createImage("/res/elementary.png"));
                middleButton = new Sprite(Image.createImage("/res/middle.png"));
                highButton = new Sprite(Image.createImage("/res/high.png"));
                marksButton = new Sprite(Image.createImage("/res/marks.png"));
                tutorialText = new Sprite(Image.createImage("/res/tutorial_text.png"));

                loadStep+=10;
                break;    
            case 30:

                speakerIcon = new Sprite(Image.createImage("/res/speaker.png"));
                yesButton = new Sprite(Image.createImage("/res/y.png"));
                noButton = new Sprite(Image.createImage("/res/n.png")); 
                cursor = new Sprite(Image.createImage("/res/arrow.png"));
                correctMark = new Sprite(Image.createImage("/res/correct.png"));
                wrongMark = new Sprite(Image.createImage("/res/wrong.png"));	
                correctMark.setVisible(false);
                wrongMark.setVisible(false);

                // These first positions are replaced in the final step, which moves the speaker
                // and buttons onto the menu rows.
                speakerIcon.setPosition(360,160);
                yesButton.setPosition(speakerIcon.getX()+speakerIcon.getWidth()+30,155);
                noButton.setPosition(speakerIcon.getX()-30-yesButton.getWidth(),155);

                loadStep+=10;
                break; 
            case 40:
                // Step 40 replaces the marks made at step 30 with new hidden sprites.
                correctMark = new Sprite(Image.createImage("/res/correct.png"));
                wrongMark = new Sprite(Image.createImage("/res/wrong.png"));	
                correctMark.setVisible(false);
                wrongMark.setVisible(false);
                loadStep+=10;
                break;    
            case 50:
                try {

                    // The first failing parse, from a missing store or non-numeric text, skips the
                    // rest. The remaining scores keep their earlier values, 0 at start.
                    highScoreElementary = Integer.parseInt(scoreStore.firstRecord);
                    highScoreMiddle = Integer.parseInt(scoreStore.secondRecord);
                    highScoreHigh = Integer.parseInt(scoreStore.thirdRecord);

                } catch (Exception e) {
                    System.out.println("record store "+e);
                }
                loadStep+=10;
                break;

            case 60:   	 	  

                for (int letter = 0; letter < 26; letter++) {
                    // Each letter image is named by its lowercase letter. The board shows the
                    // matching uppercase letter.
                    letterSprites[letter] = new Sprite(Image.createImage("/res/alphabets/color/"+lowerLetters[letter]+".png"));
                }            

                loadStep+=10;
                break;   

            case 70:
                gameBackground = new Sprite(Image.createImage("/res/game/background.jpg"));
                // Frame sizes: student 50x67 and teacher 72x96. The game uses student frames 0 to
                // 5 and teacher frames 0 to 3.
                student = new Sprite(Image.createImage("/res/game/student.png"),50,67);
                teacher = new Sprite(Image.createImage("/res/game/teacher.png"), 72, 96);                  
                startTestSprite = new Sprite(Image.createImage ("/res/game/starttest.png"));

                // With the reference pixel at the centre, the clamp to 50 to 226 and the fall-past
                // test work on the student's centre.
                student.defineReferencePixel(student.getWidth()/2,student.getHeight()/2);

                // Allocated here because setupRound writes into these arrays on the first round.
                answerValues = new int[5];

                digitSprites = new Sprite[10];
                for (int i=0; i<10; i++) {
                    digitSprites[i] = new Sprite(Image.createImage("/res/game/"+i+".png"));
                }
                loadStep+=10;
                break;

            // Steps 80 to 99 mostly just advance the counter. Only step 96 loads an image, and 99
            // moves on to 100, which reaches the default case.
            case 80:                	
                loadStep+=1;
                break;

            case 81:                	
                loadStep+=1;
                break;

            case 82:                	
                loadStep+=10;
                break;

            case 92:
                loadStep+=3;
                break;

            case 95:
                loadStep+=1;
                break;                

            case 96:
                facebookSprite = new Sprite(Image.createImage("/res/fb.jpg")); 
                loadStep+=1;
                break;

            case 97:
                loadStep+=2;
                break;                

            case 99:

                loadStep++;
                break;                        	

            default:

                // Final layout runs once all images exist. Positions depend on the canvas size,
                // which is why they are set here and not as each image loads.
                creditsText.setPosition(getWidth()/2-creditsText.getWidth()/2+10,(getHeight()-creditsText.getHeight())/2-10);
                pauseIcon.setPosition(getWidth()-pauseIcon.getWidth(), getHeight()-pauseIcon.getHeight());

                lifeBar.setPosition(99,5);

                yesIcon.setPosition(getWidth()-yesIcon.getWidth(), getHeight()-yesIcon.getHeight());

                backButton.setPosition(getWidth()-backButton.getWidth(), getHeight()-backButton.getHeight());
                quitButton.setPosition(getWidth()-quitButton.getWidth(), getHeight()-quitButton.getHeight());

                menuBackground.setPosition((getWidth()-menuBackground.getWidth())/2,0);
                gameBackground.setPosition(0,0);                

                teacher.setPosition(-20, getHeight()-teacher.getHeight());
                // Collisions use only the top 34 rows of the student's frame, so answers are
                // caught at head height.
                student.defineCollisionRectangle(0,0,student.getWidth(),34);
                // First placement is 50 px right of centre, 5 px above the bottom. A reset later
                // puts the student at the centre.
                student.setRefPixelPosition(getWidth()/2+50, getHeight()- (student.getHeight()/2) - 5);                

                startTestSprite.defineReferencePixel(startTestSprite.getWidth()/2, startTestSprite.getHeight()/2);
                startTestSprite.setRefPixelPosition(getWidth()/2+20, (getHeight()/2)+17);

                resumeButton.defineReferencePixel(resumeButton.getWidth()/2, resumeButton.getHeight()/2);
                startButton.defineReferencePixel(startButton.getWidth()/2, startButton.getHeight()/2);
                optionsButton.defineReferencePixel(optionsButton.getWidth()/2, optionsButton.getHeight()/2);              
                tutorialButton.defineReferencePixel(tutorialButton.getWidth()/2, tutorialButton.getHeight()/2);
                creditsButton.defineReferencePixel(creditsButton.getWidth()/2, creditsButton.getHeight()/2);

                for(int c=0;c<8;c++)
                menuBars[c].defineReferencePixel(menuBars[c].getWidth()/2, menuBars[c].getHeight()/2);                

                elementaryButton.defineReferencePixel(elementaryButton.getWidth()/2, elementaryButton.getHeight()/2);
                middleButton.defineReferencePixel(middleButton.getWidth()/2, middleButton.getHeight()/2);
                highButton.defineReferencePixel(highButton.getWidth()/2, highButton.getHeight()/2);
                marksButton.defineReferencePixel(marksButton.getWidth()/2, marksButton.getHeight()/2);           

                // Resume is centred at (144, 92). Each main row below is centred so that its top
                // lies one bar height plus 3 px under the previous row's top. Every row uses bar
                // 4's height, since all bars share one image.
                menuBars[4].setRefPixelPosition(144,92);

                menuBars[0].setRefPixelPosition(144, menuBars[4].getY()+menuBars[4].getHeight()+menuBars[4].getHeight()/2+3);

                menuBars[1].setRefPixelPosition(144, menuBars[0].getY()+menuBars[0].getHeight()+menuBars[4].getHeight()/2+3);
                menuBars[2].setRefPixelPosition(144, menuBars[1].getY()+menuBars[1].getHeight()+menuBars[4].getHeight()/2+3);
                menuBars[3].setRefPixelPosition(144, menuBars[2].getY()+menuBars[2].getHeight()+menuBars[4].getHeight()/2+3);

                // Level rows are centred on the top edges of rows 1 to 3, so the level select sits
                // half a bar higher than those rows.
                menuBars[5].setRefPixelPosition(144,menuBars[1].getY());
                menuBars[6].setRefPixelPosition(144,menuBars[2].getY());
                menuBars[7].setRefPixelPosition(144,menuBars[3].getY());

                resumeButton.setRefPixelPosition(144, 92);

                // startButton's centre, bar 4's top plus 1.5 heights plus 3, equals bar 0's
                // centre. Each later label lands on the next bar the same way.
                startButton.setRefPixelPosition(144, menuBars[4].getY()+menuBars[4].getHeight()/2+menuBars[4].getHeight()+3);

                optionsButton.setRefPixelPosition(144, menuBars[0].getY()+menuBars[0].getHeight()/2+menuBars[0].getHeight()+3);
                tutorialButton.setRefPixelPosition(144, menuBars[1].getY()+menuBars[1].getHeight()/2+menuBars[1].getHeight()+3);
                creditsButton.setRefPixelPosition(144, menuBars[2].getY()+menuBars[2].getHeight()/2+menuBars[2].getHeight()+3);    

                elementaryButton.setRefPixelPosition(144, menuBars[1].getY());
                middleButton.setRefPixelPosition(144, menuBars[2].getY());
                highButton.setRefPixelPosition(144, menuBars[3].getY());
                marksButton.setRefPixelPosition(213, 98);

                tutorialText.setPosition(getWidth()/2-tutorialText.getWidth()/2+25, getHeight()/2-tutorialText.getHeight()/2);

                // Speaker, yes and no sit on the Start, Options and Tutorial rows. The cursor
                // starts level with yes, as the sound prompt expects.
                speakerIcon.setPosition(startButton.getX()+15, startButton.getY());
                yesButton.setPosition(optionsButton.getX()+12, optionsButton.getY());
                noButton.setPosition(tutorialButton.getX()+12, tutorialButton.getY());

                cursor.setPosition(menuBars[0].getX()-cursor.getWidth()-10, yesButton.getY());

                facebookSprite.setPosition(getWidth()-facebookSprite.getWidth(),getHeight()-facebookSprite.getHeight()-10);  

                quitMenuButton.setPosition(0, getHeight()-quitMenuButton.getHeight()-10); 

                // Loading ends and the sound prompt becomes the first interactive screen.
                state = 1;

                break; 
        }
    }

    /**
     * The splash is released only once the menus are reached. Earlier calls from run leave it in
     * place.
     */
    private void releaseSplash() {
        if (state == 2)  {
            splashImage = null;
        }
    }

    /**
     * Player events are ignored. Music loops through setLoopCount, not through this callback.
     */
    public final void playerUpdate(Player player, String event, Object eventData) {}

    /**
     * Static and shared. It is rebuilt on each quit request from the main menu.
     */
    static Hashtable configHashTable;

    // The second size change is skipped
    protected final void sizeChanged(int w, int h) {
        // Counts every call. Only the second call is dropped, so calls 1, 3, 4 and later reach
        // sizeChangedMainApp.
        vservDisplaybleSet++;
        if (vservDisplaybleSet == 2) {
            return;
        }

        sizeChangedMainApp(w, h);
    } 

    /**
     * Static, so the count covers all instances for the life of the class.
     */
    static int vservDisplaybleSet;
}
