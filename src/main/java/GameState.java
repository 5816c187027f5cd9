public final class GameState {

    /**
     * Set elsewhere; pauseApp moves it from 10 to 4.
     */
    public static int state;

    //Sound on off variable
    public static boolean soundOn = true;

    //Speed of a flung bird, in pixels a frame
    public static float birdSpeed = 10f;
}
