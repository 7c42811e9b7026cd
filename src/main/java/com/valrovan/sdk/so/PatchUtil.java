package com.valrovan.sdk.so;

import io.sigpipe.jbsdiff.Patch;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Applies a bsdiff patch (through jbsdiff): the old apk plus the patch gives the new apk.
 */
public class PatchUtil {

    /**
     * @param oldApkPath the installed apk
     * @param newApkPath where the merged apk is written
     * @param patchPath  the downloaded patch
     * @return 0 when the new apk was written, -1 otherwise
     */
    public static int applyPatch(String oldApkPath, String newApkPath, String patchPath) {
        OutputStream out = null;
        try {
            // The old apk and the patch are both held whole in memory during the merge.
            byte[] old = read(oldApkPath);
            byte[] patch = read(patchPath);
            // Opened only after both reads succeed, so a missing input never creates or truncates
            // the output file.
            out = new FileOutputStream(newApkPath);
            Patch.patch(old, patch, out);
            return 0;
        } catch (Exception e) {
            // Any failure, a malformed patch included, gives -1, and a partly written file may
            // remain at newApkPath.
            e.printStackTrace();
            return -1;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
            }
        }
    }

    private static byte[] read(String path) throws IOException {
        RandomAccessFile file = new RandomAccessFile(path, "r");
        try {
            byte[] bytes = new byte[(int) file.length()];
            file.readFully(bytes);
            return bytes;
        } finally {
            file.close();
        }
    }
}
