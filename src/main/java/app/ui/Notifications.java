/*
 * Wraps Notification.Builder so that four setters return the subclass type. Only setSmallIcon,
 * setContentTitle, setContentText and setContentIntent are overridden; any other inherited setter
 * returns plain Notification.Builder, so calling one in a chain ends the chain's typing as this
 * Builder.
 */
package app.ui;

import android.app.Notification;
import android.content.Context;

/**
 * Notification helpers.
 */
public final class Notifications {

    /**
     * Notification.Builder whose setters return this type, so the callers' chains keep it.
     */
    public static class Builder extends Notification.Builder {
        public Builder(Context context) {
            super(context);
        }

        @Override
        public Builder setSmallIcon(int icon) {
            super.setSmallIcon(icon);
            return this;
        }

        @Override
        public Builder setContentTitle(CharSequence title) {
            super.setContentTitle(title);
            return this;
        }

        @Override
        public Builder setContentText(CharSequence text) {
            super.setContentText(text);
            return this;
        }

        @Override
        public Builder setContentIntent(android.app.PendingIntent intent) {
            super.setContentIntent(intent);
            return this;
        }
    }
}
