/*
 * Base type for filters that collect, from a TagConfig, the entries whose name matches the
 * filter's own name, and that keep the config's "mName" property as tag.
 */
package app.ui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class TagFilter {
    TagValue tag;
    ArrayList items;
    private final int defaultSize = 10;
    private final int maxSize = 20;
    final String name;

    public TagFilter(String name) {
        this.name = name;
    }

    /**
     * Each call appends matching entries again, so binding twice adds duplicates. A null or empty
     * entry list leaves items as it was, which may still be null. A null filter name throws when
     * equals is called on it.
     */
    public final void bind(TagConfig data) {
        this.tag = (TagValue) data.properties.get("mName");
        List list = data.entries;
        if (list != null && list.size() > 0) {
            if (this.items == null) {
                this.items = new ArrayList();
            }

            Iterator iter = list.iterator();

            while (iter.hasNext()) {
                TagEntry item = (TagEntry) iter.next();
                if (this.name.equals(item.name)) {
                    this.items.add(item);
                }
            }

        }
    }

    public abstract String getKey();

}
