package com.selmeria.wsj;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

/**
 * The ad-free licence, written after a PayPal payment. It is bound to this install: the file holds
 * the SHA1 of the same "package,deviceId" pair that the payment carries as its custom id.
 */
public class LicenseFile {

	private static final String LICENSE_FILE = "license";

	public static void saveLicenseFile(Context context) {
		try {
			FileOutputStream out = context.openFileOutput(LICENSE_FILE, Context.MODE_PRIVATE);
			out.write(getLicenseValue(context).getBytes("iso-8859-1"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	public static boolean checkIfLicenseIsValid(Context context) {
		try {
			FileInputStream in = context.openFileInput(LICENSE_FILE);
			ByteArrayOutputStream saved = new ByteArrayOutputStream();
			int i = in.read();
			while (i != -1) {
				saved.write(i);
				i = in.read();
			}
			in.close();
			return saved.toString("iso-8859-1").equals(getLicenseValue(context));
		} catch (IOException e) {
			// No licence file: not paid
			return false;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return false;
		}
	}

	private static String getLicenseValue(Context context) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		return CategoryManager.SHA1(context.getPackageName() + "," + Utils.getDeviceUniqueID(context));
	}

}
