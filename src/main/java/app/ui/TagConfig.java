/*
 * Raw Map and List types, so element types are not checked at compile time.
 */
package app.ui;

import java.util.List;
import java.util.Map;

/** What TagFilter.bind reads: named properties and a list of TagEntry. */
public class TagConfig {
    public Map properties;
    public List entries;
}
