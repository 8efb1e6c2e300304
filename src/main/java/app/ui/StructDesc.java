/*
 * Immutable holder: the name is fixed by the constructor and read directly.
 */
package app.ui;

/** A struct's name; it is never put on the wire. */
public class StructDesc {
    public final String name;

    public StructDesc(String name) {
        this.name = name;
    }
}
