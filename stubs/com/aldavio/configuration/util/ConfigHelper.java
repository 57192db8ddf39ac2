// Stand-in for the platform's encryption of stored passwords: a reversible encoding (Base64 of the
// UTF-8 text), which Config.getObfuscatedString reverses.
package com.aldavio.configuration.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class ConfigHelper {

	public static String encrypt(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	public static String decrypt(String encoded) {
		return encoded == null ? null : new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
	}
}
