/*
 * Holds only the nested abstract Item; a subclass must supply the title, label, entries, enabled
 * flag and extras of one entry.
 */
package app.ui;

import android.os.Bundle;

/**
 * Base of ConfigState: a titled entry with choices and extras.
 */
public final class ConfigStateBase {

    public abstract static class Item {
        public abstract String title();

        public abstract CharSequence label();

        public abstract CharSequence[] entries();

        public abstract boolean enabled();

        public abstract Bundle extras();
    }
}
