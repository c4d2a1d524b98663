/*
 * Same pattern without an argument: a lazily created singleton that calls onRefresh on each
 * registered listener.
 */
package com.evrovan.toptennews.comment.ui;

import java.util.HashSet;
import java.util.Set;

public class RefreshNotifier {
    public interface OnRefreshListener {
        void onRefresh();
    }

    private Set<OnRefreshListener> listeners = new HashSet<OnRefreshListener>();

    public static RefreshNotifier getInstance() {
        return SingletonHolder.instance;
    }

    public void addListener(OnRefreshListener listener) {
        listeners.add(listener);
    }

    public void removeListener(OnRefreshListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public void notifyRefresh() {
        // Listeners must not add or remove themselves from inside onRefresh, because changing the
        // HashSet during this loop makes its iterator throw ConcurrentModificationException.
        if (!listeners.isEmpty()) {
            for (OnRefreshListener listener : listeners) {
                listener.onRefresh();
            }
        }
    }

    private RefreshNotifier() {
    }

    private static class SingletonHolder {
        private static RefreshNotifier instance = new RefreshNotifier();
    }
}
