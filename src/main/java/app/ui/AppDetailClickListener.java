/*
 * Shows a detail dialog for one app row. On a click it inflates the adapter's detail layout and
 * fills in battery and memory figures from the AppEntry. It adds icons for chained packages
 * resolved through the adapter's helper and shows the optional sections before opening a
 * CustomDialog. The inflater, layout, sizes and activity all come from the AppListAdapter passed
 * in. Debouncing uses that adapter's static lastClickTime.
 */
package app.ui;

import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.vallelia.taskmaster.R;
import cn.vallelia.taskmaster.views.customdialog.CustomDialog;

final class AppDetailClickListener implements View.OnClickListener {
    private final AppEntry info;
    private AppListAdapter adapter;

    AppDetailClickListener(final AppListAdapter presenter, final AppEntry info) {
        adapter = presenter;
        this.info = info;
    }

    @Override
    public final void onClick(View v) {
        // ignore clicks that follow the previous one within 300 ms
        if (SystemClock.elapsedRealtime() - AppListAdapter.lastClickTime < 300L) {
            return;
        }
        // The time is saved before the dialog is built. Because lastClickTime lives on
        // AppListAdapter, a tap on any row within 300 ms of this one is also dropped.
        AppListAdapter.lastClickTime = SystemClock.elapsedRealtime();
        // A fresh view is inflated with no parent on each click, so no icons from an earlier click
        // carry over.
        View detailView = adapter.inflater.inflate(adapter.detailLayoutRes, null, false);
        // info
        TextView batteryTv = (TextView) detailView.findViewById(R.id.battery_usage_tv);
        TextView memTv = (TextView) detailView.findViewById(R.id.mem_usage_tv);
        // batteryUsage is first divided as an integer, then as a float: 1234 becomes 123, then "12.3%".
        batteryTv.setText(new StringBuilder(String.valueOf(this.info.batteryUsage.intValue() / 10 / 10.0f)).append("%").toString());
        memTv.setText(new StringBuilder().append(this.info.memoryMb).append("M").toString());
        View chainLayout = detailView.findViewById(R.id.detail_chain_layout);
        View crazyLayout = detailView.findViewById(R.id.detail_crazy_layout);
        // Both optional sections start hidden. Each is shown below only when chained icons were
        // added or the app is flagged selfRestarting.
        chainLayout.setVisibility(View.GONE);
        crazyLayout.setVisibility(View.GONE);
        int shownChainIcons = 0;
        if (this.info.chainedPackages != null) {
            LinearLayout layout = (LinearLayout) detailView.findViewById(R.id.detail_content_icon_layout);
            int i = 0;
            // At most eight chained packages are read. A package with no matching AppEntry is
            // skipped and not counted, so the chain section can stay hidden even when
            // chainedPackages is not empty.
            while (i < this.info.chainedPackages.length && i < 8) {
                ImageView iv = new ImageView(adapter.activity);
                AppEntry app2 = AppListAdapter.getHelper(adapter).buildAppInfoByPackage(this.info.chainedPackages[i]);
                if (app2 != null) {
                    iv.setImageDrawable(app2.icon);
                    // Every icon shares the adapter's iconParams, and a left padding of
                    // adapter.margin spaces the icons out in a row.
                    iv.setLayoutParams(adapter.iconParams);
                    iv.setPadding(adapter.margin, 0, 0, 0);
                    layout.addView(iv);
                    shownChainIcons++;
                }
                i++;
            }
        }
        if (shownChainIcons > 0) {
            chainLayout.setVisibility(View.VISIBLE);
        }
        if (this.info.selfRestarting) {
            crazyLayout.setVisibility(View.VISIBLE);
        }
        // dialog
        new CustomDialog(adapter.activity, 6)
                .setCustomTitleImage(this.info.icon)
                .setCustomTitleText(this.info.title)
                .setCustomContentView(detailView)
                .setConfirmText(adapter.activity.getString(R.string.confirm))
                .show();
    }
}
