// Stand-in for the platform's logger: one line a call on standard error; debug lines only when
// the system property aldavio.log.debug is true.
package com.indigo.utils;

/**
 * A throwable passed with a message is appended in parentheses; error given only a throwable uses
 * the throwable's toString as the message.
 */
public class Log {

	public static boolean isLogDebug() {
		return Boolean.getBoolean("aldavio.log.debug");
	}

	public static void debug(String className, String method, String message) {
		if (isLogDebug()) {
			write("DEBUG", className, method, message, null);
		}
	}

	public static void notice(String className, String method, String message) {
		write("NOTICE", className, method, message, null);
	}

	public static void warning(String className, String method, String message) {
		write("WARNING", className, method, message, null);
	}

	public static void warning(String className, String method, String message, Throwable t) {
		write("WARNING", className, method, message, t);
	}

	public static void error(String className, String method, String message) {
		write("ERROR", className, method, message, null);
	}

	public static void error(String className, String method, String message, Throwable t) {
		write("ERROR", className, method, message, t);
	}

	public static void error(String className, String method, Throwable t) {
		write("ERROR", className, method, String.valueOf(t), null);
	}

	private static void write(String level, String className, String method, String message, Throwable t) {
		System.err.println(level + " " + className + "." + method + ": " + message
				+ (t != null ? " (" + t + ")" : ""));
	}
}
