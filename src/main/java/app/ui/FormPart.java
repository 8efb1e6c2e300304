/*
 * Immutable pair of a part's header and body, both set once in the constructor and exposed as
 * public final fields.
 */
package app.ui;

/**
 * One part of a MultipartEntity: its header lines and its content.
 */
public final class FormPart {
    public final PartHeader header;
    public final ContentBody body;

    public FormPart(PartHeader header, ContentBody body) {
        this.header = header;
        this.body = body;
    }
}
