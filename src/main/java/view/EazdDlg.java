/*
 * At construction, collects every included file node for which isClearDtGtEnc holds, ticks each
 * one, and lists them in a table whose tick column writes straight back to the node. The check
 * boxes pick the steps. Run fills the schedule and hides the dialog. The hiding reaches two
 * listeners: one that re-enables the displayer, and EazControl, which is registered as a component
 * listener. The displayer stays disabled from construction until the dialog is hidden by Run,
 * Cancel or the close box, since a JDialog hides on close by default.
 */
package view;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import model.crypt.EazControl;

import utils.Archiver;
import utils.ForDNode;
import utils.NodeUtils;
import utils.props.PropsZC;

import view.props.PropEncDisplayer;

/**
 * Lists the new and changed files to encrypt, each with a tick, and lets the user choose the
 * steps: encrypt, archive older copies, zip (with the original names listed first). Run hides
 * it, which EazControl acts on; with some files unticked, only the ticked ones are encrypted.
 */
public class EazdDlg extends JDialog {
    private final EnumSet<EazControl.Sch> schedule = EnumSet.noneOf(EazControl.Sch.class);
    private final List<ForDNode> toEncrypt = new ArrayList<>();
    private final JCheckBox encCb = new JCheckBox("Encrypt the ticked files");
    private final JCheckBox arcCb = new JCheckBox("", true);
    private final JCheckBox zipCb = new JCheckBox("Zip the encrypted files");
    private final JCheckBox namesCb = new JCheckBox("List their original names before zipping");

    public EazdDlg(PropEncDisplayer ped, EazControl eazControl, NodeUtils nu) {
        super(ViewControl.jframe, "Encrypt, Archive, Zip the Folder");
        for (ForDNode node : nu.getIncludedFileNodeList()) {
            // The tick is the node's own flag, so it starts set for every listed node and later
            // reads go to the node.
            if (!node.isClearDtGtEnc()) continue;
            node.setInFilesToBeEncDlg(true);
            toEncrypt.add(node);
        }
        // With nothing listed, the encrypt box is cleared and locked, leaving only archiving and
        // zipping to choose.
        encCb.setSelected(!toEncrypt.isEmpty());
        encCb.setEnabled(!toEncrypt.isEmpty());
        // The label follows ARC_DEL_POLICY as read now: KEEP moves older copies, anything else
        // deletes them.
        arcCb.setText(PropsZC.getProps().getArc_DelPolicy() == Archiver.Policy.KEEP
                ? "Move older encrypted copies to the archive folder" : "Delete older encrypted copies");

        JTable table = new JTable(new AbstractTableModel() {
            @Override public int getRowCount() { return toEncrypt.size(); }
            @Override public int getColumnCount() { return 2; }
            @Override public String getColumnName(int col) { return col == 0 ? "Encrypt" : "File under the root folder"; }
            @Override public Class<?> getColumnClass(int col) { return col == 0 ? Boolean.class : String.class; }
            @Override public boolean isCellEditable(int row, int col) { return col == 0; }
            @Override public Object getValueAt(int row, int col) {
                ForDNode node = toEncrypt.get(row);
                return col == 0 ? (Object) node.isSetInFilesToEncDlg() : node.getPathFromEncRoot();
            }
            // Only column 0 is editable, so value is that column's Boolean tick.
            @Override public void setValueAt(Object value, int row, int col) {
                toEncrypt.get(row).setInFilesToBeEncDlg((Boolean) value);
            }
        });
        table.getColumnModel().getColumn(0).setMaxWidth(70);

        JButton run = new JButton("Run");
        JButton cancel = new JButton("Cancel");
        run.addActionListener(e -> run(eazControl));
        cancel.addActionListener(e -> setVisible(false));

        Box south = Box.createVerticalBox();
        for (JCheckBox cb : new JCheckBox[] {encCb, arcCb, zipCb, namesCb}) {
            cb.setFont(Fonts.F_ARIAL_14);
            south.add(cb);
        }
        south.add(Boxes.makeButtonBox("", new JButton[] {run, cancel}));
        south.setBorder(Borders.EMPTY_10_10);
        JLabel lbl = new JLabel(toEncrypt.size() + " new or changed files under " + PropsZC.getProps().getDirInputRoot());
        lbl.setFont(Fonts.F_ARIAL_16);
        lbl.setBorder(Borders.EMPTY_10_10);
        add(lbl, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
        add(south, BorderLayout.SOUTH);
        setPreferredSize(new Dimension(700, 500));
        pack();

        // Re-enabled only by the hidden listener below.
        ped.setPropEncSizeAndBtnsEnable(false);
        addComponentListener(new ComponentAdapter() {
            @Override public void componentHidden(ComponentEvent e) { ped.setPropEncSizeAndBtnsEnable(true); }
        });
        // EazControl hears the same hiding that Run causes, after the schedule is filled.
        addComponentListener(eazControl);
    }

    /** Encrypts the ticked files at once when some are unticked; the other steps follow the hiding. */
    private void run(EazControl eazControl) {
        int num = getNumFilesToCipher();
        // All listed files ticked schedules the full Enc step. Some ticked runs doCustomEncOnly at
        // once, before the hiding, and leaves Enc out. For example, 5 listed with 3 ticked takes
        // the custom path, and 0 ticked encrypts nothing.
        if (encCb.isSelected() && num == toEncrypt.size()) schedule.add(EazControl.Sch.Enc);
        else if (encCb.isSelected() && num > 0) eazControl.doCustomEncOnly();
        if (arcCb.isSelected()) schedule.add(EazControl.Sch.Arc);
        if (zipCb.isSelected()) schedule.add(EazControl.Sch.Zip);
        // The names flag is set on the shared Zip constant, and only when zipping is chosen as
        // well.
        if (zipCb.isSelected() && namesCb.isSelected()) EazControl.Sch.Zip.setShowZipTrue();
        setVisible(false);
    }

    /** The steps chosen; empty unless Run was pressed. */
    public EnumSet<EazControl.Sch> getEncSchedule() { return schedule; }

    /** The ticked files. */
    public int getNumFilesToCipher() {
        return (int) toEncrypt.stream().filter(ForDNode::isSetInFilesToEncDlg).count();
    }

    /**
     * Sums length() of each ticked node's fORd(); 0 when none are ticked.
     */
    public long getNumBytesToCipher() {
        return toEncrypt.stream().filter(ForDNode::isSetInFilesToEncDlg).mapToLong(n -> n.fORd().length()).sum();
    }
}
