/*
 * Runs a grid puzzle game on a MIDP canvas. At construction it loads every image, the music player
 * and the saved scores. Afterwards it draws whichever screen the shared GameState.state number
 * selects. run asks for a repaint about every 50 ms, and paint both draws the screen and moves
 * frame counters, timed state changes and, in play state 10, the GameScreen controller's update
 * step. Key and pointer events change the state, menuSelection and the level grids directly, and
 * GameScreen reads and writes these fields through its owner reference. resetLevel copies a
 * LevelData layout into gridCells and rebuilds the birds and the cursor from it each time a level
 * starts.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable {
	private MIDlet midlet;
	private Player[] players;
	GameScreen controller = null;
	Random random = new Random();
	/**
	 * Set true by every pointer press and false by every key press. While it is true, paint hides
	 * the play-grid cursor and the level-select highlight, so those key-driven markers come back
	 * only after a key is used.
	 */
	boolean pointerHeld = false;
	private LevelData levelData;
	/**
	 * Pool of 15 movable birds. initGame and resetLevel fill slots 0 to birdCount - 1, one per
	 * nonzero cell of gridCells in row-major order, so a layout may have at most 15 occupied
	 * cells.
	 */
	Projectile[] birds;
	/**
	 * One Projectile per cell of the 7x7 board, each placed at its cell's screen position. paint
	 * draws an entry only while its cell is nonzero and its velocity is not zero.
	 */
	Projectile[][] birdGrid;
	Image titleImage;
	Image splashImage;
	Image aboutImage;
	Image boxImage;
	Image[] birdImages;
	Image[][] birdImagesRow3;
	Image levelBackground;
	Image buttonImage;
	Image[] backImages;
	Image menuButtonImage;
	Image helpImage;
	Image[] playImages;
	Image[] optionImages;
	Image[] helpImages;
	Image[] aboutImages;
	Image[] exitImages;
	Image[] moreGamesImages;
	Image[] timezoneImages;
	Image[] arcadeImages;
	Image modeImage;
	Image[] menu2Images;
	Image board2Image;
	Image[] retryImages;
	Image highscoreImage;
	Image scoreImage;
	Image[] pauseImages;
	Image levelDoneImage;
	Image failedImage;
	Image[] nextImages;
	Image pauseBoardImage;
	Image[] resumeImages;
	Image[] menuImages;
	Image[] soundImages;
	Image bigButtonImage;
	Image crossImage;
	Image congratsImage;
	Image[] cloudImages;
	Image[] countdownImages;
	Image[] nestImages;
	Image[] leftArrowImages;
	Image[] rightArrowImages;
	Image[] digitImages;
	Image[] digitWhiteImages;
	private Image[] selectorImages;
	Image[] nestSelectedImages;
	Image[][] birdImagesRow2;
	/**
	 * The 1-based highlighted entry of whatever menu the current state shows. 0 means nothing is
	 * highlighted, as after a pointer press that hits no button, or after FIRE leads into play,
	 * help, about, countdown or level select.
	 */
	int menuSelection = 1;
	/**
	 * Starts as the measured canvas size, but loadResources overwrites the pair with 128 and 160.
	 * Layout code that reads them therefore works in that fixed frame, while canvasWidth and
	 * canvasHeight keep the measured size.
	 */
	int screenWidth;
	int screenHeight;
	/**
	 * Set when an arrow key launches a bird: 1 for right, 2 for left, 3 for up and 4 for down.
	 */
	int moveDirection;
	/**
	 * timer, timerTicks, secondTicks and secondsPassed are cleared together. The tally screen adds
	 * 4 to timer each paint and waits for it to reach 360.
	 */
	int timer;
	int timerTicks;
	int secondTicks;
	int secondsPassed;
	float touchX;
	float touchY;
	float touchStartX;
	float touchStartY;
	int gridRows;
	int gridCols;
	int birdCount;
	public int pageIndex = 0;
	public int maxLevel;
	public int timeLimit;
	/**
	 * Its dragFactor is swung up and down between 0.1 and 0.15 while resting birds are drawn
	 * during play.
	 */
	PhysicsConfig blinkState;
	/**
	 * One best score per level slot, read from recordStore indices 0 to 59 at start. The
	 * level-complete screen reads index currentLevel - 1.
	 */
	int[] highScores = new int[60];
	boolean pushRight;
	boolean pushLeft;
	boolean pushUp;
	boolean pushDown;
	public boolean birdHit;
	public boolean aimActive;
	/**
	 * Grid row and column where paint shows the hit cloud, in cell units. -1 means no hit, and
	 * resetLevel puts it back to -1.
	 */
	public float hitRow;
	public float hitCol;
	public int hitCount;
	public int lineBirdCount;
	public int countdownNumber;
	/**
	 * Index into birds of the bird under the cursor that arrow keys may launch, or -1 for none.
	 * highlightedBird copies it only when a launch actually happens.
	 */
	public int selectedBirdIndex;
	public int highlightedBird;
	/**
	 * Layout of the current level, copied from a LevelData table. A nonzero cell holds a bird; 0
	 * is empty.
	 */
	public int[][] gridCells = new int[7][7];
	/**
	 * One angle per bird slot, refilled with random picks by initGame and resetLevel.
	 */
	private int[] rotations = new int[15];
	public float[] gridXs = new float[5];
	public float[] gridYs = new float[5];
	/**
	 * 1 for numbered levels chosen on the level-select screen, 2 for the bonus sequence started
	 * from the mode menu. It picks which LevelData tables resetLevel loads and how the tally
	 * screen ends.
	 */
	public int levelMode;
	/**
	 * The score as shown on the tally screen. It counts up by 400 per paint toward the
	 * controller's score and is then clamped to it.
	 */
	public int shownScore;
	private int levelCounter;
	/**
	 * Level number 1 to 30 in mode 1. It is 0 until a level is chosen, and 0 matches no table in
	 * loadLevelGrid.
	 */
	public int currentLevel;
	public int bonusLevel;
	int cursorRow = 0;
	int cursorCol = 0;
	/**
	 * 1-based row-major number of the cell the cursor last jumped to. FIRE during play looks for
	 * the next occupied cell numbered after it.
	 */
	private int cellCounter = 0;
	/**
	 * A third of the box image's size, added to every cell position so the grid starts inside the
	 * box graphic rather than at its corner.
	 */
	int cellOffsetX;
	int cellOffsetY;

	RecordStorage recordStore;
	/**
	 * The measured canvas size, kept after screenWidth and screenHeight are replaced by fixed
	 * values.
	 */
	private int canvasWidth;
	private int canvasHeight;
	Image selectedButtonImage;
	Image pauseSelectedImage;
	Image tankSelectedImage;
	/**
	 * Play-field background colour chosen by resetLevel from colorIndex each time a level starts.
	 */
	int bgRed;
	int bgGreen;
	int bgBlue;
	/**
	 * Position in resetLevel's colour cycle, 0 to 5.
	 */
	private int colorIndex = 0;

	/**
	 * Switches to full-screen mode before reading the size, so the recorded width and height cover
	 * the whole display. It then loads the resources, the digit strips, the selectors and the
	 * music player. Any exception here is swallowed, which skips the remaining steps and leaves
	 * their fields null.
	 */
	public GameCanvas(MIDlet midlet) {
		this.midlet = midlet;
		this.setFullScreenMode(true);
		this.screenWidth = this.getWidth();
		this.canvasWidth = this.screenWidth;
		this.screenHeight = this.getHeight();
		this.canvasHeight = this.screenHeight;
		GameState.state = 0;
		try {
			this.loadResources();
			this.loadDigitImages();
			this.loadSelectorImages();
			this.players = new Player[1];
			// The MIDI player built from /col.mid. playMusic rebuilds it whenever it is not
			// already started.
			this.players[0] = Manager.createPlayer(this.getClass().getResourceAsStream("/col.mid"), "audio/midi");
		} catch (Exception ex) {
			;
		}

	}

	/**
	 * The GameScreen controller is built first because initGame, near the end, converts grid
	 * positions through controller.toScreenX and toScreenY. boxImage, levelData, birds and
	 * birdGrid must also exist before that call. An exception is printed and stops the rest of the
	 * loading.
	 */
	private void loadResources() {
		try {
			this.controller = new GameScreen(this);
			this.selectedButtonImage = loadImage("btn_sel.png");
			this.pauseSelectedImage = loadImage("pause_sel.png");
			this.tankSelectedImage = loadImage("tank_sel.png");
			this.titleImage = loadImage("gameneeti.jpg");
			this.boxImage = loadImage("box.jpg");
			this.birdImages = new Image[3];
			this.birdImagesRow3 = new Image[3][1];
			this.birdImagesRow2 = new Image[3][1];
			this.birdImages[0] = loadImage("first_bird_1.png");
			this.birdImages[1] = loadImage("sec_bird_1.png");
			this.birdImages[2] = loadImage("third_bird_1.png");
			this.birdImagesRow3[0][0] = loadImage("first_bird_3.png");
			this.birdImagesRow3[1][0] = loadImage("sec_bird_3.png");
			this.birdImagesRow3[2][0] = loadImage("third_bird_3.png");
			this.birdImagesRow2[0][0] = loadImage("first_bird_2.png");
			this.birdImagesRow2[1][0] = loadImage("sec_bird_2.png");
			this.birdImagesRow2[2][0] = loadImage("third_bird_2.png");
			this.leftArrowImages = new Image[2];
			this.leftArrowImages[0] = loadImage("left0.png");
			this.leftArrowImages[1] = loadImage("left1.png");
			this.rightArrowImages = new Image[2];
			// The right arrows are the left arrow images turned 180 degrees by flipImage.
			this.rightArrowImages[0] = flipImage(this.leftArrowImages[0], 3);
			this.rightArrowImages[1] = flipImage(this.leftArrowImages[1], 3);
			loadImage("achi.png");
			loadImage("playedtime.png");
			this.splashImage = loadImage("splash.jpg");
			this.levelBackground = loadImage("levelbg.jpg");
			this.nestImages = new Image[2];
			this.nestImages[0] = loadImage("nest0.png");
			this.nestImages[1] = loadImage("nest1.png");
			this.buttonImage = loadImage("button.png");
			this.backImages = new Image[1];
			this.backImages[0] = loadImage("back0.png");
			this.menuButtonImage = loadImage("menubutton.jpg");
			this.playImages = new Image[1];
			this.playImages[0] = loadImage("play0.png");
			this.optionImages = new Image[1];
			this.optionImages[0] = loadImage("option0.png");
			this.moreGamesImages = new Image[1];
			this.moreGamesImages[0] = loadImage("moregames0.png");
			this.helpImages = new Image[1];
			this.helpImages[0] = loadImage("help0.png");
			this.aboutImages = new Image[1];
			this.aboutImages[0] = loadImage("aboutus0.png");
			this.exitImages = new Image[1];
			this.exitImages[0] = loadImage("exit0.png");
			this.aboutImage = loadImage("aboutus_text.jpg");
			this.timezoneImages = new Image[1];
			this.timezoneImages[0] = loadImage("timezone0.png");
			this.arcadeImages = new Image[1];
			this.arcadeImages[0] = loadImage("arcade0.png");
			this.modeImage = loadImage("mode.png");
			this.menu2Images = new Image[1];
			this.menu2Images[0] = loadImage("menu2.png");
			this.board2Image = loadImage("board2.png");
			this.retryImages = new Image[1];
			this.retryImages[0] = loadImage("retry0.png");
			loadImage("level.png");
			this.highscoreImage = loadImage("highscore.png");
			this.scoreImage = loadImage("score.png");
			this.pauseImages = new Image[1];
			this.pauseImages[0] = loadImage("pause0.png");
			this.levelDoneImage = loadImage("leveldone.png");
			this.failedImage = loadImage("failed.png");
			this.nextImages = new Image[1];
			this.nextImages[0] = loadImage("next0.png");
			this.pauseBoardImage = loadImage("pauseboard.png");
			this.resumeImages = new Image[1];
			this.resumeImages[0] = loadImage("resume0.png");
			this.menuImages = new Image[1];
			this.menuImages[0] = loadImage("menu0.png");
			this.soundImages = new Image[1];
			this.soundImages[0] = loadImage("soundeffect1.png");
			this.bigButtonImage = loadImage("bigbu.png");
			this.crossImage = loadImage("cross.png");
			loadImage("panelbig.png");
			loadImage("time.png");
			this.helpImage = loadImage("help.png");
			loadImage("newhigh.png");
			this.congratsImage = loadImage("congra.png");
			this.cloudImages = new Image[2];

			// Loads cloud0.png and cloud1.png, the two frames paint alternates while a hit is
			// shown.
			for (int i = 0; i < this.cloudImages.length; ++i) {
				this.cloudImages[i] = loadImage("cloud" + i + ".png");
			}

			// Indices 0 to 2 are drawn for countdown numbers 1 to 3, since paint uses
			// countdownNumber - 1. Index 3 is shown once the count reaches 0.
			this.countdownImages = new Image[4];
			this.countdownImages[0] = loadImage("01.png");
			this.countdownImages[1] = loadImage("02.png");
			this.countdownImages[2] = loadImage("03.png");
			this.countdownImages[3] = loadImage("go.png");
			this.levelData = new LevelData();
			// Fifteen birds are built once and reused by every level through init, not created per
			// level.
			this.birds = new Projectile[15];
			int row;
			int col;
			for (row = 0; row < this.birds.length; ++row) {
				this.birds[row] = new Projectile();
			}

			this.birdGrid = new Projectile[7][7];

			for (row = 0; row < 7; ++row) {
				for (col = 0; col < 7; ++col) {
					this.birdGrid[row][col] = new Projectile();
				}
			}

			this.blinkState = new PhysicsConfig();
			this.initGame();
			// From here on, layout code that reads screenWidth and screenHeight works in a fixed
			// 128 by 160 frame; canvasWidth and canvasHeight still hold the measured size.
			this.screenWidth = 128;
			this.screenHeight = 160;
			GameState.state = 0;
			// loadRecords seeds this store on first run and fills highScores and maxLevel from it.
			this.recordStore = new RecordStorage();
			this.loadRecords();
		} catch (Exception ex) {
			System.out.println("Crashed Hereeeeee  ");
		}

	}

	/**
	 * Cuts each font strip into ten equal-width slices, digits 0 to 9 from left to right. The x
	 * offset is computed as i * width / 10 in integer arithmetic. For an 84-pixel strip, digit 7
	 * starts at 588 / 10 = 58 and every slice is 84 / 10 = 8 pixels wide. A strip that failed to
	 * load gives null here, which throws into the constructor's catch.
	 */
	private void loadDigitImages() {
		this.digitImages = new Image[10];
		this.digitWhiteImages = new Image[10];
		Image stripImg = loadImage("fontstrip.png");

		for (int i = 0; i < this.digitImages.length; ++i) {
			this.digitImages[i] = Image.createImage(stripImg, i * stripImg.getWidth() / this.digitImages.length, 0,
					stripImg.getWidth() / this.digitImages.length, stripImg.getHeight(), Sprite.TRANS_NONE);
		}

		Image whiteImg = loadImage("fontwhite.png");

		for (int i = 0; i < this.digitWhiteImages.length; ++i) {
			this.digitWhiteImages[i] = Image.createImage(whiteImg, i * whiteImg.getWidth() / this.digitWhiteImages.length,
					0, whiteImg.getWidth() / this.digitWhiteImages.length, whiteImg.getHeight(), Sprite.TRANS_NONE);
		}

	}

	/**
	 * Both arrays hold the same image in each of their two slots, so the frame index paint cycles
	 * through picks identical images.
	 */
	private void loadSelectorImages() {
		this.selectorImages = new Image[2];
		this.nestSelectedImages = new Image[2];

		int i;
		for (i = 0; i < this.selectorImages.length; ++i) {
			this.selectorImages[i] = loadImage("Selector.png");
		}

		for (i = 0; i < this.nestSelectedImages.length; ++i) {
			this.nestSelectedImages[i] = loadImage("nestsel.png");
		}

	}

	/**
	 * Routes a press by state. State 1 goes to the main-menu hit test, states 16 and 17 to the
	 * game-over handler, and every other state to the controller with action code 0.
	 */
	public final void pointerPressed(int x, int y) {
		this.pointerHeld = true;
		if (GameState.state == 1) {
			this.handleMenuPointer(0, x, y);
		} else if (GameState.state != 16 && GameState.state != 17) {
			this.controller.onTouch(0, x, y);
		} else {
			this.handleGameOverPointer(0, x, y);
		}

	}

	/**
	 * Drags always go to the controller with action 1, whatever the state, unlike press and
	 * release, which are routed by state.
	 */
	protected final void pointerDragged(int x, int y) {
		this.controller.onTouch(1, x, y);
	}

	/**
	 * Same routing as pointerPressed, with action code 2. pointerHeld is not cleared here; only a
	 * key press clears it.
	 */
	public final void pointerReleased(int x, int y) {
		if (GameState.state == 1) {
			this.handleMenuPointer(2, x, y);
		} else if (GameState.state != 16 && GameState.state != 17) {
			this.controller.onTouch(2, x, y);
		} else {
			this.handleGameOverPointer(2, x, y);
		}

	}

	protected final void keyReleased(int i) {
	}

	/**
	 * Handles a key in three independent passes: raw key code -6, raw key code -7, then the game
	 * action mapped from the code. Each pass reads GameState.state again, so a state set by an
	 * earlier pass can steer a later one.
	 */
	protected final void keyPressed(int keyCode) {
		int gameAction = this.getGameAction(keyCode);
		this.pointerHeld = false;
		int state;
		// From states 2 and 12 it returns to state 1 with the controller countdown back at 60.
		// From play state 10 it stops the music and enters state 4, which paint draws as an
		// overlay on the frozen board. States 16 and 17 go to handleGameOverKey, which acts only
		// on -7.
		if (keyCode == -6) {
			state = GameState.state;
			switch (state) {
				case 2:
				case 12:
					this.menuSelection = 1;
					this.controller.countdown = 60;
					GameState.state = 1;
					break;
				case 10:
					this.stopMusic(0);
					this.menuSelection = 1;
					GameState.state = 4;
					break;
				case 16:
				case 17:
					this.handleGameOverKey(keyCode, gameAction);
					break;
				default:
			}
		}

		// After failure or completion (states 2 and 12) this replays the current level. It also
		// replays from play, leaves help, about and level select for their parent screens, and
		// hands states 16 and 17 to handleGameOverKey.
		if (keyCode == -7) {
			state = GameState.state;
			switch (state) {
				case 2:
				case 12:
					// All four timer fields are cleared before resetLevel. In bonus mode
					// resetLevel keeps the timers unless secondsPassed is exactly 60.
					timer = 0;
					secondsPassed = 0;
					secondTicks = 0;
					timerTicks = 0;
					this.controller.countdown = 60;
					this.resetLevel();
					GameState.state = 10;
					System.gc();
					break;
				case 3:
				case 4:
				case 7:
				default:
					break;
				case 5:
				case 8:
					GameState.state = 9;
					break;
				case 6:
				case 9:
					this.controller.selectedLevel = 0;
					GameState.state = 1;
					break;
				// Restarts the level being played. In mode 1 the countdown goes back to 60. In
				// mode 2 resetLevel decides about the timer fields, and secondsPassed is cleared
				// afterwards.
				case 10:
					this.resetLevel();
					if (this.levelMode == 1) {
						this.controller.countdown = 60;
					}

					this.secondsPassed = 0;
					GameState.state = 10;
					System.gc();
					break;
				case 14:
					GameState.state = 6;
					break;
				case 16:
				case 17:
					System.gc();
					this.handleGameOverKey(keyCode, gameAction);
			}

			// Any state reached here other than play gets its first menu entry highlighted.
			if (GameState.state != 10) {
				this.menuSelection = 1;
			}
		}

		switch (gameAction) {
			case Canvas.UP:
			case Canvas.LEFT:
			case Canvas.RIGHT:
			case Canvas.DOWN:
				state = GameState.state;
				switch (state) {
					// Menus in states 1, 4 and 9 wrap over entries 1 to 3; states 6 and 15 wrap
					// over 1 and 2. For example, DOWN on entry 3 raises it to 4, which wraps to 1.
					case 1:
						if (gameAction == Canvas.DOWN) {
							++this.menuSelection;
							if (this.menuSelection > 3) {
								this.menuSelection = 1;
							}
						}

						if (gameAction == Canvas.UP) {
							--this.menuSelection;
							if (this.menuSelection <= 0) {
								this.menuSelection = 3;
							}
						}
						break;
					case 2:
					case 3:
					case 5:
					case 7:
					case 8:
					case 11:
					case 12:
					case 13:
					case 16:
					case 17:
					default:
						break;
					case 4:
						if (gameAction == Canvas.DOWN) {
							++this.menuSelection;
							if (this.menuSelection > 3) {
								this.menuSelection = 1;
							}
						}

						if (gameAction == Canvas.UP) {
							--this.menuSelection;
							if (this.menuSelection <= 0) {
								this.menuSelection = 3;
							}
						}
						break;
					case 6:
						if (gameAction == Canvas.DOWN) {
							++this.menuSelection;
							if (this.menuSelection > 2) {
								this.menuSelection = 1;
							}
						}

						if (gameAction == Canvas.UP) {
							--this.menuSelection;
							if (this.menuSelection <= 0) {
								this.menuSelection = 2;
							}
						}
						break;
					case 9:
						if (gameAction == Canvas.DOWN) {
							++this.menuSelection;
							if (this.menuSelection > 3) {
								this.menuSelection = 1;
							}
						}

						if (gameAction == Canvas.UP) {
							--this.menuSelection;
							if (this.menuSelection <= 0) {
								this.menuSelection = 3;
							}
						}
						break;
					// During play, arrow keys launch the bird under the cursor in that direction.
					// Both selection fields are cleared first, so a key that launches nothing
					// leaves no bird highlighted.
					case 10:
						this.highlightedBird = -1;
						this.selectedBirdIndex = -1;
						this.aimActive = false;
						// Cursor screen position. It is the grid origin, toScreenX(-1) or
						// toScreenY(1) plus the cell offset, plus the cell index times the cell
						// pitch: the box width minus 9 across and the box height minus 11 down. A
						// 30-pixel-wide box gives columns 21 pixels apart.
						int cursorX = this.controller.toScreenX(-1.0F) + this.cellOffsetX
								+ this.cursorCol * (this.boxImage.getWidth() - 9);
						int cursorY = this.controller.toScreenY(1.0F) + this.cellOffsetY
								+ this.cursorRow * (this.boxImage.getHeight() - 11);
						// pick the resting bird under the cursor
						if (this.cursorCol != -1 && this.cursorRow != -1) {
							// Keeps the last bird that matches. A bird qualifies only if it lies
							// within the shrunken box half-size (plus tolerance 5) of the cursor,
							// it is at rest, the grid cell under the cursor is occupied and its
							// grid entry is at rest, and no hit cloud is showing.
							for (int birdIndex = 0; birdIndex < this.birdCount; ++birdIndex) {
								if (GameScreen.hitTest(this.birds[birdIndex].posX, this.birds[birdIndex].posY,
										this.boxImage.getWidth() / 2 - 9,
										this.boxImage.getHeight() / 2 - 11, cursorX, cursorY, 5.0F)
										&& this.birds[birdIndex].velX == 0.0F
										&& this.birds[birdIndex].velY == 0.0F
										&& this.gridCells[this.cursorRow][this.cursorCol] != 0
										&& this.birdGrid[this.cursorRow][this.cursorCol].velX == 0.0F
										&& this.birdGrid[this.cursorRow][this.cursorCol].velY == 0.0F
										&& !this.birdHit) {
									this.selectedBirdIndex = birdIndex;
								}
							}
						}

						// A launch needs a selected bird and controller.moveCooldown above 10.
						// Resetting the cooldown to 0 means another launch waits until the
						// cooldown passes 10 again.
						if (this.selectedBirdIndex >= 0 && this.controller.moveCooldown > 10) {
							// Each direction sets one velocity axis to plus or minus
							// GameState.birdSpeed. It also sets the controller direction code: 0
							// right, 1 left, 2 down, 3 up.
							if (gameAction == Canvas.RIGHT) {
								this.aimActive = true;
								this.moveDirection = 1;
								this.controller.direction = 0;
								this.birds[this.selectedBirdIndex].velX = GameState.birdSpeed;
							}

							if (gameAction == Canvas.LEFT) {
								this.aimActive = true;
								this.moveDirection = 2;
								this.controller.direction = 1;
								this.birds[this.selectedBirdIndex].velX = -GameState.birdSpeed;
							}

							if (gameAction == Canvas.DOWN) {
								this.aimActive = true;
								this.moveDirection = 4;
								this.birds[this.selectedBirdIndex].velY = GameState.birdSpeed;
								this.controller.direction = 2;
							} else if (gameAction == Canvas.UP) {
								this.aimActive = true;
								this.moveDirection = 3;
								this.birds[this.selectedBirdIndex].velY = -GameState.birdSpeed;
								this.controller.direction = 3;
							}

							this.controller.moveCooldown = 0;
						}

						// highlightedBird follows the selection only after a launch. paint then
						// moves it into controller.movingBird to choose the sprite for moving grid
						// birds.
						if (this.aimActive) {
							this.highlightedBird = this.selectedBirdIndex;
						}
						break;
					// Moves the highlight among the ten level slots of the current page. The slots
					// are laid out as rows of 4, 2 and 4.
					case 14:
						switch (gameAction) {
							// 4 and 5 are tested before 7 and 8, so each press moves up one row
							// only. From 7, the 4/5 test has already run when 7 becomes 4. Slots
							// 0, 1, 2, 3, 6 and 9 do not move.
							case Canvas.UP:
								if (this.controller.selectedLevel == 1 || this.controller.selectedLevel == 2) {
									this.controller.selectedLevel = this.controller.selectedLevel;
								}

								if (this.controller.selectedLevel == 4 || this.controller.selectedLevel == 5) {
									this.controller.selectedLevel -= 3;
								}

								if (this.controller.selectedLevel == 7 || this.controller.selectedLevel == 8) {
									this.controller.selectedLevel -= 3;
								}
								break;
							// Moving left past slot 0 goes to slot 9 of the previous page. On page
							// 0 the highlight stays at slot 0.
							case Canvas.LEFT:
								--this.controller.selectedLevel;
								if (this.controller.selectedLevel < 0) {
									this.controller.selectedLevel = 0;
									if (this.pageIndex != 0) {
										--this.pageIndex;
										this.controller.selectedLevel = 9;
									}
								}
								break;
							case 3:
							case 4:
							default:
								break;
							// Moving right past slot 9 goes to slot 0 of the next page. pageIndex
							// stops at 2, so three pages cover levels 1 to 30.
							case Canvas.RIGHT:
								++this.controller.selectedLevel;
								if (this.controller.selectedLevel > 9) {
									this.controller.selectedLevel = 9;
									if (this.pageIndex != 2) {
										++this.pageIndex;
										this.controller.selectedLevel = 0;
									}
								}
								break;
							// 4 and 5 are tested before 1 and 2, so from slot 1 one press lands on
							// 4 and the 4/5 test does not push it on to 7.
							case Canvas.DOWN:
								if (this.controller.selectedLevel == 7 || this.controller.selectedLevel == 8) {
									this.controller.selectedLevel = this.controller.selectedLevel;
								}

								if (this.controller.selectedLevel == 4 || this.controller.selectedLevel == 5) {
									this.controller.selectedLevel += 3;
								}

								if (this.controller.selectedLevel == 1 || this.controller.selectedLevel == 2) {
									this.controller.selectedLevel += 3;
								}
						}
						break;
					case 15:
						if (gameAction == Canvas.DOWN) {
							++this.menuSelection;
							if (this.menuSelection > 2) {
								this.menuSelection = 1;
							}
						}

						if (gameAction == Canvas.UP) {
							--this.menuSelection;
							if (this.menuSelection <= 0) {
								this.menuSelection = 2;
							}
						}
				}
				break;
			case 3:
			case 4:
			case 7:
			default:
				break;
			case Canvas.FIRE:
				state = GameState.state;
				switch (state) {
					// Entry 1 opens mode select (6), entry 2 opens state 9, and entry 3 ends the
					// MIDlet. The case then falls through to the shared break.
					case 1:
						switch (this.menuSelection) {
							case 1:
								GameState.state = 6;
								break;
							case 2:
								GameState.state = 9;
								break;
							case 3:
								this.midlet.notifyDestroyed();
							default:
						}
					case 2:
					case 3:
					case 5:
					case 7:
					case 11:
					case 13:
					case 16:
					case 17:
					case 18:
					default:
						break;
					// Pause menu: entry 1 returns to the main menu with the countdown and seconds
					// reset, entry 2 resumes play, and entry 3 toggles sound.
					case 4:
						switch (this.menuSelection) {
							case 1:
								System.gc();
								GameState.state = 1;
								this.controller.countdown = 60;
								this.secondsPassed = 0;
								break;
							case 2:
								GameState.state = 10;
								System.gc();
								break;
							case 3:
								GameState.soundOn = !GameState.soundOn;
						}
						break;
					// Entry 1 goes to level select for numbered levels. Entry 2 starts bonus level
					// 1: it rebuilds the grid, clears the timers and goes straight into the
					// countdown state 11.
					case 6:
						switch (this.menuSelection) {
							case 1:
								this.levelMode = 1;
								GameState.state = 14;
								break;
							case 2:
								this.levelMode = 2;
								this.bonusLevel = 1;
								this.resetLevel();
								this.secondTicks = 0;
								this.secondsPassed = 0;
								this.timer = 0;
								this.timerTicks = 0;
								GameState.state = 11;
						}
						break;
					// Entry 1 toggles sound, entry 2 goes to state 8 and entry 3 to state 5. paint
					// draws those two states as the about and help screens.
					case 9:
						switch (this.menuSelection) {
							case 1:
								GameState.soundOn = !GameState.soundOn;
								break;
							case 2:
								GameState.state = 8;
								break;
							case 3:
								GameState.state = 5;
							default:
								break;
						}
						break;
					case 10:
						// move the cursor to the next occupied cell, wrapping around once
						boolean searching = true;
						// counter numbers the cells 1 to 49 in row-major order. The first pass
						// takes the first occupied cell numbered above cellCounter. The second
						// pass sets cellCounter to -1 to wrap back to the start. Example: occupied
						// cells 3 and 10 with cellCounter 10; pass one finds nothing and pass two
						// picks cell 3. On an empty grid the cursor stays put and cellCounter is
						// left at -1.
						int counter = 0;

						for (int pass = 0; searching && pass < 2; ++pass) {
							if (pass == 1) {
								this.cellCounter = -1;
								counter = 0;
							}

							for (int row = 0; searching && row < this.gridRows; ++row) {
								for (int col = 0; searching && col < this.gridCols; ++col) {
									++counter;
									if (counter > this.cellCounter && this.gridCells[row][col] != 0) {
										this.cursorRow = row;
										this.cursorCol = col;
										this.cellCounter = counter;
										searching = false;
									}
								}
							}
						}
						break;
					// Advances to the next numbered or bonus level, depending on levelMode, and
					// enters play state 10 directly without the countdown state.
					case 12:
						this.timer = 0;
						this.secondsPassed = 0;
						this.secondTicks = 0;
						this.timerTicks = 0;
						this.controller.countdown = 60;
						if (this.levelMode == 1) {
							++this.currentLevel;
						}

						if (this.levelMode == 2) {
							++this.bonusLevel;
						}

						this.resetLevel();
						GameState.state = 10;
						break;
					case 14:
						// Slot to level number: page 1, slot 3 gives 1 * 10 + 3 + 1 = 14. A level
						// above maxLevel does nothing, so locked nests cannot be started.
						this.currentLevel = this.pageIndex * 10 + this.controller.selectedLevel + 1;
						if (this.currentLevel <= this.maxLevel) {
							this.resetLevel();
							GameState.state = 11;
							System.gc();
						}
						break;
					case 15:
						if (this.menuSelection == 1) {
							GameState.state = 1;
						}
				}

				// No highlight is wanted in play, help, about, countdown or level select, so those
				// states get 0 and all others get entry 1.
				if (GameState.state != 10 && GameState.state != 5 && GameState.state != 8 && GameState.state != 11
						&& GameState.state != 14) {
					this.menuSelection = 1;
				} else {
					this.menuSelection = 0;
				}
				break;
			case Canvas.GAME_A:
		}

	}

	/**
	 * Clears to black, then draws by state. Several states also count frames and change
	 * GameState.state here, so the title, splash, countdown and tally timings depend on how often
	 * repaint runs. Nothing is drawn until the controller exists. Anchor 3 is HCENTER | VCENTER,
	 * so most images are centred on the given point.
	 */
	public final void paint(Graphics g) {
		int stateAtStart = GameState.state;
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		if (this.controller != null) {
			GameScreen player = this.controller;
			switch (GameState.state) {
				// The title stays for 50 paints, then the splash state 18 takes over. screenFrames
				// is not reset, so the splash continues counting from 51.
				case 0:
					if (player.screenFrames < 50) {
						g.drawImage(player.owner.titleImage, player.owner.screenWidth / 2,
								player.owner.screenHeight / 3 + 10, 3);
					} else {
						GameState.state = 18;
					}

					++player.screenFrames;
					return;
				// Three menu buttons are stacked below toScreenY(0.65), each one button height
				// plus 20 pixels lower than the last. The highlight uses the same formula with
				// menuSelection - 1.
				case 1:
					g.drawImage(player.owner.levelBackground, 0, 0, 0);

					for (int i = 0; i < 3; ++i) {
						g.drawImage(player.owner.menuButtonImage,
								player.toScreenX(0.0F),
								player.toScreenY(0.65F) + i * (player.owner.menuButtonImage.getHeight() + 20),
								3);
					}

					g.drawImage(player.owner.playImages[0], player.toScreenX(0.0F),
							player.toScreenY(0.65F) + 0 * (player.owner.menuButtonImage.getHeight() + 20),
							3);
					g.drawImage(player.owner.optionImages[0], player.toScreenX(0.0F),
							player.toScreenY(0.65F) + 1 * (player.owner.menuButtonImage.getHeight() + 20),
							3);
					g.drawImage(player.owner.exitImages[0], player.toScreenX(0.0F),
							player.toScreenY(0.65F) + 2 * (player.owner.menuButtonImage.getHeight() + 20),
							3);
					switch (player.owner.menuSelection) {
						case 1:
							g.drawImage(player.owner.selectedButtonImage,
									player.toScreenX(0.0F),
									player.toScreenY(0.65F) + (player.owner.menuSelection - 1) * (player.owner.menuButtonImage.getHeight() + 20),
									3);
							break;
						case 2:
							g.drawImage(player.owner.selectedButtonImage,
									player.toScreenX(0.0F),
									player.toScreenY(0.65F) + (player.owner.menuSelection - 1) * (player.owner.menuButtonImage.getHeight() + 20),
									3);
							break;
						case 3:
							g.drawImage(player.owner.selectedButtonImage,
									player.toScreenX(0.0F),
									player.toScreenY(0.65F) + (player.owner.menuSelection - 1) * (player.owner.menuButtonImage.getHeight() + 20),
									3);
					}

					return;
				case 2:
				case 4:
				case 10:
				case 11:
				case 12:
				case 13:
					// Only play state 10 steps the controller. Pause, countdown, tally, failure
					// and level-done redraw the same board without moving it.
					if (GameState.state == 10) {
						player.update();
					}

					g.setColor(player.owner.bgRed, player.owner.bgGreen, player.owner.bgBlue);
					g.fillRect(0, 0, 135, 180);

					// Grid birds are drawn only while they move, using the third sprite set chosen
					// by movingBird % 3.
					for (int row = 0; row < player.owner.gridRows; ++row) {
						for (int col = 0; col < player.owner.gridCols; ++col) {
							if (player.owner.gridCells[row][col] != 0 && (player.owner.birdGrid[row][col].velX != 0.0F || player.owner.birdGrid[row][col].velY != 0.0F)) {
								// highlightedBird is copied into movingBird once and then cleared,
								// so later frames keep the same sprite after the key handler's
								// highlight is gone.
								if (player.owner.highlightedBird != -1) {
									player.movingBird = player.owner.highlightedBird;
								}

								player.owner.highlightedBird = -1;
								g.drawImage(player.owner.birdImagesRow3[player.movingBird % 3][0],
										(int) player.owner.birdGrid[row][col].posX,
										(int) player.owner.birdGrid[row][col].posY, 3);
							}
						}
					}

					// The cursor is drawn only when no touch is in progress and the selected bird,
					// if any, is at rest.
					int cursorX = player.toScreenX(-1.0F) + player.owner.cellOffsetX + player.owner.cursorCol * (player.owner.boxImage.getWidth() - 9);
					int cursorY = player.toScreenY(1.0F) + player.owner.cellOffsetY + player.owner.cursorRow * (player.owner.boxImage.getHeight() - 11);
					if (!player.owner.pointerHeld && (player.owner.selectedBirdIndex == -1 || player.owner.birds[player.owner.selectedBirdIndex].velX == 0.0F && player.owner.birds[player.owner.selectedBirdIndex].velY == 0.0F)) {
						g.drawImage(player.owner.tankSelectedImage, cursorX, cursorY, 3);
					}

					int birdIndex = 0;

					// Resting birds. The highlighted one uses the second sprite set, and the
					// others use the first set by index % 3.
					while (birdIndex < player.owner.birdCount) {
						if (!player.owner.birds[birdIndex].active && birdIndex == player.owner.highlightedBird) {
							g.drawImage(player.owner.birdImagesRow2[birdIndex % 3][0],
									(int) player.owner.birds[birdIndex].posX, (int) player.owner.birds[birdIndex].posY,
									3);
						}

						PhysicsConfig blink;
						if (!player.owner.birds[birdIndex].active && birdIndex != player.owner.highlightedBird) {
							if (birdIndex != player.pickedIndex) {
								// During play each resting bird drawn, except pickedIndex, moves
								// the shared dragFactor by 0.001 between 0.1 and 0.15. With five
								// such birds it moves 0.005 per paint. The increase test follows
								// the decrease test, so the paint where it reaches 0.1 also steps
								// it back up.
								if (GameState.state == 10) {
									blink = player.owner.blinkState;
									if (!blink.dragEnabled) {
										blink.dragFactor -= 0.001F;
										if (blink.dragFactor <= 0.1F) {
											blink.dragEnabled = true;
										}
									}

									if (blink.dragEnabled) {
										blink.dragFactor += 0.001F;
										if (blink.dragFactor >= 0.15F) {
											blink.dragEnabled = false;
										}
									}
								}

								switch (birdIndex % 3) {
									case 0:
										g.drawImage(player.owner.birdImages[0],
												(int) player.owner.birds[birdIndex].posX,
												(int) player.owner.birds[birdIndex].posY, 3);
										break;
									case 1:
										g.drawImage(player.owner.birdImages[1],
												(int) player.owner.birds[birdIndex].posX,
												(int) player.owner.birds[birdIndex].posY, 3);
										break;
									case 2:
										g.drawImage(player.owner.birdImages[2],
												(int) player.owner.birds[birdIndex].posX,
												(int) player.owner.birds[birdIndex].posY, 3);
								}
							} else {
								switch (birdIndex % 3) {
									case 0:
										g.drawImage(player.owner.birdImages[0],
												(int) player.owner.birds[birdIndex].posX,
												(int) player.owner.birds[birdIndex].posY, 3);
										break;
									case 1:
										g.drawImage(player.owner.birdImages[1],
												(int) player.owner.birds[birdIndex].posX,
												(int) player.owner.birds[birdIndex].posY, 3);
										break;
									case 2:
										g.drawImage(player.owner.birdImages[2],
												(int) player.owner.birds[birdIndex].posX,
												(int) player.owner.birds[birdIndex].posY, 3);
								}
							}
						}

						++birdIndex;
					}

					// The cloud frame alternates with cloudFrame % 2, and cloudFrame advances
					// every second paint. When cloudFrame reaches 4, after 8 paints or about 0.4 s
					// at the 50 ms loop, birdHit and both counters are cleared.
					if (GameState.state == 10 && player.owner.hitRow != -1.0F && player.owner.birdHit) {
						g.drawImage(player.owner.cloudImages[player.cloudFrame % 2],
								(int) (player.toScreenX(-1.0F) + player.owner.cellOffsetX + player.owner.hitCol * (player.owner.boxImage.getWidth() - 9)),
								(int) (player.toScreenY(1.0F) + player.owner.cellOffsetY + player.owner.hitRow * (player.owner.boxImage.getHeight() - 11)),
								3);
						++player.cloudTicks;
						if (player.cloudTicks % 2 == 0) {
							++player.cloudFrame;
						}

						if (player.cloudFrame == 4) {
							player.owner.birdHit = false;
							player.cloudTicks = 0;
							player.cloudFrame = 0;
						}
					}

					// Pause overlay: menu, resume and sound boards spaced one board height plus 15
					// apart. A cross covers the sound board while sound is off.
					if (GameState.state == 4) {
						g.drawImage(player.owner.levelBackground, player.toScreenX(0.0F), player.owner.screenHeight / 3, 3);

						for (int i = 0; i < 3; ++i) {
							g.drawImage(player.owner.pauseBoardImage,
									player.toScreenX(0.0F),
									player.toScreenY(0.6F) + i * (player.owner.pauseBoardImage.getHeight() + 15),
									3);
							switch (i) {
								case 0:
									g.drawImage(player.owner.menuImages[0],
											player.toScreenX(0.0F),
											player.toScreenY(0.6F) + 0 * (player.owner.pauseBoardImage.getHeight() + 15),
											3);
									break;
								case 1:
									g.drawImage(player.owner.resumeImages[0],
											player.toScreenX(0.0F),
											player.toScreenY(0.6F) + 1 * (player.owner.pauseBoardImage.getHeight() + 15),
											3);
									break;
								default:
									g.drawImage(player.owner.soundImages[0],
											player.toScreenX(0.0F),
											player.toScreenY(0.6F) + 2 * (player.owner.pauseBoardImage.getHeight() + 15),
											3);
									if (!GameState.soundOn) {
										g.drawImage(player.owner.crossImage,
												player.toScreenX(0.0F),
												player.toScreenY(0.6F) + 2 * (player.owner.pauseBoardImage.getHeight() + 15),
												3);
									}
							}
						}

						switch (player.owner.menuSelection) {
							case 1:
								g.drawImage(player.owner.pauseSelectedImage,
										player.toScreenX(0.0F),
										player.toScreenY(0.6F) + (player.owner.menuSelection - 1) * (player.owner.pauseBoardImage.getHeight() + 15),
										3);
								break;
							case 2:
								g.drawImage(player.owner.pauseSelectedImage,
										player.toScreenX(0.0F),
										player.toScreenY(0.6F) + (player.owner.menuSelection - 1) * (player.owner.pauseBoardImage.getHeight() + 15),
										3);
								break;
							case 3:
								g.drawImage(player.owner.pauseSelectedImage,
										player.toScreenX(0.0F),
										player.toScreenY(0.6F) + (player.owner.menuSelection - 1) * (player.owner.pauseBoardImage.getHeight() + 15),
										3);
						}
					}

					// Mode 1 tally. shownScore climbs 400 per paint, so a score of 2000 is reached
					// in 5 paints. timer goes 0 to 360 in 90 paints while countdown drops 4 per
					// paint, stopping at 0. Once both have finished, level 30 leads to the end
					// screen 15 and any other level to level-done state 12.
					if (GameState.state == 13 && player.owner.levelMode == 1) {
						player.owner.shownScore += 400;
						if (player.owner.shownScore >= player.score) {
							player.owner.shownScore = player.score;
						}

						player.owner.timer += 4;
						player.countdown -= 4;
						if (player.countdown <= 0) {
							player.countdown = 0;
						}

						if (player.owner.timer >= 360 && player.owner.shownScore >= player.score) {
							if (player.owner.currentLevel != 30) {
								GameState.state = 12;
							} else {
								GameState.state = 15;
								player.owner.menuSelection = 1;
							}
						}
					}

					// Bonus tally waits only for timer to reach 360. Bonus level 30 leads to state
					// 15.
					if (GameState.state == 13 && player.owner.levelMode == 2) {
						player.owner.timer += 4;
						player.countdown -= 4;
						if (player.countdown <= 0) {
							player.countdown = 0;
						}

						if (player.owner.timer >= 360) {
							if (player.owner.bonusLevel != 30) {
								GameState.state = 12;
							} else {
								GameState.state = 15;
								player.owner.menuSelection = 1;
							}
						}
					}

					if (GameState.state == 2) {
						g.drawImage(player.owner.levelBackground, 0, 0, 0);
						g.drawImage(player.owner.bigButtonImage,
								player.toScreenX(0.0F),
								player.toScreenY(0.3F),
								3);
						g.drawImage(player.owner.failedImage,
								player.toScreenX(0.0F),
								player.toScreenY(0.3F),
								3);
					}

					if (GameState.state == 12) {
						g.drawImage(player.owner.levelBackground, 0, 0, 0);
						g.drawImage(player.owner.bigButtonImage,
								player.toScreenX(0.0F),
								player.toScreenY(0.35F),
								3);
						g.drawImage(player.owner.levelDoneImage,
								player.toScreenX(0.0F),
								player.toScreenY(0.35F),
								3);
					}

					// Bottom bar with a left button and a right button. The left button shows
					// pause during play and the menu label otherwise. The middle area shows the
					// controller countdown, except on level-done.
					if (GameState.state == 10 || GameState.state == 13
							|| GameState.state == 12 || GameState.state == 2
							|| GameState.state == 11) {
						g.drawImage(player.owner.buttonImage,
								player.toScreenX(-0.72F),
								player.toScreenY(-0.5F),
								3);
						if (GameState.state == 10) {
							g.drawImage(player.owner.pauseImages[0],
									player.toScreenX(-0.72F),
									player.toScreenY(-0.5F),
									3);
						} else {
							g.drawImage(player.owner.menu2Images[0],
									player.toScreenX(-0.72F),
									player.toScreenY(-0.5F),
									3);
						}

						g.drawImage(player.owner.buttonImage,
								player.toScreenX(0.72F),
								player.toScreenY(-0.5F),
								3);
						if (player.owner.levelMode != 1 && (GameState.state == 2 || GameState.state == 12)) {
							g.drawImage(player.owner.retryImages[0],
									player.toScreenX(0.72F),
									player.toScreenY(-0.5F),
									3);
						} else {
							g.drawImage(player.owner.retryImages[0],
									player.toScreenX(0.72F),
									player.toScreenY(-0.5F),
									3);
						}

						// In mode 1 the level-done screen shows the tallied score and the stored
						// best for index currentLevel - 1, so currentLevel has to be at least 1
						// here.
						if (GameState.state == 12) {
							if (player.owner.levelMode == 1) {
								g.drawImage(player.owner.scoreImage,
										player.owner.screenWidth / 2 - 30,
										player.toScreenY(-0.1F),
										3);
								player.drawScore(g, player.owner.shownScore,
										player.owner.screenWidth / 2,
										player.toScreenY(-0.1F));
								g.drawImage(player.owner.highscoreImage,
										player.owner.screenWidth / 2 - 30,
										player.toScreenY(-0.3F),
										3);
								System.out.println("mGR.mLevel - 1"
										+ (player.owner.currentLevel - 1));
								player.drawScore(g,
										player.owner.highScores[player.owner.currentLevel - 1],
										player.owner.screenWidth / 2,
										player.toScreenY(-0.3F));
							}

							g.drawImage(player.owner.buttonImage,
									player.toScreenX(0.0F),
									player.toScreenY(-0.5F),
									3);
							g.drawImage(player.owner.nextImages[0],
									player.toScreenX(0.0F),
									player.toScreenY(-0.5F),
									3);
							if (player.owner.menuSelection == 4) {
								g.drawImage(player.owner.nextImages[0],
										player.toScreenX(0.0F),
										player.toScreenY(-0.5F),
										3);
							}
						} else {
							player.drawScore(g, player.countdown,
									player.toScreenX(-0.03F),
									player.toScreenY(-0.5F));
						}

						switch (player.owner.menuSelection) {
							case 1:
								if (GameState.state == 10) {
									g.drawImage(player.owner.pauseImages[0],
											player.toScreenX(-0.72F),
											player.toScreenY(-0.5F),
											3);
								} else {
									g.drawImage(player.owner.menu2Images[0],
											player.toScreenX(-0.72F),
											player.toScreenY(-0.5F),
											3);
								}
								break;
							case 2:
								if (GameState.state != 2 && GameState.state != 12 && (GameState.state != 10 || player.owner.levelMode != 1)) {
									g.drawImage(player.owner.retryImages[0],
											player.toScreenX(0.72F),
											player.toScreenY(-0.5F),
											3);
								} else {
									g.drawImage(player.owner.retryImages[0],
											player.toScreenX(0.72F),
											player.toScreenY(-0.5F),
											3);
								}
						}
					}

					// countdownNumber starts at 3 and drops every 20 paints, about a second. Each
					// number image is rescaled every paint by (50 - countdownFrames) / 60,
					// shrinking from 50/60 to 31/60 before the frame counter resets. When the
					// count reaches 0, the fourth image is drawn and play state 10 begins.
					if (GameState.state == 11) {
						if (player.owner.countdownNumber <= 0) {
							g.drawImage(player.owner.countdownImages[3],
									player.toScreenX(0.0F),
									player.toScreenY(0.0F),
									3);
							GameState.state = 10;
						}

						++player.countdownFrames;
						if (player.countdownFrames % 20 == 0) {
							--player.owner.countdownNumber;
							player.countdownFrames = 0;
						}

						if (player.owner.countdownNumber != 0) {
							g.drawImage(scaleImage(player.owner.countdownImages[player.owner.countdownNumber - 1],
									(50 - player.countdownFrames) / 60.0F,
									(50 - player.countdownFrames) / 60.0F),
									player.toScreenX(0.0F),
									player.toScreenY(0.0F),
									3);
						}
					}

					return;
				case 5:
					g.drawImage(player.owner.levelBackground, 0, 0, 0);
					g.drawImage(player.owner.helpImage,
							player.toScreenX(0.0F),
							player.owner.screenHeight / 2 - 15,
							3);
					g.drawImage(player.owner.buttonImage,
							player.toScreenX(0.75F),
							player.toScreenY(-0.47F),
							3);
					g.drawImage(player.owner.backImages[0],
							player.toScreenX(0.76F),
							player.toScreenY(-0.46F),
							3);
					if (player.owner.menuSelection == 1) {
						g.drawImage(player.owner.backImages[0],
								player.toScreenX(0.76F),
								player.toScreenY(-0.46F),
								3);
					}

					return;
				// Two mode buttons spaced one button height plus 30 apart, with a menu button at
				// the lower right. menuSelection 3 redraws that menu label.
				case 6:
					g.drawImage(player.owner.levelBackground, 0, 0, 0);
					g.drawImage(player.owner.modeImage,
							player.toScreenX(0.0F),
							player.toScreenY(0.7F),
							3);

					for (int i = 0; i < 2; ++i) {
						g.drawImage(player.owner.menuButtonImage,
								player.toScreenX(0.0F),
								player.toScreenY(0.4F)
										+ i * (player.owner.menuButtonImage.getHeight() + 30),
								3);
						if (i == 0) {
							g.drawImage(player.owner.arcadeImages[0],
									player.toScreenX(0.0F),
									player.toScreenY(0.4F) + 0 * (player.owner.menuButtonImage.getHeight() + 30),
									3);
						} else {
							g.drawImage(player.owner.timezoneImages[0],
									player.toScreenX(0.0F),
									player.toScreenY(0.4F) + 1 * (player.owner.menuButtonImage.getHeight() + 30),
									3);
						}
					}

					g.drawImage(player.owner.buttonImage,
							player.toScreenX(0.6F),
							player.toScreenY(-0.47F),
							3);
					g.drawImage(player.owner.menu2Images[0],
							player.toScreenX(0.6F),
							player.toScreenY(-0.47F),
							3);
					switch (player.owner.menuSelection) {
						case 1:
							g.drawImage(player.owner.selectedButtonImage,
									player.toScreenX(0.0F),
									player.toScreenY(0.4F) + (player.owner.menuSelection - 1) * (player.owner.menuButtonImage.getHeight() + 30),
									3);
							return;
						case 2:
							g.drawImage(player.owner.selectedButtonImage,
									player.toScreenX(0.0F),
									player.toScreenY(0.4F) + (player.owner.menuSelection - 1) * (player.owner.menuButtonImage.getHeight() + 30),
									3);
							return;
						case 3:
							g.drawImage(player.owner.menu2Images[0],
									player.toScreenX(0.6F),
									player.toScreenY(-0.47F),
									3);
							return;
						default:
							return;
					}
				case 8:
					g.drawImage(player.owner.levelBackground, 0, 0, 0);
					g.drawImage(player.owner.aboutImage,
							player.toScreenX(0.0F),
							player.owner.screenHeight / 2 - 10,
							3);
					g.drawImage(player.owner.buttonImage,
							player.toScreenX(0.58F),
							player.toScreenY(-0.47F),
							3);
					g.drawImage(player.owner.backImages[0],
							player.toScreenX(0.59F),
							player.toScreenY(-0.46F),
							3);
					if (player.owner.menuSelection == 1) {
						g.drawImage(player.owner.backImages[0],
								player.toScreenX(0.59F),
								player.toScreenY(-0.46F),
								3);
					}

					return;
				case 9:
					player.render(g);
					return;
				case 14:
					// selectorFrame advances every 4 paints and cycles the nest highlight through
					// nestSelectedImages.
					++player.screenFrames;
					if (player.screenFrames % 4 == 0) {
						++player.selectorFrame;
					}

					g.drawImage(player.owner.levelBackground, 0, 0, 0);
					g.drawImage(player.owner.leftArrowImages[0],
							player.toScreenX(-0.8F),
							player.toScreenY(0.3F),
							3);
					g.drawImage(player.owner.rightArrowImages[0],
							player.toScreenX(0.8F),
							player.toScreenY(0.3F),
							3);

					// Nests sit in rows of 4, 2 and 4, 30 pixels apart. The middle pair starts at
					// toScreenX(-0.2) and uses i % 2 for offsets 0 and 30. A slot uses
					// nestImages[0] when maxLevel > page * 10 + i, so maxLevel 5 on page 0 gives
					// slots 0 to 4 that image.
					for (int i = 0; i < 10; ++i) {
						if (player.owner.maxLevel > i + player.owner.pageIndex * 10) {
							if (i < 4) {
								g.drawImage(player.owner.nestImages[0],
										player.toScreenX(-0.7F) + i % 4 * 30,
										player.toScreenY(0.8F),
										3);
							}

							if (i > 3 && i < 6) {
								g.drawImage(player.owner.nestImages[0],
										player.toScreenX(-0.2F) + i % 2 * 30,
										player.toScreenY(0.3F),
										3);
							}

							if (i > 5 && i < 10) {
								g.drawImage(player.owner.nestImages[0],
										player.toScreenX(-0.7F) + (i - 6) % 4 * 30,
										player.toScreenY(-0.2F),
										3);
							}
						} else {
							if (i < 4) {
								g.drawImage(player.owner.nestImages[1],
										player.toScreenX(-0.7F) + i % 4 * 30,
										player.toScreenY(0.8F),
										3);
							}

							if (i > 3 && i < 6) {
								g.drawImage(player.owner.nestImages[1],
										player.toScreenX(-0.2F) + i % 2 * 30,
										player.toScreenY(0.3F),
										3);
							}

							if (i > 5 && i < 10) {
								g.drawImage(player.owner.nestImages[1],
										player.toScreenX(-0.7F) + (i - 6) % 4 * 30,
										player.toScreenY(-0.2F),
										3);
							}
						}

						// Each nest gets its level number, page * 10 + i + 1, drawn below it with
						// drawCounter.
						if (i < 10) {
							if (i < 4) {
								player.drawCounter(g,
										player.owner.pageIndex * 10 + (i + 1),
										player.toScreenX(-0.7F) + i % 4 * 30,
										player.toScreenY(0.55F));
							}

							if (i > 3 && i < 6) {
								player.drawCounter(g,
										player.owner.pageIndex * 10 + (i + 1),
										player.toScreenX(-0.2F) + i % 2 * 30,
										player.toScreenY(0.05F));
							}

							if (i > 5 && i < 10) {
								player.drawCounter(g,
										player.owner.pageIndex * 10 + (i + 1),
										player.toScreenX(-0.7F) + (i - 6) % 4 * 30,
										player.toScreenY(-0.45F));
							}
						} else {
							if (i < 4) {
								player.drawCounter(g,
										player.owner.pageIndex * 10 + (i + 1),
										player.toScreenX(-0.7F) + i % 4 * 30,
										player.toScreenY(0.55F));
							}

							if (i > 3 && i < 6) {
								player.drawCounter(g, player.owner.pageIndex * 10 + (i + 1),
										player.toScreenX(-0.2F) + i % 2 * 30,
										player.toScreenY(0.05F));
							}

							if (i > 5 && i < 10) {
								player.drawCounter(g, player.owner.pageIndex * 10 + (i + 1),
										player.toScreenX(-0.7F) + (i - 2) * 30,
										player.toScreenY(-0.45F));
							}
						}
					}

					// The nest highlight is hidden during touch input and shown at the row and
					// offset of controller.selectedLevel.
					if (!player.owner.pointerHeld) {
						if (player.selectedLevel < 4) {
							g.drawImage(player.owner.nestSelectedImages[player.selectorFrame % player.owner.nestSelectedImages.length],
									player.toScreenX(-0.7F) + player.selectedLevel % 4 * 30,
									player.toScreenY(0.8F),
									3);
						}

						if (player.selectedLevel > 3 && player.selectedLevel < 6) {
							g.drawImage(player.owner.nestSelectedImages[player.selectorFrame % player.owner.nestSelectedImages.length],
									player.toScreenX(-0.2F) + player.selectedLevel % 2 * 30,
									player.toScreenY(0.3F),
									3);
						}

						if (player.selectedLevel > 5 && player.selectedLevel < 10) {
							int offset = player.selectedLevel - 6;
							g.drawImage(player.owner.nestSelectedImages[player.selectorFrame % player.owner.nestSelectedImages.length],
									player.toScreenX(-0.7F) + offset % 4 * 30,
									player.toScreenY(-0.2F),
									3);
						}
					}

					g.drawImage(player.owner.buttonImage,
							player.toScreenX(0.72F),
							player.toScreenY(-0.5F),
							3);
					g.drawImage(player.owner.backImages[0],
							player.toScreenX(0.72F),
							player.toScreenY(-0.5F),
							3);
					// menuSelection 1 and 2 light the left and right arrows; 3 redraws the back
					// label.
					switch (player.owner.menuSelection) {
						case 1:
							g.drawImage(player.owner.leftArrowImages[1],
									player.toScreenX(-0.8F),
									player.toScreenY(0.3F),
									3);
							return;
						case 2:
							g.drawImage(player.owner.rightArrowImages[1],
									player.toScreenX(0.8F),
									player.toScreenY(0.3F),
									3);
							return;
						case 3:
							g.drawImage(player.owner.backImages[0],
									player.toScreenX(0.72F),
									player.toScreenY(-0.5F),
									3);
							return;
						default:
							return;
					}
				// End screen after level 30 of either mode, with a menu entry and a second entry.
				// The second entry's label is drawn only while it is highlighted.
				case 15:
					g.drawImage(player.owner.levelBackground,
							player.toScreenX(0.0F),
							player.toScreenY(0.0F),
							3);
					g.drawImage(player.owner.congratsImage,
							player.toScreenX(0.0F),
							player.toScreenY(0.4F),
							3);
					g.drawImage(player.owner.menuButtonImage,
							player.toScreenX(0.0F),
							player.toScreenY(-0.2F),
							3);
					g.drawImage(player.owner.menuButtonImage,
							player.toScreenX(0.0F),
							player.toScreenY(-0.6F),
							3);
					g.drawImage(player.owner.menuImages[0],
							player.toScreenX(0.0F),
							player.toScreenY(-0.18F),
							3);
					if (player.owner.menuSelection == 1) {
						g.drawImage(player.owner.menuImages[0],
								player.toScreenX(0.0F),
								player.toScreenY(-0.18F),
								3);
					}

					if (player.owner.menuSelection == 2) {
						g.drawImage(player.owner.moreGamesImages[0],
								player.toScreenX(0.0F),
								player.toScreenY(-0.58F),
								3);
					}

					return;
				case 16:
				case 17:
					GameCanvas canvas = player.owner;
					g.setColor(0, 0, 0);
					g.fillRect(0, 0, canvas.screenWidth, canvas.screenHeight);
					int centerX = canvas.screenWidth / 2;
					int centerY = canvas.screenHeight / 2;
					Image img = null;
					g.drawImage(img, centerX, centerY, 3);
					drawImageAt(g, null, 0,
							canvas.screenHeight - ((Image) null).getHeight());
					if (GameState.state == 16) {
						drawImageAt(g, null,
								canvas.screenWidth - ((Image) null).getWidth(),
								canvas.screenHeight - ((Image) null).getHeight());
					}

					if (GameState.state == 17) {
						drawImageAt(g, null,
								canvas.screenWidth - ((Image) null).getWidth(),
								canvas.screenHeight - ((Image) null).getHeight());
					}
					break;
				// The splash lasts until screenFrames reaches 80, then the main menu opens. Coming
				// from the title it starts at 51, so it stays about 29 paints. After
				// handleGameOverPointer or handleGameOverKey reset the counter to 0, it stays 80
				// paints.
				case 18:
					if (player.screenFrames < 80) {
						g.drawImage(player.owner.splashImage,
								player.owner.screenWidth / 2,
								player.owner.screenHeight / 3 + 10, 3);
						++player.screenFrames;
						return;
					}

					GameState.state = 1;
					return;
				default:
					return;
			}
		}

	}

	/**
	 * Meant to run on its own thread. It sleeps 50 ms and then asks for a repaint, so paint and
	 * the game logic it drives run at most about 20 times a second. An interrupted sleep skips
	 * that repaint, and the loop never ends.
	 */
	public final void run() {
		do {
			try {
				Thread.sleep(50L);
			} catch (InterruptedException ex) {
				continue;
			}

			this.repaint();
		} while (true);
	}

	/**
	 * Runs only while sound is on. A player in any state other than STARTED is deallocated and
	 * rebuilt from the resource before start. Any exception, including a player that was never
	 * built, is ignored.
	 */
	public final void playMusic(int n) {
		try {
			if (GameState.soundOn) {
				if (this.players[0].getState() != Player.STARTED) {
					this.players[0].deallocate();
					this.players[0] = Manager.createPlayer(this.getClass().getResourceAsStream("/col.mid"), "audio/midi");
				}

				this.players[0].start();
			}
		} catch (Exception ex) {
			;
		}

	}

	/**
	 * Exceptions, including a missing player, are ignored, so calling this when nothing plays has
	 * no effect.
	 */
	public final void stopMusic(int n) {
		try {
			this.players[0].stop();
		} catch (Exception ex) {
			;
		}

	}

	/**
	 * Prefixes "/" so the name resolves from the root of the application's resources. Any failure
	 * returns null, which later throws when that image is drawn or measured.
	 */
	private static Image loadImage(String filePath) {
		try {
			filePath = "/" + filePath;
			return Image.createImage(filePath);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Returns a copy turned 180 degrees with Sprite.TRANS_ROT180, or null if the source is null or
	 * the copy fails.
	 */
	private static Image flipImage(Image img, int mode) {
		try {
			return Image.createImage(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_ROT180);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * On press (action 0) it records which of the three main-menu buttons is under the pointer, or
	 * 0 for none. On release (action 2) it acts only if the pointer is over some button. It then
	 * clears the selection.
	 */
	private boolean handleMenuPointer(int action, int x, int y) {
		int selectedIndex;
		if (action == 0) {
			this.menuSelection = 0;

			for (selectedIndex = 0; selectedIndex < 3; ++selectedIndex) {
				if (GameScreen.hitTest(this.controller.toScreenX(0.0F),
						this.controller.toScreenY(0.65F) + selectedIndex * (this.menuButtonImage.getHeight() + 20.0F),
						this.menuButtonImage.getWidth() / 2,
						this.menuButtonImage.getHeight() / 2, x, y, 5.0F)) {
					this.menuSelection = selectedIndex + 1;
				}
			}
		}

		if (action == 2) {
			for (selectedIndex = 0; selectedIndex < 3; ++selectedIndex) {
				if (GameScreen.hitTest(this.controller.toScreenX(0.0F),
						this.controller.toScreenY(0.65F) + selectedIndex * (this.menuButtonImage.getHeight() + 20.0F),
						this.menuButtonImage.getWidth() / 2,
						this.menuButtonImage.getHeight() / 2, x, y, 5.0F)) {
					// The release acts on the button recorded at press time, not the one under the
					// release point. Pressing Play and releasing over Exit still opens mode select
					// (state 6).
					if (this.menuSelection == 1) {
						GameState.state = 6;
					} else if (this.menuSelection == 2) {
						GameState.state = 9;
					} else if (this.menuSelection == 3) {
						this.midlet.notifyDestroyed();
					}
				}
			}

			this.menuSelection = 0;
		}

		// Returns true in every case.
		return true;
	}

	/**
	 * First-time board setup, run once from loadResources. It needs controller, boxImage,
	 * levelData, birds and birdGrid to be already set.
	 */
	private void initGame() {
		int birdCount = 0;
		this.gridRows = 7;
		this.gridCols = 7;
		this.selectedBirdIndex = -1;
		this.lineBirdCount = 0;
		this.hitRow = -1.0F;
		this.hitCol = -1.0F;
		this.levelCounter = 0;
		this.timeLimit = 60;
		this.countdownNumber = 3;
		this.pageIndex = 0;
		this.highlightedBird = -1;
		this.cellOffsetX = this.boxImage.getWidth() / 3;
		this.cellOffsetY = this.boxImage.getHeight() / 3;

		for (int i = 0; i < 15; ++i) {
			// Random.nextInt() can be negative, so % 5 ranges from -4 to 4. Negative results fall
			// to the default case.
			switch (this.random.nextInt() % 5) {
				case 0:
					this.rotations[i] = 90;
					break;
				case 1:
					this.rotations[i] = 180;
					break;
				case 2:
					this.rotations[i] = 270;
					break;
				case 3:
					this.rotations[i] = 360;
				default:
					this.rotations[i] = 0;
			}
		}

		// Copies the level-1 layout and puts every grid Projectile at rest on its cell's screen
		// position.
		for (int i = 0; i < this.gridRows; ++i) {
			for (int j = 0; j < this.gridCols; ++j) {
				this.gridCells[i][j] = this.levelData.level1[i][j];
				this.birdGrid[i][j].init(
						this.controller.toScreenX(-1.0F) + this.cellOffsetX + j * (this.boxImage.getWidth() - 9.0F),
						this.controller.toScreenY(1.0F) + this.cellOffsetY + i * (this.boxImage.getHeight() - 11.0F),
						0.0F, 0.0F, true);
			}
		}

		// Places one bird at each occupied cell in row-major order. The discarded nextInt(4) still
		// advances the random sequence.
		for (int i = 0; i < this.gridRows; ++i) {
			for (int j = 0; j < this.gridCols; ++j) {
				if (this.gridCells[i][j] != 0) {
					this.birds[birdCount].init(
							this.controller.toScreenX(-1.0F) + this.cellOffsetX + j * (this.boxImage.getWidth() - 9.0F),
							this.controller.toScreenY(1.0F) + this.cellOffsetY + i * (this.boxImage.getHeight() - 11.0F),
							0.0F, 0.0F, false);
					Math.abs(this.random.nextInt(4));
					++birdCount;
				}
			}
		}

		this.shownScore = 0;
		this.hitCount = 0;
		this.levelMode = 1;
		this.birdCount = birdCount;
		this.birdHit = false;
		this.pushDown = false;
		this.pushUp = false;
		this.pushLeft = false;
		this.pushRight = false;
		// currentLevel is still 0 at this point, so loadLevelGrid matches no table and the level-1
		// layout copied above stays.
		this.loadLevelGrid();
	}

	/**
	 * Copies the 7x7 table for currentLevel 1 to 30 into gridCells. Any other value leaves
	 * gridCells unchanged.
	 */
	private void loadLevelGrid() {
		for (int i = 0; i < this.gridRows; ++i) {
			for (int j = 0; j < this.gridCols; ++j) {
				switch (this.currentLevel) {
					case 1:
						this.gridCells[i][j] = this.levelData.level1[i][j];
						break;
					case 2:
						this.gridCells[i][j] = this.levelData.level2[i][j];
						break;
					case 3:
						this.gridCells[i][j] = this.levelData.level3[i][j];
						break;
					case 4:
						this.gridCells[i][j] = this.levelData.level4[i][j];
						break;
					case 5:
						this.gridCells[i][j] = this.levelData.level5[i][j];
						break;
					case 6:
						this.gridCells[i][j] = this.levelData.level6[i][j];
						break;
					case 7:
						this.gridCells[i][j] = this.levelData.level7[i][j];
						break;
					case 8:
						this.gridCells[i][j] = this.levelData.level8[i][j];
						break;
					case 9:
						this.gridCells[i][j] = this.levelData.level9[i][j];
						break;
					case 10:
						this.gridCells[i][j] = this.levelData.level10[i][j];
						break;
					case 11:
						this.gridCells[i][j] = this.levelData.level11[i][j];
						break;
					case 12:
						this.gridCells[i][j] = this.levelData.level12[i][j];
						break;
					case 13:
						this.gridCells[i][j] = this.levelData.level13[i][j];
						break;
					case 14:
						this.gridCells[i][j] = this.levelData.level14[i][j];
						break;
					case 15:
						this.gridCells[i][j] = this.levelData.level15[i][j];
						break;
					case 16:
						this.gridCells[i][j] = this.levelData.level16[i][j];
						break;
					case 17:
						this.gridCells[i][j] = this.levelData.level17[i][j];
						break;
					case 18:
						this.gridCells[i][j] = this.levelData.level18[i][j];
						break;
					case 19:
						this.gridCells[i][j] = this.levelData.level19[i][j];
						break;
					case 20:
						this.gridCells[i][j] = this.levelData.level20[i][j];
						break;
					case 21:
						this.gridCells[i][j] = this.levelData.level21[i][j];
						break;
					case 22:
						this.gridCells[i][j] = this.levelData.level22[i][j];
						break;
					case 23:
						this.gridCells[i][j] = this.levelData.level23[i][j];
						break;
					case 24:
						this.gridCells[i][j] = this.levelData.level24[i][j];
						break;
					case 25:
						this.gridCells[i][j] = this.levelData.level25[i][j];
						break;
					case 26:
						this.gridCells[i][j] = this.levelData.level26[i][j];
						break;
					case 27:
						this.gridCells[i][j] = this.levelData.level27[i][j];
						break;
					case 28:
						this.gridCells[i][j] = this.levelData.level28[i][j];
						break;
					case 29:
						this.gridCells[i][j] = this.levelData.level29[i][j];
						break;
					case 30:
						this.gridCells[i][j] = this.levelData.level30[i][j];
				}
			}
		}

	}

	/**
	 * Scans row-major for the first occupied cell and moves the cursor there. cellCounter goes up
	 * once per visited cell, including the one found. With no occupied cell, the cursor stays and
	 * cellCounter rises by 49.
	 */
	final void findFirstBird() {
		boolean flag = true;

		for (int i = 0; i < this.gridRows && flag; ++i) {
			for (int j = 0; j < this.gridCols && flag; ++j) {
				++this.cellCounter;
				if (this.gridCells[i][j] != 0) {
					flag = false;
					this.cursorRow = i;
					this.cursorCol = j;
				}
			}
		}

	}

	/**
	 * Prepares the board for the level chosen by levelMode plus currentLevel or bonusLevel. It
	 * picks a background colour, reloads gridCells, rebuilds the birds and the cursor, and clears
	 * per-level flags. It does not set GameState.state; callers choose the next state.
	 */
	public final void resetLevel() {
		// Indices 0 to 4 each set a colour. Index 5 matches no case and keeps the previous colour,
		// then the index wraps to 0, so the cycle spans six levels.
		switch (this.colorIndex) {
			case 0:
				this.bgRed = 255;
				this.bgGreen = 102;
				this.bgBlue = 102;
				break;
			case 1:
				this.bgRed = 255;
				this.bgGreen = 128;
				this.bgBlue = 0;
				break;
			case 2:
				this.bgRed = 102;
				this.bgGreen = 178;
				this.bgBlue = 255;
				break;
			case 3:
				this.bgRed = 205;
				this.bgGreen = 175;
				this.bgBlue = 149;
				break;
			case 4:
				this.bgRed = 255;
				this.bgGreen = 185;
				this.bgBlue = 15;
		}

		if (this.colorIndex > 4) {
			this.colorIndex = 0;
		} else {
			++this.colorIndex;
		}

		int birdCount = 0;
		// Starting the cooldown at 10 means the first arrow-key launch waits until the controller
		// raises it above 10.
		this.controller.moveCooldown = 10;
		this.menuSelection = 0;
		this.shownScore = 0;
		++this.levelCounter;

		for (int i = 0; i < 15; ++i) {
			switch (this.random.nextInt() % 5) {
				case 0:
					this.rotations[i] = 90;
					break;
				case 1:
					this.rotations[i] = 180;
					break;
				case 2:
					this.rotations[i] = 270;
					break;
				case 3:
					this.rotations[i] = 360;
				default:
					this.rotations[i] = 0;
			}
		}

		// In bonus mode the timer fields carry over between levels unless secondsPassed is exactly
		// 60. In mode 1 they are always cleared.
		if (this.levelMode != 2 || this.secondsPassed == 60) {
			this.secondTicks = 0;
			this.secondsPassed = 0;
			this.timer = 0;
			this.timerTicks = 0;
		}

		if (this.levelMode == 1) {
			this.loadLevelGrid();
		}

		// Bonus mode copies the bonus table for bonusLevel 1 to 30. Other values leave the
		// previous layout in place.
		if (this.levelMode == 2) {
			GameCanvas le = this;

			for (int i = 0; i < le.gridRows; ++i) {
				for (int j = 0; j < le.gridCols; ++j) {
					switch (le.bonusLevel) {
						case 1:
							le.gridCells[i][j] = le.levelData.bonus1[i][j];
							break;
						case 2:
							le.gridCells[i][j] = le.levelData.bonus2[i][j];
							break;
						case 3:
							le.gridCells[i][j] = le.levelData.bonus3[i][j];
							break;
						case 4:
							le.gridCells[i][j] = le.levelData.bonus4[i][j];
							break;
						case 5:
							le.gridCells[i][j] = le.levelData.bonus5[i][j];
							break;
						case 6:
							le.gridCells[i][j] = le.levelData.bonus6[i][j];
							break;
						case 7:
							le.gridCells[i][j] = le.levelData.bonus7[i][j];
							break;
						case 8:
							le.gridCells[i][j] = le.levelData.bonus8[i][j];
							break;
						case 9:
							le.gridCells[i][j] = le.levelData.bonus9[i][j];
							break;
						case 10:
							le.gridCells[i][j] = le.levelData.bonus10[i][j];
							break;
						case 11:
							le.gridCells[i][j] = le.levelData.bonus11[i][j];
							break;
						case 12:
							le.gridCells[i][j] = le.levelData.bonus12[i][j];
							break;
						case 13:
							le.gridCells[i][j] = le.levelData.bonus13[i][j];
							break;
						case 14:
							le.gridCells[i][j] = le.levelData.bonus14[i][j];
							break;
						case 15:
							le.gridCells[i][j] = le.levelData.bonus15[i][j];
							break;
						case 16:
							le.gridCells[i][j] = le.levelData.bonus16[i][j];
							break;
						case 17:
							le.gridCells[i][j] = le.levelData.bonus17[i][j];
							break;
						case 18:
							le.gridCells[i][j] = le.levelData.bonus18[i][j];
							break;
						case 19:
							le.gridCells[i][j] = le.levelData.bonus19[i][j];
							break;
						case 20:
							le.gridCells[i][j] = le.levelData.bonus20[i][j];
							break;
						case 21:
							le.gridCells[i][j] = le.levelData.bonus21[i][j];
							break;
						case 22:
							le.gridCells[i][j] = le.levelData.bonus22[i][j];
							break;
						case 23:
							le.gridCells[i][j] = le.levelData.bonus23[i][j];
							break;
						case 24:
							le.gridCells[i][j] = le.levelData.bonus24[i][j];
							break;
						case 25:
							le.gridCells[i][j] = le.levelData.bonus25[i][j];
							break;
						case 26:
							le.gridCells[i][j] = le.levelData.bonus26[i][j];
							break;
						case 27:
							le.gridCells[i][j] = le.levelData.bonus27[i][j];
							break;
						case 28:
							le.gridCells[i][j] = le.levelData.bonus28[i][j];
							break;
						case 29:
							le.gridCells[i][j] = le.levelData.bonus29[i][j];
							break;
						case 30:
							le.gridCells[i][j] = le.levelData.bonus30[i][j];
					}
				}
			}
		}

		// A single pass puts the cursor on the first occupied cell, raising cellCounter for every
		// cell up to it. It also places one bird per occupied cell, as initGame does.
		boolean cellEmpty = true;

		int i;
		int col;
		for (i = 0; i < this.gridRows; ++i) {
			for (col = 0; col < this.gridCols; ++col) {
				if (cellEmpty == true) {
					++this.cellCounter;
				}

				if (this.gridCells[i][col] != 0) {
					if (cellEmpty == true) {
						cellEmpty = false;
						this.cursorRow = i;
						this.cursorCol = col;
					}

					this.birds[birdCount].init(
							this.controller.toScreenX(-1.0F) + this.cellOffsetX + col * (this.boxImage.getWidth() - 9.0F),
							this.controller.toScreenY(1.0F) + this.cellOffsetY + i * (this.boxImage.getHeight() - 11.0F),
							0.0F, 0.0F, false);
					Math.abs(this.random.nextInt(4));
					++birdCount;
				}
			}
		}

		// countdownNumber goes back to 3 for the countdown state that usually follows.
		this.hitCount = 0;
		this.lineBirdCount = 0;
		this.birdCount = birdCount;
		this.highlightedBird = -1;
		this.selectedBirdIndex = -1;
		this.countdownNumber = 3;
		this.hitRow = -1.0F;
		this.hitCol = -1.0F;
		this.birdHit = false;
		this.pushDown = false;
		this.pushUp = false;
		this.pushLeft = false;
		this.pushRight = false;
	}

	/**
	 * Puts the grid entry for one cell back at rest on that cell's screen position, using the same
	 * pitch as the cursor.
	 */
	final void placeBirdAt(int row, int col) {
		this.birdGrid[row][col]
				.init(this.controller.toScreenX(-1.0F) + this.cellOffsetX + col * (this.boxImage.getWidth() - 9),
						this.controller.toScreenY(1.0F) + this.cellOffsetY + row * (this.boxImage.getHeight() - 11),
						0.0F, 0.0F, true);
	}

	// Nearest-neighbour scaling of the image's ARGB pixels
	public static Image scaleImage(Image source, double scaleX, double scaleY) {
		// Resamples with integer quotient-and-remainder accumulators. Each output pixel advances
		// colStep source pixels, plus one more whenever colError reaches newWidth. Over a row this
		// uses exactly width source pixels. rowSkip then skips the other height / newHeight - 1
		// rows, and rowError adds one extra row when it overflows. Example, 40 to 30 columns:
		// colStep 1, remainder 10, so every third output pixel skips an extra source pixel.
		int width = source.getWidth();
		int height = source.getHeight();
		// A scale that truncates the width or height to 0 makes the divisions below throw
		// ArithmeticException. The countdown's scales stay between 31/60 and 50/60.
		int newWidth = (int) (scaleX * width);
		int newHeight = (int) (scaleY * height);
		int[] srcPixels = new int[height * width];
		source.getRGB(srcPixels, 0, width, 0, 0, width, height);
		int[] dstPixels = new int[newWidth * newHeight];
		int rowSkip = height / newHeight * width - width;
		int rowRemainder = height % newHeight;
		int colStep = width / newWidth;
		int colRemainder = width % newWidth;
		int dst = 0;
		int src = 0;
		int rowError = 0;

		for (int y = newHeight; y > 0; --y) {
			int colError = 0;

			for (int x = newWidth; x > 0; --x) {
				dstPixels[dst++] = srcPixels[src];
				src += colStep;
				colError += colRemainder;
				if (colError >= newWidth) {
					colError -= newWidth;
					++src;
				}
			}

			src += rowSkip;
			rowError += rowRemainder;
			if (rowError >= newHeight) {
				rowError -= newHeight;
				src += width;
			}
		}

		// true keeps the source alpha, so transparent edges stay transparent.
		return Image.createRGBImage(dstPixels, newWidth, newHeight, true);
	}

	/**
	 * When readDb returns 0 the store is treated as new and seeded with marker "1", level "1", 60
	 * zero scores and "0". Either way, the 60 scores and the unlocked level count are read back
	 * afterwards.
	 */
	private void loadRecords() {
		if (this.recordStore.readDb() == 0) {
			this.recordStore.writeDb("1");
			this.recordStore.writeLevel("1");

			for (int score = 0; score < this.highScores.length; ++score) {
				this.recordStore.writeScores(new int[1]);
			}

			this.recordStore.writeTLevel("0");
		}

		for (int score = 0; score < this.highScores.length; ++score) {
			this.highScores[score] = this.recordStore.readScore(score);
		}

		this.maxLevel = this.recordStore.readLevel();
		this.recordStore.readTLevel();
	}

	/**
	 * Anchor 0 places the image's top-left corner at x, y.
	 */
	private static void drawImageAt(Graphics g, Image image, int x, int y) {
		g.drawImage(image, x, y, 0);
	}

	private void handleGameOverPointer(int action, int x, int y) {
		if (action == 2) {
			int screenH = this.canvasHeight;
			Image button = null;
			button.getHeight();
			button.getWidth();
			button.getHeight();
			int left = this.canvasWidth - button.getWidth();
			int top = this.canvasHeight - button.getHeight();
			int buttonWidth = button.getWidth();
			int buttonHeight = button.getHeight();
			if (x > left && x < left + buttonWidth && y > top && y < top + buttonHeight) {
				// State 16 resets screenFrames so the splash state runs its full 80 paints. Once
				// the state has changed to 18, the state 17 test below no longer matches.
				if (GameState.state == 16) {
					this.controller.screenFrames = 0;
					GameState.state = 18;
				}

				if (GameState.state == 17) {
					this.midlet.notifyDestroyed();
				}
			} else {
				int width = this.canvasWidth;
				int height = this.canvasHeight;
			}
		}

	}

	/**
	 * Acts only on key code -7. State 16 restarts the splash from frame 0, and state 17 ends the
	 * MIDlet.
	 */
	private void handleGameOverKey(int keyCode, int gameAction) {
		if (keyCode == -7) {
			if (GameState.state == 16) {
				this.controller.screenFrames = 0;
				GameState.state = 18;
			}

			if (GameState.state == 17) {
				this.midlet.notifyDestroyed();
			}
		}

	}
}
