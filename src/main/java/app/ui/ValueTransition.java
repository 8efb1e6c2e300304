/*
 * begin records the start time, sends onStart to the children and runs the first frame at once, so
 * listeners get an update before begin returns. Each frame maps elapsed uptime through the
 * interpolator and reposts itself every 10 ms until progress reaches 1. end stops the loop and
 * removes any pending frame.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.ArrayList;

/**
 * Timed transition run on the main thread: each frame sets animatedFraction (0 to 1,
 * accelerate-decelerate) and calls the update listeners; listeners in children get start and end.
 */
public class ValueTransition extends Transition {

    public interface UpdateListener {
        void onValueUpdate(ValueTransition transition);
    }

    private static final Interpolator interpolator = new AccelerateDecelerateInterpolator();
    private static final long FRAME_DELAY = 10L;

    /**
     * Null until a caller adds listeners; step skips the updates while it is null.
     */
    ArrayList<UpdateListener> updateListeners;
    float animatedFraction;
    private long duration = 300L;
    private long startTime;
    private boolean running;
    /**
     * Bound to the main looper whatever thread calls begin, so later frames always run on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            step();
        }
    };

    /**
     * The values are the keyframe targets; callers only read the fraction, which always runs 0 to 1.
     */
    public static ValueTransition create(float... values) {
        return new ValueTransition();
    }

    public ValueTransition setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    @Override
    public void begin() {
        running = true;
        startTime = SystemClock.uptimeMillis();
        animatedFraction = 0f;
        if (children != null) {
            // A copy of the list is iterated, so a listener may add or remove listeners while it
            // is called.
            for (Listener listener : new ArrayList<Listener>(children)) {
                listener.onStart(this);
            }
        }
        step();
    }

    private void step() {
        if (!running) {
            return;
        }
        // A duration of 0 or less jumps straight to the end. Otherwise, 150 ms into a 300 ms run
        // gives linear 0.5, which the accelerate-decelerate curve also maps to 0.5.
        float linear = duration <= 0 ? 1f : Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) duration);
        animatedFraction = interpolator.getInterpolation(linear);
        if (updateListeners != null) {
            for (UpdateListener listener : new ArrayList<UpdateListener>(updateListeners)) {
                listener.onValueUpdate(this);
            }
        }
        // linear is capped at 1, so the last frame always reports fraction 1 before end runs.
        if (linear < 1f) {
            handler.postDelayed(frame, FRAME_DELAY);
        } else {
            end(false);
        }
    }

    /**
     * Ends at once where it stands: onCancel then onEnd.
     */
    @Override
    public void finish() {
        if (running) {
            end(true);
        }
    }

    private void end(boolean cancelled) {
        running = false;
        handler.removeCallbacks(frame);
        if (children != null) {
            for (Listener listener : new ArrayList<Listener>(children)) {
                if (cancelled) {
                    listener.onCancel(this);
                }
                listener.onEnd(this);
            }
        }
    }
}
