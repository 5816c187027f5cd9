/*
 * Timer task whose constructor ignores its arguments and whose run always throws
 * UnsupportedOperationException.
 */
import java.util.TimerTask;

import javax.microedition.lcdui.Display;

public final class StartTask extends TimerTask {

    public StartTask(Tank_Fling tf, Display display) {
    }

    @Override
    public final void run() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
