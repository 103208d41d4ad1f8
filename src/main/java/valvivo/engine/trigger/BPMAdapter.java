/*
 * Multiplies each input by bpm / 60; at 120 bpm, an input of 3 gives 6.
 */
package valvivo.engine.trigger;

public class BPMAdapter implements Adapter {
    private final float ratio;

    public BPMAdapter(float bpm) {
        ratio = bpm / 60.0f;
    }

    @Override
    public float convert(float value) {
        return value * ratio;
    }
}
