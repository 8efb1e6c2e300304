/*
 * Builds an event record from a name, an attribute map, a duration and an acc count, and files it
 * into an EventBatch. The constructor converts up to ten attribute values into AttributeValue
 * objects, stamping the current time and marking bits in the isset bitfield as fields are filled.
 * addTo then places the event in the batch group whose key matches, creating that group and its
 * event list on first use. Two static helpers build a SessionData record and join two strings.
 */
package app.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class AttributeEvent extends EventRecord implements BatchItem {
    /**
     * attributes must not be null. An empty map gives empty properties. An acc below 1 is
     * stored as 1, and duration is kept, with bit 0 set, only when positive.
     */
    public AttributeEvent(String name, Map<String, Object> attributes, long duration, int acc) {
        this.name = name;
        this.ts = System.currentTimeMillis();
        // Bit 2 is marked right after ts is assigned.
        this.__isset_bitfield = AppConfig.setBit(this.__isset_bitfield, 2);
        if (attributes.size() > 0) {
            int count = 0;
            Iterator attrs = attributes.entrySet().iterator();
            HashMap attributeMap = new HashMap();
            // At most ten usable attributes are kept.
            while (count < 10 && attrs.hasNext()) {
                Map.Entry entry = (Map.Entry) attrs.next();
                // Entries whose value is none of the handled types, such as a Boolean or null,
                // reach no setter.
                AttributeValue attrValue = new AttributeValue();
                Object val = entry.getValue();
                if (val instanceof String) {
                    attrValue.setStringValue((String) val);
                } else if (val instanceof Long) {
                    attrValue.setLongValue((Long) val);
                } else if (val instanceof Integer) {
                    attrValue.setLongValue((long) (Integer) val);
                } else if (val instanceof Float) {
                    // Float and Double are truncated toward zero, so 2.9 becomes 2 and -2.9
                    // becomes -2; a NaN becomes 0.
                    attrValue.setLongValue(((Float) val).longValue());
                } else if (val instanceof Double) {
                    attrValue.setLongValue((long) (double) (Double) val);
                }

                // Only entries that end up set count toward the limit of ten, so skipped entries
                // do not use up a slot.
                if (attrValue.isSet()) {
                    attributeMap.put((String) entry.getKey(), attrValue);
                    ++count;
                }
            }

            this.properties = attributeMap;
        } else {
            this.properties = new HashMap();
        }

        // Bit 1 is marked in every case, since acc always ends up with a value of at least 1.
        this.acc = acc > 0 ? acc : 1;
        this.__isset_bitfield = AppConfig.setBit(this.__isset_bitfield, 1);
        // A duration of zero or less leaves both the duration field and bit 0 untouched.
        if (duration > 0L) {
            this.duration = duration;
            this.__isset_bitfield = AppConfig.setBit(this.__isset_bitfield, 0);
        }

    }

    /**
     * The attributes map is stored as given, and the record's timestamp comes from its field
     * initializer at creation.
     */
    public static SessionData newSessionData(String sessionId, String category, HashMap attributes) {
        SessionData sessData = new SessionData();
        sessData.name = sessionId;
        sessData.category = category;
        sessData.attributes = attributes;
        return sessData;

    }

    /**
     * String.valueOf and append both turn null into the text "null", so concat(null, "x") gives
     * "nullx".
     */
    public static String concat(String str1, String second) {
        return new StringBuilder(String.valueOf(str1)).append(second).toString();
    }

    @Override
    public final void addTo(EventBatch batch, String key) {
        // Scans the groups in order and stops at the first one whose key equals key; key must be
        // non-null because equals is called on it.
        EventGroup group = null;
        boolean eventFound = false;
        int eventsSize = 0;
        if (batch.groups != null) {
            eventsSize = batch.groups.size();
        }

        if (eventsSize > 0) {
            Iterator i = batch.groups.iterator();

            while (true) {
                if (!i.hasNext()) {
                    break;
                }

                group = (EventGroup) i.next();
                if (key.equals(group.key)) {
                    eventFound = true;
                    break;
                }
            }
        }

        // When the scan finds no match, group still points at the last group visited, so it must
        // be replaced here.
        if (!eventFound) {
            group = new EventGroup();
            group.key = key;
            if (batch.groups == null) {
                batch.groups = new ArrayList();
            }

            batch.groups.add(group);
        }

        if (group.events == null) {
            group.events = new ArrayList();
        }

        // Appending the same event twice leaves it in the list twice.
        group.events.add(this);
    }
}
