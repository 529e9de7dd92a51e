/*
 * Drains a process's output on its own thread: run writes the optional password, closes the
 * process input, then appends every line read to outputBuffer until end of stream. Read
 * getOutputBuffer only after joining the thread, since run fills the builder without
 * synchronisation; after a failure it holds the lines read so far.
 */
package com.fm.libcore4all.utils;

import com.fm.libcore4all.core.interfaces.IAppLogger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * Reads a process's standard output into a buffer, after giving the admin password, if any, to
 * the process's standard input (for "sudo -S") and then closing that input, so the command sees its end.
 */
public class InputThreadedStreamHandler extends Thread
{
    private static final String TAG = InputThreadedStreamHandler.class.getName();

    private IAppLogger appLogger;
    private InputStream inputStream;
    private OutputStream outputStream;
    private String adminPassword;
    /**
     * readLine drops "\r\n" or "\n", and each line is stored with "\n", so the buffer's line
     * endings are uniform.
     */
    private StringBuilder outputBuffer = new StringBuilder();

    public InputThreadedStreamHandler(IAppLogger appLogger, InputStream inputStream, OutputStream outputStream, String adminPassword)
    {
        this.appLogger = appLogger;
        this.inputStream = inputStream;
        this.outputStream = outputStream;
        this.adminPassword = adminPassword;
    }

    @Override
    public void run()
    {
        BufferedReader bufferedReader = null;
        try
        {
            // The password goes first, ended by a newline, so the command can read it as a line.
            if (!StringUtils.isEmpty(adminPassword) && outputStream != null)
            {
                outputStream.write((adminPassword + "\n").getBytes());
                outputStream.flush();
            }
            // This close happens with or without a password; a failing close is ignored and
            // reading still goes ahead.
            FilesUtilsAll.getInstance().safeCloseCloseable(outputStream);
            bufferedReader = new BufferedReader(
                    new InputStreamReader(inputStream));
            String line = null;
            while ((line = bufferedReader.readLine()) != null)
            {
                outputBuffer.append(line + "\n");
            }
        }
        catch (Throwable ex)
        {
            getAppLogger().logError(TAG, "failed read inputStream: ", ex);
        } finally {
            // Closing the reader also closes the process output stream it wraps.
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
}
