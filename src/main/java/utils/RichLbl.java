/*
 * Draws the label's text up to two more times behind itself as offset shadows. Each shadow is set
 * through its own setter, which also repaints. A shadow whose colour is null is not drawn.
 */
package utils;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JLabel;

/**
 * A one-line label whose text can carry a shadow up-left and a shadow down-right of it.
 */
public class RichLbl extends JLabel {
    private int leftDx, leftDy, rightDx, rightDy;
    private Color leftColor, rightColor;

    public RichLbl(String text, Font font, int alignment) {
        super(text, alignment);
        setFont(font);
    }

    public void setLeftShadow(int dx, int dy, Color color) {
        leftDx = dx; leftDy = dy; leftColor = color;
        repaint();
    }

    public void setRightShadow(int dx, int dy, Color color) {
        rightDx = dx; rightDy = dy; rightColor = color;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        FontMetrics fm = g.getFontMetrics(getFont());
        Insets in = getInsets();
        int x = in.left;
        if (getHorizontalAlignment() == CENTER) {
            // Only centred alignment is computed here; every other alignment starts at the left
            // inset.
            x = (getWidth() - fm.stringWidth(getText())) / 2;
        }
        // Centres the line's height within the insets, then adds the ascent, because drawString
        // takes the baseline.
        int y = in.top + (getHeight() - in.top - in.bottom - fm.getHeight()) / 2 + fm.getAscent();
        g.setFont(getFont());
        if (leftColor != null) {
            g.setColor(leftColor);
            g.drawString(getText(), x - leftDx, y - leftDy);
        }
        if (rightColor != null) {
            g.setColor(rightColor);
            g.drawString(getText(), x + rightDx, y + rightDy);
        }
        // The label paints its own text last, so the text lies on top of both shadows.
        super.paintComponent(g);
    }
}
