/*
 * Wraps a Runnable as a prioritised job that holds an optional owner key only weakly.
 * checkShouldRun decides whether the work still has a live owner, and run then executes or skips
 * the runnable based on that verdict. Ordering follows priority through compareTo. Equality and
 * hashing depend only on the wrapped runnable, and toString prints the timing fields in one line.
 */
package com.tencent.qgame.component.utils.thread;

import android.os.SystemClock;

import com.tencent.qgame.component.utils.GLog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * Extending WeakReference lets the key given to the constructor be reclaimed while the job waits,
 * after which get() returns null.
 */
public class Job extends WeakReference<Object> implements Comparable<Job>, Runnable {

    public long id = 0;
    public String name;
    public int priority = 0;
    public Runnable job;
    public IThreadListener listener;
    public long addPoint = 0;
    public long cost = -1;
    public long wait = -1;

    private boolean canAutoRetrieve = false;
    /**
     * Recorded at construction because get() alone cannot tell a job built without a key from one
     * whose key was collected.
     */
    private boolean hasKey = false;
    /**
     * Verdict of the last checkShouldRun; it starts true, so a job run without any check still
     * executes.
     */
    private boolean shouldRun = true;
    public long blockingCost = -1;
    public long postCost = -1;
    public int poolNum = -1;

    public static final String TAG = "Job";


    Job(Object key, String name, int priority, Runnable runnable, IThreadListener listener, boolean canAutoRetrieve) {
        super(key);
        this.hasKey = (key != null);
        this.name = name;
        this.priority = priority;
        this.job = runnable;
        this.listener = listener;
        // Enqueue time on the uptime clock, which does not advance while the device is in deep
        // sleep.
        addPoint = SystemClock.uptimeMillis();
        this.canAutoRetrieve = canAutoRetrieve;
    }

    public boolean checkShouldRun() {
        if (canAutoRetrieve) {
            if (hasKey) {
                Object key = get();
                if (key != null) {// 闭包存在
                    try {
                        // Re-points the runnable's this$0 field, which an inner or anonymous class
                        // uses to hold its enclosing instance, at the live key; a runnable lacking
                        // that field is skipped, not run.
                        Field field = job.getClass().getDeclaredField("this$0");
                        field.setAccessible(true);
                        field.set(job, key);
                        shouldRun = true;
                    } catch (NoSuchFieldException e) {
                        shouldRun = false;
                        GLog.i(TAG, name + e + " shouldRun is false");
                    } catch (IllegalAccessException e) {
                        shouldRun = false;
                        GLog.i(TAG, name + e + " shouldRun is false");
                    }
                } else {
                    GLog.i(TAG, name + " never run, because outer object is retrieve already");
                    shouldRun = false;
                }
            } else {
                shouldRun = true;
            }
        } else {
            this.shouldRun = true;
        }
        return shouldRun;
    }

    public boolean isShouldRun() {
        return shouldRun;
    }

    @Override
    public void run() {
        if (shouldRun) {
            job.run();
        } else {
            GLog.i(TAG, name + " shouldRun is false");
        }
    }

    @Override
    public int hashCode() {
        // The hash uses only the wrapped runnable, matching equals, so two jobs around the same
        // runnable are equal whatever their name or priority.
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((job == null) ? 0 : job.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Job other = (Job) obj;
        if (job == null) {
            if (other.job != null)
                return false;
        } else if (!job.equals(other.job))
            return false;
        return true;
    }

    @Override
    public int compareTo(Job another) {
        // 比较器默认升序，返回值<0排在前面， 返回值>0, 就会排在后面
        return (this.priority > another.priority) ? -1 : 1;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(256);
        // Produces e.g. " cost=12, load|pool-2|t-id=7|priority=0|wait=3|postCost=-1".
        sb.append(" cost=").append(cost).append(", ").append(name).append("|pool-").append(poolNum).append("|t-id=").append(id)
                .append("|priority=").append(priority)
                .append("|wait=").append(wait).append("|postCost=").append(postCost);
        return sb.toString();
    }
}
