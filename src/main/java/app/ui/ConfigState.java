/*
 * Holds a title, label, entry list, enabled flag and extras bundle, and exposes each through final
 * overrides of the ConfigStateBase.Item accessors. Loading the class constructs one of three
 * nested classes chosen by SDK level, then a Bootstrap.
 */
package app.ui;

import android.os.Build;
import android.os.Bundle;

public final class ConfigState extends ConfigStateBase.Item {
    private String title;
    private CharSequence label;
    private CharSequence[] entries;
    private boolean enabled;
    private Bundle extras;

    static final class Api1Impl {
    }

    static final class Api16Impl {
    }

    static final class Api20Impl {
    }

    @Override
    public final String title() {
        return this.title;
    }

    @Override
    public final CharSequence label() {
        return this.label;
    }

    @Override
    public final CharSequence[] entries() {
        return this.entries;
    }

    @Override
    public final boolean enabled() {
        return this.enabled;
    }

    @Override
    public final Bundle extras() {
        return this.extras;
    }

    static {
        // Instantiate the implementation matching the platform version.
        if (Build.VERSION.SDK_INT >= 20) {
            new Api20Impl();
        } else if (Build.VERSION.SDK_INT >= 16) {
            // Reached only for levels 16 through 19, because level 20 and above took the first
            // branch; checks run from highest level down.
            new Api16Impl();
        } else {
            new Api1Impl();
        }
        // Constructed once per class initialization, after the version branch, whichever branch
        // ran.
        new Bootstrap();
    }
}
