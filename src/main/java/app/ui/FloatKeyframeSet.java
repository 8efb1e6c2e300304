/*
 * Computes a primitive float for an animation fraction and boxes only when a custom evaluator is
 * set. With exactly two keyframes it caches the start value, end value and their difference on the
 * first call and applies the set-wide interpolator. Otherwise it picks the keyframe pair around
 * the time and applies the later keyframe's interpolator. It then rescales the time to that pair
 * and interpolates linearly, or through the evaluator. copyKeyframes builds a new set from a copy
 * of each keyframe, with its own fresh cache.
 */
package app.ui;

import android.view.animation.Interpolator;

import java.util.ArrayList;

final class FloatKeyframeSet extends KeyframeSet {
    
    /**
     * Filled once on the first two-keyframe evaluation and reused after that, so the two keyframe
     * values are read only once.
     */
    private float delta;
    private float startValue;
    private float endValue;
    private boolean firstEval;

    @Override
    public final KeyframeSet copyKeyframes() {
        final ArrayList<Keyframe> keyframeList = keyframes;
        final int listSize = keyframes.size();
        final Keyframe.FloatKeyframe[] aKeyframes = new Keyframe.FloatKeyframe[listSize];
        for (int i = 0; i < listSize; ++i) {
            aKeyframes[i] = (Keyframe.FloatKeyframe) keyframeList.get(i).copy();
        }
        return new FloatKeyframeSet(aKeyframes);
    }

    public FloatKeyframeSet(Keyframe.FloatKeyframe... aKeyframes) {
        super(aKeyframes);
        firstEval = true;
    }

    @Override
    public final Object getValue(float time) {
        return getFloatValue(time);
    }

    public final float getFloatValue(float time) {
        // Two keyframes: only the set-wide interpolator, taken from the last keyframe at
        // construction, applies. With values 10 and 30 and no interpolator or evaluator, time 0.25
        // gives 10 + 0.25 * 20 = 15.
        if (size == 2) {
            if (firstEval) {
                firstEval = false;
                startValue = ((Keyframe.FloatKeyframe) keyframes.get(0)).value;
                endValue = ((Keyframe.FloatKeyframe) keyframes.get(1)).value;
                delta = endValue - startValue;
            }
            if (interpolator != null) {
                time = interpolator.getInterpolation(time);
            }
            if (evaluator == null) {
                return startValue + time * delta;
            } else {
                return ((Number) evaluator.evaluate(time, startValue, endValue)).floatValue();
            }
        }
        // At or before the start, the first pair is used and the result extrapolates. With
        // fractions 0 and 0.5 and values 0 and 100, time -0.1 gives interval fraction -0.2 and
        // value -20. This branch and the end branch index 1 and size - 2, so at least two
        // keyframes are needed.
        if (time <= 0.0f) {
            final Keyframe.FloatKeyframe prevKeyframe = (Keyframe.FloatKeyframe) keyframes.get(0);
            final Keyframe.FloatKeyframe nextKeyframe = (Keyframe.FloatKeyframe) keyframes.get(1);
            final float prevValue = prevKeyframe.value;
            final float nextValue = nextKeyframe.value;
            final float prevFract = prevKeyframe.fraction;
            final float nextFract = nextKeyframe.fraction;
            final Interpolator interpolator = nextKeyframe.interpolator;
            if (interpolator != null) {
                time = interpolator.getInterpolation(time);
            }
            final float intervalFraction = (time - prevFract) / (nextFract - prevFract);
            if (evaluator == null) {
                return prevValue + intervalFraction * (nextValue - prevValue);
            } else {
                return ((Number) evaluator.evaluate(intervalFraction, prevValue, nextValue)).floatValue();
            }
        }
        // At or past the end, the last pair is used the same way, so times above 1 extrapolate
        // beyond the last value.
        if (time >= 1.0f) {
            final Keyframe.FloatKeyframe prevKeyframe2 = (Keyframe.FloatKeyframe) keyframes.get(size - 2);
            final Keyframe.FloatKeyframe nextKeyframe2 = (Keyframe.FloatKeyframe) keyframes.get(size - 1);
            final float prevValue = prevKeyframe2.value;
            final float nextValue = nextKeyframe2.value;
            final float prevFract = prevKeyframe2.fraction;
            final float nextFract = nextKeyframe2.fraction;
            final Interpolator interpolator = nextKeyframe2.interpolator;
            if (interpolator != null) {
                time = interpolator.getInterpolation(time);
            }
            final float intervalFraction = (time - prevFract) / (nextFract - prevFract);
            if (evaluator == null) {
                return prevValue + intervalFraction * (nextValue - prevValue);
            } else {
                return ((Number) evaluator.evaluate(intervalFraction, prevValue, nextValue)).floatValue();
            }
        }
        Keyframe.FloatKeyframe prevKeyframe = (Keyframe.FloatKeyframe) keyframes.get(0);
        // Finds the first keyframe whose fraction is above time. With fractions 0, 0.5, 1 and
        // values 0, 100, 40, time 0.75 picks the pair 0.5 to 1, giving interval fraction 0.5 and
        // value 100 + 0.5 * (40 - 100) = 70.
        for (int i = 1; i < size; ++i) {
            final Keyframe.FloatKeyframe nextKeyframe3 = (Keyframe.FloatKeyframe) keyframes.get(i);
            if (time < nextKeyframe3.fraction) {
                final Interpolator interpolator2 = nextKeyframe3.interpolator;
                if (interpolator2 != null) {
                    // The interpolator remaps the overall time, not the in-pair fraction; the
                    // result is rescaled to the pair afterwards.
                    time = interpolator2.getInterpolation(time);
                }
                final float intervalFraction2 = (time - prevKeyframe.fraction) / (nextKeyframe3.fraction - prevKeyframe.fraction);
                final float prevValue2 = prevKeyframe.value;
                final float nextValue2 = nextKeyframe3.value;
                if (evaluator == null) {
                    return prevValue2 + intervalFraction2 * (nextValue2 - prevValue2);
                } else {
                    return ((Number) evaluator.evaluate(intervalFraction2, prevValue2, nextValue2)).floatValue();
                }
            }
            prevKeyframe = nextKeyframe3;
        }
        // Reached only when no later keyframe fraction exceeds time, for example when the
        // fractions end below 1; the last value is returned as is.
        return ((Number) keyframes.get(size - 1).getValue()).floatValue();
    }

}
