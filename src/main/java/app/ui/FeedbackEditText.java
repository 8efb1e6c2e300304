/*
 * Adds nothing to EditText; its two-argument constructor is the one layout inflation calls.
 */
package app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The feedback screen's text box (R.id.feedback_content).
 */
public class FeedbackEditText extends EditText {

    public FeedbackEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
