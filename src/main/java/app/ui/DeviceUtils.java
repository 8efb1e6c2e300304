/*
 * Detects the phone vendor and vendor ROM from android.os.Build fields and from the system
 * build.prop file. Vendor checks read static Build fields directly. The EMUI and MIUI lookups each
 * create a fresh BuildProperties, which opens and parses build.prop in the root directory on every
 * call, then look up vendor keys. Read failures are swallowed: the EMUI version falls back to an
 * empty string, the MIUI version to "unkown", and isMiui to false.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public final class DeviceUtils {

    /**
     * Lower-cased once at class load, using the default locale; isEmui23 searches it for "emui2.3"
     * as a second test besides the build.prop property.
     */
    private static final String displayLower = Build.DISPLAY.toLowerCase();

    public static boolean isJellyBeanOrLater(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
    
    /**
     * 判断是否是魅族系统4.x
     */
    public static boolean isMeizuFlyme4(){
        // Needs both the Meizu manufacturer, in any case, and a display string that starts with
        // "Flyme OS 4.", matched case-sensitively.
        return Build.MANUFACTURER.equalsIgnoreCase("Meizu") && Build.DISPLAY.startsWith("Flyme OS 4.");
    }
    
    
    public static boolean isMeizu(){
        return Build.MANUFACTURER.equalsIgnoreCase("Meizu");
    }
    
    public static boolean isSmartisan() {
        if (Build.MANUFACTURER.equalsIgnoreCase("smartisan")) {
            return true;
        }
        return false;
    }

    public static boolean isHuawei() {
        // Below KitKat (API 19) even a Huawei device reports false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return false;
        }
        if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
            return true;
        }
        return false;
    }
    
    public static boolean isEmui23() {
        // True if the EMUI property equals "EmotionUI_2.3" ignoring case, or if the display string
        // contains "emui2.3"; an unreadable build.prop yields "" and leaves only the display test.
        return "EmotionUI_2.3".equalsIgnoreCase(getEmuiVersion()) || displayLower.contains("emui2.3");
    }

    public static String getEmuiVersion() {
        String version = "";
        try {
            final BuildProperties prop = new BuildProperties();
            version = prop.properties.getProperty("ro.build.version.emui", "");
        } catch (IOException e) {
        }
        return version;
    }
    
    /**
     * Tries three keys in order (version name, version code, internal storage) and returns the
     * first one present; returns "unkown" when none exists or build.prop cannot be read.
     */
    public static String getMiuiVersion() {
        String version = "unkown";
        try {
            final BuildProperties prop = new BuildProperties();
            version = prop.properties.getProperty("ro.miui.ui.version.name", null);
            if (version != null) {
                return version;
            }
            version = prop.properties.getProperty("ro.miui.ui.version.code", null);
            if (version != null) {
                return version;
            }
            version = prop.properties.getProperty("ro.miui.internal.storage", null);
            if (version != null) {
                return version;
            }
            version = "unkown";
            return version;
        } catch (IOException e) {
            version = "unkown";
        }
        return version;
    }
    
    public static boolean isMiui() {
        try {
            final BuildProperties prop = new BuildProperties();
            // result is true only when all three MIUI keys are absent, so any one of them marks
            // the device as MIUI.
            boolean result = (prop.properties.getProperty("ro.miui.ui.version.code", null) == null
                    && prop.properties.getProperty("ro.miui.ui.version.name", null) == null && prop.properties.getProperty("ro.miui.internal.storage", null) == null);
            if (result) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
        return true;
    }
    
    @SuppressLint("DefaultLocale")  
    public static boolean isSamsung()
    {
        try
        {  
            // Matches "samsung" anywhere in either the model or the manufacturer after
            // lower-casing both with the default locale.
            String model = Build.MODEL.toLowerCase();  
            String manufacturer = Build.MANUFACTURER.toLowerCase();  
            return model.contains("samsung") || manufacturer.contains("samsung");
        }  
        catch(Exception e) {  
            e.getMessage();  
        }
     
        return false;
    }
  
    public static final class BuildProperties {

        final Properties properties;

        /**
         * Loads every key of build.prop under the system root directory. A missing or unreadable
         * file throws IOException out of the constructor, and try-with-resources closes the stream
         * in both cases.
         */
        BuildProperties() throws IOException {
            properties = new Properties();
            try (FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"))) {
                properties.load(in);
            }
        }
    }
    
}
