package com.aldavio.audittrail.backup;

import com.aldavio.audittrail.data.ATMessage;

import java.util.List;

/**
 * This interface provides methods that will be used while backing up and loading data for an instance
 * which generates the audit trail data.
 * 
 * 
 */
public interface IAuditTrailBackupHandler {

	/**
	 * This method will be used for backing up the list of objects of type {@link ATMessage}.
	 * <p>
	 * 
	 * Implementations of this method has to provide a means to serialize a object taken from a 
	 * list of {@link ATMessage}s and store in a location where it can be taken back and loaded
	 * to the handler, in the event of a failure. {@link #loadBackupData()} will be used for
	 * retrieving the backed up data.
	 * <p>
	 * 
	 * @param messagesToBackup
	 * List of objects of type {@link ATMessage} that are to be backed up.
	 * 
	 * @throws Exception
	 * <ul>
	 * <li> an IOexceptionin case of issues while writing data to some output stream</li>
	 * 
	 * </ul>
	 */
	public void backup(List<ATMessage> messagesToBackup) throws Exception;

	/**
	 * This method will be used for loading back the data that was stored using the method 
	 * {@link #backup(List)}. 
	 * <p>
	 * 
	 * Implementations of this method has to provide a means to read a serialized object from
	 * a place where it was written using {@link #backup(List)}.  
	 * 
	 * @throws Exception
	 * <ul>
	 * <li> an IOexceptionin case of issues while reading data from some input stream</li>
	 * 
	 * </ul>
	 */
	public void loadBackupData() throws Exception;

}
