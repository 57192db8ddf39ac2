// Stand-in for the platform's direct connection factory.
package com.aldavio.utils.db.connection;

public class DirectDBConnectionUtil {

	public static IDirectDBConnection getDBConnection(ConnectionDetails details) throws Exception {
		return new JdbcDBConnection(details);
	}
}
