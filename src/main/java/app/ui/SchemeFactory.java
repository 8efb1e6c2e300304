/*
 * Builds a Scheme on request; SchemeRegistry stores one factory per scheme class.
 */
package app.ui;

public interface SchemeFactory {
    Scheme getScheme();
}
