package com.aldavio.audittrail.data.save;

import java.io.Serializable;
import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.SQLInput;
import java.sql.SQLOutput;

/**
 * Implementation class of <code>SQLData</code> used for storing audit trail message to be saved in database.
 */
public class ATSqlArray implements SQLData, Serializable
{
    /**
     * Serial version UID
     */
    private static final long serialVersionUID = 1L;

    /**
     * UTC time for the audit message.
     */
    private String utcTime;

    /**
     * Local time for the audit message.
     */
    private String localTime;

    /**
     * User id.
     */
    private String userID;

    /**
     * Audit type.
     */
    private String auditType;

    /**
     * Audit sub type.
     */
    private String auditSubType;

    /**
     * Code of the sub system for the application.
     */
    private String subSystem;

    /**
     * Unique identifier for the audit trail entry.
     */
    private String reference;

    /**
     * Detailed audit information.
     */
    private String message;

    /**
     * Unique identifier of the parent.
     */
    private String parent;

    /**
     * Create an instance based on the specified values.
     *
     * @param utcTime      UTC time.
     * @param localTime    Local time.
     * @param userID       User id.
     * @param auditType    Audit type.
     * @param auditSubType Audit sub type.
     * @param subSystem    Sub system.
     * @param reference    Reference.
     * @param message      Message.
     * @param parent       Parent.
     */
    public ATSqlArray(String utcTime, String localTime, String userID, String auditType, String auditSubType,
                      String subSystem, String reference, String message, String parent)
    {
        // The arguments follow the token order of one audit line, from index 0 (utcTime) to index
        // 8 (parent), as saveInDB passes them.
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
     * Get the name of SQL Type
     *
     * @return name of the SQL type.
     *
     * @throws SQLException
     */
    public String getSQLTypeName() throws SQLException
    {
        // The driver matches each array element to the database object type with this name.
        return AuditTrailDBConstants.AUDIT_TYPE;
    }

    /**
     * Read from SQL
     *
     * @param stream   input stream with DB audit trail data
     * @param typeName name of the SQL type
     *
     * @throws SQLException
     */
    public void readSQL(SQLInput stream, String typeName) throws SQLException
    {
        // Reads must follow the same order as writeSQL, which is the attribute order of the
        // database type. A mismatch moves every value into the wrong attribute.
        utcTime = stream.readString();
        localTime = stream.readString();
        userID = stream.readString();
        auditType = stream.readString();
        auditSubType = stream.readString();
        subSystem = stream.readString();
        reference = stream.readString();
        message = stream.readString();
        parent = stream.readString();
    }

    /**
     * Write to SQL
     *
     * @param stream output stream with DB audit trail data
     *
     * @throws SQLException
     */
    public void writeSQL(SQLOutput stream) throws SQLException
    {
        // All nine values are written as strings, so the times reach the database as text in
        // whatever form the audit line carries.
        stream.writeString(utcTime);
        stream.writeString(localTime);
        stream.writeString(userID);
        stream.writeString(auditType);
        stream.writeString(auditSubType);
        stream.writeString(subSystem);
        stream.writeString(reference);
        stream.writeString(message);
        stream.writeString(parent);
    }
}
