/*
 * Reads JVM system properties and environment variables to answer platform questions: home and
 * working directories, OS name, Android detection, JVM bitness, the java launcher path under
 * java.home and the Windows ProgramData folder. It also keeps an app-wide test flag as a system
 * property. One instance is created lazily inside a Model holder, and getInstance and reset both
 * synchronize on that holder so creation and clearing do not interleave.
 */
package com.fm.libcore4all.utils;

import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.core.interfaces.IAppLogger;

import java.nio.file.Path;
import java.nio.file.Paths;

public class JavaSystemProps {

    private static final String TAG = JavaSystemProps.class.getName();

    /**
     * Only the holder's content is ever changed, never the holder itself, which keeps it a stable
     * lock for getInstance and reset.
     */
    private static volatile Model<JavaSystemProps> javaSystemPropsModel = new Model<>(null);

    private static final String JRE_DIR = "jre";

    private static final String ANDROID_STR = "android";

    private static final String JVM_X32 = "32";

    private static final String JVM_X64 = "64";

    private static final String APP_TEST_FLAG_NAME = "app_test_flag";

    private static final String APP_TEST_FLAG_VALUE = "1";

    private static final String APP_NOT_TEST_FLAG_VALUE = "0";

    private static final String PROGRAM_DATA_SHORT = "ProgramData";

    public static JavaSystemProps getInstance() {
        JavaSystemProps result = null;
        synchronized (javaSystemPropsModel) {
            if (javaSystemPropsModel.getObject() == null) {
                javaSystemPropsModel.setObject(new JavaSystemProps());
            }
            result = javaSystemPropsModel.getObject();
        }
        return result;
    }

    /**
     * Clears the shared instance and returns null; the next getInstance creates a new one.
     */
    public static JavaSystemProps reset() {
        JavaSystemProps result = null;
        synchronized (javaSystemPropsModel) {
            javaSystemPropsModel.setObject(null);
            result = javaSystemPropsModel.getObject();
        }
        return result;
    }
    
    private JavaSystemProps(){}

    public String getCurrentUserHomeDir() {
        return System.getProperty("user.home");
    }

    public String getCurrentDir() {
        return System.getProperty("user.dir");
    }

    public String getOSName() {
        return System.getProperty("os.name");
    }

    /**
     * java.runtime.name decides when it is set. Only when it is empty or absent is http.agent
     * checked, and both checks search for android ignoring case.
     */
    public boolean isAndroid() {
        boolean android = false;

        String value = System.getProperty("java.runtime.name");
        if (!StringUtils.isEmpty(value)) {
            if (value.toLowerCase().contains(ANDROID_STR)) {
                android = true;
            }
        } else {
            String httpAgentStr = System.getProperty("http.agent");
            if (!StringUtils.isEmpty(httpAgentStr) && httpAgentStr.toLowerCase().contains(ANDROID_STR)) {
                android = true;
            }
        }

        return android;
    }

    public String getJavaHome() {
        return System.getProperty("java.home");
    }

    protected CompareUtils getCompareUtils() {
        return CompareUtils.getInstance();
    }

    /**
     * Throws on Android. On Windows a trailing "jre" folder is stepped over, so C:\jdk\jre gives
     * C:\jdk\bin\java.exe, or javaw.exe when needJavaW is set. macOS, Linux and other Unix systems
     * get bin/java.
     */
    public String getFullPathToBinJava(
            final boolean needJavaW,
            final IAppLogger appLogger
    ) throws Throwable {
        AnyValueCheckers.throwIfAndroidNow();

        Path result = null;
        final Path javaHome = Paths.get(getJavaHome());
        String message = String.format("getFullPathToBinJava: javaHome = %s", javaHome);
        appLogger.info(TAG, message);
        Path javaHomeParentBeforeJre = javaHome;
        if (OSValidator.getInstance().isWindows()) {
            final String jreDirSource = javaHome.getFileName().toString();
            // Only a last path element equal to jre is stepped over, so a java.home such as C:\jdk
            // is used unchanged.
            if (getCompareUtils().equalsTwoStrings(jreDirSource, JRE_DIR, true)) {
                javaHomeParentBeforeJre = javaHome.getParent();
            }
        } else if (OSValidator.getInstance().isMac()) {
        }

        // If neither the Windows check nor the macOS/Unix check matches, this bin folder is
        // returned without an executable name.
        result = javaHomeParentBeforeJre.resolve("bin");
        if (getOSValidator().isWindows()) {
            if (needJavaW) {
                result = result.resolve("javaw.exe");
            } else {
                result = result.resolve("java.exe");
            }
        } else if (getOSValidator().isMacOrUnixAndNotAndroid()) {
            result = result.resolve("java");
        }

        message = String.format("getFullPathToBinJava: result = %s, needJavaW = %s", result, needJavaW);
        appLogger.info(TAG, message);
        return result.toString();
    }

    protected OSValidator getOSValidator() {
        return OSValidator.getInstance();
    }

    public boolean isJvmX32() {
        boolean result = false;
        // sun.arch.data.model holds 32 or 64 on JVMs that set it; an absent or other value makes
        // both isJvmX32 and isJvmX64 return false.
        final String val = System.getProperty("sun.arch.data.model");
        if (!StringUtils.isEmpty(val)) {
            if (JVM_X32.equals(val)) {
                result = true;
            }
        }
        return result;
    }

    public boolean isJvmX64() {
        boolean result = false;
        final String val = System.getProperty("sun.arch.data.model");
        if (!StringUtils.isEmpty(val)) {
            if (JVM_X64.equals(val)) {
                result = true;
            }
        }
            return result;
    }

    /**
     * Stored as a JVM-wide system property, so every instance, including one created after reset,
     * sees it until it is overwritten.
     */
    public void setEnvironmentForTests(final boolean executionTestFlag) {
        String value = APP_NOT_TEST_FLAG_VALUE;
        if (executionTestFlag == true) {
            value = APP_TEST_FLAG_VALUE;
        }
        System.setProperty(APP_TEST_FLAG_NAME, value);
    }

    public boolean isTestEnvironment() {
        boolean testEnvironment = false;
        final String val = System.getProperty(APP_TEST_FLAG_NAME);
        // Only the exact value 1 counts; an unset property or 0 gives false.
        if (ObjectUtils.nullSafeEquals(val, APP_TEST_FLAG_VALUE)) {
            testEnvironment = true;
        }
        return testEnvironment;
    }

    /**
     * Returns the ProgramData environment variable on Windows when it is non-empty; on other
     * systems, or when the variable is unset or empty, it returns null.
     */
    public String getProgramDataPathForWin() {
        boolean winOS = getOSValidator().isWindows();
        if (winOS) {
            final String programData = System.getenv(PROGRAM_DATA_SHORT);
            if (programData != null && !programData.isEmpty()) {
                return programData;
            }
         }
        return null;
    }
}
