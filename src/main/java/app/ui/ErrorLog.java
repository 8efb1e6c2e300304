/*
 * Error record that is timestamped when created and can carry either a given context string or a
 * printed stack trace. Every constructor goes through the no-argument one, which sets ts, marks
 * bit 0 and sets the source to SourceKind.LEGIT. addTo files the record into the errors list of
 * the batch group whose key matches, creating the group and its list when needed.
 */
package app.ui;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;

public final class ErrorLog extends ErrorRecord implements BatchItem {
    public ErrorLog() {
        this.ts = System.currentTimeMillis();
        this.__isset_bitfield = AppConfig.setBit(this.__isset_bitfield, 0);
        source = SourceKind.LEGIT;
    }

    public ErrorLog(String context) {
        this();
        this.context = context;
    }

    public ErrorLog(Throwable exc) {
        this();
        // A null throwable leaves context null.
        this.context = stackTraceOf(exc);
    }

    /**
     * Prints the stack trace of exc and then of each of its causes in turn, from outer to
     * innermost, into one string.
     */
    private static String stackTraceOf(Throwable exc) {
        if (exc == null) {
            return null;
        } else {
            String trace = null;
            try {
                StringWriter writer = new StringWriter();
                PrintWriter printWriter = new PrintWriter(writer);

                do {
                    exc.printStackTrace(printWriter);
                    exc = exc.getCause();
                } while (exc != null);

                trace = writer.toString();
                printWriter.close();
                writer.close();
            } catch (Exception ignored) {
            }

            return trace;
        }
    }

    @Override
    public final void addTo(EventBatch batch, String key) {
        // Works like the event version but fills the group's errors list: it finds the first group
        // with an equal key, which must be non-null, or appends a new group.
        EventGroup group = null;
        boolean contains = false;
        int size = 0;
        if (batch.groups != null) {
            size = batch.groups.size();
        }

        if (size > 0) {
            Iterator i = batch.groups.iterator();

            while (true) {
                if (!i.hasNext()) {
                    break;
                }

                group = (EventGroup) i.next();
                if (key.equals(group.key)) {
                    contains = true;
                    break;
                }
            }
        }

        if (!contains) {
            group = new EventGroup();
            group.key = key;
            if (batch.groups == null) {
                batch.groups = new ArrayList();
            }

            batch.groups.add(group);
        }

        if (group.errors == null) {
            group.errors = new ArrayList();
        }

        // Errors keep the order of their addTo calls, and a duplicate call adds the same record
        // again.
        group.errors.add(this);
    }
}
