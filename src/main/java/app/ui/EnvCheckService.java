/*
 * Builds a one-shot diagnostic report on a worker thread and posts it as an analytics event.
 * onHandleIntent creates an EnvChecker, appends device, root and running-task segments to its
 * shared report buffer, and lets the checker add accessibility and package segments. It then
 * appends any auto-config results stored in the preferences that EnvChecker.reportAutoConfigResult
 * writes. Reflective calls go through causeOf, so a failure there aborts the whole report. The
 * static EnvChecker.reported flag is only set after the event is posted, so a failed run leaves it
 * false and a later intent tries again.
 */
package app.ui;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.io.File;
import java.util.HashMap;

public class EnvCheckService extends IntentService
{
    public EnvCheckService()
    {
    	// The string passed to super names the IntentService worker thread.
    	super("RunEnvIntentService");
	}

    @Override
    @SuppressWarnings("unused")
	protected void onHandleIntent(Intent i)
    {
        try
        {
            EnvChecker env = new EnvChecker(this);
            // Checked after the checker is built; once one run has posted its event, every later
            // intent in the same process returns here without doing any work.
            if (EnvChecker.reported)
            {
                return;
            }
            StringBuffer report = env.report;
            StringBuilder modelInfo = new StringBuilder("{");
            // Each branch writes a model and a release value; the first matching vendor branch
            // uses a vendor-specific release, while the fallback adds manufacturer and Android
            // release, giving for example "{m=X p=Y r=Z v=9}" once wrapped in braces below.
            StringBuilder deviceInfo = new StringBuilder();
            if (DeviceUtils.isHuawei())
            {
                deviceInfo.append("p=" + Build.MODEL);
                deviceInfo.append(" r=" + DeviceUtils.getEmuiVersion());
            }
            else if (DeviceUtils.isMiui())
            {
                deviceInfo.append("p=" + Build.MODEL);
                deviceInfo.append(" r=" + DeviceUtils.getMiuiVersion());
            }
            else if (DeviceUtils.isMeizu())
            {
                deviceInfo.append("p=" + Build.MODEL);
                deviceInfo.append(" r=" + Build.DISPLAY);
            }
            
            else
            {
                deviceInfo.append("m=" + Build.MANUFACTURER);
                deviceInfo.append(" p=" + Build.MODEL);
                deviceInfo.append(" r=" + Build.DISPLAY);
                deviceInfo.append(" v=" + Build.VERSION.RELEASE);
            }
            
            report.append(modelInfo.append(deviceInfo.toString()).append("}").toString());
            // The key under which the report is posted: "root", unless the checks below find none,
            // then "No root".
            String check = "root";
            boolean hasRoot = false;
            // Having that package installed counts as root on its own; otherwise the two su paths
            // are tried in order, and the first that exists and passes isExecutableSu sets the
            // flag.
            if (!env.isPackageInstalled("eu.chainfire.supersu"))
            {
                if (new File("/system/bin/su").exists() && EnvChecker.isExecutableSu("/system/bin/su"))
                {
                    hasRoot = true;
                }
                else if (new File("/system/xbin/su").exists() && EnvChecker.isExecutableSu("/system/xbin/su"))
                {
                    hasRoot = true;
                }
            }
            else
            {
                hasRoot = true;
            }
            if (!hasRoot)
            {
                env.report.append("{r=0}");
                check = "No root";
            }
            else
            {
                env.report.append("{r=1}");
            }
            int runningTaskTypes;
            try
            {
                // The call must return an Integer bit set; anything thrown here, including the
                // NullPointerException from unboxing a null result, goes through causeOf and ends
                // the run.
                runningTaskTypes = ((Integer) ClassResolver.loadClass("o.cl").getMethod("do_").invoke(null)).intValue();
            }
            catch (Throwable th)
            {
                throw causeOf(th);
            }
            env.report.append("{");
            // Each token needs both its package installed and its own bit set in the reflective
            // result; a result of 0x400 with only the first package installed gives "{rt=qhsafe}".
            if (env.isPackageInstalled("com.qihoo360.mobilesafe") && (runningTaskTypes & 0x400) != 0)
            {
                env.report.append("rt=qhsafe");
            }
            if (env.isPackageInstalled("com.qihoo.cleandroid_cn") && (runningTaskTypes & 0x800) != 0)
            {
                env.report.append(" rt=qhclean");
            }
            if (env.isPackageInstalled("com.cleanmaster.mguard_cn") && (runningTaskTypes & 0x1000) != 0)
            {
                env.report.append(" rt=cm");
            }
            if (env.isPackageInstalled("com.lbe.security") && (runningTaskTypes & 0x4000) != 0)
            {
                env.report.append(" rt=lbe");
            }
            if (env.isPackageInstalled("com.qihoo.antivirus") && (runningTaskTypes & 0x2000) != 0)
            {
                env.report.append(" rt=qhgeek");
            }
            env.report.append("}");
            // Both collectors append to the same report buffer, so their segments follow the
            // running-task segment in this order.
            env.collectAccessibilityServices();
            env.collectPackageInfo();
            Object autoConfig;
            try
            {
                // The instance is built with the service as its Context and then queried through
                // its if_ method, whose boolean decides whether the stored auto-config results are
                // appended.
                autoConfig = ClassResolver.loadClass("o.cd").getDeclaredConstructor(Context.class).newInstance(new Object[]
                {
                    env.service
                });
            }
            catch (Throwable th)
            {
                throw causeOf(th);
            }
            boolean autoHide;
            try
            {
                autoHide = ((Boolean) ClassResolver.loadClass("o.cd").getMethod("if_").invoke(autoConfig)).booleanValue();
            }
            catch (Throwable th)
            {
                throw causeOf(th);
            }
            if (autoHide)
            {
                // Reads the two strings saved by EnvChecker.reportAutoConfigResult; a key never
                // written reads as an empty string, giving "{f:s:}".
                env.report.append("{f:" + env.service.getSharedPreferences("autoconfig_record.re", Context.MODE_PRIVATE).getString("auto_config_fail", "") + "s:" + env.service.getSharedPreferences("autoconfig_record.re", Context.MODE_PRIVATE).getString("auto_config_ok", "") + "}");
            }
            new StringBuilder("Check Stop Result ").append(env.report);
            HashMap<String, String> infoMap = new HashMap<String, String>();
            // The map carries one entry, keyed by the root result, whose value is the complete
            // report.
            infoMap.put(check, env.report.toString());
            // The event name is picked by the first vendor test that matches, in the order
            // written, with "bekilled_other" when none do.
            AnalyticsHelper.onEventWithParams(env.service, DeviceUtils.isMiui() ? "bekilled_miui" : DeviceUtils.isMeizu() ? "bekilled_meizu" : DeviceUtils.isHuawei() ? "bekilled_huwei" : DeviceUtils.isSamsung() ? "bekilled_samgung" : (Build.MANUFACTURER.equalsIgnoreCase("oppo") || Build.MANUFACTURER.equalsIgnoreCase("vivo") || Build.MANUFACTURER.equalsIgnoreCase("oneplus")) ? "bekilled_oppo" : (Build.MANUFACTURER.equalsIgnoreCase("yulong") || Build.MANUFACTURER.equalsIgnoreCase("coolpad")) ? "bekilled_coolpad" : Build.MANUFACTURER.equalsIgnoreCase("lenovo") ? "bekilled_lenovo" : Build.MANUFACTURER.equalsIgnoreCase("htc") ? "bekilled_htc" : "bekilled_other", infoMap);
            // Set only after the event call returns, so an exception at any earlier step leaves
            // the flag false.
            EnvChecker.reported = true;
        }
        catch (Exception error)
        {
            // any failure silently skips the report
        }
    }

    // Unwraps a failed reflective call: an Error behind it is thrown on, anything else ends the check.
    private static Exception causeOf(Throwable th)
    {
        Throwable cause = th.getCause();
        if (cause instanceof Error)
        {
            throw (Error) cause;
        }
        if (cause instanceof Exception)
        {
            return (Exception) cause;
        }
        // Reached when there is no cause, or the cause is neither an Error nor an Exception, for
        // example a NullPointerException from unboxing, which has no cause.
        return new IllegalStateException(th);
    }
}
