/*
 * Keeps one generated id in system settings under a fixed key, so that every call sees the same
 * value for as long as that setting is kept. getOrCreateUuid reads the setting and, only when it
 * is null or empty, generates a new id and writes it.
 */
package com.evrovan.toptennews.utils.defake.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Random;
import java.util.UUID;

public class DeviceIdStore {

	private static final String SGDF_UUID_SS = "SGDF_UUID_SS";
	private static final String SGDF_PREHEAD = "SGDF_";

	/**
	 * Writing system settings can throw when the app lacks permission to change them; getUuid in
	 * DeviceInfo catches that.
	 */
	public static String getOrCreateUuid(Context context) {
		String uuid = Settings.System.getString(context.getContentResolver(), SGDF_UUID_SS);

		if (TextUtils.isEmpty(uuid)) {
			uuid = createAndStoreUuid(context);
			Settings.System.putString(context.getContentResolver(), SGDF_UUID_SS, uuid);
		}

		return uuid;
	}

	private static String createAndStoreUuid(Context context) {
		String uuid = generateUuidString(context);
		Settings.System.putString(context.getContentResolver(), SGDF_UUID_SS, uuid);
		return uuid;
	}

	/**
	 * The result is 56 characters long: 5 for 'SGDF_', 36 for the UUID text and 15 random digits.
	 */
	private static String generateUuidString(Context context) {
		String uuid = UUID.randomUUID().toString();
		String digits = generateRandomDigits();
		return SGDF_PREHEAD + uuid + digits;
	}

	/**
	 * Appends 15 random decimal digits, each 0 to 9; leading zeros are kept, so the length is
	 * always 15.
	 */
	private static String generateRandomDigits() {
		String digits = "";
		Random random = new Random();
		for (int i = 0; i < 15; ++i) {
			digits += random.nextInt(10);
		}
		return digits;
	}

}
