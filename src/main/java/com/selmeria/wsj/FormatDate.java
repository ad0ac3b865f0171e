/*
 * Converts feed date strings to epoch milliseconds, held as strings, and formats such values for
 * display. Parsing falls back to the current time, so convertToEpoch always returns a number.
 */
package com.selmeria.wsj;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FormatDate {
	
	private static final String dateOutputString = "EEE, d MMM yyyy h:mm:ss aa";
	
	
	public static String convertToEpoch(String string) {

		Date date = null;
		ArrayList<String> patterns = new ArrayList<String>();

		// Patterns are tried in this order and the first that parses wins. Day and month names are
		// matched in the device locale.
		patterns.add("EEE, d MMM yyyy H:mm:ss Z");
		patterns.add("yyyy-MM-d'T'HH:mm:ss'Z'");
		patterns.add("yyyy-MM-d'T'HH:mm:ssZ");
		patterns.add("EEE, d MMM yyyy H:mm:ss");
		patterns.add("EEE, d MMM yyyy H:mm Z");

		if(string == null || string.equals("")) {
			// Null, empty or unparseable input all yield the current time in milliseconds.
			return String.valueOf(Calendar.getInstance().getTimeInMillis());
			
		} else {

			for(String pattern:patterns) {

				SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());
				// A literal 'Z' marks the time as UTC.
				if(pattern.endsWith("'Z'"))
					formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
				try {
					date = formatter.parse(string);
				} catch (ParseException e) {
					e.printStackTrace();
					continue;
				}

				break;
			}

			
		}
		if (date == null) {
			return String.valueOf(Calendar.getInstance().getTimeInMillis());
		} else {
			return String.valueOf(date.getTime());
		}
		
	}
	
	public static String convertEpochToReadableString(String dateEpoch) {
				
		SimpleDateFormat outputFormat = new SimpleDateFormat(dateOutputString, Locale.getDefault());
		// dateEpoch must be a decimal count of milliseconds; anything else makes Long.parseLong
		// throw NumberFormatException.
		Date currentDate = new Date(Long.parseLong(dateEpoch));
		String dateOutputText = outputFormat.format(currentDate);
		
		// This lowercases the marker, so 3:04:05 PM becomes 3:04:05 pm. Locales with other markers
		// keep the formatted text.
		dateOutputText = dateOutputText.replace("PM", "pm");
		dateOutputText = dateOutputText.replace("AM", "am");
		
		return dateOutputText;
		
	}

}
