/*
 * Runs a timed sequence of entities in an OpenGL window alongside sound. The constructor builds
 * the frame and a GLCanvas whose listener sends JOGL init to doPrecalc, display to frameStart and
 * dispose to each entity's destroy, and it wires window closing and keys to shutdown. start()
 * zeroes the clock, then redraws the canvas about every 10 ms until exit is set. Each redraw
 * advances the TimeProvider, refreshes the Signal and updates the active entities, and the run
 * ends by itself once every interval has expired.
 */
package valvivo.engine;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLEventListener;
import com.jogamp.opengl.GLProfile;
import com.jogamp.opengl.awt.GLCanvas;
import javax.swing.SwingUtilities;

import valvivo.engine.sound.Sound;
import valvivo.engine.ui.OpenGLFrame;

public class Engine {

	private final OpenGLFrame frame;
	private final Sound sound;
	private final Signal signal;
	private final TimeProvider timeProvider;
	/**
	 * Width over height, e.g. 1920x1080 gives about 1.778; handed to every entity's precalc.
	 */
	private final float ratio;

	/**
	 * Holds each entity once, however many intervals it has; iterated for precalc and destroy.
	 */
	private final Set<Entity> entities = new HashSet<>();
	/**
	 * Sorted by Interval.compareTo, so the earliest start comes first; frameStart relies on this
	 * order.
	 */
	private final TreeMap<Interval, Entity> activation = new TreeMap<>();
	private final List<Interval> removeList = new ArrayList<>(100);
	private final List<Interval> displayList = new ArrayList<>(100);
	private final Map<Interval, Float> displayOrder = new HashMap<>();
	/**
	 * Volatile because shutdown runs on the AWT event thread while start polls the flag on its own
	 * thread.
	 */
	private volatile boolean exit = false;
	private final GLCanvas canvas;

	public Engine(String title, int width, int height, boolean fullscreen) {
		this.timeProvider = new TimeProvider();
		this.signal = new Signal();
		this.sound = new Sound(timeProvider, signal);
		this.ratio = width / (float) height;

		// disable DirectDraw usage in Java2D
		System.setProperty("sun.java2d.noddraw", "true");

		frame = new OpenGLFrame(title, width, height, fullscreen);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				shutdown();
			}
		});

		GLProfile profile = GLProfile.getDefault();
		GLCapabilities caps = new GLCapabilities(profile);
		canvas = new GLCanvas(caps);
		canvas.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				Engine.this.keyTyped(e);
			}
		});

		canvas.addGLEventListener(new GLEventListener() {
			public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {
				drawable.getGL().setSwapInterval(1);
			}

			@Override
			public void init(GLAutoDrawable drawable) {
				drawable.getGL().setSwapInterval(1);
				// Covers only the entities registered when init fires, so entities activated later
				// get no precalc from here.
				doPrecalc(drawable);
			}

			@Override
			public void dispose(GLAutoDrawable drawable) {
				for (Entity entity : entities) {
					entity.destroy(drawable);
				}
			}

			@Override
			public void display(GLAutoDrawable drawable) {
				frameStart(drawable);
			}
		});
		frame.getContentPane().add(canvas);

		// Showing the frame on the Swing event thread realizes the canvas, which triggers init.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				frame.setVisible(true);
			}
		});
	}

	public Signal getSignal() {
		return signal;
	}

	/**
	 * The interval is the key in both maps, so an entity may be activated several times with
	 * distinct intervals. Intervals with equal zorder are drawn in start order.
	 */
	public void activate(Entity entity, Interval interval, float zorder) {
		displayOrder.put(interval, zorder);
		entities.add(entity);
		activation.put(interval, entity);
	}

	protected void frameStart(GLAutoDrawable drawable) {
		timeProvider.newFrame();
		float dt = timeProvider.getFrameDeltaTime();
		float time = timeProvider.getFrameTime();

		// Runs before any entity update, so values written to channels during this frame become
		// readable on the next one.
		signal.generateBuiltInChannels(time);

		displayList.clear();
		removeList.clear();

		if (activation.isEmpty()) {
			System.out.println("End of demo");
			shutdown();
			return;
		}
		// Keys come in start order, so the scan stops at the first unstarted interval; at time 5
		// with [0->4], [2->8], [6->9] it removes [0->4], displays [2->8] and never visits [6->9].
		for (Interval key = activation.firstKey(); key != null && key.isStarted(time); key = activation.higherKey(key)) {
			if (key.isAfter(time)) {
				removeList.add(key);
			} else {
				displayList.add(key);
			}
		}
		// Entities are updated in ascending zorder, so lower values draw first and higher ones
		// paint over them; the sort is stable, so equal zorders keep start order.
		displayList.sort(Comparator.comparing(displayOrder::get));
		for (Interval interval : displayList) {
			Entity entity = activation.get(interval);
			// localTime counts from the interval start: at time 5, an interval from 2 gets 3.
			entity.update(drawable, time, time - interval.from(), dt, interval);
		}
		// Removal waits until the scan is done, since the scan walks the map with higherKey.
		if (!removeList.isEmpty()) {
			for (Interval interval : removeList) {
				activation.remove(interval);
			}
		}
	}

	protected void doPrecalc(GLAutoDrawable drawable) {
		for (Entity entity : entities) {
			entity.precalc(drawable, ratio);
		}
	}

	protected void keyTyped(KeyEvent e) {
		switch (e.getKeyCode()) {
			case KeyEvent.VK_ESCAPE:
				shutdown();
				break;
			case KeyEvent.VK_F:
				System.out.println(String.format("FPS: %.2f", timeProvider.getFps()));
				break;
			case KeyEvent.VK_P:
				// Each press moves the clock forward by one second.
				timeProvider.adjustTime(1);
				break;
		}
	}

	/**
	 * Blocks the calling thread until shutdown. The clock is zeroed after sound starts, so frame
	 * time counts from that point.
	 */
	public void start() {
		sound.initialize();
		sound.start();
		timeProvider.timeZero();

		while (!exit) {
			canvas.display();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt leaves the loop through an exception, so sound.stop and frame
				// disposal are skipped.
				throw new RuntimeException(e);
			}
		}
		sound.stop();

		frame.shutdown();
		frame.dispose();
	}

	/**
	 * Only hides the window and sets the flag; start() stops the sound and disposes the frame once
	 * its loop sees the flag.
	 */
	private void shutdown() {
		if (frame.isVisible()) {
			frame.setVisible(false);
		}
		exit = true;
	}

}
