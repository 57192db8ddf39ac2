/*
 * Static helpers shared by the audit trail. They format timestamps and messages and parse a
 * delimited audit record back into an ATMessage. They encode line breaks and quotes as SQL chr()
 * splices and reverse that, build search and date parameters for database queries, and pack or
 * unpack type=reference strings. The extract methods map a stored logical value back to its enum
 * constant and are used by the parser and by stripReferenceType. Other helpers derive a
 * timestamped log file name and the current user name from the running process type.
 */
package com.aldavio.audittrail.utils;

import com.indigo.sahara.communicator.ZConnection;
import com.indigo.utils.Directory;
import com.indigo.utils.Log;
import com.aldavio.audittrail.data.ATMessage;
import com.aldavio.audittrail.data.AuditSubtype;
import com.aldavio.audittrail.data.AuditType;
import com.aldavio.audittrail.data.ReferenceType;
import com.aldavio.audittrail.data.SubSystem;
import com.aldavio.audittrail.search.Operator;
import com.aldavio.base.AldavioProcess;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;

public class AuditTrailUtils implements AuditTrailConstants {

    /**
     * Closes the current quoted SQL literal, concatenates chr(10) and chr(13), and reopens the
     * literal, so a line break survives inside a quoted string.
     */
    private static final String ENCODE_10_13 = "\' || chr(10) || chr(13) || \'";

    /**
     * Same splice for chr(39), a single quote, so a quote in the text cannot end the literal.
     */
    private static final String ENCODE_39 = "\' || chr(39) || \'";


    /**
     * Equivalent to String.format with the default locale; the local variable named formatter
     * shadows the date pattern constant of the same name. A pattern that does not match its
     * arguments throws an IllegalFormatException.
     */
    public static String getString(String message, Object... messageParams) {
        StringBuilder sb = new StringBuilder();
        Formatter formatter = new Formatter(sb, Locale.getDefault());
        formatter.format(message, messageParams);
        formatter.close();
        return sb.toString();
    }


    /**
     * Both time methods use the formatter pattern constant; this one renders in UTC and the next
     * one in the JVM default time zone.
     */
    public static String getFormattedUTCTime(long time) {
        return DateFormatUtils.formatUTC(time, formatter);
    }

    public static String getFormattedLocalTime(long time) {
         return DateFormatUtils.format(time, formatter);
    }

     /**
      * Lists logical values in the enum's declaration order; the next two methods do the same for
      * audit subtypes and audit types.
      */
     public static List<String> getAvailableSubSystem() {

         SubSystem[] allSubSystems = SubSystem.values();
         List<String> availableSubSystems = new ArrayList<String>();
         for(SubSystem subSystem : allSubSystems) {
             availableSubSystems.add(subSystem.getLogicalValue());
         }

         return availableSubSystems;
     }

     public static List<String> getAvailableAuditSubTypes() {

         AuditSubtype[] allAuditSubtype = AuditSubtype.values();
         List<String> availableAuditSubtype = new ArrayList<String>();
         for(AuditSubtype auditSubtype : allAuditSubtype) {
             availableAuditSubtype.add(auditSubtype.getLogicalValue());
         }

         return availableAuditSubtype;
     }

     public static List<String> getAvailableAuditTypes() {

         AuditType[] allAuditTypes = AuditType.values();
         List<String> availableAuditTypes = new ArrayList<String>();
         for(AuditType auditType : allAuditTypes) {
             availableAuditTypes.add(auditType.getLogicalValue());
         }

         return availableAuditTypes;
     }


     /**
      * Expects at least nine fields in this order: UTC date, local date, user, type, subtype,
      * subsystem, reference, message, parent. A field equal to NULL_STRING becomes null. Any
      * failure, such as too few fields or a null record, is logged and null is returned. An
      * unrecognised type or subtype value gives a null enum inside the message rather than a
      * failure.
      */
     public static ATMessage getATMessage(String message) {
         ATMessage atMessage = null;
         try {
            // Preserving all tokens keeps empty fields in place, so adjacent delimiters do not
            // shift the later fields.
            String[] atParts = StringUtils.splitByWholeSeparatorPreserveAllTokens(message, DELIMITER);
            String utcDate = atParts[0];
            String localDate = atParts[1];
            String userID = atParts[2];
            AuditType aType = extractAuditType(atParts[3]);
            AuditSubtype aSubType = extractAuditSubtype(atParts[4]);
            String subSystem = atParts[5];
            String reference = (!NULL_STRING.equals(atParts[6])) ? atParts[6] : null;
            // The file holds the message CR/LF-encoded; it is decoded so that it is not encoded twice.
            String msg = (!NULL_STRING.equals(atParts[7])) ? decodeCRLF(atParts[7]) : null;
            String parent = (!NULL_STRING.equals(atParts[8])) ? atParts[8] : null;

            atMessage = new ATMessage(utcDate, localDate, userID, aType, aSubType, subSystem, reference, msg, parent);
         } catch (Exception e) {
             Log.error(AuditTrailUtils.class.getName(), "getATMessage", e);
         }

         return atMessage;
     }


     /**
      * Returns null for null or whitespace-only input, so blank text is not kept.
      */
     public static String encodeCRLF(String string) {
         if (!com.indigo.utils.StringUtils.isNullOrWhitespace(string)) {
             final StringBuilder sb = new StringBuilder();

             boolean containsEscapeCharacter = false;

             // A first pass looks for any newline, carriage return or quote; if there is none, the
             // string is copied unchanged.
             for (int i = string.length() - 1; i >= 0; i--) {
                 char c = string.charAt(i);
                 if (c == '\n' || c == '\r' || c == '\'') {
                     containsEscapeCharacter = true;
                     break;
                 }
             }

             if (containsEscapeCharacter) {
                 final int LENGTH = string.length();

                 for (int i = 0; i < LENGTH; i++) {
                     char ch = string.charAt(i);

                     switch (ch) {
                         // A CR/LF pair in either order is consumed as one break, so a\r\nb
                         // becomes a, one ENCODE_10_13, then b.
                         case '\n':
                             if (i < LENGTH - 1) {
                                 final char nextCh = string.charAt(i+1);
                                 if (nextCh == '\r') {
                                     i++;
                                 }
                             }
                             sb.append(ENCODE_10_13);
                             break;
                         case '\r':
                             if (i < LENGTH - 1) {
                                 final char nextCh = string.charAt(i+1);
                                 if (nextCh == '\n') {
                                     i++;
                                 }
                             }
                             sb.append(ENCODE_10_13);
                             break;
                         case '\'':
                             sb.append(ENCODE_39);
                             break;
                         default:
                             sb.append(ch);
                     }
                 }

             } else {
                 sb.append(string);
             }

             return sb.toString();
         }
         return null;
     }

    public static String decodeCRLF(String string) {
        if (!com.indigo.utils.StringUtils.isNullOrWhitespace(string)) {
            // Each encoded break becomes the platform line separator, so a pair encoded from \r\n
            // comes back as \n where that is the separator. Whitespace-only input returns null.
            String newString = string.replace(ENCODE_10_13, System.getProperty("line.separator"));
            return newString.replace(ENCODE_39, "\'");
        }
        return null;
    }

    public static void createDirIfAbsent(String dirToCreate) throws Throwable {
        Directory.mkdir(dirToCreate);
    }

    /**
     * Joins one segment per operator with ':' in the map's key iteration order. A value-taking
     * operator gives its SQL value followed by the parenthesised value list, e.g. EQUAL_TO with
     * [ab] yields getSqlValue() then (''AB''). IS_NOT_NULL gives only its SQL value. An operator
     * with a null or empty list, or one not handled, still adds its ':' but no text. A null map
     * gives an empty string.
     */
    public static String getSearchParameterInDBFormat(Map<Operator, List<String>> operatorAndValues) {

        StringBuilder stringToRet = new StringBuilder();

        if (operatorAndValues != null) {
            Set<Operator> allOperators = operatorAndValues.keySet();
            boolean firstOperator = true;

            for (Operator operator : allOperators) {
                List<String> values = operatorAndValues.get(operator);

                if (!firstOperator) {
                    stringToRet.append(":");
                } else {
                    firstOperator = false;
                }

                switch (operator) {

                    case EQUAL_TO:
                    case LIKE:
                    case NOT_EQUAL_TO:
                        if (values != null && !values.isEmpty()) {
                            stringToRet.append(operator.getSqlValue()).
                                    append(OPENING_PARANTHESIS).append(parseValues(values)).append(CLOSING_PARANTHESIS);
                        }
                        break;
                    case IS_NOT_NULL:
                        stringToRet.append(operator.getSqlValue());
                        break;
                    default:
                        break;
                }
            }
        }
        return stringToRet.toString();
    }


    /**
     * Each value is uppercased, its quotes are doubled twice, and it is wrapped in two-quote
     * pairs; the values are then comma-joined, so c'd becomes ''C''''D''. Cutting at the last
     * comma drops the trailing separator, so the list must be non-empty, as the only caller
     * ensures.
     */
    private static String parseValues(List<String> values) {
        StringBuilder stringToRet = new StringBuilder();
        if (values != null) {
            for (String value : values) {
                stringToRet.append(VALUE_ENCLOSER_TYPE_TWO).append(value.replace(VALUE_ENCLOSER, VALUE_ENCLOSER_TYPE_TWO + VALUE_ENCLOSER_TYPE_TWO).toUpperCase()).append(VALUE_ENCLOSER_TYPE_TWO).append(VALUE_SEPARATOR);
            }
        }
        return stringToRet.substring(0, stringToRet.lastIndexOf(VALUE_SEPARATOR));
    }

    /**
     * Produces type=reference. A blank type omits the prefix and '=', and a blank reference leaves
     * just type=. stripReferenceType reverses this.
     */
    public static String buildReferenceString(String reference, String referenceType) {

        StringBuilder valToReturn = new StringBuilder();

        if (!com.indigo.utils.StringUtils.isNullOrWhitespace(referenceType)) {
            valToReturn.append(referenceType).append(REF_SEPERATOR);
        }

        if (!com.indigo.utils.StringUtils.isNullOrWhitespace(reference)) {
            valToReturn.append(reference);
        }
        return valToReturn.toString();
    }

    /**
     * Exact, case-sensitive match on the logical value; blank input or no match gives null. The
     * two following methods work the same way for subtypes and reference types.
     */
    public static AuditType extractAuditType(String logicalVal) {

        AuditType atToReturn = null;

        if (!com.indigo.utils.StringUtils.isNullOrWhitespace(logicalVal)) {

            AuditType[] allAuditTypes = AuditType.values();

            for (AuditType auditType : allAuditTypes) {
                if (logicalVal.equals(auditType.getLogicalValue())) {
                    atToReturn = auditType;
                    break;
                }
            }
        }
        return atToReturn;
    }

    public static AuditSubtype extractAuditSubtype(String logicalVal) {

        AuditSubtype astToReturn = null;

        if (!com.indigo.utils.StringUtils.isNullOrWhitespace(logicalVal)) {

            AuditSubtype[] allAuditSubTypes = AuditSubtype.values();

            for (AuditSubtype auditSubType : allAuditSubTypes) {
                if (logicalVal.equals(auditSubType.getLogicalValue())) {
                    astToReturn = auditSubType;
                    break;
                }
            }
        }
        return astToReturn;
    }

    public static ReferenceType extractReferenceType(String logicalVal) {

        ReferenceType refTypeToRet = null;

        if (!com.indigo.utils.StringUtils.isNullOrWhitespace(logicalVal)) {

            ReferenceType[] allRefType = ReferenceType.values();

            for (ReferenceType refType : allRefType) {
                if (logicalVal.equals(refType.getLogicalValue())) {
                    refTypeToRet = refType;
                    break;
                }
            }
        }
        return refTypeToRet;
    }

    /**
     * Null or empty input gives a null type and an empty reference. With limit -1 trailing empty
     * parts are kept, so X= gives the reference ''. Without '=' the whole string is the reference
     * and the type is null. Otherwise the text between the first and second '=' is the reference.
     */
    public static ReferenceData stripReferenceType(String reference) {

        if (com.indigo.utils.StringUtils.isNullOrEmpty(reference)) {
            return new ReferenceData(null, "");
        }

        String[] val = reference.split(REF_SEPERATOR, -1);

        if (val.length > 1) {
            return new ReferenceData(extractReferenceType(val[0]), val[1]);
        } else {
            return new ReferenceData(null, val[0]);
        }
    }

    /**
     * Returns 'start,end' in one pair of single quotes, e.g. 'a,b', or null if either date is
     * blank.
     */
    public static String buildDateParameter(String startDate, String endDate) {

        if (com.indigo.utils.StringUtils.isNullOrWhitespace(startDate) || com.indigo.utils.StringUtils.isNullOrWhitespace(endDate))
            return null;

        return new StringBuilder(VALUE_ENCLOSER).append(startDate).append(VALUE_SEPARATOR).append(endDate).append(VALUE_ENCLOSER).toString();
    }


    /**
     * Messages up to 4000 characters pass unchanged. Longer ones keep 3991 characters and append
     * the 9-character TRUNCATED marker, for exactly 4000.
     */
    public static String truncateMessageTo4k(String message) {
        if (com.indigo.utils.StringUtils.isNullOrWhitespace(message) || message.length() <= 4000) {
            return message;
        } else {
            return new StringBuilder(message.substring(0, 3991)).append("TRUNCATED").toString();
        }
    }


    /**
     * Builds auditTrail_ plus the local year, month, day, hour, minute and second, each padded to
     * two digits except the year, so month 3 is written 03. No extension is added, and two calls
     * in the same second give the same name.
     */
    public static final String getFileName() {
        Calendar currentTime = Calendar.getInstance();
        int year = currentTime.get(Calendar.YEAR);
        //month numbering starts from 0, so increment this by 1 to get the
        //real month number
        int month = currentTime.get(Calendar.MONTH) + 1;
        int day = currentTime.get(Calendar.DAY_OF_MONTH);
        int hour = currentTime.get(Calendar.HOUR_OF_DAY);
        int min = currentTime.get(Calendar.MINUTE);
        int sec = currentTime.get(Calendar.SECOND);

        String fileName = AT_FILE_PREFIX +
                year + ((month < 10) ? "0" + month : "" + month) +
                ((day < 10) ? "0" + day : "" + day) +
                ((hour < 10) ? "0" + hour : "" + hour) +
                ((min < 10) ? "0" + min : "" + min) +
                ((sec < 10) ? "0" + sec : "" + sec);

        return fileName;
    }

    public static final String getUserName() {

        String userName = null;
        // AS_User and TM_User come from system properties and are null if unset. Client-side
        // processes take the ID from the connection's user profile, and any other process code
        // gets default.
        AldavioProcess.ProcessCode process = AldavioProcess.getInstance().getProcessCode();

        switch (process) {
            case APP_SERVER:
                userName = System.getProperty("AS_User");
                break;
            case TRADE_MONITOR:
                userName = System.getProperty("TM_User");
                break;
            case CLIENT:
            case BASKET_SERVER:
            case FACELESS_CLIENT:
            case STRATEGY_SERVER:
                userName = ZConnection.getInstance().getUserProfile().getUserId();
                break;
            default:
                userName = "default";
                break;
        }
        return userName;
    }

    /**
     * Returns the display labels of NodeToBeReported in declaration order, not subtype logical
     * values.
     */
    public static List<String> getSubTypesTobeReported() {

        List<String> subTypes = new ArrayList<String>();
        NodeToBeReported[] values = NodeToBeReported.values();

        for (NodeToBeReported value : values) {
            subTypes.add(value.getNode());
        }

        return subTypes;
    }

}
