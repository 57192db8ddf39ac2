package com.aldavio.audittrail.gui;

import com.jidesoft.combobox.DateExComboBox;
import com.jidesoft.combobox.DefaultDateModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateSelector {

    /**
     * method to get the date component.
     * 
     * @param tz
     *            the time zone of the component
     * @return the component
     */
    public static DateExComboBox getDateComponent(TimeZone tz){
        return createDateComboBox(tz);
    }
    
    /**
     * Selectable range runs from 1 January 1980 to one day after now, in tz, keeping the current
     * time of day.
     */
    private static DateExComboBox createDateComboBox(TimeZone tz){
        DefaultDateModel model = new DefaultDateModel();
        model.setTimeZone(tz);
        // maximum date is the day after the current date
        Calendar calendar = Calendar.getInstance(tz);
        // Sets YEAR to its own value, so the calendar is unchanged.
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        // Calendar is lenient by default, so on 31 December (or 30 December in a leap year) adding
        // one day rolls over to 1 January of the next year.
        calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + 1);
        model.setMaxDate(calendar);
        // minimum year is 1980
        calendar.set(Calendar.YEAR, 1980);
        calendar.set(Calendar.DAY_OF_YEAR, calendar.getActualMinimum(Calendar.DAY_OF_YEAR));
        model.setMinDate(calendar);
        DateExComboBox dateExComboBox = new DateExComboBox(model); 
        // Prototype Display Value determines the size of the combo
        Calendar prototypeValue = Calendar.getInstance(tz);
        prototypeValue.set(Calendar.YEAR, 2000);
        // The prototype 09/30/00 uses two-digit month and day, so the combo is sized for the
        // widest date text.
        prototypeValue.set(Calendar.MONTH, Calendar.SEPTEMBER);
        prototypeValue.set(Calendar.DATE, 30);
        prototypeValue.set(Calendar.HOUR_OF_DAY, prototypeValue.get(Calendar.HOUR_OF_DAY));
        prototypeValue.set(Calendar.MINUTE, prototypeValue.get(Calendar.MINUTE));
        prototypeValue.set(Calendar.SECOND, prototypeValue.get(Calendar.SECOND));
        dateExComboBox.setTimeDisplayed(true);
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy-HH:mm:ss");
        // The formatter uses the same tz as the model, so the displayed text matches the selected
        // calendar.
        sdf.setTimeZone(tz);
        dateExComboBox.setFormat(sdf);
        dateExComboBox.setPrototypeDisplayValue(prototypeValue);
        dateExComboBox.setShowWeekNumbers(false);
        dateExComboBox.setShowNoneButton(false);
        Calendar currentDate = Calendar.getInstance(tz);
        dateExComboBox.setCalendar(currentDate);
        dateExComboBox.setLocale(Locale.getDefault());
        return dateExComboBox;
    }    
}
