/*
 * Keeps a per-package restart count in the private file result_record.re. onHandleIntent runs on
 * the IntentService worker thread. It reads the stopped-package list from the intent and loads the
 * stored JSON array into a map keyed by package name. It then bumps or creates a record for each
 * stopped package found in AppManager's clean list, sends one analytics event per match and writes
 * the whole map back as JSON. clearRecords resets the file from any context, and the nested
 * RunningRecord class also holds static helpers for version lookup, version checks and a
 * reflective gate.
 */
package app.ui;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RunningRecordService extends IntentService {

	private ArrayList<String> stopPackages = null;
	/**
	 * Maps package name to RunningRecord; it lives on the service instance and is never cleared,
	 * so entries stay for later intents handled by the same instance.
	 */
	private HashMap records = new HashMap();
	private long startTime;
	
	public RunningRecordService() {
		super("RunningRecordService");
	}
	
	public final class RunningRecord {
		public RunningRecord(){}
		public String packageName;
		public int times;
		public long startTime;
		public boolean system;

		/**
		 * Integer 列表转为 int 数组，空列表返回 null
		 */
		public static int[] toIntArray(ArrayList list) {
			int size;
			// A null list throws NullPointerException; a non-Integer element throws
			// ClassCastException, and a null element throws NullPointerException on unboxing.
			if ((size = list.size()) == 0) {
				return null;
			}
			int[] values = new int[size];
			for (int i = 0; i < size; i++) {
				values[i] = (Integer) list.get(i);
			}
			return values;
		}

		/**
		 * Falls back to the version_unknown string resource when the package lookup fails for any
		 * reason.
		 */
		public static String getVersionName(Context context) {
			try {
				return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			} catch (Exception e) {
				e.getMessage();
				return context.getString(cn.vallelia.taskmaster.R.string.version_unknown);
			}
		}

		public static int getVersionCode(BaseActivity activity) {
			try {
				return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
			} catch (Exception e) {
				e.getMessage();
				// 0 is returned whenever the package lookup fails.
				return 0;
			}
		}

		/**
		 * 通过反射调用 o.bg 的 do 方法，结果为 true 时打开跳转页面并返回 false
		 */
		public static boolean verifyOrRedirect(ContextWrapper wrapper) {
			try {
				boolean result;
				try {
					Object[] args = {wrapper};
					result = (Boolean) ClassResolver.resolve("o.bg").getMethod("do_", Context.class).invoke(null, args);
				} catch (Throwable e) {
					// invoke wraps the target's exceptions in InvocationTargetException, so
					// rethrowing the cause surfaces the target's own exception; a failed lookup has
					// no cause and is thrown as is.
					throw e.getCause() != null ? e.getCause() : e;
				}
				// When the reflective call returns false, the method returns true and starts
				// nothing.
				if (result) {
					Intent intent = new Intent(wrapper, RedirectActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					wrapper.startActivity(intent);
					return false;
				}
				return true;
			} catch (Throwable thrown) {
				// Turns any caught Throwable, checked or not, into an undeclared throw, so this
				// method needs no throws clause.
				throw rethrowUnchecked(thrown);
			}
		}

		/**
		 * 判断版本号（主.次.修订）是否满足要求
		 */
		public static boolean isSupportedVersion(String version) {
			String[] parts = version.split("\\.");
			System.out.println(version.split("\\.").length);
			try {
				// Passes 6 and above, 5.2 and above, 5.1.1 and above and 5.0.2 and above. For
				// "5.0.2" the major is 5, minor 0 is not over 1, then minor 0 with patch 2 ≥ 2
				// returns true; "5.1.0" fails because patch 0 is not over 0. A missing part or a
				// non-number throws, is caught and gives false, while "6" alone passes because the
				// minor is never read.
				if (Integer.parseInt(parts[0]) >= 5) {
					if (Integer.parseInt(parts[0]) >= 6 || Integer.parseInt(parts[1]) > 1) {
						return true;
					}
					if (Integer.parseInt(parts[1]) == 0 && Integer.parseInt(parts[2]) >= 2) {
						return true;
					}
					if (Integer.parseInt(parts[1]) == 1 && Integer.parseInt(parts[2]) > 0) {
						return true;
					}
				}
			} catch (Exception e) {
				e.getMessage();
			}
			return false;
		}

		//不声明受检异常直接抛出
		@SuppressWarnings("unchecked")
		private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
			// T is erased, so the cast is unchecked and the original Throwable is thrown
			// unchanged. Callers write throw rethrowUnchecked(...) so the compiler sees a
			// RuntimeException while checked exceptions pass through undeclared.
			throw (T) thrown;
		}
	}
	
	private String toJson() {
	    Iterator it;
	    RunningRecord record;
	    try {
	        final JSONArray jsonArray = new JSONArray();
	        // Only values are written, in HashMap iteration order, so the array order is
	        // unspecified. Any JSON failure returns null, and onHandleIntent then skips the write.
	        it = this.records.entrySet().iterator();
	        while (it.hasNext()) {
	            final JSONObject recordJson = new JSONObject();
	            record = (RunningRecord)((Map.Entry)it.next()).getValue();
	            recordJson.put("pkg", record.packageName);
	            recordJson.put("times", record.times);
	            recordJson.put("sys", record.system);
	            recordJson.put("start", record.startTime);
	            jsonArray.put(recordJson);
	        }
	        return jsonArray.toString();
	    }
	    catch (Exception e) {
	        return null;
	    }
	}
	
	private String readRecords() {
	    final StringBuilder stringBuilder = new StringBuilder();
	    // Lines are joined with no separator, which JSON tolerates; a missing file or a read error
	    // returns null, so nothing is loaded.
	    try (final BufferedReader br = new BufferedReader(new InputStreamReader(this.openFileInput("result_record.re")))) {
	        String lineTxt = null;
	        while ((lineTxt = br.readLine()) != null) {
	            stringBuilder.append(lineTxt);
	        }
	    }
	    catch (Exception e) {
	        return null;
	    }
	    return stringBuilder.toString();
	}

	/**
	 * 清空记录
	 */
	public static void clearRecords(final Context context) {
	    try {
	        final OutputStream out = context.openFileOutput("result_record.re", Context.MODE_PRIVATE);
	        // Writes a single space rather than an empty array. The next load gets " ", new
	        // JSONArray(" ") throws, onHandleIntent swallows it, and no stored records are loaded.
	        out.write(" ".getBytes());
	        out.flush();
	        out.close();
	    }
	    catch (IOException e) {}
	}

	/**
	 * 处理记录
	 */
	@Override
	protected void onHandleIntent(final Intent intent) {
		// Taken once per intent, so every record touched by this intent gets the same start time.
		startTime = System.currentTimeMillis();
		// A null intent or any runtime failure ends handling silently, and in-memory updates made
		// before it are not written.
		try {
			//获取已停止的进程名
			stopPackages = intent.getStringArrayListExtra("cn.vallelia.taskmaster.record_stop_pkg");
			
			// With no stopped packages the file is neither read nor written.
			if (stopPackages != null && !stopPackages.isEmpty()) {
				//从json文件中反序列化出静态数据
		        final String jsonRecords = readRecords();
		        if (jsonRecords != null) {
		            try {
		                // A file that is not a JSON array, or an entry missing any of the four
		                // keys, stops the parse; records put before the failure stay in the map.
		                final JSONArray storedRecords = new JSONArray(jsonRecords);
		                for (int i = 0; i < storedRecords.length(); ++i) {
		                    final JSONObject jobj = storedRecords.getJSONObject(i);
		                    final RunningRecord mRecord = new RunningRecord();
		                    mRecord.packageName = jobj.getString("pkg");
		                    mRecord.times = jobj.getInt("times");
		                    mRecord.system = jobj.getBoolean("sys");
		                    mRecord.startTime = jobj.getLong("start");
		                    // Stored records replace any in-memory entry for the same package.
		                    this.records.put(mRecord.packageName, mRecord);
		                }
		            }
		            catch (Exception e) {}
		        }
		        //获取app字典
		        AppManager appManager = new AppManager(this);
		        // Only packages in AppManager's clean list are counted; a stopped package absent
		        // from it gets no record.
		        List<AppEntry> apps = appManager.getAppsToClean(appManager.getAppList(true));
		        //查表增加重启次数
		        for (String pkg : this.stopPackages) {
		        	for (AppEntry app : apps) {
		        		// Matched against AppEntry.packageName. A package listed twice in the extra
		        		// is counted twice.
		        		if (app != null && pkg.equals(app.packageName)) {
		                    RunningRecord record = (RunningRecord)this.records.get(app.packageName);
		                    if (record != null) {
		                        // An existing record keeps its stored system flag and gains one
		                        // restart.
		                        ++record.times;
		                    }
		                    else {
		                        record = new RunningRecord();
		                        record.packageName = app.packageName;
		                        // system is copied from app.systemApp.
		                        record.system = app.systemApp;
		                        record.times = 1;
		                    }
		                    // Overwritten on every match, so it holds the time of the latest
		                    // counted stop, not the first.
		                    record.startTime = this.startTime;
		                    this.records.put(app.packageName, record);
		                    final HashMap<String, String> map = new HashMap<String, String>();
		                    // One analytics event is sent per match, with the package name as the
		                    // value under a key chosen by pickGroupLetter.
		                    map.put(AnalyticsHelper.pickGroupLetter(app.packageName), app.packageName);
		                    AnalyticsHelper.onEventWithParams(this.getApplicationContext(), "restart_apps", map);
		        		}
		        	}
		        }
		        // The whole map is serialized, including loaded records of packages not stopped
		        // this time, so the rewrite keeps them in the file.
		        final String json = toJson();
		        if (json != null) {
		            // MODE_PRIVATE overwrites the whole file with the full map.
		            try (final OutputStream out = this.openFileOutput("result_record.re", Context.MODE_PRIVATE)) {
		                out.write(json.getBytes());
		                out.flush();
		            }
		            catch (IOException e) {
		            }
		        }
		    }
		}
		catch (Exception e) {
		}
	}

}
