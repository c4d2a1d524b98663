/*
 * Static helpers for the UI layer. They format byte sizes, install counts and timestamps into
 * display strings, hash strings and files with MD5, and convert between dp, sp and pixels using
 * the current display metrics. They also read local IP addresses and the SIM operator, and hold
 * two process-wide channel id strings. The methods are independent except that the width-scaling
 * helpers build on getMobileWidth and getMobileHeight. Several methods swallow failures and return
 * a sentinel instead (null, an empty string, 0 or a fixed text), so callers must check for those
 * values.
 */
package com.evrovan.passportsdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

public class Utils4UI {
	/**
	 * Process-wide values with no synchronization; they stay null until the matching setter is
	 * called, and the getters return whatever was last set.
	 */
	private static String channelId1 = null;
	private static String channelId2 = null;

	/**
	 * Divides by 1024 for kilobytes and again for megabytes once the first result reaches 1024;
	 * DecimalFormat groups thousands, keeps up to two decimals and appends the literal unit
	 * letter. For example 1536 gives 1.5K, while 3145728 gives 3072 and then 3, printed as 3M.
	 * There is no larger step, so very large sizes stay in M.
	 */
	public static String formatSize(long size) {
		double fSize = size / 1024.0;
		String result;
		if (fSize < 1024) {
			DecimalFormat df = new DecimalFormat("###,###.##K");
			result = df.format(fSize);
		} else {
			fSize = fSize / 1024f;
			DecimalFormat df = new DecimalFormat("###,###.##M");
			result = df.format(fSize);
		}
		return result;
	}

	public static String getChannelId1() {
		return channelId1;
	}

	public static String getChannelId2() {
		return channelId2;
	}

	public static void setChannelId1(String channelId1) {
		Utils4UI.channelId1 = channelId1;
	}

	public static void setChannelId2(String channelId2) {
		Utils4UI.channelId2 = channelId2;
	}

	/**
	 * Counts of 10000 and more are shortened by keeping the leading digits of the decimal string
	 * and appending a unit character, then the same suffix text is appended in every case. For
	 * example 123456 falls in the below-1000000 branch, keeps "12" and becomes 12万 plus the
	 * suffix, and 250000000 drops its last eight digits to give 2亿. Digits are truncated, not
	 * rounded, and counts below 10000, negatives included, print in full.
	 */
	public static String formatNum(int count) {
		String num = "";

		try {
			if (count < 10000) {
				num = String.valueOf(count);
			} else if (count < 100000) {

				num = String.valueOf(count);
				num = num.substring(0, 1);
				num += "万";
			} else if (count < 1000000) {

				num = String.valueOf(count);
				num = num.substring(0, 2);
				num += "万";
			} else if (count < 10000000) {

				num = String.valueOf(count);
				num = num.substring(0, 3);
				num += "万";

			} else if (count < 100000000) {

				// The number has eight digits here, so dropping the last four keeps four, e.g.
				// 12345678 becomes 1234.
				num = String.valueOf(count);
				num = num.substring(0, num.length() - 4);
				num += "万";
			} else {
				num = String.valueOf(count);

				num = num.substring(0, num.length() - 8);
				num += "亿";
			}

			if (count < 10000) {
				num += "人安装";
			} else {
				num += "人安装";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return num;
	}

	/**
	 * Hashes the string's bytes in the platform default charset into a 32-character lowercase hex
	 * string; returns null only when the MD5 algorithm is unavailable.
	 */
	public static String md5s(String str) {
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
		md5.update(str.getBytes());
		byte[] result = md5.digest();
		StringBuffer sb = new StringBuffer("");
		for (int i = 0; i < result.length; i++) {
			// Java bytes are signed, so a value like -1 is shifted to 255 before conversion;
			// values under 16 get a leading zero so each byte yields two characters, e.g. 10
			// becomes 0a.
			int val = result[i];
			if (val < 0)
				val += 256;
			if (val < 16)
				sb.append("0");
			sb.append(Integer.toHexString(val));
		}
		return sb.toString();
	}

	public static int getMobileWidth(Context context) {
		return (int) Math.floor(context.getResources().getDisplayMetrics().widthPixels);
	}

	public static int getMobileHeight(Context context) {
		return (int) Math.floor(context.getResources().getDisplayMetrics().heightPixels);
	}

	/**
	 * Returns the first non-loopback IPv4 address in interface enumeration order, or the fixed
	 * text "ip get failed" when none is found or listing the interfaces throws SocketException.
	 */
	public static String getOneIPV4() {
		List<String> ips = new ArrayList<String>();
		try {
			Enumeration<NetworkInterface> enus = NetworkInterface.getNetworkInterfaces();
			while (enus.hasMoreElements()) {
				NetworkInterface ni = (NetworkInterface) enus.nextElement();
				Enumeration<InetAddress> ias = ni.getInetAddresses();
				while (ias.hasMoreElements()) {
					InetAddress ia = ias.nextElement();
					if (ia instanceof Inet4Address && !ia.isLoopbackAddress()) {
						ips.add(ia.getHostAddress().toString());
					}
				}
			}
		} catch (SocketException ex) {
		}
		return (ips.size() > 0 ? ips.get(0) : "ip get failed");
	}

	/**
	 * Unlike getOneIPV4, keeps every address, loopback and IPv6 included, and joins them with ";"
	 * with no trailing separator, so two addresses a and b give "a;b".
	 */
	public static String getAllIP() {
		List<String> ips = new ArrayList<String>();
		StringBuffer ipString = new StringBuffer();
		try {
			Enumeration<NetworkInterface> enus = NetworkInterface.getNetworkInterfaces();
			while (enus.hasMoreElements()) {
				NetworkInterface ni = (NetworkInterface) enus.nextElement();
				Enumeration<InetAddress> ias = ni.getInetAddresses();
				while (ias.hasMoreElements()) {
					InetAddress ia = ias.nextElement();
					ips.add(ia.getHostAddress().toString());
				}
			}
		} catch (SocketException ex) {
		}

		int size = ips.size();
		if (size <= 0) {
			return "ip get failed";
		}

		for (int i = 0; i < size; i++) {
			ipString.append(ips.get(i));
			if (i != size - 1) {
				ipString.append(";");
			}
		}

		return ipString.toString();
	}

	public static int getWidthByWidth(Context context, int width480) {
		// The ratio is computed in floating point before multiplying, and the product truncates
		// to int.
		return (int) ((float) getMobileHeight(context) / getMobileWidth(context) * width480);
	}

	/**
	 * Same height/width ratio times the given value as getWidthByWidth, truncated: on a 1080x1920
	 * screen, 100 becomes 1.777... * 100, which truncates to 177.
	 */
	public static int getWidthByHeight(Context context, int width800) {
		return (int) ((float) getMobileHeight(context) / getMobileWidth(context) * width800);
	}

	/**
	 * Adding 0.5 before the int cast rounds positive results to the nearest pixel: 11dp at density
	 * 1.5 is 16.5, plus 0.5 gives 17. For negative inputs the cast truncates toward zero, so they
	 * do not round the same way.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	public static int sp2px(Context context, float spValue) {
		// scaledDensity includes the user's font size setting, so sizes from here follow that
		// setting while dip2px results do not.
		final float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * scale + 0.5f);
	}

	/**
	 * Finds the installed package's APK through ApplicationInfo.sourceDir and hashes it in
	 * 1024-byte chunks. Returns null for an empty or null name, a package that is not installed, a
	 * missing file, or any caught I/O or algorithm error.
	 */
	public static String getFileMD5(Context context, String packageName) {
		String ret = null;
		if (!TextUtils.isEmpty(packageName)) {
			try {
				String sourceDir = context.getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
				File file = new File(sourceDir);
				if (file.exists()) {
					final int i = 1024;
					byte[] buffer = new byte[i];
					int len;
					MessageDigest digest = MessageDigest.getInstance("MD5");
					FileInputStream in = new FileInputStream(file);
					while ((len = in.read(buffer, 0, i)) != -1) {
						digest.update(buffer, 0, len);
					}
					in.close();
					// Signum 1 keeps the digest positive, but toString(16) drops leading zero
					// digits, so unlike md5s the result can be shorter than 32 characters.
					BigInteger bigInt = new BigInteger(1, digest.digest());
					ret = bigInt.toString(16);
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}

		}
		return ret;
	}

	/**
	 * Uses the same chunked hashing as getFileMD5 on an arbitrary path, but every failure, a
	 * missing file included, yields an empty string instead of null.
	 */
	public static String getFileMD5FromPath(Context context, String filePath) {
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				return "";
			}

			final int bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];
			int len = 0;
			MessageDigest digest = MessageDigest.getInstance("MD5");
			FileInputStream in = new FileInputStream(file);
			while ((len = in.read(buffer, 0, bufferSize)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
			BigInteger bigInt = new BigInteger(1, digest.digest());
			return bigInt.toString(16);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone to epoch milliseconds, returning 0
	 * when the text does not match.
	 */
	public static long formatTimeToMS(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			return sdf.parse(time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * The input is seconds since the epoch, multiplied by 1000 before formatting (90 becomes 90000
	 * ms), and the output is the full date and time.
	 */
	public static String formatTimeToMmDd(long milliseconds) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date(milliseconds * 1000));
	}

	/**
	 * Parses the same date-time text and shortens it to month and day when its year equals the
	 * current year, otherwise to year, month and day, each followed by its unit character. Empty
	 * or unparsable input returns an empty string.
	 */
	public static String formatTimeToMmDd(String time) {
		String ret = "";
		if (TextUtils.isEmpty(time)) {
			return ret;
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		long timeStamp = 0;
		try {
			timeStamp = sdf.parse(time).getTime();
		} catch (ParseException e) {
			return ret;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeStamp);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		Calendar curCal = Calendar.getInstance();
		curCal.setTimeInMillis(System.currentTimeMillis());
		if (cal.get(Calendar.YEAR) == curCal.get(Calendar.YEAR)) {
			// Calendar.MONTH is zero-based, hence the +1: a March date has MONTH 2 and prints as
			// 3.
			ret = (month + 1) + "月" + day + "日";
		} else {
			ret = year + "年" + (month + 1) + "月" + day + "日";
		}
		return ret;
	}

	/**
	 * Takes seconds like formatTimeToMmDd(long) but keeps only the yyyy-MM-dd part.
	 */
	public static String formatTime(long milliseconds) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(new Date(milliseconds * 1000));
	}

	/**
	 * This is the only instance method here, so it needs an object; text fills the format
	 * specifier of the string resource id.
	 */
	public String formatString(Context context, String text, int id) {
		return String.format(context.getResources().getString(id), text);
	}

	/**
	 * Compares the SIM operator code against a fixed set in which three codes share one name; any
	 * other code, an empty string or null gives "NoOperatorInfo".
	 */
	public static String GetOperatorCode(Context context) {
		TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = telManager.getSimOperator();
		if (operator != null) {
			if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) {
				return "ChinaMobile";
			} else if (operator.equals("46001")) {
				return "ChinaUnicom";
			} else if (operator.equals("46003")) {
				return "ChinaTelecom";
			}
		}
		return "NoOperatorInfo";
	}

	/**
	 * Builds width, "x" and height in pixels, e.g. "1080x1920"; the overload below takes the
	 * separator character instead.
	 */
	public static String GetDeviceDisplayMetrics(Context context) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		return String.valueOf(displayMetrics.widthPixels).concat("x").concat(String.valueOf(displayMetrics.heightPixels));
	}

	public static String GetDeviceDisplayMetrics(Context context, char ch) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		return String.valueOf(displayMetrics.widthPixels).concat("" + ch).concat(String.valueOf(displayMetrics.heightPixels));
	}
}
