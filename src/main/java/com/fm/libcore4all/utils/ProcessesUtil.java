package com.fm.libcore4all.utils;

import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jutils.jprocesses.JProcesses;
import org.jutils.jprocesses.model.ProcessInfo;

public class ProcessesUtil {

    private static final String TAG = ProcessesUtil.class.getName();

    /**
     * Milliseconds to wait for a kill command to finish.
     */
    private static final Integer MAX_TIME_FOR_PROCESS_DESTROY_WAIT = 5_000;

    /**
     * Singleton for this implementation
     */
    private static ProcessesUtil processesUtil = null;

    /**
     * @return instance of {@link ProcessesUtil}
     */
    public static ProcessesUtil getInstance() {
        if (processesUtil == null) {
            processesUtil = new ProcessesUtil();
        }

        return processesUtil;
    }

    public static ProcessesUtil reset() {
        processesUtil = null;
        return processesUtil;
    }

    /**
     * The constructor, should only be called from singleton instantiator
     */
    private ProcessesUtil() {}

    /**
     * @return return {@link List} of all running processes in system
     */
    public List<ProcessInfo> getAllProcesses() {
        return JProcesses.get().fastMode().listProcesses();
    }

    /**
     * Return list of processes by name (case insensitive).
     * Checks are just by contains rule of string matching
     *
     * @param processesNames (Required) - name for searching
     * @return return list of processes by given names
     */
    public List<ProcessInfo> getProcessesByNames(String... processesNames) {
        List<ProcessInfo> processesForReturn = new ArrayList<>();

        // Null or empty names return an empty list without listing processes.
        if (processesNames != null && processesNames.length > 0) {
            List<ProcessInfo> processesList = getAllProcesses();

            for (String curProcessName : processesNames) {
                if (!CollectionUtilsFm.isEmpty(processesList) && !StringUtils.isEmpty(curProcessName)) {
                    curProcessName = curProcessName.toLowerCase();

                    for (ProcessInfo processInfo : processesList) {
                        // Case-insensitive substring rule: "java" matches "/usr/bin/java -jar
                        // app.jar".
                        String curProcessFullName = processInfo.getCommand().toLowerCase();

                        //just check if names matched by literal
                        if (curProcessFullName.contains(curProcessName)) {
                            // A process that matches several names is added once per name, so the
                            // result may hold duplicates.
                            processesForReturn.add(processInfo);
                        }
                    }
                }
            }
        }

        return processesForReturn;
    }

    /**
     * Return list of processes by id (given ids are lower-cased before comparing)
     * @param processesIds (Required) - id for searching
     * @return return list of processes by given ids
     */
    public List<ProcessInfo> getProcessesByProcessIds(String... processesIds) {
        List<ProcessInfo> processesForReturn = new ArrayList<>();

        if (processesIds != null && processesIds.length > 0) {
            List<ProcessInfo> processesList = JProcesses.get().fastMode().listProcesses();

            for (String curProcessId : processesIds) {
                if (!CollectionUtilsFm.isEmpty(processesList) && !StringUtils.isEmpty(curProcessId)) {
                    curProcessId = curProcessId.toLowerCase();

                    for (ProcessInfo processInfo : processesList) {

                        String processIdAsStr = processInfo.getPid();
                        // The given ids are lower-cased and then compared with equals, so only the
                        // exact pid string matches; "0042" does not match "42".
                        if(processIdAsStr.equals(curProcessId)) {
                            processesForReturn.add(processInfo);
                        }
                    }
                }
            }
        }

        return processesForReturn;
    }

    /**
     * @param appLogger (Required) - app logger
     * @param outThrowableModel (Required) - out {@link Model} of {@link Throwable} instance
     * @param processesIds (Required) - id for searching
     * @return return list of processes by given ids
     */
    public List<ProcessInfo> getProcessesByProcessIdsAsSafe(
            IAppLogger appLogger, Model<Throwable> outThrowableModel, String... processesIds) {

        List<ProcessInfo> processesList = new ArrayList<>();

        try {
            processesList = getProcessesByProcessIds(processesIds);
        } catch(Throwable t) {
            // The Throwable is stored in the out model as well as logged, and an empty list is
            // returned.
            outThrowableModel.setObject(t);
            appLogger.logError(TAG, "", t);
        }

        return processesList;
    }

    /**
     * @param processName (Required) - process name
     * @return return flag - is this process present in system of not
     */
    public boolean isPresentProcessByName(String processName) {
        boolean isPresent = false;

        // The process list is fetched even when the name is empty, unlike getProcessesByNames.
        List<ProcessInfo> processesList = JProcesses.get().fastMode().listProcesses();
        if (!CollectionUtilsFm.isEmpty(processesList) && !StringUtils.isEmpty(processName)) {

            processName = processName.toLowerCase();

            for (ProcessInfo processInfo : processesList) {
                String curProcessFullName = processInfo.getCommand().toLowerCase();

                //just check if names matched by literal
                if (curProcessFullName.contains(processName)) {
                    isPresent = true;
                    break;
                }
            }
        }

        return isPresent;
    }

    /**
     * @param processName (Required) - name of process
     * @return return count of running processes by given name
     */
    public int getCountRunningProcessesByName(String processName) {
        int countRunning = 0;

        List<ProcessInfo> processesList = JProcesses.get().fastMode().listProcesses();
        if (!CollectionUtilsFm.isEmpty(processesList) && !StringUtils.isEmpty(processName)) {

            processName = processName.toLowerCase();

            for (ProcessInfo processInfo : processesList) {
                String curProcessFullName = processInfo.getCommand().toLowerCase();

                //just check if names matched by literal
                if (curProcessFullName.contains(processName)) {
                    // Counts every command line containing the name, so unrelated processes can be
                    // counted too.
                    countRunning++;
                }
            }
        }

        return countRunning;
    }

    /**
     * @param appLogger (Required) - app logger
     * @param processObject (Required) - any {@link Process} implemented class/object
     */
    public void waitWhenProcessExecutedAsSafe(IAppLogger appLogger, Process processObject) {
        try {
            waitWhenProcessExecuted(processObject);
        } catch (Exception e) {
            appLogger.logError(TAG, "", e);
        }
    }

    /**
     * @param processObject (Required) - any {@link Process} implemented class/object
     * @throws Exception instance of {@link Exception} or its childes
     */
    protected void waitWhenProcessExecuted(Process processObject) throws Exception {
        boolean isStopNow = false;
        // The process is polled once per second, after an initial sleep, so even a finished
        // process costs one second. With the counter starting at 5, the loop ends after at most
        // six sleeps, about 6 seconds. A process still alive then is left running.
        int maxSecondsWaitRequired = 5;

        do {
            ThreadUtils.getInstance().safeSleep(1_000L);

            --maxSecondsWaitRequired;

            // A null process ends the loop after the first sleep.
            if (processObject == null) {
                isStopNow = true;

            } else {
                boolean isProcessActive = processObject.isAlive();

                if (!isProcessActive) {
                    isStopNow = true;

                } else if (maxSecondsWaitRequired < 0) {
                    isStopNow = true;
                }
            }

        } while (!isStopNow);

    }

    /**
     * @param appLogger (Required) - app logger
     * @param processObject (Required) - any {@link Process} implemented class/object
     */
    public void destroyProcessAsSafe(IAppLogger appLogger, Process processObject) {
        // The id is read before destroyForcibly, so the kill command in finally still has it
        // whether or not destroy threw.
        Long processId = getProcessIdByProcessAsSafe(appLogger, processObject);

        try {
            if (processObject != null) {
                processObject.destroyForcibly();
            }
        } catch (Throwable ex) {
            appLogger.logError(TAG, "", ex);

        } finally {
            // The OS kill runs even after a successful destroy. It is skipped only when no id
            // could be read.
            killProcessByCmd(appLogger, processId);
        }
    }

    /**
     * kill-by-pid command of OS as last command
     *
     * @param appLogger (Required) - app logger
     * @param processId (Required) - process id
     */
    public void killProcessByCmd(IAppLogger appLogger, Long processId) {
        if (processId != null) {
            List<String> commandsList = createKillCmdByProcessId(String.valueOf(processId));
            // Runtime.exec(String) splits the joined command on whitespace again, so no part may
            // contain a space.
            String killTerminalCommand = StringUtils.join(commandsList, " ", false);
            getInstance().execKillCommandAndWaitAsSafe(appLogger, killTerminalCommand);
        }
    }

    /**
     * @param appLogger (Required) - app logger
     * @param processObject (Required) - process object
     * @return return process ID by given {@link Process} instance
     */
    public Long getProcessIdByProcessAsSafe(IAppLogger appLogger, Process processObject) {
        Long processId = null;

        try {
            processId = getProcessIdByProcess(processObject);
        } catch (Throwable ex) {
            appLogger.logError(TAG, "", ex);
        }

        return processId;
    }

    /**
     * @param processObject (Required) - process object
     * @return return process ID by given {@link Process} instance
     * @throws Throwable instance of {@link Throwable} or childes
     */
    protected Long getProcessIdByProcess(Process processObject) throws Throwable {
        Long pid = null;

        if (processObject != null) {
            Class<?> processInstanceClass = processObject.getClass();
            String processInstanceClassName = processInstanceClass.getName().toLowerCase();

            // Class names are compared lower-cased. For a Process class not listed here, pid stays
            // null. Reflection failures propagate; getProcessIdByProcessAsSafe logs them and
            // returns null.
            if (processInstanceClassName.equals("java.lang.UNIXProcess".toLowerCase())) {

                // Linux or Android
                Field pidField = processInstanceClass.getDeclaredField("pid");
                pidField.setAccessible(true);
                pid = pidField.getLong(processObject);

            } else if (processInstanceClassName.equals("java.lang.ProcessImpl".toLowerCase())
                    || processInstanceClassName.equals("java.lang.Win32Process".toLowerCase())) {

                // Windows or Mac OSX
                Method pidMethod = processInstanceClass.getDeclaredMethod("pid");
                pidMethod.setAccessible(true);
                pid = ((Long) pidMethod.invoke(processObject)).longValue();

                // Fallback for when the pid method returns a non-positive value: read the native
                // "handle" field on Windows, or the "pid" field on Mac.
                if((pid == null || pid <= 0) && (processObject != null)) { // fallback to the native field value
                    String fieldName = "handle";

                    // for Mac OSX
                    if(OSValidator.getInstance().isMac()) {
                        fieldName = "pid";
                    }

                    Field pidField = processInstanceClass.getDeclaredField(fieldName);
                    pidField.setAccessible(true);
                    pid = pidField.getLong(processObject);
                }

            } else if (processInstanceClassName.equals("com.sun.deploy.nativesandbox.IntegrityProcess".toLowerCase())) {

                // Windows
                Field pidField = processInstanceClass.getDeclaredField("processHandle");
                pidField.setAccessible(true);
                pid = pidField.getLong(processObject);
            }
        }

        return pid;
    }

    /**
     * @param appLogger (Required) - app logger
     * @param command (Required) - command for Kill of some process
     */
    public void execKillCommandAndWaitAsSafe(IAppLogger appLogger, String command) {
        try {
            execKillCommandAndWait(appLogger, command);
        } catch (Throwable e) {
            appLogger.logError(TAG, "", e);
        }
    }

    /**
     * Simply execute command by CMD/Terminal and wait until this command executed (with time limit).
     *
     * @param appLogger (Required) - app logger
     * @param command (Required) - any OS command for execution
     */
    protected void execKillCommandAndWait(IAppLogger appLogger, String command) throws Throwable {
        Process process = Runtime.getRuntime().exec(command);
        // Waits at most 5000 ms. On timeout the result is false, the kill process is destroyed,
        // and nothing throws. Its streams are closed either way.
        boolean result = process.waitFor(MAX_TIME_FOR_PROCESS_DESTROY_WAIT, TimeUnit.MILLISECONDS);
        if (!result) {
            process.destroy();
        }
        FilesUtilsAll.getInstance().safeCloseCloseable(
                process.getInputStream(), process.getErrorStream(), process.getOutputStream());

        String message = String.format("terminal command = %s, executing result = %s",
                command, result);

        appLogger.info(TAG, message);
    }

    /**
     * @param processId (Required) - process id (or process PID)
     * @return return list of kill-commands by given {@link ProcessInfo#getPid()} as list
     */
    public List<String> createKillCmdByProcessId(String processId) {
        List<String> commandsList = new ArrayList<>();
        OSValidator osValidatorInstance = OSValidator.getInstance();

        if (osValidatorInstance.isWindows()) {
            commandsList.add("TASKKILL");
            commandsList.add("/F");
            commandsList.add("/PID");
            commandsList.add(processId);
            // /F forces termination and /T also ends the process's children.
            commandsList.add("/T");

        } else if (osValidatorInstance.isMac()) {
            commandsList.add("kill");
            commandsList.add("-9");
            commandsList.add(processId);

        } else { // it is Unix/Linux by default
            commandsList.add("kill");
            // Without a signal option, kill sends SIGTERM, which the target may catch or ignore,
            // unlike the -9 used on Mac.
            commandsList.add(processId);
        }

        return commandsList;
    }

    /**
     * Reads the id of the current process from the runtime MXBean name, which has the form "pid@host".
     *
     * @param appLogger (Required) - app logger
     * @return return process id of current process
     */
    public String getMyOwnProcessIdAsSafe(IAppLogger appLogger) {
        String processId = null;

        try {
            String jvmName = ManagementFactory.getRuntimeMXBean().getName();
            String[] jvmNameBreakDown = jvmName.split("@");
            // For "12345@host" this gives "12345". A name without "@" is returned whole.
            processId = jvmNameBreakDown[0];
        } catch (Throwable t) {
            appLogger.logError(TAG, "", t);
        }

        return processId;
    }

    /**
     * @param appLogger (Required) - logger
     * @param processesNames (Required) - name for searching
     */
    public void killAllProcessesByNameAsSafe(IAppLogger appLogger, String... processesNames) {
        if (processesNames != null) {
            try {
                // If this check throws, the method stops before listing any process, and the
                // exception is logged like other failures.
                ThreadType.checkNoVisualThread();

                // Matching is by substring of the command line, so a short name can match
                // unrelated processes, and every match is killed.
                List<ProcessInfo> processInfos = getProcessesByNames(processesNames);

                if (!CollectionUtilsFm.isEmpty(processInfos)) {
                    for (ProcessInfo processInfo : processInfos) {
                        // A non-numeric pid throws here, which ends the loop and leaves the
                        // remaining matches unkilled.
                        Long processId = Long.valueOf(processInfo.getPid());
                        killProcessByCmd(appLogger, processId);
                    }
                }
            } catch (Throwable t) {
                appLogger.logError(TAG, "", t);
            }
        }
    }

}
