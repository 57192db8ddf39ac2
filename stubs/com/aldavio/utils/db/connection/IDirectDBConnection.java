// Stand-in for the platform's direct database connection: also hands out its open JDBC connection.
package com.aldavio.utils.db.connection;

import java.sql.Connection;

public interface IDirectDBConnection extends IDBConnection {

	Connection getConnection();

	void resetIfConnectionLost() throws Exception;
}
