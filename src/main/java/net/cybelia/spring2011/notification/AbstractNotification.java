/*
 * Base for app notifications. It keeps the context, title, message and large-icon resource, and
 * gets the notification manager once at construction. Subclasses build the actual Notification,
 * and show() posts it under one fixed id.
 */
package net.cybelia.spring2011.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/**
 * 通知基类：保存上下文、标题、内容和大图标，由子类生成{@link Notification}
 */
public abstract class AbstractNotification {
    /**
     * 通知id，主界面打开时取消此id的通知
     */
    public static final int NOTIFICATION_ID = 1000;

    protected Context context;
    protected NotificationManager notificationManager;
    private String title;
    private String message;
    private int largeIcon;

    public AbstractNotification(Context context, String title, String message, int largeIcon) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.largeIcon = largeIcon;
        // Looked up once here; subclasses can use this manager and context directly because both
        // are protected.
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public Context getContext() {
        return context;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public int getLargeIcon() {
        return largeIcon;
    }

    /**
     * 生成通知
     */
    public abstract Notification getNotification();

    /**
     * 显示通知
     */
    public void show() {
        // getNotification is called again on every show, and the fixed id means each new
        // notification replaces the previous one, whichever subclass posted it.
        notificationManager.notify(NOTIFICATION_ID, getNotification());
    }
}
