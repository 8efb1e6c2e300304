/*
 * Receives the results of the feedback sync started in AnalyticsHelper.initAnalytics. It stores
 * how many developer replies arrived under the "feed_back" key of DeviceReport's preferences;
 * replies sent by the user are ignored.
 */
package app.ui;

import android.content.ContextWrapper;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import java.util.List;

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
        if (list != null) {
            list.size();
            DeviceReport report = new DeviceReport(context);
            // A null or empty list writes nothing, so any earlier stored count is kept.
            if (list.size() != 0) {
                int num = list.size();
                if (report.editor != null) {
                    report.editor.putInt("feed_back", num);
                } else {
                    // When DeviceReport has no editor yet, one is made from its prefs and kept in
                    // its editor field before the count is put and committed.
                    report.editor = report.prefs.edit();
                    report.editor.putInt("feed_back", num);
                }
                if (report.editor != null) {
                    report.editor.commit();
                } else {
                    report.editor = report.prefs.edit();
                    report.editor.commit();
                }
            }
        }
    }
}
