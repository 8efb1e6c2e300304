/*
 * Dialog whose content is stored by chained setters and put on the views by refresh. refresh runs
 * after each setter and once more at the end of onCreate, so setters work both before and after
 * the dialog is shown. onStart plays the pop-in and the icon animation for the type. Every close
 * goes through dismissWithAnimation, which hands the actual close to a DialogAnimListener on the
 * zoom-out animation.
 */
package cn.vallelia.taskmaster.views.customdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.DialogAnimListener;
import app.ui.DialogFadeAnimation;
import app.ui.IconMap;
import cn.vallelia.taskmaster.R;

/**
 * Alert dialog that pops in and zooms out. Types: 0 normal, 1 error, 2 success, 3 warning,
 * 6 custom title (icon or image + text) and custom content view. The cancel button, and the
 * confirm button without a listener, close the dialog.
 */
public class CustomDialog extends Dialog implements View.OnClickListener {

    /**
     * Confirm callback. Once a listener is set, the confirm button no longer closes the dialog, so
     * the listener must close it itself, for example with dismissWithAnimation.
     */
    public interface OnSweetClickListener {
        void onClick(CustomDialog dialog);
    }

    public static final int ERROR_TYPE = 1;
    public static final int SUCCESS_TYPE = 2;
    public static final int WARNING_TYPE = 3;
    public static final int CUSTOM_TYPE = 6;

    private final int alertType;
    /**
     * The window's content root, animated in and out. It is null until onCreate, and refresh uses
     * that null as the sign that the views do not exist yet.
     */
    public View mDialogView;
    /**
     * True when the close began from cancel (the back key or the cancel button) rather than
     * confirm; it is set before the out animation starts.
     */
    public boolean mCloseFromCancel;
    private String titleText;
    private String confirmText;
    private String cancelText;
    private String titleIcon;
    private Drawable titleImage;
    private View contentView;
    private OnSweetClickListener confirmListener;
    private Button confirmButton;

    public CustomDialog(Context context, int alertType) {
        super(context, R.style.alert_dialog);
        this.alertType = alertType;
        // Back closes the dialog through cancel(); a touch outside does nothing.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_dialog);
        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        confirmButton = (Button) findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(this);
        findViewById(R.id.cancel_button).setOnClickListener(this);
        // Frame i shows only for type i + 1: error for 1, success for 2, warning for 3. Types 0
        // and 6 hide all three.
        int[] frames = {R.id.error_frame, R.id.success_frame, R.id.warning_frame};
        for (int i = 0; i < frames.length; i++) {
            findViewById(frames[i]).setVisibility(alertType == i + 1 ? View.VISIBLE : View.GONE);
        }
        if (alertType == WARNING_TYPE) {
            confirmButton.setBackgroundResource(R.drawable.red_button_background);
        }
        // Applies anything the setters stored before the views existed.
        refresh();
    }

    /**
     * Puts the texts, icon and content given so far on the views (before onCreate they wait).
     */
    private void refresh() {
        if (mDialogView == null) {
            return;
        }
        boolean custom = alertType == CUSTOM_TYPE;
        // The custom type puts the title in the custom title view and hides the standard one;
        // other types do the reverse.
        setText(R.id.title_text, custom ? null : titleText);
        // content_text is always hidden, so body content goes through the custom content view.
        setText(R.id.content_text, null);
        setText(R.id.custom_title_text, custom ? titleText : null);
        TextView icon = (TextView) findViewById(R.id.custom_dialog_text_icon);
        // A name missing from IconMap hides the icon view. The icon font is loaded from the assets
        // on every refresh that shows a known name.
        if (titleIcon != null && IconMap.getIcons().get(titleIcon) != null) {
            icon.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "iconfonts/fontawesome-webfont.ttf"));
            icon.setText(IconMap.getIcons().get(titleIcon));
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
        ImageView image = (ImageView) findViewById(R.id.custom_dialog_icon);
        image.setImageDrawable(titleImage);
        image.setVisibility(titleImage == null ? View.GONE : View.VISIBLE);
        ViewGroup content = (ViewGroup) findViewById(R.id.content_layout);
        // Adding a view that already has a parent throws IllegalStateException, so the parent
        // check stops repeated refreshes from adding it again.
        if (contentView != null && contentView.getParent() != content) {
            content.removeAllViews();
            content.addView(contentView);
        }
        content.setVisibility(contentView == null ? View.GONE : View.VISIBLE);
        // While null, the layout's own confirm text stays.
        if (confirmText != null) {
            confirmButton.setText(confirmText);
        }
        // The cancel button stays hidden while cancelText is null, leaving only confirm.
        setText(R.id.cancel_button, cancelText);
    }

    private void setText(int id, String text) {
        TextView view = (TextView) findViewById(id);
        view.setText(text);
        // Null text hides the view, so unused parts take no space.
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    public CustomDialog setCustomTitleText(String text) {
        titleText = text;
        refresh();
        return this;
    }

    /**
     * A FontAwesome glyph by name, e.g. "fa-exclamation-triangle".
     */
    public CustomDialog setCustomTitleTextIcon(String faIconName) {
        titleIcon = faIconName;
        refresh();
        return this;
    }

    public CustomDialog setCustomTitleImage(Drawable drawable) {
        titleImage = drawable;
        refresh();
        return this;
    }

    public CustomDialog setCustomContentView(View view) {
        contentView = view;
        refresh();
        return this;
    }

    public CustomDialog setConfirmText(String text) {
        confirmText = text;
        refresh();
        return this;
    }

    /**
     * Shows the cancel button with this text.
     */
    public CustomDialog setCancelText(String text) {
        cancelText = text;
        refresh();
        return this;
    }

    public CustomDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmListener = listener;
        // No refresh is needed because the listener has no view state.
        return this;
    }

    @Override
    protected void onStart() {
        // Runs on every show; mDialogView is set by then because onCreate runs before onStart.
        mDialogView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.modal_in));
        playAnimation();
    }

    private void playAnimation() {
        if (alertType == ERROR_TYPE) {
            findViewById(R.id.error_frame).startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.error_frame_in));
            findViewById(R.id.error_x).startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.error_x_in));
        } else if (alertType == SUCCESS_TYPE) {
            // The set's first child animates the left mask and its second the right, each started
            // on its own view.
            AnimationSet masks = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.success_mask_layout);
            findViewById(R.id.mask_left).startAnimation(masks.getAnimations().get(0));
            findViewById(R.id.mask_right).startAnimation(masks.getAnimations().get(1));
            ((SuccessTickView) findViewById(R.id.success_tick)).startTickAnim();
            findViewById(R.id.mask_right).startAnimation(
                AnimationUtils.loadAnimation(getContext(), R.anim.success_bow_roate));
        }
    }

    @Override
    public void onClick(View view) {
        // Confirm with no listener closes the dialog too, with fromCancel false.
        if (view.getId() == R.id.cancel_button) {
            dismissWithAnimation(true);
        } else if (confirmListener != null) {
            confirmListener.onClick(this);
        } else {
            dismissWithAnimation(false);
        }
    }

    /**
     * Back key and the cancel button close with the animation too.
     */
    @Override
    public void cancel() {
        // Dialog calls cancel() for the back key when cancelable, so back also gets the zoom-out.
        dismissWithAnimation(true);
    }

    /**
     * Fades the window while the dialog zooms out; DialogAnimListener then closes it.
     */
    public void dismissWithAnimation(boolean fromCancel) {
        mCloseFromCancel = fromCancel;
        Animation fade = new DialogFadeAnimation(this);
        fade.setDuration(120);
        // The confirm button fades for 120 ms while the content zooms out.
        confirmButton.startAnimation(fade);
        Animation out = AnimationUtils.loadAnimation(getContext(), R.anim.modal_out);
        out.setAnimationListener(new DialogAnimListener(this));
        mDialogView.startAnimation(out);
    }

    public void dismissFromCancel() {
        // Dialog's own cancel, which skips the animated override above; calling cancel() here
        // would start the animation again instead of closing.
        super.cancel();
    }

    public void dismissDialog() {
        // Dialog's own dismiss, which closes at once because dismiss is not overridden here.
        super.dismiss();
    }
}
