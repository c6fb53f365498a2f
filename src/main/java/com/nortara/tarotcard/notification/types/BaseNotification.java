/*
 * Abstract base for the notification types: it keeps the Context privately and exposes the given
 * RemoteMessage to subclasses. Each subclass must supply an id, a built Notification, and an hour
 * and minute. The default hooks mean style 0, no in-app view, no click action and not pinned, so
 * subclasses override them to opt in.
 */
package com.nortara.tarotcard.notification.types;

import android.app.Notification;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.messaging.RemoteMessage;

public abstract class BaseNotification {
    private Context context;
    protected RemoteMessage message;

    public BaseNotification(Context context, RemoteMessage message) {
        this.context = context;
        this.message = message;
    }

    public Context getContext() {
        return context;
    }

    public abstract int getId();

    public abstract Notification buildNotification();

    public abstract int getHour();

    public abstract int getMinute();

    public int getStyle() {
        return 0;
    }

    public View createView(ViewGroup parent) {
        return null;
    }

    public void onViewClick(View view) {
    }

    public boolean shouldShowView(){
        return false;
    }

    public boolean isPinned(){
        return false;
    }
}
