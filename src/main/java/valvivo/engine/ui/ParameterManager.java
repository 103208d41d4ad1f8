/*
 * Builds a live-tuning window of text fields, one per registered float field, that write typed
 * numbers straight back into the owning objects through Parameter. Registration only works after
 * setDebug(true); show creates the window once, and each later registration rebuilds it. Closing
 * the window prints every parameter as a source-style assignment.
 */
package valvivo.engine.ui;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ParameterManager {
    private boolean debug;
    private JFrame frame;
    private final List<Parameter> parameters = new LinkedList<Parameter>();

    public synchronized void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Ignored while debug is false, so setDebug(true) must come first; a field that cannot be read
     * is still listed, with value 0.
     */
    public synchronized void register(String name, String field, Object obj) {
        if (!debug) {
            return;
        }
        parameters.add(new Parameter(name, field, obj));
        updateUI();
    }

    /**
     * Later calls do nothing once the frame exists. Parameters registered earlier appear here,
     * since updateUI returns early while frame is null. The frame keeps JFrame's default
     * hide-on-close behaviour.
     */
    public synchronized void show() {
        if (frame == null) {
            frame = new JFrame("Parameters");
            frame.getContentPane().setLayout(new VerticalFlowLayout());

            updateUI();
            frame.setVisible(true);
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    dumpParameters();
                }
            });
        }
    }

    /**
     * Prints cached values, not fresh reads; field speed at 1.5 prints speed = 1.500f;
     */
    protected synchronized void dumpParameters() {
        System.out.println("---- Parameters -----");

        for (Parameter p : parameters) {
            System.out.println(String.format("%s = %.3ff;", p.field, p.value));
        }
    }

    /**
     * Throws away and rebuilds every row, so each text field starts from the parameter's cached
     * value.
     */
    private synchronized void updateUI() {
        if (frame == null) {
            return;
        }

        Container pane = frame.getContentPane();
        pane.removeAll();

        for (final Parameter parameter : parameters) {
            final JTextField textField = new JTextField(String.valueOf(parameter.value));
            // Every edit pushes the whole text, so a value takes effect while it is typed: typing
            // 1.5 pushes 1, then 1 again for "1.", then 1.5.
            textField.getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void removeUpdate(DocumentEvent e) {
                    pushValue(parameter, textField.getText());
                }

                @Override
                public void insertUpdate(DocumentEvent e) {
                    pushValue(parameter, textField.getText());
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    pushValue(parameter, textField.getText());
                }
            });

            JPanel panel = new JPanel(new FlowLayout());
            panel.add(new JLabel(parameter.clazz + ": " + parameter.name));
            panel.add(textField);
            pane.add(panel);
        }

        frame.pack();
    }

    /**
     * Unparseable text, such as an empty field or a lone minus sign, is dropped, leaving the
     * target field at its last good value.
     */
    protected void pushValue(Parameter parameter, String text) {
        try {
            float value = Float.parseFloat(text);
            parameter.push(value);
        } catch (NumberFormatException e) {
            // ignore input that is not a number yet
            return;
        }
    }
}
