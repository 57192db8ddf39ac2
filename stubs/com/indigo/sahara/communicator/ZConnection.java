// Stand-in for the platform's server connection: the logged-in user comes from the system
// property aldavio.user, or user.name when it is unset.
package com.indigo.sahara.communicator;

public class ZConnection {

	public static class UserProfile {

		public String getUserId() {
			return System.getProperty("aldavio.user", System.getProperty("user.name"));
		}
	}

	private static final ZConnection INSTANCE = new ZConnection();

	private final UserProfile userProfile = new UserProfile();

	public static ZConnection getInstance() {
		return INSTANCE;
	}

	public UserProfile getUserProfile() {
		return userProfile;
	}
}
