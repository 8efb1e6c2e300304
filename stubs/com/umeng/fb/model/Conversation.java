// Stand-in for the Umeng feedback SDK's Conversation: user messages are posted to the local
// replacement server on sync, and developer replies not seen before are handed to the listener.
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.ui.DeviceReport;
import localserver.UmengServer;

public class Conversation {
    private final Context context;
    private final SharedPreferences prefs;
    private final String id;

    public interface SyncListener {
        void onReceiveDevReply(List<DevReply> replies);

        void onSendUserReply(List<Reply> replies);
    }

    public Conversation(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("umeng_feedback", 0);
        if (!prefs.contains("conversation_id")) {
            prefs.edit().putString("conversation_id", DeviceReport.buildConversationId(context)).commit();
        }
        id = prefs.getString("conversation_id", null);
    }

    /** Queues a user message until the next sync. */
    public void addUserReply(String text) {
        prefs.edit().putString("pending", pending().put(text).toString()).commit();
    }

    private JSONArray pending() {
        try {
            return new JSONArray(prefs.getString("pending", "[]"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /** Sends the queued messages, then hands over the developer replies not received before. */
    public void sync(SyncListener listener) {
        List<Reply> sent = new ArrayList<>();
        JSONArray pending = pending(), unsent = new JSONArray();
        for (int i = 0; i < pending.length(); i++) {
            String text = pending.optString(i);
            JSONObject res = null;
            try {
                res = UmengServer.json(context, "/feedback", new JSONObject().put("id", id).put("content", text));
            } catch (Exception e) {
            }
            if (res != null) {
                sent.add(new Reply(text));
            } else {
                unsent.put(text);
            }
        }
        prefs.edit().putString("pending", unsent.toString()).commit();
        List<DevReply> received = new ArrayList<>();
        JSONObject res = UmengServer.json(context, "/feedback?id=" + android.net.Uri.encode(id), null);
        JSONArray all = res == null ? null : res.optJSONArray("replies");
        int seen = prefs.getInt("seen_replies", 0);
        for (int i = seen; all != null && i < all.length(); i++) {
            received.add(new DevReply(all.optString(i)));
        }
        prefs.edit().putInt("seen_replies", seen + received.size()).commit();
        if (listener != null) {
            listener.onSendUserReply(sent);
            listener.onReceiveDevReply(received);
        }
    }
}
