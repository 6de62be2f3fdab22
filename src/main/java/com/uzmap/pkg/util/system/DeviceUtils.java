/*
 * Derives a device identifier and a set of device details from telephony, settings, Wi-Fi and
 * network interfaces, and caches both in static fields. getDeviceId tries the IMEI first, then an
 * id stored in shared preferences. Otherwise it takes the first candidate from getFallbackId that
 * passes isValidId and stores it. getDeviceInfo collects IMEI, MAC, Android ID, phone number and
 * local IP into a JsonMap on its first call and serves later calls from that cache.
 * Permission-gated reads return null without permission, and most lookups catch their exceptions
 * and yield null.
 */
package com.uzmap.pkg.util.system;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.uzmap.pkg.util.permission.PermissionUtils;
import com.uzmap.pkg.util.text.StringUtils;
import com.uzmap.pkg.uzcore.external.JsonMap;
import com.uzmap.pkg.uzcore.external.SystemConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.UUID;

import org.json.JSONObject;

public class DeviceUtils {

    private static JsonMap deviceInfoHolder;

    /**
     * Set only when an IMEI is found. Stored and fallback ids are not cached here, so those paths
     * read preferences again on each call.
     */
    private static String cachedDeviceId;
    /**
     * Filled on the first getDeviceInfo call and never cleared, so later calls return the same
     * values even if device state changes.
     */
    private static JsonMap cachedInfo;

    /**
     * Reads Build.SERIAL through reflection. Any failure, including a missing field, gives null.
     */
    private static String readSerial() {
        String serial = null;
        try {
            serial = Build.class.getField("SERIAL").get(null).toString();
        } catch (Exception e) {
        }
        return serial;
    }

    public static String getDeviceId(Context context) {

        if (!StringUtils.isEmpty(cachedDeviceId)) {
            return cachedDeviceId;
        }

        String imei = getImei(context);

        if (!StringUtils.isEmpty(imei)) {
            cachedDeviceId = imei;
            return imei;
        }

        // A stored id is used only if it still passes isValidId. Otherwise a new id is derived and
        // overwrites it.
        String deviceId = getStoredDeviceId(context);

        if (!isValidId(deviceId)) {
            deviceId = getFallbackId(context);
            saveDeviceId(context, deviceId);
        }

        return deviceId;

    }

    /**
     * Writes synchronously with commit. Empty ids are not stored, so a later call derives an id
     * again.
     */
    private static void saveDeviceId(Context context, String deviceId) {
        if (!StringUtils.isEmpty(deviceId)) {
            context.getSharedPreferences("UzAppStorage", SystemConfig.prefsMode).edit().putString("device_id", deviceId).commit();
        }
    }

    /**
     * Rejects empty ids, ids containing "unknown" in any case, two fixed literal values, and ids
     * made of one repeated character once colons are removed. Example: 00:00:00:00:00:00 becomes
     * 000000000000; every char equals '0', so mocked stays true and the id is rejected. A
     * one-character id is also rejected, because the loop never runs.
     */
    private static boolean isValidId(String id) {
        if (StringUtils.isEmpty(id)) {
            return false;
        }
        if (id.toLowerCase().contains("unknown")) {
            return false;
        }
        if ("02:00:00:00:00:00".equals(id)) {
            return false;
        }
        if ("9774d56d682e549c".equals(id)) {
            return false;
        }
        String temp = id.replace(":", "");
        int len = temp.length();
        char c = temp.charAt(0);
        boolean mocked = true;
        for (int i = 1; i < len; i++) {
            if (temp.charAt(i) != c) {
                mocked = false;
                break;
            }
        }
        return !mocked;
    }

    private static String getMacFromInterface() {
        try {
            String ip = getLocalIp();
            InetAddress address = InetAddress.getByName(ip);
            NetworkInterface ni = NetworkInterface.getByInetAddress(address);
            byte[] macBytes = ni.getHardwareAddress();
            // Only a 6-byte hardware address is formatted. Any other length, or any exception such
            // as finding no interface for the IP, returns null.
            if (macBytes != null && macBytes.length == 6) {
                StringBuilder res = new StringBuilder();
                for (byte b : macBytes) {
                    // %02x on a byte prints its unsigned value, so 0xFF gives ff with no sign.
                    // Each byte is followed by a colon, giving 0a:1b:...:ff: before trimming.
                    res.append(String.format("%02x:", b));
                }
                String mac = res.toString();
                // Drops the trailing colon left by the loop.
                mac = mac.substring(0, mac.length() - 1);
                return mac;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Each value that is null or empty is stored as an empty string, so all five keys are present
     * in the result.
     */
    public final static JSONObject getDeviceInfo(Context context) {
        JsonMap deviceInfo = cachedInfo;
        if (deviceInfo != null) {
            return deviceInfo.toJSONObject();
        }
        deviceInfo = new JsonMap();
        String imei = getImei(context);
        deviceInfo.put("i", StringUtils.isEmpty(imei) ? "" : imei);
        String mac = getMacAddress(context);
        deviceInfo.put("m", StringUtils.isEmpty(mac) ? "" : mac);
        String androidId = getAndroidId(context);
        deviceInfo.put("ai", StringUtils.isEmpty(androidId) ? "" : androidId);
        String phoneNumber = getPhoneNumber(context);
        // Only the phone number is passed through StringUtils.encode before it is stored.
        deviceInfo.put("p", StringUtils.isEmpty(phoneNumber) ? "" : StringUtils.encode(phoneNumber));
        String ip = getLocalIp();
        deviceInfo.put("ip", StringUtils.isEmpty(ip) ? "" : ip);
        // Once cached, the permission and network lookups above run only on the first call.
        cachedInfo = deviceInfo;
        return cachedInfo.toJSONObject();
    }

    /**
     * Walks interfaces and their addresses in enumeration order and returns the first address that
     * is neither loopback nor link-local; it may be IPv4 or IPv6. Returns null when none match or
     * enumeration fails.
     */
    private static String getLocalIp() {
        try {
            NetworkInterface networkInterface;
            InetAddress inetAddress;
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                networkInterface = en.nextElement();
                for (Enumeration<InetAddress> enAddress = networkInterface
                        .getInetAddresses(); enAddress.hasMoreElements(); ) {
                    inetAddress = enAddress.nextElement();
                    if (!inetAddress.isLoopbackAddress()
                            && !inetAddress.isLinkLocalAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Tries sources in a fixed order (IMEI, Android ID, MAC, serial) and returns the first that
     * passes isValidId. The instance-id file is the last resort and is not validated.
     */
    private static String getFallbackId(Context context) {
        String imei = getImei(context);
        if (isValidId(imei)) {
            return imei;
        }
        String androidID = getAndroidId(context);
        if (isValidId(androidID)) {
            return androidID;
        }
        String mac = getMacAddress(context);
        if (isValidId(mac)) {
            return mac;
        }
        String serial = readSerial();
        if (isValidId(serial)) {
            return serial;
        }
        return getInstanceId(context);
    }

    private static String getAndroidId(Context context) {
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        return androidId;
    }

    /**
     * Returns null without permission. On API 26 and above getImei is tried first. If it yields
     * null or throws, the older getDeviceId is tried.
     */
    private static String getImei(Context context) {
        if (!PermissionUtils.isGranted(context)) {
            return null;
        }
        String imei = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                imei = tm.getImei();
            } catch (Exception e) {
            }
        }
        if (imei == null) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                imei = tm.getDeviceId();
            } catch (Exception e) {
            }
        }
        return imei;
    }

    /**
     * The Wi-Fi manager is asked only below API 23, and only with permission. An empty result or
     * the literal 02:00:00:00:00:00 falls back to the hardware address of the interface that holds
     * the local IP.
     */
    private static String getMacAddress(Context context) {
        String macAddress = null;
        try {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                if (PermissionUtils.isGranted(context)) {
                    macAddress = ((WifiManager) context.getSystemService(
                            Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
                }
            }
        } catch (Exception e) {
        }
        if (StringUtils.isEmpty(macAddress) ||
                StringUtils.isEqual(macAddress, "02:00:00:00:00:00")) {
            macAddress = getMacFromInterface();
        }
        return macAddress;
    }

    /**
     * Permission-gated like getImei. A null line number is stored as empty by getDeviceInfo.
     */
    private static String getPhoneNumber(Context context) {
        if (!PermissionUtils.isGranted(context)) {
            return null;
        }
        String phoneNumber = null;
        try {
            phoneNumber = ((TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE)).getLine1Number();
        } catch (Exception e) {
        }
        return phoneNumber;
    }

    private static String getInstanceId(Context context) {
        return InstanceId.getInstanceId(context);
    }

    /**
     * Reads the device_id key from the same preferences file that saveDeviceId writes, and gives
     * null when the key is absent.
     */
    private static String getStoredDeviceId(Context context) {
        return context.getSharedPreferences("UzAppStorage", SystemConfig.prefsMode)
                .getString("device_id", null);
    }

    /**
     * Keeps a random per-install id in a file in the app's files directory.
     */
    public static class InstanceId {

        /**
         * Loaded once per process. It stays null after a failed read or write, so the next call
         * tries again.
         */
        private static String instanceId;

        /**
         * Synchronized, so concurrent first calls create and read the file only once.
         */
        synchronized public static String getInstanceId(Context context) {
            if (instanceId == null) {
                File installation = new File(context.getFilesDir(), "APICLOUD_INSTANCE_ID");
                try {
                    // The file is written only when absent, so the id survives restarts and
                    // changes only if the file is deleted.
                    if (!installation.exists()) {
                        writeFile(installation);
                    }
                    instanceId = readFile(installation);
                } catch (Exception e) {
                }
            }
            return instanceId;
        }

        /**
         * Reads the whole file into a buffer sized by its length and decodes it with the platform
         * default charset.
         */
        private static String readFile(File installation) throws IOException {
            RandomAccessFile raFile = new RandomAccessFile(installation, "r");
            byte[] bytes = new byte[(int) raFile.length()];
            raFile.readFully(bytes);
            raFile.close();
            return new String(bytes);
        }

        private static void writeFile(File installation) throws IOException {
            FileOutputStream out = new FileOutputStream(installation);
            // A fixed prefix plus a random UUID, encoded with the same default charset that
            // readFile uses to decode.
            String id = "APICloud_" + UUID.randomUUID().toString();
            out.write(id.getBytes());
            out.close();
        }
    }

}
