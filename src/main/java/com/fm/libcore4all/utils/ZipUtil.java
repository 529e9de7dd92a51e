/*
 * Packs files and folder trees into a zip archive, and unpacks an archive into the folder that
 * holds it. createZip names each entry by stripping the first file's parent path from the file's
 * absolute path, and recurses into folders. unpackArchive walks the entries, makes each entry's
 * folder through createDirectoryIfNecessary and copies its bytes with write. Each folder and file
 * made while unpacking is first checked by checkInsideFolder to lie inside the archive's folder,
 * and failures are logged and reported as false.
 */
package com.fm.libcore4all.utils;

import com.fm.libcore4all.core.interfaces.IAppLogger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    private static final String TAG = ZipUtil.class.getName();

    /**
     * A null or empty list returns false without creating the archive. Only the zip stream is
     * closed, and closing it also closes the file stream beneath it. On an exception, entries
     * already written stay in the partly written file.
     */
    public static boolean createZip(IAppLogger appLogger, String archiveName, List<File> filesToZip) {
        boolean success = false;
        if (!CollectionUtilsFm.isEmpty(filesToZip)) {
            ZipOutputStream zipOutputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(archiveName);
                zipOutputStream = new ZipOutputStream(fileOutputStream);
                zipOutputStream.setLevel(Deflater.BEST_COMPRESSION);
                // Entry names are relative to the first file's parent: /data/logs/a.txt with
                // parent /data/logs becomes entry /a.txt. String.replace removes every occurrence,
                // and a file outside that parent keeps its full path as its name.
                String mainParent = getParentOfFile(filesToZip.get(0).getAbsolutePath());
                compressFolder(filesToZip.toArray(new File[filesToZip.size()]), zipOutputStream, mainParent);
                success = true;
            } catch (Exception ex) {
                appLogger.logError(TAG, "", ex);
            } finally {
                FilesUtilsAll.getInstance().safeCloseCloseable(zipOutputStream);
            }
        }
        return success;
    }

    /*
     * Returns a pathname string to parent of specified pathname string.
     */
    protected static String getParentOfFile(String fullFileName) {
        // Returns the text before the last separator of the normalized path, or empty when there
        // is no separator or it sits at index 0: /a/b/c.txt gives /a/b, while /c.txt gives an
        // empty string.
        String result = "";
        fullFileName = FilesUtilsAll.getInstance().normalizeFilePath(fullFileName);
        fullFileName = FilesUtilsAll.getInstance().removeEndSeparatorIfNeed(fullFileName);
        if (!StringUtils.isEmpty(fullFileName)) {
            int off = fullFileName.lastIndexOf(File.separator);
            if (off > 0) {
                result = fullFileName.substring(0, off);
            }
        }
        return result;
    }

    /*
     * Returns a file name of full pathname string.
     */
    private static String getFileNameOfFullFile(String fullFileName) {
        // When the only separator is at index 0, the whole string is returned, so /f.txt stays
        // /f.txt while /a/f.txt gives f.txt.
        String result = "";
        fullFileName = FilesUtilsAll.getInstance().normalizeFilePath(fullFileName);
        fullFileName = FilesUtilsAll.getInstance().removeEndSeparatorIfNeed(fullFileName);
        if (!StringUtils.isEmpty(fullFileName)) {
            int off = fullFileName.lastIndexOf(File.separator);
            if (off > 0) {
                result = fullFileName.substring(off + 1);
            } else {
                result = fullFileName;
            }
        }
        return result;
    }

    private static void compressFolder(File[] filesToZip, ZipOutputStream zipOutputStream, String mainParent) throws Exception {
        if (filesToZip != null && filesToZip.length > 0) {
            for (File file : filesToZip) {
                // Anything that is not a regular file is treated as a folder. listFiles returns
                // null for a path it cannot list, and the null check above makes that a no-op.
                // Folders get no entry of their own, so empty folders are left out of the archive.
                if (file.isFile()) {
                    String fileName = file.getAbsolutePath().replace(mainParent, "");
                    zipOutputStream.putNextEntry(new ZipEntry(fileName));
                    write(file, zipOutputStream);
                } else {
                    compressFolder(file.listFiles(), zipOutputStream, mainParent);
                }
            }
        }
    }

    /**
     * Returns the absolute folder path for the entry, or null when it needs none. For a folder
     * entry that path is the entry name; for a file entry it is the entry's parent, unless that is
     * empty or a bare separator. The folder is checked against the archive's folder before
     * anything on disk is touched, and an existing empty folder is deleted and then recreated by
     * mkdirs.
     */
    protected static String createDirectoryIfNecessary(ZipEntry entry, File archiveFile) throws Exception {
        String childDir = null;
        if (entry != null) {
            if (entry.isDirectory()) {
                childDir = entry.getName();
            } else {
                String parent = getParentOfFile(entry.getName());
                if (parent != null && !StringUtils.isEmpty(parent) && !"\\".equals(parent) && !"/".equals(parent)) {
                    childDir = parent;
                }
            }
            if (!StringUtils.isEmpty(childDir)) {
                File file = new File(archiveFile.getParent(), childDir);
                checkInsideFolder(archiveFile.getAbsoluteFile().getParentFile(), file);
                if (file.exists()) {
                    File listFiles[] = file.listFiles();
                    if (listFiles == null || listFiles.length <= 0) {
                        file.delete();
                    }

                }
                file.mkdirs();
                childDir = file.getAbsolutePath();
            }
        }
        return childDir;
    }

    public static boolean unpackArchive(IAppLogger appLogger, String archiveFileName) {
        boolean success = false;
        ZipFile zipFile = null;
        try {
            File file = new File(archiveFileName);
            if (file.exists() && file.canRead()) {
                zipFile = new ZipFile(archiveFileName);
                Enumeration entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = (ZipEntry) entries.nextElement();
                    String dir = createDirectoryIfNecessary(entry, file);
                    // A directory entry has its folder made above and no content to write.
                    if (entry.isDirectory()) {
                        continue;
                    }
                    // Only the last name part of the entry is kept and joined to the folder from
                    // createDirectoryIfNecessary, or to the archive's own folder when none was
                    // made.
                    String newFileName = "";
                    if (StringUtils.isEmpty(dir)) {
                        newFileName = file.getParent() + File.separator + getFileNameOfFullFile(entry.getName());
                    } else {
                        newFileName = dir + File.separator + getFileNameOfFullFile(entry.getName());
                    }
                    // A path that resolves outside throws IOException, which ends the loop; files
                    // extracted before it remain and the result is false.
                    File newFile = checkInsideFolder(file.getAbsoluteFile().getParentFile(), new File(newFileName));
                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(newFile));
                    try {
                        write(zipFile.getInputStream(entry), bufferedOutputStream);
                    } finally {
                        bufferedOutputStream.close();
                    }
                }
                success = true;
            } else {
                appLogger.logError(TAG, "File cannot be read", null);
            }
        } catch (Exception ex) {
            appLogger.logError(TAG, "", ex);
        } finally {
            FilesUtilsAll.getInstance().safeCloseCloseable(zipFile);
        }
        return success;
    }

    /**
     * Compares canonical paths, so .. segments and links are resolved first. The trailing
     * separator in the prefix stops a sibling such as /base2 from passing for /base; the base
     * folder itself is accepted.
     */
    private static File checkInsideFolder(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!targetPath.equals(basePath) && !targetPath.startsWith(basePrefix)) {
            throw new IOException("Zip entry is outside of the target folder: " + target.getPath());
        }
        return target;
    }

    private static void write(File file, OutputStream out) throws IOException {
        FileInputStream inputStream = new FileInputStream(file);
        write(inputStream, out);
    }

    /**
     * Copies until end of stream and closes the input, also when the copy fails. The output is
     * left open for the caller.
     */
    private static void write(InputStream inputStream, OutputStream out) throws IOException {
        final int BUF_SIZE = 8192;
        int len;
        byte[] buffer = new byte[BUF_SIZE];
        try {
            while ((len = inputStream.read(buffer)) >= 0) {
                out.write(buffer, 0, len);
            }
        } finally {
            inputStream.close();
        }
    }

}
