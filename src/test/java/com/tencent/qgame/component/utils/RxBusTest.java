package com.tencent.qgame.component.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class RxBusTest {

    static class Tick { final int n; Tick(int n) { this.n = n; } }

    private static List<Integer> lateTicks(RxBus bus) {
        bus.post(new Tick(1));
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
}
