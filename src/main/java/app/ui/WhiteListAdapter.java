/*
 * Adapts a list of AppEntry items to white-list rows inside a SwipeListView. getView recycles rows
 * through a ViewHolder. For each item it resets the swipe listener's checked state and the check
 * button to match the item's whiteListed flag. It then gives the row a RowCheckClickListener that
 * reads the same items and activity fields. The parent passed to getView must be a SwipeListView.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import cn.vallelia.taskmaster.R;

public final class WhiteListAdapter extends BaseAdapter {
    WhiteListActivity activity;
    /**
     * A raw list in which every element is cast to AppEntry, so an element of any other type
     * throws ClassCastException.
     */
    ArrayList items;
    private int layoutRes;

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    public WhiteListAdapter(WhiteListActivity activity, ArrayList items) {
        this.layoutRes = R.layout.white_list_package_row;
        this.activity = activity;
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
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        AppEntry info = (AppEntry) this.items.get(position);
        if (view == null) {
            // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE. Inflating with
            // the parent but with attach set to false gives the row proper layout params without
            // adding it to the list here.
            view = ((LayoutInflater) this.activity.getSystemService("layout_inflater")).inflate(this.layoutRes, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.example_row_iv_image);
            holder.title = (TextView) view.findViewById(R.id.example_row_tv_title);
            holder.description = (TextView) view.findViewById(R.id.example_row_tv_description);
            holder.checkButton = (BootstrapCheckBox) view.findViewById(R.id.white_list_button_ck);
            holder.leftDescription = (TextView) view.findViewById(R.id.back_left_des_tv);
            holder.rightDescription = (TextView) view.findViewById(R.id.back_right_des_tv);
            holder.backView = view.findViewById(R.id.back);
            holder.frontView = view.findViewById(R.id.front);
            view.setTag(holder);
        } else {
            // A recycled row keeps its old ViewHolder, so every field below must be set for each
            // item, or the row shows the previous item's state.
            holder = (ViewHolder) view.getTag();
        }
        holder.icon.setImageDrawable(info.icon);
        CharSequence title = info.title;
        holder.title.setText(title);
        SwipeListView listView = (SwipeListView) parent;
        SwipeTouchListener handler = listView.touchHandler;
        // The guard skips positions past the end of checkedStates instead of throwing from set.
        // For example, position 5 is skipped when only 3 states are held.
        if (position < handler.checkedStates.size()) {
            handler.checkedStates.set(position, false);
        }
        ((SwipeListView) parent).bindItem(holder.frontView, position);
        // Whitelisted items keep these defaults: the remove label, the danger style and a checked
        // state of false.
        holder.leftDescription.setText(this.activity.getString(R.string.remove));
        holder.rightDescription.setText(this.activity.getString(R.string.remove));
        holder.checkButton.setText(this.activity.getString(R.string.remove));
        holder.checkButton.setBootstrapType("danger");
        // A non-whitelisted item gets a checked state of true and is bound again after that
        // change, with the cancel label and the default style.
        if (!((AppEntry) this.items.get(position)).whiteListed) {
            SwipeTouchListener openedHandler = ((SwipeListView) parent).touchHandler;
            if (position < openedHandler.checkedStates.size()) {
                openedHandler.checkedStates.set(position, true);
            }
            ((SwipeListView) parent).bindItem(holder.frontView, position);
            holder.checkButton.setText(this.activity.getString(R.string.cancel));
            holder.checkButton.setBootstrapType("default");
        }
        // A new listener is made on each bind so that it holds the current position and holder of
        // the recycled row.
        holder.checkButton.setOnClickListener(new RowCheckClickListener(this, position, holder, parent));
        return view;
    }

    static final class ViewHolder {
        View backView;
        TextView description;
        View frontView;
        ImageView icon;
        BootstrapCheckBox checkButton;
        TextView leftDescription;
        TextView rightDescription;
        TextView title;
    }
}
