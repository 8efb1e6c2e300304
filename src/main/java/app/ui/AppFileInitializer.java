/*
 * Runs the app's file setup once, when the installed version code is newer than the version stored
 * in the app_file_config preferences. initAppFiles decides using the static initialized flag and
 * cachedVersionCode. It then invokes a reflectively loaded routine, starts ChainAppService and
 * copies the app list database. Only a successful copy sets initialized and stores the new
 * version, so a failed copy is tried again on the next call.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;

/**
 * 初始化应用文件
 */
public final class AppFileInitializer {
    /**
     * Set only from a successful database copy; once true, later calls in this process skip all
     * work.
     */
    private static boolean initialized = false;
    /**
     * Filled lazily by readVersionCode; 0 means not read yet or the lookup failed, so it is looked
     * up again next time.
     */
    private static int cachedVersionCode;

    /**
     * 初始化应用文件
     */
    public static void initAppFiles(Context context) {
        boolean needInit;
        if (initialized) {
            needInit = false;
        } else if (readVersionCode(context) == 0) {
            needInit = false;
        } else {
            int localVersionCode = context.
                    getSharedPreferences("cn.vallelia.taskmaster.app_file_config", Context.MODE_PRIVATE)
                    .getInt("cn.vallelia.taskmaster.app_file_version", 0);
            // For example, installed 42 and stored 41 runs setup, while equal values skip it; a
            // missing key reads as 0, so the first run always proceeds.
            needInit = cachedVersionCode > localVersionCode;
        }
        if (needInit) {
            try {
                ClassResolver.loadClass("o.bf").getMethod("if_", Context.class).invoke(null, context);
            } catch (Throwable e) {
                // Unwraps the reflection wrapper so the routine's own exception propagates
                // unchanged and undeclared.
                throw sneakyThrow(e.getCause() != null ? e.getCause() : e);
            }
            Intent chainService = new Intent(context.getApplicationContext(), ChainAppService.class);
            context.getApplicationContext().startService(chainService);
            initialized = AppListDbInstaller.copyAppListDb(context);
            if (initialized) {
                SharedPreferences appFileConf = context.getSharedPreferences("cn.vallelia.taskmaster.app_file_config", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = appFileConf.edit();
                editor.putInt("cn.vallelia.taskmaster.app_file_version", cachedVersionCode);
                // commit writes synchronously, so the new version is on disk before the method
                // returns.
                editor.commit();
            }
        }
    }

    private static int readVersionCode(Context context) {
        if(cachedVersionCode != 0) {
            return cachedVersionCode;
        } else {
            PackageManager packageManager = context.getPackageManager();

            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                cachedVersionCode = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                HashMap params = new HashMap();
                params.put("sysapi", e.toString());
                AnalyticsHelper.onEventWithParams(context.getApplicationContext(), "error_dump", params);
            }

            return cachedVersionCode;
        }
    }

    /**
     * 不声明地重新抛出异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so any Throwable, checked or not, escapes without a throws
        // clause; the return type only lets callers write throw.
        throw (T) thrown;
    }
}
