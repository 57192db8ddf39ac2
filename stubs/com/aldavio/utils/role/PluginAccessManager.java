// Stand-in for the platform's plug-in access control: the permission a role has on a plug-in.
package com.aldavio.utils.role;

public class PluginAccessManager {

	public enum Permission {
		NONE,
		READ,
		WRITE
	}
}
