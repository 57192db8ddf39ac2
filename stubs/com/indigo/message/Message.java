// Stand-in for the platform's FIX message: its field delimiter, SOH.
package com.indigo.message;

public class Message {

	public static final String FIX_DELIMITER_STRING = "\u0001";
}
