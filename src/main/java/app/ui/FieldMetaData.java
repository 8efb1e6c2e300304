package app.ui;

import java.util.HashMap;
import java.util.Map;

/** A field's name, requirement (1 required, 2 optional) and value type; kept per record class. */
public class FieldMetaData {
    private static final Map<Class, Map> structMap = new HashMap<Class, Map>();
    public final String fieldName;
    public final byte requirementType;
    public final FieldValueMetaData valueMetaData;

    public FieldMetaData(String fieldName, byte requirementType, FieldValueMetaData valueMetaData) {
        this.fieldName = fieldName;
        this.requirementType = requirementType;
        this.valueMetaData = valueMetaData;
    }

    public static synchronized void addStructMetaDataMap(Class struct, Map map) {
        structMap.put(struct, map);
    }
}
