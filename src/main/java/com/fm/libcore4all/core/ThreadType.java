/*
 * Classifies the current thread as visual or background using a platform helper set once through
 * init, and offers checks that throw an Exception when code runs on the wrong thread. init must be
 * called before any type-based check, because getCurrentThreadType reads the helper without a null
 * test. The id-based checks only compare the current thread id with a given id and need no helper.
 */
package com.fm.libcore4all.core;

import com.fm.libcore4all.core.enums.ThreadTypeEnum;
import com.fm.libcore4all.core.interfaces.VisualUtils;

public class ThreadType {
    private static VisualUtils visualUtils;

    protected static VisualUtils getVisualUtils(){
        return visualUtils;
    }

    public static void init(VisualUtils visualUtilsLoc){
        visualUtils = visualUtilsLoc;
    }

    public static ThreadTypeEnum getCurrentThreadType(){
        // Background is the default, so any thread not matched below, and any platform that is
        // none of Android, Windows or Linux, is classed as background.
        ThreadTypeEnum threadType = ThreadTypeEnum.BACKGROUND;
        // Platforms are tested in the order Android, Windows, Linux, and only the first matching
        // branch runs. Android compares thread ids, while Windows and Linux both ask the helper's
        // FX application thread test.
        if(getVisualUtils().isAndroid()){
            if(getVisualUtils().getVisualThreadIdForAndroidAsSafe() == Thread.currentThread().getId()) {
                threadType = ThreadTypeEnum.VISUAL;
            }
        }else
        if(getVisualUtils().isWindows()){
            if(getVisualUtils().isFxApplicationThreadForWindowsAsSafe()) {
                threadType = ThreadTypeEnum.VISUAL;
            }
        }else
        if(getVisualUtils().isLinux()){
            if(getVisualUtils().isFxApplicationThreadForWindowsAsSafe()) {
                threadType = ThreadTypeEnum.VISUAL;
            }
        }

        return threadType;
    }

    public static void checkNoDisabledThread(long disabledThreadId) throws Exception{
        long currThreadId = Thread.currentThread().getId();
        if(currThreadId == disabledThreadId){
            String message = "Current thread equals to disabled thread!!. Need no-disabled thread for execute!!!\n " +
                    "Disabled thread id = " + disabledThreadId + "\n Maybe disable thread is VisualUpdaterThread ?";
            throw new Exception(message);
        }
    }

    public static void checkNoVisualThread() throws Exception{
        ThreadTypeEnum threadType = getCurrentThreadType();
        // getCurrentThreadType only returns BACKGROUND or VISUAL, so this throws exactly when the
        // thread is visual.
        if(threadType != ThreadTypeEnum.BACKGROUND){
            throw new Exception("Current thread is visual!!. Need background thread for execute!!!");
        }
    }

    public static void checkEnabledThread(long enabledThreadId) throws Exception{
        long currThreadId = Thread.currentThread().getId();
        // Any thread other than the given one fails, including every thread when the id belongs to
        // a thread that has ended.
        if(currThreadId != enabledThreadId){
            String message = "Current thread is NOT equals to enabledThreadId thread!!. Need enabledThreadId thread for execute!!!\n " +
                    "Enabled thread id = " + enabledThreadId;
            throw new Exception(message);
        }
    }


    public static void checkVisualThread() throws Exception{
        ThreadTypeEnum threadType = getCurrentThreadType();
        if(threadType != ThreadTypeEnum.VISUAL){
            throw new Exception("Current thread is not Visual (main)!!. Need Main thread for execute!!!");
        }
    }

    public static boolean isVsualThread(){
        ThreadTypeEnum threadType = getCurrentThreadType();
        boolean visual = false;
        if(threadType == ThreadTypeEnum.VISUAL){
            visual = true;
        }

        return visual;
    }

    /**
     * This gives true only for BACKGROUND.
     */
    public static boolean isBackgroundThread(){
        ThreadTypeEnum threadType = getCurrentThreadType();
        boolean background = false;
        if(threadType == ThreadTypeEnum.BACKGROUND){
            background = true;
        }

        return background;
    }
}
