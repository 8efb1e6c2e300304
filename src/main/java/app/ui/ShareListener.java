/*
 * Share callback given to each Umeng post. It ignores the start, and closes the owning SharePopup
 * when a post completes, whatever the media or result code.
 */
package app.ui;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

final class ShareListener implements SocializeListeners.SnsPostListener {
	private SharePopup board;

	
	ShareListener(SharePopup board) {
		this.board = board;
	}

	@Override
	public final void onStart() {
		// nothing need to do.
	}

	@Override
	public final void onComplete(SHARE_MEDIA media, int eCode, SocializeEntity entity) {
		// dimiss the share board.
		board.dismiss();
	}
}
