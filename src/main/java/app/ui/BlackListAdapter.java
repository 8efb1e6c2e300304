/*
 * Binds AppEntry rows into swipeable rows with front and back layers for a SwipeListView, showing
 * one of two toggle buttons according to the entry's whiteListed flag. Row views are recycled
 * through a ViewHolder stored in the view tag. Each bind updates the parent list's touch listener
 * and registers the row's front layer. The parent must be a SwipeListView, since it is cast
 * without a check. Clicks on the default toggle go to a RowCheckClick that captures the position
 * and holder.
 */
package app.ui;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import cn.vallelia.taskmaster.R;

/**
 * Rows whose whiteListed flag is set show the alternate toggle. Swipe state is tracked per position in
 * the list's touch listener.
 */
public final class BlackListAdapter extends BaseAdapter {
    private BlackListActivity context;
    ArrayList items;
    private int layoutRes = R.layout.black_list_package_row;

    /**
     * Holds the row's child views, found once when the row is inflated, including both toggles and
     * the back layer's texts.
     */
    static final class ViewHolder {
        TextView description;
        ImageView icon;
        TextView title;
        BootstrapCheckBox toggleOff;
        BootstrapCheckBox toggleOn;
        View backLayer;
        View frontLayer;
        TextView leftDesc;
        TextView rightDesc;
    }

    @Override
    public final Object getItem(int index) {
        return this.items.get(index);
    }

    public BlackListAdapter(BlackListActivity context, ArrayList items) {
        this.context = context;
        this.items = items;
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
        if (recycledView == null) {
            // The string service name equals Context.LAYOUT_INFLATER_SERVICE; inflating with
            // attach set to false leaves it to the ListView to add the row.
            view = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(this.layoutRes,
                parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.example_row_iv_image);
            holder.title = (TextView) view.findViewById(R.id.example_row_tv_title);
            holder.description = (TextView) view.findViewById(R.id.example_row_tv_description);
            holder.toggleOn = (BootstrapCheckBox) view.findViewById(R.id.black_list_button_ck);
            holder.toggleOff = (BootstrapCheckBox) view.findViewById(R.id.black_list_button_ck_back);
            holder.leftDesc = (TextView) view.findViewById(R.id.back_left_des_tv);
            holder.rightDesc = (TextView) view.findViewById(R.id.back_right_des_tv);
            holder.backLayer = view.findViewById(R.id.back);
            holder.frontLayer = view.findViewById(R.id.front);
            view.setTag(holder);
        } else {
            view = recycledView;
            holder = (ViewHolder) recycledView.getTag();
        }
        holder.icon.setImageDrawable(row.icon);
        String name = row.title;
        holder.title.setText(name);
        // Swipe state is reset to false for every bind, then set to true for visible rows. The
        // size check covers a checkedStates list shorter than the adapter.
        SwipeTouchListener touchListener = ((SwipeListView) parent).touchHandler;
        if (position < touchListener.checkedStates.size()) {
            touchListener.checkedStates.set(position, false);
        }
        ((SwipeListView) parent).bindItem(holder.frontLayer, position);
        // Both toggles are reset to the default on each bind, because a recycled view may still
        // show the other toggle from its previous entry.
        holder.toggleOn.setVisibility(View.VISIBLE);
        holder.toggleOff.setVisibility(View.GONE);
        holder.toggleOff.setMiddleTextColor(Color.GRAY);
        // For a whitelisted entry, the flag is set to true, the front layer is registered a second
        // time, and the alternate toggle replaces the default one.
        if (((AppEntry) this.items.get(position)).whiteListed) {
            SwipeTouchListener visibleTouchListener = ((SwipeListView) parent).touchHandler;
            if (position < visibleTouchListener.checkedStates.size()) {
                visibleTouchListener.checkedStates.set(position, true);
            }
            ((SwipeListView) parent).bindItem(holder.frontLayer, position);
            holder.toggleOn.setVisibility(View.GONE);
            holder.toggleOff.setVisibility(View.VISIBLE);
        }
        // A fresh listener on each bind keeps the click tied to the position and holder now shown.
        holder.toggleOn.setOnClickListener(new RowCheckClick(this, position, holder, parent));
        return view;
    }
}
