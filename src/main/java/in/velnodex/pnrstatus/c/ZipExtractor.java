/*
 * Unpacks a zip file into a destination directory, which is created at construction. extract walks
 * the entries in order and checks that each resolved path stays under the destination. It makes
 * folders for directory entries and streams file entries into a temporary file that is then
 * renamed into place. An IOException is rethrown wrapped in a RuntimeException, and the finally
 * block deletes a leftover temp file and closes what is still open.
 */
package in.velnodex.pnrstatus.c;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {

    private String zipPath;
    private String destDir;
    private byte[] buffer;

    public ZipExtractor(String zipPath, String destDir) {
        this.zipPath = zipPath;
        this.destDir = destDir;
        // One 8192-byte buffer is reused for every entry; its size matches the count passed to
        // copyStream in extract.
        buffer = new byte[8192];

        ensureDirectory("");
    }

    private File resolveEntry(String entryName) throws IOException {
        // The entry name is appended directly to destDir, so destDir must end in a separator for
        // entries to land inside it.
        File target = new File(destDir + entryName);
        String basePath = new File(destDir).getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // Comparing against the base path plus a separator stops a sibling such as "/out2/x" from
        // passing as inside "/out", and an entry like "../x" canonicalises outside and is
        // rejected.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("Zip entry outside of target directory: " + entryName);
        }
        return target;
    }

    private void ensureDirectory(String filePath) {
        File targetDir = new File(destDir + filePath);
        if (!targetDir.isDirectory()) {
            targetDir.mkdirs();
        }
    }

    public void extract() {
        FileInputStream fileInputStream = null;
        ZipInputStream zipInputStream = null;
        ZipEntry zipEntry = null;
        BufferedOutputStream stream = null;
        File temp = null;
        File dir = new File(destDir);
        try {
            fileInputStream = new FileInputStream(zipPath);
            zipInputStream = new ZipInputStream(fileInputStream);
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                Log.d("Decompress", "Unzipping " + zipEntry.getName());

                // Resolving before the directory check means directory entries are validated too.
                File target = resolveEntry(zipEntry.getName());
                if (zipEntry.isDirectory()) {
                    ensureDirectory(zipEntry.getName());
                } else {
                    // write into a temp file first, then move it into place
                    temp = File.createTempFile("decomp", ".tmp", dir);
                    stream = new BufferedOutputStream(new FileOutputStream(temp));
                    StreamUtils.copyStream(zipInputStream, stream, buffer, 8192);
                    zipInputStream.closeEntry();
                    stream.close();
                    stream = null;
                    // An entry's folder may have no entry of its own, so it is made here.
                    target.getParentFile().mkdirs();
                    temp.renameTo(target);
                    // Clearing stream and temp after each step keeps the finally block from
                    // closing a stream twice or deleting a file that was already moved.
                    temp = null;
                }
            }
            zipInputStream.close();
            zipInputStream = null;
        } catch (IOException e) {
            // This also catches the IOException that copyStream rethrows unchecked, since it keeps
            // its original type.
            throw new RuntimeException(e);
        } finally {
            if (temp != null) {
                try {
                    temp.delete();
                } catch (Exception e) {
                }
            }

            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                }
            }

            if (zipInputStream != null) {
                try {
                    zipInputStream.closeEntry();
                } catch (Exception e) {
                }
            }

            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
