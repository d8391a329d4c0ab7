/*
 * Event bus built on RxJava subjects, with three shared instances picked by type constant. Publish
 * delivers only events posted after a subscriber joins, and replay re-sends every earlier event to
 * new subscribers. Behavior keeps one subject per event class simple name, so a late subscriber
 * gets the latest event of that name. post pushes an object into the matching subject, and
 * toObservable returns that subject filtered to the requested class. Subjects are wrapped in
 * SerializedSubject so onNext calls from several threads are delivered one at a time.
 */
package com.tencent.qgame.component.utils;

import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;
import rx.subjects.ReplaySubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * 事件总线
 * <p>
 * 基于rxjava
 */
public class RxBus {


    /**
     * 事件总线，直接发布消息，如果消息接受方在消息发布后再注册那么将收不到消息
     */
    public static final int TYPE_PUBLISH = 0;

    /**
     * 缓存之前的消息，如果消息接受方在消息发布后再注册那么将收到之前的消息。并且只缓存最后一个同自己GenericType一样的消息
     */
    public static final int TYPE_BEHAVIOR = 1;

    /**
     * 缓存之前的消息，如果消息接受方在消息发布后再注册那么将收到之前的消息。
     */
    public static final int TYPE_REPLY = 2;

    /**
     * 区分bus类型
     */
    private int mType;

    /**
     * type为1的时候使用
     */
    private ConcurrentHashMap<String, Subject> mBehaviorMap;


    /**
     * subject变量
     */
    private Subject bus;

    // PublishSubject只会把在订阅发生的时间点之后来自原始Observable的数据发射给观察者
    private RxBus() {
        // mType keeps its default 0 here, which equals TYPE_PUBLISH.
        bus = new SerializedSubject<>(PublishSubject.create());
    }

    private RxBus(int type) {
        mType = type;
        switch (type) {
            case TYPE_PUBLISH:
                bus = new SerializedSubject<>(PublishSubject.create());
                break;
            case TYPE_BEHAVIOR:
                // The behavior type leaves bus null, so every behavior path must use mBehaviorMap
                // instead.
                mBehaviorMap = new ConcurrentHashMap<>();
                break;
            case TYPE_REPLY:
                bus = new SerializedSubject<>(ReplaySubject.create());
                break;
            default:
                // Any other value, e.g. 7, becomes a publish bus.
                mType = TYPE_PUBLISH;
                bus = new SerializedSubject<>(PublishSubject.create());
                break;
        }
    }

    /**
     * Holder idiom: the JVM builds all three instances, under its class-init lock, the first time
     * any of them is accessed.
     */
    private static class SingletonHolder {
        private static final RxBus PUBLISH_INSTANCE = new RxBus(TYPE_PUBLISH);
        private static final RxBus BEHAVIOR_INSTANCE = new RxBus(TYPE_BEHAVIOR);
        private static final RxBus REPLAY_INSTANCE = new RxBus(TYPE_REPLY);
    }

    /**
     * 获取单例
     */
    public static RxBus getInstance() {
        return SingletonHolder.PUBLISH_INSTANCE;
    }

    public static RxBus getInstance(int type) {
        RxBus bus;
        switch (type) {
            case TYPE_PUBLISH:
                bus = SingletonHolder.PUBLISH_INSTANCE;
                break;
            case TYPE_BEHAVIOR:
                bus = SingletonHolder.BEHAVIOR_INSTANCE;
                break;
            case TYPE_REPLY:
                bus = SingletonHolder.REPLAY_INSTANCE;
                break;
            default:
                bus = SingletonHolder.PUBLISH_INSTANCE;
                break;
        }
        return bus;
    }

    /**
     * 发送事件 SubjectObserver，可当作观察者也可当被观察者使用
     */
    public void post(Object object) {
        // Null events are dropped without error.
        if (object != null) {
            if (mType == TYPE_BEHAVIOR) {
                // Keyed by the posted object's simple name, so a subclass event is stored under
                // its own name, not under its parent's.
                Subject subject = mBehaviorMap.get(object.getClass().getSimpleName());
                if (subject == null) {
                    // putIfAbsent keeps the subject of whichever thread got there first.
                    Subject created = new SerializedSubject<>(BehaviorSubject.create());
                    // putIfAbsent returns the subject another thread already stored, or null if
                    // ours went in.
                    subject = mBehaviorMap.putIfAbsent(object.getClass().getSimpleName(), created);
                    subject = subject != null ? subject : created;
                }
                subject.onNext(object);
            } else {
                // Publish and replay buses share one subject for all event types.
                bus.onNext(object);
            }
        }
    }

    /**
     * 返回指定类型的Observable实例。
     */
    public <T> Observable<T> toObservable(Class<T> eventType) {
        Subject subject = bus;
        if (mType == TYPE_BEHAVIOR) {
            // Same key rule as post, so subscribing before any post creates the subject that later
            // posts reuse.
            subject = mBehaviorMap.get(eventType.getSimpleName());
            if (subject == null) {
                Subject created = new SerializedSubject<>(BehaviorSubject.create());
                subject = mBehaviorMap.putIfAbsent(eventType.getSimpleName(), created);
                subject = subject != null ? subject : created;
            }
        }
        // Filtering is needed because a shared subject carries every type; e.g.
        // toObservable(String.class) skips Integer events, and the cast after it cannot fail.
        return subject.filter(new Func1<Object, Boolean>() {
            @Override
            public Boolean call(Object o) {
                return eventType.isInstance(o);
            }
        }).cast(eventType);
    }
}
