// Stand-in for the com.ihs framework's in-process notification center: observers by name,
// called on the posting thread.
package com.ihs.commons.e;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class a_2 {

    private static final Map<String, List<c>> observers = new ConcurrentHashMap<>();

    /** Posts a notification without a payload. */
    public static void a(String name) {
        List<c> list = observers.get(name);
        if (list != null) {
            for (c observer : list) {
                observer.a(name, null);
            }
        }
    }

    public static void a(String name, c observer) {
        List<c> list = observers.get(name);
        if (list == null) {
            observers.putIfAbsent(name, new CopyOnWriteArrayList<c>());
            list = observers.get(name);
        }
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    /** Removes the observer from every name. */
    public static void a(c observer) {
        for (List<c> list : observers.values()) {
            list.remove(observer);
        }
    }
}
