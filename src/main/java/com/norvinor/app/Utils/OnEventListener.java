package com.norvinor.app.Utils;

/**
 * Result callback of the Syncing tasks. Both methods are called on the UI thread, because the
 * callers update views and dialogs in them.
 */
public interface OnEventListener<T> {
    void onSuccess(T object);

    void onFailure(Exception e);
}
