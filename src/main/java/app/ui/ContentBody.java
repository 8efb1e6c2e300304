/*
 * Base type for a multipart body: it keeps the MIME type and splits it into type and subtype.
 * Subclasses supply the charset, length, file name, transfer encoding and the writing of the
 * bytes.
 */
package app.ui;

import java.io.IOException;
import java.io.OutputStream;

public abstract class ContentBody {
    public final String mimeType;
    private String type;
    private String subtype;

    public ContentBody(String mimeType) {
        if (mimeType == null) {
            throw new IllegalArgumentException("MIME type may not be null");
        } else {
            this.mimeType = mimeType;
            // 47 is the character code of '/'. The split is at the first slash, so "text/plain"
            // gives "text" and "plain", "a/b/c" gives "a" and "b/c", and "text" gives subtype
            // null.
            int slash = mimeType.indexOf(47);
            if (slash != -1) {
                this.type = mimeType.substring(0, slash);
                this.subtype = mimeType.substring(slash + 1);
            } else {
                this.type = mimeType;
                this.subtype = null;
            }

        }
    }

    public abstract String getCharset();

    public abstract long getContentLength();

    public abstract String getFileName();

    public abstract String getTransferEncoding();

    public abstract void writeTo(OutputStream out) throws IOException;
}
