// Stand-in for the platform's scheduler: runs a task every day at a local time, on a daemon thread.
package com.indigo.utils;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * First run at the next occurrence of the time, tomorrow if already reached; then every 24 hours.
 */
public class Scheduler {

	public static abstract class ScheduleTask implements Runnable {
	}

	private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread thread = new Thread(r, "Scheduler");
		thread.setDaemon(true);
		return thread;
	});

	public void scheduleDailyTask(ScheduleTask task, int hour, int minute, int second) {
		LocalDateTime now = LocalDateTime.now();
		LocalDateTime next = now.with(LocalTime.of(hour, minute, second));
		if (!next.isAfter(now)) {
			next = next.plusDays(1);
		}
		executor.scheduleAtFixedRate(task, Duration.between(now, next).toMillis(), TimeUnit.DAYS.toMillis(1),
				TimeUnit.MILLISECONDS);
	}
}
