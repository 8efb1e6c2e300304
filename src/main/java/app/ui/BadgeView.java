/*
 * Shows a small rounded-rectangle text label over another view. Given a target, the constructor
 * adds a FrameLayout. For a TabWidget this goes inside its first tab view. For any other view it
 * takes the target's place in its parent and holds the target. The badge is added last so it draws
 * on top, and it stays hidden until show(). Without a target the badge shows itself at once. The
 * position and margin setters only store values; show() creates the background if none is set and
 * applies them as FrameLayout gravity and margins.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TabWidget;
import android.widget.TextView;

public final class BadgeView extends TextView {
	private static final int defaultColor = Color.parseColor("#FFFF0000"); // ARGB
	/**
	 * Static and reassigned by every constructor, so all badges share the animations created by
	 * the newest one.
	 */
	private static AlphaAnimation showAnim;
	private static AlphaAnimation hideAnim;

	private ShapeDrawable badgeDrawable;

	private Context context;
	private View target;

	private int badgeColor;
	private int marginX;
	private int marginY;
	private int offset;
	/**
	 * 1 top-left, 2 top-right, 3 bottom-left, 4 bottom-right, 5 center; any other value leaves
	 * applyLayout with default gravity and no margins.
	 */
	private int position;
	/**
	 * Set by show(); isShown() requires it in addition to normal view visibility.
	 */
	public boolean shown;
	
	public BadgeView(Context context) {
		this(context, null, android.R.attr.textViewStyle);
	}

	public BadgeView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public BadgeView(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, null);
	}

	public BadgeView(Context context, View target) {
		this(context, null, android.R.attr.textViewStyle, target);
	}

	private BadgeView(Context context, AttributeSet attrs, int defStyle, View target) {
		super(context, attrs, defStyle);
		this.context = context;
		this.target = target;
		this.offset = 0;
		this.position = 2;
		this.marginX = (int) TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_DIP, 8.0f, getResources().getDisplayMetrics());
		// The vertical margin is 1.4 times the horizontal one, truncated: at density 2, 8dp gives
		// marginX 16 and marginY 22.
		this.marginY = (int) ((double) marginX * 1.4);
		this.badgeColor = defaultColor;
		this.setTypeface(Typeface.DEFAULT_BOLD);
		
		int paddingPixels = (int) TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_DIP, 4.0f, getResources().getDisplayMetrics());
		this.setPadding(paddingPixels, 0, paddingPixels, 0);
		this.setTextColor(Color.WHITE);
		this.setTextSize(6.0f);
		
		showAnim = new AlphaAnimation(0.0f, 1.0f);
		showAnim.setInterpolator(new DecelerateInterpolator());
		showAnim.setDuration(200);
		
		hideAnim = new AlphaAnimation(1.0f, 0.0f);
		hideAnim.setInterpolator(new AccelerateInterpolator());
		hideAnim.setDuration(200);
		
		this.shown = false;
		if(this.target != null) {
			View target2 = this.target;
			ViewGroup.LayoutParams params = target2.getLayoutParams();

			ViewParent container = target2.getParent();
			final FrameLayout badgeContainer = new FrameLayout(this.context);
			
			// A TabWidget is not wrapped. The badge goes into a container added inside its first
			// tab view, which becomes the target and must be a ViewGroup.
			if(target2 instanceof TabWidget) {
				target2 = ((TabWidget) target2).getChildTabViewAt(0);
				this.target = target2;
				
				((ViewGroup) target2).addView(badgeContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				setVisibility(View.GONE);
				badgeContainer.addView(this);
				
			} else {
				// The target must already have a ViewGroup parent. The container takes the
				// target's index and layout params, so it fills the same slot.
				final ViewGroup containerGrp = (ViewGroup) container;
				int a = containerGrp.indexOfChild(target2);
				containerGrp.removeView(target2);
				containerGrp.addView(badgeContainer, a, params);
				badgeContainer.addView(target2);
				setVisibility(View.GONE);
				// Added after the target, so the badge is drawn above it.
				badgeContainer.addView(this);
				containerGrp.invalidate();
			}
			
		} else {
			show();
		}
	}

	public final void show() {
		// A background is created only when none is set, so a color applied earlier by
		// setBadgeBackgroundColor is kept.
		if(getBackground() == null) {
			if(this.badgeDrawable == null)
				this.badgeDrawable = createBackground();
			setBackgroundDrawable(this.badgeDrawable);
		}
		
		applyLayout();
		setVisibility(View.VISIBLE);
		shown = true;
	}

	private ShapeDrawable createBackground() {
		int radius = (int) TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_DIP, 8.0f, getResources().getDisplayMetrics());
		
		// Eight values give the x and y radius of each of the four corners, all 8dp.
		float[] f = {
			radius, radius, radius, radius,
			radius, radius, radius, radius
		};
		
		RoundRectShape r = new RoundRectShape(f, null, null);
		ShapeDrawable bgDrawable = new ShapeDrawable(r);
		bgDrawable.getPaint().setColor(this.badgeColor);
		
		return bgDrawable;
	}

	private void applyLayout() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT
		);

		switch(this.position) {
			case 1:
				params.gravity = Gravity.LEFT | Gravity.TOP;
				params.setMargins(this.marginX, this.marginY, 0, 0);
				break;
			
			case 2:
				params.gravity = Gravity.RIGHT | Gravity.TOP;
				params.setMargins(0, this.marginY, this.marginX, 0);
				break;
			
			case 3:
				params.gravity = Gravity.LEFT | Gravity.BOTTOM;
				params.setMargins(this.marginX, 0, 0, this.marginY);
				break;
			
			case 4:
				params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
				params.setMargins(0, 0, this.marginX, this.marginY);
				break;
			
			case 5:
				params.gravity = Gravity.CENTER;
				params.setMargins(0, 0, 0, 0);
				break;
		}

		setLayoutParams(params);
	}

	@Override
	public final boolean isShown() {
		return super.isShown() && this.shown;
	}

	public final void setBadgePosition(int position) {
		// Takes effect at the next show(), which calls applyLayout.
		this.position = position;
	}

	public final void setBadgeMargin(int leftrightMargin) {
		// Like the position, margins only apply at the next show(); this form derives the vertical
		// margin, e.g. 10 gives 14.
		this.marginX = leftrightMargin;
		this.marginY = (int) ((double) leftrightMargin * 1.4);
	}

	public final void setBadgeMargin(int leftrightMargin, int topbottomMargin) {
		this.marginX = leftrightMargin;
		this.marginY = topbottomMargin;
	}

	public final void setBadgeBackgroundColor(int badgeColor) {
		// Rebuilds and applies the drawable at once, unlike the position and margin setters.
		this.badgeColor = badgeColor;
		this.badgeDrawable = createBackground();
		setBackgroundDrawable(this.badgeDrawable);
	}
}
