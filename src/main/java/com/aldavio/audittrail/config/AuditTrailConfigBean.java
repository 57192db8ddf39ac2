/*
 * Holds every Audit Trail setting as one serializable value: the on/off switch, database
 * connection and table, how long to keep data, polling and batching, and the reporting options. A
 * bean is filled either through one of the argument constructors or through the no-argument
 * constructor plus setters. The shorter constructor supplies defaults for the reporting fields.
 * equals and hashCode cover every field and treat a null node list the same as an empty one, so
 * beans built from the same values compare equal and hash alike.
 */
package com.aldavio.audittrail.config;

import com.aldavio.audittrail.utils.AuditTrailUtils;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.ListUtils;

/**
 * This class holds all attributes that are configurable property of Audit Trail
 * 
 * 
 */
public class AuditTrailConfigBean implements Serializable{

	/**
	 * Explicit serialization version; if fields are added without changing it, older serialized
	 * beans still deserialize, with Java defaults in the new fields.
	 */
	private static final long serialVersionUID = 1L;

	private boolean auditTrailEnabled;

	private String databaseURL;

	private String dbUserName;

	private String dbPassword;

	private String dbTableName;

	// How many time units to be persisted
	private int dataDuration;

	// Time Unit to be used
	private AuditDataTimeUnit timeUnit;

	/**
	 * Counted in minutes, as the POLL_INTERVAL_KEY label says; POLL_INTERVAL_VALUES lists the
	 * offered choices.
	 */
	private int pollInterval;
	/**
	 * Number of records per write, as the BATCH_SIZE_KEY label says; BATCH_SIZE_VALUES lists the
	 * offered choices.
	 */
	private int batchSize;

    /**
     * Node names to report on; equals and hashCode treat null and an empty list alike.
     */
    private List<String> nodesConfiguredToReport;
    /**
     * The shorter constructor sets this to the relative path REPORT_DEFAULT_LOCATION.
     */
    private String reportLocation;

    /**
     * Left null by the shorter constructor.
     */
    private String emailGroup;

	/**
	 * Constructor
	 * @param auditTrailEnabled
	 * @param databaseURL
	 * @param dbUserName
	 * @param dbPassword
	 * @param dbTableName
	 * @param dataDuration
	 * @param timeUnit
	 * @param pollInterval
	 * @param batchSize
	 */
	public AuditTrailConfigBean(boolean auditTrailEnabled, String databaseURL,
			String dbUserName, String dbPassword, String dbTableName,
			int dataDuration, AuditDataTimeUnit timeUnit, int pollInterval,
            int batchSize) {
        // Delegates to the full constructor, taking the node list from
        // AuditTrailUtils.getSubTypesTobeReported(), the location from REPORT_DEFAULT_LOCATION and
        // leaving emailGroup null.
        this(auditTrailEnabled, databaseURL, dbUserName, dbPassword, dbTableName, dataDuration, timeUnit, pollInterval,
            batchSize, AuditTrailUtils.getSubTypesTobeReported(), AuditTrailConfigConstants.REPORT_DEFAULT_LOCATION, null);
    }

    /**
	 * Constructor
	 * @param auditTrailEnabled
	 * @param databaseURL
	 * @param dbUserName
	 * @param dbPassword
	 * @param dbTableName
	 * @param dataDuration
	 * @param timeUnit
	 * @param pollInterval
	 * @param batchSize
	 * @param nodesConfiguredToReport
	 * @param reportLocation
	 * @param emailGroup
	 */
	public AuditTrailConfigBean(boolean auditTrailEnabled, String databaseURL,
			String dbUserName, String dbPassword, String dbTableName,
			int dataDuration, AuditDataTimeUnit timeUnit, int pollInterval,
            int batchSize, List<String> nodesConfiguredToReport,
            String reportLocation, String emailGroup) {
		super();
		this.auditTrailEnabled = auditTrailEnabled;
		this.databaseURL = databaseURL;
		this.dbUserName = dbUserName;
		this.dbPassword = dbPassword;
		this.dbTableName = dbTableName;
		this.dataDuration = dataDuration;
		this.timeUnit = timeUnit;
		this.pollInterval = pollInterval;
		this.batchSize = batchSize;
        // The list reference is kept as passed, not copied here, so later changes to the caller's
        // list show through this bean and change its hashCode.
        this.nodesConfiguredToReport = nodesConfiguredToReport;
        this.reportLocation = reportLocation;
        this.emailGroup = emailGroup;
    }

	/**
     * Constructor
     */
	public AuditTrailConfigBean() {
		// Default constructor
	}

	/**
	 * @return the auditTrailEnabled
	 */
	public boolean isAuditTrailEnabled() {
		return auditTrailEnabled;
	}

	/**
	 * @param auditTrailEnabled the auditTrailEnabled to set
	 */
	public void setAuditTrailEnabled(Boolean auditTrailEnabled) {
		// The boxed parameter is unboxed on assignment, so passing null throws
		// NullPointerException; setDataDuration, setPollInterval and setBatchSize behave the same
		// way.
		this.auditTrailEnabled = auditTrailEnabled;
	}

	/**
	 * @return the databaseURL
	 */
	public String getDatabaseURL() {
		return databaseURL;
	}

	/**
	 * @param databaseURL the databaseURL to set
	 */
	public void setDatabaseURL(String databaseURL) {
		this.databaseURL = databaseURL;
	}

	/**
	 * @return the dbUserName
	 */
	public String getDbUserName() {
		return dbUserName;
	}

	/**
	 * @param dbUserName the dbUserName to set
	 */
	public void setDbUserName(String dbUserName) {
		this.dbUserName = dbUserName;
	}

	/**
	 * @return the dbPassword
	 */
	public String getDbPassword() {
		return dbPassword;
	}

	/**
	 * @param dbPassword the dbPassword to set
	 */
	public void setDbPassword(String dbPassword) {
		this.dbPassword = dbPassword;
	}

	/**
	 * @return the dbTableName
	 */
	public String getDbTableName() {
		return dbTableName;
	}

	/**
	 * @param dbTableName the dbTableName to set
	 */
	public void setDbTableName(String dbTableName) {
		this.dbTableName = dbTableName;
	}

	/**
	 * @return the dataDuration
	 */
	public int getDataDuration() {
		return dataDuration;
	}

	/**
	 * @param dataDuration the dataDuration to set
	 */
	public void setDataDuration(Integer dataDuration) {
		this.dataDuration = dataDuration;
	}

	/**
	 * @return the timeUnit
	 */
	public AuditDataTimeUnit getTimeUnit() {
		return timeUnit;
	}

	/**
	 * @param timeUnit the timeUnit to set
	 */
	public void setTimeUnit(AuditDataTimeUnit timeUnit) {
		this.timeUnit = timeUnit;
	}

	/**
	 * @return the pollInterval
	 */
	public int getPollInterval() {
		return pollInterval;
	}

	/**
	 * @param pollInterval the pollInterval to set
	 */
	public void setPollInterval(Integer pollInterval) {
		this.pollInterval = pollInterval;
	}

	/**
	 * @return the batchSize
	 */
	public int getBatchSize() {
		return batchSize;
	}

	/**
	 * @param batchSize the batchSize to set
	 */
	public void setBatchSize(Integer batchSize) {
		this.batchSize = batchSize;
	}

    public List<String> getNodesConfiguredToReport() {
        return nodesConfiguredToReport;
    }

    public void setNodesConfiguredToReport(List<String> nodesConfiguredToReport) {
        this.nodesConfiguredToReport = nodesConfiguredToReport;
    }

    public String getReportLocation() {
        return reportLocation;
    }

    public void setReportLocation(String reportLocation) {
        this.reportLocation = reportLocation;
    }

    public String getEmailGroup() {
        return emailGroup;
    }

    public void setEmailGroup(String emailGroup) {
        this.emailGroup = emailGroup;
    }

    @Override
    public int hashCode(){

        // Each field is folded in as result = 31 * result + fieldHash, starting from 1, so the
        // order of the steps shapes the value; any field added to equals must be added here too.
        final int prime=31;

        int result=1;

        // 1231 and 1237 are the values Boolean.hashCode returns for true and false.
        result =prime * result + (auditTrailEnabled?1231:1237);
        result =prime * result + batchSize;
        result =prime * result + dataDuration;
        result =prime * result + (databaseURL == null ? 0 :databaseURL.hashCode());
        result =prime * result + (dbPassword == null ? 0 :dbPassword.hashCode());
        result =prime * result + (dbTableName == null ? 0 :dbTableName.hashCode());
        result =prime * result + (dbUserName == null ? 0 :dbUserName.hashCode());
        result =prime * result + pollInterval;
        // Enum hashCode is identity based and can differ between JVM runs, but equal beans still
        // hash alike within one run.
        result =prime * result + (timeUnit ==null?0:timeUnit.hashCode());
        // null and empty lists are equal in equals(), so they must hash alike
        result = prime * result + (CollectionUtils.isEmpty(nodesConfiguredToReport) ? 0 : nodesConfiguredToReport.hashCode());
        result = prime * result + (reportLocation == null ? 0 : reportLocation.hashCode());
        result = prime * result + (emailGroup == null ? 0 : emailGroup.hashCode());
        return result;

    }


    @Override
    public boolean equals(Object obj){

        if (this==obj)
            return true;
        if (obj ==null)
            return false;
        // Comparing exact classes means an instance of a subclass is never equal to a plain
        // AuditTrailConfigBean.
        if (getClass() !=obj.getClass())
            return false;
        AuditTrailConfigBean other =(AuditTrailConfigBean)obj;
        if (auditTrailEnabled !=other.auditTrailEnabled)
            return false;
        if (batchSize !=other.batchSize)
            return false;
        if (dataDuration !=other.dataDuration)
            return false;
        if (databaseURL == null) {
            if (other.databaseURL != null)
                return false;
        } else if(!databaseURL.equals(other.databaseURL))
            return false;
        if (dbPassword == null) {
            if (other.dbPassword != null)
                return false;
        } else if (!dbPassword.equals(other.dbPassword))
            return false;
        if (dbTableName ==null) {
            if (other.dbTableName !=null)
                return false;
        } else if (!dbTableName.equals(other.dbTableName))
            return false;
        if (dbUserName == null) {
            if (other.dbUserName != null)
                return false;
        } else if (!dbUserName.equals(other.dbUserName))
            return false;
        if (pollInterval !=other.pollInterval)
            return false;
        // Each enum constant exists once, so == is enough to compare time units, and null matches
        // only null.
        if (timeUnit !=other.timeUnit)
            return false;
        // A null or empty list on one side matches only a null or empty list on the other.
        // Otherwise ListUtils.isEqualList compares the elements in order, so [a, b] and [b, a]
        // differ, which agrees with the order-sensitive List.hashCode.
        if (CollectionUtils.isEmpty(this.nodesConfiguredToReport)) {
            if (CollectionUtils.isNotEmpty(other.nodesConfiguredToReport))
                return false;
        } else if(!ListUtils.isEqualList(this.nodesConfiguredToReport,other.nodesConfiguredToReport)) {
            return false;
        }
        if (this.reportLocation ==null) {
            if (other.reportLocation !=null)
                return false;
        } else if (!this.reportLocation.equals(other.reportLocation))
            return false;
        if (this.emailGroup == null) {
            if (other.emailGroup != null)
                return false;
        } else if (!this.emailGroup.equals(other.emailGroup))
            return false;
        return true;

    }

	@Override
	public String toString() {
		// Lists every field except dbPassword.
		final StringBuilder builder=new StringBuilder();
		builder.append("AuditTrailConfigBean [auditTrailEnabled=");
		builder.append(auditTrailEnabled);
		builder.append(", databaseURL="); //$NON-NLS-1$
		builder.append(databaseURL);
		builder.append(", dbUserName="); //$NON-NLS-1$
		builder.append(dbUserName);
		builder.append(", dbTableName="); //$NON-NLS-1$
		builder.append(dbTableName);
		builder.append(", dataDuration="); //$NON-NLS-1$
		builder.append(dataDuration);
		builder.append(", timeUnit="); //$NON-NLS-1$
		builder.append(timeUnit);
		builder.append(", pollInterval="); //$NON-NLS-1$
		builder.append(pollInterval);
		builder.append(", batchSize="); //$NON-NLS-1$
		builder.append(batchSize);
        builder.append(", nodesConfiguredToReport="); //$NON-NLS-1$
        builder.append(this.nodesConfiguredToReport);
        builder.append(", reportLocation=");
        builder.append(this.reportLocation);
        builder.append(", emailGroup=");
        builder.append(this.emailGroup);
        builder.append("]");
		return builder.toString();
	}

}
