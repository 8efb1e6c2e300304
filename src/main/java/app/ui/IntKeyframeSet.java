/*
 * Integer counterpart of the float keyframe set that returns a primitive int for an animation
 * fraction. It uses the same pair selection and interpolator choice, and the same cached start,
 * end and delta when there are two keyframes. Without an evaluator, the interpolated offset is
 * computed in float and cast to int, which truncates toward zero before the start value is added.
 * With an evaluator, its Number result is narrowed by intValue.
 */
package app.ui;

import android.view.animation.Interpolator;

import java.util.ArrayList;

import app.ui.Keyframe.IntKeyframe;

final class IntKeyframeSet extends KeyframeSet {

    /**
     * Filled once on the first two-keyframe evaluation and reused by every later call.
     */
    private int delta;
    private int startValue;
    private int endValue;
    private boolean firstEval;

    @Override
    public final KeyframeSet copyKeyframes() {
        final ArrayList<Keyframe> keyframeList = keyframes;
        final int listSize = keyframes.size();
        final IntKeyframe[] aKeyframes = new IntKeyframe[listSize];
        for (int i = 0; i < listSize; ++i) {
            aKeyframes[i] = (IntKeyframe) keyframeList.get(i).copy();
        }
        return new IntKeyframeSet(aKeyframes);
    }

    public IntKeyframeSet(IntKeyframe... aKeyframes) {
        super(aKeyframes);
        firstEval = true;
    }

    @Override
    public final Object getValue(float time) {
        return getIntValue(time);
    }

    public final int getIntValue(float time) {
        // Values 0 and 5 at time 0.5 with no interpolator or evaluator give 0.5 * 5 = 2.5,
        // truncated to 2. Going from 5 down to 0 gives 5 + (int) -2.5 = 3, so the rounding depends
        // on direction.
        if (size == 2) {
            if (firstEval) {
                firstEval = false;
                startValue = ((IntKeyframe) keyframes.get(0)).value;
                endValue = ((IntKeyframe) keyframes.get(1)).value;
                delta = endValue - startValue;
            }
            if (interpolator != null) {
                time = interpolator.getInterpolation(time);
            }
            if (evaluator == null) {
                return startValue + (int) (time * (float) delta);
            } else {
                return ((Number) evaluator.evaluate(time, startValue, endValue)).intValue();
            }
        }
        // The first pair extrapolates below the start. Fractions 0 and 0.5, values 0 and 100 and
        // time -0.1 give interval fraction -0.2 and (int) -20 + 0 = -20. Like the end branch, this
        // needs at least two keyframes.
        if (time <= 0.0f) {
            final IntKeyframe prevKeyframe = (IntKeyframe) keyframes.get(0);
            final IntKeyframe nextKeyframe = (IntKeyframe) keyframes.get(1);
            final int prevValue = prevKeyframe.value;
            final int nextValue = nextKeyframe.value;
            final float prevFract = prevKeyframe.fraction;
            final float nextFract = nextKeyframe.fraction;
            final Interpolator interpolator = nextKeyframe.interpolator;
            if (interpolator != null) {
                time = interpolator.getInterpolation(time);
            }
            final float intervalFraction = (time - prevFract) / (nextFract - prevFract);
            if (evaluator == null) {
                return (int) (intervalFraction * (float) (nextValue - prevValue)) + prevValue;
            } else {
                return ((Number) evaluator.evaluate(intervalFraction, prevValue, nextValue)).intValue();
            }
        }
        if (time >= 1.0f) {
            final IntKeyframe prevKeyframe2 = (IntKeyframe) keyframes.get(size - 2);
            final IntKeyframe nextKeyframe2 = (IntKeyframe) keyframes.get(size - 1);
            final int prevValue = prevKeyframe2.value;
            final int nextValue = nextKeyframe2.value;
            final float prevFract = prevKeyframe2.fraction;
            final float nextFract = nextKeyframe2.fraction;
            final Interpolator interpolator = nextKeyframe2.interpolator;
            if (interpolator != null) {
                time = interpolator.getInterpolation(time);
            }
            final float intervalFraction = (time - prevFract) / (nextFract - prevFract);
            if (evaluator == null) {
                return (int) (intervalFraction * (float) (nextValue - prevValue)) + prevValue;
            } else {
                return ((Number) evaluator.evaluate(intervalFraction, prevValue, nextValue)).intValue();
            }
        }
        IntKeyframe prevKeyframe = (IntKeyframe) keyframes.get(0);
        // Values 0, 10, 3 at fractions 0, 0.5, 1 and time 0.6 pick the second pair: interval
        // fraction 0.2, offset 0.2 * -7 = -1.4, truncated to -1, result 9.
        for (int i = 1; i < size; ++i) {
            final IntKeyframe nextKeyframe3 = (IntKeyframe) keyframes.get(i);
            if (time < nextKeyframe3.fraction) {
                final Interpolator interpolator2 = nextKeyframe3.interpolator;
                if (interpolator2 != null) {
                    time = interpolator2.getInterpolation(time);
                }
                final float intervalFraction2 = (time - prevKeyframe.fraction) / (nextKeyframe3.fraction - prevKeyframe.fraction);
                final int prevValue2 = prevKeyframe.value;
                final int nextValue2 = nextKeyframe3.value;
                if (evaluator == null) {
                    return (int) (intervalFraction2 * (float) (nextValue2 - prevValue2)) + prevValue2;
                } else {
                    return ((Number) evaluator.evaluate(intervalFraction2, prevValue2, nextValue2)).intValue();
                }
            }
            prevKeyframe = nextKeyframe3;
        }
        // Reached only when no later keyframe fraction exceeds time; the last keyframe's boxed
        // value is unboxed as an int.
        return ((Number) keyframes.get(size - 1).getValue()).intValue();
    }

}
