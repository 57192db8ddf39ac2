package com.aldavio.audittrail.data.report;

import java.io.Serializable;

/**
 * This user-data store is the data store for server side tracking of the user's 
 * logging. This is to keep track of logins which happened in the previous 
 * server session.
 * 
 *
 */
public class UserAdminTrackingData implements Serializable {
	
    /**
     * Keep this fixed so previously serialized instances still deserialize.
     */
    private static final long serialVersionUID = 1L;

    // the last time logins were reported
	private String lastReportedTime;
	
	public String getLastReportedTime() {
		return lastReportedTime;
	}

	public void setLastReportedTime(String lastReportedTime) {
		this.lastReportedTime = lastReportedTime;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash uses only lastReportedTime, matching equals. A null value hashes to 31.
		result = prime * result
				+ ((lastReportedTime == null) ? 0 : lastReportedTime.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison, so a subclass instance is never equal to this class.
		if (getClass() != obj.getClass())
			return false;
		UserAdminTrackingData other = (UserAdminTrackingData) obj;
		if (lastReportedTime == null) {
			if (other.lastReportedTime != null)
				return false;
		} else if (!lastReportedTime.equals(other.lastReportedTime))
			return false;
		return true;
	}
	
	
}
