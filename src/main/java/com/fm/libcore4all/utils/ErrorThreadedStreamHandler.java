/*
 * Runs as a thread that reads a process's error stream line by line and logs the text gathered so
 * far. Any non-empty line that does not start with "warning", in any case, counts as fatal. On
 * such a line the thread destroys the process, interrupts the paired input-stream handler, waits
 * for it to finish and stops reading. Read failures are logged, and the reader is always closed.
 */
package com.fm.libcore4all.utils;

import com.fm.libcore4all.core.interfaces.IAppLogger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ErrorThreadedStreamHandler extends Thread
{
    private static final String TAG = ErrorThreadedStreamHandler.class.getName();
    private static final String WARNING_WORD = "warning".toLowerCase();

    private IAppLogger appLogger;
    private InputStream inputStream;
    /**
     * Every non-empty line is added to this buffer with "\n", and getOutputBuffer hands it out
     * directly.
     */
    private StringBuilder outputBuffer = new StringBuilder();
    private InputThreadedStreamHandler inputStreamHandler;
    private Process process;    

    public ErrorThreadedStreamHandler(IAppLogger appLogger, InputStream inputStream, InputThreadedStreamHandler inputStreamHandler, Process process)
    {
        this.appLogger = appLogger;
        this.inputStream = inputStream;
        this.inputStreamHandler = inputStreamHandler;
        this.process = process;
    }

    @Override
    public void run()
    {
        BufferedReader bufferedReader = null;
        try
        {
            bufferedReader = new BufferedReader(
                    new InputStreamReader(inputStream));
            String line = null;
            while ((line = bufferedReader.readLine()) != null)
            {
                if (!StringUtils.isEmpty(line)) {
                    outputBuffer.append(line + "\n");
                    // Logs the whole buffer, not just the new line, so the third line's entry
                    // repeats all three lines.
                    getAppLogger().logError(TAG, outputBuffer.toString(), null);
                    // any line that is not a warning is treated as a fatal error of the process
                    if (!line.toLowerCase().startsWith(WARNING_WORD)) {
                        if (process!=null) {
                            // The process is destroyed first, so it stops writing before the input
                            // handler is stopped.
                            ProcessesUtil.getInstance().destroyProcessAsSafe(getAppLogger(), process);
                        }

                        // Without a paired handler there is no break, so the loop keeps reading
                        // until the stream ends.
                        if (inputStreamHandler != null)
                        {
                            inputStreamHandler.interrupt();      
                            // Waits for the input handler to exit; an InterruptedException here
                            // lands in the catch below and is logged.
                            inputStreamHandler.join();
                            interrupt(); 
                            // this thread stops reading here; joining itself would throw at once
                            break;
                        }
                    }
                }
            }
        }
        catch (Throwable ex)
        {
            // Any failure, including one from join, is logged and never thrown back up.
            logError(ex);
        } finally {            
            // Closing the reader also closes the underlying process stream.
            FilesUtilsAll.getInstance().safeCloseCloseable(bufferedReader);            
        }
    }

    protected IAppLogger getAppLogger()
    {
        return appLogger;
    }

    public StringBuilder getOutputBuffer()
    {
        return outputBuffer;
    }

    private void logError(Throwable ex)
    {
        getAppLogger().logError(TAG, "failed read inputStream: ", ex);
    }

}
