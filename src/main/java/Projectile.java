/**
 * Holds a projectile's position, velocity and active flag, all set together by init, plus a static
 * arctangent. atan uses odd symmetry so that only non-negative input reaches atanReduce.
 * atanReduce splits the range at tan(π/8) and tan(3π/8), so atanPoly, a rational approximation,
 * only sees arguments of magnitude at most about 0.414.
 */
public class Projectile {
    float posX;
    float posY;
    float velX;
    float velY;
    boolean active;

    public final void init(float px, float py, float vx, float vy, boolean act) {
        this.posX = px;
        this.posY = py;
        this.velX = vx;
        this.velY = vy;
        this.active = act;
    }

    // Rational approximation of atan on the reduced range
    private static double atanPoly(double x) {
        final double xsq = x * x;

        double p = (((xsq * 16.15364129822302 + 268.42548195503974) * xsq + 1153.029351540485) * xsq
                + 1780.406316433197) * xsq + 896.7859740366387;
        double q = ((((xsq + 58.95697050844462) * xsq + 536.2653740312153) * xsq + 1666.7838148816338) * xsq
                + 2079.33497444541) * xsq + 896.7859740366387;

        return p / q * x;
    }

    private static double atanReduce(double x) {
        final double ATAN_1_HI = Math.PI / 2;
        final double ATAN_Q_TAN3Q = 2.414213562373095e+00;
        final double ATAN_Q_TAN3H = 0.41421356237309503;

        if (x < ATAN_Q_TAN3H) {
            return atanPoly(x);
        }
        if (x > ATAN_Q_TAN3Q) {
            return ATAN_1_HI - atanPoly(1 / x);
        }
        // Uses atan(x) = π/4 + atan((x-1)/(x+1)); for x = 1 the argument is 0, giving exactly π/4.
        return ATAN_1_HI * 0.5 + atanPoly((x - 1) / (x + 1));
    }

    public static double atan(double x) {
        return (x > 0 ? atanReduce (x) : -atanReduce (-x));
    }
}
