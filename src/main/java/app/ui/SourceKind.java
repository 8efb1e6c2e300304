/*
 * Maps the wire integers 1 and 2 to LEGIT and ALIEN; findByValue returns null for any other value.
 */
package app.ui;

public enum SourceKind {
    LEGIT(1),
    ALIEN(2);
    
    final int value;

    private SourceKind(int value) {
        this.value = value;
    }

    public static SourceKind findByValue(int value) {
        switch (value) {
            case 1:
                return LEGIT;
            case 2:
                return ALIEN;
            default:
                return null;
        }
    }
}
