package app.ui;

/**
 * A set of fragment sections over a fragment manager; getSection builds the fragment of a section.
 */
public abstract class ListSection {
    protected final b fragmentManager;

    public ListSection(b fm) {
        fragmentManager = fm;
    }

    public abstract BaseFragment getSection(int index);

    public abstract int getSectionCount();
}
