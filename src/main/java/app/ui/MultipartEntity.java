/*
 * Writes a multipart body: each part is framed by a boundary line, followed by its header lines, a
 * blank line, its content and a line break, and the body ends with a closing boundary. All
 * delimiters are held as ready-encoded US-ASCII byte buffers. writeTo does the writing.
 * getContentLength adds up the part lengths and then runs writeTo without content to count the
 * framing bytes. The mode field selects how many header lines each part writes.
 */
package app.ui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.util.ByteArrayBuffer;

public final class MultipartEntity {
    private static final ByteArrayBuffer CRLF;
    private static final ByteArrayBuffer DASHES = encode(Charsets.US_ASCII, "--");
    private static final ByteArrayBuffer COLON_SPACE;
    private final String subtype;
    private final Charset charset;
    private final String boundary;
    public final ArrayList parts;
    private int mode;

    /**
     * Copies only the bytes between the buffer's position and its limit, so any unused capacity in
     * the encoder's backing array is left out.
     */
    private static ByteArrayBuffer encode(Charset charset, String string) {
        ByteBuffer encoded = charset.encode(CharBuffer.wrap(string));
        ByteArrayBuffer bab = new ByteArrayBuffer(encoded.remaining());
        bab.append(encoded.array(), encoded.position(), encoded.remaining());
        return bab;
    }

    /**
     * Writes a single header line as name, ": ", value and CRLF, each encoded with the given
     * charset.
     */
    private static void writeField(FormField field, Charset charset, OutputStream out) throws IOException {
        ByteArrayBuffer b = encode(charset, field.name);
        out.write(b.buffer(), 0, b.length());
        b = COLON_SPACE;
        out.write(b.buffer(), 0, b.length());
        b = encode(charset, field.value);
        out.write(b.buffer(), 0, b.length());
        b = CRLF;
        out.write(b.buffer(), 0, b.length());
    }

    public MultipartEntity(String subtype, String boundary) {
        if (boundary == null) {
            throw new IllegalArgumentException("Multipart boundary may not be null");
        } else {
            this.subtype = subtype;
            this.charset = Charsets.US_ASCII;
            this.boundary = boundary;
            this.parts = new ArrayList();
            // Mode 1, which writes every header line, is the default.
            this.mode = 1;
        }
    }

    /**
     * Writes, for each part, "--boundary" CRLF, the headers, CRLF, the content only when
     * writeContent is true, and CRLF. It then writes "--boundary--" CRLF. With boundary "xyz" and
     * no parts, the output is the 9 bytes "--xyz--\r\n".
     */
    final void writeTo(int mode, OutputStream out, boolean writeContent) throws IOException {

        ByteArrayBuffer b = encode(this.charset, this.boundary);
        Iterator i = this.parts.iterator();

        while (i.hasNext()) {
            FormPart part = (FormPart) i.next();
            ByteArrayBuffer field = DASHES;
            out.write(field.buffer(), 0, field.length());
            out.write(b.buffer(), 0, b.length());
            field = CRLF;
            out.write(field.buffer(), 0, field.length());
            PartHeader header = part.header;
            // Mode 1 writes every header line, 2 only Content-Disposition and, for a file, Content-Type.
            switch (mode) {
                case 1: {
                    Iterator it = header.iterator();

                    while (it.hasNext()) {
                        FormField headerField = (FormField) it.next();
                        String text = headerField.name;
                        ByteArrayBuffer encoded = encode(Charsets.US_ASCII, text);
                        out.write(encoded.buffer(), 0, encoded.length());
                        encoded = COLON_SPACE;
                        out.write(encoded.buffer(), 0, encoded.length());
                        text = headerField.value;
                        encoded = encode(Charsets.US_ASCII, text);
                        out.write(encoded.buffer(), 0, encoded.length());
                        field = CRLF;
                        out.write(field.buffer(), 0, field.length());
                    }
                    break;
                }

                case 2: {
                    writeField(part.header.getField("Content-Disposition"), this.charset, out);
                    if (part.body.getFileName() != null) {
                        writeField(part.header.getField("Content-Type"), this.charset, out);
                    }
                    break;
                }
            }

            // This CRLF ends the header block, so it is written even when the part has no headers.
            field = CRLF;
            out.write(field.buffer(), 0, field.length());
            if (writeContent) {
                part.body.writeTo(out);
            }

            field = CRLF;
            out.write(field.buffer(), 0, field.length());
        }

        ByteArrayBuffer field = DASHES;
        out.write(field.buffer(), 0, field.length());
        out.write(b.buffer(), 0, b.length());
        field = DASHES;
        out.write(field.buffer(), 0, field.length());
        field = CRLF;
        out.write(field.buffer(), 0, field.length());

    }

    /**
     * Returns -1 as soon as any part reports a negative, meaning unknown, length; otherwise it
     * returns the sum of the part lengths plus the framing. For example, one 100-byte part with
     * 150 framing bytes gives 250.
     */
    public final long getContentLength() {
        long total = 0L;
        Iterator i = this.parts.iterator();

        long partLength;
        do {
            if (!i.hasNext()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();

                try {
                    // Measures the headers and boundaries without the part contents.
                    this.writeTo(this.mode, out, false);
                    return total + out.toByteArray().length;
                } catch (IOException e) {
                    return -1L;
                }
            }

            ContentBody body = ((FormPart) i.next()).body;
            partLength = body.getContentLength();
            total += partLength;
        } while (partLength >= 0L);

        return -1L;
    }

    static {
        CRLF = encode(Charsets.US_ASCII, "\r\n");
        COLON_SPACE = encode(Charsets.US_ASCII, ": ");
    }


}
