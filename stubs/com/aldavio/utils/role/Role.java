// Stand-in for the platform's user roles.
package com.aldavio.utils.role;

public enum Role {
	ADMINISTRATOR,
	USER
}
