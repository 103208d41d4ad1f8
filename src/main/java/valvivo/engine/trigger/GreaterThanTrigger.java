/*
 * Fires only on the call where the value rises above limit after a state at or below it; with
 * limit 1 and state 0, inputs 2, 3, 0.5, 2 give true, false, false, true.
 */
package valvivo.engine.trigger;

public class GreaterThanTrigger implements Trigger {
    private final float limit;
    private float state;

    public GreaterThanTrigger(float limit, float state) {
        this.state = state;
        this.limit = limit;
    }

    @Override
    public boolean trigger(float value) {
        if (state > limit) {
            state = value;
            return false;
        } else {
            state = value;
            if (value > limit) {
                return true;
            }
            return false;
        }
    }
}
