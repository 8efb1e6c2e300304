/*
 * Multipart body backed by an in-memory byte array, which supplies the length and writes the bytes
 * out unchanged. Callers give only the data and a file name; the MIME type is always
 * application/octet-stream.
 */
package app.ui;

import java.io.IOException;
import java.io.OutputStream;

public final class BinaryBody extends ContentBody {
    private final byte[] content;
    private final String fileName;

    /**
     * A null array is rejected here, so getContentLength and writeTo can read content without a
     * null check.
     */
    private BinaryBody(byte[] data, String mimeType, String name) {
        super(mimeType);
        if (data == null) {
            throw new IllegalArgumentException("byte[] may not be null");
        } else {
            this.content = data;
            this.fileName = name;
        }
    }

    public BinaryBody(byte[] data, String name) {
        this(data, "application/octet-stream", name);
    }

    @Override
    public final String getFileName() {
        return this.fileName;
    }

    @Override
    public final void writeTo(OutputStream out) throws IOException {
        // The whole array is written in one call, matching the length that getContentLength
        // reports.
        out.write(this.content);
    }

    @Override
    public final String getCharset() {
        // Raw bytes carry no charset, so null is returned.
        return null;
    }

    @Override
    public final String getTransferEncoding() {
        return "binary";
    }

    @Override
    public final long getContentLength() {
        return this.content.length;
    }
}
