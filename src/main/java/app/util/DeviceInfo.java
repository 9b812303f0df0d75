/*
 * Static helpers that read device identifiers, network addresses, build details and the locale,
 * mostly through the application context from MainApplication. Most return "" rather than throwing
 * when a lookup fails or a permission is missing. The IMEI and the build summary are cached in
 * static fields after the first call.
 */
package app.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.log.AppLog;

import androidx.core.content.ContextCompat;

import com.tortaren.chat.main.MainApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Random;

public class DeviceInfo {

    public static String systemInfo;
    public static String imei;

    /**
     * Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at density
     * 2.75 gives 27.5 + 0.5 = 28.
     */
    public static int dpToPx(float dpValue) {
        final float scale = MainApplication.getAppContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Returns "" when the application context is not yet available.
     */
    public static String getAndroidId() {
        if(MainApplication.getAppContext()==null){
            return "";
        }
        return Settings.Secure.getString(MainApplication.getAppContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Draws count lowercase letters, each uniformly from the 26; a count of zero or less gives "".
     */
    public static String randomLetters(int count) {
        Random random = new Random();
        String letters = "abcdefghijklmnopqrstuvwxyz";
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(letters.charAt(random.nextInt(26)));
        }
        return builder.toString();
    }

    /**
     * Any failure, such as a missing phone-state permission, and a null id both yield "".
     */
    public static String getSubscriberId2(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String subscriberId = tm.getSubscriberId();
            return subscriberId == null ? "" : subscriberId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getAppVersionName() {
        String packName = MainApplication.getAppContext().getPackageName(), versionName = "";
        try {
            PackageInfo packgeInfo = MainApplication.getAppContext().getPackageManager().getPackageInfo(packName, 0);
            if (packgeInfo != null) {
                versionName = packgeInfo.versionName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Picks the source by API level: WifiManager below M, the wlan0 sysfs file on M, and the wlan0
     * network interface from N on.
     */
    public static String getMacAddress2(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return getWifiMacAddress(context);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return getWifiMacFromFile();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return getWifiMacFromInterface();
        }
        return "";
    }

    /**
     * Without READ_PHONE_STATE it returns "" without caching, so a later call can try again once
     * the permission is granted. Once a lookup has run, its result, or "" when that was null,
     * stays in imei and later calls return it unchanged.
     */
    public static String getImei() {
        try {
            if (imei == null && MainApplication.getAppContext() != null) {
                if (ContextCompat.checkSelfPermission(MainApplication.getAppContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return "";
                }
                TelephonyManager tel = (TelephonyManager) MainApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
                if (tel != null) {
                    // From Android O the IMEI is read with getImei; older versions use
                    // getDeviceId.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        imei = tel.getImei();
                    } else {
                        imei = tel.getDeviceId();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (imei == null) {
            imei = "";
        }
        return imei;
    }

    public static String getWifiMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return "";
        }
        String mac = "";
        try {
            WifiInfo info = wifiManager.getConnectionInfo();
            mac = info.getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Uppercased only when non-empty, since the call can fail or return nothing.
        if (!TextUtils.isEmpty(mac)) {
            mac = mac.toUpperCase();
        }
        return mac;
    }


    /**
     * Returns the first non-loopback address in interface enumeration order, which may be IPv4 or
     * IPv6. Returns null when none is found or enumeration fails.
     */
    public static String getIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                 en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();                 //**获取IP地址**
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            AppLog.error("WifiPreference IpAddress", ex.toString());
        }
        return null;
    }

    /**
     * Returns only the first line of the file, or "" on a read error.
     */
    public static String getWifiMacFromFile() {
        String macAddress = "";
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(new File("/sys/class/net/wlan0/address")))) {
            String readLine = bufferedReader.readLine();
            macAddress = readLine;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return macAddress;
    }

    /**
     * Only the wlan0 interface is considered; "" when it is absent or an error occurs.
     */
    public static String getWifiMacFromInterface() {
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!intf.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] mac = intf.getHardwareAddress();
                if (mac == null) {
                    // A null hardware address yields this fixed string.
                    return "02:00:00:00:00:00";
                }

                StringBuilder sb = new StringBuilder();
                for (byte aMac : mac) {
                    // %02X prints a byte as two uppercase hex digits and treats negative values as
                    // unsigned, so bytes 0x1A and 0xAB give "1A:AB:" before the trailing colon is
                    // removed.
                    sb.append(String.format("%02X:", aMac));
                }

                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                return sb.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Built once and reused; the fields are joined with "_" into one line such as "SDKV =
     * ..._MANUFACTURER = ...".
     */
    public static String getSystemInfo() {
        if (systemInfo == null) {
            systemInfo = "SDKV = " + Build.VERSION.RELEASE;
            systemInfo += "_MANUFACTURER = " + Build.MANUFACTURER;
            systemInfo += "_MODEL = " + Build.MODEL;
            systemInfo += "_PRODUCT = " + Build.PRODUCT;
            systemInfo += "_FINGERPRINT = " + Build.FINGERPRINT;
            systemInfo += "_CPU_ABI = " + Build.CPU_ABI;
            systemInfo += "_ID = " + Build.ID;
        }
        return systemInfo;
    }


    /**
     * Returns the default locale's language code, for example "en".
     */
    public static String getLanguage2() {
        Locale l = Locale.getDefault();
        String language = l.getLanguage();
        return language;
    }

}
