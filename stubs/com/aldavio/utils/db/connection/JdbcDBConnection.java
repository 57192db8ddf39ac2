// Stand-in for the platform's database connection over plain JDBC: one connection, reopened when
// it was closed or lost; a procedure call runs in one transaction and its outs are read into memory.
package com.aldavio.utils.db.connection;

import com.aldavio.utils.db.connection.param.InParameter;
import com.aldavio.utils.db.connection.param.ProcedureOutParameter;
import com.aldavio.utils.db.connection.result.CursorResult;
import com.aldavio.utils.db.connection.result.ProcedureResult;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.sql.TIMESTAMP;

/**
 * Runs stored procedure calls over one JDBC connection, opened in the constructor and reopened by
 * resetIfConnectionLost when null, closed or failing a five-second validity check. Each call binds
 * the ins, registers the outs and cursors, reads every out and cursor row into memory, then
 * commits; an SQLException rolls back, and autocommit is set back to true afterwards.
 */
class JdbcDBConnection implements IDirectDBConnection {

	private final ConnectionDetails details;
	private Connection connection;

	JdbcDBConnection(ConnectionDetails details) throws SQLException {
		this.details = details;
		connection = open();
	}

	private Connection open() throws SQLException {
		return DriverManager.getConnection(details.getUrl(), details.getUser(), details.getPassword());
	}

	@Override
	public synchronized Connection getConnection() {
		return connection;
	}

	@Override
	public synchronized void resetIfConnectionLost() throws SQLException {
		if (connection == null || connection.isClosed() || !connection.isValid(5)) {
			connection = open();
		}
	}

	@Override
	public synchronized ProcedureResult executePrepareCall(String sql, InParameter inParameter,
			ProcedureOutParameter outParameter) throws Exception {
		resetIfConnectionLost();
		connection.setAutoCommit(false);
		try (CallableStatement statement = connection.prepareCall(sql)) {
			for (Map.Entry<Integer, Object> in : inParameter.getValues().entrySet()) {
				statement.setObject(in.getKey(), in.getValue());
			}
			for (Map.Entry<Integer, Integer> out : outParameter.getTypes().entrySet()) {
				statement.registerOutParameter(out.getKey(), out.getValue());
			}
			for (Integer cursorIndex : outParameter.getCursors().keySet()) {
				statement.registerOutParameter(cursorIndex, Types.REF_CURSOR);
			}
			statement.execute();

			ProcedureResult result = new ProcedureResult();
			for (Integer index : outParameter.getTypes().keySet()) {
				result.put(index, toValue(statement.getObject(index)));
			}
			for (Map.Entry<Integer, List<Integer>> cursor : outParameter.getCursors().entrySet()) {
				List<CursorResult> rows = new ArrayList<CursorResult>();
				try (ResultSet resultSet = (ResultSet) statement.getObject(cursor.getKey())) {
					while (resultSet != null && resultSet.next()) {
						CursorResult row = new CursorResult();
						for (Integer column : cursor.getValue()) {
							row.put(column, toValue(resultSet.getObject(column)));
						}
						rows.add(row);
					}
				}
				result.putCursor(cursor.getKey(), rows);
			}
			connection.commit();
			return result;
		} catch (SQLException e) {
			connection.rollback();
			throw e;
		} finally {
			connection.setAutoCommit(true);
		}
	}

	/** Timestamps come back as Oracle's driver gives them. */
	private static Object toValue(Object value) {
		return value instanceof Timestamp ? new TIMESTAMP((Timestamp) value) : value;
	}
}
