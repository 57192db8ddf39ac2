// Stand-in for the platform's access-controlled plug-in type.
package com.aldavio.utils.role;

import java.util.Map;

public interface IAccessControlPlugin {

	Map<Role, PluginAccessManager.Permission> getDefaultAccessLevels();
}
