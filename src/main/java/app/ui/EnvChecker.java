/*
 * Gathers environment details into a report buffer that EnvCheckService reads and extends, and
 * stores auto-config results for a later report. The checker wraps the service as its Context and
 * keeps its PackageManager. isPackageInstalled, collectAccessibilityServices and
 * collectPackageInfo query it and append brace-delimited segments to report. isExecutableSu
 * inspects a file's permission bits through a shell ls. reportAutoConfigResult runs on its own
 * from an accessibility service, posting failures as an event and writing both result strings to
 * preferences that the service later reads, so those values come from the most recent call.
 */
package app.ui;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.accessibility.AccessibilityManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class EnvChecker extends ContextWrapper
{
    /**
     * Static, so it lasts for the life of the process and spans every EnvChecker instance;
     * EnvCheckService sets it after posting.
     */
    static boolean reported = false;
    /**
     * Shared with EnvCheckService, which appends to it directly both before and after the
     * collectors run.
     */
    StringBuffer report = new StringBuffer();
    final EnvCheckService service;
    private PackageManager packageManager;

    public EnvChecker(EnvCheckService checkService)
    {
        super(checkService);
        this.service = checkService;
        packageManager = this.service.getPackageManager();
    }


    public static boolean isReported()
    {
        return reported;
    }

    /**
     * Linear scan of the installed applications, fetched on each call; returns true at the first
     * exact package name match and false when the list runs out, so an empty list gives false.
     */
    final boolean isPackageInstalled(String packageName)
    {
        Iterator<ApplicationInfo> iterator = packageManager.getInstalledApplications(0).iterator();
        while (true)
        {
            if (iterator.hasNext())
            {
                if (packageName.equals(iterator.next().packageName))
                {
                    break;
                }
            }
            else
            {
                return false;
            }
        }
        return true;
    }

    public final void collectPackageInfo()
    {
        StringBuilder packageList = new StringBuilder();
        packageList.append("{");
        // GET_PERMISSIONS fills requestedPermissions, which the filter below depends on; without
        // it every package would have a null array and be skipped.
        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS | PackageManager.GET_UNINSTALLED_PACKAGES);
        Iterator<PackageInfo> it = installedPackages.iterator();
        while (true)
        {
            if (it.hasNext())
            {
                PackageInfo packageInfo = it.next();
                // Skips system packages, this app itself, and packages that request
                // no permissions.
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !packageInfo.packageName.equals(getPackageName()) && packageInfo.requestedPermissions != null && packageInfo.requestedPermissions.length > 0)
                {
                    String[] permissions = packageInfo.requestedPermissions;
                    int length = permissions.length;
                    int i = 0;
                    // Stops at the first matching permission, so each package appears at most once
                    // even when it requests several of the three; for example a package requesting
                    // two of them yields a single "{p=pkg v=1.0}".
                    while (true)
                    {
                        if (i >= length)
                        {
                            break;
                        }
                        String p = permissions[i];
                        if ("android.permission.FORCE_STOP_PACKAGES".equals(p) || "android.permission.KILL_BACKGROUND_PROCESSES".equals(p) || "android.permission.RESTART_PACKAGES".equals(p))
                        {
                            packageList.append("{");
                            packageList.append("p=" + packageInfo.packageName);
                            packageList.append(" v=" + packageInfo.versionName);
                            packageList.append("}");
                            break;
                        }
                        i++;
                    }
                }
            }
            else
            {
                break;
            }
        }
        // With no matching package the segment is just "{}".
        packageList.append("}");
        report.append(packageList);
    }

    final boolean collectAccessibilityServices()
    {
        AccessibilityManager accessibilityManager = (AccessibilityManager) service.getSystemService("accessibility");
        // A null manager or a null list returns before anything is appended.
        if (accessibilityManager == null)
        {
            return false;
        }
        // Only services enabled with generic feedback are listed; each one that has resolve info
        // adds its own "{As=package}" segment, with no enclosing braces around the group.
        List<AccessibilityServiceInfo> accessibilityServiceInfoList = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_GENERIC);
        if (accessibilityServiceInfoList == null)
        {
            return false;
        }
        for (AccessibilityServiceInfo info : accessibilityServiceInfoList)
        {
            if (info.getResolveInfo() != null)
            {
                report.append("{As=" + info.getResolveInfo().serviceInfo.packageName + "}");
            }
        }
        return false;
    }

    /**
     * Returns the versionName of the first installed package whose name equals packageName, or the
     * literal "unkown" when none matches; the list comes from the given service's PackageManager.
     */
    private static String getVersionName(AccessibilityService service, String packageName)
    {
        Iterator<PackageInfo> iterator = service.getPackageManager().getInstalledPackages(0).iterator();
        PackageInfo installedInfo;
        do
        {
            if (!iterator.hasNext())
            {
                return "unkown";
            }
            installedInfo = iterator.next();
        } while (!packageName.equals(installedInfo.packageName));
        return installedInfo.versionName;
    }

    static boolean isExecutableSu(String path)
    {
        Process process = null;
        try
        {
            // An IOException from exec or from reading returns false, and any other throwable is
            // rethrown; the process is destroyed first on every path.
            process = Runtime.getRuntime().exec("ls -l " + path);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = bufferedReader.readLine();
            // Empty output or a first line shorter than four characters falls through to false.
            if (line != null && line.length() >= 4)
            {
                // In ls -l output the fourth character is the owner execute position, holding 'x'
                // or 's' when the owner may execute; for "-rwsr-xr-x" it is 's', so the method
                // returns true.
                char c = line.charAt(3);
                if (c == 's' || c == 'x')
                {
                    if (process != null)
                    {
                        process.destroy();
                    }
                    return true;
                }
            }
        }
        catch (IOException e)
        {
            if (process != null)
            {
                process.destroy();
            }
            return false;
        }
        catch (Throwable th)
        {
            if (process != null)
            {
                process.destroy();
            }
            throw th;
        }
        if (process != null)
        {
            process.destroy();
        }
        return false;
    }
    
    public static void reportAutoConfigResult(AccessibilityService service, HashMap<String, Integer> autoconfig_result)
    {
        if (autoconfig_result != null && !autoconfig_result.isEmpty())
        {
            StringBuilder report_fail = new StringBuilder();
            StringBuilder report_success = new StringBuilder();
            for (Map.Entry<String, Integer> it : autoconfig_result.entrySet())
	    {
                // Exactly 100 counts as success and records only the key; any other value records
                // key, value and device details, so key "k" with value 5 gives "{k: 5 v:1.2}" when
                // k's version is 1.2.
                if (it.getValue() == 100)
                {
                    it.getKey();
                    report_success.append("{" + it.getKey() + "}");
                }
                else
                {
                    report_fail.append("{" + it.getKey() + ": " + it.getValue() + " ");
                    // Three keys get the model and a vendor release instead of a version; any
                    // other key is treated as a package name for getVersionName.
                    if (it.getKey().equals("huawei"))
                    {
                        report_fail.append("p:" + Build.MODEL);
                        report_fail.append(" r:" + DeviceUtils.getEmuiVersion());
                    }
                    else if (it.getKey().equals("xiaomi"))
                    {
                        report_fail.append("p:" + Build.MODEL);
                        report_fail.append(" r:" + DeviceUtils.getMiuiVersion());
                        
                    }
                    else if (it.getKey().equals("meizu"))
                    {
                        report_fail.append("p:" + Build.MODEL);
                        report_fail.append(" r:" + Build.DISPLAY);
                    }
                    else
                    {
                        report_fail.append("v:" + getVersionName(service, it.getKey()));
                    }
                    report_fail.append("}");
                }
            }
            // Every failure entry is longer than two characters, so the event is sent only when at
            // least one failure was recorded.
            if (report_fail.length() > 2)
            {
                String result = report_fail.toString();
                HashMap<String, String> infoMap = new HashMap<String, String>();
                infoMap.put("auto", result);
                AnalyticsHelper.onEventWithParams(service.getApplicationContext(), "auto_config_fail", infoMap);
            }
            // Both strings are written even when empty, replacing earlier values, and commit saves
            // them synchronously; a null or empty map skips everything and leaves the old values.
            SharedPreferences.Editor edit = service.getSharedPreferences("autoconfig_record.re", Context.MODE_PRIVATE).edit();
            edit.putString("auto_config_fail", report_fail.toString());
            edit.putString("auto_config_ok", report_success.toString());
            edit.commit();
        }
    }

}
