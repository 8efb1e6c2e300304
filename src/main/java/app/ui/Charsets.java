/*
 * Shared US-ASCII charset that encodes multipart delimiters and header text.
 */
package app.ui;

import java.nio.charset.Charset;

public final class Charsets {
    public static final Charset US_ASCII = Charset.forName("US-ASCII");
}
