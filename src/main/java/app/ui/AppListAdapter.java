/*
 * Binds a list of AppEntry rows into recycled row views for a SwipeListView and wires up each
 * row's click targets. getView reuses a ViewHolder kept in the view tag and fills in the icon,
 * title, memory text, battery text and the two marker layouts. It then records the row's swipe
 * state in the parent list's touch listener and registers the row with the list. Row listeners are
 * created anew on every bind, so they hold the current position and entry. The parent passed to
 * getView must be a SwipeListView, because it is cast without a check.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import cn.vallelia.taskmaster.R;

/**
 * A row's checkbox is checked when its entry is not whitelisted. Swipe state is tracked per position
 * in the list's touch listener.
 */
public final class AppListAdapter extends BaseAdapter {
    ActivityBase activity;
    ArrayList items;
    int margin;
    FrameLayout.LayoutParams iconParams;
    LayoutInflater inflater;
    /**
     * Created lazily by getHelper and then reused for the adapter's lifetime.
     */
    AppManager helper;
    int detailLayoutRes = R.layout.app_detail_fragment;
    private int rowLayoutRes = R.layout.package_row;
    /**
     * Shared by every adapter instance and by AppRowClick, which compares against it to drop
     * clicks that come too close together.
     */
    static Long lastClickTime = Long.valueOf(0);

    /**
     * Caches a row's child views so that recycled rows skip findViewById; it is stored as the row
     * view's tag.
     */
    static final class ViewHolder {
        CheckBox checkBox;
        LinearLayout checkboxLinearLayout;
        LinearLayout crazyAppLayout;
        LinearLayout chainedAppLayout;
        TextView description;
        ImageView icon;
        LinearLayout desLinearLayout;
        TextView runningTime;
        TextView batteryUsage;
        TextView title;
        View frontLayer;
    }

    @Override
    public final Object getItem(int index) {
        return this.items.get(index);
    }

    public AppListAdapter(ActivityBase activity, ArrayList items) {
        this.activity = activity;
        this.items = items;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Sizes are converted from dp to pixels with rounding: at density 2.0, 3 dp gives
        // (int)(6.0 + 0.5) = 6 px; at density 1.5, 23 dp gives (int)(34.5 + 0.5) = 35 px.
        this.margin = (int) ((3.0f * activity.getResources().getDisplayMetrics().density) + 0.5f);
        this.iconParams = new FrameLayout.LayoutParams((int) ((23.0f * activity.getResources().getDisplayMetrics().density) + 0.5f), (int) ((23.0f * activity.getResources().getDisplayMetrics().density) + 0.5f));
    }

    @Override
    public final void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(final int position, View recycledView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        AppEntry row = (AppEntry) this.items.get(position);
        // A new row is inflated without attaching it, because the ListView adds it itself; a
        // recycled row brings its holder back from the tag.
        if (recycledView == null) {
            view = this.inflater.inflate(this.rowLayoutRes, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.example_row_iv_image);
            holder.title = (TextView) view.findViewById(R.id.example_row_tv_title);
            holder.description = (TextView) view.findViewById(R.id.example_row_tv_description);


            holder.runningTime = (TextView) view.findViewById(R.id.running_time);
            holder.batteryUsage = (TextView) view.findViewById(R.id.battery_usage);

            holder.checkBox = (CheckBox) view.findViewById(R.id.white_list_checkbox);
            holder.crazyAppLayout = (LinearLayout) view.findViewById(R.id.crazy_app_layout);
            holder.chainedAppLayout = (LinearLayout) view.findViewById(R.id.chained_app_layout);
            holder.desLinearLayout = (LinearLayout) view.findViewById(R.id.des_linearlayout);
            holder.checkboxLinearLayout = (LinearLayout) view.findViewById(R.id.checkbox_linearlayout);
            holder.frontLayer = view.findViewById(R.id.front);
            view.setTag(holder);
        } else {
            view = recycledView;
            holder = (ViewHolder) recycledView.getTag();
        }
        holder.icon.setImageDrawable(row.icon);
        String name = row.title;
        holder.title.setText(name);


        // A missing value clears the text a recycled row may still show.
        if (row.memoryMb != null) {
            // Memory use is shown with an "M" suffix, and the running-time text is cleared.
            holder.description.setText(row.memoryMb + "M");
            holder.runningTime.setText(null);
        } else {
            holder.description.setText(null);
        }

        if (row.batteryUsage != null) {
            // Integer division drops the last digit before the float division: 1234 becomes 123,
            // then 12.3, shown as 12.3%.
            holder.batteryUsage.setText((row.batteryUsage.intValue() / 10 / 10.0f) + "%");
        } else {
            holder.batteryUsage.setText(null);
        }

        // Each bind first marks the position unswiped and registers the front layer; the size
        // check skips the flag when checkedStates is shorter than the list.
        SwipeTouchListener touchListener = ((SwipeListView) parent).touchHandler;
        if (position < touchListener.checkedStates.size()) {
            touchListener.checkedStates.set(position, false);
        }
        ((SwipeListView) parent).bindItem(holder.frontLayer, position);
        holder.title.setTextColor(Color.GRAY);
        // The checkbox shows the inverse of whiteListed; a non-whitelisted row is then marked true
        // in checkedStates, and the whole row view is registered with the list.
        holder.checkBox.setChecked(!((AppEntry) this.items.get(position)).whiteListed);
        if (!((AppEntry) this.items.get(position)).whiteListed) {
            SwipeTouchListener hiddenTouchListener = ((SwipeListView) parent).touchHandler;
            if (position < hiddenTouchListener.checkedStates.size()) {
                hiddenTouchListener.checkedStates.set(position, true);
            }
            ((SwipeListView) parent).bindItem(view, position);
        }
        // Visibility is set in both branches, so a recycled row does not keep the previous entry's
        // markers.
        if (row.chainedPackages != null) {
            holder.chainedAppLayout.setVisibility(View.VISIBLE);
        } else {
            holder.chainedAppLayout.setVisibility(View.GONE);
        }

        if (row.selfRestarting) {
            holder.crazyAppLayout.setVisibility(View.VISIBLE);
        } else {
            holder.crazyAppLayout.setVisibility(View.GONE);
        }

        // These three listeners replace any left from an earlier bind of this view, so clicks act
        // on the entry now shown.
        holder.desLinearLayout.setOnClickListener(new AppDetailClickListener(this, row));
        holder.checkBox.setOnClickListener(new AppRowClick(this, position, parent, holder, row));

        holder.checkboxLinearLayout.setOnClickListener(new CheckToggleClickListener(this, holder));
        return view;
    }

    /**
     * Static accessor for listeners; it returns the cached AppManager or builds one from the
     * adapter's activity on first use.
     */
    static AppManager getHelper(AppListAdapter adapter) {
        if (adapter.helper != null) {
            return adapter.helper;
        }
        adapter.helper = new AppManager(adapter.activity);
        return adapter.helper;
    }
}
