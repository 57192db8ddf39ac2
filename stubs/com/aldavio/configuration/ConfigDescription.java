// Stand-in for the platform's setting description: what the settings screen shows and checks for
// one setting, and its child settings.
package com.aldavio.configuration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConfigDescription implements Serializable {

	private static final long serialVersionUID = 1L;

	private String key;
	private String variableName;
	private String category;
	private String description;
	private Class<?> type;
	private Object defaultValue;
	private boolean required;
	private ValueProvider valueProvider;
	private IPropertyValidator propertyValidator;
	private final Map<String, String> categoryDescriptions = new LinkedHashMap<String, String>();
	private final List<ConfigDescription> children = new ArrayList<ConfigDescription>();
	private Map<String, List<ConfigDescription>> dependencies;

	ConfigDescription(String key, Class<?> type, String category, Object defaultValue, String description,
			boolean required) {
		this.key = key;
		this.type = type;
		this.category = category;
		this.defaultValue = defaultValue;
		this.description = description;
		this.required = required;
	}

	public ConfigDescription() {
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getVariableName() {
		return variableName;
	}

	public void setVariableName(String variableName) {
		this.variableName = variableName;
	}

	public String getCategory() {
		return category;
	}

	public Class<?> getType() {
		return type;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	public ValueProvider getValueProvider() {
		return valueProvider;
	}

	void setValueProvider(ValueProvider valueProvider) {
		this.valueProvider = valueProvider;
	}

	public IPropertyValidator getPropertyValidator() {
		return propertyValidator;
	}

	public void setPropertyValidator(IPropertyValidator propertyValidator) {
		this.propertyValidator = propertyValidator;
	}

	public Map<String, String> getCategoryDescriptions() {
		return categoryDescriptions;
	}

	public void setCategoryDescription(String categoryName, String categoryDescription) {
		categoryDescriptions.put(categoryName, categoryDescription);
	}

	public List<ConfigDescription> getChildren() {
		return children;
	}

	public void addChild(ConfigDescription child) {
		children.add(child);
	}

	public Map<String, List<ConfigDescription>> getDependencies() {
		return dependencies;
	}

	public void setDependencies(Map<String, List<ConfigDescription>> dependencies) {
		this.dependencies = dependencies;
	}
}
