// Stand-in for the Umeng feedback SDK's FeedbackAgent: the default conversation and its screen.
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {
    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public Conversation getDefaultConversation() {
        return new Conversation(context);
    }

    public void startFeedbackActivity() {
        context.startActivity(new Intent(context, ConversationActivity.class));
    }
}
