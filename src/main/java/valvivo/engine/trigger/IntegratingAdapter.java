/*
 * Accumulates koef * input into integrator and returns the sum; from 0 with koef 0.5, inputs 2, 2
 * give 1, 2.
 */
package valvivo.engine.trigger;

public class IntegratingAdapter implements Adapter {
    private final float koef;
    public float integrator;

    public IntegratingAdapter(float initialValue, float koef) {
        this.integrator = initialValue;
        this.koef = koef;
    }

    @Override
    public float convert(float value) {
        integrator += koef * value;
        return integrator;
    }
}
