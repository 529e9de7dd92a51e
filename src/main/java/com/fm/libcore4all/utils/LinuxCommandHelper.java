package com.fm.libcore4all.utils;

import com.fm.libcore4all.core.LinuxCmdResult;
import com.fm.libcore4all.core.interfaces.IAppLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Helper for execution of linux commands
 */
public class LinuxCommandHelper {

    private static final String TAG = LinuxCommandHelper.class.getName();

    private List<String> commandInformation;

    private String adminPassword;

    /*Threads for handling linux output*/
    private InputThreadedStreamHandler inputStreamHandler;
    private ErrorThreadedStreamHandler errorStreamHandler;

    private IAppLogger appLogger;

    /**
     * @param appLogger (Required) - valid instance of {@link IAppLogger} implemented class/object
     * @param command (Required) - command as list of strings
     * @param sudoPassword (Required) - administrative(sudo) password for linux execution
     * @return return instance of {@link LinuxCmdResult} which has all needs data
     */
    public static LinuxCmdResult executeLinuxCommandAsSafe(
            IAppLogger appLogger, List<String> command, String sudoPassword) {

        LinuxCmdResult linuxCmdResult = new LinuxCmdResult();

        try {
            String message = "executeLinuxCommandAsSafe: EXECUTING COMMAND: "
                    + StringUtils.join(command, " ", false);

            appLogger.logError(TAG, message, null);

            LinuxCommandHelper commandExecutor = new LinuxCommandHelper(appLogger, command);

            commandExecutor.setAdminPassword(sudoPassword);

            linuxCmdResult = commandExecutor.executeCommand();
        } catch (Throwable t) {
            // On any failure, the empty LinuxCmdResult created above is returned, never null.
            appLogger.logError(TAG, "", t);
        }

        return linuxCmdResult;
    }

    public String getAdminPassword() {
        return adminPassword;
    }

    public void setAdminPassword(String adminPassword) {
        this.adminPassword = adminPassword;
    }

    /**
     * The constructor.
     * @param commandInformation - The command.
     */
    public LinuxCommandHelper(IAppLogger appLogger, List<String> commandInformation) {
        // A null command fails here, at construction. The logger is not checked.
        if (commandInformation == null) throw new NullPointerException(
                "The commandInformation is required.");
        this.appLogger = appLogger;
        this.commandInformation = commandInformation;
        this.adminPassword = null;
    }

    /**
     * Executes the command. Any error during execution is logged and the result collected so far is returned.
     * @return result of process execution (exit code and output buffers)
     */
    public LinuxCmdResult executeCommand() throws IOException, InterruptedException {

        LinuxCmdResult linuxCmdResult = new LinuxCmdResult();

        try {
            try {
                ProcessBuilder pb = new ProcessBuilder(commandInformation);
                Process process = pb.start();

                // Get output stream to write from it
                OutputStream stdOutput = process.getOutputStream();

                // Create one Thread to ReadOutput and one to readError
                InputStream inputStream = process.getInputStream();
                InputStream errorStream = process.getErrorStream();

                // The admin password is handed over only when the handlers are created here, so
                // setAdminPassword must be called before executeCommand.
                inputStreamHandler = new InputThreadedStreamHandler(getAppLogger(), inputStream, stdOutput, adminPassword);
                errorStreamHandler = new ErrorThreadedStreamHandler(getAppLogger(), errorStream, inputStreamHandler, process);

                /* Starts the two threads created above*/
                inputStreamHandler.start();
                errorStreamHandler.start();

                // The exit code is recorded as soon as waitFor returns. If a later step fails, the
                // result keeps the code but has no output buffers.
                linuxCmdResult.setExitCode(process.waitFor());

                /* Stops both threads and "joins" them, to make sure they're done before we continue*/
                inputStreamHandler.interrupt();
                errorStreamHandler.interrupt();
                // The handlers are joined only after being interrupted. Waiting for both to finish
                // here means the buffers read below are complete.
                inputStreamHandler.join();
                errorStreamHandler.join();

                //debugging information
                getAppLogger().logError(
                        TAG,
                        "executeCommand: error from command - " + getStandardErrorFromCommand(),
                        null
                );

                linuxCmdResult.setInputStreamOutputBuffer(inputStreamHandler.getOutputBuffer());
                linuxCmdResult.setErrorStreamOutputBuffer(errorStreamHandler.getOutputBuffer());
            } catch (IOException e1) {
                // Both rethrows land in the outer catch, which logs every Throwable. Despite
                // the throws clause, this method returns the partial result instead of throwing.
                throw e1;
            } catch (InterruptedException e2) {
                throw e2;
            }
        } catch (Throwable t) {
            // errors are logged, the interrupt status is kept, and the partial result is returned
            if (t instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            getAppLogger().logError(TAG, "executeCommand: failed", t);
        }

        return linuxCmdResult;
    }

    protected IAppLogger getAppLogger() {
        return appLogger;
    }

    public StringBuilder getStandardOutputFromCommand() {
        // Valid only after executeCommand has created the handlers; before that this throws
        // NullPointerException.
        return inputStreamHandler.getOutputBuffer();
    }

    public StringBuilder getStandardErrorFromCommand() {
        // Same precondition as getStandardOutputFromCommand.
        return errorStreamHandler.getOutputBuffer();
    }
	 
}
