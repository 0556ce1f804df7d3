/*
 * Builds one scrollable HTML page per name in PAGES and stacks them in a CardLayout keyed by that
 * name. Previous and Next step the visible index around in a cycle, and a label reports the
 * position. The field shown holds the visible card's index, and every move goes through showCard
 * so the label and the card stay in step. Close disposes the dialog passed in.
 */
package view;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The "Threat Landscapes" cards of the key store help: one short page a card, Previous and Next
 * to go through them, and Close for the dialog that holds them.
 */
public class DisplayCardPnls extends JPanel {
    public static final Dimension cardPnlDim = new Dimension(760, 520);

    /** The cards' pages under resources/keystores/info/threats/. */
    private static final String[] PAGES = {"threat1.html", "threat2.html", "threat3.html"};

    private final CardLayout cl = new CardLayout();
    private final JPanel cards = new JPanel(cl);
    private final JLabel countLbl = new JLabel();
    private int shown;

    public DisplayCardPnls(JDialog dialog) {
        super(new BorderLayout(0, 10));
        for (String page : PAGES) {
            JEditorPane jep;
            try {
                // A missing resource or a failed read lands in the catch, which shows a short page
                // naming the file instead.
                jep = new JEditorPane(getClass().getResource("/resources/keystores/info/threats/" + page));
            } catch (IOException | NullPointerException e) {
                jep = new JEditorPane("text/html", "<p style='margin:30pt'>Can't read '" + page + "'");
            }
            jep.setEditable(false);
            cards.add(new JScrollPane(jep), page);
        }
        JButton prevBtn = new JButton("< Previous");
        JButton nextBtn = new JButton("Next >");
        JButton closeBtn = new JButton("Close");
        // Adding PAGES.length - 1 steps back one card without going negative. With three pages,
        // card 0 gives 0 + 2 = 2, the last card.
        prevBtn.addActionListener(e -> showCard(shown + PAGES.length - 1));
        nextBtn.addActionListener(e -> showCard(shown + 1));
        closeBtn.addActionListener(e -> dialog.dispose());
        countLbl.setForeground(Color.white);
        countLbl.setFont(Fonts.F_ARIAL_14);

        JPanel btnPnl = new JPanel();
        btnPnl.setOpaque(false);
        for (JButton b : new JButton[] {prevBtn, nextBtn, closeBtn}) {
            b.setFont(Fonts.F_ARIAL_14);
            btnPnl.add(b);
        }
        btnPnl.add(countLbl);
        add(cards);
        add(btnPnl, BorderLayout.SOUTH);
        setBackground(Color.darkGray);
        setBorder(Borders.EMPTY_10_10);
        setPreferredSize(cardPnlDim);
        // Sets the first card and the label before the panel is first shown.
        showCard(0);
    }

    /** Shows card i (modulo their number) and its number. */
    private void showCard(int i) {
        // The remainder wraps forward too. With three pages, Next from card 2 gives 3 % 3 = 0.
        shown = i % PAGES.length;
        cl.show(cards, PAGES[shown]);
        countLbl.setText("Card " + (shown + 1) + " of " + PAGES.length);
    }
}
