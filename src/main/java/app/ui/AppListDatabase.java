/*
 * Looks up per-package actions in a bundled SQLite database that is copied from assets into app
 * files on first use. openDatabase runs AppFileInitializer, copies the asset if the file is
 * missing and opens it read-only. Each loader then caches one table in a HashMap field, so the
 * package and type tables are read once per instance. getAppAction maps a package to a type
 * through the system_apps or user_apps cache, then maps that type to an action through
 * type_action. It falls back to 1 for system apps and 0 for user apps. The home launcher, the
 * default input method and this app are added to both package caches as type BASE.
 */
package app.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class AppListDatabase extends ContextWrapper {
   private final Context context;
   /**
    * Shared handle; null until openDatabase succeeds, and set back to null by getDbVersion after
    * it closes it.
    */
   SQLiteDatabase database = null;
   /**
    * pkg_name to type for user apps whose type has a non-zero action, plus BASE entries; null
    * until loadUserApps runs.
    */
   private HashMap<String, String> userApps = null;
   /**
    * pkg_name to type for every system_apps row, plus BASE entries; null until the first system
    * lookup opens the database.
    */
   private HashMap<String, String> systemApps = null;
   /**
    * type to action from type_action; null until loadTypeActions runs.
    */
   private HashMap<String, Integer> typeActions = null;
   /**
    * Cached build number; 0 means not read yet or unreadable, so the query is tried again.
    */
   private int dbVersion = 0;
   HashMap typeMap = null;
   /**
    * pkg_name to type for user apps whose type maps to action 8; filled by getUserAppTypes.
    */
   private HashMap userAppTypes = null;

   public AppListDatabase(Context context) {
      super(context);
      this.context = context;
   }

   /**
    * Returns false only when the database cannot be opened. An empty table still caches an empty
    * map, and a duplicate type keeps the last row's action.
    */
   private boolean loadTypeActions() {
      if(this.typeActions != null) {
         return true;
      } else if(!this.openDatabase()) {
         return false;
      } else {
         this.typeActions = new HashMap();
         Cursor cursor = this.database.rawQuery("SELECT * FROM type_action;", (String[])null);
         if(cursor.moveToFirst()) {
            do {
               String type = cursor.getString(cursor.getColumnIndex("type"));
               int action = cursor.getInt(cursor.getColumnIndex("action"));
               this.typeActions.put(type, Integer.valueOf(action));
            } while(cursor.moveToNext());

         }
         cursor.close();

         return true;
      }
   }

   /**
    * Reads build from the first version row and caches it unless it is 0; any query error yields
    * 0.
    */
   public final int getDbVersion() {
      if(this.dbVersion == 0) {
         if(!this.openDatabase()) {
            return 0;
         }

         try {
            Cursor cursor = this.database.rawQuery("SELECT * FROM version;", (String[])null);
            if(cursor.moveToFirst()) {
               this.dbVersion = cursor.getInt(cursor.getColumnIndex("build"));
            }
            cursor.close();
         } catch (Exception e) {
            this.dbVersion = 0;
         }

         // Closing here means the next loader call reopens the database through openDatabase,
         // which runs AppFileInitializer again.
         if(this.database != null) {
            this.database.close();
            this.database = null;
         }
      }

      return this.dbVersion;
   }

   /**
    * Builds an SQL IN list of types whose action is non-zero. For example, {A:1, B:0, C:8} gives
    * ('A', 'C'), and no such type gives (), which matches nothing. Type names are inlined in
    * quotes, not bound, and HashMap order decides the list order.
    */
   private String buildUserTypeClause() {
      if(!this.loadTypeActions()) {
         return null;
      } else {
         String clasue = null;
         Iterator iterator = this.typeActions.entrySet().iterator();

         while(iterator.hasNext()) {
            Map.Entry typeAction = (Map.Entry)iterator.next();
            if(((Integer)typeAction.getValue()).intValue() != 0) {
               if(clasue == null) {
                  clasue = "(\'" + (String)typeAction.getKey() + "\'";
               } else {
                  clasue = clasue + ", \'" + (String)typeAction.getKey() + "\'";
               }
            }
         }

         clasue = (clasue == null ? "(" : clasue) + ")";
         return clasue;
      }
   }

   /**
    * Same as buildUserTypeClause but keeps only types whose action is exactly 8; for example {A:1,
    * B:8} gives ('B').
    */
   private String buildTypeEightClause() {
      if(!this.loadTypeActions()) {
         return null;
      } else {
         String clasue = null;
         Iterator iterator = this.typeActions.entrySet().iterator();

         while(iterator.hasNext()) {
            Map.Entry typeAction = (Map.Entry)iterator.next();
            if(((Integer)typeAction.getValue()).intValue() == 8) {
               if(clasue == null) {
                  clasue = "(\'" + (String)typeAction.getKey() + "\'";
               } else {
                  clasue = clasue + ", \'" + (String)typeAction.getKey() + "\'";
               }
            }
         }

         clasue = (clasue == null ? "(" : clasue) + ")";
         return clasue;
      }
   }

   /**
    * Returns the cached map on later calls, or null if the database cannot be opened. Unlike
    * loadUserApps, this adds no BASE entries.
    */
   public final HashMap getUserAppTypes() {
      if(this.userAppTypes != null) {
         return this.userAppTypes;
      } else if(!this.openDatabase()) {
         return null;
      } else {
         this.userAppTypes = new HashMap();
         String sql = "SELECT * FROM user_apps WHERE type IN " + this.buildTypeEightClause() + ";";
         Cursor cursor = this.database.rawQuery(sql, (String[])null);
         if(cursor.moveToFirst()) {
            do {
               String pkg_name = cursor.getString(cursor.getColumnIndex("pkg_name"));
               String type = cursor.getString(cursor.getColumnIndex("type"));
               this.userAppTypes.put(pkg_name, type);
            } while(cursor.moveToNext());
         }
         cursor.close();

         return this.userAppTypes;
      }
   }

   /**
    * Action-4 variant of the IN-list builders; {A:4, B:4, C:1} gives ('A', 'B') in HashMap order,
    * and no match gives ().
    */
   final String buildTypeFourClause() {
      if(!this.loadTypeActions()) {
         return null;
      } else {
         String clasue = null;
         Iterator iterator = this.typeActions.entrySet().iterator();

         while(iterator.hasNext()) {
            Map.Entry typeAction = (Map.Entry)iterator.next();
            if(((Integer)typeAction.getValue()).intValue() == 4) {
               if(clasue == null) {
                  clasue = "(\'" + (String)typeAction.getKey() + "\'";
               } else {
                  clasue = clasue + ", \'" + (String)typeAction.getKey() + "\'";
               }
            }
         }

         clasue = (clasue == null ? "(" : clasue) + ")";
         return clasue;
      }
   }

   /**
    * Returns -1 both when type_action cannot be loaded and when the type has no row, so callers
    * fall back to their own default.
    */
   private int getActionForType(String type) {
      if(!this.loadTypeActions()) {
         return -1;
      } else {
         Integer action = (Integer)this.typeActions.get(type);
         return action == null?-1:action.intValue();
      }
   }

   /**
    * Resolves pkg_name to an action in two steps: package to type, then type to action. For
    * example, a user app whose type maps to 4 returns 4, an unlisted user app returns 0 and an
    * unlisted system app returns 1. pkg_name must be non-null because contains is called on it
    * first.
    */
   public final int getAppAction(String pkg_name, boolean is_system) {
      int action;
      // Any name containing "weather" returns 1 before any lookup.
      if(pkg_name.contains("weather")) {
         action = 1;
      } else {
         int typeActionValue;
         if(is_system) {
            boolean ready = true;
            String type;
            // The system cache is built inline here. ready stays true when the cache already
            // exists, and if opening fails the cache stays null and is never read.
            if(this.systemApps == null) {
               ready = this.openDatabase();
               if(ready) {
                  this.systemApps = new HashMap();
                  Cursor cursor = this.database.rawQuery("SELECT * FROM system_apps;", (String[])null);
                  if(cursor.moveToFirst()) {
                     do {
                        type = cursor.getString(cursor.getColumnIndex("pkg_name"));
                        String is_blacklist = cursor.getString(cursor.getColumnIndex("type"));
                        this.systemApps.put(type, is_blacklist);
                     } while(cursor.moveToNext());
                  }
                  cursor.close();

                  this.addBasePackages(this.systemApps);
               }
            }

            if(ready) {
               type = (String)this.systemApps.get(pkg_name);
               if(type != null) {
                  typeActionValue = this.getActionForType(type);
                  if(typeActionValue != -1) {
                     return typeActionValue;
                  }
               }
            }

            // Reached when the database is unavailable, the package is unlisted or its type has no
            // action.
            return 1;
         } else {
            // Users apps whose type has action 0 are absent from userApps because loadUserApps
            // loads only non-zero types, so they also end at 0.
            if(this.loadUserApps()) {
               String type = (String)this.userApps.get(pkg_name);
               if(type != null) {
                  typeActionValue = this.getActionForType(type);
                  if(typeActionValue != -1) {
                     return typeActionValue;
                  }
               }
            }

            action = 0;
         }
      }

      return action;
   }

   /**
    * Loads only user_apps rows whose type is in the non-zero action list, then adds BASE entries,
    * so with no qualifying type the map holds just the BASE entries.
    */
   private boolean loadUserApps() {
      if(this.userApps != null) {
         return true;
      } else if(!this.openDatabase()) {
         return false;
      } else {
         this.userApps = new HashMap();
         String sql = "SELECT * FROM user_apps WHERE type IN " + this.buildUserTypeClause() + ";";
         Cursor cursor = this.database.rawQuery(sql, (String[])null);
         if(cursor.moveToFirst()) {
            do {
               String pkg_name = cursor.getString(cursor.getColumnIndex("pkg_name"));
               String is_blacklist = cursor.getString(cursor.getColumnIndex("type"));
               this.userApps.put(pkg_name, is_blacklist);
            } while(cursor.moveToNext());
         }
         cursor.close();

         this.addBasePackages(this.userApps);
         return true;
      }
   }

   /**
    * Runs after the table rows are loaded, so BASE replaces any type those rows gave to the
    * launcher, the input method or this app's own package.
    */
   private void addBasePackages(HashMap<String, String> packages) {
      String def_launcher = getHomeLauncherPackage(this.context);
      String def_input = getDefaultInputMethodPackage(this.context);
      if(def_launcher != null) {
         packages.put(def_launcher, "BASE");
      }

      if(def_input != null) {
         packages.put(def_input, "BASE");
      }

      packages.put(this.context.getPackageName(), "BASE");
   }

   /**
    * Returns true at once if a handle is open. Otherwise AppFileInitializer.initAppFiles runs
    * before the file is probed, and the asset is copied here only if the file is missing. An open
    * failure is reported as an analytics event and returns false.
    */
   final boolean openDatabase() {
      if(this.database != null) {
         return true;
      } else {
         AppFileInitializer.initAppFiles(this.context);
         boolean ready;
         try {
            // Opening and closing an input stream serves only to test that the file exists.
            this.context.openFileInput("vallelia_app_list.db").close();
            ready = true;
         } catch (FileNotFoundException e) {
            ready = this.copyDatabaseFromAssets();
         } catch (IOException e) {
            ready = true; // the file exists; only closing the probe failed
         }

         if(!ready) {
            return false;
         } else {
            try {
               // Flags 17 are OPEN_READONLY plus NO_LOCALIZED_COLLATORS, so writes through this
               // handle fail.
               this.database = SQLiteDatabase.openDatabase(this.context.getFileStreamPath("vallelia_app_list.db").getAbsolutePath(), null, 17);
               return true;
            } catch (SQLiteException e) {
               HashMap params = new HashMap();
               params.put("sysapi", e.toString());
               AnalyticsHelper.onEventWithParams(this.context.getApplicationContext(), "error_dump", params);
               return false;
            }
         }
      }
   }

   /**
    * Copies the asset in 1 KB chunks. An IOException is reported, removes the partial copy and
    * returns false.
    */
   private boolean copyDatabaseFromAssets() {
      // try-with-resources closes both streams before the catch runs, so deleteFile removes a
      // closed file. Mode 0 is MODE_PRIVATE, which truncates any earlier copy.
      try (InputStream input = this.getAssets().open("vallelia_app_list.db");
           OutputStream output = this.context.getApplicationContext().openFileOutput("vallelia_app_list.db", 0)) {
         byte[] buffer = new byte[1024];

         int count;
         while((count = input.read(buffer)) > 0) {
            output.write(buffer, 0, count);
         }

         output.flush();
         return true;
      } catch (IOException e) {
         this.context.getApplicationContext().deleteFile("vallelia_app_list.db");
         HashMap params = new HashMap();
         params.put("file", e.toString());
         AnalyticsHelper.onEventWithParams(this.context.getApplicationContext(), "error_dump", params);
         return false;
      }
   }

   /**
    * Compares the secure setting's id with each enabled input method and returns the package of
    * the first match. It returns null when nothing matches, including when the setting is null.
    */
   public static String getDefaultInputMethodPackage(Context context) {
      String defaultId = Settings.Secure.getString(context.getContentResolver(), "default_input_method");
      Iterator<InputMethodInfo> iterator = ((InputMethodManager)context.getSystemService("input_method")).getEnabledInputMethodList().iterator();

      InputMethodInfo mi;
      do {
         if(!iterator.hasNext()) {
            return null;
         }

         mi = iterator.next();
      } while(!mi.getId().equals(defaultId));

      return mi.getPackageName();
   }

   /**
    * When several launchers exist and none is the default, resolveActivity returns the system
    * chooser, so the package may not be a launcher.
    */
   public static String getHomeLauncherPackage(Context context) {
      Intent intent = new Intent("android.intent.action.MAIN");
      intent.addCategory("android.intent.category.HOME");
      ComponentName cn = intent.resolveActivity(context.getPackageManager());
      return cn != null ? cn.getPackageName() : null;
   }
}
