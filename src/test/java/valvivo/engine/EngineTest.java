/*
 * Runs the real Engine with entities that only record each update, and checks frame order and key
 * handling. It also checks Signal and Interval arithmetic. start blocks until the engine ends. In
 * the timeline test that happens when every interval has run out; in the key test it happens on
 * Escape. The key test presses keys by calling the canvas's listeners from inside update, so each
 * key takes effect between frames.
 */
package valvivo.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import com.jogamp.opengl.GLAutoDrawable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class EngineTest {

	/**
	 * An entity that only hands each update to a callback, with the canvas and the frame time.
	 */
	private static Entity recorder(BiConsumer<GLAutoDrawable, Float> onUpdate) {
		return new Entity() {
			@Override
			public void precalc(GLAutoDrawable drawable, float screenRatio) {
			}

			@Override
			public void update(GLAutoDrawable drawable, float globalTime, float localTime, float dt, Interval interval) {
				onUpdate.accept(drawable, globalTime);
			}

			@Override
			public void destroy(GLAutoDrawable drawable) {
			}
		};
	}

	@Test
	@Timeout(30)
	void updatesEveryActiveEntityOnceAFrameInZorderThenStartOrder() {
		Engine engine = new Engine("timeline", 640, 480, false);
		// Updates may run on the engine's render thread, so the log must take writes from another
		// thread.
		List<Object[]> log = new CopyOnWriteArrayList<>();
		// "later" is activated first but starts at 0.2. It has the same z as "first", while "low"
		// has a lower z. The expected order per frame is therefore low, first, later.
		engine.activate(recorder((d, t) -> log.add(new Object[] { t, "later" })), new Interval(0.2f, 2), 5);
		engine.activate(recorder((d, t) -> log.add(new Object[] { t, "first" })), new Interval(0, 2), 5);
		engine.activate(recorder((d, t) -> log.add(new Object[] { t, "low" })), new Interval(0, 2), 1);

		// returns by itself once every interval has ended
		engine.start();

		Map<Object, List<String>> frames = new LinkedHashMap<>();
		for (Object[] entry : log) {
			// Groups entries by frame time. LinkedHashMap keeps the frames in the order they ran.
			frames.computeIfAbsent(entry[0], k -> new ArrayList<>()).add((String) entry[1]);
		}
		List<String> order = List.of("low", "first", "later");
		for (List<String> frame : frames.values()) {
			// Each frame must follow the order with absent entities skipped. For example, a frame
			// before 0.2 must read low, first.
			assertEquals(order.stream().filter(frame::contains).collect(Collectors.toList()), frame);
		}
		// At least one frame holds all three, so "later" really ran alongside the others.
		assertTrue(frames.containsValue(order));
	}

	@Test
	@Timeout(30)
	void keysSkipAheadPrintFpsAndQuit() {
		Engine engine = new Engine("keys", 640, 480, false);
		List<Float> times = new CopyOnWriteArrayList<>();
		engine.activate(recorder((drawable, time) -> {
			times.add(time);
			// P is pressed on the third update. The first update after that with time at least 1
			// presses F, then Escape.
			if (times.size() == 3) {
				press((Component) drawable, KeyEvent.VK_P);
			} else if (times.size() > 3 && time >= 1) {
				press((Component) drawable, KeyEvent.VK_F);
				press((Component) drawable, KeyEvent.VK_ESCAPE);
			}
		}), new Interval(0, 60), 0);

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Captures System.out with autoflush; the finally block restores it.
		System.setOut(new PrintStream(printed, true));
		try {
			engine.start();
		} finally {
			System.setOut(out);
		}

		assertTrue(printed.toString().contains("FPS:"));
		assertFalse(printed.toString().contains("End of demo"));
		// P pushed the clock a second ahead between two frames, so time 1 came at once
		assertTrue(times.get(3) - times.get(2) >= 1, times.toString());
		// The interval runs to 60, so a last time under 10 shows that Escape ended the run early.
		assertTrue(times.get(times.size() - 1) < 10);
	}

	private static void press(Component canvas, int key) {
		// Calls keyPressed directly on each listener, bypassing the event queue, with time and
		// modifiers 0.
		KeyEvent event = new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED);
		for (KeyListener listener : canvas.getKeyListeners()) {
			listener.keyPressed(event);
		}
	}

	@Test
	void signalHoldsAFramesLargestValueForOneFrame() {
		Signal signal = new Signal();
		signal.generateBuiltInChannels(1.3f);
		// Three values arrive on channel 40 within one frame; the next generateBuiltInChannels
		// publishes the largest, 0.7.
		signal.channel(40, 0.2f);
		signal.channel(40, 0.7f);
		signal.channel(40, 0.5f);
		signal.generateBuiltInChannels(1.4f);
		// 0.3 and 0.6 equal 1.3 mod 1 and (1.3 mod 0.5) / 0.5, the phases at the previous call's
		// time.
		assertEquals(0.3f, signal.channel(Signal.CHANNEL_SAW_1s), 1e-4f);
		assertEquals(0.6f, signal.channel(Signal.CHANNEL_SAW_05s), 1e-4f);
		assertEquals(0.25f, signal.channel(Signal.CHANNEL_1_QUARTER));
		assertEquals(0.7f, signal.channel(40));

		signal.generateBuiltInChannels(1.5f);
		// Nothing was set since the last call, so channel 40 falls back to 0.
		assertEquals(0f, signal.channel(40));
	}

	@Test
	void intervalBoundsAlphaAndOrder() {
		Interval interval = new Interval(2, 6);
		assertFalse(interval.isStarted(1.99f));
		assertTrue(interval.isStarted(2));
		assertFalse(interval.isAfter(6));
		// isAfter is strict: 6 itself is not after the end.
		assertTrue(interval.isAfter(6.01f));
		assertEquals(0f, interval.alpha(1));
		// (3 - 2) / (6 - 2) = 0.25. Times outside the interval clamp to 0 and 1.
		assertEquals(0.25f, interval.alpha(3));
		assertEquals(1f, interval.alpha(7));

		Interval twin = new Interval(2, 6);
		// Equal bounds still compare unequal, with the one created first lower, so sorted sets
		// keep both.
		assertTrue(interval.compareTo(twin) < 0);
		assertTrue(twin.compareTo(interval) > 0);
		// The earlier start sorts first even with a later end. With the same start, the earlier
		// end sorts first.
		assertTrue(new Interval(1, 9).compareTo(interval) < 0);
		assertTrue(new Interval(2, 5).compareTo(interval) < 0);
	}
}
