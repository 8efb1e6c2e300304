/*
 * A single public name field, set and read directly.
 */
package app.ui;

public class TagEntry {
    public String name;
}
