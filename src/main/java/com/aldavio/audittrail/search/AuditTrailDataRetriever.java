/*
 * Runs the audit-trail search stored procedure and turns the rows it returns into ATMessage
 * objects. connect() takes a cached connection once and keeps it. getData then binds the query
 * bean's criteria as positional input parameters, using the static column-to-index map. It calls
 * the procedure, raises an error if the procedure reports one, and maps each cursor row into a
 * message. disconnect() only resets the flag, so getData keeps using the stored connection after
 * it.
 */
package com.aldavio.audittrail.search;

import com.indigo.utils.Log;
import com.indigo.utils.StringUtils;
import com.aldavio.audittrail.AuditTrailDBConnection;
import com.aldavio.audittrail.data.ATMessage;
import com.aldavio.audittrail.data.AuditSubtype;
import com.aldavio.audittrail.data.AuditType;
import com.aldavio.audittrail.data.save.AuditTrailDBConstants;
import com.aldavio.audittrail.gui.ColumnNames;
import com.aldavio.audittrail.utils.AuditTrailUtils;
import com.aldavio.audittrail.utils.ReferenceData;
import com.aldavio.utils.db.connection.IDBConnection;
import com.aldavio.utils.db.connection.param.CursorResultParameter;
import com.aldavio.utils.db.connection.param.InParameter;
import com.aldavio.utils.db.connection.param.ProcedureOutParameter;
import com.aldavio.utils.db.connection.result.CursorResult;
import com.aldavio.utils.db.connection.result.ProcedureResult;
import com.aldavio.utils.db.connection.result.ResultIterator;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.sql.TIMESTAMP;

/**
 * AuditTrailDataRetriever to retrieve data from database based on the search
 * criteria set.
 * 
 */
public class AuditTrailDataRetriever implements IAuditTrailDataRetriever {

  /**
   * Stays null until connect() runs; getData checks for null and returns an empty list in that
   * case.
   */
  private IDBConnection dbConnection;

  private static final String OPER_COL = "Operator";
  private static final String INDEX_SZ_COL = "IndexSize";
  private static final String INDEX_COL = "INDEX_COL";

  /**
   * Maps a logical column name to the positional parameter index of the search call. The inputs
   * occupy 2 to 13, because index 1 is the result cursor and 14 the error-message out-parameter,
   * both bound further down. The map is filled once in the static block and only read afterwards.
   */
  private static final Map<String, Integer> colsAndDBIndexes = new HashMap<String, Integer>();

  private static final String CLASS_NAME = AuditTrailDataRetriever.class.getName();
  /**
   * connect() is synchronized but disconnect() is not, so volatile lets connect() see the reset
   * made by disconnect() on another thread.
   */
  private volatile boolean isConnected = false;

  static {
    colsAndDBIndexes.put(OPER_COL, 2);
    colsAndDBIndexes.put(ColumnNames.UTC.getLogicalValue(), 3);
    colsAndDBIndexes.put(ColumnNames.LOCAL.getLogicalValue(), 4);
    colsAndDBIndexes.put(ColumnNames.USERID.getLogicalValue(), 5);
    colsAndDBIndexes.put(ColumnNames.AUDIT_TYPE.getLogicalValue(), 6);
    colsAndDBIndexes.put(ColumnNames.AUDIT_SUBTYPE.getLogicalValue(), 7);
    colsAndDBIndexes.put(ColumnNames.SUBSYSTEM.getLogicalValue(), 8);
    colsAndDBIndexes.put(ColumnNames.ACTION.getLogicalValue(), 9);
    colsAndDBIndexes.put(ColumnNames.REFERENCE.getLogicalValue(), 10);
    colsAndDBIndexes.put(ColumnNames.PARENT.getLogicalValue(), 11);
    colsAndDBIndexes.put(INDEX_SZ_COL, 12);
    colsAndDBIndexes.put(INDEX_COL, 13);
  }

  /**
   * Establishes connection with the Database.
   * 
   */
  public synchronized void connect() throws Exception {
    // Repeated calls reuse the first connection; a new cached connection is fetched only after
    // disconnect() has reset the flag.
    if (!isConnected) {
      dbConnection = AuditTrailDBConnection.getinstance().getCachedConnection();
      isConnected = true;
    }
  }

  /**
   * Disconnects from database.
   * 
   */
  public void disconnect() throws Exception {
    // dbConnection is left as it is, so getData still works after this call.
    isConnected = false;
  }

  /**
   * Fetches Audit trail data from database based on the Search parameters set
   * on queryBean.
   * 
   */
  @SuppressWarnings("unchecked")
  public List<ATMessage> getData(AuditTrailQueryBean bean) throws Exception {
    List<ATMessage> messages = new ArrayList<ATMessage>();
    Map<String, Map<Operator, List<String>>> columnNameToValues = bean
        .getColumnNameToValues();
    
    // If connect() never ran, no query is made and the empty list is returned.
    if(dbConnection != null) {
      String searchString = "Search Query is - Logical Operator: %s , is UTC : %s , "
          + "Date : %s , UserID : %s , AuditType : %s , Audit SubType : %s , "
          + "SubSystem : %s , Action : %s , Reference : %s , Parent : %s , Index : %s , IndexSize : %s";
      ProcedureResult procResult = null;
  
      InParameter inParameter = new InParameter();
      String operator = bean.getLogicalOperator();
      inParameter.add(colsAndDBIndexes.get(OPER_COL), operator);
  
      boolean isUTC = bean.isUTC();
      String dateString = AuditTrailUtils.buildDateParameter(bean.getStartDate(),
          bean.getEndDate());
      // A null or blank date range becomes "", so the date slot always receives a non-null string.
      if (StringUtils.isNullOrWhitespace(dateString)) {
        dateString = "";
      }
  
      String utcCol = ColumnNames.UTC.getLogicalValue();
      String localCol = ColumnNames.LOCAL.getLogicalValue();
  
      // Both date slots are first given "" so that the slot not chosen still has a value. The slot
      // chosen by isUTC is then added a second time with the date string.
      inParameter.add(colsAndDBIndexes.get(utcCol), "");
      inParameter.add(colsAndDBIndexes.get(localCol), "");
      if (isUTC) {
        inParameter.add(colsAndDBIndexes.get(utcCol), dateString);
      }
      else {
        inParameter.add(colsAndDBIndexes.get(localCol), dateString);
      }
  
      String userIDCol = ColumnNames.USERID.getLogicalValue();
      // Each criterion column passes its Operator-to-values map through
      // getSearchParameterInDBFormat. That map may be null when the bean holds no criteria for the
      // column.
      String userIDString = AuditTrailUtils.getSearchParameterInDBFormat(columnNameToValues
          .get(userIDCol));
      inParameter.add(colsAndDBIndexes.get(userIDCol), userIDString);
  
      String auditTypeCol = ColumnNames.AUDIT_TYPE.getLogicalValue();
      String auditTypeString = AuditTrailUtils
          .getSearchParameterInDBFormat(columnNameToValues.get(auditTypeCol));
      inParameter.add(colsAndDBIndexes.get(auditTypeCol), auditTypeString);
  
      String auditSubTypeCol = ColumnNames.AUDIT_SUBTYPE.getLogicalValue();
      String auditSubTypeString = AuditTrailUtils
          .getSearchParameterInDBFormat(columnNameToValues.get(auditSubTypeCol));
      inParameter.add(colsAndDBIndexes.get(auditSubTypeCol), auditSubTypeString);
  
      String subSysCol = ColumnNames.SUBSYSTEM.getLogicalValue();
      String subSysString = AuditTrailUtils.getSearchParameterInDBFormat(columnNameToValues
          .get(subSysCol));
      inParameter.add(colsAndDBIndexes.get(subSysCol), subSysString);
  
      String actionCol = ColumnNames.ACTION.getLogicalValue();
      String actionString = AuditTrailUtils.getSearchParameterInDBFormat(columnNameToValues
          .get(actionCol));
      inParameter.add(colsAndDBIndexes.get(actionCol), actionString);
  
      String refCol = ColumnNames.REFERENCE.getLogicalValue();
      String refString = AuditTrailUtils
          .getSearchParameterInDBFormat(columnNameToValues.get(refCol));
      inParameter.add(colsAndDBIndexes.get(refCol), refString);
  
      String parentCol = ColumnNames.PARENT.getLogicalValue();
      String parentString = AuditTrailUtils.getSearchParameterInDBFormat(columnNameToValues
          .get(parentCol));
      inParameter.add(colsAndDBIndexes.get(parentCol), parentString);
      
      // Slot 12 receives the batch size and slot 13 the index. The log call below passes them in
      // the reverse order to match the "Index … IndexSize" order of its format string.
      inParameter.add(colsAndDBIndexes.get(INDEX_SZ_COL), bean.getBatchSize());
      inParameter.add(colsAndDBIndexes.get(INDEX_COL), bean.getIndex());
      
  
      // The twelve arguments fill the twelve %s placeholders of searchString in order.
      Log.notice(CLASS_NAME,
          "getData",
          AuditTrailUtils.getString(searchString,
              operator,
              String.valueOf(isUTC),
              dateString,
              userIDString,
              auditTypeString,
              auditSubTypeString,
              subSysString,
              actionString,
              refString,
              parentString,
              String.valueOf(bean.getIndex()),
              String.valueOf(bean.getBatchSize())));
      // The procedure's first out-parameter is a cursor whose columns 1 to 9 are read. Parameter
      // 14 returns a VARCHAR error message, which is empty when the search succeeded.
      ProcedureOutParameter procedureOutParameter = new ProcedureOutParameter();
      CursorResultParameter cursorResultParam = new CursorResultParameter();
      cursorResultParam.add(1);
      cursorResultParam.add(2);
      cursorResultParam.add(3);
      cursorResultParam.add(4);
      cursorResultParam.add(5);
      cursorResultParam.add(6);
      cursorResultParam.add(7);
      cursorResultParam.add(8);
      cursorResultParam.add(9);
      procedureOutParameter.addCursor(1, cursorResultParam);
      procedureOutParameter.add(14, Types.VARCHAR);

      // Only the procedure call is timed; the row mapping below is not included.
      long startT = System.currentTimeMillis();
      // Invoke search data procedure.
      procResult = dbConnection.executePrepareCall(
          AuditTrailDBConstants.SEARCH_CALL,
          inParameter, procedureOutParameter);
      Log.debug(CLASS_NAME, "getData", "Time taken to fetch data is " + (System.currentTimeMillis() - startT) + "ms.");
      
      if (procResult != null) {
        // A non-blank error message aborts the search with a RuntimeException. No rows are read in
        // that case, even if the cursor holds some.
        String errorMessage = (String) procResult.get(14);
        if (!StringUtils.isNullOrWhitespace(errorMessage)) {
          Log.notice(
              this.getClass().getName(),
              "getData",
              "Search query failed with the reason - "
                  + errorMessage);
          throw new RuntimeException(errorMessage);
        }
        ResultIterator<CursorResult> cursorResultIterator = procResult
            .getCursorResultIterator(1);
  
        CursorResult cursorResult;
        while (cursorResultIterator.hasNext()) {
  
          cursorResult = cursorResultIterator.next();
          // Columns 1 and 2 are Oracle TIMESTAMP values, turned into epoch milliseconds and then
          // formatted. Both the UTC and the local column go through getFormattedLocalTime. A null
          // timestamp column throws a NullPointerException here.
          String utcTime = AuditTrailUtils.getFormattedLocalTime(((TIMESTAMP) cursorResult
              .get(1)).timestampValue().getTime());
          String localTime = AuditTrailUtils
              .getFormattedLocalTime(((TIMESTAMP) cursorResult
                  .get(2)).timestampValue()
                  .getTime());
          String userID = cursorResult.getString(3);
          String auditType = cursorResult.getString(4);
          String auditSubType = cursorResult.getString(5);
          String subSystem = cursorResult.getString(6);
          String reference = cursorResult.getString(7);
          String message = cursorResult.getString(8);
          String parent = cursorResult.getString(9);
          // The reference and parent strings are split into a reference value and an optional
          // reference type. Only the value goes into the constructor; the type is set separately
          // below.
          ReferenceData refData = AuditTrailUtils.stripReferenceType(reference);
          ReferenceData parentRefData = AuditTrailUtils.stripReferenceType(parent);
          AuditType aType = AuditTrailUtils.extractAuditType(auditType);
          AuditSubtype subType = AuditTrailUtils.extractAuditSubtype(auditSubType);
          // The message text is passed through decodeCRLF, and a null or blank result is stored as
          // "".
          String decodedMsg = AuditTrailUtils.decodeCRLF(message);
          if (StringUtils.isNullOrWhitespace(decodedMsg)) {
            decodedMsg = "";
          }
          ATMessage atMsg = new ATMessage(utcTime,
              localTime,
              userID,
              aType,
              subType,
              subSystem,
              refData.getReference(),
              decodedMsg,
              parentRefData.getReference());
          // A reference type is set on the message only when one was found; otherwise the field
          // keeps whatever the ATMessage constructor leaves there.
          if (refData.getReferenceType() != null) {
            atMsg.setRefType(refData.getReferenceType().getLogicalValue());
          }
          if (parentRefData.getReferenceType() != null) {
            atMsg.setParRefType(parentRefData.getReferenceType().getLogicalValue());
          }
          messages.add(atMsg);
        }
      }
    }
    // Messages come back in cursor order. The list is empty when there is no connection, no
    // procedure result, or no rows.
    return messages;
  }
}
