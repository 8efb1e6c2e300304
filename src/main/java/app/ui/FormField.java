/*
 * Holds one header name and its value; toString renders the pair as "name: value".
 */
package app.ui;

public final class FormField {
    final String name;
    final String value;

    FormField(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public final String toString() {
        return this.name + ": " + this.value;
    }
}
