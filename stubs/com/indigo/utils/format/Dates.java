// Stand-in for the platform's date formats: FIX UTC timestamps, yyyyMMdd-HH:mm:ss with optional .SSS.
package com.indigo.utils.format;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Text over 17 characters parses with milliseconds; strict parsing throws IllegalArgumentException
 * on bad text.
 */
public class Dates {

	private static SimpleDateFormat utcFormat(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		format.setLenient(false);
		return format;
	}

	public static Date parseFixUtcTimestamp(String timestamp) {
		try {
			return utcFormat(timestamp.length() > 17 ? "yyyyMMdd-HH:mm:ss.SSS" : "yyyyMMdd-HH:mm:ss").parse(timestamp);
		} catch (ParseException e) {
			throw new IllegalArgumentException("Not a FIX UTC timestamp: " + timestamp, e);
		}
	}

	public static String getFixUtcTimestamp() {
		return utcFormat("yyyyMMdd-HH:mm:ss.SSS").format(new Date());
	}
}
