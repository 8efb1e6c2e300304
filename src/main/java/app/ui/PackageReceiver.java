/*
 * Handles package broadcasts by taking the package name from the intent's data URI and updating
 * lists fetched reflectively from o.bk. A named package is first compared with the first entry of
 * the pending list from do_, and a package that does not match is dropped. RESTARTED appends the
 * package to the list returned by if_, then RESTARTED and CHANGED both call for_ with the wrapper.
 * REMOVED, when int_ returns 2, appends a new entry holding the package name and an app-details
 * settings intent, then calls for_. Throwables are unwrapped and rethrown unchecked.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class PackageReceiver extends BroadcastReceiver
{
    /**
     * Passed as the argument to each o.bk call that takes one.
     */
    private ContextWrapper contextWrapper;

    private PackageReceiver(final ContextWrapper contextWrapper) {
        super();
        this.contextWrapper = contextWrapper;
    }
    /**
     * The byte argument is ignored; only the wrapper is kept.
     */
    public PackageReceiver(final ContextWrapper contextWrapper, final byte b) {
        this(contextWrapper);
    }
    /**
     * Throws t unchanged whatever its checked type, since the cast to T is erased at runtime.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T)t;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        try {
            // The action is read once and compared in each branch below.
            final String action = intent.getAction();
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
            // For package: URIs the scheme-specific part is the package name. With no data, pkg is
            // null, so the package check and the restart list are skipped.
            final Uri data = intent.getData();
            String pkg;
            if (data != null) {
                pkg = data.getSchemeSpecificPart();
            }
            else {
                pkg = null;
            }
            Object[] args;
            Method m;
            if (pkg != null) {
                List<cn.vallelia.taskmaster.R> pending;
                try {
                    args=new Object[]{contextWrapper};

                    // The list returned by do_ is cast without a check; entries are used through
                    // their pendingTitle and intent fields.
                    m = ClassResolver.loadClass("o.bk").getDeclaredMethod("do_",ClassResolver.loadClass("o.bk"));
                    pending = (List<cn.vallelia.taskmaster.R>) m.invoke(null,args);
                } catch (Throwable e) {
                    throw e.getCause();
                }
                // only packages matching the first pending entry are handled; with none pending, none match
                if (pending.isEmpty() || !pkg.endsWith(pending.get(0).pendingTitle)) {
                    // Suffix test example: with a first title "foo.bar", "com.foo.bar" passes and
                    // "com.foo.baz" does not. Any package ending in that text, such as "xfoo.bar",
                    // also passes.
                    try {
                        tracing = (Boolean)ClassResolver.loadClass("o.bk").getMethod("if_").invoke(null,new Object[0]);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }
                    if (tracing) {
                        try {
                            args=new Object[]{};
                            m = ClassResolver.loadClass("o.bk").getMethod("for_");
                            m.invoke(null,args);
                        } catch (Throwable e) {
                            throw e.getCause();
                        }
                        List list1;
                        try {
                            args=new Object[]{contextWrapper};
                            m = ClassResolver.loadClass("o.bk").getMethod("do_",ClassResolver.loadClass("o.bk"));
                            list1 = (List)m.invoke(null,args);
                        } catch (Throwable e) {
                            throw e.getCause();
                        }
                        list1.get(0);
                    }
                    // A package that does not match ends handling here, for every action.
                    return;
                }
            }
            // RESTARTED and CHANGED share the later for_ call; only RESTARTED with a named package
            // records it.
            if (action.equals("android.intent.action.PACKAGE_RESTARTED") || action.equals("android.intent.action.PACKAGE_CHANGED")) {
                if (action.equals("android.intent.action.PACKAGE_RESTARTED") && pkg != null) {
                    ArrayList restarted;
                    try {
                        args=new Object[]{contextWrapper};

                        m = ClassResolver.loadClass("o.bk").getDeclaredMethod("if_",ClassResolver.loadClass("o.bk"));
                        restarted = (ArrayList)m.invoke(null,args);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }
                    // ArrayList.add appends without checking, so a package restarted twice appears
                    // twice.
                    restarted.add(pkg);
                }
                try {
                    args=new Object[]{contextWrapper};

                    m = ClassResolver.loadClass("o.bk").getDeclaredMethod("for_",ClassResolver.loadClass("o.bk"));
                    // Runs for both actions, even when there is no package name.
                    m.invoke(null,args);
                } catch (Throwable e) {
                    throw e.getCause();
                }
                try {
                    tracing = (Boolean)ClassResolver.loadClass("o.bk").getMethod("if_").invoke(null,new Object[0]);
                } catch (Throwable e) {
                    throw e.getCause();
                }
                if (tracing) {
                    try {
                        args=new Object[]{};
                        m = ClassResolver.loadClass("o.bk").getMethod("for_");
                        m.invoke(null,args);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }
                }

            }
            else if (action.equals("android.intent.action.PACKAGE_REMOVED")) {
                int state;
                try {
                    args=new Object[]{contextWrapper};

                    m = ClassResolver.loadClass("o.bk").getDeclaredMethod("int_",ClassResolver.loadClass("o.bk"));
                    state = (Integer)m.invoke(null,args);
                } catch (Throwable e) {
                    throw e.getCause();
                }
                // Any value from int_ other than 2 leaves the removal unhandled.
                if (state != 2) {
                    return;
                }
                final cn.vallelia.taskmaster.R pendingTask = new cn.vallelia.taskmaster.R(this.contextWrapper);
                // The entry's title is the removed package's name, which the suffix test compares
                // on later broadcasts when this entry is first.
                pendingTask.pendingTitle=pkg;
                // The intent opens the system app-details screen for that package.
                final Intent intent2 = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent2.setData(Uri.fromParts("package", pkg, null));
                // NEW_TASK lets the intent start from a non-activity context.
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The intent is only stored on the entry; nothing is started here.
                pendingTask.intent=intent2;
                List<cn.vallelia.taskmaster.R> pending;
                try {
                    args=new Object[]{contextWrapper};

                    m = ClassResolver.loadClass("o.bk").getMethod("do_",ClassResolver.loadClass("o.bk"));
                    pending = (List<cn.vallelia.taskmaster.R>)m.invoke(null,args);
                } catch (Throwable e) {
                    throw e.getCause();
                }
                // Appended at the end, so the entry at index 0, which the suffix test reads,
                // changes only when the list was empty.
                pending.add(pendingTask);
                try {
                    args=new Object[]{contextWrapper};
                    m = ClassResolver.loadClass("o.bk").getMethod("for_",ClassResolver.loadClass("o.bk"));
                    m.invoke(null,args);
                } catch (Throwable e) {
                    throw e.getCause();
                }
                try {
                    tracing = (Boolean)ClassResolver.loadClass("o.bk").getMethod("if_").invoke(null,new Object[0]);
                } catch (Throwable e) {
                    throw e.getCause();
                }
                if (tracing) {
                    try {
                        args=new Object[]{};
                        m = ClassResolver.loadClass("o.bk").getMethod("for_");
                        m.invoke(null,args);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }
                }
            }
            else {
                // For any other action only the no-argument for_ runs, whatever the flag from if_
                // would be.
                try {
                    args=new Object[]{};
                    m = ClassResolver.loadClass("o.bk").getMethod("for_");
                    m.invoke(null,args);
                } catch (Throwable e) {
                    throw e.getCause();
                }
            }
        } catch (final Throwable t) {
            // Every throwable, including unwrapped causes, leaves onReceive unchanged.
            throw rethrow(t);
        }
    }
}
