/*
 * Maps an overall animation fraction to a value of any type, handing the interpolation itself to
 * the evaluator. The constructor stores the keyframes in order and takes the set-wide interpolator
 * from the last keyframe. getValue follows the same pair selection as the typed subclasses but
 * works with boxed values. The evaluator must be set before any getValue call that reaches an
 * evaluate call, since those calls have no null check.
 */
package app.ui;

import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.Arrays;

class KeyframeSet {
    
    /**
     * Keyframe count copied from the constructor array; later changes to the keyframes list do not
     * update it.
     */
    int size;
    ArrayList<Keyframe> keyframes;
    Evaluator evaluator;
    private Keyframe firstKeyframe;
    private Keyframe lastKeyframe;
    Interpolator interpolator;
    

    @Override
    public Object clone(){
        return copyKeyframes();
    }
    
    /**
     * Reads index 0 and size - 1, so at least one keyframe is required; an empty array makes the
     * first get throw IndexOutOfBoundsException.
     */
    public KeyframeSet(Keyframe... aKeyframes) {
        size = aKeyframes.length;
        keyframes = new ArrayList<Keyframe>();
        keyframes.addAll(Arrays.asList(aKeyframes));
        firstKeyframe = keyframes.get(0);
        lastKeyframe = keyframes.get(size - 1);
        // The last keyframe's interpolator becomes the set-wide one, which only the two-keyframe
        // path of getValue uses.
        interpolator = ((Keyframe)lastKeyframe).interpolator;
    }    

    public KeyframeSet copyKeyframes() {
        final ArrayList<Keyframe> keyframeList = keyframes;
        final int listSize = keyframes.size();
        final Keyframe[] aKeyframes = new Keyframe[listSize];
        for (int i = 0; i < listSize; ++i) {
            aKeyframes[i] = keyframeList.get(i).copy();
        }
        return new KeyframeSet(aKeyframes);
    }
    
    public Object getValue(float fraction) {
        float intervalFraction;
        // Two keyframes: the set interpolator reshapes the fraction, and the evaluator runs
        // straight from the first value to the last, ignoring the stored keyframe fractions.
        if (size == 2) {
            float newFraction;
            if (interpolator != null) {
                newFraction = interpolator.getInterpolation(fraction);
            } else {
                newFraction = fraction;
            }
            return evaluator.evaluate(newFraction, firstKeyframe.getValue(), lastKeyframe.getValue());
        }
        // Before the start, the first pair is used with the second keyframe's interpolator. With
        // fractions 0 and 0.25, fraction -0.1 becomes interval fraction -0.4, and the evaluator
        // extrapolates.
        if (fraction <= 0.0f) {
            Keyframe nextKeyframe = keyframes.get(1);
            Interpolator interpolator = nextKeyframe.interpolator;
            float newFraction;
            if (interpolator != null) {
                newFraction = interpolator.getInterpolation(fraction);
            } else {
                newFraction = fraction;
            }            
            intervalFraction = (newFraction - firstKeyframe.fraction) / (nextKeyframe.fraction - firstKeyframe.fraction);
            return evaluator.evaluate(intervalFraction, firstKeyframe.getValue(), nextKeyframe.getValue());
        }
        if (fraction >= 1.0f) {
            Keyframe prevKeyframe = keyframes.get(size - 2);
            Interpolator interpolator2 = lastKeyframe.interpolator;
            float newFraction;
            if (interpolator2 != null) {
                newFraction = interpolator2.getInterpolation(fraction);
            } else {
                newFraction = fraction;
            }
            intervalFraction = (newFraction - prevKeyframe.fraction) / (lastKeyframe.fraction - prevKeyframe.fraction);
            return evaluator.evaluate(intervalFraction, prevKeyframe.getValue(), lastKeyframe.getValue());
        }
        Keyframe prevKeyframe = firstKeyframe;
        // Scans for the first keyframe fraction above the given one. With fractions 0, 0.4, 1,
        // fraction 0.7 picks the pair 0.4 to 1 and interval fraction (0.7 - 0.4) / 0.6 = 0.5.
        for (int i = 1; i < size; ++i) {
            Keyframe nextKeyframe = keyframes.get(i);
            if (fraction < nextKeyframe.fraction) {
                Interpolator interpolator3 = nextKeyframe.interpolator;
                float newFraction;
                if (interpolator3 != null) {
                    newFraction = interpolator3.getInterpolation(fraction);
                } else {
                    newFraction = fraction;
                }
                intervalFraction = (newFraction - prevKeyframe.fraction) / (nextKeyframe.fraction - prevKeyframe.fraction);
                return evaluator.evaluate(intervalFraction, prevKeyframe.getValue(), nextKeyframe.getValue());
            }
            prevKeyframe = nextKeyframe;
        }
        // Reached when the fraction is not below any later keyframe; the last value is returned
        // without evaluation.
        return lastKeyframe.getValue();
    }
    
    @Override
    public String toString() {
        // Starts with one space and puts two spaces after each value, so values 1 and 2 give " 1
        // 2  ".
        String result = " ";
        for (int i = 0; i < size; ++i) {
            result = result + keyframes.get(i).getValue() + "  ";
        }
        return result;
    }
}
