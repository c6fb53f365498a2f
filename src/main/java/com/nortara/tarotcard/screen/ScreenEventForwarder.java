/*
 * Package-private wrapper that passes each of the three screen events on to a ScreenEventListener,
 * doing nothing for an event when that listener is null.
 */
package com.nortara.tarotcard.screen;

final class ScreenEventForwarder {

    /**
     * Fixed at construction and may be null, in which case all three methods do nothing.
     */
    private final ScreenEventListener listener;

    /**
     * 创建一个转发器，参数为listener
     *
     * @param listener 监听器
     */
    ScreenEventForwarder(ScreenEventListener listener) {
        this.listener = listener;
    }

    void onPowerConnected() {
        if (null != listener) {
            listener.onPowerConnected();
        }
    }

    void onScreenOn() {
        if (null != listener) {
            listener.onScreenOn();
        }
    }

    void onUserPresent() {
        if (null != listener) {
            listener.onUserPresent();
        }
    }

    public interface ScreenEventListener {

        // 未锁屏时接通电源
        void onPowerConnected();

        // 息屏亮起屏幕
        void onScreenOn();

        // 解锁
        void onUserPresent();
    }
}
