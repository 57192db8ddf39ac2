// Stand-in for the platform's database connection details.
package com.aldavio.utils.db.connection;

/**
 * Holds a database URL, user and password unchanged.
 */
public class ConnectionDetails {

	private final String url;
	private final String user;
	private final String password;

	public ConnectionDetails(String url, String user, String password) {
		this.url = url;
		this.user = user;
		this.password = password;
	}

	public String getUrl() {
		return url;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}
}
