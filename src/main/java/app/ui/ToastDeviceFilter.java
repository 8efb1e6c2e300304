/*
 * Holds the device's manufacturer-and-model string plus lists of device names and ROM names. The
 * toast device list starts with one built-in entry and is replaced by the remote list stored under
 * remote_toast_dev_list when that list is non-empty. The no-arg constructor leaves every field
 * null.
 */
package app.ui;

import android.content.Context;
import android.os.Build;

import java.util.Arrays;
import java.util.List;

/**
 * Device model and the device lists used for the toast overlay.
 *
 */
public final class ToastDeviceFilter {

	public Context context;
	public String[] toastDeviceList; 
	private String[] knownRomList;
	public String deviceModel; 

    public ToastDeviceFilter(){

    }
    public ToastDeviceFilter(Context context){
    	this.toastDeviceList = new String[] { "smartisan" };
    	this.knownRomList = new String[] { "miui" };
        deviceModel = Build.MANUFACTURER + " " + Build.MODEL;
    	this.context = context;
    	List<String> list = TaskSettings.getRemoteList(
				context, "remote_toast_dev_list");
		// getRemoteList must return a non-null list here, because size is called on it directly.
		if (list.size() > 0) {
			this.toastDeviceList = list.toArray(new String[0]);
			Arrays.toString(this.toastDeviceList);
		}
    }
   
}
