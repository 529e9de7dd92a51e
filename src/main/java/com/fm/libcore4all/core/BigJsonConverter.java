/*
 * Parses a whole JSON object straight from an input stream with a streaming tokenizer, without
 * first reading it into a string. It can also log parse time, characters read and JVM memory
 * figures. convertToJSONObject builds a counting reader over the stream, hands it to JSONTokener,
 * closes the reader and then logs. The character count lives in a field of this instance and is
 * never reset, so a second conversion with the same object adds to the first count.
 */
package com.fm.libcore4all.core;

import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.FilesUtilsAll;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;
import org.json.JSONTokener;

public class BigJsonConverter {
    protected static final String TAG = BigJsonConverter.class.getName();
    private InputStream inputStream;
    private Long inputStreamSize = 0l;

    public BigJsonConverter(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public JSONObject convertToJSONObject(IAppLogger appLogger, boolean useLog) throws Exception {
        long time1 = System.currentTimeMillis();

        JSONObject resultAsJsonObject = null;
        InputStreamReader inputStreamReader = null;
        try {
            // A null stream yields a null result, but the timing is still logged.
            if (inputStream != null) {
                inputStreamReader = createInputStreamReader();

                JSONTokener jsonTokener = new JSONTokener(inputStreamReader);
                resultAsJsonObject = new JSONObject(jsonTokener);
            }
        } catch (Exception ex) {
            // Parse errors go to the caller unchanged. The finally block still closes the reader,
            // and the logging step is skipped.
            throw ex;
        } finally {
            // Closing an InputStreamReader also closes the stream it wraps, so the input stream
            // cannot be read again after this call.
            FilesUtilsAll.getInstance().safeCloseCloseable(inputStreamReader);
        }

        long time2 = System.currentTimeMillis();

        writeInfoToLog(appLogger, time1, time2, useLog);

        return resultAsJsonObject;
    }

    protected void writeInfoToLog(IAppLogger appLogger, long time1, long time2, boolean useLog) throws Exception {
        if (useLog) {
            Runtime runtime = Runtime.getRuntime();

            long freeMemory = runtime.freeMemory();
            long maxMemory = runtime.maxMemory();
            long totalMemory = runtime.totalMemory();
            int availableProcessors = runtime.availableProcessors();

            // Milliseconds are divided by 1000.0, so a 1500 ms parse prints as 1.5 sec.
            String info = String.format("info about inputStream parsing: \n" +
                            "transform time to JSONObject = %s sec\n" +
                            "inputStream size = %s bytes\n" +
                            "freeMemory() = %s bytes\n" +
                            "maxMemory() = %s bytes\n" +
                            "totalMemory() = %s bytes\n" +
                            "availableProcessors() = %s ",
                    (time2 - time1) / 1000.0,
                    inputStreamSize,
                    freeMemory,
                    maxMemory,
                    totalMemory,
                    availableProcessors);

            appLogger.info(TAG, info);
        }
    }

    protected InputStreamReader createInputStreamReader() throws Exception {
        // Counts the characters read while the JSON is parsed
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF8") {
            @Override
            public int read(char[] cbuf, int offset, int length) throws IOException {
                int result = super.read(cbuf, offset, length);
                // Only positive counts are added, so the -1 returned at end of stream does not
                // lower the total.
                if (result > 0) {
                    inputStreamSize = inputStreamSize + result;
                }
                return result;
            }
        };
        return inputStreamReader;
    }

    public Long getInputStreamSize() {
        return inputStreamSize;
    }
}
