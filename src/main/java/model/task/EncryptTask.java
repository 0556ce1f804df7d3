package model.task;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.swing.SwingWorker;

import model.crypt.CryptFile;
import model.crypt.CryptSetUp;
import model.crypt.EazControl;

import resources.Consts;

import utils.CdecLogger;
import utils.EncFileDeterminer;
import utils.ForDNode;
import utils.props.PropsZC;

import view.userMsg.Msg;

/**
 * Encrypts, in the background, the listed files marked as new or changed, each into the output
 * folder as {@code <prefix>@<Unix seconds>.dcrx} with the settings' key store key and a fresh IV.
 */
public class EncryptTask extends SwingWorker<Integer, String> {
    private final List<ForDNode> toEncrypt = new ArrayList<>();
    private final List<String> failed = new ArrayList<>();
    private final CryptProgressDlg dlg;
    private final CryptSetUp csu;
    private final File outDir = new File(PropsZC.getProps().getEncOutputDir());
    /** How many files the task has begun. */
    private volatile int begun;

    private static final Logger log = CdecLogger.getLogger(EncryptTask.class);

    /**
     * Takes the settings' key from the key store (on the event thread).
     * @param eazControl the control that runs the task
     * @throws GeneralSecurityException when the key can't be had; the user has been told
     */
    public EncryptTask(EazControl eazControl, List<ForDNode> nodes, CryptProgressDlg dlg)
            throws GeneralSecurityException {
        csu = new CryptSetUp(PropsZC.getProps().getSecKeyAlias());
        for (ForDNode node : nodes) {
            if (node.isClearDtGtEnc()) toEncrypt.add(node);
        }
        this.dlg = dlg;
    }

    @Override
    protected Integer doInBackground() {
        SecureRandom random = new SecureRandom();
        Cipher cipher = csu.getCipher();
        byte[] iv = new byte[cipher.getBlockSize()];
        int num = 0;
        for (ForDNode node : toEncrypt) {
            begun++;
            publish(node.getPathFromEncRoot());
            File out = new File(outDir, EncFileDeterminer.encPrefix(node) + "@"
                    + System.currentTimeMillis() / 1000 + EncFileDeterminer.ENC_EXT);
            try {
                random.nextBytes(iv);
                cipher.init(Cipher.ENCRYPT_MODE, csu.getSecretKey(), new IvParameterSpec(iv));
                CryptFile.encryptFile(node.fORd().getAbsolutePath(), out, cipher,
                        csu.getSecretKey().getEncoded(), null, false);
                num++;
            } catch (IOException | GeneralSecurityException e) {
                log.warning("Can't encrypt " + node.fORd() + ": " + e);
                out.delete();
                failed.add(node.getPathFromEncRoot());
            }
        }
        return num;
    }

    @Override
    protected void process(List<String> chunks) {
        dlg.showFile(chunks.get(chunks.size() - 1), begun, toEncrypt.size());
    }

    @Override
    protected void done() {
        dlg.setVisible(false);
        dlg.dispose();
        int num;
        try {
            num = get();
        } catch (InterruptedException | ExecutionException e) {
            Msg.except("Encryption stopped", "Encryption Failed", e);
            return;
        }
        Msg.info("<p>Encrypted " + num + " of " + toEncrypt.size() + " files into</p><p><b>"
                + outDir.getAbsolutePath() + "</b></p>"
                + (failed.isEmpty() ? "" : "<p>Not encrypted:" + Consts.NL + String.join(Consts.NL, failed) + "</p>"),
                "Encryption Done");
    }
}
