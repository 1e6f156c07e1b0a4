/*
 * A single app-wide event bus: send wraps each event with a tag, and toObservable filters the
 * stream by both tag and class. The subject is a serialized PublishSubject, so sends from several
 * threads are delivered one at a time, and subscribers see only events sent after they subscribe.
 */
package com.snail.jj.bus;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * 基于 RxJava 的按标签分发的事件总线
 */
public class RxBus {

    private static final RxBus INSTANCE = new RxBus();

    private final Subject<Object, Object> mBus = new SerializedSubject<>(PublishSubject.create());

    public static RxBus getInstance() {
        return INSTANCE;
    }

    /** 发送带标签的事件 */
    public void send(Object event, String tag) {
        mBus.onNext(new TagEvent(tag, event));
    }

    /** 订阅标签为 tag 且类型为 type 的事件 */
    public <T> Observable<T> toObservable(final Class<T> type, final String tag) {
        // tag must not be null because filter calls tag.equals; the isInstance check drops events
        // of other classes, so one tag can carry several event types.
        return mBus.ofType(TagEvent.class)
                .filter(e -> tag.equals(e.tag) && type.isInstance(e.event))
                .map(e -> type.cast(e.event));
    }

    private static class TagEvent {
        final String tag;
        final Object event;

        TagEvent(String tag, Object event) {
            this.tag = tag;
            this.event = event;
        }
    }
}
