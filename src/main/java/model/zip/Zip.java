/*
 * Builds one zip archive in the encrypted-output folder from the candidates whose zipIt flag is
 * set. Each entry is stored under the encrypted file's bare name, with no folder path. The count
 * written, or the failure, is then reported through Msg.
 */
package model.zip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import resources.Consts;

import utils.props.PropsZC;

import view.userMsg.Msg;

/**
 * Zips the chosen encrypted files into one zip file of the output folder.
 */
public class Zip {
    private final Dec_EncFileNames_TblMdl.ZipCndtt[] cndtts;

    public Zip(Dec_EncFileNames_TblMdl.ZipCndtt[] cndtts) { this.cndtts = cndtts; }

    /** Writes {@code encrypted-<date-time>.zip} and tells the user what it holds. */
    public void makeZipArchive() {
        // The name is stamped to the second with the local clock, giving encrypted- followed by
        // the yyyyMMdd-HHmmss digits and .zip.
        File zipFile = new File(PropsZC.getProps().getEncOutputDir(),
                "encrypted-" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + ".zip");
        int num = 0;
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (Dec_EncFileNames_TblMdl.ZipCndtt c : cndtts) {
                // Unticked rows are skipped, so num counts only the entries actually written.
                if (!c.zipIt) continue;
                zos.putNextEntry(new ZipEntry(c.encFile.getName()));
                Files.copy(c.encFile.toPath(), zos);
                zos.closeEntry();
                num++;
            }
        } catch (IOException e) {
            // A failure midway would leave a partial archive, so the archive is deleted before the
            // user is told, and no count is reported.
            zipFile.delete();
            Msg.except("Can't zip the encrypted files into" + Consts.NL + zipFile.getAbsolutePath(), "Zip Failed", e);
            return;
        }
        Msg.info("<p>Zipped " + num + " encrypted files into</p><p><b>" + zipFile.getAbsolutePath() + "</b></p>", "Zip Done");
    }
}
