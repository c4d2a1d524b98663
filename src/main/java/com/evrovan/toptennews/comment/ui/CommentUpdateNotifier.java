/*
 * Process-wide singleton that tells registered listeners a news item's comments changed, passing
 * the item's id. The holder class creates the instance on the first getInstance call. Listeners
 * are kept in a HashSet, so adding one twice registers it only once, and the call order is
 * unspecified.
 */
package com.evrovan.toptennews.comment.ui;

import java.util.HashSet;
import java.util.Set;

public class CommentUpdateNotifier {
    public interface OnCommentChangedListener {
        void onCommentChanged(String newsId);
    }

    private Set<OnCommentChangedListener> listeners = new HashSet<OnCommentChangedListener>();

    public static CommentUpdateNotifier getInstance() {
        return SingletonHolder.instance;
    }

    public void addListener(OnCommentChangedListener listener) {
        listeners.add(listener);
    }

    public void removeListener(OnCommentChangedListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public void notifyListeners(String newsId) {
        for (OnCommentChangedListener listener : listeners) {
            listener.onCommentChanged(newsId);
        }
    }

    private CommentUpdateNotifier() {
    }

    private static class SingletonHolder {
        private static CommentUpdateNotifier instance = new CommentUpdateNotifier();
    }
}
