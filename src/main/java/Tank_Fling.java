/*
 * MIDlet entry point: each startApp schedules a StartTask 4 s later and every 20 s after that. The
 * first successful call also shows a new GameCanvas and runs it on its own thread. pauseApp moves
 * state 10 to state 4 and calls stopMusic(0).
 */
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Tank_Fling extends MIDlet {
    private GameCanvas gameCanvas;
    public boolean gamestart;

    @Override
    public void startApp() {
        try {
            Timer timer = new Timer();

            timer.schedule(new StartTask(this, Display.getDisplay(this)), 4000, 20000);

            // gamestart stops a resume from building a second canvas and thread.
            if (!gamestart) {
                gameCanvas = new GameCanvas(this);
                Display.getDisplay(this).setCurrent(gameCanvas);

                Thread thread = new Thread(gameCanvas);
                thread.start();

                gamestart = true;
            }
        } catch (Exception exception) {
        }
    }

    @Override
    protected void pauseApp() {
        try {
            if (GameState.state == 10) {
                GameState.state = 4;
                gameCanvas.stopMusic(0);
            }
        } catch (Exception exception) {
        }
    }

    @Override
    protected void destroyApp(boolean bln) {
    }
}
