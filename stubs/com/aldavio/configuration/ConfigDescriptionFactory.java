// Stand-in for the platform's factory of setting descriptions, one method a kind of field.
package com.aldavio.configuration;

public class ConfigDescriptionFactory {

	public static ConfigDescription createBooleanConfigDescription(String key, String category, boolean defaultValue,
			String description, boolean required) {
		return new ConfigDescription(key, Boolean.class, category, defaultValue, description, required);
	}

	public static ConfigDescription createConfigDescription(String key, Class<?> type, String category,
			Object defaultValue, String description, boolean required, IPropertyValidator validator) {
		ConfigDescription config = new ConfigDescription(key, type, category, defaultValue, description, required);
		config.setPropertyValidator(validator);
		return config;
	}

	public static ConfigDescription createPassWordFieldConfigDescription(String key, Class<?> type, String category,
			Object defaultValue, String description, boolean required) {
		return new ConfigDescription(key, type, category, defaultValue, description, required);
	}

	public static ConfigDescription createComboBoxConfigDescription(String key, Class<?> type,
			ValueProvider valueProvider, String category, String description, boolean required, boolean editable) {
		ConfigDescription config = new ConfigDescription(key, type, category, null, description, required);
		config.setValueProvider(valueProvider);
		return config;
	}

	public static ConfigDescription createOrderableListConfigDescription(String key, ValueProvider valueProvider,
			String category, String description, boolean required, boolean editable, String[] initialValues) {
		ConfigDescription config = new ConfigDescription(key, java.util.List.class, category,
				java.util.Arrays.asList(initialValues), description, required);
		config.setValueProvider(valueProvider);
		return config;
	}
}
