/*
 * Tracks the largest input seen, starting from 0, and returns initialValue until that maximum
 * exceeds threshold, then its negation for good; with threshold 1 and false, inputs 0.5, 2, 0 give
 * false, true, true.
 */
package valvivo.engine.trigger;

public class SwitchTrigger implements Trigger {
    private final boolean initialValue;
    private final float threshold;
    private float state = 0.0f;

    public SwitchTrigger(boolean initialValue, float threshold) {
        this.initialValue = initialValue;
        this.threshold = threshold;
    }

    @Override
    public boolean trigger(float value) {
        if (value > state) {
            state = value;
        }
        if (state > threshold) {
            return !initialValue;
        }
        return initialValue;
    }
}
