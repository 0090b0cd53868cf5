/*
 * A single shared event bus: post pushes any object into one serialized PublishRelay, and
 * toObservable gives each subscriber only the posted objects of a requested class, posted after it
 * subscribes.
 */
package com.fentera.baselibrary.bus;

import com.jakewharton.rxrelay2.PublishRelay;
import com.jakewharton.rxrelay2.Relay;

import io.reactivex.Observable;

public class RxBus {

    private static volatile RxBus instance;

    /**
     * Serializing lets post run on several threads without overlapping deliveries.
     */
    private final Relay<Object> subject = PublishRelay.create().toSerialized();

    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = SingletonHolder.instance;
                }
            }
        }
        return instance;
    }

    private static class SingletonHolder {
        private static final RxBus instance = new RxBus();
    }

    /**
     * 发送event
     */
    public void post(Object o) {
        subject.accept(o);
    }

    /**
     * 根据传递的eventType类型返回特定类型(eventType)的被观察者
     */
    public <T> Observable<T> toObservable(Class<T> eventType) {

        return subject.ofType(eventType);
    }
}
