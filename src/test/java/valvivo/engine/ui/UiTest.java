/*
 * Exercises OpenGLFrame's full-screen choice through the "screen" system property, and
 * ParameterManager's edit window. The property is read during construction, so it is set before
 * the frame is built and cleared afterwards. An index past the last device logs "No such screen"
 * on System.err and falls back to device 0. The parameter test finds its window by its title among
 * frames that are still displayable.
 */
package valvivo.engine.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class UiTest {

	@Test
	void fullScreenFallsBackToScreenZeroAndShutdownLeavesIt() {
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(printed, true));
		// 99 is past the screen count, which forces the fallback to device 0.
		System.setProperty("screen", "99");
		OpenGLFrame frame;
		try {
			frame = new OpenGLFrame("full", 640, 480, true);
		} finally {
			System.setErr(err);
			System.clearProperty("screen");
		}
		assertTrue(printed.toString().contains("No such screen"));
		assertTrue(frame.isUndecorated());
		assertSame(frame, GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()[0].getFullScreenWindow());

		frame.shutdown();
		// After shutdown, device 0 no longer holds a full-screen window.
		assertNull(GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()[0].getFullScreenWindow());
		frame.dispose();
	}

	@Test
	void fullScreenOnAChosenScreenIsLeftOnThatScreen() {
		// This test needs at least two screen devices.
		System.setProperty("screen", "1");
		try {
			OpenGLFrame frame = new OpenGLFrame("second", 640, 480, true);
			GraphicsDevice second = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()[1];
			assertSame(frame, second.getFullScreenWindow());

			frame.shutdown();
			assertNull(second.getFullScreenWindow());
			frame.dispose();
		} finally {
			System.clearProperty("screen");
		}
	}

	static class Knob {
		float speed = 0.25f;
	}

	@Test
	void parameterWindowEditsRegisteredFieldsAndPrintsThemOnClose() {
		ParameterManager quiet = new ParameterManager();
		// Registers the field by name on this object; without debug, show builds no rows.
		quiet.register("speed", "speed", new Knob());
		quiet.show();
		assertEquals(0, parameters().getContentPane().getComponentCount());
		parameters().dispose();

		Knob knob = new Knob();
		ParameterManager manager = new ParameterManager();
		manager.setDebug(true);
		// The label shows the owner's simple class name before "Speed".
		manager.register("Speed", "speed", knob);
		manager.show();
		JFrame window = parameters();
		Container row = (Container) window.getContentPane().getComponent(0);
		assertEquals("Knob: Speed", ((JLabel) row.getComponent(0)).getText());
		JTextField field = (JTextField) row.getComponent(1);
		assertEquals("0.25", field.getText());

		// Setting the text alone updates the field. Unparseable text such as "fast" leaves the
		// last value, 1.5.
		field.setText("1.5");
		assertEquals(1.5f, knob.speed);
		field.setText("fast");
		assertEquals(1.5f, knob.speed);

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
		} finally {
			System.setOut(out);
		}
		// On close, each field is printed as a Java assignment with three decimals and an f
		// suffix.
		assertTrue(printed.toString().contains("speed = 1.500f;"), printed.toString());
		window.dispose();
	}

	private static JFrame parameters() {
		for (Frame frame : Frame.getFrames()) {
			// isDisplayable skips windows already disposed, such as the first, empty one.
			if ("Parameters".equals(frame.getTitle()) && frame.isDisplayable()) {
				return (JFrame) frame;
			}
		}
		throw new AssertionError("no parameter window");
	}
}
