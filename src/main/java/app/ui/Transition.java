/*
 * Base for transitions that keep a list of Listener callbacks for start, end, cancel and update
 * events. begin and finish are no-ops here for subclasses to override. copy clones the object
 * shallowly and gives the clone its own listener list holding the same listener objects, so adding
 * or removing listeners on one leaves the other unchanged.
 */
package app.ui;

import java.util.ArrayList;

public abstract class Transition implements Cloneable {
    
    public interface Listener {
        void onStart(Transition transition);

        void onEnd(Transition transition);

        void onCancel(Transition transition);

        void onUpdate(Transition transition);
    }
    

    /**
     * Null until a list is assigned; copy keeps a null list null.
     */
    public ArrayList<Listener> children;    

    @Override
    public Object clone(){
        return this.copy();
    }
    
    public Transition(){
        children = null;
    }

    public void begin() {
    }
    
    public void finish(){
        
    }
    
    public Transition copy() {
        try {
            final Transition transition = (Transition) super.clone();
            if (children != null) {
                final ArrayList<Listener> listenerList = children;
                transition.children = new ArrayList<Listener>();
                final int listenerCount = listenerList.size();
                for (int i = 0; i < listenerCount; ++i) {
                    transition.children.add(listenerList.get(i));
                }
                return transition;
            }
            return transition;
        } catch (CloneNotSupportedException cns) {
            // Cannot happen while Transition implements Cloneable, because Object.clone then
            // succeeds.
            throw new AssertionError();
        }
    }
}
