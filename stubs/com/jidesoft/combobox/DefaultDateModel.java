// Stand-in for JIDE's date model (JIDE Grids is not to be had): the time zone and the range of
// dates a DateExComboBox accepts. It keeps copies of the calendars it is given.
package com.jidesoft.combobox;

import java.util.Calendar;
import java.util.TimeZone;

public class DefaultDateModel {

	private TimeZone timeZone = TimeZone.getDefault();
	private Calendar minDate;
	private Calendar maxDate;

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	public Calendar getMinDate() {
		return minDate;
	}

	public void setMinDate(Calendar minDate) {
		this.minDate = (Calendar) minDate.clone();
	}

	public Calendar getMaxDate() {
		return maxDate;
	}

	public void setMaxDate(Calendar maxDate) {
		this.maxDate = (Calendar) maxDate.clone();
	}
}
