/*
 * Drains a started process's standard output line by line, runs an optional callback after each
 * line, logs the collected text and then waits for the process to end. The single shared instance
 * lives in a static Model slot, and both getInstance and reset synchronize on that slot.
 */
package com.fm.libcore4all.utils;

import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.core.interfaces.RunnableWithThrow;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TaskWithProgress {

    private static final String TAG = TaskWithProgress.class.getName();

    private static volatile Model<TaskWithProgress> taskWithProgress = new Model<TaskWithProgress>(null);

    public static TaskWithProgress getInstance() {
        TaskWithProgress result = null;
        synchronized (taskWithProgress) {
            if (taskWithProgress.getObject() == null) {
                taskWithProgress.setObject(new TaskWithProgress());
            }
            result = taskWithProgress.getObject();
        }
        return result;
    }

    /**
     * Clears the slot so the next getInstance builds a fresh object; the value read back after
     * clearing is always null.
     */
    public static TaskWithProgress reset() {
        TaskWithProgress result = null;
        synchronized (taskWithProgress) {
            taskWithProgress.setObject(null);
            result = taskWithProgress.getObject();
        }
        return result;
    }

    private TaskWithProgress() {

    }

    
    protected void executeInterfaceIfNotNull(RunnableWithThrow actionWhenProcessDoing) throws Throwable {
        if (actionWhenProcessDoing != null) {
            actionWhenProcessDoing.run();
        }
    }    
    
    
    /**
     * Each line is followed by one space, so output "a" then "b" yields "a b ". The stream is read
     * to its end before waitFor, so the call blocks until the process closes its output. The
     * callback runs once per line, and any Throwable it throws stops the reading and propagates.
     */
    public  StringBuilder flushInputStreamReader(Process process, RunnableWithThrow actionWhenProcessDoing, IAppLogger appLogger) throws Throwable{        
    InputStream stdout = process.getInputStream();
    BufferedReader reader = new BufferedReader(new InputStreamReader(stdout));
    StringBuilder sb = new StringBuilder();
    String line = null;
    try {
        while ((line = reader.readLine()) != null) {
            sb.append(line);
            sb.append(" ");         
            executeInterfaceIfNotNull(actionWhenProcessDoing);
        }        
        String message = String.format("output process result info  = %s", sb);        
        appLogger.info(TAG, message);
        process.waitFor();    
    } finally {
        // Closed also when the read or the callback throws.
        stdout.close();
        reader.close();    
    }
    return sb;            

    }    

}
