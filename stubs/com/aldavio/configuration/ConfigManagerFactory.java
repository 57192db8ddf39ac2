// Stand-in for the platform's configuration store: each configuration tree is kept under its key
// in the file config.ser of the data folder, so a later process reads what an earlier one saved.
package com.aldavio.configuration;

import com.indigo.utils.properties.PropertyFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public class ConfigManagerFactory {

	public static class ConfigManager {

		private File storeFile() {
			return new File(PropertyFile.getInstance().getDataDir(), "config.ser");
		}

		@SuppressWarnings("unchecked")
		private HashMap<String, Config> readStore() throws IOException, ClassNotFoundException {
			if (!storeFile().exists()) {
				return new HashMap<String, Config>();
			}
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(storeFile()))) {
				return (HashMap<String, Config>) in.readObject();
			}
		}

		public synchronized Config loadSingleInstanceConfig(String key) throws Exception {
			return readStore().get(key);
		}

		public synchronized void saveConfig(Config config) throws Exception {
			HashMap<String, Config> store = readStore();
			store.put(config.getKey(), config);
			storeFile().getParentFile().mkdirs();
			try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(storeFile()))) {
				out.writeObject(store);
			}
		}
	}

	private static final ConfigManagerFactory INSTANCE = new ConfigManagerFactory();

	private final ConfigManager configManager = new ConfigManager();

	public static ConfigManagerFactory getInstance() {
		return INSTANCE;
	}

	public ConfigManager getConfigManager() {
		return configManager;
	}
}
