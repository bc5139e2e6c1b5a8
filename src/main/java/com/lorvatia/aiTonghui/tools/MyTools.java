/*
 * Static helpers shared by the screens: logging under one tag, handling responses and failures
 * with a toast to the user, input checks, a password digest, string and date conversion, saving a
 * bitmap to external storage, and sizing a ListView to fit its items.
 */
package com.lorvatia.aiTonghui.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Pattern;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

public class MyTools {
	private static final String TAG = "aiTonghui";

	public static void log(Object o) {
		Log.d(TAG, String.valueOf(o));
	}

	/**
	 * Returns true only for a non-null response whose status is "10000". Otherwise it toasts the
	 * server's msg, or "网络异常" when msg is blank; optString gives "" for a missing key.
	 */
	public static boolean checkReturnData(JSONObject json, Activity self) {
		if (json != null && "10000".equals(json.optString("status"))) {
			return true;
		}
		String msg = json == null ? "" : json.optString("msg");
		Toast.makeText(self, isnull(msg) ? "网络异常" : msg, Toast.LENGTH_SHORT).show();
		return false;
	}

	public static void checkOnFailure(int statusCode, Throwable throwable, Activity self) {
		Log.d(TAG, "onFailure " + statusCode, throwable);
		Toast.makeText(self, "网络异常", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Blank counts as null: "  " gives true.
	 */
	public static boolean isnull(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * Eleven digits, a leading 1 and a second digit from 3 to 9: "13912345678" passes and
	 * "12345678901" fails on its second digit.
	 */
	public static boolean isMobileNo(String phone) {
		return phone != null && Pattern.matches("^1[3-9]\\d{9}$", phone);
	}

	/**
	 * Six to twenty ASCII letters or digits and nothing else: "abc" fails on length and "abc_123"
	 * fails on the underscore.
	 */
	public static boolean isPass(String pwd) {
		return pwd != null && Pattern.matches("[0-9A-Za-z]{6,20}", pwd);
	}

	/** A one-way digest of the password, salted with the phone: what the device keeps in its place. */
	public static String digest(String phone, String password) {
		try {
			// 10000 PBKDF2 rounds produce 256 bits, which is 32 bytes; Base64 with NO_WRAP turns
			// these into 44 characters on one line. phone.getBytes uses the platform charset.
			PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), phone.getBytes(), 10000, 256);
			return Base64.encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded(), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * n must not be negative, or substring throws. left("abcdef", 3) gives "abc", and a null s
	 * gives "".
	 */
	public static String left(String s, int n) {
		if (s == null) {
			return "";
		}
		return s.length() > n ? s.substring(0, n) : s;
	}

	public static long stringToLong(String time, String format) {
		try {
			return new SimpleDateFormat(format).parse(time).getTime();
		} catch (ParseException e) {
			// 0 marks an unparseable time, so callers can't tell it apart from the epoch itself.
			return 0;
		}
	}

	public static String dayForWeek(String dateTime) throws Exception {
		Calendar c = Calendar.getInstance();
		c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(dateTime));
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so a Monday gives 2, which is
		// index 1, "一".
		return new String[] { "日", "一", "二", "三", "四", "五", "六" }[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	public static String getAppVersionName(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			return "";
		}
	}

	public static void saveMyBitmap(Bitmap bmp) {
		// /sdcard, where the shares read it, is the external storage directory
		File f = new File(Environment.getExternalStorageDirectory(), "aitonghuiShareTempImage.png");
		try {
			// mkdirs runs only when the parent directory is missing. Its result is not checked, so
			// a failure shows up as an IOException from the stream and is logged.
			if (f.getParentFile() != null && !f.getParentFile().exists()) {
				f.getParentFile().mkdirs();
			}
			FileOutputStream out = new FileOutputStream(f);
			try {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
			} finally {
				out.close();
			}
		} catch (IOException e) {
			log(e);
		}
	}

	public static void setListViewHeight(ListView lv) {
		ListAdapter adapter = lv.getAdapter();
		if (adapter == null) {
			return;
		}
		int total = 0;
		// Width 0 means the ListView has not been laid out yet. A spec of 0 is UNSPECIFIED, so the
		// items then measure at their natural width, just as they always do for height.
		int w = lv.getWidth() > 0 ? View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.AT_MOST) : 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, lv);
			item.measure(w, 0);
			total += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = lv.getLayoutParams();
		// Three items of 40 px with a 2 px divider give 120 + 2 × 2 = 124; an empty adapter gives
		// 0.
		params.height = total + lv.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		lv.setLayoutParams(params);
	}
}
