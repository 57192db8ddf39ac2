/*
 * Converts domain objects attached to audit records into a reference string and a reference type.
 * getReferenceData passes strings through untyped. For other objects it combines getReferenceType
 * with getReferenceInString, each of which dispatches on the object's runtime class. Basket,
 * basket symbol status, ticket and execution are recognised, and basket symbol statuses are keyed
 * by basket ID, BSS_SEPARATOR and symbol.
 */
package com.aldavio.audittrail.utils;

import com.indigo.base.Basket;
import com.indigo.base.BasketSymbolStatus;
import com.indigo.base.Ticket;
import com.indigo.message.Execution;
import com.aldavio.audittrail.data.ReferenceType;

public class ReferenceUtils implements AuditTrailConstants {

    /**
     * Null or an unrecognised class gives null, and a string is returned as its own text.
     */
    public static String getReferenceInString(Object origReference) {

        String reference = null;

        if (origReference != null) {
            if (origReference instanceof Basket) {
                reference = getBasketReferenceID((Basket) origReference);
            }
            else if (origReference instanceof BasketSymbolStatus) {
                reference = getBSSReferenceID((BasketSymbolStatus) origReference);
            }
            else if (origReference instanceof Ticket) {
                reference = getTicketReferenceID((Ticket) origReference);
            }
           else if (origReference instanceof String) {
                reference =  origReference.toString();
            }
           else if (origReference instanceof Execution) {
                reference =  getExecutionReferenceID((Execution) origReference);
            }
        }
        return reference;
    }


    public static ReferenceData getReferenceData(Object origReference) {

        ReferenceData referenceData = null;

       // Strings are taken as already-formatted references and carry no type. A null argument
       // falls through and gives both type and reference null, unlike stripReferenceType, which
       // returns an empty reference.
       if (origReference instanceof String) {
           referenceData =  new ReferenceData(null, origReference.toString());
           return referenceData;
       }

        ReferenceType refType = getReferenceType(origReference);
        String reference = getReferenceInString(origReference);
        referenceData = new ReferenceData(refType, reference);
        return referenceData;
    }

    /**
     * Returns null for null, strings and unrecognised classes.
     */
    private static ReferenceType getReferenceType(Object origReference) {

        ReferenceType refType = null;

        if (origReference != null) {
            if (origReference instanceof Basket) {
                refType = ReferenceType.BASKET;
            }
            else if (origReference instanceof BasketSymbolStatus) {
                refType = ReferenceType.BASKETSYMBOLSTATUS;
            }
            else if (origReference instanceof Ticket) {
                 // Ticket direction chooses between the outbound and inbound types, while every
                 // execution is typed as outbound.
                 refType = (((Ticket)origReference).isOutbound()) ? ReferenceType.OUTBOUND_TKT : ReferenceType.INBOUND_TKT;
            }
            else if (origReference instanceof Execution) {
                 refType = ReferenceType.OUTBOUND_EXEC;
            }
        }
        return refType;
    }


    private static String getBasketReferenceID(Basket basket) {
        StringBuilder basketID = new StringBuilder(basket.getID());
        return basketID.toString();
    }

    private static String getBSSReferenceID(BasketSymbolStatus bss) {
        // Basket ID B1 with symbol XYZ gives B1-:-XYZ, the same form AuditAlgoUtils uses to search
        // basket symbol statuses.
        StringBuilder  bssID = new StringBuilder(bss.getBasketID()).append(BSS_SEPARATOR).append(bss.getSymbol());
        return bssID.toString();
    }

    private static String getTicketReferenceID(Ticket ticket) {
        StringBuilder ticketID = new StringBuilder(ticket.getID());
        return ticketID.toString();
    }

    private static String getExecutionReferenceID(Execution execution) {
        StringBuilder execID = new StringBuilder(execution.getExecID());
        return execID.toString();
    }
}
