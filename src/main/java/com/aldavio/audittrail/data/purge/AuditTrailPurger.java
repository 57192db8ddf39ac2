/*
 * Deletes old audit trail records by calling a database stored procedure with a UTC cutoff time
 * and reading an error message back from an out parameter. Only the single-date purge does any
 * work; the other two operations throw UnsupportedOperationException. A non-blank error message is
 * logged and rethrown as a RuntimeException, so the caller has to handle the failure.
 */
package com.aldavio.audittrail.data.purge;

import com.indigo.utils.Log;
import com.indigo.utils.StringUtils;
import com.aldavio.audittrail.AuditTrailDBConnection;
import com.aldavio.audittrail.data.save.AuditTrailDBConstants;
import com.aldavio.audittrail.utils.AuditTrailUtils;
import com.aldavio.utils.db.connection.IDBConnection;
import com.aldavio.utils.db.connection.param.InParameter;
import com.aldavio.utils.db.connection.param.ProcedureOutParameter;
import com.aldavio.utils.db.connection.result.ProcedureResult;

import java.sql.Types;
import java.util.Date;

/**
 * Default data purger for CoreTrader
 * 
 *
 */

public class AuditTrailPurger implements IAuditTrailDataPurger {

    public static final String CLASS_NAME = AuditTrailPurger.class.getName();
    
    @Override
    public void purgeAll() throws Exception {
        throw new UnsupportedOperationException("The operation is not supported yet");
    }

    @Override
    public void purge(Date startDate, Date endDate) throws Exception {
        throw new UnsupportedOperationException("The operation is not supported yet");
    }

    @Override
    public void purge(Date beforeDate) throws Exception {
        IDBConnection cachedConn = 
            AuditTrailDBConnection.getinstance().getCachedConnection();
        InParameter inParam = new InParameter();
        // The cutoff goes to the procedure as a formatted UTC string at parameter index 1, not as
        // a Date.
        String deleteDate = AuditTrailUtils.getFormattedUTCTime(beforeDate.getTime());
        //Set the purge data in the IN Parameter
        inParam.add(1, deleteDate);
        ProcedureOutParameter outParams = new ProcedureOutParameter();
        // add error message
        outParams.add(2, Types.VARCHAR);
        Log.notice(CLASS_NAME, "purge", "Deleting all the records before "+ deleteDate + " UTC.");
        ProcedureResult procResult = cachedConn.executePrepareCall(
                AuditTrailDBConstants.PURGE_CALL, inParam, outParams);
        // A null result skips the error check, so the success notice is still logged when the call
        // returns nothing.
        if (procResult != null) {
            // Index 2 matches the VARCHAR out parameter registered above.
            String errorMessage = (String)procResult.get(2);
            if (!StringUtils.isNullOrWhitespace(errorMessage)) {
                Log.warning(CLASS_NAME, "purge","Deleting Audit Trail Records "
                        + "failed because of following" 
                        +"reason - "+ errorMessage);
                throw new RuntimeException(errorMessage);
            }
        } 
        Log.notice(CLASS_NAME, "purge", "Deletion of records successful.");
    }
}
