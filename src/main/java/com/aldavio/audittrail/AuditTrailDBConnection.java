/*
 * Keeps one process-wide holder of audit trail database connections, built lazily by getinstance()
 * through init(). init() reads the stored audit trail configuration, opens a cached connection in
 * every process and a direct connection only outside client and faceless-client processes, then
 * registers a shutdown hook. getConnection() hands out the direct JDBC connection, or null when
 * direct use is off or the holder is not connected. closeDatabaseConnection() goes through
 * getConnection(), so only the direct connection is ever closed here.
 */
package com.aldavio.audittrail;

import com.indigo.utils.Log;
import com.aldavio.audittrail.config.AuditTrailConfigBean;
import com.aldavio.audittrail.config.AuditTrailConfigManager;
import com.aldavio.base.AldavioProcess;
import com.aldavio.utils.db.connection.ConnectionDetails;
import com.aldavio.utils.db.connection.DBConnectionSource;
import com.aldavio.utils.db.connection.DirectDBConnectionUtil;
import com.aldavio.utils.db.connection.IDBConnection;
import com.aldavio.utils.db.connection.IDirectDBConnection;

import java.sql.Connection;

public class AuditTrailDBConnection {

	private static AuditTrailDBConnection instance;
	private ConnectionDetails connectionDetails;
	private IDirectDBConnection dbConnection;
	private IDBConnection cachedConnection;
	/**
	 * Cleared only when init() fails or the audit trail is disabled; getConnection() returns null
	 * once it is false.
	 */
	private boolean isConnected = true;
	private boolean useDirectConnection = false;

	private AuditTrailDBConnection(){}

	/**
	 * Synchronized so concurrent first callers cannot both build an instance. init() throws when
	 * the audit trail is disabled or connecting fails; the instance is kept only once init()
	 * succeeded, so a later call tries again.
	 */
	public static synchronized AuditTrailDBConnection getinstance() throws Exception{
		if(instance==null){
			AuditTrailDBConnection connection = new AuditTrailDBConnection();
			connection.init();
			instance = connection;
		}

		return instance;
	}

	private void init() throws Exception {

		if(AuditTrailEnabled.isAuditTrailEnabled()){

			AuditTrailConfigBean storedConfig = AuditTrailConfigManager.getInstance().getStoredConfiguration();
			if(storedConfig==null){
				throw new IllegalStateException("No audit trail configuration could be read.");
			}
			String dbURL = storedConfig.getDatabaseURL();
			String dbUserName = storedConfig.getDbUserName();
			String dbPassword = storedConfig.getDbPassword();
			connectionDetails = new ConnectionDetails(dbURL, dbUserName, dbPassword);

			// Client and faceless-client processes get false, so they have no direct connection
			// and getDBConnection() throws for them.
			useDirectConnection = useDirectConnection();

			try{

				if(useDirectConnection){
					dbConnection = DirectDBConnectionUtil.getDBConnection(connectionDetails);
				}
				cachedConnection = DBConnectionSource.getDBConnection(connectionDetails);

			}catch(Exception e){
				// A direct connection that opened is closed before the details and the flag are
				// cleared. The exception is still rethrown to the caller.
				Log.error(this.getClass().getName(), "init", e);
				// Runs before isConnected is cleared, because closeDatabaseConnection() reaches
				// the connection through getConnection(), which returns null once the flag is
				// false.
				closeDatabaseConnection();
				connectionDetails = null;
				isConnected = false;
				throw e;
			}

			// Reached only after both connections opened, so a failed init registers no hook.
			Runtime.getRuntime().addShutdownHook(new ShutdownHook());

		}else{
			isConnected = false;
			throw new IllegalArgumentException("Audit Trail service is disabled.");
		}
	}

	public Connection getConnection() throws Exception{

		if(useDirectConnection && isConnected && dbConnection!=null){
			// Calls resetIfConnectionLost() before each hand-out, so every caller goes through
			// that check first.
			dbConnection.resetIfConnectionLost();
			return dbConnection.getConnection();
		}

		return null;
	}

	public IDBConnection getCachedConnection(){
		return cachedConnection;
	}

	public IDirectDBConnection getDBConnection(){

		if(useDirectConnection) return dbConnection;
		throw new UnsupportedOperationException("Direct DB connection is not permitted. Use Cached connection instead.");
	}

	private void closeDatabaseConnection(){

		try{
			Connection connection = getConnection();
			if(connection!=null) {
				connection.close();
			}
		}catch(Throwable t){
			Log.error(getClass().getName(), "closeDatabaseConnection",
					"Failed closing database cache connection", t);
		}
	}

	private boolean useDirectConnection(){

		if(AldavioProcess.getInstance().isClient() || AldavioProcess.getInstance().isFaceLessClient()) {
			return false;
		}else{
			return true;
		}
	}

	private class ShutdownHook extends Thread {

		@Override
		public void run(){
			closeDatabaseConnection();
		}
	}
}
