/*
 * Broadcast receiver that turns phone ringing, screen and unlock events, app-specific stop and
 * exit actions, failure actions and home-key presses into reflective calls on classes loaded
 * through ClassResolver. Every handled branch first reads a boolean from the no-argument if_ and
 * calls the no-argument for_ when it is true. The ringing and home-key branches share a three-step
 * chain. try_ takes the stored wrapper and returns an object, that object goes to o.dI's new_ as a
 * Context, and then do_ runs on the wrapper with a short label. Causes of reflective failures are
 * rethrown unchecked, so onReceive ends on the first failing call.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public final class EventReceiver extends BroadcastReceiver
{
    /**
     * Set once at construction. It is passed as the argument to try_ and new_ and used as the
     * target of every do_ call.
     */
    private ContextWrapper contextWrapper;

    private EventReceiver(final ContextWrapper contextWrapper) {
        super();
        this.contextWrapper = contextWrapper;
    }
    /**
     * The byte argument is ignored; only the wrapper is kept.
     */
    public EventReceiver(final ContextWrapper contextWrapper, final byte b) {
        this(contextWrapper);
    }
    /**
     * The cast to T is erased at runtime, so t is thrown unchanged whatever its checked type. The
     * return type lets callers write throw rethrow(t) even though onReceive declares no checked
     * exceptions.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T)t;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        try {
            intent.getAction();
            // Only the RINGING call state acts here; the action string is compared before any
            // system service is queried.
            if (intent.getAction().equals("android.intent.action.PHONE_STATE")) {
                // Idle and off-hook states do nothing.
                if (((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getCallState() == TelephonyManager.CALL_STATE_RINGING) {
                    boolean tracing;
                    try {
                        // The result is unboxed to boolean, so a null return from if_ would throw
                        // NullPointerException.
                        tracing = (Boolean)ClassResolver.loadClass("o.bk").getMethod("if_").invoke(null,new Object[0]);
                    } catch (Throwable e) {
                        // Method.invoke wraps an exception from the target in
                        // InvocationTargetException; getCause recovers the original throwable.
                        throw e.getCause();
                    }
                    if (tracing) {
                        try {
                            Object[] args=new Object[]{};
                            Method m = ClassResolver.loadClass("o.bk").getMethod("for_");
                            m.invoke(null,args);
                        } catch (Throwable e) {
                            throw e.getCause();
                        }
                    }
                    Object result = null;
                    Object[] args;
                    Method m;
                    try {
                        args=new Object[]{contextWrapper};
                        // The stored wrapper is passed where try_ declares a parameter of type
                        // o.bk, so it has to be an instance of that class.
                        m = ClassResolver.loadClass("o.bk").getDeclaredMethod("try_",ClassResolver.loadClass("o.bk"));
                        result=m.invoke(null,args);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }
                    try {
                        args=new Object[]{result};
                        // Whatever try_ returned is handed on where new_ declares a Context
                        // parameter.
                        m = ClassResolver.loadClass("o.dI").getMethod("new_",Context.class);
                        m.invoke(null,args);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }
                    try {
                        args=new Object[]{"call"};
                        m = ClassResolver.loadClass("o.bk").getMethod("do_",String.class);
                        // do_ is invoked with the wrapper as its target and the label "call".
                        m.invoke(contextWrapper,args);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }

                }
            }
            else if (intent.getAction().equals("cn.example.taskmaster.force_exit") || intent.getAction().equals("cn.example.taskmaster.as_recv_nodata") || intent.getAction().equals("android.intent.action.SCREEN_OFF") || intent.getAction().equals("android.intent.action.USER_PRESENT") || intent.getAction().equals("cn.vallelia.taskmaster.stop-auto-force-stop")) {

                    // These five actions skip the try_ and new_ chain and pass only their label
                    // on.
                    boolean tracing;
                    try {
                        tracing = (Boolean)ClassResolver.loadClass("o.bk").getMethod("if_").invoke(null,new Object[0]);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }
                    if (tracing) {
                        try {
                            Object[] args=new Object[]{};
                            Method m = ClassResolver.loadClass("o.bk").getMethod("for_");
                            m.invoke(null,args);
                        } catch (Throwable e) {
                            throw e.getCause();
                        }
                    }
                    try {
                        // The raw action is the label, so SCREEN_OFF, for example, reaches do_ as
                        // "android.intent.action.SCREEN_OFF".
                        Object[] args=new Object[]{intent.getAction()};
                        Method m = ClassResolver.loadClass("o.bk").getMethod("do_",String.class);
                        m.invoke(contextWrapper,args);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }

            }
            else if (intent.getAction().equals("cn.example.taskmaster.failed-stop") || intent.getAction().equals("cn.example.taskmaster.disable-failed") || intent.getAction().equals("cn.example.taskmaster.enable-failed")) {

                    // The three failure actions never call "do". They pass the wrapper to "new"
                    // instead, as StopTimeoutTask does.
                    boolean tracing;
                    try {
                        tracing = (Boolean)ClassResolver.loadClass("o.bk").getMethod("if_").invoke(null,new Object[0]);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }
                    if (tracing) {
                        try {
                            Object[] args=new Object[]{};
                            Method m = ClassResolver.loadClass("o.bk").getMethod("for_");
                            m.invoke(null,args);
                        } catch (Throwable e) {
                            throw e.getCause();
                        }
                    }

                    try {
                        Object[] args=new Object[]{contextWrapper};

                        // getMethod here only finds a public new_, including one inherited from a
                        // superclass.
                        Method m = ClassResolver.loadClass("o.bk").getMethod("new_",ClassResolver.loadClass("o.bk"));
                        m.invoke(null,args);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }
            }
            else if (intent.getAction().equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
                // CLOSE_SYSTEM_DIALOGS without a "reason" extra is ignored.
                final String stringExtra = intent.getStringExtra("reason");
                if (stringExtra == null) {
                    return;
                }
                // Only the "homekey" reason is handled; any other reason, such as the recent-apps
                // key, does nothing.
                if (stringExtra.equals("homekey")) {
                    boolean tracing;
                    try {
                        tracing = (Boolean)ClassResolver.loadClass("o.bk").getMethod("if_").invoke(null,new Object[0]);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }
                    if (tracing) {
                        try {
                            Object[] args=new Object[]{};
                            Method m = ClassResolver.loadClass("o.bk").getMethod("for_");
                            m.invoke(null,args);
                        } catch (Throwable e) {
                            throw e.getCause();
                        }
                    }
                    Object result = null;
                    Object[] args;
                    Method m;
                    try {
                        args=new Object[]{contextWrapper};
                        m = ClassResolver.loadClass("o.bk").getMethod("try_",ClassResolver.loadClass("o.bk"));
                        result=m.invoke(null,args);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }
                    try {
                        args=new Object[]{result};
                        m = ClassResolver.loadClass("o.dI").getMethod("new_",Context.class);
                        m.invoke(null,args);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }
                    try {
                        // Same chain as the ringing branch, but do_ gets the label "click-home".
                        args=new Object[]{"click-home"};
                        m = ClassResolver.loadClass("o.bk").getMethod("do_",String.class);
                        m.invoke(contextWrapper,args);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }


                }
            }
        } catch (final Throwable t) {
            // Every throwable from any branch, including unwrapped causes, leaves onReceive
            // unchanged.
            throw rethrow(t);
        }
    }
}
