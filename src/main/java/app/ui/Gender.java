/*
 * Maps UserInfo's gender to and from its wire code: value holds each constant's code, and
 * findByValue turns a code back into its constant, e.g. 1 gives FEMALE.
 */
package app.ui;

/**
 * UserInfo's gender. Wire codes are 0, 1 and 2; findByValue returns null for any other code.
 */
public enum Gender {
    MALE(0),
    FEMALE(1),
    UNKNOWN(2);

    final int value;

    private Gender(int value) {
        this.value = value;
    }

    public static Gender findByValue(int value) {
        switch (value) {
            case 0:
                return MALE;
            case 1:
                return FEMALE;
            case 2:
                return UNKNOWN;
            default:
                return null;
        }
    }
}
