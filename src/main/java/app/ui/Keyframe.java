/*
 * A keyframe pairs a point in animation progress with a value and an optional interpolator for the
 * approach to it. The float, int and object subclasses store the value in a typed field and report
 * its class in valueType. copy builds a new keyframe of the same kind with the same fraction,
 * value and interpolator, and clone delegates to it. hasValue is left false by the no-value
 * constructors and by an object keyframe given null.
 */
package app.ui;

import android.view.animation.Interpolator;

public abstract class Keyframe implements Cloneable
{
    
    float fraction;    
    Class valueType;
    Interpolator interpolator;    
    boolean hasValue;
    
    @Override
    public Object clone(){
        // Returns copy(), so each subclass decides what gets duplicated.
        return copy();
    }
    
    Keyframe() {
        interpolator = null;        
        hasValue = false;
    }
    
    public abstract Object getValue();
        
    public abstract Keyframe copy();

    static final class FloatKeyframe extends Keyframe
    {

        float value;        

        @Override
        public final Keyframe copy() {
            Keyframe.FloatKeyframe code = new Keyframe.FloatKeyframe(fraction,
                    value);
            // The interpolator reference is assigned, so the original and the copy share one
            // interpolator instance.
            code.interpolator = interpolator;
            return code;
        }

        FloatKeyframe(float frac, float val) {
            fraction = frac;
            value = val;
            valueType = Float.TYPE;
            hasValue = true;
        }         

        /**
         * Leaves value at 0 and hasValue false, marking the keyframe as having no value.
         */
        FloatKeyframe() {
            fraction = 0.0F;
            valueType = Float.TYPE;
        }

        @Override
        public final Object getValue() {
            // Autoboxed to a Float on each call.
            return value;
        }

    }    
    
    static final class IntKeyframe extends Keyframe
    {

        int value;

        @Override
        public final Keyframe copy() {
            Keyframe.IntKeyframe code = new Keyframe.IntKeyframe(fraction,
                    value);
            code.interpolator = interpolator;
            return code;
        }        

        IntKeyframe(float frac, int val) {
            fraction = frac;
            value = val;
            valueType = Integer.TYPE;
            hasValue = true;
        }         

        IntKeyframe() {
            fraction = 0.0F;
            valueType = Integer.TYPE;
        }

        @Override
        public final Object getValue() {
            return value;
        }

    }
    
    static final class ObjectKeyframe extends Keyframe
    {

        private Object value;

        @Override
        public final Keyframe copy() {
            // Copies only the value reference, so both keyframes point at the same object.
            Keyframe.ObjectKeyframe code = new Keyframe.ObjectKeyframe(fraction,
                    value);
            code.interpolator = interpolator;
            return code;
        }        

        ObjectKeyframe(float frac, Object val) {
            fraction = frac;
            value = val;
            hasValue = value != null;
            // A null value falls back to Object.class as the reported type.
            valueType = hasValue ? value.getClass() : Object.class;
        }                

        @Override
        public final Object getValue() {
            return value;
        }

    }

}
