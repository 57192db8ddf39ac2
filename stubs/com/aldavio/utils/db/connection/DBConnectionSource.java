// Stand-in for the platform's connection cache.
package com.aldavio.utils.db.connection;

public class DBConnectionSource {

	public static IDBConnection getDBConnection(ConnectionDetails details) throws Exception {
		return new JdbcDBConnection(details);
	}
}
