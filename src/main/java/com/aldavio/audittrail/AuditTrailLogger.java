package com.aldavio.audittrail;

import com.indigo.sahara.communicator.ZConnection;
import com.indigo.utils.Log;
import com.indigo.utils.StringUtils;
import com.aldavio.audittrail.data.ATMessage;
import com.aldavio.audittrail.data.AuditSubtype;
import com.aldavio.audittrail.data.AuditType;
import com.aldavio.audittrail.data.SubSystem;
import com.aldavio.audittrail.handler.AuditTrailHandlerFactory;
import com.aldavio.audittrail.handler.IAuditTrailHandler;
import com.aldavio.audittrail.handler.IShutdownListener;
import com.aldavio.audittrail.utils.AuditTrailUtils;
import com.aldavio.audittrail.utils.ReferenceData;
import com.aldavio.audittrail.utils.ReferenceUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**<p>
 * Class that exposes the log() call used to log Audit Trail messages.
 * 
 * Example on using the 'Single' logger is as follow<br>
 * &nbsp;1. <b>Creation</b> - AuditTrailLogger.createLogger(AuditType.GUI, AuditSubtype.XYZ, SubSystem.OMS)<br>
 * &nbsp;2. <b>Usage</b> - singleLogger.log(orderObject, parentObject, ATDescriptions.DESC, arg1, arg2, ...)<br>
 * </p>
 * 
 * <p>
 * Example on using the 'Multiple' logger is as follow, here the logger is identified via a key or ID.<br>
 * &nbsp;1. <b>Creation</b> - AuditTrailLogger.createLogger(RemoteKeys.ATLoggerKey,AuditType.GUI, AuditSubtype.XYZ, SubSystem.OMS)<br>
 * &nbsp;2. <b>Usage</b> - AuditTrailLogger.getLogger(RemoteKeys.ATLoggerKey).log(orderObject, parentObject, ATDescriptions.DESC, arg1, arg2, ...)<br>  
 * </p>
 */
public class AuditTrailLogger {

	/**
	 * Holds only loggers created with an ID. This class never removes entries, so each ID can be
	 * registered once per JVM.
	 */
	private static Map<String,AuditTrailLogger> trailLoggers = 
		Collections.synchronizedMap(new HashMap<String,AuditTrailLogger>());
	private static final String ILLEGAL_ARG_MSG = "At least one of the required arguments is null";
	private static final String LOGGER_EXISTS = "Logger with the passed ID already exists";
	private AuditType auditType;
	private AuditSubtype auditSubtype;
	private String subSystem;
	private String userID;
	/**
	 * Stays null if the factory throws. Every log call is then dropped silently, while the
	 * shutdown-listener methods throw.
	 */
	private static IAuditTrailHandler handler;
	
	static{
		try{
			handler = AuditTrailHandlerFactory.getHandler();
		}catch(Exception e){
			Log.error(AuditTrailLogger.class.getName(), "static", 
			"Error getting audit trail handler. Auditing will be disabled", e);
		}
	}

	/**<p>
	 * Used to create the AuditTrailLogger instance and register it under the passed ID. 
	 * AuditType, AuditSubtype, SubSystem are saved and used for the log calls made afterwards.
	 * </p>
	 * 
	 * @param loggerID the Logger ID
	 * @param auditType the type from the AuditType enumeration. 
	 * @param auditSubtype the subtype from the AuditSubtype enumeration.
	 * @param subSystem Enumeration describing the subsystem eg: OMS, ROUTER etc
	 * @return an instance of the AuditTrailLogger
	 */
	public static AuditTrailLogger createLogger(String loggerID, AuditType auditType, 
		AuditSubtype auditSubtype, SubSystem subSystem){
		
		// Whitespace-only IDs are rejected the same as null ones.
		if(StringUtils.isNullOrWhitespace(loggerID)||
			auditType==null||auditSubtype==null||subSystem==null){
			throw new IllegalArgumentException(ILLEGAL_ARG_MSG);
		}
		
		AuditTrailLogger loggerToUse = null;
		// The check and the put must happen under one lock. The synchronized map alone would let
		// two threads both pass containsKey, and the later put would replace the first logger.
		synchronized(trailLoggers){
			if(trailLoggers.containsKey(loggerID)){
				throw new IllegalArgumentException(LOGGER_EXISTS);
			}
					
			// The enum's logical value is stored, so registered loggers always hold the subsystem
			// as a string.
			AuditTrailLogger logger = new AuditTrailLogger(auditType, auditSubtype, 
					subSystem.getLogicalValue());		
			trailLoggers.put(loggerID, logger);		
			loggerToUse=logger;
		}
		
		return loggerToUse;
	}
	
	/**<p>
	 * Used to create the AuditTrailLogger instance. AuditType, AuditSubtype, SubSystem are saved 
	 * and used for the log calls made afterwards.
	 * </p>
	 * 
	 * @param auditType the type from the AuditType enumeration. 
	 * @param auditSubtype the subtype from the AuditSubtype enumeration.
	 * @param subSystem Enumeration describing the subsystem eg: OMS, ROUTER etc
	 * @return an instance of the AuditTrailLogger
	 */
	public static AuditTrailLogger createLogger(AuditType auditType, 
		AuditSubtype auditSubtype, SubSystem subSystem){
		
		if(auditType==null||auditSubtype==null||subSystem==null){
			throw new IllegalArgumentException(ILLEGAL_ARG_MSG);
		}
		
		// Not registered, so getLogger() cannot find it, and the caller must keep the reference.
		AuditTrailLogger logger = new AuditTrailLogger(auditType, auditSubtype, 
			subSystem.getLogicalValue());
		
		return logger;
	}
	
	/**<p>
	 * Used to create the AuditTrailLogger instance and register it under the passed ID. 
	 * AuditType, AuditSubtype, SubSystem are saved and used for the log calls made afterwards.
	 * </p>
	 * 
	 * @param loggerID the Logger ID
	 * @param auditType the type from the AuditType enumeration. 
	 * @param auditSubtype the subtype from the AuditSubtype enumeration.
	 * @param subSystem Any value describing the subsystem eg: OMS, ROUTER etc
	 * @return an instance of the AuditTrailLogger
	 */
	public static AuditTrailLogger createLogger(String loggerID, AuditType auditType, 
		AuditSubtype auditSubtype, String subSystem){
		
		if(StringUtils.isNullOrWhitespace(loggerID)||
			auditType==null||auditSubtype==null||subSystem==null){
			throw new IllegalArgumentException(ILLEGAL_ARG_MSG);
		}

		AuditTrailLogger loggerToUse = null;
		synchronized(trailLoggers){
			if(trailLoggers.containsKey(loggerID)){
				throw new IllegalArgumentException(LOGGER_EXISTS);
			}
					
			AuditTrailLogger logger = new AuditTrailLogger(auditType, auditSubtype, 
					subSystem);		
			trailLoggers.put(loggerID, logger);		
			loggerToUse=logger;
		}
		
		return loggerToUse;
	}

	/**<p>
	 * Used to create the AuditTrailLogger instance. AuditType, AuditSubtype, SubSystem are saved 
	 * and used for the log calls made afterwards.
	 * </p>
	 * 
	 * @param auditType the type from the AuditType enumeration. 
	 * @param auditSubtype the subtype from the AuditSubtype enumeration.
	 * @param subSystem Any value describing the subsystem eg: OMS, ROUTER etc
	 * @return an instance of the AuditTrailLogger
	 */
	public static AuditTrailLogger createLogger(AuditType auditType, 
		AuditSubtype auditSubtype, String subSystem){
		
		if(auditType==null||auditSubtype==null||subSystem==null){
			throw new IllegalArgumentException(ILLEGAL_ARG_MSG);
		}
		
		AuditTrailLogger logger = new AuditTrailLogger(auditType, auditSubtype, 
				subSystem);
		
		return logger;
	}
	
	/**<p>
	 * Used to get the AuditTrailLogger instance for the passed logger ID
	 * </p>
	 * 
	 * @param loggerID the logger ID used to uniquely identify a logger instance.
	 * @return instance of AuditTrailLogger if it exists, else returns null.
	 */
	public static AuditTrailLogger getLogger(String loggerID){
		if(StringUtils.isNullOrWhitespace(loggerID)){
			throw new IllegalArgumentException(ILLEGAL_ARG_MSG);
		}
		
		// Returns null for an ID that was never registered, so chaining .log() onto it throws
		// NullPointerException.
		return trailLoggers.get(loggerID);
	}
		
	private AuditTrailLogger(AuditType auditType, AuditSubtype auditSubtype, String subSystem){
		this.auditType = auditType;
		this.auditSubtype = auditSubtype;
		this.subSystem = subSystem;
		// The user is captured once here. Every log call on this instance records this user, even
		// if the current user changes later.
		userID = AuditTrailUtils.getUserName();
	}

	/**<p>
	 * This method is used to log the Audit Trail message.
	 * </p>
	 * 
	 * @param reference the object the message refers to, can be null.
	 * @param parent the parent of the referenced object, can be null.
	 * @param message the message, formatted with messageParams when any are given.
	 * @param messageParams the parameters used in the message string.
	 */
	public void log(Object reference, Object parent, String message, Object... messageParams){
		// Only the message is checked here. Type, subtype and subsystem were null-checked when the
		// logger was created.
		if(StringUtils.isNullOrWhitespace(message)){
			throw new IllegalArgumentException(ILLEGAL_ARG_MSG);
		}

		sendMsgToHandler(userID, auditType, auditSubtype, subSystem, reference, 
			parent, message, messageParams);
	}
	
	/**<p>
	 * This method is used to log the Audit Trail message.
	 * This method uses the {@link ZConnection} class to retrieve the user id.
	 * </p>
	 * 
	 * @param auditType the type from the AuditType enumeration. 
	 * @param auditSubtype the subtype from the AuditSubtype enumeration.
	 * @param subSystem Enumeration describing the subsystem eg: OMS, ROUTER etc
	 * @param reference the object the message refers to, can be null.
	 * @param parent the parent of the referenced object, can be null.
	 * @param message the message, formatted with messageParams when any are given.
	 * @param messageParams the parameters used in the message string.
	 */
	public static void log(AuditType auditType, AuditSubtype auditSubtype, 
		SubSystem subSystem, Object reference, Object parent, String message, Object... messageParams){
		
		if(StringUtils.isNullOrWhitespace(message)||
			auditType==null||auditSubtype==null||subSystem==null){
			throw new IllegalArgumentException(ILLEGAL_ARG_MSG);
		}
		
		// Takes the user from the current ZConnection profile at call time, not from a logger
		// instance.
		String userID = ZConnection.getInstance().getUserProfile().getUserId();
		
		log(userID, auditType, auditSubtype, subSystem, reference, parent, message, messageParams);
	}
	
	/**<p>
	 * This method is used to log the Audit Trail message.<br>
	 * </p>
	 * 
	 * @param userID unique name under which user is logged onto the system.
	 * @param auditType the type from the AuditType enumeration. 
	 * @param auditSubtype the subtype from the AuditSubtype enumeration.
	 * @param subSystem Enumeration describing the subsystem eg: OMS, ROUTER etc
	 * @param reference the object the message refers to, can be null.
	 * @param parent the parent of the referenced object, can be null.
	 * @param message the message, formatted with messageParams when any are given.
	 * @param messageParams the parameters used in the message string.
	 */
	public static void log(String userID, AuditType auditType, AuditSubtype auditSubtype, 
		SubSystem subSystem, Object reference, Object parent, String message, Object... messageParams){
		
		if(StringUtils.isNullOrWhitespace(userID)||
			subSystem==null||StringUtils.isNullOrWhitespace(message)||
			auditType==null||auditSubtype==null){
			throw new IllegalArgumentException(ILLEGAL_ARG_MSG);
		}
		
		// Converting to the logical value routes every static path through the String overload,
		// which validates the arguments again.
		log(userID, auditType, auditSubtype, subSystem.getLogicalValue(), reference, 
			parent, message, messageParams);
	}
	
	/**<p>
	 * This method is used to log the Audit Trail message.
	 * This method uses the {@link ZConnection} class to retrieve the user id.
	 * </p>
	 * 
	 * @param auditType the type from the AuditType enumeration. 
	 * @param auditSubtype the subtype from the AuditSubtype enumeration.
	 * @param subSystem Any value describing the subsystem eg: OMS, ROUTER etc
	 * @param reference the object the message refers to, can be null.
	 * @param parent the parent of the referenced object, can be null.
	 * @param message the message, formatted with messageParams when any are given.
	 * @param messageParams the parameters used in the message string.
	 */
	public static void log(AuditType auditType, AuditSubtype auditSubtype, 
		String subSystem, Object reference, Object parent, String message, Object... messageParams){
		
		// Unlike the registered-logger path, a whitespace-only subsystem is rejected here.
		if(StringUtils.isNullOrWhitespace(subSystem)||
			StringUtils.isNullOrWhitespace(message)||
			auditType==null||auditSubtype==null){
			throw new IllegalArgumentException(ILLEGAL_ARG_MSG);
		}
		
		String userID = ZConnection.getInstance().getUserProfile().getUserId();
		
		log(userID, auditType, auditSubtype, subSystem, reference, parent, message, messageParams);
	}
	
	/**<p>
	 * This method is used to log the Audit Trail message.<br>
	 * </p>
	 * 
	 * @param userID unique name under which user is logged onto the system.
	 * @param auditType the type from the AuditType enumeration. 
	 * @param auditSubtype the subtype from the AuditSubtype enumeration.
	 * @param subSystem Any value describing the subsystem eg: OMS, ROUTER etc
	 * @param reference the object the message refers to, can be null.
	 * @param parent the parent of the referenced object, can be null.
	 * @param message the message, formatted with messageParams when any are given.
	 * @param messageParams the parameters used in the message string.
	 */
	public static void log(String userID, AuditType auditType, AuditSubtype auditSubtype, 
		String subSystem, Object reference, Object parent, String message, Object... messageParams){
		
		if(StringUtils.isNullOrWhitespace(userID)||
			auditType==null||auditSubtype==null||
			StringUtils.isNullOrWhitespace(subSystem)||
			StringUtils.isNullOrWhitespace(message)){
			throw new IllegalArgumentException(ILLEGAL_ARG_MSG);
		}
				
		sendMsgToHandler(userID, auditType, auditSubtype, subSystem, reference, 
			parent, message, messageParams);
	}

	/**<p>
	 * This adds an {@link IShutdownListener} instance to the handler. 
	 * </p>
	 * 
	 * @param shutdownListener instance of class which implements the {@link IShutdownListener} interface
	 */
	public static void addShutdownListener(IShutdownListener shutdownListener){
		
		// Throws instead of ignoring the call, unlike logging, so the caller knows the listener
		// was not registered.
		if(handler!=null){
			handler.addShutdownListener(shutdownListener);
		}else{
			throw new RuntimeException("AuditTrailHandler not found. Cannot register the shutdown listener.");
		}
	}
	
	/**<p>
	 * This removes an {@link IShutdownListener} instance from the handler. 
	 * </p>
	 * 
	 * @param shutdownListener the listener to remove
	 */
	public static void removeShutdownListener(IShutdownListener shutdownListener){
		if(handler!=null){
			handler.removeShutdownListener(shutdownListener);
		}else{
			throw new RuntimeException("AuditTrailHandler not found. Cannot unregister the shutdown listener.");
		}
	}
	
	
	/** Builds the ATMessage and passes it to the Audit Trail Handler; 
	 * does nothing when no handler is available.
	 */
	private static void sendMsgToHandler(String userID, AuditType auditType, 
		AuditSubtype auditSubtype, String subSystem, Object reference, Object parent, 
		String message, Object... messageParams){
		
		// Without a handler the message is dropped without any error.
		if(handler!=null){
			ATMessage atMsg = new ATMessage(userID, auditType, auditSubtype, subSystem);
				
			// UTC and local time come from one reading, so both fields hold the same instant.
			long currentTime = System.currentTimeMillis();
			atMsg.setUtcTime(currentTime);
			atMsg.setLocalTime(currentTime);
			
			if(reference!=null){
				ReferenceData refData = ReferenceUtils.getReferenceData(reference);
				atMsg.setReference(refData.getReference());
				// The reference type is optional. Without it, only the reference value is stored.
				if(refData.getReferenceType()!=null){
				  atMsg.setRefType(refData.getReferenceType().getLogicalValue());
				}
			}
			
			// Formatting happens only when parameters are given. Otherwise the message is stored
			// verbatim, including any placeholders.
			if(messageParams!=null&&messageParams.length>0){
					String stringMsg = AuditTrailUtils.getString(message, messageParams);
					atMsg.setMessage(stringMsg);
			}else{
					atMsg.setMessage(message);
			}
				
			if(parent!=null){		
				ReferenceData refData = ReferenceUtils.getReferenceData(parent);
				atMsg.setParent(refData.getReference());
				if(refData.getReferenceType()!=null){
				  atMsg.setParRefType(refData.getReferenceType().getLogicalValue());
				}
			}
			
			handler.log(atMsg);
		}
	}
}
