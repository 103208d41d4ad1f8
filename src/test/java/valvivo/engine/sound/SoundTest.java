/*
 * Starts the real Sound on a fresh Signal and polls for up to 1.5 seconds. It stops once each of
 * the four envelope channels from CHANNEL_SYNTH_ENV_1 has shown a value above zero. peaks only
 * feeds the failure message.
 */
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
		boolean moved = false;
		long end = System.currentTimeMillis() + 1500;
		try {
			while (!moved && System.currentTimeMillis() < end) {
				Thread.sleep(10);
				// Publishes the values set since the previous call, so it runs before each read.
				signal.generateBuiltInChannels(0);
				moved = true;
				for (int i = 0; i < 4; i++) {
					peaks[i] = Math.max(peaks[i], signal.channel(Signal.CHANNEL_SYNTH_ENV_1 + i));
					moved &= peaks[i] > 0;
				}
			}
		} finally {
			sound.stop();
		}
		assertTrue(moved, Arrays.toString(peaks));
	}
}
