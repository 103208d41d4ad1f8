/*
 * Creates a JFrame of the given size that exits the program when closed and, on request, takes
 * over a whole screen in exclusive full-screen mode. The screen comes from the screen system
 * property, and shutdown looks the device up again the same way to release full-screen mode.
 */
package valvivo.engine.ui;

import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

public class OpenGLFrame extends JFrame {
    private static final long serialVersionUID = 1L;
    private DisplayMode oldDisplayMode;

    public OpenGLFrame(String title, int width, int height, boolean fullscreen) {
        super(title);
        setSize(width, height);
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

        if (fullscreen) {
            GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            GraphicsDevice gd = getDevice(ge);

            if (!gd.isFullScreenSupported()) {
                System.err.println("Fullscreen is not supported");
            }

            oldDisplayMode = gd.getDisplayMode();

            // Decoration must be removed before setFullScreenWindow shows the frame, because Swing
            // throws IllegalComponentStateException for a displayable frame.
            setUndecorated(true);
            setIgnoreRepaint(true);

            try {
                gd.setFullScreenWindow(this);
            } catch (Exception ex) {
                gd.setFullScreenWindow(null);
            }
        }
    }

    /**
     * The index comes from the screen system property, default 0; an index past the last device
     * falls back to 0, and a non-numeric value throws NumberFormatException.
     */
    private GraphicsDevice getDevice(GraphicsEnvironment ge) {
        int idx = Integer.parseInt(System.getProperty("screen", "0"));
        GraphicsDevice[] gs = ge.getScreenDevices();
        if (idx >= gs.length) {
            System.err.println("No such screen");
            idx = 0;
        }
        return gs[idx];
    }

    /**
     * Does nothing unless full-screen was set up; clearing oldDisplayMode turns later calls into
     * no-ops.
     */
    public void shutdown() {
        if (oldDisplayMode != null) {
            GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            GraphicsDevice gd = getDevice(ge);
            gd.setFullScreenWindow(null);
            oldDisplayMode = null;
        }
    }
}
