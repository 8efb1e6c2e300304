/*
 * Serializable record of a session's name, category and attributes, with a timestamp taken when
 * the object is created.
 */
package app.ui;

import java.io.Serializable;
import java.util.HashMap;

public final class SessionData implements Serializable {
    public String name;
    public String category;
    public HashMap attributes;
    public long timestamp = System.currentTimeMillis();
}
