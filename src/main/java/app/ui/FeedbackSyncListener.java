package app.ui;

import android.content.ContextWrapper;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import java.util.List;

/**
 * Saves the number of developer replies from a feedback sync under "feed_back" in DeviceReport's
 * preferences.
 */
final class FeedbackSyncListener implements Conversation.SyncListener {
    private final ContextWrapper context;

    FeedbackSyncListener(ContextWrapper context) {
        this.context = context;
    }

    @Override
    public final void onSendUserReply(List<Reply> replies) {
    }

    @Override
    public final void onReceiveDevReply(List<DevReply> list) {
        // A null list or an empty list leaves the stored count unchanged.
        if (list != null) {
            String str = AnalyticsHelper.TAG;
            list.size();
            DeviceReport digest = new DeviceReport(context);
            if (list.size() != 0) {
                int num = list.size();
                // If DeviceReport has no editor yet, one is created from its prefs and kept on it
                // for the commit below.
                if (digest.editor != null) {
                    digest.editor.putInt("feed_back", num);
                } else {
                    digest.editor = digest.prefs.edit();
                    digest.editor.putInt("feed_back", num);
                }
                if (digest.editor != null) {
                    digest.editor.commit();
                } else {
                    digest.editor = digest.prefs.edit();
                    digest.editor.commit();
                }
            }
        }
    }
}
