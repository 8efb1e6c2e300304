/*
 * Static map from a scheme class to a factory that makes PropertyValue's matching union scheme,
 * filled once when the class loads.
 */
package app.ui;

import java.util.HashMap;
import java.util.Map;

/** PropertyValue's scheme factories, keyed by scheme class. */
public final class SchemeRegistry {
    /**
     * Raw map keyed by StandardScheme.class and TupleScheme.class; each getScheme call returns a
     * new scheme instance.
     */
    public static final Map schemeFactories = new HashMap();

    static {
        schemeFactories.put(StandardScheme.class, new SchemeFactory() {
            @Override
            public Scheme getScheme() {
                return new PropertyValue.UnionStandardScheme();
            }
        });
        schemeFactories.put(TupleScheme.class, new SchemeFactory() {
            @Override
            public Scheme getScheme() {
                return new PropertyValue.UnionTupleScheme();
            }
        });
    }
}
