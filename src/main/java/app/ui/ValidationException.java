/*
 * A CodecException subtype, so handlers of CodecException also catch it.
 */
package app.ui;

/** A required field is missing. */
public class ValidationException extends CodecException {
    public ValidationException(String message) {
        super(message);
    }
}
