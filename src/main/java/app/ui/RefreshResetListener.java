/*
 * Returns layout ids, looked up by name through ResourceHelper, for the feedback library's
 * ContactActivity and ConversationActivity screens. As a pull-to-refresh listener, it sends a list
 * that is refreshing straight back to RESET.
 */
package app.ui;

import android.content.Context;
import android.widget.ListView;

import com.umeng.fb.ContactActivity;
import com.umeng.fb.ConversationActivity;

public final class RefreshResetListener implements PullToRefreshBase.OnRefreshListener<ListView> {
	private ProcessListFragment owner;

	RefreshResetListener(ProcessListFragment owner) {
		this.owner = owner;
	}

	public RefreshResetListener() {
	}

	public static int listHeaderLayoutId(ConversationActivity activity) {
		return ResourceHelper.from(activity).getIdentifier(
				"umeng_fb_list_header", "layout");
	}

	public static int listItemLayoutId(Context context) {
		return ResourceHelper.from(context).getIdentifier("umeng_fb_list_item",
				"layout");
	}

	public static int conversationLayoutId(ConversationActivity activity) {
		return ResourceHelper.from(activity).getIdentifier(
				"umeng_fb_activity_conversation", "layout");
	}

	public static int contactLayoutId(ContactActivity activity) {
		return ResourceHelper.from(activity).getIdentifier(
				"umeng_fb_activity_contact", "layout");
	}

	@Override
	public final void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Only the REFRESHING and MANUAL_REFRESHING states are reset; any other state is left
		// unchanged.
		boolean refreshing = refreshView.state == PullToRefreshBase.State.REFRESHING
				|| refreshView.state == PullToRefreshBase.State.MANUAL_REFRESHING;

		if (refreshing) {
			refreshView.setState(PullToRefreshBase.State.RESET);
		}
	}

}
