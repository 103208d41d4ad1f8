package valvivo.engine.sound;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import valvivo.engine.Signal;
import valvivo.engine.TimeProvider;

class SoundTest {

	@Test
	void theSongPlaysAndMovesTheEffectChannels() throws InterruptedException {
		Signal signal = new Signal();
		Sound sound = new Sound(new TimeProvider(), signal);
		sound.initialize();
		sound.start();

		float[] peaks = new float[4];
		long end = System.currentTimeMillis() + 1500;
		try {
			while (System.currentTimeMillis() < end && Arrays.toString(peaks).contains(" 0.0")) {
				signal.generateBuiltInChannels(0);
				for (int i = 0; i < 4; i++) {
					peaks[i] = Math.max(peaks[i], signal.channel(Signal.CHANNEL_SYNTH_ENV_1 + i));
				}
				Thread.sleep(10);
			}
		} finally {
			sound.stop();
		}
		for (float peak : peaks) {
			assertTrue(peak > 0, Arrays.toString(peaks));
		}
	}
}
