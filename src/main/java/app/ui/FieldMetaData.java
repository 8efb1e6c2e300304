/*
 * Both the constructor and addStructMetaDataMap have empty bodies, so building metadata or
 * registering a map stores nothing.
 */
package app.ui;

import java.util.Map;

/**
 * A field's name, requirement (1 required, 2 optional) and value type, as the records declare them
 * per class; nothing reads them back.
 */
public class FieldMetaData {
    public FieldMetaData(String fieldName, byte requirementType, FieldValueMetaData valueMetaData) {
    }

    public static void addStructMetaDataMap(Class struct, Map map) {
    }
}
