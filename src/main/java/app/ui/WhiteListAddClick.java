/*
 * Opens the blacklist screen from the white-list screen's add button with a slide-from-right
 * transition, using the activity's own activity field as the context.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import cn.vallelia.taskmaster.R;

 final class WhiteListAddClick implements View.OnClickListener {
    private WhiteListActivity activity;

    WhiteListAddClick(WhiteListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(this.activity.activity, BlackListActivity.class);
        this.activity.startActivity(intent);
        this.activity.activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
}
