public final class GameState {

    public static int state;

    //Sound on off variable
    public static boolean soundOn = true;

    //Gravity acceleration factor
    public static float gravity = 10f;
}
