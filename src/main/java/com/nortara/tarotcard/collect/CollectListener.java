/*
 * Callback the collect dialogs use to report a chosen action or a cancel.
 */
package com.nortara.tarotcard.collect;

public interface CollectListener {
    void onResult(boolean success);
    void onCancel();
}
