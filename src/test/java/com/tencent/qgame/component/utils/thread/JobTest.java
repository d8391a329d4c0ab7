/*
 * Tests Job ordering and how a job with a key rebinds its Runnable. Jobs in a PriorityQueue come
 * out highest priority first. With the last constructor flag true, the job runs its Runnable with
 * the key as the outer instance. It declines to run when the key has been garbage collected, or
 * when the Runnable has no outer instance, as with a lambda.
 */
package com.tencent.qgame.component.utils.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;

@RunWith(RobolectricTestRunner.class)
public class JobTest {

    /**
     * Static so that inner Runnables of any Owner can record into it; it is cleared at the start
     * of each test.
     */
    static final List<String> ran = new ArrayList<>();

    static class Owner {
        final String name;
        Owner(String name) { this.name = name; }
        /**
         * An anonymous inner class, so the Runnable holds its Owner as the outer instance that Job
         * can replace.
         */
        Runnable task() {
            return new Runnable() {
                @Override public void run() { ran.add(name); }
            };
        }
    }

    @Test
    public void higherPriorityRunsFirst() {
        ran.clear();
        PriorityQueue<Job> queue = new PriorityQueue<>();
        queue.add(new Job(null, "low", 1, new Owner("low").task(), null, false));
        queue.add(new Job(null, "high", 9, new Owner("high").task(), null, false));
        queue.add(new Job(null, "mid", 5, new Owner("mid").task(), null, false));
        while (!queue.isEmpty()) {
            Job job = queue.poll();
            job.checkShouldRun();
            job.run();
        }
        // Priorities 9, 5 and 1 come out in that order, whatever order they were added in.
        assertEquals("[high, mid, low]", ran.toString());
    }

    @Test
    public void liveKeyBecomesTheRunnablesOuterInstance() {
        ran.clear();
        Owner key = new Owner("key");
        // Created by "creator" but expected to run with the key's name, which shows the outer
        // instance was swapped.
        Job job = new Job(key, "rebind", 0, new Owner("creator").task(), null, true);
        assertTrue(job.checkShouldRun());
        job.run();
        assertEquals("[key]", ran.toString());
    }

    @Test
    public void collectedKeyOrNoOuterInstanceStopsTheJob() throws Exception {
        ran.clear();
        Job collected = new Job(new Owner("gone"), "collected", 0, new Owner("creator").task(), null, true);
        // Up to 50 gc attempts 10 ms apart, stopping once get() returns null, meaning the key was
        // collected; gc is never guaranteed to collect.
        for (int i = 0; i < 50 && collected.get() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        assertFalse(collected.checkShouldRun());
        // run is still called to show that it adds nothing once checkShouldRun has returned false.
        collected.run();

        Owner key = new Owner("key");
        // The lambda has no outer instance to swap for the key, so the job must not run.
        Job lambda = new Job(key, "lambda", 0, () -> ran.add("lambda"), null, true);
        assertFalse(lambda.checkShouldRun());
        lambda.run();
        assertEquals("[]", ran.toString());
    }
}
