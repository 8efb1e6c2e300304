/*
 * Adapts MenuItem entries into menu rows that show either an image icon or a glyph from an icon
 * font, together with a title and a count badge. getView inflates a row once and keeps its views
 * and a BadgeView in a ViewHolder tag. On each bind it picks the icon kind and the badge state for
 * the item. The icon font is loaded from assets the first time it is needed and cached on the
 * adapter.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import cn.vallelia.taskmaster.R;

public final class MenuAdapter extends ArrayAdapter<MenuItem> {
    private Context context;
    private LayoutInflater inflater;
    private Typeface typeface;

    static final class ViewHolder {
        BadgeView badge;
        ImageView icon;
        View iconLayout;
        TextView textIcon;
        View textIconLayout;
        TextView title;
    }

    /**
     * Resource id 0 is passed to ArrayAdapter because getView inflates its own row layout.
     */
    public MenuAdapter(ActivityBase activity, ArrayList objects) {
        super(activity, 0, objects);
        this.context = activity;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final View getView(int position, View recycledView, ViewGroup parent) {
        View v;
        ViewHolder holder;
        if (recycledView == null) {
            v = this.inflater.inflate(R.layout.menu_list_item, parent, false);
            holder = new ViewHolder();
            holder.iconLayout = v.findViewById(R.id.icon_layout);
            holder.icon = (ImageView) v.findViewById(R.id.icon);
            holder.title = (TextView) v.findViewById(R.id.title);
            holder.textIconLayout = v.findViewById(R.id.text_icon_layout);
            holder.textIcon = (TextView) v.findViewById(R.id.text_icon);
            // The badge is built once per row view, attached to the glyph text view, and reused
            // when the row is recycled.
            holder.badge = new BadgeView(this.context, holder.textIcon);
            holder.badge.setTextSize(6.0f);
            holder.badge.setBadgeMargin(4, 50);
            v.setTag(holder);
        } else {
            v = recycledView;
            holder = (ViewHolder) recycledView.getTag();
        }
        MenuItem item = getItem(position);
        // An iconRes of -1 means no image. An iconName then selects a glyph from IconMap, drawn
        // with the icon font. A recycled row may carry the other kind's icon:
        // an image row clears the glyph (its box stays, as it holds the badge), a glyph row hides
        // the image.
        if (item.iconRes != -1) {
            holder.iconLayout.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(item.iconRes);
            holder.textIcon.setText(null);
        } else if (item.iconName != null) {
            holder.iconLayout.setVisibility(View.GONE);
            holder.textIconLayout.setVisibility(View.VISIBLE);
            holder.textIcon.setTypeface(loadIconFont(getContext()));
            holder.textIcon.setText(IconMap.getIcons().get(item.iconName));
        }
        // the first three entries never show a badge
        if (item.count <= 0 || position <= 2) {
            // Example: count 5 at position 4 shows a badge reading 5; the same count at position
            // 2, or a count of 0 anywhere, hides the badge and clears its shown field.
            BadgeView badge = holder.badge;
            badge.setVisibility(View.GONE);
            badge.shown = false;
        } else {
            holder.badge.setText(String.valueOf(item.count));
            holder.badge.show();
        }
        holder.title.setText(item.title);
        return v;
    }

    /**
     * Returns the cached typeface, loading it on the first call; if loading throws,
     * Typeface.DEFAULT is cached instead, so the asset is not tried again.
     */
    private Typeface loadIconFont(Context context) {
        if (this.typeface == null) {
            try {
                this.typeface = Typeface.createFromAsset(context.getAssets(), "iconfonts/fontawesome-webfont.ttf");
            } catch (Exception e) {
                e.getMessage();
                this.typeface = Typeface.DEFAULT;
            }
        }
        return this.typeface;
    }
}
