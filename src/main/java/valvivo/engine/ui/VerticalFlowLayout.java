package valvivo.engine.ui;

import java.awt.GridLayout;

/**
 * Stacks components top to bottom in a single column, one row each.
 */
public class VerticalFlowLayout extends GridLayout {
    private static final long serialVersionUID = 1L;

    public VerticalFlowLayout() {
        // With zero rows, GridLayout adds one row per component in its single column.
        super(0, 1);
    }
}
