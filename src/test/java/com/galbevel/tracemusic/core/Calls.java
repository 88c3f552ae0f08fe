package com.galbevel.tracemusic.core;

import com.galbevel.tracemusic.TestSupport;
import com.galbevel.tracemusic.core.login.LoginType;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Listeners for the manager tests: each proxy made by {@link #as} notes every call it gets, by method
 * name with its arguments.
 */
class Calls {

    private final List<Object[]> log = new CopyOnWriteArrayList<Object[]>();
    private final Map<String, Consumer<Object[]>> actions = new HashMap<String, Consumer<Object[]>>();

    <T> T as(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "toString":
                    return type.getSimpleName();
            }
            log.add(new Object[]{method.getName(), args});
            if (actions.containsKey(method.getName())) {
                actions.get(method.getName()).accept(args);
            }
            return null;
        }));
    }

    /** Runs the action on each call of that name, after noting it. */
    Calls onCall(String name, Consumer<Object[]> action) {
        actions.put(name, action);
        return this;
    }

    /** The arguments of each call of that name, in order. */
    List<Object[]> of(String name) {
        List<Object[]> found = new ArrayList<Object[]>();
        for (Object[] call : log) {
            if (call[0].equals(name)) {
                found.add((Object[]) call[1]);
            }
        }
        return found;
    }

    /** Runs the main looper until a call of that name came; its arguments. */
    Object[] await(String name) {
        TestSupport.await(() -> !of(name).isEmpty());
        return of(name).get(0);
    }

    /** Registers a new account on the manager's server, logs in with it and gives its user id. */
    static long login(TraceMusicManager manager, String email) {
        Calls calls = new Calls();
        UsageListener listener = calls.as(UsageListener.class);
        manager.addUsageListener(listener);
        manager.register(LoginType.Local, email, "secret1", "27820000001", null);
        manager.login(LoginType.Local, email, "secret1", "key");
        long userId = (Long) calls.await("onLoginCompleted")[1];
        manager.removeUsageListener(listener);
        return userId;
    }
}
