package view;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

// TODO(skeleton): issue 5 fills this class.
public final class Common {
    public static final String[] LETTERS = {};

    public static ArrayList<JTextField> list_TextFlds(List<?> list, Color bg, Color fg) { return new ArrayList<>(); }

    public static ArrayList<JTextField> list_TextFlds(List<?> list, Color bg, Color fg, int size) { return new ArrayList<>(); }

    public static JPanel makeAlphabetPnl(List<JTextField> clear, List<JTextField> shift, List<JTextField> crypt) { return new JPanel(); }

    public static Border makeControlBorder(String title) { return BorderFactory.createTitledBorder(title); }
}
