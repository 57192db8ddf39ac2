// Stand-in for the platform's access templates.
package com.aldavio.utils.role;

import java.util.EnumMap;
import java.util.Map;

public class PluginAccessTemplateUtil {

	/** Administrators may change the plug-in; every other role has no access. */
	public static Map<Role, PluginAccessManager.Permission> getAdimOnlyPluginTemplate() {
		Map<Role, PluginAccessManager.Permission> template = new EnumMap<Role, PluginAccessManager.Permission>(Role.class);
		for (Role role : Role.values()) {
			template.put(role, role == Role.ADMINISTRATOR ? PluginAccessManager.Permission.WRITE
					: PluginAccessManager.Permission.NONE);
		}
		return template;
	}
}
