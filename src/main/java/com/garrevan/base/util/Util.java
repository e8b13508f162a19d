/*
 * Static helpers for an Android app: network and device queries, toasts, regex input checks, text
 * and number extraction (including Chinese numerals), hashing, signing and encryption, bitmap
 * recoloring and compositing, JSON filtering, time formatting, and building byte frames that start
 * with 0xAA 0xBB and carry a checksum byte. The only mutable state kept here is one cached Toast,
 * which every showToast overload reuses. Many helpers read Global.context or Global.locale()
 * instead of taking a Context, so those must be set before they run. makeData calls encrypt, which
 * splits a 32-character password into two halves for AESCoder. getShort, getInt and the hex
 * printers read and print bytes in the same big-endian order the frame builders write.
 */
package com.garrevan.base.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.annotation.StringRes;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garrevan.base.define.Server;
import com.ixritec.machtalk.util.AESCoder;
import com.ixritec.machtalk.util.Hex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the NewApi lint so that calls such as View.setBackground and JSONArray.remove compile
 * under a lower minimum SDK; setBackgroundCompatible and removeJsonArrayItem guard those calls
 * with Build.VERSION.SDK_INT checks.
 */
@SuppressLint("NewApi")
public class Util {

    /**
     * Log tag that the Log calls in this class share.
     */
    private static final String TAG = Util.class.getSimpleName();

    /**
     * 关于Toast
     */
    private static Toast mToast = null;

    /**
     * Checks the active network of any type, not only Wi-Fi: the result is true only when an
     * active network exists, is available and is connected. It returns false when Global.context
     * is null or there is no active network.
     */
    public static boolean isWifiOpen() {
        boolean isWifiConnect = false;
        if (Global.context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) Global.context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
                return mNetworkInfo.isConnected();
            }
        }
        return isWifiConnect;
    }

    /**
     * 获取连接点的mac地址
     *
     * @return wifi mac地址
     */
    public static String getMacAddress() {
        // Unlike isWifiOpen, this does not check Global.context for null, so it must be set before
        // this is called.
        WifiManager wifi = (WifiManager) Global.context.getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo().getMacAddress();
    }

    /**
     * 通过手机号码创建用户名
     * @param phone 用户手机号
     * @return 合并之后的用户名
     */
    public static String createUserNameByPhone(String phone) {
        // Appends two random digits from getRandomNum(2) after the prefix and phone, so phone
        // "123" gives something like "cw_12307"; repeated calls can yield different names.
        return "cw_" + phone + Util.getRandomNum(2);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dp2px(Context context, int dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 with the sign of the input before the int cast truncates, so values round half
        // away from zero: density 2.75 and 10 dp give 27.5 + 0.5 = 28; -10 dp gives -27.5 - 0.5 =
        // -28.
        return (int) (dpValue * scale + (dpValue >= 0 ? 0.5f : -0.5f));
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Always adds +0.5, so only non-negative values round to nearest: 100 px at density 3
        // gives 33.33 + 0.5, which truncates to 33.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 获取手机的高度
     *
     * @param windowManager
     * @return
     */
    public static int getWindowHeight(WindowManager windowManager) {
        DisplayMetrics dm = new DisplayMetrics();
        // Fills the DisplayMetrics from the window manager's default display; heightPixels is that
        // display's height in pixels.
        windowManager.getDefaultDisplay().getMetrics(dm);

        return dm.heightPixels;
    }

    /**
     * @param len 生成随机数的个数
     * @return 随机生成长度为len的数字
     */
    public static String getRandomNum(int len) {
        String result = null;
        // A len of zero or less returns null rather than an empty string.
        if (len > 0) {
            StringBuilder resultBuf = new StringBuilder();
            char[] num = new char[] {
                    '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'
            };
            Random random = new Random();
            int index;
            for (int i = 0; i < len; i++) {
                // Each position is drawn independently from the ten digits, so leading zeros and
                // repeats are possible; "07" is a valid two-digit result.
                index = random.nextInt(num.length);
                resultBuf.append(num[index]);
            }
            result = resultBuf.toString();
        }
        return result;
    }

    /**
     * 获取手机号码
     *
     * @param context
     * @return
     */
    public static String getTelephoneNumber(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getLine1Number();
    }

    public static String getCurrentDate() {
        // Uses a 24-hour pattern with seconds in the default locale.
        return getCurrentDate("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    }

    public static String getString(int id) {
        // Resolves the resource through Global.context, which must already be set.
        return Global.context.getString(id);
    }

    public static String getString(int id, Object... objs) {
        return Global.context.getString(id, objs);
    }

    public static String getCurrentDate(String formatter) {
        return getCurrentDate(formatter, Locale.getDefault());

    }

    public static String getCurrentDate(String formatter, Locale locale) {
        // Builds a new SimpleDateFormat on each call, so no formatter instance is shared between
        // threads.
        SimpleDateFormat sdf = new SimpleDateFormat(formatter, locale);
        return sdf.format(new Date());
    }

    public static void showToast(Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(String text) {
        showToast(Global.context, text, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(String text) {
        showToast(Global.context, text, Toast.LENGTH_LONG);
    }

    public static void showToast(Context context, int resId) {
        showToast(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showToast(@StringRes int resId) {
        showToast(Global.context, resId, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Context context, String text) {
        showToast(context, text, Toast.LENGTH_LONG);
    }

    public static void showLongToast(Context context, int resId) {
        showToast(context, resId, Toast.LENGTH_LONG);
    }

    /**
     * Every overload ends here and shares the single cached mToast: the first call creates it from
     * the application context, and later calls only replace its text and duration and show it
     * again. A newer message therefore replaces the one on screen instead of queueing behind it,
     * and the context passed in later calls is not used.
     */
    public static void showToast(Context context, String text, int duration) {
        if (mToast == null) {
            mToast = Toast.makeText(context.getApplicationContext(), text, duration);
        } else {
            mToast.setText(text);
            mToast.setDuration(duration);
        }
        mToast.show();
    }

    public static void showToast(Context context, int resId, int duration) {
        // Resolves the text with the caller's context, then takes the same cached-Toast path as
        // the String overload.
        String text = context.getResources().getString(resId);
        showToast(context, text, duration);
    }

    /**
     * 是否含有中文
     * @param str
     * @return
     */
    public static boolean isHaveChina(String str) {
        boolean flag = false;
        // Returns true at the first character in the CJK range U+4E00 to U+9FA5. An empty string
        // returns false, and a null string throws NullPointerException on str.length().
        for (int i = 0; i < str.length(); i++) {
            char ss = str.charAt(i);
            // Compiles a one-character regex for each character, so cost grows with the input
            // length.
            boolean s = String.valueOf(ss).matches("[\u4e00-\u9fa5]");
            if (s) {
                return true;
            }
        }
        return flag;
    }

    /**
     * 判断手机号码是否合法
     *
     * @param mobiles
     * @return
     */
    public static boolean isMobileNO(String mobiles) {
        if (mobiles != null) {
            // Allows an optional "+86" or "86" prefix followed by a 1 and exactly ten more digits:
            // "+8613000000000" and "13000000000" match, while "1300000000", with ten digits in
            // all, does not.
            String strPattern = "^((\\+86)|(86))?1\\d{10}$";
            Pattern p = Pattern.compile(strPattern);
            Matcher m = p.matcher(mobiles);
            return m.matches();
        }
        return false;
    }


    /**
     * 检查是否密码由6-16位数字和英文组成
     */
    public static boolean checkPassWord(String password) {
        boolean flag = false;
        // The two negative lookaheads reject strings made only of digits or only of letters, so a
        // match needs at least one digit and one ASCII letter within 6 to 16 characters. "abc123"
        // passes, "123456" and "abcdef" fail, and a null password throws NullPointerException.
        String patten = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$";
        Pattern p = Pattern.compile(patten);
        flag = p.matcher(password).matches();
        return flag;
    }

    /**
     * 判断一个字符串是否为纯数字组成
     *
     * @param str 将要判断是否纯数字的字符串
     * @return true 字符串是纯数字组成; false 字符串不是纯数字组成
     */
    public static boolean isNumeric(String str) {
        boolean isNumeric;
        if (str == null) {
            isNumeric = false;
        } else {
            // The * quantifier also matches zero characters, so an empty string counts as numeric
            // and returns true.
            Pattern pattern = Pattern.compile("[0-9]*");
            isNumeric = pattern.matcher(str).matches();
        }
        return isNumeric;
    }

    /**
     * 判断一个字符串是不是数字（包括负数和小数）
     * 
     * @param str
     *            要判断的字符串
     * @return
     */
    public static boolean isDigit(String str) {
        boolean isDigit;
        if (str == null) {
            isDigit = false;
        } else {
            // Accepts an optional minus sign, at least one leading digit, then any run of dots and
            // digits: "12" and "-3.5" match, while ".5" and "1e3" do not.
            Pattern pattern = Pattern.compile("-?[0-9]+\\.*[0-9]*");
            isDigit = pattern.matcher(str).matches();
        }
        return isDigit;
    }

    /**
     * 验证是否是有效地邮箱
     * @param str 字符串
     * @return 是否是邮箱
     */
    public static boolean isEmail(String str) {
        boolean isEmail;
        if (str == null) {
            isEmail = false;
        } else {
            String s = "\\w+([-+.]\\w+)*@\\w+"
                    + "([-.]\\w+)*\\.\\w+([-.]\\w+)*";// 正则表达式
            Pattern pattern = Pattern.compile(s);
            isEmail = pattern.matcher(str).matches();
        }
        return isEmail;
    }


    /**
     * 是否是有效的QQ号码（非0开头，至少5位数字）
     * @param str 字符串
     * @return true 有效qq号，false 无效qq号
     */
    public static boolean isQQ(String str) {
        boolean isQQ;
        if (str == null) {
            isQQ = false;
        } else {
            // Requires a non-zero first digit and at least four more digits, so "10000" matches
            // while "01234" and "1234" do not.
            Pattern pattern = Pattern.compile("[1-9][0-9]{4,}");// 正则表达式
            isQQ = pattern.matcher(str).matches();
        }
        return isQQ;
    }


    /**
     * 清除所有标点符号
     * @param content 字符串
     * @return 不含标点符号的字符串
     */
    public static String clearPunctuation(String content) {

        // Deletes every character in this class; unlike clearPunctuationExceptDecimalPoint, the
        // class also includes '.' and '-'. A null content throws NullPointerException.
        return content
                .replaceAll(
                        "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……& amp;*（）——+|{}【】‘；：”“’。，、？|-]",
                        "");
    }

    /**
     * 四舍五入取整
     * @param floatValue 字符串
     * @return 取整后的数值
     */
    public static int getRound(float floatValue) {
        int intValue = 0;
        // Checks the float's string form with isDigit, so NaN, Infinity and values that print in
        // exponent form, such as 1.0E10, are logged and return 0.
        if (!isDigit("" + floatValue)) {
            Log.e(TAG, "illeagle number to round:" + floatValue);
        } else {
            // new BigDecimal(float) uses the exact binary value, and HALF_UP then rounds: 2.5f
            // gives 3, -2.5f gives -3, 2.4f gives 2.
            BigDecimal bd = new BigDecimal(floatValue);
            intValue = bd.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        }
        return intValue;
    }

    /**
     * 获取文件的md5信息
     * @param file 文件句柄
     * @return MD5结果
     */
    public static String md5(File file) {
        String result = null;
        // Null, missing and directory inputs skip hashing and return null.
        if (file != null && file.exists() && file.isFile()) {
            byte[] buffer = new byte[1024];
            MessageDigest digest;
            try {
                digest = MessageDigest.getInstance("MD5");

                FileInputStream in = null;
                try {
                    in = new FileInputStream(file);
                    int len;
                    // Feeds the digest in chunks of up to 1024 bytes, so a large file is never
                    // held in memory at once.
                    while ((len = in.read(buffer, 0, 1024)) != -1) {
                        digest.update(buffer, 0, len);
                    }
                } catch (Exception ex) {
                    // Any read failure returns null. Because the close failure in the finally
                    // block also returns, a close error replaces the digest with null too.
                    return result;
                } finally {
                    if (null != in) {
                        try {
                            in.close();
                        } catch (Exception e) {
                            return result;
                        }
                    }
                }
            } catch (Exception e) {
                return result;
            }

            // Signum 1 makes the 16-byte digest a positive number; toString(16) drops leading
            // zeros, so the loop left-pads back to 32 hex characters. A digest starting with byte
            // 0x0F would otherwise give only 31 characters.
            BigInteger bigInteger = new BigInteger(1, digest.digest());
            result = bigInteger.toString(16);
            int bitTmp = 32 - result.length();
            while (bitTmp > 0) {
                result = "0" + result;
                bitTmp--;
            }
        }
        return result;
    }

    /**
     * 取md5
     * @param plainText 原文
     * @return  md5结果
     */
    public static String md5(String plainText, int bit) {
        if (plainText == null) {
            return null;
        }
        String re_md5 = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII text hashes to the bytes
            // of that charset.
            md.update(plainText.getBytes());
            byte b[] = md.digest();

            int i;

            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                // Maps the signed byte to 0 to 255 and zero-pads single hex digits: byte -1
                // becomes 255 and prints "ff"; byte 10 prints "0a".
                i = b[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }

            // A bit of 16 keeps the middle 16 hex characters, indices 8 to 23; a bit of 32 keeps
            // all of them; any other value leaves the result null.
            if (bit == 16) {
                re_md5 = buf.toString().substring(8, 24);
            } else if (bit == 32) {
                re_md5 = buf.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re_md5;
    }

    /**
     * 加密
     * @param content 需加密的内容
     * @param pwd 密码
     * @return 返回加密后的十六进制字符串
     */
    public static String encodeHexStr(byte[] content, String pwd) {
        String bs = null;
        // Requires exactly 32 characters and passes characters 16 to 31 as both the second and
        // third arguments of AESCoder.encrypt, then hex-encodes the output. Bad input or any
        // exception returns null.
        if (content != null && pwd != null && pwd.length() == 32) {
            try {
                bs = Hex.encodeHexStr(AESCoder.encrypt(content, pwd.substring(16, 32).getBytes(), pwd
                                .substring(16, 32).getBytes()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "加密输入信息有误.");
        }
        return bs;
    }



    /**
     * 清除所有标点符号（除小数点以外的）
     * 
     * @param content
     *            字符串
     * @return
     */
    public static String clearPunctuationExceptDecimalPoint(String content) {

        // Same class as clearPunctuation without '.' and '-', so "3.5" keeps its decimal point.
        return content.replaceAll(
                "[`~!@#$%^&*()+=|{}':;',\\[\\]<>/?~！@#￥%……& amp;*（）——+|{}【】‘；：”“’。，、？|]", "");
    }


    /**
     * 将光标设置在文本末尾
     *
     * @param editText
     */
    public static void setCursorPosition(EditText editText) {
        if (editText != null) {
            CharSequence text = editText.getText();
            if (text != null) {
                // EditText text is an Editable, which implements Spannable, so the cast holds; the
                // selection is collapsed to the end so the caret follows the text.
                Spannable spanText = (Spannable) text;
                Selection.setSelection(spanText, text.length());
            }
        }
    }


    /**
     * 获取版本号
     * 
     * @return 当前应用的版本号
     */
    public static String getVersion(Context context) {
        // Stays "" when the package lookup throws, so an empty string means the version is
        // unknown.
        String version = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    public static int getVersionCode(Context context) {
        // Stays 0 when the package lookup throws.
        int code = 0;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            code = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * 根据键值对生成Json格式字符串
     * @param keys 键，id等
     * @param values 值，对应id的值
     * @return 返回组成的json对象
     */
    public static String getJsonString(String[] keys, Object[] values) {
        String jsonString = null;
        // Keys and values are matched by index. Arrays of different lengths return null, and a
        // null array throws.
        if (keys.length == values.length) {

            JSONObject member = new JSONObject();
            try {
                for (int i = 0; i < keys.length; i++) {

                    // Null values are skipped, so their keys are left out rather than written as
                    // JSON null. A repeated key keeps the later value, since put overwrites.
                    if (values[i] != null) {
                        member.put(keys[i], values[i]);
                    }

                }
                jsonString = member.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return jsonString;
    }

    public static String getText(TextView textView) {
        String text = null;
        if (textView == null) {
            return text;
        }
        // Trims whitespace and turns blank text into null, so callers can test only for null: "  "
        // gives null, " ab " gives "ab".
        text = textView.getText().toString().trim();
        if ("".equals(text)) {
            text = null;
        }
        return text;
    }

    public static boolean validateDeviceType(String deviceType) {
        boolean validate = true;
        // Valid only for non-empty strings of exactly 12 characters; the content is not checked.
        if (TextUtils.isEmpty(deviceType) || deviceType.length() != 12) {
            validate = false;
        }
        return validate;
    }

    /**
     * 等待扫描到SSID信息
     * @param wifiUtil WifiUtil实例
     * @param ssid ssid
     * @return 成功扫描到ssid
     */
    public static boolean isSSIDAvailable(WifiUtil wifiUtil, String ssid) {
        int detectCount = 0;
        // Polls about once per second for up to 30 tries, so the call can block its thread for
        // around 30 seconds and should run off the UI thread.
        while (!wifiUtil.isSSIDEnable(ssid) && detectCount < 30) {
            detectCount++;
            // 每次休眠1s
            try {
                Thread.sleep(1 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // detectCount below 30 means the loop ended because the SSID showed up; after 30 failed
        // tries, one last check decides the result.
        return detectCount < 30 || wifiUtil.isSSIDEnable(ssid);
    }


    /**
     * tmp is one prefix letter followed by a count of seconds. "H3725" splits 3725 into 1 h, 2
     * min, 5 s and gives "01:02:05". "M3725" gives "02:05", with minutes taken within the hour.
     * Any other prefix, such as "S3725", gives only "05". A non-numeric remainder is returned as
     * is.
     */
    private static String getTimeStr(String tmp) {
        String val = tmp.substring(1);
        String result;
        if (isNumeric(val)) {
            long total = Long.parseLong(val);

            long hour = total / 3600;
            long minute = (total % 3600) / 60;
            // Reduces to total % 60, the seconds left within the minute.
            long seconds = (total % 3600) % 60;
            StringBuilder buffer = new StringBuilder();

            if (tmp.startsWith("H")) {
                if (hour < 10) {
                    buffer.append("0");
                }
                buffer.append(hour);
                buffer.append(":");

                if (minute < 10) {
                    buffer.append("0");
                }
                buffer.append(minute);
                buffer.append(":");
            }

            if (tmp.startsWith("M")) {
                if (minute < 10) {
                    buffer.append("0");
                }
                buffer.append(minute);
                buffer.append(":");
            }

            if (seconds < 10) {
                buffer.append("0");
            }
            buffer.append(seconds);
            result = buffer.toString();
        } else {
            result = val;
        }
        return result;
    }

    public static String getParserString(String text) {
        String result;
        // Only text wrapped in '#' on both ends is parsed as a time code: "#H3725#" becomes
        // getTimeStr("H3725") and then "01:02:05"; anything else is returned unchanged.
        if (text.startsWith("#") && text.endsWith("#")) {
            result = getTimeStr(text.substring(1, text.length() - 1));
        } else {
            result = text;
        }
        return result;
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatTime(long time, String format) {
        // Formats in Global.locale() rather than the device default, so month and day names follow
        // the app's locale setting.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Global.locale());
        Date d = new Date(time);
        return sdf.format(d);
    }

    /**
     * 解析验证码
     *
     * @param content 短信内容
     * @return 验证码
     */
    public static String parseValidateCode(String content) {
        String smsCode;

        // 验证码紧跟在“验证码为”之后，共6位数字
        int pre = 4;
        // Content shorter than 10 characters returns null before the marker is searched for.
        int length = 10;
        if (content != null && content.length() >= length) {
            int index = content.indexOf("验证码为");
            // pre is the marker's four characters, so the code is the six characters right after
            // it. "您的验证码为123456" gives "123456"; a marker too close to the end, or non-digits in
            // the six characters, gives null.
            if (index < 0 || index + pre + 6 > content.length()) {
                smsCode = null;
            } else {
                smsCode = content.substring(index + pre, index + pre + 6);
                if (!smsCode.matches("\\d+")) {
                    smsCode = null;
                }
            }
        } else {
            smsCode = null;
        }
        return smsCode;
    }


    public static void setBackgroundCompatible(final View v, final Drawable d) {
        // Before API 16 only the deprecated setBackgroundDrawable exists; NewApi is suppressed at
        // class level so setBackground compiles.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackgroundDrawable(d);
        } else {
            v.setBackground(d);
        }
    }


    /**
     * 切割图片类型
     *
     * @param name 含后缀图片名称
     * @return 无图片后缀名称
     */
    public static String getSimpleNameOfPic(String name) {
        String simpleName;
        if (name == null) {
            simpleName = null;
        } else {
            // Splits on every dot and checks only the second segment: "icon.PNG" gives "icon"
            // after lowercasing, "x.pngx" gives "x", and "a.b.png" is returned whole because "b"
            // contains neither suffix.
            String[] temp = name.split("\\.");
            if (temp.length > 1) {
                String suffix = temp[1].toLowerCase();
                if (suffix.contains("png") || suffix.contains("jpg")) {
                    simpleName = temp[0];
                } else {
                    simpleName = name;
                }
            } else {
                simpleName = name;
            }
        }
        return simpleName;
    }


    public static Bitmap changeImgColor(Bitmap bitmap, int srcColor, int targetColor) {
        Bitmap newBitmap;
        if (bitmap == null) {
            newBitmap = null;
        } else {
            // 将要转换的颜色值（忽略透明度）
            int tempColor = (srcColor << 8);
            // Works on a mutable copy, so the input bitmap is never changed; a null input returns
            // null.
            newBitmap = bitmap.copy(bitmap.getConfig(), true);


            int height = newBitmap.getHeight();
            int width = newBitmap.getWidth();

            for (int i = 0; i < height; i++) {
                for (int j = 0; j < width; j++) {
                    int color = newBitmap.getPixel(j, i);
                    // Shifting both values left by 8 drops the alpha byte, so only RGB is
                    // compared: source 0xFF112233 becomes 0x11223300 and matches a pixel
                    // 0x80112233.
                    if ((color << 8) == tempColor) {
                        // 保留原像素的透明度，只替换RGB
                        color = (0xffffff & targetColor) | (~0xffffff & color);
                        newBitmap.setPixel(j, i, color);
                    }
                }
            }
        }
        return newBitmap;
    }

    public static Bitmap changeImgColor(Bitmap bitmap, int targetColor) {
        Bitmap newBitmap;
        if (bitmap == null) {
            newBitmap = null;
        } else {
            newBitmap = bitmap.copy(bitmap.getConfig(), true);
            int height = newBitmap.getHeight();
            int width = newBitmap.getWidth();

            for (int i = 0; i < height; i++) {
                for (int j = 0; j < width; j++) {
                    int color = newBitmap.getPixel(j, i);

                    // Unlike the three-argument overload, every pixel is recolored, leaving a
                    // silhouette in targetColor that keeps each pixel's alpha.
                    color = (0xffffff & targetColor) | (~0xffffff & color);
                    newBitmap.setPixel(j, i, color);

                }
            }
        }
        return newBitmap;
    }


    public static JSONArray removeJsonArrayItem(JSONArray array, int index) throws JSONException {
        JSONArray jsonArray;
        // JSONArray.remove 从 API 19 起提供
        if (Build.VERSION.SDK_INT < 19) {
            jsonArray = new JSONArray();

            for (int i = 0; i < array.length(); i++) {
                if (i != index) {
                    jsonArray.put(array.getJSONObject(i));
                }
            }
        } else {
            array.remove(index);
            jsonArray = array;
        }
        return jsonArray;
    }

    public static Bitmap takeScreenShot(Activity activity) {
        // View是你需要截图的View
        Window window = activity.getWindow();
        // Uses the window's decor view, so the capture covers the whole window content rather than
        // one child view.
        View view = window.getDecorView();
        return convertViewToBitmap(view);
    }

    public static Bitmap convertViewToBitmap(View view) {
        // UNSPECIFIED specs let the view measure at its own desired size; it is then laid out from
        // the origin so the drawing cache has those bounds.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();


        // Returns the view's drawing cache bitmap, which the view owns; caching stays enabled
        // after this call.
        return view.getDrawingCache();
    }

    /**
     * Returns the first run of ASCII digits only: "ab12c34" gives "12"; no digits give ""; a null
     * str throws.
     */
    public static String getStringNumber(String str) {
        String num = "";
        boolean isFirst = false;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) >= '0' && str.charAt(i) <= '9') {
                if (!isFirst) {
                    isFirst = true;
                }
                num += str.charAt(i);
            } else {
                if (isFirst)
                    return num;
            }
        }
        return num;
    }

    /**
     * 提取文字中的数字（含中文数字）
     * @param str
     * @return
     */
    public static String getStringCNNumeric(String str) {
        StringBuffer bf = null;
        String cnNumeric = "百千万亿";
        // Null or empty input returns null; "" means nothing matched. A leading digit 1 to 9 is
        // kept only when 百, 千, 万 or 亿 follows it, so "12" stops at once and gives "", while "5千"
        // keeps the 5.
        if (null != str && str.length() != 0) {
            bf = new StringBuffer();
            char[] chars = str.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                char c = chars[i];
                if (c >= '1' && c <= '9') {
                    if (bf.length() == 0 && i + 1 < chars.length
                            && !cnNumeric.contains(new StringBuffer().append(chars[i + 1]))) {
                        break;
                    }
                    if (bf.length() == 0 && i + 1 < chars.length
                            && cnNumeric.contains(new StringBuffer().append(chars[i + 1]))) {
                        bf.append(c);
                    } else if (bf.length() > 0) {
                        bf.append(c);
                    }
                    continue;
                } else if (c == '0') {
                    // A leading '0' is kept only when '.' or '点' follows it, so "0.5" and "0点5"
                    // both start a number; inside a number a '0' is always kept.
                    if (bf.length() == 0 && i + 1 < chars.length) {
                        if (chars[i + 1] == '.' || chars[i + 1] == '点') {
                            bf.append(c);
                        } else {
                            break;
                        }
                    } else {
                        bf.append(c);
                    }
                } else if (c == '.') {
                    if (bf.length() != 0) {
                        if (bf.indexOf(".") != -1) {
                            break;
                        } else {
                            bf.append(c);
                        }
                    }
                } else if (c == '点') {
                    if (bf.length() != 0) {
                        if (bf.indexOf(".") != -1) {
                            break;
                        } else {
                            bf.append(".");
                        }
                    }
                } else if (c == '儿') {
                    // '儿' is appended only straight after '点' inside a number; with an empty
                    // buffer, or at index 1 or lower, it ends the scan.
                    if (bf.length() > 0 && i - 1 > 0) {
                        if (chars[i - 1] == '点') {
                            bf.append(c);
                        }
                    } else {
                        break;
                    }
                } else if (ChineseNumToArabic.numeralValue(c) != -1) {
                    bf.append(c);
                } else {
                    if (bf.length() != 0)
                        break;
                }
            }
        }
        return (null != bf) ? bf.toString() : null;
    }


    /**
     * 将数字转换为中文数字
     * @param needChangedStr 需要转换的字符
     * @return 转换好的数字
     */
    public static String changArabicToCNNumeric(String needChangedStr) {
        @SuppressWarnings("serial")
        Map<Character, Character> cnNumericMap = new HashMap<Character, Character>() {
            {
                put('0', '零');
                put('1', '一');
                put('2', '二');
                put('3', '三');
                put('4', '四');
                put('5', '五');
                put('6', '六');
                put('7', '七');
                put('8', '八');
                put('9', '九');
            }
        };
        StringBuffer returnBuffer = null;
        if (null != needChangedStr && needChangedStr.length() != 0) {
            returnBuffer = new StringBuffer();
            char[] chars = needChangedStr.toCharArray();
            for (char c : chars) {
                if (c >= '0' && c <= '9') {
                    returnBuffer.append(cnNumericMap.get(c));
                } else {
                    returnBuffer.append(c);
                }
            }
        }
        return (null != returnBuffer) ? returnBuffer.toString() : null;
    }


    /**
     * Collects the first run of digits and dots and stops at a second dot or at the first other
     * character after collecting starts: "v1.2.3" gives "1.2". A dot is taken even before any
     * digit, so ".5x" gives ".5"; null or empty input gives null.
     */
    public static String getStringDouble(String str) {
        StringBuffer bf = null;
        if (null != str && str.length() != 0) {
            bf = new StringBuffer();
            char[] chars = str.toCharArray();
            for (char c : chars) {
                if (c >= '0' && c <= '9') {
                    bf.append(c);
                } else if (c == '.') {
                    if (bf.indexOf(".") != -1) {
                        break;
                    } else {
                        bf.append(c);
                    }
                } else {
                    if (bf.length() != 0)
                        break;
                }
            }
        }
        return (null != bf) ? bf.toString() : null;
    }

    public static boolean isRunningForeground(Context ctx) {
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService
                (Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        String pkgName = ctx.getPackageName();
        boolean ret = false;
        // Stops at the first process whose name equals the package name; the result is true only
        // if that process has IMPORTANCE_FOREGROUND.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(pkgName)) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo
                        .IMPORTANCE_FOREGROUND) {
                    ret = true;
                }
                break;
            }
        }
        return ret;
    }


    /**
     * 将字符串数据转换为全拼
     *
     * @param input
     * @return
     */
    public static String getPinYin(String input) {
        // Pinyin tokens contribute their converted target; all other tokens contribute their
        // original source text, and the joined string is lowercased in the default locale.
        ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(input);
        StringBuilder sb = new StringBuilder();
        if (tokens != null && tokens.size() > 0) {
            for (HanziToPinyin.Token token : tokens) {
                if (HanziToPinyin.Token.PINYIN == token.type) {
                    sb.append(token.target);
                } else {
                    sb.append(token.source);
                }
            }
        }
        return sb.toString().toLowerCase(Locale.getDefault());
    }

    /**
     * Makes a blocking HTTP request to Server.httpServer + "/v2.0/app/ip", so it must run off the
     * main thread. It returns null on a non-200 response, an empty body, malformed JSON or an
     * IOException.
     */
    public static String getClientIp() {
        String ip = null;
        String address = Server.httpServer + "/v2.0/app/ip";
        HttpURLConnection httpConnection = null;
        try {
            URL addressUrl = new URL(address);
            URLConnection connection = addressUrl.openConnection();
            httpConnection = (HttpURLConnection) connection;
            int respondCode = httpConnection.getResponseCode();
            if (respondCode == 200) {
                InputStream inStream = httpConnection.getInputStream();
                StringBuilder strber = new StringBuilder();
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, "utf-8"));
                    String line = null;
                    while ((line = reader.readLine()) != null)
                        strber.append(line + "\n");
                } finally {
                    inStream.close();
                }
                if (strber.length() > 0) {
                    String result = strber.toString().replaceFirst("\n", "");
                    try {
                        JSONObject obj = new JSONObject(result);
                        // optInt gives 0 when "code" is missing, so a body without it is treated
                        // as success, and a missing "ip" yields "" instead of null.
                        if (obj.optInt("code") == 0) {
                            ip = obj.optString("ip");
                        } else
                            Log.e(TAG, "Get client ip fail:" + obj.optString("code"));
                    } catch (JSONException e) {
                        Log.e(TAG, "Get client ip fail: msg format error from server");
                        e.printStackTrace();
                    }
                } else
                    Log.e(TAG, "Get client ip fail: no response from server");
            }
        } catch (IOException e) {
            Log.e(TAG, "获取手机外网ip地址出错");
            e.printStackTrace();
        } finally {
            // Disconnects in finally so the connection is released on every path, including
            // failures.
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }
        return ip;
    }

    public static Bitmap mergeImg(Bitmap srcBitmap, Bitmap dstBitmap,
                                  PorterDuffXfermode mode) {
        int w = srcBitmap.getWidth();
        int h = srcBitmap.getHeight();
        // The result takes the size and config of srcBitmap; src is drawn first with a plain paint
        // so it fills the canvas before the mode is set.
        Bitmap bmp = Bitmap.createBitmap(w, h, srcBitmap.getConfig());
        Paint paint = new Paint();
        Canvas canvas = new Canvas(bmp);

        canvas.drawBitmap(srcBitmap, 0, 0, paint);

        if (mode == null) {
            // With no mode given, DST_OVER places the resized image behind the pixels src already
            // drew.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        } else {
            paint.setXfermode(mode);
        }
        
        // 调整大小，满足特定比例
        Matrix matrix = new Matrix();
        // Scales dstBitmap so its width becomes 64/108 of the src width whatever its own size: src
        // width 216 and dst width 100 give 13824 / 10800 = 1.28, so 128 pixels wide.
        float scale = (float) (64*w) / (float) (108 * dstBitmap.getWidth());
        matrix.postScale(scale, scale);
        Bitmap resizeBmp = Bitmap.createBitmap(dstBitmap, 0, 0, dstBitmap.getWidth(),
                dstBitmap.getHeight(), matrix, true);
        // Centers the resized image on the canvas with integer division, so odd leftovers shift it
        // half a pixel toward the top-left.
        canvas.drawBitmap(resizeBmp, w / 2 - resizeBmp.getWidth() / 2, h / 2
                - resizeBmp.getHeight() / 2, paint);
        return bmp;
    }


    /**
     * Compares process names, not activity classes, with className; the result is true only when a
     * process with that exact name is foreground.
     */
    public static boolean isTopActivity(Context context, String className) {
        boolean isTop = false;

        ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(
                Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        if (list.size() == 0)
            return false;
        for (ActivityManager.RunningAppProcessInfo process : list) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.processName.equals(className)) {
                isTop = true;
                break;
            }
        }
        return isTop;
    }


    public static boolean isTopActivity(Context ctx) {
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService
                (Context.ACTIVITY_SERVICE);
        String pkgName = ctx.getPackageName();
        boolean ret = false;
        // Asks only for the single most recent task and compares its top activity's package with
        // this app's package.
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);

        if (tasksInfo.size() > 0) {

            System.out.println("*********************curr packageName:" +
                    tasksInfo.get(0).topActivity.getPackageName());
            // 应用程序位于堆栈的顶层

            if (pkgName.equals(tasksInfo.get(0).topActivity
                    .getPackageName())) {
                Log.e(TAG, "顶部");
                return true;
            }
        }
        Log.e(TAG, "非顶部");

        // Only the early return inside the if yields true; reaching this line always returns
        // false.
        return ret;
    }

    public static String stringFilter(String str, int value) {
        String regEx;

        // Values 0 to 3 select the allowed set. Every character outside it is removed and the
        // result is trimmed: with value 1, "a b-c1" becomes "abc1".
        switch (value) {
            case 0:
                regEx = "[^a-zA-Z0-9\u4E00-\u9FA5]";// 只允许字母、数字和汉字
                break;
            case 1:
                regEx = "[^a-zA-Z0-9]";// 只允许字母和数字
                break;
            case 2:
                // The literal F, A and 5 already fall within a-zA-Z0-9, so this class allows
                // letters, digits, '_', '@' and '.'.
                regEx = "[^a-zA-Z0-9FA5_@.]";// 只允许字母和数字,下划线,@,.
                break;
            case 3:
                regEx = "[^0-9.]";// 只允许数字和小数点
                break;
            default:
                regEx = null;
                break;
        }
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    public static void checkEditText(final EditText editText, final int value) {

        if (null != editText) {
            // Filters on every text change. Each rejected keystroke is replaced by the filtered
            // text, and the caret moves to the end.
            editText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String str = editText.getText().toString();
                    String newStr = Util.stringFilter(str.toString(), value);
                    // setText fires onTextChanged again; on that second pass the text already
                    // equals its filtered form, so this check stops the recursion.
                    if (!str.equals(newStr)) {
                        editText.setText(newStr);
                        editText.setSelection(newStr.length());
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                }

            });
        }


    }

    public static String intToIp(int ipInt) {
        return new StringBuilder().append((ipInt) & 0xFF).append(".").append((ipInt >> 8) & 0xFF)
                .append(".").append((ipInt >> 16) & 0xFF).append(".")
                .append((ipInt >> 24) & 0xFF).toString();
    }

    
    /**
     * 根据发布状态过滤类型集合
     * @param typeArray 过滤前数组，不包含过滤掉children 类型的
     * @param publish 筛选条件
     * @return 过滤后的数组
     */
    public static JSONArray filterDeviceType(JSONArray typeArray, int publish) {
        JSONArray array = null;
        // Null or empty input returns null, so a child list with no matches, or no items at all,
        // leaves "children" out of the copy.
        if (typeArray != null && typeArray.length() != 0) {
            array = new JSONArray();
            for (int i = 0; i < typeArray.length(); i++) {
                try {
                    JSONObject type = typeArray.getJSONObject(i);
                    JSONObject typeCopy = new JSONObject();
                    // Each item is checked on its own. A missing publishFlag, name, id or icon
                    // throws JSONException before array.put, so only that item is dropped and the
                    // rest are still filtered.
                    if (publish == type.getInt("publishFlag")) {
                        typeCopy.put("name", type.getString("name"));
                        typeCopy.put("desc", type.optString("desc"));
                        typeCopy.put("id", type.getInt("id"));
                        typeCopy.put("icon", type.getString("icon"));
                        if (type.has("addType")) {
                            typeCopy.put("addType", type.getString("addType"));
                        }
                        if (type.has("firm")) {
                            typeCopy.put("firm", type.getString("firm"));
                        }
                        if (type.has("model")) {
                            typeCopy.put("model", type.getString("model"));
                        }
                        if (type.has("modelId")) {
                            typeCopy.put("modelId", type.getString("modelId"));
                        }
                        if (type.has("product")) {
                            typeCopy.put("product", type.getString("product"));
                        }
                        if (type.has("children")) {
                            // Recurses with the same publish value, so nested children are
                            // filtered by the same rule at every depth.
                            JSONArray cArray = Util.filterDeviceType(
                                    type.getJSONArray("children"), publish);
                            if (cArray != null)
                                typeCopy.put("children", cArray);
                        }
                        array.put(typeCopy);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return array;
    }

    public static byte[] encrypt(byte[] content, String pwd) {
        byte[] bs = null;
        // pwd must be exactly 32 characters: the first 16 and last 16, encoded in the default
        // charset, become the second and third arguments to AESCoder.encrypt. Bad input or any
        // exception returns null.
        if (content != null && pwd != null && pwd.length() == 32) {
            try {
                bs = AESCoder.encrypt(content,
                        pwd.substring(0, 16).getBytes(), pwd.substring(16).getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "加密输入信息有误.");
        }
        return bs;
    }

    public static byte[] decrypt(byte[] content, String pwd) {
        byte[] bs = null;
        // Splits pwd exactly as encrypt does, so the same 32-character string decrypts what
        // encrypt produced; any failure returns null.
        if (content != null && pwd != null && pwd.length() == 32) {
            try {
                bs = AESCoder.decrypt(content,
                        pwd.substring(0, 16).getBytes(),
                        pwd.substring(16).getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "解密输入信息有误.");
        }
        return bs;
    }

    /**
     * 组包：0xAA 0xBB + 帧类型(1) + 特征码长度(1) + 校验和(1) + 加密数据长度(2，大端序) + 特征码 + 加密数据
     * 加密前的数据为：序号(2字节，大端序) + data
     * 校验和为加密数据长度、特征码及加密前数据各字节之和的低8位
     * @param packageType 帧类型
     * @param serial 序号
     * @param data 数据（json格式数据）
     * @param opt 特征码
     * @param pwd 密钥
     * @return 组好的数据包，加密失败时返回null
     */
    public static byte[] makeData(byte packageType, int serial, byte[] data, byte[] opt, String pwd) {

        int optLength = 0;
        int dataLength = 0;

        if (opt != null) {
            optLength = opt.length;
        }
        if (data != null) {
            dataLength = data.length;
        }
        // Header offsets: 0 and 1 hold the magic bytes, 2 the frame type, 3 the opt length, 4 the
        // checksum, and 5 and 6 the encrypted length.
        final int headerPartOneLength = 7;
        byte[] headerPartOne = new byte[headerPartOneLength];

        headerPartOne[0] = (byte) 0xAA;
        headerPartOne[1] = (byte) 0xBB;
        headerPartOne[2] = packageType;
        // The opt length goes into one byte, so it is only correct for opt up to 255 bytes.
        headerPartOne[3] = (byte) optLength;

        byte[] tmpData = new byte[dataLength + 2];

        // The serial is written big-endian, keeping only its low 16 bits: 0x1234 becomes 0x12,
        // 0x34, and 70000 (0x11170) becomes 0x11, 0x70.
        tmpData[0] = (byte) ((serial >> 8) & 0xFF);
        tmpData[1] = (byte) (serial & 0xFF);

        if (data != null) {
            System.arraycopy(data, 0, tmpData, 2, dataLength);
        }

        // The plaintext is serial plus data; if encrypt fails, no frame is built and null is
        // returned.
        byte[] encryptBody = encrypt(tmpData, pwd);
        if (encryptBody == null) {
            return null;
        }

        int enlen = encryptBody.length;

        // The encrypted length is stored big-endian in two bytes, so it must fit in 65535.
        headerPartOne[5] = (byte) ((enlen >> 8) & 0xFF);
        headerPartOne[6] = (byte) (enlen & 0xFF);

        // Example: encrypted length 16 adds 0x00 + 0x10 = 16; opt {0x01, 0x02} brings it to 19;
        // serial 1 adds 0x00 + 0x01 for 20, plus each data byte; only the low 8 bits are stored.
        int checkSum = (headerPartOne[5] & 0xFF) + (headerPartOne[6] & 0xFF);
        if (opt != null) {
            for (byte anOpt : opt) {
                checkSum = checkSum + (anOpt & 0xFF);
            }
        }
        for (byte aTmpData : tmpData) {
            checkSum = checkSum + (aTmpData & 0xFF);
        }
        headerPartOne[4] = (byte) (checkSum & 0xFF);

        byte[] result = new byte[headerPartOneLength + optLength + encryptBody.length];

        System.arraycopy(headerPartOne, 0, result, 0, headerPartOneLength);

        if (opt != null) {
            System.arraycopy(opt, 0, result, headerPartOneLength, optLength);
        }
        System.arraycopy(encryptBody, 0, result, headerPartOneLength
                + optLength, encryptBody.length);

        return result;
    }

    /**
     * Builds the same 7-byte header as makeData with encrypted length 0 and no body, so the
     * checksum is the low byte of the opt sum: opt {0xF0, 0x20} gives 0x110, stored as 0x10, and
     * the frame AA BB frame 02 10 00 00 F0 20.
     */
    public static byte[] makeDataForLocal(byte frame, byte[] opt) {


        int optLength = 0;

        if (opt != null) {
            optLength = opt.length;
        }
        final int part1 = 7;
        byte[] p1 = new byte[part1];

        p1[0] = (byte) 0xAA;
        p1[1] = (byte) 0xBB;
        p1[2] = frame;
        p1[3] = (byte) optLength;
        int enlen = 0;

        p1[5] = (byte) ((enlen >> 8) & 0xFF);
        p1[6] = (byte) (enlen & 0xFF);

        int sr = (p1[5] & 0xFF) + (p1[6] & 0xFF);

        if (opt != null) {
            for (int i = 0; i < opt.length; i++) {
                sr = sr + (opt[i] & 0xFF);
            }
        }
        p1[4] = (byte) (sr & 0xFF);

        byte[] out = new byte[part1 + optLength];

        System.arraycopy(p1, 0, out, 0, part1);

        if (opt != null)
            System.arraycopy(opt, 0, out, part1, optLength);

        return out;
    }

    public static int getShort(byte[] data, int offset) {
        // Reads an unsigned big-endian 16-bit value: {0x12, 0x34} gives 4660. offset + 1 must be
        // inside the array.
        return ((data[offset + 0] & 0xFF) << 8) + (data[offset + 1] & 0xFF);
    }

    public static int getInt(byte[] data, int offset) {
        // Reads a big-endian 32-bit value: {0, 0, 1, 0} gives 256, and {0xFF, 0xFF, 0xFF, 0xFF}
        // overflows to -1.
        return ((data[offset + 0] & 0xFF) << 24) + ((data[offset + 1] & 0xFF) << 16)
                + ((data[offset + 2] & 0xFF) << 8) + (data[offset + 3] & 0xFF);
    }

    public static void printHex(byte[] b, StringBuilder builder) {
        if (b != null) {
            for (int i = 0; i < b.length; i++) {
                // Each byte becomes two uppercase hex digits and a trailing space: {0x0A, 0xFF}
                // appends "0A FF ".
                String hex = Integer.toHexString(b[i] & 0xFF);
                if (hex.length() == 1) {
                    hex = '0' + hex;
                }
                builder.append(hex.toUpperCase() + " ");
            }
        }
    }


    public static void printHex(byte[] b, int offset, int count) {
        if (b != null) {
            // Prints bytes offset through offset + count - 1 to standard output, then a newline;
            // that range must lie inside the array.
            for (int i = offset; i < offset + count; i++) {
                String hex = Integer.toHexString(b[i] & 0xFF);
                if (hex.length() == 1) {
                    hex = '0' + hex;
                }
                System.out.print(hex.toUpperCase() + " ");

            }
            System.out.println("");
        }
    }
    
    /**
     * 获取手机IMEI号
     * @param context 上下文
     * @return IMEI号
     */
    public static String getPhoneIMEI(Context context) {
        String imeiStr = null;
        if (context != null) {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // Returns null when context or the telephony service is null; otherwise it returns
                // whatever getDeviceId reports.
                imeiStr = tm.getDeviceId();
            }
        }

        return imeiStr;
    }


    /**
     * 组包：0xAA 0xBB + 长度(1字节，param长度+2) + frame(1) + order(1) + param(n) + 校验(1)
     * 校验为之前所有字节之和的低8位
     */
    public static byte[] getOrderA(byte frame, byte order, byte[] param) {
        // 组成数据包
        byte[] out = new byte[param.length + 6];
        out[0] = ((byte) 0xAA);
        out[1] = ((byte) 0xBB);
        // The length byte counts frame, order and param, hence param.length + 2; param must be
        // non-null.
        out[2] = ((byte) (param.length + 2));
        out[3] = frame;

        out[4] = order;

        System.arraycopy(param, 0, out, 5, param.length);
        // Byte arithmetic wraps, keeping the low 8 bits: frame 0x01, order 0x02 and param {0x03}
        // sum to 366, stored as 0x6E, giving AA BB 03 01 02 03 6E.
        byte check = (byte) (out[0] + out[1] + out[2] + out[3] + out[4]);
        for (int i = 0; i < param.length; i++) {
            check = (byte) (param[i] + check);
        }
        out[param.length + 5] = check;
        return out;
    }

    /**
     * 组包：0xAA 0xBB + 长度(1字节，param长度+7) + frame(1) + model(4) + serial(1) + order(1) + param(n) + 校验(1)
     * 校验为之前所有字节之和的低8位；model长度不为4时返回null
     */
    public static byte[] getOrderB(byte frame, byte[] model, byte serial, byte order, byte[] param) {
        // model must be exactly four bytes; other lengths are logged and return null, while a null
        // model or param throws.
        if (model.length != 4) {
            Log.i(TAG, "model length is not right: " + model.length);
            return null;
        }
        byte[] out = new byte[param.length + 11];
        out[0] = ((byte) 0xAA);
        out[1] = ((byte) 0xBB);
        // The length byte counts frame, model, serial, order and param, so it is param.length + 7.
        out[2] = ((byte) (param.length + 7));
        out[3] = frame;
        System.arraycopy(model, 0, out, 4, model.length);
        out[4 + model.length] = serial;
        out[5 + model.length] = order;
        System.arraycopy(param, 0, out, 6 + model.length, param.length);
        // Sums the header, model, serial, order and param bytes in order, each step cast to byte
        // so only the low 8 bits remain.
        byte check = (byte) (out[0] + out[1] + out[2] + out[3]);
        for (int i = 0; i < model.length; i++) {
            check = (byte) (model[i] + check);
        }
        check = (byte) (out[4 + model.length] + check);
        check = (byte) (out[5 + model.length] + check);
        for (int i = 0; i < param.length; i++) {
            check = (byte) (param[i] + check);
        }
        out[param.length + 10] = check;
        return out;
    }

    /**
     * 将指定byte数组以16进制的形式显示
     *
     * @param buffer
     * @return
     */
    public static String byteToHex(byte[] buffer) {
        StringBuilder sb = new StringBuilder();
        // Puts a space before every byte, so the result starts with one: {0x0A, 0xFF} gives " 0A
        // FF". A null buffer throws.
        for (byte aBuffer : buffer) {
            String temp = Integer.toHexString(aBuffer & 0xFF);
            if (temp.length() == 1) {
                sb.append(" 0").append(temp);
            } else {
                sb.append(" ").append(temp);
            }
        }
        return sb.toString().toUpperCase();
    }

    /**
     * 转换指令模型JSON字符串
     * @param sentStr
     * @return
     */
    public static String convertJsonStrToMoudleType(String sentStr) {
        if (sentStr == null) {
            return null;
        }
        // Swaps every double quote for a single quote: {"a":1} becomes {'a':1}; null returns null.
        return sentStr.replaceAll("\"", "'");
    }

    public static void setDialogSize(Activity activity, Dialog dialog) {
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Sets the height to 60 percent of the default display height and leaves the width as it
        // was.
        dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL
                | Gravity.CENTER);
        WindowManager m = activity.getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
        lp.height = (int) (d.getHeight() * 0.60); // 高度为屏幕的60%
        dialogWindow.setAttributes(lp);
    }


    /**
     * 私钥进行签名
     * 
     */
    public static String sign(String content, String privateKey) {
        try {
            // Decodes the Base64 PKCS#8 key with the RSA KeyFactory from the provider named "BC",
            // signs the UTF-8 bytes of content with SHA1withRSA, and returns the signature as
            // Base64 with no line breaks. Any failure returns null.
            KeyFactory keyFactory = KeyFactory.getInstance("RSA", "BC");
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64.decode(privateKey,
                    android.util.Base64.DEFAULT));

            RSAPrivateKey prikey = (RSAPrivateKey) keyFactory.generatePrivate(priPKCS8);
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(prikey);
            signature.update(content.getBytes("UTF-8"));
            byte[] signBytes = signature.sign();

            return new String(Base64.encode(signBytes, android.util.Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();

        }

        return null;
    }

    /**
     * 获取距离多少分钟之后的时间
     * @param minute
     * @return
     */
    public static String getTimeAfterSomeMinute(int minute) {
        // Adds the minutes to now, rolling over hours and days, and returns zero-padded 24-hour
        // "HH:mm": 23:50 plus 15 gives "00:05"; negative minutes go back in time.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minute);
        return (c.get(Calendar.HOUR_OF_DAY) < 10 ? "0" + c.get(Calendar.HOUR_OF_DAY) : c
                .get(Calendar.HOUR_OF_DAY))
                + ":"
                + (c.get(Calendar.MINUTE) < 10 ? "0" + c.get(Calendar.MINUTE) : c
                        .get(Calendar.MINUTE));
    }

    /**
     * 计算输入时间与当前时间相差的秒数
     * 
     * @param hour
     *            设定的小时
     * @param minute
     *            设定的分钟
     * @param duringtime
     *            提前的分钟数
     * @return s
     */
    public static long getTimeInterval(int hour, int minute, int duringtime) {

        // This formatter is used only for the log lines below.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        Calendar setTime = Calendar.getInstance();
        // Seconds and milliseconds stay from now. If the target time minus duringtime has already
        // passed today, it moves to tomorrow: at 10:00 a target of 09:30 becomes about 84600
        // seconds away.
        setTime.set(Calendar.HOUR_OF_DAY, hour);
        setTime.set(Calendar.MINUTE, minute);
        setTime.add(Calendar.MINUTE, -duringtime);
        Calendar currentTime = Calendar.getInstance();
        if (currentTime.getTimeInMillis() > setTime.getTimeInMillis()) {
            Log.i(TAG, "输入时间跨天");
            setTime.add(Calendar.DAY_OF_MONTH, 1);
        }

        Log.i(TAG,
                "输入时间与当前时间：" + format.format(setTime.getTime()) + ","
                        + format.format(currentTime.getTime()));
        long mis = setTime.getTimeInMillis() - currentTime.getTimeInMillis();
        Log.i(TAG, "输入时间与当前时间差值（s）:" + mis / 1000);
        // Integer division truncates the millisecond difference to whole seconds.
        return mis / 1000;
    }

    /**
     * 浮点值转化字符型
     * 
     * @param f
     *            浮点参数
     * @return 字符串结果
     */
    public static String getFloat2String(float f) {
        // Always shows two decimals: 3.14159 gives "3.14" and 2 gives "2.00". DecimalFormat rounds
        // half-even, and the decimal separator follows the default locale.
        DecimalFormat decimalFormat = new DecimalFormat("0.00");// 构造方法的字符格式这里如果小数不足2位,会以0补足.
        return decimalFormat.format(f);// format 返回的是字符串
    }

    /**
     * 比较时间
     * 
     * @return 比较结果 日期格式为yyyy-MM
     */
    public static int compareDate(String DATE1, String DATE2) {
        // Returns -1 when DATE1 is the later month, 1 when it is earlier, and 0 when both are
        // equal or either fails to parse as "yyyy-MM".
        int isBefore = 0;
        DateFormat df = new SimpleDateFormat("yyyy-MM");
        try {
            Date dt1 = df.parse(DATE1);
            Date dt2 = df.parse(DATE2);

            if (dt1.getTime() > dt2.getTime()) {
                Log.i(TAG, DATE1 + "在" + DATE2 + "后");
                isBefore = -1;
            } else if (dt1.getTime() < dt2.getTime()) {
                Log.i(TAG, DATE1 + "在" + DATE2 + "前");
                isBefore = 1;
            } else {
                Log.i(TAG, DATE1 + "无法与" + DATE2 + "比较或相同");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return isBefore;
    }

    /**
     * 获取当前月份
     * 
     * @return 当前月时间，格式为yyyy-MM
     */
    public static String getMonth() {
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so 1 is added, and months below 10 get a leading zero to
        // give "yyyy-MM".
        int month = cal.get(Calendar.MONTH) + 1;
        int year = cal.get(Calendar.YEAR);
        StringBuilder buffer = new StringBuilder();
        buffer.append(year);
        buffer.append("-");
        if (month < 10) {
            buffer.append("0");
        }
        buffer.append(month);
        return buffer.toString();
    }

    /**
     * 获取时间戳
     * 
     * @param times
     *            时间
     * @param format
     *            时间格式
     * @return 当前时间戳
     */
    public static long getTimeStamp(String times, String format) {
        // Returns epoch milliseconds in the default time zone; a parse failure returns 0, which
        // cannot be told apart from the epoch itself.
        long l = 0;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
            Date date;
            date = simpleDateFormat.parse(times);
            l = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return l;
    }
}
