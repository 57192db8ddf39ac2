package com.aldavio.audittrail.data.purge;

import com.indigo.utils.Log;
import com.aldavio.audittrail.AuditTrailEnabled;
import com.aldavio.audittrail.config.AuditDataTimeUnit;
import com.aldavio.audittrail.config.AuditTrailConfigBean;
import com.aldavio.audittrail.config.AuditTrailConfigConstants;
import com.aldavio.audittrail.config.AuditTrailConfigManager;
import com.aldavio.audittrail.utils.AuditTrailUtils;
import com.aldavio.library.util.AbstractService;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.time.DateUtils;

/**
 * A Service class to delete old audit trail data from the database. This 
 * service is time based and right now, it purges all the Audit trail details which are 
 * older than the 'data Duration' provided by the AuditTrailConfigBean. The 
 *  service purges data which older than the value of data Duration. <BR>
 * Purging only runs when audit trail is enabled.
 */

public class AuditTrailDataPurgerService extends AbstractService {

    private AuditTrailConfigBean storedConfig;
    
    private ScheduledExecutorService execService;
    /** The duration of time*/
    private int timeDuration = AuditTrailConfigConstants.DEF_AUDIT_DATA_TIME;
    
    /** The unit of the timeDuration */
    private AuditDataTimeUnit durationUnit = AuditTrailConfigConstants.DEF_AUDIT_DATA_TIME_UNIT;
    
    /** The date on or before which data should be deleted*/
    private Date deleteDate;
    
    private IAuditTrailDataPurger purger;
    
    public static final String CLASS_NAME = AuditTrailDataPurgerService.class
            .getName();

    public static final String DESCRIPTION = "Audit Trail service to delete old data from the data source";

    public AuditTrailDataPurgerService(String name, String description,
            String startupType) {
        // Always registers under CLASS_NAME; the name argument is not passed on.
        super(CLASS_NAME, description, startupType);
    }

    public AuditTrailDataPurgerService() {
        this(CLASS_NAME, DESCRIPTION, "Automatic");
    }
    
    @Override
    public void start() throws Exception {
        //Get the stored configuration to assign the duration value
        storedConfig = AuditTrailConfigManager.getInstance().getStoredConfiguration();
        // When disabled, nothing is purged or scheduled, execService stays null and stop does
        // nothing.
        if(AuditTrailEnabled.isAuditTrailEnabled()) {
            // Without a stored configuration the defaults stay: a duration of 1 in the default
            // unit.
            if (storedConfig != null) {
                timeDuration = storedConfig.getDataDuration();
                durationUnit = storedConfig.getTimeUnit();
            }
            //Get the first Deletion day
            deleteDate = getFirstDeletion();
            
            purger = AuditTrailPurgeFactory.getDataPurger();
            //Purge the old data
            if (purger != null) {
                // The first purge runs on the starting thread. An exception here leaves start
                // before the scheduler is created, so no daily runs follow.
                purger.purge(deleteDate);
            }
            
            // A single thread means daily runs never overlap, and deleteDate is only updated from
            // that thread.
            execService = Executors.newScheduledThreadPool(1);
            
            //Schedule a DailyPurger task at the interval of 1 day.
            execService.scheduleAtFixedRate(new DailyPurger(), 1, 1, TimeUnit.DAYS);
        }
        else {
            Log.notice(CLASS_NAME, "start",
                    "Either audit trail is disabled or the stored configuration cannot be read.");
        }
    }
    
    /**
     * A Runnable class which upon run() will set the date from which audit records
     * will be purged. And if the data purger is not null, then it invokes the purge call
     *
     */
    private class DailyPurger implements Runnable {
        @Override
        public void run() {
            //Get the next Deletion day
            Date deleteDataBefore = DateUtils.addDays(deleteDate, 1);
            // Stored before purging, so a failed purge is not retried. The next day's cutoff still
            // covers the skipped rows.
            deleteDate = deleteDataBefore;
            //Purge the old data
            if (purger != null) {
                try {
                    Log.notice(CLASS_NAME, "run", "Audit trail data before the date " 
                            + AuditTrailUtils.getFormattedUTCTime(deleteDataBefore.getTime())
                            + " UTC will be deleted.");
                    purger.purge(deleteDataBefore);
                    
                } catch (Exception e) {
                    Log.error(CLASS_NAME, "run", "Error purging the data.", e);
                }
            }
        }
    }
    
    /**
     * @return the date from which audit trail data will be deleted. The data older to this date will be deleted.
     */
    private Date getFirstDeletion() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Date date = null;
        switch(durationUnit) {
            case DAYS:
                // The cutoff keeps the current time of day. For example, 30 days at 10:15 UTC
                // gives 10:15 UTC thirty days earlier.
                date = DateUtils.addDays(calendar.getTime(), -1 * timeDuration);
                break;
            case MONTHS:
                date = DateUtils.addMonths(calendar.getTime(), -1 * timeDuration);
                break;
            case WEEKS:
                date = DateUtils.addWeeks(calendar.getTime(), -1 * timeDuration);
                break;
            // YEARS, and any unit not listed above, ends up here.
            default:
                date = DateUtils.addYears(calendar.getTime(), -1 * timeDuration);
                break;
        }
        Log.notice(CLASS_NAME, "getFirstDeletion", "Audit trail data before the date "
                + AuditTrailUtils.getFormattedUTCTime(date.getTime())
                + " UTC will be deleted.");
        return date;
    }
    
    @Override
    public void stop() throws Exception {
        if(execService!=null) {
            // Stops further runs; a purge already running is allowed to finish and is not awaited.
            execService.shutdown();    
        }
    }
}
