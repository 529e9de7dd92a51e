/*
 * A single shared instance offers small stream and path helpers: closing resources while ignoring
 * failures, draining a stream into bytes or UTF-8 text, and unifying or trimming path separators.
 * The process-output reader in this package uses the closer on its streams.
 */
package com.fm.libcore4all.utils;

import com.fm.libcore4all.core.interfaces.IAppLogger;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FilesUtilsAll {

    private static final String TAG = FilesUtilsAll.class.getName();

    /**
     * Created on the first getInstance call and then reused; it holds no fields, so every caller
     * shares one stateless helper.
     */
    private static volatile FilesUtilsAll filesUtilsAll = null;

    public static FilesUtilsAll getInstance() {
        if (filesUtilsAll == null) {
            filesUtilsAll = new FilesUtilsAll();
        }
        return filesUtilsAll;
    }

    private FilesUtilsAll() {
    }

    /**
     * Closes every non-null element. A failing close is ignored and the rest are still closed.
     */
    public void safeCloseCloseable(Closeable... closeables) {
        // A null varargs array is accepted and does nothing.
        if (closeables != null) {
            for (Closeable closeable : closeables) {
                if (closeable != null) {
                    try {
                        closeable.close();
                    } catch (Throwable ex) {
                    }
                }
            }
        }
    }

    /**
     * Reads to the end of the stream, which is left open. A read failure is logged and the bytes
     * read before it are returned; a null stream gives an empty array.
     */
    public byte[] convertInputStreamToBytes(IAppLogger appLogger, InputStream inputStream) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        if (inputStream != null) {
            try {
                int n = 0;
                // read returns -1 only at end of stream and otherwise a count that may be below
                // 8192, so only n bytes are copied each pass.
                byte[] buffer = new byte[8192];
                while (-1 != (n = inputStream.read(buffer))) {
                    output.write(buffer, 0, n);
                }
            } catch (Exception ex) {
                appLogger.logError(TAG, "", ex);
            }
        }
        return output.toByteArray();
    }

    /**
     * Same as convertInputStreamToBytes, decoded as UTF-8. A null stream gives "".
     */
    public String convertInputStreamToString(IAppLogger appLogger, InputStream inputStream) {
        return new String(convertInputStreamToBytes(appLogger, inputStream), StandardCharsets.UTF_8);
    }

    /**
     * Turns both "/" and "\" into File.separator. Null is returned as is.
     */
    public String normalizeFilePath(String filePath) {
        if (filePath != null) {
            // Both replacements run, so mixed input such as "a\\b/c" ends with a single kind of
            // separator on any platform.
            filePath = filePath.replace('/', File.separatorChar).replace('\\', File.separatorChar);
        }
        return filePath;
    }

    /**
     * Drops one trailing File.separator, so "/data/" gives "/data". Null is returned as is.
     */
    public String removeEndSeparatorIfNeed(String filePath) {
        if (filePath != null && filePath.endsWith(File.separator)) {
            // Only one separator is removed: with "/" as separator, "/data//" keeps one and "/"
            // alone becomes "".
            filePath = filePath.substring(0, filePath.length() - File.separator.length());
        }
        return filePath;
    }
}
