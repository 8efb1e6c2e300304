package app.ui;

/** The "mName" property TagFilter keeps. */
public class TagValue {
}
