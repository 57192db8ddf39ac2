/*
 * Holds the settings of one audit trail search as a plain mutable bean. It does no checking, so
 * each getter returns exactly what its setter was given, nulls and zeros included, and toString
 * prints every field.
 */
package com.aldavio.audittrail.search;

import java.util.List;
import java.util.Map;

/**
 * The settings of one audit trail search: set by the search panel, read by the data retriever.
 */
public class AuditTrailQueryBean {

	private String logicalOperator;
	private boolean isUTC;
	private String startDate;
	private String endDate;
	/**
	 * Groups the search values by Operator under each column name. The setter stores the caller's
	 * map by reference, so later changes the caller makes to that map or its lists show through
	 * here.
	 */
	private Map<String, Map<Operator, List<String>>> columnNameToValues;
	/**
	 * Both ints are zero until set, and the bean does not check their range.
	 */
	private int batchSize;
	private int index;

	public String getLogicalOperator() {
		return logicalOperator;
	}

	public void setLogicalOperator(String logicalOperator) {
		this.logicalOperator = logicalOperator;
	}

	public boolean isUTC() {
		return isUTC;
	}

	public void setUTC(boolean isUTC) {
		this.isUTC = isUTC;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public Map<String, Map<Operator, List<String>>> getColumnNameToValues() {
		return columnNameToValues;
	}

	public void setColumnNameToValues(Map<String, Map<Operator, List<String>>> columnNameToValues) {
		this.columnNameToValues = columnNameToValues;
	}

	public int getBatchSize() {
		return batchSize;
	}

	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public String toString() {
		return "AuditTrailQueryBean [logicalOperator=" + logicalOperator + ", isUTC=" + isUTC + ", startDate="
				+ startDate + ", endDate=" + endDate + ", columnNameToValues=" + columnNameToValues + ", batchSize="
				+ batchSize + ", index=" + index + "]";
	}
}
