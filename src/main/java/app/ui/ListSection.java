/*
 * Subclasses report how many sections exist through getSectionCount and build each section's
 * fragment on demand in getSection.
 */
package app.ui;

/**
 * A set of fragment sections over a fragment manager; getSection builds the fragment of a section.
 */
public abstract class ListSection {
    public ListSection(ActivityFragmentManager fm) {
    }

    public abstract BaseFragment getSection(int index);

    public abstract int getSectionCount();
}
