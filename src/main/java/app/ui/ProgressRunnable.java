/*
 * Fills the result screen's ring progress view from 0 to 100 by reposting itself on the given
 * handler every 10 ms until the level reaches 100.
 */
package app.ui;

import android.os.Handler;

import cn.vallelia.taskmaster.R;

final class ProgressRunnable implements Runnable {

    private int progress;
    private RingProgressView progressBar;
    private final Handler handler;
    private ResultActivity activity;

    ProgressRunnable(final ResultActivity activity, final Handler v) {
        this.activity = activity;
        this.handler = v;
        this.progress = 0;
        this.progressBar = (RingProgressView) activity.findViewById(R.id.center_progress);
    }

    @Override
    public final void run() {
        // Steps of 3 take the level from 0 to 51 in 17 ticks, then steps of 2 give 53, 55, ... 99,
        // 101; that last tick falls to the else branch and clamps the ring to 100, 42 ticks in
        // all.
        if (this.progress < 50) {
            this.progress = this.progress + 3;
        } else {
            this.progress = this.progress + 2;
        }
        this.progressBar.setLevel(this.progress);

        if (this.progress < 100) {
            this.handler.postDelayed(this, 10);
        } else {
            this.handler.removeCallbacks(this);
            this.progressBar.setLevel(100);
        }
    }

}
