/*
 * Lets callers show a mask with app entries or hide it.
 */
package app.ui;

import java.util.List;

public interface MaskCallback
{
    public abstract boolean hide(String message);

    public abstract boolean show(List<AppEntry> itemsList, double totalMilis);
}
