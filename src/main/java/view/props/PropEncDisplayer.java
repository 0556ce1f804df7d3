/*
 * Lets the user edit the folder encryption settings and start a run with them. The constructor
 * makes one labelled text field for each settings key that comes before ARC_DEL_POLICY, plus a
 * combo box for the policy, all filled from the current settings. Save and Run both gather the
 * shown values into a map and write them through PropsZC. Run then starts the encrypt, archive and
 * zip control, but only if the save succeeded, and passes this panel and the run button's
 * position. While a run is going, the control can disable both buttons through
 * setPropEncSizeAndBtnsEnable.
 */
package view.props;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.IOException;
import java.util.EnumMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import model.crypt.EazControl;

import utils.Archiver;
import utils.props.PropsZC;

import view.Borders;
import view.Boxes;
import view.Fonts;
import view.userMsg.Msg;

/**
 * The folder encryption settings, shown for editing and saved to data/props/config-2.prop; its
 * button saves them and encrypts, archives and zips the root folder.
 */
public class PropEncDisplayer extends JPanel {
    /**
     * Indexed by key ordinal, so entry i must label the i-th key. There must be one entry for each
     * key before ARC_DEL_POLICY, or a label is wrong or the lookup goes out of bounds.
     */
    private static final String[] LABELS = {"Root folder", "Output folder (encrypted copies)",
        "Archive folder (older copies)", "Extensions (a:b:noFileExt or *all extensions*)", "Key store alias"};

    /**
     * Holds only the text keys, iterated in enum order, so save fills the map in key order.
     */
    private final EnumMap<PropsZC.Key, JTextField> fields = new EnumMap<>(PropsZC.Key.class);
    private final JComboBox<Archiver.Policy> policyCb = new JComboBox<>(Archiver.Policy.values());
    private final JButton saveBtn = new JButton("Save");
    private final JButton runBtn = new JButton("Encrypt, Archive, Zip");

    public PropEncDisplayer() {
        super(new BorderLayout());
        PropsZC props = PropsZC.getProps();
        // Zero rows with two columns adds one row per label and field pair, in the order they are
        // added.
        JPanel form = new JPanel(new GridLayout(0, 2, 10, 8));
        for (PropsZC.Key k : PropsZC.Key.values()) {
            // Break, not continue: ARC_DEL_POLICY and any key after it get no text field.
            if (k == PropsZC.Key.ARC_DEL_POLICY) break;
            // Each field starts with the saved value of its key and is 40 columns wide.
            JTextField tf = new JTextField(props.get(k), 40);
            fields.put(k, tf);
            form.add(label(LABELS[k.ordinal()]));
            form.add(tf);
        }
        // Shows the saved policy, so saving without touching the combo writes it back unchanged.
        policyCb.setSelectedItem(props.getArc_DelPolicy());
        form.add(label("Older copies: KEEP archives, DELETE deletes"));
        form.add(policyCb);
        form.setOpaque(false);

        saveBtn.addActionListener(e -> {
            if (save()) Msg.info("Settings saved.", "Settings Saved");
        });
        runBtn.addActionListener(e -> {
            // The run starts only after a successful save, so it always uses the values shown.
            // convertPoint gives the run button's top-left corner in this panel's coordinates.
            if (save()) EazControl.makeEazControl(this, SwingUtilities.convertPoint(runBtn, 0, 0, this));
        });

        JLabel title = new JLabel("Encrypt, Archive, Zip a Folder");
        title.setFont(Fonts.F_ARIAL_20B);
        add(title, BorderLayout.NORTH);
        add(form, BorderLayout.CENTER);
        add(Boxes.makeButtonBox("", new JButton[] {saveBtn, runBtn}), BorderLayout.SOUTH);
        setBorder(Borders.EMPTY_10_10);
        setBackground(PropDisplayer.PEACH_COLOR);
    }

    private static JLabel label(String text) {
        JLabel lbl = new JLabel(text);
        lbl.setFont(Fonts.F_ARIAL_14);
        return lbl;
    }

    /** Saves the shown settings and makes them the current ones; false, after telling the user, on failure. */
    private boolean save() {
        // A new map on each call, holding every text field's current text plus the policy name
        // from the combo box.
        EnumMap<PropsZC.Key, String> values = new EnumMap<>(PropsZC.Key.class);
        fields.forEach((k, tf) -> values.put(k, tf.getText()));
        values.put(PropsZC.Key.ARC_DEL_POLICY, policyCb.getSelectedItem().toString());
        try {
            PropsZC.saveProps(values);
            return true;
        } catch (IOException e) {
            // The IOException becomes a message and a false result, which stops the run button
            // from starting a run with unsaved values.
            Msg.except("Can't save the settings in data/props/", "Settings Not Saved", e);
            return false;
        }
    }

    /** Enables the buttons, or disables them while a run is going. */
    public void setPropEncSizeAndBtnsEnable(boolean b) {
        // Both buttons change together, so Save can't write the settings while a run uses them.
        saveBtn.setEnabled(b);
        runBtn.setEnabled(b);
    }
}
