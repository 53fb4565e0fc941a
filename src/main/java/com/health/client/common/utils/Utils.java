/*
 * A set of static helpers with no shared state: app version and device identifiers, screen and
 * storage size, network type checks, phone and price string handling, age from a birthday, date
 * formatting, file extension and cache-name helpers, and bitmap decoding with downsampling. The
 * version, IMEI, IMSI and MAC lookups catch every exception and return an empty string instead.
 * The fit-in and fit-out loaders share loadScaledBitmap, which reads the image bounds first,
 * decodes at a power-of-two sample size that is still at least the target, then scales and
 * optionally center-crops to size. That helper turns OutOfMemoryError into OutOfMemoryException.
 */
package com.health.client.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.health.client.common.engine.OutOfMemoryException;
import com.health.client.common.item.FileItem;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 设备信息、网络状态、图片解码等通用方法
 */
public class Utils {

    private static final String TAG = "PTLog";
    /**
     * Eleven digits starting with 1, with a second digit from 3 to 9; matches() requires the whole
     * string, so spaces or a +86 prefix fail.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 调试日志开关：adb shell setprop log.tag.PTLog DEBUG
     */
    public static boolean isDebug() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    // 设备标识：无权限或无电话功能时返回""

    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId needs the READ_PHONE_STATE permission; the SecurityException thrown
            // without it is caught below and yields an empty string.
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getIMSI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm == null ? null : tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMacAddress(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 由硬件与系统构建信息生成的设备UUID，同一设备上保持不变
     */
    @SuppressWarnings("deprecation")
    public static String getDeviceUuid() {
        String devId = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER
                + Build.MODEL + Build.PRODUCT;
        // The build-string hash fills the high half of the UUID and the serial's hash the low
        // half, so the result stays the same as long as those fields do.
        return new UUID(devId.hashCode(), String.valueOf(Build.SERIAL).hashCode()).toString();
    }

    /**
     * @return {宽, 高} 像素
     */
    public static int[] getDeviceResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * 内部存储总大小(字节)
     */
    @SuppressWarnings("deprecation")
    public static long getRomTotalSize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Casting to long before multiplying keeps block count times block size from overflowing
        // int on large storage.
        return (long) stat.getBlockCount() * stat.getBlockSize();
    }

    /**
     * 指定类型的网络是否已连接
     * @param type ConnectivityManager.TYPE_XXX
     */
    public static boolean networkIsAvailable(Context context, int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getNetworkInfo(type);
        // A null from getNetworkInfo for an unknown type counts as not connected.
        return info != null && info.isConnected();
    }

    public static boolean is2GNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Only an active mobile network can be 2G; Wi-Fi or no network returns false.
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return false;
        }
        // The listed subtypes are 2G radio technologies; any other subtype, including unknown,
        // returns false.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return true;
            default:
                return false;
        }
    }

    /**
     * 中国大陆手机号
     */
    public static boolean isVaildPhonum(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    /**
     * 去掉价格中多余的小数，如 "12.0" -> "12"
     */
    public static String changeToNoDecimal(String price) {
        try {
            // stripTrailingZeros followed by toPlainString avoids exponent form: 12.50 becomes
            // 12.5, and 100.0 becomes 100 rather than 1E+2. Text that is not a number comes back
            // unchanged.
            return new BigDecimal(price).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return price;
        }
    }

    /**
     * @param birthday 以年、月、日开头的日期，如 1980-05-21
     * @return 周岁，无法解析时为0
     */
    public static long birthdayToAge(String birthday) {
        // Splitting on any run of non-digits means 1980-05-21, 1980/5/21 and 1980年5月21日 all give
        // year, month and day. Extra trailing parts, such as a time, are ignored.
        String[] parts = birthday.trim().split("\\D+");
        if (parts.length < 3) {
            return 0;
        }
        try {
            int year = Integer.parseInt(parts[0]);
            int month = Integer.parseInt(parts[1]);
            int day = Integer.parseInt(parts[2]);
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - year;
            int nowMonth = now.get(Calendar.MONTH) + 1;
            // One year is subtracted if this year's birthday has not come yet: with today at month
            // 5, day 20 and a birthday at month 5, day 21, a year difference of 44 becomes 43.
            if (nowMonth < month || (nowMonth == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
                age--;
            }
            // A future birthday clamps to 0. Digit runs too long for int throw
            // NumberFormatException and also return 0.
            return Math.max(age, 0);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String timeStamp2Date(long timeStamp, String format) {
        // A new formatter is created on each call, which avoids sharing SimpleDateFormat across
        // threads; it uses the default locale and time zone.
        return new SimpleDateFormat(format).format(new Date(timeStamp));
    }

    /**
     * 以图片url的MD5作为本地缓存文件名
     */
    public static String getUrlMD5(FileItem item) {
        // The hex MD5 of the URL gives a 32-character name with no path separators or query
        // characters.
        return MD5Util.MD5Encode(item.url);
    }

    /**
     * @return 带点的扩展名，如 ".png"；没有扩展名时为null
     */
    public static String getFileType(String path) {
        int dot = path == null ? -1 : path.lastIndexOf('.');
        // A dot before the last slash belongs to a directory, so a.b/file has no extension;
        // img/x.png returns .png, and a trailing dot returns just the dot.
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return null;
        }
        return path.substring(dot);
    }

    public static boolean isValidImage(String filename) {
        // Only the header is read, so no pixel memory is allocated; an unreadable or non-image
        // file leaves non-positive sizes and returns false.
        BitmapFactory.Options opts = decodeBounds(filename);
        return opts.outWidth > 0 && opts.outHeight > 0;
    }

    public static Bitmap loadBitmap(String filename) throws OutOfMemoryException {
        try {
            // Full-size decode with no downsampling; BitmapFactory returns null when the file
            // cannot be decoded.
            return BitmapFactory.decodeFile(filename);
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryException(e.getMessage());
        }
    }

    /**
     * 等比缩放到能完整放进 width x height（不放大）
     */
    public static Bitmap loadFitInBitmap(String filename, int width, int height) throws OutOfMemoryException {
        return loadScaledBitmap(filename, width, height, false, false);
    }

    /**
     * 等比缩放到铺满 width x height（不放大），crop为true时居中裁掉多余部分
     */
    public static Bitmap loadFitOutBitmap(String filename, int width, int height, boolean crop)
            throws OutOfMemoryException {
        return loadScaledBitmap(filename, width, height, true, crop);
    }

    private static BitmapFactory.Options decodeBounds(String filename) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, opts);
        return opts;
    }

    private static Bitmap loadScaledBitmap(String filename, int width, int height, boolean fitOut, boolean crop)
            throws OutOfMemoryException {
        BitmapFactory.Options bounds = decodeBounds(filename);
        int w = bounds.outWidth;
        int h = bounds.outHeight;
        // Non-positive bounds mean the file is missing or is not a decodable image.
        if (w <= 0 || h <= 0) {
            return null;
        }
        float sx = (float) width / w;
        float sy = (float) height / h;
        // Fit-in takes the smaller ratio so both sides fit, fit-out the larger so both sides
        // cover; the cap at 1 prevents enlarging. For a 4000x3000 image into 400x400, sx is 0.1
        // and sy 0.133, giving 400x300 for fit-in and 533x400 for fit-out.
        float scale = Math.min(fitOut ? Math.max(sx, sy) : Math.min(sx, sy), 1f);

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        // Doubles the sample size while the decoded image would still be at least the target: with
        // scale 0.1 it goes 1, 2, 4, 8, then stops because 0.1*8*2 is above 1, decoding 4000x3000
        // as 500x375.
        while (scale * opts.inSampleSize * 2 <= 1f) {
            opts.inSampleSize *= 2;
        }
        try {
            Bitmap b = BitmapFactory.decodeFile(filename, opts);
            if (b == null) {
                return null;
            }
            // The exact target size comes from the original dimensions, at least 1 px per side;
            // the sampled 500x375 is then scaled to 400x300.
            int dw = Math.max(Math.round(w * scale), 1);
            int dh = Math.max(Math.round(h * scale), 1);
            if (b.getWidth() > dw || b.getHeight() > dh) {
                Bitmap scaled = Bitmap.createScaledBitmap(b, dw, dh, true);
                // createScaledBitmap may return the same object when no change is needed, and
                // recycling it then would destroy the result.
                if (scaled != b) {
                    b.recycle();
                }
                b = scaled;
            }
            // After fit-out scaling, the image covers the target on both sides, so the crop keeps
            // a centered window: 533x400 cropped to 400x400 starts 66 px from the left edge.
            if (crop && (b.getWidth() > width || b.getHeight() > height)) {
                int cw = Math.min(width, b.getWidth());
                int ch = Math.min(height, b.getHeight());
                Bitmap cropped = Bitmap.createBitmap(b, (b.getWidth() - cw) / 2, (b.getHeight() - ch) / 2, cw, ch);
                // createBitmap may likewise return the source itself, which must not be recycled.
                if (cropped != b) {
                    b.recycle();
                }
                b = cropped;
            }
            return b;
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryException(e.getMessage());
        }
    }
}
