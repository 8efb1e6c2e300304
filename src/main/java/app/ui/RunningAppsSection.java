/*
 * Supplies a single section, labelled with the running_apps string, whose content is a
 * ProcessListFragment.
 */
package app.ui;

import cn.vallelia.taskmaster.R;

public final class RunningAppsSection extends ListSection {

    private String[] labels;

    public RunningAppsSection(ActivityFragmentManager fm, ActivityBase context) {
        super(fm);
        labels = new String[1];
        labels[0] = context.getString(R.string.running_apps);
    }

    @Override
    public final ProcessListFragment getSection(int index) {
        // A new fragment is made for the given index on each call; none is cached.
        ProcessListFragment fragment = ProcessListFragment.newInstance(index);
        return fragment;
    }

    @Override
    public final int getSectionCount() {
        return 1;
    }

}
