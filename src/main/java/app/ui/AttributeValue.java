package app.ui;

/** A PropertyValue built from an event attribute (AttributeEvent). */
public class AttributeValue extends PropertyValue {
}
