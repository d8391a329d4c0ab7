/*
 * Tests the three RxBus flavours. Two Tick events and a String are posted before subscribing and
 * one Tick after, then the test checks which Tick numbers the late subscriber sees. A publish bus
 * gives only later events. A behaviour bus adds the last earlier event of the subscribed type, and
 * a replay bus gives every earlier event of that type. A last test races two subscribers on a
 * behaviour bus for a type with no entry yet.
 */
package com.tencent.qgame.component.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.atomic.AtomicInteger;

import rx.functions.Action1;

public class RxBusTest {

    static class Tick { final int n; Tick(int n) { this.n = n; } }

    private static List<Integer> lateTicks(RxBus bus) {
        bus.post(new Tick(1));
        // A different type in between shows that the replayed and last-event values are kept per
        // class.
        bus.post("other type");
        bus.post(new Tick(2));
        final List<Integer> seen = new ArrayList<>();
        bus.toObservable(Tick.class).subscribe(new Action1<Tick>() {
            @Override public void call(Tick tick) { seen.add(tick.n); }
        });
        bus.post(new Tick(3));
        return seen;
    }

    @Test
    public void publishBusGivesLateSubscriberOnlyNewEvents() {
        // getInstance() with no argument is the publish bus.
        assertEquals("[3]", lateTicks(RxBus.getInstance()).toString());
    }

    @Test
    public void behaviourBusGivesLastEventOfItsType() {
        assertEquals("[2, 3]", lateTicks(RxBus.getInstance(RxBus.TYPE_BEHAVIOR)).toString());
    }

    @Test
    public void replayBusGivesAllEventsOfItsType() {
        assertEquals("[1, 2, 3]", lateTicks(RxBus.getInstance(RxBus.TYPE_REPLY)).toString());
    }

    @Test
    public void behaviourBusSubscribersRacingForANewTypeAllGetItsEvents() throws Exception {
        final RxBus bus = RxBus.getInstance(RxBus.TYPE_BEHAVIOR);
        // mBehaviorMap is reached by reflection so each round can remove the "Tick" entry and make
        // the type new again.
        Field subjects = RxBus.class.getDeclaredField("mBehaviorMap");
        subjects.setAccessible(true);
        for (int round = 0; round < 2000; round++) {
            ((Map<?, ?>) subjects.get(bus)).remove("Tick");
            final CyclicBarrier start = new CyclicBarrier(2);
            final AtomicInteger seen = new AtomicInteger();
            // Both threads wait on the barrier so that their subscribe calls start at the same
            // moment.
            Runnable subscriber = () -> {
                try {
                    start.await();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                bus.toObservable(Tick.class).subscribe(tick -> seen.incrementAndGet());
            };
            Thread other = new Thread(subscriber);
            other.start();
            subscriber.run();
            other.join();
            // Posted after both subscriptions finished, so each subscriber should count it once.
            bus.post(new Tick(round));
            // A count of two means both racing subscribers ended up on the same stream; 2000
            // rounds give a lost subscription many chances to show.
            assertEquals("round " + round, 2, seen.get());
        }
    }
}
