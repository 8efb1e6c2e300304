/*
 * A ListView that hands its touches to one SwipeTouchListener and decides, for each gesture,
 * whether a horizontal swipe or a vertical scroll owns it. initAttributes reads the XML
 * attributes, falls back to ids named swipelist_frontview and swipelist_backview, and copies every
 * setting into touchHandler; the public setters later overwrite the same fields.
 * onInterceptTouchEvent uses touchState and the touch slop to route events. bindItem and closeItem
 * pass item views from the adapter to the handler. setAdapter resets the handler and registers an
 * AdapterChangeObserver, so later data changes reset it as well.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.vallelia.taskmaster.R;
import app.ui.MotionEventCompat;

public class SwipeListView extends ListView {
	/**
	 * The reference point for movement; it is reset on ACTION_DOWN and each time a move crosses
	 * the slop.
	 */
	private float downX;
	private float downY;
	/**
	 * Distance in pixels a finger must move before the gesture is classed as a swipe or a scroll.
	 */
	private int touchSlop;
	// 0: 空闲, 1: 横向滑动, 2: 纵向滚动
	int touchState = 0;
	
	/**
	 * Zero means unset; after initAttributes both ids are nonzero, or the constructor throws.
	 */
	private int frontViewId = 0;
	private int backViewId = 0;
	
	/**
	 * Created in initAttributes and used as the touch listener, inside the scroll listener and by
	 * AdapterChangeObserver.
	 */
	public SwipeTouchListener touchHandler;
	SwipeListCallback listener;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(attrs);
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(attrs);
	}

	@SuppressLint({ "Recycle", "ClickableViewAccessibility" })
	private void initAttributes(AttributeSet attrs) {
		float offsetLeft = 0, offsetRight = 0;
		// These defaults are used when no attributes are given; a mode of 0 turns swiping off in
		// onInterceptTouchEvent.
		int mode = 1;
		boolean openOnLongPress = true;
		long animationTime = 0;
		boolean closeAllOnMove = true;
		int actionLeft = 0;
		int actionRight = 0;
		int leftBackId = 0, rightBackId = 0;
		int checkboxId = 0;

		if (attrs != null) {
			TypedArray styled = getContext().obtainStyledAttributes(attrs,
					R.styleable.SwipeListView);

			// Each read passes the same default as its local variable, so an attribute that is
			// missing keeps that default.
			mode = styled.getInt(R.styleable.SwipeListView_swipeMode, 1);
			actionLeft = styled.getInt(R.styleable.SwipeListView_swipeActionLeft, 0);
			actionRight = styled.getInt(R.styleable.SwipeListView_swipeActionRight, 0);

			offsetLeft = styled.getDimension(R.styleable.SwipeListView_swipeOffsetLeft, 0);
			offsetRight = styled.getDimension(R.styleable.SwipeListView_swipeOffsetRight, 0);

			openOnLongPress = styled.getBoolean(R.styleable.SwipeListView_swipeOpenOnLongPress, true);
			animationTime = styled.getInteger(R.styleable.SwipeListView_swipeAnimationTime, 0);

			closeAllOnMove = styled.getBoolean(R.styleable.SwipeListView_swipeCloseAllItemsWhenMoveList, true);

			leftBackId = styled.getResourceId(R.styleable.SwipeListView_swipeDrawableChecked, 0);
			rightBackId = styled.getResourceId(R.styleable.SwipeListView_swipeDrawableUnchecked, 0);
			frontViewId = styled.getResourceId(R.styleable.SwipeListView_swipeFrontView, 0);
			backViewId = styled.getResourceId(R.styleable.SwipeListView_swipeBackView, 0);
			// Set only when attributes are present; otherwise it stays 0.
			checkboxId = R.id.white_list_checkbox;
		}

		// Falls back to ids looked up by name in the app package, for example a layout that
		// declares @+id/swipelist_frontview.
		if (frontViewId == 0 || backViewId == 0) {

			String FRONT_VIEW_IDENTIFIER = "swipelist_frontview";
			String BACK_VIEW_IDENTIFIER = "swipelist_backview";
			frontViewId = getContext()
					.getResources()
					.getIdentifier(FRONT_VIEW_IDENTIFIER, "id",
							getContext().getPackageName());
			backViewId = getContext().getResources().getIdentifier(
					BACK_VIEW_IDENTIFIER, "id", getContext().getPackageName());

			// Construction fails if either the front id or the back id is still unresolved.
			if (frontViewId == 0 || backViewId == 0)
				throw new RuntimeException(
						String.format(
								"You forgot the attributes swipeFrontView or swipeBackView. You can add this attributes or use '%s' and '%s' identifiers",
								FRONT_VIEW_IDENTIFIER, BACK_VIEW_IDENTIFIER));
		}

		touchSlop = ViewConfigHelper.touchSlopOf(ViewConfiguration
				.get(getContext()));
		
		// Created before the settings are copied in, because each following line writes one of its
		// fields.
		touchHandler = new SwipeTouchListener(this, frontViewId, backViewId);
		
		// Only a positive XML time is applied; otherwise SwipeTouchListener keeps its own value.
		if (animationTime > 0) {
			if (animationTime > 0) {
				touchHandler.animationTime = animationTime;
			} else {
				touchHandler.animationTime = touchHandler.defaultAnimationTime;
			}
		}
		touchHandler.offsetRight = offsetRight;
		touchHandler.offsetLeft = offsetLeft;
		touchHandler.actionLeft = actionLeft;
		touchHandler.actionRight = actionRight;
		touchHandler.mode = mode;
		touchHandler.closeAllWhenMoveList = closeAllOnMove;
		touchHandler.openOnLongPress = openOnLongPress;
		touchHandler.drawableChecked = leftBackId;
		touchHandler.drawableUnchecked = rightBackId;
		touchHandler.choiceId = checkboxId;

		// The touch and scroll listeners share the one SwipeTouchListener, so swipe state stays consistent
		// while scrolling.
		setOnTouchListener(touchHandler);
		// The same handler instance is used by the scroll listener as well.
		setOnScrollListener(new ScrollListener(touchHandler));
	}

	/**
	 * The adapter calls this for each row view. When closeAllWhenMoveList is set, both the front
	 * view and the handler's activeView are moved back to translation 0, so a reused row is drawn
	 * closed.
	 */
	public final void bindItem(View itemView, int position) {
		touchHandler.setupItem(itemView);
		View frontView = itemView.findViewById(frontViewId);
		touchHandler.bindFrontView(frontView, position);
		if (touchHandler.closeAllWhenMoveList) {
			frontView.setTranslationX(0);
		}
		if (position < 0) {
			touchHandler.pendingItems.size();
		}
		if (touchHandler.closeAllWhenMoveList) {
			touchHandler.activeView.setTranslationX(0);
		}
	}

	public final void closeItem(View itemView, int position) {
		touchHandler.setupItem(itemView);
		touchHandler.closeItemAt(position);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Reset runs before the observer is registered, so the handler starts clean with each new
		// adapter.
		touchHandler.reset();
		adapter.registerDataSetObserver(new AdapterChangeObserver(this));
	}

	public void setSwipeListViewListener(
			SwipeListCallback listener) {
		this.listener = listener;
	}

	public void setOffsetRight(float offsetRight) {
		touchHandler.offsetRight = offsetRight;
	}

	public void setOffsetLeft(float offsetLeft) {
		touchHandler.offsetLeft = offsetLeft;
	}

	public void setSwipeCloseAllItemsWhenMoveList(boolean closeAllItemsWhenMoveList) {
		touchHandler.closeAllWhenMoveList = closeAllItemsWhenMoveList;
	}

	public void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
		touchHandler.openOnLongPress = swipeOpenOnLongPress;
	}

	public void setSwipeMode(int swipeMode) {
		touchHandler.mode = swipeMode;
	}

	public void setSwipeActionLeft(int swipeActionLeft) {
		touchHandler.actionLeft = swipeActionLeft;
	}

	public void setSwipeActionRight(int swipeActionRight) {
		touchHandler.actionRight = swipeActionRight;
	}

	/**
	 * A value of zero or less falls back to defaultAnimationTime; for example, setAnimationTime(0)
	 * restores the default.
	 */
	public void setAnimationTime(long animationTime) {
		if (animationTime > 0) {
			touchHandler.animationTime = animationTime;
		} else {
			touchHandler.animationTime = touchHandler.defaultAnimationTime;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = MotionEventCompat.getActionMasked(ev);
		float x = ev.getX();
		float y = ev.getY();
		// When the list is disabled or the mode is 0, the list behaves like a plain ListView.
		boolean allowed = isEnabled() && touchHandler.mode != 0;
		if (allowed) {
			// Once a horizontal swipe has started, every event goes straight to the handler, and
			// its result decides whether to intercept.
			if (touchState == 1) {
				return touchHandler.onTouch(this, ev);
			}
			switch (action) {
			case MotionEvent.ACTION_DOWN: {
				// super records the down event for scrolling, and returning false lets the child
				// views still receive it.
				super.onInterceptTouchEvent(ev);
				touchHandler.onTouch(this, ev);
				touchState = 0;
				downX = x;
				downY = y;
				return false;
			}
			case MotionEvent.ACTION_CANCEL: {
				touchState = 0;
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				int xDiff = (int) Math.abs(x - downX);
				int yDiff = (int) Math.abs(y - downY);
				boolean changedY = yDiff > touchSlop;
				boolean changedX = xDiff > touchSlop;
				if (changedX) {
					touchState = 1;
					downX = x;
					downY = y;
				}
				// Vertical is tested after horizontal, so if both exceed the slop in one event,
				// state 2 wins. With a slop of 16, dx 20 and dy 5 give state 1 and return false.
				if (changedY) {
					touchState = 2;
					downX = x;
					downY = y;
				}
				// Only a vertical scroll is intercepted, which gives the rest of the gesture to
				// the ListView.
				return touchState == 2;
			}
			case MotionEvent.ACTION_UP: {
				// The handler sees the release even when no swipe has started.
				touchHandler.onTouch(this, ev);
				return touchState == 2;
			}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
}
