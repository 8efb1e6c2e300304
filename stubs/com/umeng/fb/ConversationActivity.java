// Stand-in for the Umeng feedback SDK's conversation screen: a text field and a send button; a sent
// message goes to the server through the default conversation.
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.umeng.fb.model.Conversation;

/**
 * This screen shows only an input field and a send button, while the Umeng screen also lists the
 * conversation's messages.
 */
public class ConversationActivity extends Activity {
    EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        input = new EditText(this);
        Button send = new Button(this);
        send.setText(android.R.string.ok);
        send.setOnClickListener(v -> {
            Conversation c = new FeedbackAgent(this).getDefaultConversation();
            c.addUserReply(input.getText().toString());
            c.sync(null);
            input.setText("");
        });
        layout.addView(input);
        layout.addView(send);
        setContentView(layout);
    }
}
