// Stand-in for the platform's folder helper.
package com.indigo.utils;

import java.io.File;
import java.io.IOException;

/**
 * Makes the folder and its parents, or throws.
 */
public class Directory {

	public static void mkdir(String path) throws IOException {
		File dir = new File(path);
		if (!dir.mkdirs() && !dir.isDirectory()) {
			throw new IOException("Cannot create the folder " + dir.getAbsolutePath());
		}
	}
}
