package com.galbevel.util;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A list of listeners that may be iterated while listeners are added or removed, from any thread.
 */
public class ListenerList<T> implements Iterable<T> {

    private final CopyOnWriteArrayList<T> items = new CopyOnWriteArrayList<T>();

    public void add(T listener) {
        items.add(listener);
    }

    public void remove(T listener) {
        items.remove(listener);
    }

    public boolean contains(T listener) {
        return items.contains(listener);
    }

    /**
     * Null when the index is past the end, as a listener removed during a notification loop may
     * shorten the list.
     */
    public T get(int index) {
        Object[] snapshot = items.toArray();
        return index < snapshot.length ? (T) snapshot[index] : null;
    }

    public int size() {
        return items.size();
    }

    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }
}
