/*
 * Result of running a command: the exit code plus the collected standard output and error text as
 * string builders.
 */
package com.fm.libcore4all.core;

public class LinuxCmdResult {
    private static final int EXIT_VALUE_NO_SUCCESS = -99;
    /**
     * Stays -99 with the no-argument constructor, which also leaves both buffers null, so such a
     * result reports failure until an exit code is set.
     */
    private int exitCode = EXIT_VALUE_NO_SUCCESS;
    private StringBuilder inputStreamOutputBuffer;
    private StringBuilder errorStreamOutputBuffer;

    public LinuxCmdResult(int exitCode, StringBuilder inputStreamOutputBuffer, StringBuilder errorStreamOutputBuffer) {
        this.exitCode = exitCode;
        this.inputStreamOutputBuffer = inputStreamOutputBuffer;
        this.errorStreamOutputBuffer = errorStreamOutputBuffer;
    }

    public LinuxCmdResult() {

    }

    public int getExitCode() {
        return exitCode;
    }
    public boolean isSuccessOfCmdExec(){
        boolean successOfCmdExec = false;
        // Only exit code 0 counts as success; -99, 1 or any other value gives false.
        if(exitCode == 0){
            successOfCmdExec = true;
        }
        return successOfCmdExec;
    }
    public void setExitCode(int exitCode) {
        this.exitCode = exitCode;
    }

    /**
     * Returns the builder itself, so appending to it changes this result.
     */
    public StringBuilder getInputStreamOutputBuffer() {
        return inputStreamOutputBuffer;
    }

    public void setInputStreamOutputBuffer(StringBuilder inputStreamOutputBuffer) {
        this.inputStreamOutputBuffer = inputStreamOutputBuffer;
    }

    public StringBuilder getErrorStreamOutputBuffer() {
        return errorStreamOutputBuffer;
    }

    public void setErrorStreamOutputBuffer(StringBuilder errorStreamOutputBuffer) {
        this.errorStreamOutputBuffer = errorStreamOutputBuffer;
    }
}
