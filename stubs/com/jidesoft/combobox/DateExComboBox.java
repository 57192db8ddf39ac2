// Stand-in for JIDE's date combo box (JIDE Grids is not to be had): an editable date and time
// field, in the model's time zone and format, whose date is kept within the model's range.
package com.jidesoft.combobox;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JTextField;

public class DateExComboBox extends JTextField {

	private static final long serialVersionUID = 1L;

	private final DefaultDateModel model;
	private DateFormat format = DateFormat.getDateTimeInstance();
	private Date date = new Date();
	// no calendar popup in this stand-in: these settings are kept only
	private boolean timeDisplayed;
	private boolean showWeekNumbers = true;
	private boolean showNoneButton = true;

	public DateExComboBox(DefaultDateModel model) {
		this.model = model;
		format.setTimeZone(model.getTimeZone());
	}

	/** The date typed in the field, or the last one set when the text is no date. */
	public Date getDate() {
		try {
			date = format.parse(getText().trim());
		} catch (ParseException e) {
			// keeps the last valid date
		}
		if (model.getMinDate() != null && date.before(model.getMinDate().getTime())) {
			date = model.getMinDate().getTime();
		}
		if (model.getMaxDate() != null && date.after(model.getMaxDate().getTime())) {
			date = model.getMaxDate().getTime();
		}
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
		setText(format.format(date));
	}

	public void setCalendar(Calendar calendar) {
		setDate(calendar.getTime());
	}

	public void setFormat(DateFormat format) {
		this.format = format;
		setText(format.format(date));
	}

	public void setPrototypeDisplayValue(Object prototype) {
		Object value = prototype instanceof Calendar ? ((Calendar) prototype).getTime() : prototype;
		setColumns(format.format(value).length());
	}

	public void setTimeDisplayed(boolean timeDisplayed) {
		this.timeDisplayed = timeDisplayed;
	}

	public void setShowWeekNumbers(boolean showWeekNumbers) {
		this.showWeekNumbers = showWeekNumbers;
	}

	public void setShowNoneButton(boolean showNoneButton) {
		this.showNoneButton = showNoneButton;
	}
}
