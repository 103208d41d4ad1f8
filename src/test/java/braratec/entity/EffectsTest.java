/*
 * Smoke-tests effect entities by rendering them into an offscreen OpenGL buffer and scanning the
 * read-back pixels for any colour other than the dark blue clear colour. open builds a drawable,
 * makes its context current on the calling thread and precalculates the entity. frame must then
 * run while that context is current: it regenerates the signal's built-in channels, clears,
 * updates the entity and reads the pixels back. The first test drives every effect with the synth
 * envelope channels at 1. The second checks that the square grower stays blank at a weak note and
 * draws at a strong one.
 */
package braratec.entity;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.util.List;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLDrawableFactory;
import com.jogamp.opengl.GLOffscreenAutoDrawable;
import com.jogamp.opengl.GLProfile;

import org.junit.jupiter.api.Test;

import valvivo.engine.Entity;
import valvivo.engine.Interval;
import valvivo.engine.Signal;
import valvivo.engine.math.Vector;

class EffectsTest {
	/**
	 * Shared by every update. Because it starts at 0, the local time passed to update equals the
	 * frame time.
	 */
	private static final Interval INTERVAL = new Interval(0, 10);

	/**
	 * An offscreen 640x480 drawable, current on this thread, with the entity precalculated in it.
	 */
	private static GLOffscreenAutoDrawable open(Entity entity) {
		GLProfile profile = GLProfile.getDefault();
		GLOffscreenAutoDrawable drawable = GLDrawableFactory.getFactory(profile)
				.createOffscreenAutoDrawable(null, new GLCapabilities(profile), null, 640, 480);
		drawable.display();
		drawable.getContext().makeCurrent();
		// The float literal forces float division, giving an aspect ratio of about 1.333; the
		// integer division 640 / 480 would give 1.
		entity.precalc(drawable, 640 / 480f);
		return drawable;
	}

	/**
	 * One frame at the time given: clears to dark blue, updates the entity and tells whether any
	 * pixel is not dark blue.
	 */
	private static boolean frame(GLOffscreenAutoDrawable drawable, Entity entity, Signal signal, float time) {
		signal.generateBuiltInChannels(time);
		GL2 gl = drawable.getGL().getGL2();
		// Blue 0.5 of 255 is 127.5, so it reads back as 127 or 128 depending on rounding, hence
		// the tolerance of 1 in the pixel check.
		gl.glClearColor(0, 0, 0.5f, 1);
		gl.glClear(GL2.GL_COLOR_BUFFER_BIT | GL2.GL_DEPTH_BUFFER_BIT);
		entity.update(drawable, time, time - INTERVAL.from(), 0.1f, INTERVAL);

		// GL_RGB with unsigned bytes is three bytes per pixel, 640 * 480 * 3 = 921600. A row of
		// 1920 bytes is a multiple of 4, so the default pack alignment adds no padding.
		ByteBuffer pixels = Buffers.newDirectByteBuffer(640 * 480 * 3);
		gl.glReadPixels(0, 0, 640, 480, GL2.GL_RGB, GL2.GL_UNSIGNED_BYTE, pixels);
		for (int i = 0; i < pixels.capacity(); i += 3) {
			// Java bytes are signed, so blue is masked with 0xFF to read 128 rather than -128. Red
			// and green must be exactly zero.
			if (pixels.get(i) != 0 || pixels.get(i + 1) != 0 || Math.abs((pixels.get(i + 2) & 0xFF) - 128) > 1) {
				return true;
			}
		}
		return false;
	}

	@Test
	void everyEffectDraws() {
		Signal signal = new Signal();
		ShowTextEntity text = new ShowTextEntity(signal, 10);
		// The text's 0..5 interval covers every frame time the loop below uses.
		text.addText("edison", 100, new Interval(0, 5));
		List<Entity> effects = List.of(new SolidBackgroundEntity(signal), text,
				new WireframeLandscapeEntity(signal, 33, 35, 33), new ColorFanBackgroundEntity(signal, 36),
				new SupG(signal, 36), new SquareGrowerEntity(signal, 34, 35), new HexagonStripEntity(signal),
				new MetaballsEntity(signal), new FadeToWhiteEntity(), new SquarePusherEntity(signal, 34, 35),
				new valvivo.engine.entity.SolidBackgroundEntity(new Vector(1, 0, 0)));

		for (Entity effect : effects) {
			GLOffscreenAutoDrawable drawable = open(effect);
			boolean drawn = false;
			// drawn is overwritten on each pass, so only the last frame's result counts.
			for (float time = 1; time < 1.5f; time += 0.1f) {
				// The channels are set again before every frame because a channel value lasts only
				// for the frame that publishes it.
				for (int channel = Signal.CHANNEL_SYNTH_ENV_0; channel <= Signal.CHANNEL_SYNTH_ENV_8; channel++) {
					signal.channel(channel, 1);
				}
				drawn = frame(drawable, effect, signal, time);
			}
			// Cleanup comes before the assertion, so a failing effect does not leave its context
			// current for the next effect.
			drawable.getContext().release();
			drawable.destroy();
			assertTrue(drawn, effect.getClass().getName());
		}
	}

	@Test
	void squaresGrowOnANote() {
		Signal signal = new Signal();
		SquareGrowerEntity grower = new SquareGrowerEntity(signal, 34, 35);
		GLOffscreenAutoDrawable drawable = open(grower);
		try {
			for (float time = 1; time < 1.3f; time += 0.1f) {
				assertFalse(frame(drawable, grower, signal, time));
			}
			// frame's generateBuiltInChannels call publishes this level for that frame.
			signal.channel(34, 0.2f);
			assertFalse(frame(drawable, grower, signal, 1.3f));
			signal.channel(34, 0.9f);
			assertTrue(frame(drawable, grower, signal, 1.4f));
		} finally {
			drawable.getContext().release();
			drawable.destroy();
		}
	}
}
