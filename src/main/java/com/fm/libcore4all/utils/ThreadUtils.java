/*
 * Groups thread helpers behind a lazily created shared instance: sleeps that swallow interruption,
 * polling waits that check a CountDownLatch or a Callable in fixed slices with an optional time
 * cap, listing and lookup of every live thread in the JVM's thread-group tree, and a text thread
 * dump through the platform ThreadMXBean. The bounded waits count time by adding the slice length
 * each round instead of reading the clock. They report how they ended through WaitingResultEnum.
 */
package com.fm.libcore4all.utils;

import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.core.enums.WaitingResultEnum;
import com.fm.libcore4all.core.interfaces.ThreadSleepBreaker;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ThreadUtils {

    public static ThreadUtils threadUtils = null;

    public static ThreadUtils getInstance(){
        if (threadUtils == null) {
            threadUtils = new ThreadUtils();
        }
        return threadUtils;
    }

    /**
     * Drops the shared instance so the next getInstance creates a new one, and always returns
     * null.
     */
    public static ThreadUtils reset(){
        threadUtils = null;
        return threadUtils;
    }

    private ThreadUtils(){

    }
    /**
     * Length in ms of each polling slice used by the debug wait and by the latch waits.
     */
    private final static long ONE_TIME_WAITING = 50L;
    
    /**
     * An interruption ends the sleep early without an exception; sleep clears the interrupt status
     * when it throws, so the caller cannot tell that it happened.
     */
    public void safeSleep(long millisec){
        try {
            sleepThread(millisec);
        } catch (InterruptedException ex) {
            
        }
    }
    
    /**
     * Sleeps only when useThreadSleep is true; false returns at once.
     */
    public void safeSleep(long millisec, boolean useThreadSleep){
        try {
            if(useThreadSleep){
                sleepThread(millisec);
            }            
        } catch (InterruptedException ex) {
            
        }
    } 
    
    public void yeldAsSafe(){
        try {
            Thread.yield();
        } catch (Throwable ex) {}
    }    
    
    /**
     * The product is computed in int: 5 minutes gives 300000 ms, and more than 35791 minutes
     * exceeds the int range and wraps.
     */
    public void safeSleepForMinutes(final int minutes){        
       safeSleep(minutes*60*1000);
    }
    
    /**
     * Polls with no time cap until the flag reads true; if getObject returns null, unboxing throws
     * NullPointerException.
     */
    public void waitWhenWillChangeValue(Model<Boolean> exited, int waitingInterval){
        while(!exited.getObject()){
            safeSleep(waitingInterval);
        }            
    }
    
    /**
     * exit is never set, so this blocks the calling thread for good, waking every 50 ms.
     */
    public void waitUnlimitForDebug(){
        boolean exit = false;
        while (!exit){
            safeSleep(ONE_TIME_WAITING);
        }        
    }
    
    protected void sleepThread(long millisec) throws InterruptedException {
        Thread.currentThread().sleep(millisec);
    }
    
    /**
     * All created threads while invoke this method for the same context.
     */
    private final static Comparator<Thread> THREAD_ID_COMPARATOR = createThreadComparator();
    /**
     * Climbs from the current thread's group to the root, then enumerates recursively. activeCount
     * is only an estimate, so whenever enumerate fills the array completely, threads may have been
     * left out, and the array is doubled and filled again. Null slots are dropped and the result
     * is sorted by thread id.
     */
    public List<Thread> getAllThreadForApplication(){
        //Find the root thread group
        ThreadGroup rootGroup = Thread.currentThread( ).getThreadGroup();        
        ThreadGroup parentGroup;
        while ( ( parentGroup = rootGroup.getParent() ) != null ) {
            rootGroup = parentGroup;
        }
        Thread[] threads = new Thread[rootGroup.activeCount()];
        while (rootGroup.enumerate(threads, true) == threads.length) {
            threads = new Thread[threads.length*2];
        }
        Set<Thread> uniqueThreads = new HashSet<Thread>();
        for (Thread thread : threads) {
            if (thread != null) {
                uniqueThreads.add(thread);
            }
        }
        List<Thread> result = new ArrayList<Thread>(uniqueThreads);
        Collections.sort(result, THREAD_ID_COMPARATOR);
        return result;
    }
    
   
    
    public Thread findThreadById(List<Thread> threads, long threadId){
        Thread result = null ;
        if(threads != null){
            for (Thread thread : threads) {
                if(thread.getId() == threadId){
                    result = thread;
                    break;
                }        
            }
        }
        return result;        
    }
    
    /**
     * True only when strictly more than maxInterval ms have passed: start 1000, now 1500 and max
     * 500 give a diff of 500 and false.
     */
    public boolean isNeedToBreak(long timeStart, long maxInterval){                
        boolean result = false;    
        long diff = System.currentTimeMillis()-timeStart;
        if(diff > maxInterval){
            result = true;
        }        
        return result;
    }
    
    /**
     * Waits with no time cap until the latch reaches zero; a null latch returns at once, and an
     * interruption propagates as InterruptedException.
     */
    public void awaitFtCicle(CountDownLatch countDownLatch) throws Exception{        
        if (countDownLatch != null) {
            while(countDownLatch.getCount() > 0) {
                countDownLatch.await(ONE_TIME_WAITING, TimeUnit.MILLISECONDS);
            }
        }
    }
    
    /**
     * Never throws: on failure the stack trace goes to standard error, and whatever text was
     * appended before the failure is returned.
     */
    public StringBuilder generateThreadDumpAsSafe(){
        StringBuilder threadDump = new StringBuilder("");
        try {            
            final boolean lockedMonitors = true;
            final boolean lockedSynchronizers = true;
            threadDump = new StringBuilder(System.lineSeparator());
            final ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
            for(ThreadInfo threadInfo : threadMXBean.dumpAllThreads(lockedMonitors, lockedSynchronizers)) {
                threadDump.append(threadInfo.toString());
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return threadDump;
    }
    
    public WaitingResultEnum awaitFtCicleAndMaxWaitTime(CountDownLatch countDownLatch, long maxWaitTime) throws Throwable{
        WaitingResultEnum result = awaitFtCicleAndMaxWaitTimeFtCanBreak(countDownLatch, maxWaitTime, null);
        return result;
    }
    
        /**
         * A null latch returns COUNT_DOWN_LATCH_FINISHED_AWAIT at once. Each round waits up to 50
         * ms, lets the breaker throw if it chooses, then adds 50 to currTime. With maxWaitTime
         * 120, rounds run at currTime 0, 50 and 100, so about 150 ms pass before
         * MAX_TIME_FINISHED. Because this is a do-while loop, maxWaitTime 0 still waits one slice.
         */
        public WaitingResultEnum awaitFtCicleAndMaxWaitTimeFtCanBreak(CountDownLatch countDownLatch, long maxWaitTime, ThreadSleepBreaker threadSleepBreaker) throws Throwable{
        
        WaitingResultEnum result = WaitingResultEnum.COUNT_DOWN_LATCH_FINISHED_AWAIT;
        if (countDownLatch != null) {
            long currTime = 0L;
            do {
                if (countDownLatch.getCount() <= 0){
                    return result;
                }
                countDownLatch.await(ONE_TIME_WAITING, TimeUnit.MILLISECONDS);                                
                if (threadSleepBreaker != null) {
                    threadSleepBreaker.throwHandledStopThreadExceptionIfNecessary();
                }
                if (countDownLatch.getCount() <= 0){                    
                    result = WaitingResultEnum.COUNT_DOWN_LATCH_FINISHED_AWAIT;
                    return result;
                }                                                                
                currTime += ONE_TIME_WAITING;
            }while (currTime <= maxWaitTime);                        
            result = WaitingResultEnum.MAX_TIME_FINISHED;
        }
        return result;
    }    
    
    
    
    public WaitingResultEnum awaitFtCicleAndMaxWaitTime(Callable<Boolean> callableNeedFalseToExit, long maxWaitTimeMs) throws Exception{        
        WaitingResultEnum result = awaitFtCicleIntervalAndMaxWaitTime(callableNeedFalseToExit, ONE_TIME_WAITING, maxWaitTimeMs);
        return result;
    }    
    
   
    
    /**
     * The wait continues while callableNeedFalseToExit returns true and ends when it returns
     * false; it is called twice per round. A null callable returns COUNT_DOWN_LATCH_FINISHED_AWAIT
     * at once. With oneTimeWaitingMs 0, currTime never advances, so only a false result ends the
     * loop. Exceptions from call propagate.
     */
    public WaitingResultEnum awaitFtCicleIntervalAndMaxWaitTime(Callable<Boolean> callableNeedFalseToExit, long oneTimeWaitingMs, long maxWaitTimeMs) throws Exception{                
        WaitingResultEnum result = WaitingResultEnum.COUNT_DOWN_LATCH_FINISHED_AWAIT;
        if (callableNeedFalseToExit != null) {            
            long currTime = 0L;
            do {                
                if (!callableNeedFalseToExit.call()){
                    return result;
                }
                safeSleep(oneTimeWaitingMs);
                if (!callableNeedFalseToExit.call()){                   
                    result = WaitingResultEnum.COUNT_DOWN_LATCH_FINISHED_AWAIT;
                    return result;
                }                                            
                currTime += oneTimeWaitingMs;
            }while (currTime <= maxWaitTimeMs);            
            result = WaitingResultEnum.MAX_TIME_FINISHED;
        }
        return result;
    } 
    
    public long determineDiffMs(long startTimeMs){
        long endTimeMs = System.currentTimeMillis();            
        long diffMs = endTimeMs - startTimeMs;
        return diffMs;
    }
    
    
    /**
     * Orders threads by ascending id; if either thread is null, the pair counts as equal.
     */
    private static Comparator<Thread> createThreadComparator(){
        Comparator<Thread> threadComparator = new Comparator<Thread>() {
                @Override
                public int compare(Thread thread1, Thread thread2) {
                    int result = 0;
                    if(thread1 != null && thread2 != null){
                        Long id1 = thread1.getId();
                        Long id2 = thread2.getId();
                        if(id1 != null && id2 != null){
                            result = Long.compare(id1, id2);
                        }
                    }            
                    return result;
                }
            };
    return threadComparator;
    }
}
