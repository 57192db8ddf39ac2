/*
 * Immutable, serializable pair of a reference type and a reference string, as built by
 * ReferenceUtils.getReferenceData and AuditTrailUtils.stripReferenceType; the type is null when
 * the reference has no recognised type.
 */
package com.aldavio.audittrail.utils;

import com.aldavio.audittrail.data.ReferenceType;

import java.io.Serializable;

public class ReferenceData implements Serializable {

    private static final long serialVersionUID = 1;

    private ReferenceType referenceType;

    private String reference;

    public ReferenceData(ReferenceType referenceType, String reference) {
        this.referenceType = referenceType;
        this.reference = reference;
    }

    public ReferenceType getReferenceType() {
        return referenceType;
    }

    public String getReference() {
        return reference;
    }
}
