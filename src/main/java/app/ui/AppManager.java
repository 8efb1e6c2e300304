/*
 * Builds the lists of installed and running apps that the task screens show, and keeps per-package
 * white-list decisions in a database table. Installed applications are loaded into static state
 * (installedApps, appInfoMap, systemPackageSet) through hasInstalledApps, while running processes
 * are read once per instance, from the activity manager or from /proc, and indexed by package
 * name. getAppList joins these two sources into AppEntry objects, marks white-listed entries and
 * adds a battery-usage share. getAppsToClean and isWhiteListed consult the white-list table and
 * fall back to WhiteListManager for packages without a row. isSystemPackage and
 * buildAppInfoByPackage rely on the installed-app state being loaded first.
 */
package app.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import cn.vallelia.taskmaster.batteryusgdao.BatteryDBProvider;
import cn.vallelia.taskmaster.dao.CustomWhiteListDao;
import cn.vallelia.taskmaster.dao.DBHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;


public final class AppManager {
	
	/**
	 * All five log helpers write under the single tag "greenDAO" and return the android.util.Log
	 * result.
	 */
	public static int logDebug(String string) {
		return Log.d("greenDAO", string);
	}
	
	public static int logInfo(String string) {
		return Log.i("greenDAO", string);
	}
	
	public static int logWarn(String string) {
		return Log.w("greenDAO", string);
	}
	
	public static int logError(String string, Throwable error) {
		return Log.e("greenDAO", string, error);
	}

	public static int logWarnException(String msg, InterruptedException e) {
		return Log.w("greenDAO", msg, e);
	}

	public Context context;
	public ActivityManager activityManager;
	private PackageManager packageManager;
	private List<ActivityManager.RunningAppProcessInfo> runningProcesses;
	/**
	 * Static, so every AppManager shares one installed-app list; loadInstalledApps sets it and
	 * filterInstalledApps then removes the hidden apps from it.
	 */
	public static List<ApplicationInfo> installedApps; 
	/**
	 * Maps a package name to the last running process that listed it; built lazily once per
	 * instance and not refreshed afterwards.
	 */
	private HashMap runningPackageMap;
    public WhiteListManager ignoreManager; 
    /**
     * Holds the result of the last full getAppList, or the list passed to getAppsToClean; once
     * set, getAppList returns it without rescanning.
     */
    public List<AppEntry> cachedAppList;
    /**
     * Counts packages looked up during the last getAppList, including ones later dropped as
     * filtered, stopped or unresolvable, but not system packages skipped before lookup.
     */
    public int scannedCount = 0;
   
    /**
     * Cached result of getUnprotectedApps, returned as is on later calls.
     */
    public ArrayList cleanableApps;
    /**
     * Maps package name to ApplicationInfo for visible installed apps only; apps hidden by
     * filterInstalledApps are absent, so lookups for them return null.
     */
    private static HashMap appInfoMap;
	/**
	 * Packages treated as system: the hidden ones from filterInstalledApps plus any name
	 * isSystemPackage matched by prefix. Null until loadInstalledApps succeeds.
	 */
	private static HashSet systemPackageSet;
	/**
	 * Maps a package name to its position in the list built by the last getAppList run;
	 * buildAppDetail uses it to reuse entries.
	 */
	private HashMap packageIndexMap;

	public AppManager(Context context) {
		this.context = context;
		packageManager = context.getPackageManager();
		activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	}
	/**
	 * Leaves context and both managers null; methods that query packages or processes need the
	 * Context constructor.
	 */
	public AppManager() {}
	
	/**
	 * Converts the last day of usage records into percentage shares per package and writes them
	 * into each entry's batteryUsage field. Entries with no recorded usage get 0.
	 */
	private void updateUsagePercent(ArrayList list) {
		// The collector's dbProvider, usageByPackage and totalUsage are filled directly by this
		// method.
		BatteryUsageCollector collector = new BatteryUsageCollector(context);
		long now = System.currentTimeMillis();
		// look back one day
		long lastRecord = now - 86400000L;
		if (collector.dbProvider == null) {
			collector.dbProvider = new BatteryDBProvider(collector);
		}
		// Cached records from the last day are summed per package into usageByPackage and into
		// totalUsage, while lastRecord advances to the newest endTimestamp seen.
		List<BatteryUsageCache> usageCaches = collector.dbProvider.getBatteryUsgCache(lastRecord, now);
		if (usageCaches != null) {
			for (BatteryUsageCache cache : usageCaches) {
				Long usingSeconds = (Long) collector.usageByPackage.get(cache.pkg);
				if (usingSeconds == null) {
					usingSeconds = cache.cpuTime;
				} else {
					usingSeconds += cache.cpuTime;
				}
				collector.totalUsage += cache.cpuTime;
				collector.usageByPackage.put(cache.pkg, usingSeconds);
				if (cache.endTimestamp > lastRecord) {
					lastRecord = cache.endTimestamp;
				}
			}
		}
		// reload when the newest record is ten minutes old or more
		if (now - lastRecord >= 600000L) {
			// loadUsage covers the gap from the newest cached record up to now; with no cached
			// records lastRecord is still a day back, so the whole day is loaded.
			collector.loadUsage(lastRecord, now);
		}
		if (collector.dbProvider != null) {
			// The provider is closed and cleared before the percentage pass, which needs only the
			// in-memory totals.
			collector.dbProvider.closeDBHelper();
			collector.dbProvider = null;
		}
		Iterator usageEntries = collector.usageByPackage.entrySet().iterator();
		Map<String, Float> results = new HashMap<String, Float>();
		// A zero total leaves results empty, so every entry gets 0 and no division by zero occurs.
		if (collector.totalUsage != 0) {
			while (usageEntries.hasNext()) {
				Map.Entry entry = (Map.Entry) usageEntries.next();
				// Integer arithmetic keeps one decimal by truncation: a package with 1 of a total
				// of 3 gives 1*1000/3 = 333, then 33.3 percent.
				float percentage = (Long) entry.getValue() * 100L * 10L / collector.totalUsage / 10.0F;
				results.put((String) entry.getKey(), percentage);
			}
		}
		
		AppEntry entry;
		Float percentage;
		Iterator iterator = list.iterator();
		while (iterator.hasNext()) {
			entry = (AppEntry)iterator.next();
			percentage = results.get(entry.packageName);
			// Stored as the percentage times 100, so 25.0 becomes 2500.
			entry.batteryUsage = (percentage == null) ? 0 : (int)(percentage.doubleValue() * 100.0);
		}
	}
	
	/**
	 * Any cached list is returned before scanning, even for a later light load, and only a full
	 * load (lightLoad false) caches its result. A light load gives only label, icon and flags; a
	 * full load also fills uid and system bit and may fill pids.
	 */
	public final List<AppEntry> getAppList(boolean lightLoad) { 
		if (this.cachedAppList != null) {
            return this.cachedAppList;
        }
		
        if (this.runningPackageMap == null) {
        	buildRunningPackageMap();
        }
        // No running packages or no loaded installed apps yields a fresh empty list, and nothing
        // is cached.
        if (runningPackageMap.isEmpty() || !hasInstalledApps()) {
            return new ArrayList();
        }

		// Started on every scan that gets past the early returns.
		Intent service = new Intent(this.context.getApplicationContext(), OrphanAppService.class);
		this.context.getApplicationContext().startService(service);
		this.scannedCount = 0;
		
		TaskSettings settings = new TaskSettings(context);
		settings.loadPreferences();
		// showFilter true keeps system apps in the list; false drops them.
		boolean showFilter = TaskSettings.appShowFilter.get();
		ArrayList<AppEntry> appList = new ArrayList<AppEntry>();
		
		packageIndexMap = new HashMap<String, Integer>();
		int index = 0;
		Iterator runningAppsIter = runningPackageMap.keySet().iterator();
		while (runningAppsIter.hasNext()) {
			String packageName = (String)runningAppsIter.next();
			// Only running packages are considered, each looked up in the visible-app map.
			ApplicationInfo app = (ApplicationInfo) appInfoMap.get(packageName);
			if (app == null) {
				if (isSystemPackage(packageName)) {
					continue;
				} else {
					// Not found in cache, this maybe a new app installed.
					// So rebuild cache.
					loadInstalledApps();
					app = (ApplicationInfo) appInfoMap.get(packageName);
					// If the reloaded map still lacks the package (hidden or gone), it is counted
					// and skipped.
					if (app == null) {
						this.scannedCount++;
						continue;
					}
				}
			}
			
			this.scannedCount++;
			if (!showFilter && (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				continue;
			}
			
			AppEntry entry = null;
			if (lightLoad) {
				entry = buildBasicAppInfo(app);
			} else {
				entry = buildAppDetail(app, true);
			}

			if (entry != null) {
				try {
					// Fresh flags are read from the package manager; if the package is not found
					// the error is ignored and the entry keeps the flags it was built with.
					ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
					entry.appFlags = appInfo.flags;
	                if ((entry.appFlags & 0x200000) != 0) {
	                    continue; // skip stopped apps
	                }
	            } catch (PackageManager.NameNotFoundException exception) {
	            }
				appList.add(entry);
				// The index is assigned only when the entry is added, so each value in
				// packageIndexMap is that entry's position in appList.
				packageIndexMap.put(packageName, index++);
			}
		}
		
		// A null result (no rows or a query error) leaves every entry's whiteListed as built.
		ArrayList<String> whiteListPackages = loadWhiteListPackages();
		if (whiteListPackages != null) {
			for (int i = 0; i < appList.size(); i++) {
				appList.get(i).whiteListed = whiteListPackages.contains(appList.get(i).packageName);
			}
		}
		
		if (!lightLoad) {
			cachedAppList = appList;
		}
		// Battery shares are written after caching, and the cached list is the same object, so it
		// receives them too.
		updateUsagePercent(appList);
		return appList;
	}
    
	/**
	 * Lists installed, visible apps as basic entries, cached after the first call; returns null
	 * when no apps could be loaded.
	 */
	public final ArrayList getUnprotectedApps() {
		if (this.cleanableApps != null) {
			return this.cleanableApps;
		}
		if (!hasInstalledApps()) {
			return null;
		}
		TaskSettings settings = new TaskSettings(this.context);
		settings.loadPreferences();
		ArrayList<AppEntry> allApps = new ArrayList<AppEntry>();
		boolean showFilter = TaskSettings.appShowFilter.get();
		boolean show = !showFilter;
		for (ApplicationInfo info : installedApps) {
			AppEntry entry = buildBasicAppInfo(info);
			// Example: showFilter false gives show true, so a system app makes the tested
			// expression true and is skipped; with showFilter true every app is added.
			if (!(((entry.appFlags & ApplicationInfo.FLAG_SYSTEM) != 0) & show)) {
				allApps.add(entry);
			}
		}
		this.cleanableApps = allApps;
		return this.cleanableApps;
	}
    
	/**
	 * The uid is stored in flags, the ApplicationInfo flags in appFlags, and the system bit in
	 * systemApp.
	 */
	public final AppEntry buildAppDetail(ApplicationInfo app, Boolean loadProcesses) {
		// Without process loading, an entry already placed by getAppList is taken from the full
		// list at its recorded index instead of being built again.
		if (!loadProcesses && packageIndexMap != null && packageIndexMap.containsKey(app.packageName)) {
			return getAppList(false).get((Integer) packageIndexMap.get(app.packageName));
		}
		AppEntry appInfo = new AppEntry();
		appInfo.title = packageManager.getApplicationLabel(app).toString();
		appInfo.packageName = app.packageName;
		if (app.icon == 0) {
			appInfo.icon = this.context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
		} else {
			try {
				appInfo.icon = packageManager.getDrawable(app.packageName, app.icon, app);
			} catch (Exception e) {
				AnalyticsHelper.reportError(context, "outOfMemoryError2, packageName:"
						+ app.packageName + "icon:" + app.icon);
			}
		}
		appInfo.flags = app.uid;
		appInfo.appFlags = app.flags;
		appInfo.systemApp = (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
		
        // Process ids are filled only when loadProcesses is true and some process is running;
        // otherwise the entry returns without pids.
        if (runningPackageMap == null) {
        	buildRunningPackageMap();
        }
        if (runningPackageMap.isEmpty() || !loadProcesses) {
            return appInfo;
        }
		ArrayList<Integer> processIds = new ArrayList<Integer>();
		List<ActivityManager.RunningAppProcessInfo> processes = getRunningProcesses();
		if (processes == null) {
			return appInfo;
		}
		
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			// A process matches when it runs under the app's uid and a package in its pkgList
			// contains the app's package name as a substring; the break adds each matching
			// process's pid once.
			if (app.uid != process.uid) {
				continue;
			}
			for (String packageName : process.pkgList) {
				if (packageName.contains(app.packageName)) {
					processIds.add(process.pid);
					break;
				}
			}
		}
		appInfo.pids = RunningRecordService.RunningRecord.toIntArray(processIds);
		return appInfo;
	}
	
	/**
	 * Sets only title, package name, icon and appFlags, leaving uid, system bit and pids unset. If
	 * loading the icon throws, the error is reported and icon is not assigned.
	 */
	private AppEntry buildBasicAppInfo(ApplicationInfo app) {
		AppEntry appInfo = new AppEntry();
		appInfo.title = packageManager.getApplicationLabel(app).toString();
		appInfo.packageName = app.packageName;
		if (app.icon == 0) {
			appInfo.icon = this.context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
		} else {
			try {
				appInfo.icon = packageManager.getDrawable(app.packageName, app.icon, app);
			} catch (Exception e) {
				AnalyticsHelper.reportError(context, "outOfMemoryError1, packageName:"
						+ app.packageName + "icon:" + app.icon);
			}
		}
		appInfo.appFlags = app.flags;
		return appInfo;
	}
	
    /**
     * Decides which of the given apps may be cleaned, replacing cachedAppList with the input. The
     * default input method and home launcher are always excluded. For other apps a stored
     * white-list row decides; without one, WhiteListManager classifies the app and the table is
     * read again, and a still-missing row counts as cleanable.
     */
    public final ArrayList getAppsToClean(List allApps) {
        DBHelper dbHelper = new DBHelper(context);
        CustomWhiteListDao customWhiteListDao = dbHelper.getCustomWhiteListDao();
        cachedAppList = allApps;
        ArrayList appsToClean = new ArrayList();
        String defaultInputMethodPackage = AppListDatabase.getDefaultInputMethodPackage(context);
        String homeLauncherPackage = AppListDatabase.getHomeLauncherPackage(context);
        Iterator appsIter = allApps.iterator();
        while (appsIter.hasNext()) {
            AppEntry app = (AppEntry) appsIter.next();
            if (app.packageName.equals(defaultInputMethodPackage) || app.packageName.equals(homeLauncherPackage)) {
            	continue;
            }
			boolean ignore;
            QueryBuilder<NamedFlag> queryBuilder = customWhiteListDao.queryBuilder().where(new WhereCondition.PropertyCondition(CustomWhiteListDao.Properties.PkgName, "=?", app.packageName));
            if (queryBuilder.buildCountQuery().count() > 0) {
            	// A stored row decides. whiteListed true keeps the app out of the result.
            	ignore = ((NamedFlag) queryBuilder.buildQuery().list().get(0)).whiteListed;
            	if (!ignore) {
            		appsToClean.add(app);
            	}
            	continue;
            }
            
            // Not stored yet: let the white list manager decide, then query again.
            AppEntry appInfo = buildAppInfoByPackage(app.packageName);
            // Packages absent from appInfoMap (hidden or not installed) never reach the result.
            if (appInfo == null) {
            	continue;
            }
			if (this.ignoreManager != null) {
				this.ignoreManager.addWhiteListApp(appInfo);
            } else {
                this.ignoreManager = new WhiteListManager(this.context);
                this.ignoreManager.addWhiteListApp(appInfo);
            }
            queryBuilder = customWhiteListDao.queryBuilder().where(new WhereCondition.PropertyCondition(CustomWhiteListDao.Properties.PkgName, "=?", app.packageName));
            if (queryBuilder.buildCountQuery().count() > 0) {
            	ignore = ((NamedFlag) queryBuilder.buildQuery().list().get(0)).whiteListed;
            } else {
            	ignore = false;
            }
            if (!ignore) {
        		appsToClean.add(app);
        	}
        }
        // This helper is closed before fillAppDetails, which opens its own repository.
        dbHelper.destroyMainDb();
        fillAppDetails(appsToClean);
        try {
            // If the comparator throws, the failure is reported and the list is returned without a
            // completed sort.
            Collections.sort(appsToClean, new TypeOrderComparator());
        } catch (Exception e) {
        	// just in case of failure of sort
        	AnalyticsHelper.reportError(context, "Comparison method violates its general contract in getCurrentAppToBeClean");
        }
        return appsToClean;
    }
    
    /**
     * Returns one Boolean per input, in input order. Any element that is neither a AppEntry nor
     * a String makes the whole result null.
     */
    public final ArrayList isWhiteListed(List apps) {
    	if (apps == null) {
    		return null;
    	}
    	DBHelper dbHelper = new DBHelper(context);
        CustomWhiteListDao customWhiteListDao = dbHelper.getCustomWhiteListDao();
        ArrayList result = new ArrayList();
        Iterator appsIter = apps.iterator();
        while (appsIter.hasNext()) {
        	boolean whiteListed = false;
        	String packge;
        	Object object = appsIter.next();
        	if (object instanceof AppEntry) {
        		packge = ((AppEntry)object).packageName;
        	} else if(object instanceof String) {
        		packge = (String)object;
        	} else {
        		return null;
        	}
        	QueryBuilder<NamedFlag> queryBuilder = customWhiteListDao.queryBuilder().where(new WhereCondition.PropertyCondition(CustomWhiteListDao.Properties.PkgName, "=?", packge));
            if (queryBuilder.buildCountQuery().count() > 0) {
            	whiteListed = ((NamedFlag) queryBuilder.buildQuery().list().get(0)).whiteListed;
            } else {
            	// Not stored yet: let the white list manager decide, then query again.
            	if (hasInstalledApps() && isSystemPackage(packge)) {
                    AppEntry appInfo = buildAppInfoByPackage(packge);
                    if (appInfo != null) {
                        if (this.ignoreManager != null) {
                            this.ignoreManager.addWhiteListApp(appInfo);
                        } else {
                            this.ignoreManager = new WhiteListManager(this.context);
                            this.ignoreManager.addWhiteListApp(appInfo);
                        }
                        queryBuilder = customWhiteListDao.queryBuilder().where(new WhereCondition.PropertyCondition(CustomWhiteListDao.Properties.PkgName, "=?", packge));
                        if (queryBuilder.buildCountQuery().count() > 0) {
                        	whiteListed = ((NamedFlag) queryBuilder.buildQuery().list().get(0)).whiteListed;
                        }
                    }
            	}
            }
            // Autoboxed, so the list holds Boolean values aligned with the input order.
            result.add(whiteListed);
        }
        dbHelper.destroyMainDb();
        return result;
    }
    
    /**
     * For each app, chainGroup gets its group id and chainedPackages get the companion package
     * names. Apps with a null group query are left untouched.
     */
    public final ArrayList fillAppDetails(ArrayList applist) {
        if (applist == null || applist.isEmpty()) {
            return applist;
        }
        
        ChainAppRepository chainAppRepository = new ChainAppRepository(context);
        Iterator iApp = applist.iterator();
        while (iApp.hasNext()) {
        	AppEntry app = (AppEntry)iApp.next();
        	int groupId = chainAppRepository.getGroupOfPackage(app.packageName);
        	// The app's own package is passed along with the group id, and the returned names are
        	// copied into a new array.
        	List<LocalChainApp> chainpackages = chainAppRepository.queryGroupPackages(groupId, app.packageName);
        	if (chainpackages != null) {
        		int numPackages = chainpackages.size();
        		String[] companions = new String[numPackages];
        		for (int iPackage = 0; iPackage < numPackages; iPackage++) {
        			companions[iPackage] = chainpackages.get(iPackage).packageName;
        		}
        		app.chainGroup = groupId;
        		app.chainedPackages = companions;
        	}
        }
        // The repository's dao is dropped and its database closed once, after all apps are
        // processed.
        chainAppRepository.dao = null;
        chainAppRepository.dbHelper.destroyMainDb();
        return applist;
    }
    
    /**
     * Precondition: the static systemPackageSet must already be loaded by loadInstalledApps.
     * Prefix matches are added to the set, so a name like "android.foo" is true by prefix the
     * first time and by lookup afterwards.
     */
    public static boolean isSystemPackage(String pkgName) {
		if (systemPackageSet.contains(pkgName)) {
			return true;
		} else if (pkgName.startsWith("android.") || pkgName.startsWith("com.google.")) {
			systemPackageSet.add(pkgName);
			return true;
		} else {
			return false;
		}
	}
	
    /**
     * Returns package names of all rows whose IsWhiteListApp column is true, or null when there
     * are none or the query throws; the helper is closed either way.
     */
    private ArrayList loadWhiteListPackages() {
    	DBHelper dbHelper = new DBHelper(context);
        CustomWhiteListDao customWhiteListDao = dbHelper.getCustomWhiteListDao();
        ArrayList whiteListPackages = null;
        try {
        	QueryBuilder<NamedFlag> queryBuilder = customWhiteListDao.queryBuilder().where(new WhereCondition.PropertyCondition(CustomWhiteListDao.Properties.IsWhiteListApp, "=?", true));
            if (queryBuilder.buildCountQuery().count() > 0) {
            	whiteListPackages = new ArrayList<String>();
            	Iterator iFlag = queryBuilder.buildQuery().list().iterator();
            	while (iFlag.hasNext()) {
            		whiteListPackages.add(((NamedFlag)iFlag.next()).packageName);
            	}
            }
        } catch (Exception e) {
        }
        dbHelper.destroyMainDb();
        return whiteListPackages;
    }
    
    /**
     * whiteListed true marks the package as white-listed. The analytics event is sent before the
     * write, so it is reported even if the write fails.
     */
    public final boolean addWhiteListApp(String packageName, String title) {
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        DBHelper dbHelper = new DBHelper(this.context);
        CustomWhiteListDao customWhiteListDao = dbHelper.getCustomWhiteListDao();
        NamedFlag flag = new NamedFlag();
        flag.name = title;
        flag.packageName = packageName;
        flag.whiteListed = true;
        
        HashMap attrHm = new HashMap();
        // The analytics key comes from AnalyticsHelper.pickGroupLetter for the package, with the
        // package name as its value.
        attrHm.put(AnalyticsHelper.pickGroupLetter(packageName), packageName);
        AnalyticsHelper.onEventWithParams(this.context, "user_2ignore_apps", attrHm);
        
        try {
        	// insertOrReplace means a later call for the same package overwrites the earlier row,
        	// whatever its flag.
        	customWhiteListDao.insertOrReplace(flag);
            return true;
        } catch (Exception e) {
			new StringBuilder("add white list app error:").append(e);
            return false;
        } finally {
        	// Runs after the return value is chosen, so the database is closed on both success and
        	// failure.
        	dbHelper.destroyMainDb();
        }
    }
    
    /**
     * Null or empty package names return false without opening the database.
     */
    public final boolean addNormalApp(String packageName, String title) {
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        DBHelper dbHelper = new DBHelper(this.context);
        CustomWhiteListDao customWhiteListDao = dbHelper.getCustomWhiteListDao();
        NamedFlag flag = new NamedFlag();
        flag.name = title;
        flag.packageName = packageName;
        // whiteListed false records the package as cleanable, replacing any earlier white-list row.
        flag.whiteListed = false;
        try {
        	customWhiteListDao.insertOrReplace(flag);
            return true;
        } catch (Exception e) {
			new StringBuilder("add white list app error:").append(e);
            return false;
        } finally {
        	dbHelper.destroyMainDb();
        }
    }
    
    /**
     * Returns null when installed apps cannot be loaded or the package is hidden or unknown;
     * otherwise a basic entry without uid or pids.
     */
    public final AppEntry buildAppInfoByPackage(String packageName) {
    	if (!hasInstalledApps()) {
    		return null;
    	}
    	ApplicationInfo appInfo = (ApplicationInfo) appInfoMap.get(packageName);
    	if (appInfo == null) {
    		return null;
    	} else {
    		return buildBasicAppInfo(appInfo);
    	}
    }
    
    /**
     * Refreshes the static installed-app state; when the query throws, installedApps, appInfoMap
     * and systemPackageSet keep their previous values.
     */
    public final void loadInstalledApps() {
    	// On failure, fetch a fresh package manager and give up for now.
        try {
        	installedApps = packageManager.getInstalledApplications(0);
        } catch (Exception e) {
        	packageManager = context.getPackageManager();
        	return;
        }
        // The set is fresh here, so filterInstalledApps always seeds it with the hidden packages.
        systemPackageSet = new HashSet();
        if (installedApps == null) {
        	installedApps = new ArrayList<ApplicationInfo>();
		} else {
			filterInstalledApps();
		}
    }
    
    /**
     * Splits installedApps into visible apps, which go into a new appInfoMap, and hidden ones:
     * system apps with no icon and packages WhiteListManager reports as invisible. Hidden apps are
     * removed from installedApps and seed systemPackageSet when it is empty. Expects installedApps
     * and systemPackageSet to be non-null.
     */
    public final void filterInstalledApps() {
    	
    	// Packages the white list manager hides.
    	if (ignoreManager != null) {
    		
        } else {
            ignoreManager = new WhiteListManager(context);
        }
        List ignoredApps = ignoreManager.getInvisibleAppPackages();
    	
    	List<ApplicationInfo> appsToHide = new ArrayList<ApplicationInfo>();
    	appInfoMap = new HashMap();
    	for (ApplicationInfo app : installedApps) {
    		if (app.icon == 0 && (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
    			// System app with no icon, just ignore
    			appsToHide.add(app);
    			continue;
    		}
    		if (ignoredApps.contains(app.packageName)) {
    			appsToHide.add(app);
    			continue;
    		}
    		appInfoMap.put(app.packageName, app);
    	}
    	
    	// Build System AppList
    	if (systemPackageSet.isEmpty()) {
    		for (ApplicationInfo app : appsToHide) {
        		systemPackageSet.add(app.packageName);
        	}
    	}
    	
    	// Remove hidden apps
    	installedApps.removeAll(appsToHide);
    }

    /**
     * Each package in each process's pkgList maps to that process; when several processes list one
     * package, the last one read wins. Processes without a pkgList are ignored.
     */
    private void buildRunningPackageMap() {
		List<ActivityManager.RunningAppProcessInfo> processes;
		runningPackageMap = new HashMap();
		processes = getRunningProcesses();

		Iterator<ActivityManager.RunningAppProcessInfo> iter = processes.iterator();
		while (iter.hasNext()) {
			ActivityManager.RunningAppProcessInfo appProcess = iter.next();
			if (appProcess.pkgList == null) {
				continue;
			}
			for (String pkg : appProcess.pkgList) {
				runningPackageMap.put(pkg, appProcess);
			}
		}
	}

    /**
     * Retrieves a list of running process's information, from the activity manager or,
     * on newer systems, from /proc.
     *
     * @return the running processes info list, cached after the first call.
     */
    public final List<ActivityManager.RunningAppProcessInfo> getRunningProcesses() {
		// Check cache
		if (runningProcesses != null) {
			return runningProcesses;
		}

        // Newer systems: read /proc directly
        if (Build.VERSION.SDK_INT > 22 || RunningRecordService.RunningRecord.isSupportedVersion(Build.VERSION.RELEASE)) {
            // The list is kept for this instance's lifetime, so later calls do not see processes
            // started after the first call.
            runningProcesses = readRunningProcesses();
        } else {
            runningProcesses = activityManager.getRunningAppProcesses();
        }
        return runningProcesses;
    }

	/**
	 * Builds RunningAppProcessInfo objects from /proc: pid and uid come from each process's status
	 * file and the package name from its cmdline file. A process is dropped if either file cannot
	 * be read or parsed, if it runs as uid 0, or if its command line holds no package-like name.
	 */
	private static ArrayList readRunningProcesses() {
		ArrayList results = new ArrayList();

		// Every process has a numeric folder in /proc.
		File procDir = new File("/proc");
		if (!procDir.exists()) {
			return results;
		}

		// Only folders starting with a digit and with a pid of at least 800 are read.
		int processIdRecord;
		String[] statusArray;
		int firstCharInt;
		char firstChar;
		for (String procFolderName : procDir.list()) {
			if (procFolderName.isEmpty()) {
				continue;
			}

			firstChar = procFolderName.charAt(0);
            firstCharInt = (firstChar >= '0' && firstChar <= '9') ? 1 : -1;
			if (firstCharInt < 0) {
				continue;
			}

			processIdRecord = Integer.parseInt(procFolderName);
			if (processIdRecord < 800) {
				continue;
			}

            final ActivityManager.RunningAppProcessInfo appProcessInfo
                    = new ActivityManager.RunningAppProcessInfo();
			String content, statusPath = "/proc" + File.separator + procFolderName
			+ File.separator + "status";
			RandomAccessFile file = null;
			try {
				file = new RandomAccessFile(statusPath, "r");
				while ((content = file.readLine()) != null) {
					if (content.startsWith("Pid")) {
						// Status lines are tab-separated, so "Pid:\t1234" splits with 1234 at
						// index 1; for the Uid line the first number is taken and reading stops
						// there.
						statusArray = content.split("\t");
						appProcessInfo.pid = Integer.parseInt(statusArray[1]);
					} else if (content.startsWith("Uid")) {
						statusArray = content.split("\t");
						appProcessInfo.uid = Integer.parseInt(statusArray[1]);
						break;
					}
				} // End While
                
				// Skip processes running as root.
				if (appProcessInfo.uid == 0) {
					file.close();
					continue;
				}
				file.close();
			} catch (FileNotFoundException error) {
				continue;
			} catch(NumberFormatException error) {
				error.getMessage();
				continue;
			} catch (IOException error) {
				error.getMessage();
				continue;
			}
			
			String pkgName, cmdLinePath = "/proc" + File.separator + procFolderName
					+ File.separator + "cmdline";
			try {
				file = new RandomAccessFile(cmdLinePath, "r");
				
				// If a process's command line is empty or no package name, just ignore it.
				if ((pkgName = file.readLine()) != null) {
					// Command lines starting with "/" or without a dot are not package names and
					// are skipped.
					if (pkgName.startsWith("/") || pkgName.indexOf(".") == -1) {
						file.close();
						continue;
					}
				} else {
					file.close();
					continue;
				}
				
				// Attempt to search ":" in the package name.
				// Package name might like "com.myapp:service" in cmdLine file.
				// So separate the real package name and service name.
				int separateIndex = pkgName.indexOf(":");
				if (separateIndex == -1) {
					// If separateIndex is -1 at the moment, attempt to search NUL character in the String.
					separateIndex = pkgName.indexOf(0);
				}
				if (separateIndex == -1) {
					file.close();
					continue;
				}
				pkgName = pkgName.substring(0, separateIndex);
				appProcessInfo.pkgList = new String[1];
				appProcessInfo.pkgList[0] = pkgName;
				file.close();
			} catch (FileNotFoundException error) {
				continue;
			} catch (IOException error) {
				error.getMessage();
				continue;
			} 
            // Only processes that passed every check reach the result.
            results.add(appProcessInfo);
		}
		return results;
	}
    
    /**
     * Loads installed apps on first use; false when loading failed or nothing visible remains
     * after filtering.
     */
    public final Boolean hasInstalledApps() {
		if (installedApps == null) {
			loadInstalledApps();
		}
		return installedApps != null && !installedApps.isEmpty();
    }
}
