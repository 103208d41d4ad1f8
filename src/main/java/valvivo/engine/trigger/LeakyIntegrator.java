/*
 * value starts at 0; an input at or above it adds input * dt, capped at 1, while a lower input
 * subtracts dampening * dt, floored at 0. From 0.5 with dt 0.5, input 0.8 gives 0.9.
 */
package valvivo.engine.trigger;

public class LeakyIntegrator {
    private final float dampening;
    public float value;

    public LeakyIntegrator(float dampening) {
        this.dampening = dampening;
    }

    public float apply(float dt, float value) {
        if (value >= this.value) {
            this.value += (value * dt);
            if (this.value > 1.0f) {
                this.value = 1.0f;
            }
        } else {
            this.value -= (dampening * dt);
            if (this.value < 0.0f) {
                this.value = 0.0f;
            }
        }
        return this.value;
    }
}
