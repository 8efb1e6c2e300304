/*
 * Abstract contract for finding fragments by layout id or tag, telling whether state is saved and
 * giving the host activity.
 */
package app.ui;

public abstract class FragmentManager<T, V> {

	public abstract BaseFragment findFragmentById(int resId);
	public abstract BaseFragment findFragmentByTag(String tag);
	public abstract boolean isStateSaved();
	public abstract ActivityBase getHost();

}
