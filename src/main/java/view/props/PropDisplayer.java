package view.props;

import java.awt.Color;

/**
 * Colours of the settings screens, which other views share.
 */
public final class PropDisplayer {
    public static final Color PEACH_COLOR = new Color(254, 234, 194);

    private PropDisplayer() {}
}
