/*
 * Per-sample yes/no decision; GreaterThanTrigger and SwitchTrigger keep state, so call order
 * matters.
 */
package valvivo.engine.trigger;

public interface Trigger {
    boolean trigger(float value);
}
