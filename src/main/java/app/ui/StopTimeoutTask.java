/*
 * Calls three static methods of o.bk in a fixed order, each looked up by reflection through
 * ClassResolver. It first asks "if_" for a boolean, calls "for_" only when that is true, and then
 * passes the held wrapper to "new_". Each reflective failure is unwrapped to its cause when it has
 * one and is passed to rethrow. The caller of run therefore sees the target's own exception rather
 * than an InvocationTargetException.
 */
package app.ui;

import android.content.ContextWrapper;

import java.lang.reflect.Method;

/**
 * Runs a fixed sequence of static calls on o.bk, each found by name at run time. Renaming any of
 * those methods breaks this only when it runs, not at build time.
 */
public final class StopTimeoutTask implements Runnable
{
    private ContextWrapper contextWrapper;

    private StopTimeoutTask(final ContextWrapper contextWrapper) {
        super();
        this.contextWrapper = contextWrapper;
    }
    public StopTimeoutTask(final ContextWrapper contextWrapper, final byte b) {
        this(contextWrapper);
    }
    /**
     * Generic sneaky throw: T is inferred as RuntimeException, so a checked Throwable leaves run()
     * unwrapped even though run() declares none.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T)t;
    }

    @Override
    public final void run() {
        try {
            // o.bk is reached by name; a failed call rethrows the target's own exception
            boolean b;
            try {
                // The lookup asks for a method with no parameters and invokes it with a null
                // receiver, so "if_" must be static and return a Boolean. Unboxing a null result
                // throws NullPointerException inside this try.
                b = ((Boolean)ClassResolver.loadClass("o.bk").getDeclaredMethod("if_").invoke(null, new Object[0])).booleanValue();
            } catch (Throwable e) {
                throw e.getCause() != null ? e.getCause() : e;
            }
            // The no-argument "for" runs only when "if" returns true, and always before "new" gets
            // the wrapper.
            if (b) {
                try {
                    Object[] args=new Object[]{};
                    Method m = ClassResolver.loadClass("o.bk").getDeclaredMethod("for_");
                    m.invoke(null, args);
                } catch (Throwable e) {
                    throw e.getCause() != null ? e.getCause() : e;
                }
            }
            try {
                Object[] args=new Object[]{contextWrapper};

                // The parameter type of "new" is o.bk itself, so contextWrapper must be an o.bk
                // instance for invoke to accept it.
                Method m1 = ClassResolver.loadClass("o.bk").getDeclaredMethod("new_",ClassResolver.loadClass("o.bk"));
                m1.invoke(null,args);
            } catch (Throwable e) {
                throw e.getCause() != null ? e.getCause() : e;
            }
        } catch (final Throwable t) {
            throw rethrow(t);
        }
    }
}
