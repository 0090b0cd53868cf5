package com.fentera.baselibrary.bus;

import a.a.l;
import com.a.a.b_2;
import com.a.a.c_2;

public class RxBus {

    private static volatile RxBus instance;

    private final c_2<Object> subject = b_2.a().b();

    /**
     * The holder class is initialised once by the JVM, so this is lazy and thread-safe and every
     * caller receives the same bus.
     */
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
        subject.a(o);
    }

    /**
     * 根据传递的eventType类型返回特定类型(eventType)的被观察者
     */
    public <T> l<T> toObservable(Class<T> eventType) {

        return subject.ofType(eventType);
    }
}
