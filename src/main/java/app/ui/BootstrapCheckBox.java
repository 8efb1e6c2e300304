/*
 * Custom view that inflates a button layout into itself, reads its text, type and corner style
 * from XML attributes, and picks the background drawable by name at runtime; setBootstrapType can
 * change the look later.
 */
package app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.vallelia.taskmaster.R;

/**
 * Bootstrap-style button: a label on a coloured background picked by type ("default", "primary",
 * "success", "danger", ...), square or rounded.
 */
public class BootstrapCheckBox extends FrameLayout {
    private final TextView label;
    private final boolean rounded;

    public BootstrapCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.bootstrap_button, this);
        label = (TextView) findViewById(R.id.lblMiddle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BootstrapButton);
        // Corners are rounded unless the XML turns them off; the choice is fixed for the view's
        // life.
        rounded = a.getBoolean(R.styleable.BootstrapButton_bb_roundedCorners, true);
        String type = a.getString(R.styleable.BootstrapButton_bb_type);
        label.setText(a.getString(R.styleable.BootstrapButton_android_text));
        // The TypedArray is recycled after reading, as the platform expects.
        a.recycle();
        setClickable(true);
        setBootstrapType(type == null ? "default" : type);
    }

    public void setText(String text) {
        label.setText(text);
    }

    public void setMiddleTextColor(int color) {
        label.setTextColor(color);
    }

    /**
     * Background bbuton_TYPE[_rounded]; dark text on "default", white on the others.
     */
    public void setBootstrapType(String type) {
        String name = "bbuton_" + type + (rounded ? "_rounded" : "");
        // Example: "danger" with rounded corners looks up bbuton_danger_rounded; an unknown type
        // gives id 0, which clears the background.
        setBackgroundResource(getResources().getIdentifier(name, "drawable", getContext().getPackageName()));
        label.setTextColor("default".equals(type) ? 0xFF333333 : 0xFFFFFFFF);
    }
}
