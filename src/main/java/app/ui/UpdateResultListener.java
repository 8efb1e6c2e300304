/*
 * Handles an update check result from the Umeng update agent for one activity, either opening the
 * update dialog or showing a short toast.
 */
package app.ui;

import android.app.Activity;
import android.widget.Toast;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import cn.vallelia.taskmaster.R;

final class UpdateResultListener implements UmengUpdateListener
{
    private final Activity activity;
    /**
     * When false, only status 0 has a visible effect; every other status does nothing.
     */
    private final boolean showToasts;

    UpdateResultListener(Activity a, boolean showToasts)
    {
        this.activity = a;
        this.showToasts = showToasts;
    }

    @Override
    public final void onUpdateReturned(int updateStatus, UpdateResponse updateInfo)
    {
        // Status 0 always opens the update dialog. Status 1 and any unlisted status show the
        // is_updated text with this app's version, and 2 and 3 show the network error text.
        switch (updateStatus)
        {
        case 0:
            UmengUpdateAgent.showUpdateDialog(activity, updateInfo);
            break;
        case 1:
            if (showToasts)
            {
                // The text formats is_updated with the version name from
                // RunningRecordService.RunningRecord.getVersionName for this activity.
                Toast.makeText(activity, activity.getString(R.string.is_updated, RunningRecordService.RunningRecord.getVersionName(activity)), Toast.LENGTH_SHORT).show();
                return;
            }
            break;
        case 2:
        case 3:
            if (showToasts)
            {
                Toast.makeText(activity, activity.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                return;
            }
            break;
            default:
        	   if (showToasts)
               {
                   Toast.makeText(activity, activity.getString(R.string.is_updated, RunningRecordService.RunningRecord.getVersionName(activity)), Toast.LENGTH_SHORT).show();
               }
        	   break;
        }
    }
}
