// Stand-in for the Umeng analytics SDK's report cache (com.umeng.analytics.g): the raw payload and the
// envelope kept for a retry, each in a file under the app's files dir.
package com.umeng.analytics;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

public final class g {
    private static g instance;
    private final File raw;
    private final File envelope;

    private g(Context context) {
        raw = new File(context.getFilesDir(), "mobclick_agent_cached_raw");
        envelope = new File(context.getFilesDir(), "mobclick_agent_cached_envelope");
    }

    public static synchronized g a(Context context) {
        if (instance == null || !instance.raw.getParentFile().equals(context.getFilesDir())) {
            instance = new g(context);
        }
        return instance;
    }

    /** Stores the raw payload. */
    public void a(byte[] data) {
        write(raw, data);
    }

    /** The raw payload, or null. */
    public byte[] b() {
        return read(raw);
    }

    /** Stores the envelope for a later retry. */
    public void b(byte[] data) {
        write(envelope, data);
    }

    public void c() {
        raw.delete();
    }

    /** The stored envelope, or null. */
    public byte[] d() {
        return read(envelope);
    }

    public void e() {
        envelope.delete();
    }

    public boolean f() {
        return envelope.exists();
    }

    private static void write(File f, byte[] data) {
        try {
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), data);
        } catch (Exception e) {
        }
    }

    private static byte[] read(File f) {
        try {
            return f.exists() ? Files.readAllBytes(f.toPath()) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
