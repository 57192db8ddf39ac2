// Stand-in for the platform's property file: the data folder (system property aldavio.data.dir,
// default "data") and the days audit files are kept (aldavio.log.days, default 7).
package com.indigo.utils.properties;

public class PropertyFile {

	private static final PropertyFile INSTANCE = new PropertyFile();

	public static PropertyFile getInstance() {
		return INSTANCE;
	}

	public String getDataDir() {
		return System.getProperty("aldavio.data.dir", "data");
	}

	public int getLogDaysToLive() {
		return Integer.getInteger("aldavio.log.days", 7);
	}
}
