/*
 * Double-buffered per-frame value channels. Writers raise slots with channel(id, value) and
 * readers get read slots. generateBuiltInChannels, which Engine calls once per frame, copies write
 * to read, clears write, and seeds the built-in oscillators and constants.
 */
package valvivo.engine;

import java.util.Arrays;

public class Signal {
    public static final int CHANNEL_SINE_05s = 0;
    public static final int CHANNEL_SINE_1s = 1;
    public static final int CHANNEL_SINE_5s = 2;

    public static final int CHANNEL_SAW_05s = 5;
    public static final int CHANNEL_SAW_1s = 6;
    public static final int CHANNEL_SAW_2s = 7;
    public static final int CHANNEL_SAW_5s = 8;

    public static final int CHANNEL_ZERO = 10;
    public static final int CHANNEL_1_QUARTER = 11;
    public static final int CHANNEL_HALF = 12;
    public static final int CHANNEL_3_QUARTER = 13;
    public static final int CHANNEL_ONE = 14;

    public static final int CHANNEL_R = 20;
    public static final int CHANNEL_G = 21;
    public static final int CHANNEL_B = 22;

    public static final int CHANNEL_SYNTH_ENV_0 = 32;
    public static final int CHANNEL_SYNTH_ENV_1 = 33;
    public static final int CHANNEL_SYNTH_ENV_2 = 34;
    public static final int CHANNEL_SYNTH_ENV_3 = 35;
    public static final int CHANNEL_SYNTH_ENV_4 = 36;
    public static final int CHANNEL_SYNTH_ENV_5 = 37;
    public static final int CHANNEL_SYNTH_ENV_6 = 38;
    public static final int CHANNEL_SYNTH_ENV_7 = 39;
    public static final int CHANNEL_SYNTH_ENV_8 = 40;

    /**
     * Valid ids run from 0 to 1022; larger ids throw ArrayIndexOutOfBoundsException.
     */
    private static final int MAX_CHANNELS = 1023;

    private final float[] write = new float[MAX_CHANNELS];
    private final float[] read = new float[MAX_CHANNELS];

    public void channel(int id, float value) {
        // Keeps the largest value written since the last swap, so several writers to one id
        // combine by maximum. Values at or below zero leave a cleared slot at zero.
        if (value > write[id]) write[id] = value;
    }

    public float channel(int id) {
        return read[id];
    }

    public void generateBuiltInChannels(float time) {
        float time05s = time * 2.0f;
        float time2s = time * 0.5f;
        float time5s = time * 0.2f;

        for (int i = 0; i < MAX_CHANNELS; i++) {
            // Readers see the previous frame's writes, including the built-ins seeded below on the
            // last call.
            read[i] = write[i];
            write[i] *= 0.95f;
        }

        Arrays.fill(write, 0);
        // Each saw is the fractional part of time scaled to its period: at time 1.3 the 0.5 s saw
        // is 0.6 and the 1 s saw is 0.3.
        write[CHANNEL_SAW_05s] = time05s - (int) time05s;
        // Sine is mapped from -1..1 into 0..1, with one full cycle per period.
        write[CHANNEL_SINE_05s] = (float) ((Math.sin(time05s * 3.1415 * 2) * 0.5) + 0.5);
        write[CHANNEL_SAW_1s] = time - (int) time;
        write[CHANNEL_SINE_1s] = (float) ((Math.sin(time * 3.1415 * 2) * 0.5) + 0.5);
        write[CHANNEL_SAW_2s] = time2s - (int) time2s;
        write[CHANNEL_SAW_5s] = time5s - (int) time5s;
        write[CHANNEL_SINE_5s] = (float) ((Math.sin(time5s * 3.1415 * 2) * 0.5) + 0.5);

        write[CHANNEL_ZERO] = 0f;
        write[CHANNEL_1_QUARTER] = 0.25f;
        write[CHANNEL_HALF] = 0.5f;
        write[CHANNEL_3_QUARTER] = 0.75f;
        write[CHANNEL_ONE] = 1f;

        write[CHANNEL_R] = 1f;
        write[CHANNEL_G] = 1f;
        write[CHANNEL_B] = 1f;
    }
}
