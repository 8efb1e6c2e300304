/*
 * A holder for one menu row: type, title, icon name, badge count and drawable. buildMenuItems uses
 * the private constructor and reads each count from the preferences of a DeviceReport. Options is
 * a separate holder of placement fields.
 */
package app.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.vallelia.taskmaster.R;
import cn.vallelia.taskmaster.receiver.BatteryChangeReceiver;

import java.util.ArrayList;

public final class MenuItem
{
    public int type;

    public String title;
    public String iconName;

    public int count;
    public int iconRes;
    
    /**
     * Builds the fixed list in display order. Types 4 and 5 follow 2, with no 3. A missing
     * preference key gives a count of 0. The first three rows have a null icon name and the last
     * two carry an icon name string.
     */
    public static ArrayList buildMenuItems(ActivityBase activity)
    {
        // Only its prefs field is used here.
        DeviceReport report = new DeviceReport(activity);
        String title = activity.getString(R.string.settings);
        String iconName = null; 
        SharedPreferences prefs = report.prefs; 
        ArrayList items = new ArrayList();
        MenuItem item =new MenuItem(0, title, iconName, prefs.getInt("func_setting", 0), R.drawable.set_icon);
        items.add(item);
        item = new MenuItem(1, activity.getString(R.string.white_list), iconName, prefs.getInt("ignore_list", 0), R.drawable.white_icon);
        items.add(item);
        item = new MenuItem(2, activity.getString(R.string.app_update), iconName, prefs.getInt("update", 0), R.drawable.upgrade_icon);
        items.add(item);
        item = new MenuItem(4, activity.getString(R.string.feedback), "fa-envelope-o", prefs.getInt("feed_back", 0), R.drawable.feedback_icon);
        items.add(item);
        item = new MenuItem(5, activity.getString(R.string.about), "fa-info-circle", prefs.getInt("about", 0), R.drawable.about_icon);
        items.add(item);
        
        return items;
    }
    
    /**
     * Every field but intent comes from the arguments; intent stays null.
     */
    private MenuItem(int type, String title, String iconName, int count, int iconRes)
    {
        this.iconRes = -1;
        this.type = type;
        this.title = title;
        this.iconName = iconName;
        this.intent = null;
        this.count = count;
        this.iconRes = iconRes;
    }
    
    /**
     * Leaves iconRes at 0, the strings null and the other ints 0.
     */
    public MenuItem()
    {
    }
    
    /**
     * Placement values as public fields; the constructors differ only in whether a
     * BatteryChangeReceiver is stored.
     */
    @TargetApi(16)
    public static final class Options
    {
        private BatteryChangeReceiver receiver;
        
        public int x;
        public int y;
        public int width;
        public int height;
        public int priority;
        public int kind;
        public String label;
        public int gravity;
        
        Options()
        {
        }
        
        private Options(BatteryChangeReceiver intent)
        {
            this.receiver = intent;
        }
        
        /**
         * The byte argument is ignored; it gives this public constructor a signature distinct from
         * the private one.
         */
        public Options(BatteryChangeReceiver intent, byte b)
        {
            this(intent);
        }
        
    }
    
    /**
     * Stays null for rows built by either constructor.
     */
    private Intent intent;
    
}
