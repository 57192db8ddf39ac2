/*
 * Holds one audit-trail record and renders it as a single delimited line in two ways. toString
 * appends raw field values. getFormattedMessage formats Long timestamps through AuditTrailUtils,
 * writes the logical values of the type and subtype enums, and joins each reference with its
 * reference type. Both pass the message through AuditTrailUtils.encodeCRLF. The full constructor
 * fills the content fields, while the short one sets only user, type, subtype and subsystem and
 * leaves the rest to setters.
 */
package com.aldavio.audittrail.data;

import com.aldavio.audittrail.utils.AuditTrailConstants;
import com.aldavio.audittrail.utils.AuditTrailUtils;

import java.io.Serializable;

public class ATMessage implements Serializable{

	private static final long serialVersionUID = 8389846237784182166L;
	/**
	 * Declared as Object, so a caller may pass a Long, which getFormattedMessage formats via
	 * AuditTrailUtils, or any other object, which is appended as is.
	 */
	private Object utcTime; //long
	private Object localTime; //long
	/**
	 * Set only through its setter, and written by neither output method.
	 */
	private long recordNumber;
	private String userID;
	private AuditType auditType;
	private AuditSubtype auditSubType;
	private String subSystem;
	private String reference;
	private String message;
	private String parent;
	/**
	 * Neither constructor sets refType or parRefType. They stay null unless set, and toString then
	 * prints "null" for them.
	 */
	private String refType;
	private String parRefType;
	
	public ATMessage(Object utcTime, Object localTime, String userID, AuditType auditType, AuditSubtype auditSubType, String subSystem, String reference, String message, String parent)
	{
		this.utcTime = utcTime;
		this.localTime = localTime;
		this.userID = userID;
		this.auditType = auditType;
		this.auditSubType = auditSubType;
		this.subSystem = subSystem;
		this.reference = reference;
		this.message = message;
		this.parent = parent;
	}
	
	/**
	 * Times, reference, message, parent and both reference types stay null until their setters are
	 * called.
	 */
	public ATMessage (String userID, AuditType auditType, AuditSubtype auditSubType, String subSystem) 
	{
		this.userID = userID;
		this.auditType = auditType;
		this.auditSubType = auditSubType;
		this.subSystem  = subSystem;
	}
	
	
	
	public Object getUtcTime() {
		return utcTime;
	}
	public void setUtcTime(Object utcTime) {
		this.utcTime = utcTime;
	}
	public Object getLocalTime() {
		return localTime;
	}
	/**
	 * Takes a primitive long, unlike setUtcTime, so the stored value is always a boxed Long that
	 * getFormattedMessage will format.
	 */
	public void setLocalTime(long localTime) {
		this.localTime = localTime;
	}
	public long getRecordNumber() {
		return recordNumber;
	}
	public void setRecordNumber(long recordNumber) {
		this.recordNumber = recordNumber;
	}
	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public AuditType getAuditType() {
		return auditType;
	}
	public void setAuditType(AuditType auditType) {
		this.auditType = auditType;
	}
	public AuditSubtype getAuditSubType() {
		return auditSubType;
	}
	public void setAuditSubType(AuditSubtype auditSubType) {
		this.auditSubType = auditSubType;
	}
	public String getSubSystem() {
		return subSystem;
	}
	public void setSubSystem(String subSystem) {
		this.subSystem = subSystem;
	}
	public String getReference() {
		return reference;
	}
	public void setReference(String reference) {
		this.reference = reference;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getParent() {
		return parent;
	}
	public void setParent(String parent) {
		this.parent = parent;
	}
	public String getRefType() {
		return refType;
	}
	public void setRefType(String refType) {
		this.refType = refType;
	}
	public String getParRefType() {
		return parRefType;
	}
	public void setParRefType(String parRefType) {
		this.parRefType = parRefType;
	}

	/**
	 * refType follows reference directly here, whereas getFormattedMessage folds each reference
	 * type into a combined reference string. Unlike that method, there is no trailing delimiter,
	 * and null fields print as "null".
	 */
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		
		builder.append(utcTime);
		builder.append(AuditTrailConstants.DELIMITER);
		builder.append(localTime);
		builder.append(AuditTrailConstants.DELIMITER);
		builder.append(userID);
		builder.append(AuditTrailConstants.DELIMITER);
		builder.append(auditType);
		builder.append(AuditTrailConstants.DELIMITER);
		builder.append(auditSubType);
		builder.append(AuditTrailConstants.DELIMITER);
		builder.append(subSystem);
		builder.append(AuditTrailConstants.DELIMITER);
		builder.append(reference);
		builder.append(AuditTrailConstants.DELIMITER);
		builder.append(refType);
		builder.append(AuditTrailConstants.DELIMITER);
		builder.append(AuditTrailUtils.encodeCRLF(message));
		builder.append(AuditTrailConstants.DELIMITER);
		builder.append(parent);
		builder.append(AuditTrailConstants.DELIMITER);
		builder.append(parRefType);
		
		return builder.toString();
	}
	
	/**
	 * auditType and auditSubType must be non-null, because getLogicalValue is called on them
	 * directly. The result ends with a delimiter after the parent reference. Example: with utcTime
	 * set to a Long, the first column is AuditTrailUtils' formatted UTC text, not the raw number.
	 */
	public String getFormattedMessage()
	{
		StringBuilder builder = new StringBuilder();
		
		if (utcTime instanceof Long) {
			builder.append( AuditTrailUtils.getFormattedUTCTime((Long)utcTime));
		} 
		else {
			builder.append(utcTime);
		}
		
		builder.append(AuditTrailConstants.DELIMITER);
		
		if (localTime instanceof Long) {
		builder.append( AuditTrailUtils.getFormattedLocalTime((Long)localTime));
		} 
		else 
		{
			builder.append( localTime);
		}
		builder.append(AuditTrailConstants.DELIMITER);
		builder.append(userID);
		builder.append(AuditTrailConstants.DELIMITER);
		builder.append(auditType.getLogicalValue());
		builder.append(AuditTrailConstants.DELIMITER);
		builder.append(auditSubType.getLogicalValue());
		builder.append(AuditTrailConstants.DELIMITER);
		builder.append(subSystem);
		builder.append(AuditTrailConstants.DELIMITER);
		builder.append(AuditTrailUtils.buildReferenceString(reference, refType));
		builder.append(AuditTrailConstants.DELIMITER);
		// Encoding runs before truncation, so the length limit applies to the already encoded
		// text.
		builder.append(AuditTrailUtils.truncateMessageTo4k(AuditTrailUtils.encodeCRLF(message)));
		builder.append(AuditTrailConstants.DELIMITER);
		builder.append(AuditTrailUtils.buildReferenceString(parent,parRefType));
		builder.append(AuditTrailConstants.DELIMITER);
		return builder.toString();
	}
	
	
}
