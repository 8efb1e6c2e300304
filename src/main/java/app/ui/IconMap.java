/*
 * Static lookup from icon name to glyph text, filled once when the class loads; getIcons returns
 * the live map itself, so a caller's put or remove changes it for every other user.
 */
package app.ui;

import java.util.HashMap;
import java.util.Map;

/**
 * Font Awesome icon names to their glyphs in assets/iconfonts/fontawesome-webfont.ttf.
 */
public final class IconMap {
    private static final HashMap<String, CharSequence> icons = new HashMap<String, CharSequence>();

    static {
        icons.put("fa-envelope-o", "\uf003");
        icons.put("fa-info-circle", "\uf05a");
        icons.put("fa-exclamation-triangle", "\uf071");
    }

    public static Map<String, CharSequence> getIcons() {
        return icons;
    }
}
