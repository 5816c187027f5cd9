/*
 * Runs one screen of a bird-pushing grid puzzle and the menus around it. Almost all of its state
 * lives in the owning GameCanvas and in the static GameState.state value, which decides which
 * screen is live. onTouch turns touches into state changes: on each screen it tests fixed button
 * boxes, highlights the touched one through owner.menuSelection when action is 0, and acts on it
 * when action is 2; on the play screen it picks a bird and reads a swipe as a velocity. Each
 * update call advances timers, shifts grid cells, moves and collides birds, and on level end saves
 * progress and best scores to record stores. render, the hit test, the coordinate mapping and the
 * two digit painters serve both paths.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class GameScreen {
    /**
     * Every method reads and writes the canvas's fields directly through this reference, so it
     * must be set before any other call; in this class only the constructor assigns it.
     */
    GameCanvas owner;
    int screenFrames;
    /**
     * Rises on every second update call and is reset to 0 by each swipe release in the play state.
     * A swipe only moves a bird once this exceeds 10, so about 22 update calls must pass between
     * two swipes that move birds.
     */
    int moveCooldown;
    int selectorFrame = 0;
    private int frameTick = 0;
    /**
     * Set when a level ends: in levelMode 1 it is timeLimit times the 360 timer steps left,
     * otherwise 0.
     */
    int score = 0;
    int countdownFrames = 0;
    private int flashTimer = 0;
    private int frame = 0;
    private int phase = 0;
    int cloudFrame = 0;
    int movingBird = 0;
    int cloudTicks = 0;
    /**
     * Last accepted swipe direction: 0 right, 1 left, 2 toward larger y, 3 toward smaller y.
     */
    int direction = 0;
    private int flashFrames = 0;
    private boolean flashing = false;
    private int spawnTimer = 0;
    /**
     * Index picked each time a flash starts in update, and -1 once the flash has ended.
     */
    int pickedIndex = -1;
    /**
     * Animation phase counters. update steps each one at its own call interval; the ones starting
     * at 2 begin two steps ahead.
     */
    private int blinkPhase = 0;
    private int swayPhase = 0;
    private int pulsePhase = 2;
    private int spinPhase = 0;
    private int bobPhase = 0;
    private int shakePhase = 0;
    private int floatPhase = 2;
    private int twirlPhase = 0;
    private int glowPhase = 0;
    private int driftPhase = 0;
    private int tiltPhase = 2;
    private int jitterPhase = 0;
    private int sparklePhase = 0;
    private int flickerPhase = 0;
    private int strobePhase = 0;
    /**
     * Starts at 60 and drops by one each time owner.secondTicks reaches 24 in update. The menu,
     * retry and next-level paths in onTouch set it back to 60.
     */
    int countdown = 60;
    int selectedLevel = 0;

    GameScreen(GameCanvas owner) {
        this.owner = owner;
    }

    /**
     * Dispatches on GameState.state and compares the touch point with button boxes placed by
     * toScreenX/toScreenY and sized from owner images. On menu screens, action 0 clears and then
     * sets owner.menuSelection for highlighting, action 2 runs the command and clears the
     * selection, and any other action value does nothing. It returns true in every case.
     */
    public final boolean onTouch(int action, int x, int y) {
        GameScreen screen = this;
        switch (GameState.state) {
            case 1:
            case 3:
            case 11:
            case 13:
            // States 1, 3, 11, 13 and any value not listed ignore touches here.
            default:
                break;
            // Two bottom-corner buttons. The left one returns to state 1 with a fresh countdown of
            // 60; the right one clears every timer, resets the level and enters play state 10.
            case 2:
                if (action == 0) {
                    screen.owner.menuSelection = 0;
                    // Half the image size plus a 5-pixel margin, so each touch box is the button
                    // image grown by 5 pixels on every side.
                    if (hitTest(screen.toScreenX(-0.72F), screen.toScreenY(-0.92F), screen.owner.buttonImage.getWidth() / 2, screen.owner.buttonImage.getHeight() / 2, x, y, 5.0F)) {
                        screen.owner.menuSelection = 1;
                    }

                    if (hitTest(screen.toScreenX(0.72F), screen.toScreenY(-0.92F), screen.owner.buttonImage.getWidth() / 2, screen.owner.buttonImage.getHeight() / 2, x, y, 5.0F)) {
                        screen.owner.menuSelection = 2;
                    }
                }

                if (action == 2) {
                    // The release tests the box again instead of reading menuSelection, so the
                    // command runs wherever the press began.
                    if (hitTest(screen.toScreenX(-0.72F), screen.toScreenY(-0.92F), screen.owner.buttonImage.getWidth() / 2, screen.owner.buttonImage.getHeight() / 2, x, y, 5.0F)) {
                        GameState.state = 1;
                        screen.countdown = 60;
                    }

                    if (hitTest(screen.toScreenX(0.72F), screen.toScreenY(-0.92F), screen.owner.buttonImage.getWidth() / 2, screen.owner.buttonImage.getHeight() / 2, x, y, 5.0F)) {
                        // Timers are cleared before resetLevel so the new attempt starts at timer
                        // 0, well below the 360 limit at which update switches to state 2, the
                        // screen handled here.
                        screen.owner.secondTicks = 0;
                        screen.owner.secondsPassed = 0;
                        screen.countdown = 60;
                        screen.owner.timer = 0;
                        screen.owner.timerTicks = 0;
                        screen.owner.resetLevel();
                        GameState.state = 10;
                    }

                    // Cleared on every release, whether or not a button was hit, so no highlight
                    // is left behind.
                    screen.owner.menuSelection = 0;
                }
                break;
            // Three boards stacked downward from toScreenY(0.4), spaced one board height plus 15
            // pixels apart; with a board height of 40, their centres are 55 pixels apart.
            case 4:
                if (action == 0) {
                    screen.owner.menuSelection = 0;

                    for (int index = 0; index < 3; ++index) {
                        if (hitTest(screen.toScreenX(0.0F), screen.toScreenY(0.4F) + index * (screen.owner.pauseBoardImage.getHeight() + 15), screen.owner.pauseBoardImage.getWidth() / 2, screen.owner.pauseBoardImage.getHeight() / 2, x, y, 5.0F)) {
                            screen.owner.menuSelection = index + 1;
                        }
                    }
                }

                if (action == 2) {
                    for (int index = 0; index < 3; ++index) {
                        // The release only has to land inside one of the boards. The command comes
                        // from menuSelection as set by the press, so pressing board 1 and
                        // releasing on board 3 still runs command 1. A press outside all boards
                        // leaves the selection at 0, and the release then does nothing.
                        if (hitTest(screen.toScreenX(0.0F), screen.toScreenY(0.4F) + index * (screen.owner.pauseBoardImage.getHeight() + 15), screen.owner.pauseBoardImage.getWidth() / 2, screen.owner.pauseBoardImage.getHeight() / 2, x, y, 5.0F)) {
                            switch (screen.owner.menuSelection) {
                                case 1:
                                    GameState.state = 1;
                                    screen.countdown = 60;
                                    break;
                                case 2:
                                    GameState.state = 10;
                                    break;
                                case 3:
                                    GameState.soundOn = !GameState.soundOn;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    screen.owner.menuSelection = 0;
                }
                break;
            // Both states share one bottom-right back button (x 0.72, y -0.9) that leads to state
            // 9.
            case 5:
            case 8:
                if (action == 0) {
                    screen.owner.menuSelection = 0;
                    if (hitTest(screen.toScreenX(0.72F), screen.toScreenY(-0.9F), screen.owner.buttonImage.getWidth() / 2, screen.owner.buttonImage.getHeight() / 2, x, y, 5.0F)) {
                        screen.owner.menuSelection = 1;
                    }
                }

                if (action == 2) {
                    if (hitTest(screen.toScreenX(0.72F), screen.toScreenY(-0.9F), screen.owner.buttonImage.getWidth() / 2, screen.owner.buttonImage.getHeight() / 2, x, y, 5.0F)) {
                        GameState.state = 9;
                    }

                    screen.owner.menuSelection = 0;
                }
                break;
            case 6:
                if (action == 0) {
                    screen.owner.menuSelection = 0;

                    // Two menu buttons start at toScreenY(0.1), one button height plus 30 pixels
                    // apart; the corner button is selection 3.
                    for (int index = 0; index < 2; ++index) {
                        if (hitTest(screen.toScreenX(0.0F), screen.toScreenY(0.1F) + index * (screen.owner.menuButtonImage.getHeight() + 30), screen.owner.menuButtonImage.getWidth() / 2, screen.owner.menuButtonImage.getHeight() / 2, x, y, 5.0F)) {
                            screen.owner.menuSelection = index + 1;
                        }
                    }

                    if (hitTest(screen.toScreenX(0.72F), screen.toScreenY(-0.9F), screen.owner.buttonImage.getWidth() / 2, screen.owner.buttonImage.getHeight() / 2, x, y, 5.0F)) {
                        screen.owner.menuSelection = 3;
                    }
                }

                if (action == 2) {
                    for (int index = 0; index < 2; ++index) {
                        if (hitTest(screen.toScreenX(0.0F), screen.toScreenY(0.1F) + index * (screen.owner.menuButtonImage.getHeight() + 30), screen.owner.menuButtonImage.getWidth() / 2, screen.owner.menuButtonImage.getHeight() / 2, x, y, 5.0F)) {
                            // Selection 1 sets levelMode 1 and opens level selection (state 14).
                            // Any other value, including 0 after a press that started elsewhere,
                            // starts levelMode 2 from bonusLevel 1 with cleared timers and moves
                            // to state 11.
                            if (screen.owner.menuSelection == 1) {
                                screen.owner.levelMode = 1;
                                GameState.state = 14;
                            } else {
                                screen.owner.levelMode = 2;
                                screen.owner.bonusLevel = 1;
                                screen.owner.resetLevel();
                                screen.owner.secondTicks = 0;
                                screen.owner.secondsPassed = 0;
                                screen.countdown = 60;
                                screen.owner.timer = 0;
                                screen.owner.timerTicks = 0;
                                GameState.state = 11;
                            }
                        }
                    }

                    if (hitTest(screen.toScreenX(0.72F), screen.toScreenY(-0.9F), screen.owner.buttonImage.getWidth() / 2, screen.owner.buttonImage.getHeight() / 2, x, y, 5.0F)) {
                        GameState.state = 1;
                    }

                    screen.owner.menuSelection = 0;
                }
                break;
            // Three menu buttons start at toScreenY(0.32), spaced one button height plus 20 apart.
            // As in state 4, the release only has to fall inside a button: selection 1 toggles
            // sound, 2 opens state 8, and any other value opens state 5.
            case 9:
                if (action == 0) {
                    for (int index = 0; index < 3; ++index) {
                        if (hitTest(screen.toScreenX(0.0F), screen.toScreenY(0.32F) + index * (screen.owner.menuButtonImage.getHeight() + 20.0F), screen.owner.menuButtonImage.getWidth() / 2, screen.owner.menuButtonImage.getHeight() / 2, x, y, 5.0F)) {
                            screen.owner.menuSelection = index + 1;
                        }
                    }

                    if (hitTest(screen.toScreenX(0.72F), screen.toScreenY(-0.9F), screen.owner.buttonImage.getWidth() / 2, screen.owner.buttonImage.getHeight() / 2, x, y, 5.0F)) {
                        screen.owner.menuSelection = 4;
                    }
                }

                if (action == 2) {
                    for (int index = 0; index < 3; ++index) {
                        if (hitTest(screen.toScreenX(0.0F), screen.toScreenY(0.32F) + index * (screen.owner.menuButtonImage.getHeight() + 20.0F), screen.owner.menuButtonImage.getWidth() / 2, screen.owner.menuButtonImage.getHeight() / 2, x, y, 5.0F)) {
                            if (screen.owner.menuSelection == 1) {
                                GameState.soundOn = !GameState.soundOn;
                            } else if (screen.owner.menuSelection == 2) {
                                GameState.state = 8;
                            } else {
                                GameState.state = 5;
                            }
                        }

                        // This corner test sits inside the loop, so it repeats for each of the
                        // three rows with the same result.
                        if (hitTest(screen.toScreenX(0.72F), screen.toScreenY(-0.9F), screen.owner.buttonImage.getWidth() / 2, screen.owner.buttonImage.getHeight() / 2, x, y, 5.0F)) {
                            GameState.state = 1;
                        }
                    }

                    screen.owner.menuSelection = 0;
                }
                break;
            case 10: {
                // Play state. The raw touch is stored first so that both the button tests and the
                // grid search below read owner.touchX and owner.touchY.
                screen.owner.touchX = x;
                screen.owner.touchY = y;
                // gridLeft is the left edge of column 0 and gridTop the bottom edge of row 0. Both
                // are shifted by the canvas's cell offsets, since toScreenX(-1) and toScreenY(1)
                // are both 0.
                int gridLeft = screen.toScreenX(-1.0F) + screen.owner.cellOffsetX - 17;
                int gridTop = screen.toScreenY(1.0F) + screen.owner.cellOffsetY + 20;
                if (action == 0) {
                    screen.owner.menuSelection = 0;
                    // Play-screen buttons use the full image width and 1.5 times its height as
                    // half sizes, with an 8-pixel margin. The touch box is therefore about twice
                    // as wide as the image and three times as tall. Pressing the left one also
                    // calls owner.stopMusic(0).
                    if (hitTest(screen.toScreenX(-0.72F), screen.toScreenY(-0.92F), screen.owner.buttonImage.getWidth(), screen.owner.buttonImage.getHeight() * 1.5F, x, y, 8.0F)) {
                        screen.owner.menuSelection = 1;
                        screen.owner.stopMusic(0);
                    }

                    if (hitTest(screen.toScreenX(0.72F), screen.toScreenY(-0.92F), screen.owner.buttonImage.getWidth(), screen.owner.buttonImage.getHeight() * 1.5F, x, y, 8.0F)) {
                        screen.owner.menuSelection = 2;
                    }
                }

                // On release, the left button pauses into state 4. The right button restarts the
                // level, refills countdown only in levelMode 1, and stays in state 10.
                if (action == 2) {
                    if (hitTest(screen.toScreenX(-0.72F), screen.toScreenY(-0.92F), screen.owner.buttonImage.getWidth(), screen.owner.buttonImage.getHeight() * 1.5F, x, y, 8.0F)) {
                        GameState.state = 4;
                    }

                    if (hitTest(screen.toScreenX(0.72F), screen.toScreenY(-0.92F), screen.owner.buttonImage.getWidth(), screen.owner.buttonImage.getHeight() * 1.5F, x, y, 8.0F)) {
                        screen.owner.resetLevel();
                        if (screen.owner.levelMode == 1) {
                            screen.countdown = 60;
                        }

                        screen.owner.secondsPassed = 0;
                        GameState.state = 10;
                    }

                    screen.owner.menuSelection = 0;
                }

                // A press clears the previous cursor, selection and highlight before searching
                // again. A press that misses the grid or every bird leaves selectedBirdIndex at
                // -1, so the following swipe moves nothing.
                if (action == 0) {
                    screen.owner.touchStartX = x;
                    screen.owner.touchStartY = y;
                    screen.owner.highlightedBird = -1;
                    screen.owner.cursorRow = screen.owner.cursorCol = screen.owner.selectedBirdIndex = -1;
                    screen.owner.aimActive = false;

                    // Find the grid cell under the touch point
                    for (int row = 0; row < screen.owner.gridRows; ++row) {
                        for (int col = 0; col < screen.owner.gridCols; ++col) {
                            // Columns are spaced boxWidth-9 apart but each spans a full boxWidth,
                            // so neighbours overlap by 9 pixels; the loop keeps overwriting, so
                            // the higher column wins. With boxWidth 40 and gridLeft 10, column 0
                            // covers 10..50 and column 1 covers 41..81, so x=45 gives column 1.
                            if (screen.owner.touchX > gridLeft + col * (screen.owner.boxImage.getWidth() - 9) && screen.owner.touchX < gridLeft + col * (screen.owner.boxImage.getWidth() - 9) + screen.owner.boxImage.getWidth()) {
                                screen.owner.cursorCol = col;
                            }

                            // Row r spans from gridTop + r*(boxHeight-11) - boxHeight up to
                            // gridTop + r*(boxHeight-11). Higher row indices therefore sit lower
                            // on screen, and in the 11-pixel overlap the higher index wins.
                            if (screen.owner.touchY < gridTop + row * (screen.owner.boxImage.getHeight() - 11) && screen.owner.touchY > gridTop + row * (screen.owner.boxImage.getHeight() - 11) - screen.owner.boxImage.getHeight()) {
                                screen.owner.cursorRow = row;
                            }
                        }
                    }

                    // A bird is chosen only when the touch lands on its box, it and the grid bird
                    // under the cursor are both at rest, the cell value is non-zero, and birdHit
                    // is false. If several birds match, the last index wins.
                    if (screen.owner.cursorCol != -1 && screen.owner.cursorRow != -1) {
                        for (int index = 0; index < screen.owner.birdCount; ++index) {
                            if (hitTest(screen.owner.birds[index].posX, screen.owner.birds[index].posY, screen.owner.boxImage.getWidth() / 2 - 9, screen.owner.boxImage.getHeight() / 2 - 11, screen.owner.touchX, screen.owner.touchY, 5.0F) && screen.owner.birds[index].velX == 0.0F && screen.owner.birds[index].velY == 0.0F && screen.owner.gridCells[screen.owner.cursorRow][screen.owner.cursorCol] != 0 && screen.owner.birdGrid[screen.owner.cursorRow][screen.owner.cursorCol].velX == 0.0F && screen.owner.birdGrid[screen.owner.cursorRow][screen.owner.cursorCol].velY == 0.0F && !screen.owner.birdHit) {
                                screen.owner.selectedBirdIndex = index;
                            }
                        }
                    }
                }

                if (action == 2) {
                    // dragX and dragY are start minus end, while deltaX and deltaY are end minus
                    // start; both pairs feed the direction tests below.
                    float dragX = screen.owner.touchStartX - screen.owner.touchX;
                    float dragY = screen.owner.touchStartY - screen.owner.touchY;
                    double deltaY = screen.owner.touchY - screen.owner.touchStartY;
                    double deltaX = screen.owner.touchX - screen.owner.touchStartX;
                    // Swipe angle in degrees, 0..360
                    double angle;
                    // The angle is measured from the downward screen axis toward +x. Taking
                    // Projectile.atan as an arctangent in radians: straight down is 0°, right 90°,
                    // up 180° (atan 0 plus π), and left 270°. A zero deltaY avoids the division by
                    // choosing ±π/2 from the sign of deltaX: 100,100 to 50,100 gives -π/2, which
                    // is -90 and then 270 after the fold below.
                    if (deltaY == 0.0D) {
                        if (deltaX >= 0.0D) {
                            angle = Math.PI / 2;
                        } else {
                            angle = -Math.PI / 2;
                        }
                    } else if (deltaY > 0.0D) {
                        angle = Projectile.atan(deltaX / deltaY);
                    } else {
                        angle = Projectile.atan(deltaX / deltaY) + Math.PI;
                    }

                    double degrees = Math.toDegrees(angle);
                    if (degrees < 0.0D) {
                        degrees += 360.0D;
                    }

                    // Nothing moves unless the press picked a bird and the cooldown has passed.
                    // Only the open bands below act; any other angle, such as 40°, leaves
                    // velocities unchanged but still resets moveCooldown.
                    if (screen.owner.selectedBirdIndex >= 0 && screen.moveCooldown > 10) {
                        // The 45..135 band with dragX below 0 (end to the right of start) gives
                        // positive velX and moveDirection 1. The 225..315 band gives negative velX
                        // and moveDirection 2.
                        if (dragX < 0.0F && degrees > 45.0D && degrees < 135.0D) {
                            screen.owner.aimActive = true;
                            screen.owner.moveDirection = 1;
                            screen.direction = 0;
                            screen.owner.birds[screen.owner.selectedBirdIndex].velX = GameState.birdSpeed;
                        } else if (degrees > 225.0D && degrees < 315.0D) {
                            screen.owner.aimActive = true;
                            screen.owner.moveDirection = 2;
                            screen.direction = 1;
                            screen.owner.birds[screen.owner.selectedBirdIndex].velX = -GameState.birdSpeed;
                        }

                        // Above 329 or between 1 and 30, with dragY below 0 (a downward drag),
                        // gives positive velY and moveDirection 4. The 135..225 band gives
                        // negative velY and moveDirection 3; y grows downward on screen.
                        if (dragY < 0.0F && (degrees > 329.0D && degrees < 360.0D || degrees > 1.0D && degrees < 30.0D)) {
                            screen.owner.aimActive = true;
                            screen.owner.moveDirection = 4;
                            screen.owner.birds[screen.owner.selectedBirdIndex].velY = GameState.birdSpeed;
                            screen.direction = 2;
                        } else if (degrees > 135.0D && degrees < 225.0D) {
                            screen.owner.aimActive = true;
                            screen.owner.moveDirection = 3;
                            screen.owner.birds[screen.owner.selectedBirdIndex].velY = -GameState.birdSpeed;
                            screen.direction = 3;
                        }

                        screen.moveCooldown = 0;
                    }

                    // highlightedBird is only set when a band matched on this release, because the
                    // press cleared aimActive.
                    if (screen.owner.aimActive) {
                        screen.owner.highlightedBird = screen.owner.selectedBirdIndex;
                    }
                }
                break;
            }
            // End-of-level choices. The centre button advances currentLevel (levelMode 1) or
            // bonusLevel (levelMode 2) and starts play with cleared timers; the left returns to
            // state 1; the right replays the same level. These boxes use half the image width but
            // its full height as half sizes.
            case 12:
                screen.toScreenX(1.0F);
                screen.owner.board2Image.getWidth();
                if (action == 0) {
                    screen.owner.menuSelection = 0;
                    if (hitTest(screen.toScreenX(0.0F), screen.toScreenY(-0.92F), screen.owner.buttonImage.getWidth() / 2, screen.owner.buttonImage.getHeight(), x, y, 5.0F)) {
                        screen.owner.menuSelection = 4;
                    }

                    if (hitTest(screen.toScreenX(-0.72F), screen.toScreenY(-0.92F), screen.owner.buttonImage.getWidth() / 2, screen.owner.buttonImage.getHeight(), x, y, 5.0F)) {
                        screen.owner.menuSelection = 1;
                    }

                    if (hitTest(screen.toScreenX(0.72F), screen.toScreenY(-0.92F), screen.owner.buttonImage.getWidth() / 2, screen.owner.buttonImage.getHeight(), x, y, 5.0F)) {
                        screen.owner.menuSelection = 2;
                    }
                }

                if (action == 2) {
                    if (hitTest(screen.toScreenX(0.0F), screen.toScreenY(-0.92F), screen.owner.buttonImage.getWidth() / 2, screen.owner.buttonImage.getHeight(), x, y, 5.0F)) {
                        screen.owner.timer = 0;
                        screen.owner.secondsPassed = 0;
                        screen.owner.secondTicks = 0;
                        screen.owner.timerTicks = 0;
                        screen.countdown = 60;
                        if (screen.owner.levelMode == 1) {
                            ++screen.owner.currentLevel;
                        }

                        if (screen.owner.levelMode == 2) {
                            ++screen.owner.bonusLevel;
                        }

                        screen.owner.resetLevel();
                        GameState.state = 10;
                    }

                    if (hitTest(screen.toScreenX(-0.72F), screen.toScreenY(-0.92F), screen.owner.buttonImage.getWidth() / 2, screen.owner.buttonImage.getHeight(), x, y, 5.0F)) {
                        GameState.state = 1;
                    }

                    if (hitTest(screen.toScreenX(0.72F), screen.toScreenY(-0.92F), screen.owner.buttonImage.getWidth() / 2, screen.owner.buttonImage.getHeight(), x, y, 5.0F)) {
                        screen.owner.timer = 0;
                        screen.owner.secondsPassed = 0;
                        screen.owner.secondTicks = 0;
                        screen.owner.timerTicks = 0;
                        screen.countdown = 60;
                        screen.owner.resetLevel();
                        GameState.state = 10;
                    }

                    screen.owner.menuSelection = 0;
                }
                break;
            case 14:
                // Level selection. The arrows at x ±0.8 both take their box size from the
                // left-arrow image, and the corner button goes back to state 6.
                if (action == 0) {
                    screen.owner.menuSelection = 0;
                    if (hitTest(screen.toScreenX(-0.8F), screen.toScreenY(0.0F), screen.owner.leftArrowImages[0].getWidth() / 2, screen.owner.leftArrowImages[0].getHeight() / 2, x, y, 5.0F)) {
                        screen.owner.menuSelection = 1;
                    }

                    if (hitTest(screen.toScreenX(0.8F), screen.toScreenY(0.0F), screen.owner.leftArrowImages[0].getWidth() / 2, screen.owner.leftArrowImages[0].getHeight() / 2, x, y, 5.0F)) {
                        screen.owner.menuSelection = 2;
                    }

                    if (hitTest(screen.toScreenX(0.75F), screen.toScreenY(-0.9F), screen.owner.buttonImage.getWidth() / 2, screen.owner.buttonImage.getHeight() / 2, x, y, 5.0F)) {
                        screen.owner.menuSelection = 3;
                    }

                    // Ten level nests per page: 4 on top, 2 in the middle, 4 at the bottom
                    for (int index = 0; index < 10; ++index) {
                        // Nests launch on the press, not the release. Top-row centres are
                        // toScreenX(-0.7) plus 30 pixels per index 0..3, the middle pair starts at
                        // toScreenX(-0.2) for indices 4 and 5, and the bottom row reuses the top x
                        // positions for 6..9. Boxes are half the nest width minus 20, with a
                        // 4-pixel margin.
                        if (index < 4 && hitTest(screen.toScreenX(-0.7F) + index % 4 * 30, screen.toScreenY(0.5F), screen.owner.nestImages[0].getWidth() / 2 - 20, screen.owner.nestImages[0].getHeight() / 2, x, y, 4.0F)) {
                            // Level numbers are 1-based across pages of ten, so page 1, index 5
                            // gives level 16. currentLevel is overwritten even when it exceeds
                            // maxLevel; only the reset and the move to state 11 are skipped then.
                            screen.owner.currentLevel = screen.owner.pageIndex * 10 + index + 1;
                            if (screen.owner.currentLevel <= screen.owner.maxLevel) {
                                screen.owner.resetLevel();
                                GameState.state = 11;
                            }
                        }

                        if (index > 3 && index < 6 && hitTest(screen.toScreenX(-0.2F) + index % 2 * 30, screen.toScreenY(0.0F), screen.owner.nestImages[0].getWidth() / 2 - 20, screen.owner.nestImages[0].getHeight() / 2, x, y, 4.0F)) {
                            screen.owner.currentLevel = screen.owner.pageIndex * 10 + index + 1;
                            if (screen.owner.currentLevel <= screen.owner.maxLevel) {
                                screen.owner.resetLevel();
                                GameState.state = 11;
                            }
                        }

                        if (index > 5 && hitTest(screen.toScreenX(-0.7F) + (index - 6) % 4 * 30, screen.toScreenY(-0.5F), screen.owner.nestImages[0].getWidth() / 2 - 20, screen.owner.nestImages[0].getHeight() / 2, x, y, 4.0F)) {
                            screen.owner.currentLevel = screen.owner.pageIndex * 10 + index + 1;
                            if (screen.owner.currentLevel <= screen.owner.maxLevel) {
                                screen.owner.resetLevel();
                                GameState.state = 11;
                            }
                        }
                    }
                }

                if (action == 2) {
                    // pageIndex stays within 0..2: the left arrow stops at 0 and the right arrow
                    // at 2.
                    if (hitTest(screen.toScreenX(-0.8F), screen.toScreenY(0.0F), screen.owner.leftArrowImages[0].getWidth() / 2, screen.owner.leftArrowImages[0].getHeight() / 2, x, y, 5.0F) && screen.owner.pageIndex != 0) {
                        --screen.owner.pageIndex;
                    }

                    if (hitTest(screen.toScreenX(0.8F), screen.toScreenY(0.0F), screen.owner.leftArrowImages[0].getWidth() / 2, screen.owner.leftArrowImages[0].getHeight() / 2, x, y, 5.0F) && screen.owner.pageIndex != 2) {
                        ++screen.owner.pageIndex;
                    }

                    // Leaving resets the page and selectedLevel before returning to state 6.
                    if (hitTest(screen.toScreenX(0.72F), screen.toScreenY(-0.9F), screen.owner.buttonImage.getWidth() / 2, screen.owner.buttonImage.getHeight() / 2, x, y, 5.0F)) {
                        screen.owner.pageIndex = 0;
                        screen.selectedLevel = 0;
                        GameState.state = 6;
                    }

                    screen.owner.menuSelection = 0;
                }
                break;
            case 15:
                // Both stacked buttons highlight on press, but only the upper one (y -0.2) acts on
                // release, returning to state 1.
                if (action == 0) {
                    screen.owner.menuSelection = 0;
                    if (hitTest(screen.toScreenX(0.0F), screen.toScreenY(-0.2F), screen.owner.menuButtonImage.getWidth() / 2, screen.owner.menuButtonImage.getHeight() / 2, x, y, 5.0F)) {
                        screen.owner.menuSelection = 1;
                    }

                    if (hitTest(screen.toScreenX(0.0F), screen.toScreenY(-0.6F), screen.owner.menuButtonImage.getWidth() / 2, screen.owner.menuButtonImage.getHeight() / 2, x, y, 5.0F)) {
                        screen.owner.menuSelection = 2;
                    }
                }

                if (action == 2 && hitTest(screen.toScreenX(0.0F), screen.toScreenY(-0.2F), screen.owner.menuButtonImage.getWidth() / 2, screen.owner.menuButtonImage.getHeight() / 2, x, y, 5.0F)) {
                    GameState.state = 1;
                }
        }

        return true;
    }

    /**
     * Advances the game by one step per call. Counters run first, then the look-ahead and shift
     * for a pending grid move, then grid and free-bird motion with collisions, and finally the
     * level-end check with saving. Every threshold here counts calls, so real durations depend on
     * how often update runs.
     */
    final void update() {
        ++this.owner.secondTicks;
        ++this.frame;
        // frame is never reset. moveCooldown steps every 2 calls, and the phase counters every 4,
        // 6, 11, 13, 15, 17, 18, 20 or 30 calls.
        if (this.frame % 2 == 0) {
            ++this.moveCooldown;
        }

        if (this.frame % 11 == 0) {
            ++this.pulsePhase;
        }

        if (this.frame % 20 == 0) {
            ++this.blinkPhase;
        }

        if (this.frame % 13 == 0) {
            ++this.swayPhase;
        }

        if (this.frame % 4 == 0) {
            ++this.spinPhase;
        }

        if (this.frame % 13 == 0) {
            ++this.floatPhase;
        }

        if (this.frame % 15 == 0) {
            ++this.bobPhase;
        }

        if (this.frame % 11 == 0) {
            ++this.shakePhase;
        }

        if (this.frame % 4 == 0) {
            ++this.twirlPhase;
        }

        if (this.frame % 18 == 0) {
            ++this.tiltPhase;
        }

        if (this.frame % 30 == 0) {
            ++this.glowPhase;
        }

        if (this.frame % 17 == 0) {
            ++this.driftPhase;
        }

        if (this.frame % 6 == 0) {
            ++this.jitterPhase;
        }

        // A flash starts every 250 calls and picks a bird index. While flashing, three more
        // counters step every 12, 20 and 36 flash frames, and the flash ends when flashFrames
        // equals 150.
        ++this.spawnTimer;
        if (this.spawnTimer % 250 == 0) {
            this.flashing = true;
            this.pickedIndex = this.owner.random.nextInt() % this.owner.birdCount;
        }

        if (this.flashing) {
            ++this.flashFrames;
            ++this.flashTimer;
            if (this.flashFrames % 12 == 0) {
                ++this.strobePhase;
            }

            if (this.flashFrames % 20 == 0) {
                ++this.flickerPhase;
            }

            if (this.flashFrames % 36 == 0) {
                ++this.sparklePhase;
            }

            if (this.flashFrames == 150) {
                this.pickedIndex = -1;
                this.flashing = false;
            }
        }

        // timerTicks is zeroed on each multiple of 4, so timer rises once every 4 calls. Reaching
        // 360, which is 1440 calls after a reset, switches to state 2.
        ++this.owner.timerTicks;
        if (this.owner.timerTicks % 4 == 0) {
            this.owner.timerTicks = 0;
            ++this.owner.timer;
        }

        // Every 24 calls, secondsPassed rises and countdown falls by one; secondTicks is zeroed so
        // the count restarts.
        if (this.owner.secondTicks % 24 == 0) {
            ++this.owner.secondsPassed;
            --this.countdown;
            this.owner.secondTicks = 0;
        }

        if (this.owner.timer >= 360) {
            GameState.state = 2;
        }

        // phase cycles through 0..200 and wraps to 0 on the step after 200.
        ++this.phase;
        if (this.phase > 200) {
            this.phase = 0;
        }

        ++this.frameTick;
        // Grid work runs only while the last press found a cell, with cursorRow and cursorCol both
        // at least 0.
        if (this.owner.cursorRow >= 0 && this.owner.cursorCol >= 0) {
            // Look ahead in the move direction for the next occupied cell
            switch (this.owner.moveDirection) {
                // Scan right from the cursor for the first occupied cell; a push is queued only if
                // at least one empty cell lies in between. For row [A,0,0,B] with the cursor at 0,
                // the scan reaches column 2, sees B, sets pushRight and zeroes moveDirection. With
                // B right next to the cursor, or nothing before the edge, moveDirection stays 1
                // and the velocity hand-off below runs instead.
                case 1: {
                    int col = this.owner.cursorCol;

                    while (true) {
                        if (col >= this.owner.gridCols || col == this.owner.gridCols - 1) {
                            break;
                        }

                        if (this.owner.gridCells[this.owner.cursorRow][col + 1] != 0) {
                            if (col != this.owner.cursorCol) {
                                this.owner.pushRight = true;
                                this.owner.moveDirection = 0;
                            }
                            break;
                        }

                        ++col;
                    }
                    break;
                }
                // The same scan leftward, stopping at column 0 and queuing pushLeft.
                case 2: {
                    int col = this.owner.cursorCol;

                    while (true) {
                        if (col < 0 || col == 0) {
                            break;
                        }

                        if (this.owner.gridCells[this.owner.cursorRow][col - 1] != 0) {
                            if (col != this.owner.cursorCol) {
                                this.owner.pushLeft = true;
                                this.owner.moveDirection = 0;
                            }
                            break;
                        }

                        --col;
                    }
                    break;
                }
                // Upward scan toward row 0, queuing pushUp for moveDirection 3.
                case 3: {
                    int row = this.owner.cursorRow;

                    while (true) {
                        if (row < 0 || row == 0) {
                            break;
                        }

                        if (this.owner.gridCells[row - 1][this.owner.cursorCol] != 0) {
                            if (row != this.owner.cursorRow) {
                                this.owner.pushUp = true;
                                this.owner.moveDirection = 0;
                            }
                            break;
                        }

                        --row;
                    }
                    break;
                }
                // Downward scan toward the last row, queuing pushDown for moveDirection 4.
                case 4: {
                    int row = this.owner.cursorRow;

                    while (true) {
                        if (row >= this.owner.gridRows || row == this.owner.gridRows - 1) {
                            break;
                        }

                        if (this.owner.gridCells[row + 1][this.owner.cursorCol] != 0) {
                            if (row != this.owner.cursorRow) {
                                this.owner.pushDown = true;
                                this.owner.moveDirection = 0;
                            }
                            break;
                        }

                        ++row;
                    }
                    break;
                }
                default:
                    break;
            }

            // When no push was queued, the swiped bird's velocity moves onto the grid bird at the
            // cursor cell and the swiped bird stops; clearing moveDirection makes this a one-time
            // hand-off. A queued push has already zeroed moveDirection, so the swiped bird then
            // keeps moving.
            if ((this.owner.moveDirection == 1 || this.owner.moveDirection == 2) && this.owner.selectedBirdIndex != -1) {
                this.owner.birdGrid[this.owner.cursorRow][this.owner.cursorCol].velX = this.owner.birds[this.owner.selectedBirdIndex].velX;
                this.owner.birds[this.owner.selectedBirdIndex].velX = 0.0F;
                this.owner.moveDirection = 0;
            }

            if ((this.owner.moveDirection == 3 || this.owner.moveDirection == 4) && this.owner.selectedBirdIndex != -1) {
                this.owner.birdGrid[this.owner.cursorRow][this.owner.cursorCol].velY = this.owner.birds[this.owner.selectedBirdIndex].velY;
                this.owner.birds[this.owner.selectedBirdIndex].velY = 0.0F;
                this.owner.moveDirection = 0;
            }

            // A line is finished once the collision count reaches one less than the occupied cells
            // counted by the shifts; three cells need two hits. Both counters are then cleared,
            // and birdHit blocks new selections in onTouch.
            if (this.owner.lineBirdCount - 1 == this.owner.hitCount && this.owner.lineBirdCount != 0) {
                this.owner.lineBirdCount = 0;
                this.owner.hitCount = 0;
                this.owner.birdHit = true;
            }

            // Shift the cells along the cursor row or column, counting the occupied ones
            if (this.owner.pushRight) {
                // Each cell from the cursor onward takes its right neighbour's value and the last
                // column becomes 0, so the contents move one cell toward the cursor and the cursor
                // cell's old value is dropped. Each cell is counted before it is overwritten:
                // [A,0,0,B] from column 0 becomes [0,0,B,0], adds 2 to lineBirdCount, and leaves
                // hitRow/hitCol at B's old cell.
                for (int col = this.owner.cursorCol; col < this.owner.gridCols; ++col) {
                    if (this.owner.gridCells[this.owner.cursorRow][col] != 0) {
                        this.owner.hitRow = this.owner.cursorRow;
                        this.owner.hitCol = col;
                        ++this.owner.lineBirdCount;
                    }

                    if (col == this.owner.gridCols - 1) {
                        this.owner.gridCells[this.owner.cursorRow][col] = 0;
                    } else {
                        this.owner.gridCells[this.owner.cursorRow][col] = this.owner.gridCells[this.owner.cursorRow][col + 1];
                    }
                }

                this.owner.pushRight = false;
            }

            if (this.owner.pushLeft) {
                // Mirror of the right shift: cells from the cursor down to column 0 take their
                // left neighbour's value, and column 0 becomes 0.
                for (int col = this.owner.cursorCol; col >= 0; --col) {
                    if (this.owner.gridCells[this.owner.cursorRow][col] != 0) {
                        this.owner.hitRow = this.owner.cursorRow;
                        this.owner.hitCol = col;
                        ++this.owner.lineBirdCount;
                    }

                    if (col == 0) {
                        this.owner.gridCells[this.owner.cursorRow][col] = 0;
                    } else {
                        this.owner.gridCells[this.owner.cursorRow][col] = this.owner.gridCells[this.owner.cursorRow][col - 1];
                    }
                }

                this.owner.pushLeft = false;
            }

            if (this.owner.pushDown) {
                // Rows from the cursor to the bottom take the value from the row below, and the
                // last row becomes 0.
                for (int row = this.owner.cursorRow; row < this.owner.gridRows; ++row) {
                    if (this.owner.gridCells[row][this.owner.cursorCol] != 0) {
                        this.owner.hitRow = row;
                        this.owner.hitCol = this.owner.cursorCol;
                        ++this.owner.lineBirdCount;
                    }

                    if (row == this.owner.gridRows - 1) {
                        this.owner.gridCells[row][this.owner.cursorCol] = 0;
                    } else {
                        this.owner.gridCells[row][this.owner.cursorCol] = this.owner.gridCells[row + 1][this.owner.cursorCol];
                    }
                }

                this.owner.pushDown = false;
            }

            if (this.owner.pushUp) {
                // Rows from the cursor up to row 0 take the value from the row above, and row 0
                // becomes 0; each flag is cleared so a queued shift happens once.
                for (int row = this.owner.cursorRow; row >= 0; --row) {
                    if (this.owner.gridCells[row][this.owner.cursorCol] != 0) {
                        this.owner.hitRow = row;
                        this.owner.hitCol = this.owner.cursorCol;
                        ++this.owner.lineBirdCount;
                    }

                    if (row == 0) {
                        this.owner.gridCells[row][this.owner.cursorCol] = 0;
                    } else {
                        this.owner.gridCells[row][this.owner.cursorCol] = this.owner.gridCells[row - 1][this.owner.cursorCol];
                    }
                }

                this.owner.pushUp = false;
            }
        }

        // Grid birds move by their velocity. One that passes a screen edge (x outside
        // 0..screenWidth or y outside 0..screenHeight) is stopped and handed to owner.placeBirdAt
        // for its cell.
        for (int row = 0; row < this.owner.gridRows; ++row) {
            for (int col = 0; col < this.owner.gridCols; ++col) {
                this.owner.birdGrid[row][col].posX += this.owner.birdGrid[row][col].velX;
                this.owner.birdGrid[row][col].posY += this.owner.birdGrid[row][col].velY;
                if (this.owner.birdGrid[row][col].posX > this.toScreenX(1.0F) || this.owner.birdGrid[row][col].posX < this.toScreenX(-1.0F) || this.owner.birdGrid[row][col].posY < this.toScreenY(1.0F) || this.owner.birdGrid[row][col].posY > this.toScreenY(-1.0F)) {
                    this.owner.birdGrid[row][col].velX = 0.0F;
                    this.owner.birdGrid[row][col].velY = 0.0F;
                    this.owner.placeBirdAt(row, col);
                }
            }
        }

        // Free birds move, then each is tested against every other bird using half the box image
        // less 9 and 11, plus 5 pixels. The branches are tried in order and at most one runs per
        // pair. Each needs an exact velocity of ±GameState.birdSpeed, so only birds set moving by
        // a swipe or an earlier hand-off take part.
        for (int index = 0; index < this.owner.birdCount; ++index) {
            this.owner.birds[index].posX += this.owner.birds[index].velX;
            this.owner.birds[index].posY += this.owner.birds[index].velY;

            for (int other = 0; other < this.owner.birdCount; ++other) {
                if (hitTest(this.owner.birds[index].posX, this.owner.birds[index].posY, this.owner.boxImage.getWidth() / 2 - 9, this.owner.boxImage.getHeight() / 2 - 11, this.owner.birds[other].posX, this.owner.birds[other].posY, 5.0F) && index != other) {
                    // The moving bird stops and passes its velocity to the bird it hits
                    if (this.owner.birds[index].velX == GameState.birdSpeed) {
                        ++this.owner.hitCount;
                        this.owner.playMusic(0);
                        this.owner.birds[other].velX = this.owner.birds[index].velX;
                        this.owner.birds[index].velX = 0.0F;
                        // The stopped bird is placed one grid step (boxWidth-9) behind the bird it
                        // hit, 31 pixels left for a 40-pixel box image, so a chain keeps grid
                        // spacing.
                        this.owner.birds[index].posX = this.owner.birds[other].posX - (this.owner.boxImage.getWidth() - 9);
                        this.owner.highlightedBird = other;
                        // If this hit makes hitCount one less than lineBirdCount, the last bird of
                        // the line was reached: the highlight is cleared, all five gridXs/gridYs
                        // entries take that bird's position, and it is marked active.
                        if (this.owner.lineBirdCount - 1 == this.owner.hitCount && this.owner.lineBirdCount != 0) {
                            this.owner.highlightedBird = -1;

                            for (int trail = 0; trail < 5; ++trail) {
                                this.owner.gridXs[trail] = this.owner.birds[other].posX;
                                this.owner.gridYs[trail] = this.owner.birds[other].posY;
                            }

                            this.owner.birds[other].active = true;
                        }
                    } else if (this.owner.birds[other].velX == -GameState.birdSpeed) {
                        ++this.owner.hitCount;
                        this.owner.playMusic(0);
                        this.owner.birds[index].velX = this.owner.birds[other].velX;
                        this.owner.birds[other].velX = 0.0F;
                        this.owner.birds[other].posX = this.owner.birds[index].posX + (this.owner.boxImage.getWidth() - 9);
                        this.owner.highlightedBird = index;
                        if (this.owner.lineBirdCount - 1 == this.owner.hitCount && this.owner.lineBirdCount != 0) {
                            this.owner.highlightedBird = -1;

                            for (int trail = 0; trail < 5; ++trail) {
                                this.owner.gridXs[trail] = this.owner.birds[index].posX;
                                this.owner.gridYs[trail] = this.owner.birds[index].posY;
                            }

                            this.owner.birds[index].active = true;
                        }
                    } else if (this.owner.birds[index].velY == GameState.birdSpeed) {
                        ++this.owner.hitCount;
                        this.owner.playMusic(0);
                        this.owner.birds[other].velY = this.owner.birds[index].velY;
                        this.owner.birds[index].velY = 0.0F;
                        this.owner.birds[index].posY = this.owner.birds[other].posY - (this.owner.boxImage.getHeight() - 11);
                        this.owner.highlightedBird = other;
                        if (this.owner.lineBirdCount - 1 == this.owner.hitCount && this.owner.lineBirdCount != 0) {
                            this.owner.highlightedBird = -1;

                            for (int trail = 0; trail < 5; ++trail) {
                                this.owner.gridXs[trail] = this.owner.birds[other].posX;
                                this.owner.gridYs[trail] = this.owner.birds[other].posY;
                            }

                            this.owner.birds[other].active = true;
                        }
                    } else if (this.owner.birds[other].velY == -GameState.birdSpeed) {
                        ++this.owner.hitCount;
                        this.owner.playMusic(0);
                        this.owner.birds[index].velY = this.owner.birds[other].velY;
                        this.owner.birds[other].velY = 0.0F;
                        this.owner.birds[other].posY = this.owner.birds[index].posY + (this.owner.boxImage.getHeight() - 11);
                        this.owner.highlightedBird = index;
                        if (this.owner.lineBirdCount - 1 == this.owner.hitCount && this.owner.lineBirdCount != 0) {
                            this.owner.highlightedBird = -1;

                            for (int trail = 0; trail < 5; ++trail) {
                                this.owner.gridXs[trail] = this.owner.birds[index].posX;
                                this.owner.gridYs[trail] = this.owner.birds[index].posY;
                            }

                            this.owner.birds[index].active = true;
                        }
                    }

                    // Called after every overlapping pair, even when no branch matched.
                    this.owner.findFirstBird();
                }
            }
        }

        // Uses the same screen bounds as the grid-bird edge check.
        int offscreen = 0;
        for (int index = 0; index < this.owner.birdCount; ++index) {
            if (this.owner.birds[index].posX > this.toScreenX(1.0F) || this.owner.birds[index].posX < this.toScreenX(-1.0F) || this.owner.birds[index].posY < this.toScreenY(1.0F) || this.owner.birds[index].posY > this.toScreenY(-1.0F)) {
                ++offscreen;
            }
        }

        // The level ends when all birds but one have left the screen
        if (this.owner.birdCount - 1 == offscreen) {
            // With timeLimit 5 and timer 100 the score is 5 × 260 = 1300; levelMode 2 always
            // scores 0.
            if (this.owner.levelMode == 1) {
                this.score = this.owner.timeLimit * (360 - this.owner.timer);
            } else {
                this.score = 0;
            }

            // The next level is unlocked when it is past the value from readLevel: maxLevel rises
            // in memory and the number is written as decimal text into record 1 of levelStore. A
            // failing setRecord, such as one for a missing record 1, is swallowed, so memory can
            // run ahead of storage.
            if (this.owner.levelMode == 1 && this.owner.currentLevel + 1 > this.owner.recordStore.readLevel()) {
                this.owner.maxLevel = this.owner.currentLevel + 1;
                RecordStorage storage = this.owner.recordStore;
                String levelText = String.valueOf(this.owner.currentLevel + 1);
                byte[] bytes = levelText.getBytes();

                try {
                    storage.levelStore.setRecord(1, bytes, 0, bytes.length);
                } catch (Exception ignored) {
                }
            }

            // highScores is indexed from 0 while currentLevel starts at 1, so level 1 uses slot 0
            // and record 1. The score is stored as a 4-byte big-endian int from
            // DataOutputStream.writeInt.
            if (this.owner.levelMode == 1 && this.score > this.owner.highScores[this.owner.currentLevel - 1]) {
                this.owner.highScores[this.owner.currentLevel - 1] = this.score;
                RecordStorage storage = this.owner.recordStore;
                int bestScore = this.owner.highScores[this.owner.currentLevel - 1];
                int levelIndex = this.owner.currentLevel - 1;

                try {
                    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                    DataOutputStream dataStream = new DataOutputStream(byteStream);
                    dataStream.writeInt(bestScore);
                    dataStream.flush();
                    byte[] bytes = byteStream.toByteArray();
                    storage.scoreStore.setRecord(levelIndex + 1, bytes, 0, bytes.length);
                    byteStream.reset();
                    byteStream.close();
                    dataStream.close();
                } catch (Exception ignored) {
                }
            }

            // Bonus progress compares bonusLevel + 1 with readTLevel, but writes bonusLevel itself
            // to record 1 of tLevelStore.
            if (this.owner.levelMode == 2 && this.owner.bonusLevel + 1 > this.owner.recordStore.readTLevel()) {
                RecordStorage storage = this.owner.recordStore;
                String levelText = String.valueOf(this.owner.bonusLevel);
                byte[] bytes = levelText.getBytes();

                try {
                    storage.tLevelStore.setRecord(1, bytes, 0, bytes.length);
                } catch (Exception ignored) {
                }
            }

            // Set again on every call for as long as the end condition holds.
            GameState.state = 13;
        }
    }

    /**
     * Draws a menu screen. The background goes at the top-left (anchor 0 counts as top-left in
     * MIDP); a corner button with its label and three buttons stacked down from toScreenY(0.65),
     * one button height plus 20 apart, are centred with anchor 3 (HCENTER | VCENTER). Row 0 shows
     * the sound icon, crossed when sound is off, row 1 the about icon, and row 2 the help icon.
     */
    final void render(Graphics graphics) {
        graphics.drawImage(this.owner.levelBackground, 0, 0, 0);
        graphics.drawImage(this.owner.buttonImage, this.toScreenX(0.55F), this.toScreenY(-0.47F), 3);
        graphics.drawImage(this.owner.menu2Images[0], this.toScreenX(0.56F), this.toScreenY(-0.47F), 3);

        for (int index = 0; index < 3; ++index) {
            graphics.drawImage(this.owner.menuButtonImage, this.toScreenX(0.0F), this.toScreenY(0.65F) + index * (this.owner.menuButtonImage.getHeight() + 20), 3);
            switch (index) {
                case 0:
                    graphics.drawImage(this.owner.soundImages[0], this.toScreenX(0.0F), this.toScreenY(0.65F) + 0 * (this.owner.menuButtonImage.getHeight() + 20), 3);
                    if (!GameState.soundOn) {
                        graphics.drawImage(this.owner.crossImage, this.toScreenX(0.0F), this.toScreenY(0.65F) + 0 * (this.owner.menuButtonImage.getHeight() + 20), 3);
                    }
                    break;
                case 2:
                    graphics.drawImage(this.owner.helpImages[0], this.toScreenX(0.0F), this.toScreenY(0.65F) + 2 * (this.owner.menuButtonImage.getHeight() + 20), 3);
                    break;
                default:
                    graphics.drawImage(this.owner.aboutImages[0], this.toScreenX(0.0F), this.toScreenY(0.65F) + 1 * (this.owner.menuButtonImage.getHeight() + 20), 3);
            }
        }

        // menuSelection 1..3 lays the selected frame over the matching row, 4 redraws the corner
        // label, and any other value adds nothing.
        switch (this.owner.menuSelection) {
            case 1:
                graphics.drawImage(this.owner.selectedButtonImage, this.toScreenX(0.0F), this.toScreenY(0.65F) + (this.owner.menuSelection - 1) * (this.owner.menuButtonImage.getHeight() + 20), 3);
                return;
            case 2:
                graphics.drawImage(this.owner.selectedButtonImage, this.toScreenX(0.0F), this.toScreenY(0.65F) + (this.owner.menuSelection - 1) * (this.owner.menuButtonImage.getHeight() + 20), 3);
                return;
            case 3:
                graphics.drawImage(this.owner.selectedButtonImage, this.toScreenX(0.0F), this.toScreenY(0.65F) + (this.owner.menuSelection - 1) * (this.owner.menuButtonImage.getHeight() + 20), 3);
                return;
            case 4:
                graphics.drawImage(this.owner.menu2Images[0], this.toScreenX(0.56F), this.toScreenY(-0.47F), 3);
            default:
        }
    }

    // Box check around (centerX, centerY) with half sizes widened by margin
    static boolean hitTest(float centerX, float centerY, float halfWidth, float halfHeight, float pointX, float pointY, float margin) {
        // Inclusive on both axes: centre (100,50), half sizes 20 and 10 and margin 5 accept x from
        // 75 to 125 and y from 35 to 65.
        return Math.abs(pointX - centerX) <= halfWidth + margin && Math.abs(pointY - centerY) <= halfHeight + margin;
    }

    // Maps -1..1 to screen pixels, left to right
    final int toScreenX(float value) {
        // The cast truncates: with screenWidth 240, 0.72 gives 1.72 × 240 / 2 = 206.4, so 206; -1
        // gives 0 and 1 gives 240.
        return (int)((value + 1.0F) * this.owner.screenWidth / 2.0F);
    }

    // Maps -1..1 to screen pixels, bottom to top
    final int toScreenY(float value) {
        // y is flipped: 1 maps to the top (0) and -1 to screenHeight. With height 320, -0.92 gives
        // 1.92 × 160 = 307.2, so 307.
        return (int)((1.0F - value) * this.owner.screenHeight / 2.0F);
    }

    /**
     * Paints the absolute value digit by digit from the white digit images, each centred one image
     * width to the right of the last: 305 puts 3, 0 and 5 at x, x+w and x+2w. Characters outside
     * the image range are skipped; Integer.MIN_VALUE stays negative after negation, so its minus
     * sign is dropped this way.
     */
    final void drawScore(Graphics graphics, int value, int x, int y) {
        if (value < 0) {
            value = -value;
        }

        String text = String.valueOf(value);
        float digitWidth = this.owner.digitWhiteImages[0].getWidth();

        for (int index = 0; index < text.length(); ++index) {
            int digit = text.charAt(index) - '0';
            if (digit >= 0 && digit < this.owner.digitWhiteImages.length) {
                graphics.drawImage(this.owner.digitWhiteImages[digit], (int)(x + index * digitWidth), y, 3);
            }
        }

    }

    /**
     * Same layout as drawScore but with owner.digitImages; the first image's width sets the
     * spacing for every digit.
     */
    final void drawCounter(Graphics graphics, int value, int x, int y) {
        if (value < 0) {
            value = -value;
        }

        String text = String.valueOf(value);
        float digitWidth = this.owner.digitImages[0].getWidth();

        for (int index = 0; index < text.length(); ++index) {
            int digit = text.charAt(index) - '0';
            if (digit >= 0 && digit < this.owner.digitImages.length) {
                graphics.drawImage(this.owner.digitImages[digit], (int)(x + index * digitWidth), y, 3);
            }
        }

    }
}
