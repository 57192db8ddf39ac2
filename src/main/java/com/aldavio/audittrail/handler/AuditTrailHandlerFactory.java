package com.aldavio.audittrail.handler;

import com.indigo.utils.Log;
import com.aldavio.audittrail.AuditTrailEnabled;
import com.aldavio.base.AldavioProcess;
import com.aldavio.io.RegistrySource;

import java.util.Map;

/**
 * 
 * This class will return type of audit trail handler depending upon the process
 * in which it is being called
 * 
 * 
 */
public class AuditTrailHandlerFactory {

	public static final String SERVER_SIDE_HANDLER = "SERVER_AUDIT_TRAIL_HANDLER";

	/**
	 * One handler per process, created on the first call that finds audit trail enabled.
	 */
	private static IAuditTrailHandler atHandler;

	/**
	 * Returns the audit trail handler of a particular process.
	 * 
	 * @return Returns the Audit Trail Handler depending upon the process code
	 * @throws Exception
	 *             Exception while getting handler
	 */
	public static synchronized IAuditTrailHandler getHandler() throws Exception {
		// With audit trail disabled, nothing is created and null is returned.
		if (AuditTrailEnabled.isAuditTrailEnabled() && atHandler == null) {
			AldavioProcess.ProcessCode processCode = AldavioProcess.getInstance()
					.getProcessCode();
			switch (processCode) {
			case TRADE_MONITOR:
			case STRATEGY_SERVER:
			case APP_SERVER:
				atHandler = new FileWriterATHandler();
				atHandler.connect();
				break;
			// The basket server shares its handler through the registry under SERVER_SIDE_HANDLER,
			// the name clients look up remotely.
			case BASKET_SERVER:
				registerServerHandler();
				break;
			case FACELESS_CLIENT:
			case CLIENT:
				atHandler = new ClientAuditTrailHandler();
				atHandler.connect();
				break;
			// atHandler stays null here, so every later call throws again.
			default:
				throw new UnsupportedOperationException(
						"Audit Trail is not supported for "
								+ processCode.getDescription());
			}
		}
		return atHandler;
	}

	/**
	 * Get the server side handler from registry, if not present, create and put
	 * in registry
	 * 
	 * @throws Exception
	 *             While initialising an instance of FileWriterATHandler
	 */
	private static void registerServerHandler() throws Exception {
		Map<String, Object> registry = RegistrySource.getRegistry();
		// Locking the registry makes the lookup and the put one step for all code that locks the
		// same map.
		synchronized (registry) {
			atHandler = (IAuditTrailHandler) registry
					.get(SERVER_SIDE_HANDLER);
			if (atHandler == null) {
				atHandler = new FileWriterATHandler();
				atHandler.connect();
				registry.put(SERVER_SIDE_HANDLER, atHandler);
				Log.notice(AuditTrailHandlerFactory.class.getName(),
						"registerServerHandler",
						"Server side audit trail handler "
								+ "instantiated and registered "
								+ "with RMI registry");
			}
		}
	}

}
