/**
 * Holds a drag on/off switch and a drag factor of 0.15.
 */
public final class PhysicsConfig {

    boolean dragEnabled = true;
    float dragFactor = 0.15f;
}
