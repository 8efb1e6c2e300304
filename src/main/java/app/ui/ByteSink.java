/*
 * Holds a stream for writers; it never opens or closes it.
 */
package app.ui;

import java.io.OutputStream;

/** Where a writing Protocol puts its bytes. */
public class ByteSink {
    final OutputStream output;

    public ByteSink(OutputStream output) {
        this.output = output;
    }
}
