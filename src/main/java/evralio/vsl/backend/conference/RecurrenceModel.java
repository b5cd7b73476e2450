package evralio.vsl.backend.conference;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.Date;

/**
 * When a scheduled conference takes place: once, or every interval days, weeks (on the week days
 * of the mask, bit 0 Sunday) or months (on the day of the month), from the start date until the
 * end date (null: no end), from tmStart to tmEnd ("HHmm").
 */
public class RecurrenceModel {

	public static final int ONCE = 0, DAILY = 1, WEEKLY = 2, MONTHLY = 3;

	int pattern = ONCE, interval = 1, weekDays, monthDay;
	LocalDate startDate, endDate;
	String tmStart = "", tmEnd = "";

	public int getPattern() {
		return pattern;
	}

	public int getInterval() {
		return interval;
	}

	public int getWeekDays() {
		return weekDays;
	}

	public int getMonthDay() {
		return monthDay;
	}

	public String getTmStart() {
		return tmStart;
	}

	public String getTmEnd() {
		return tmEnd;
	}

	private static LocalTime time(String hhmm) {
		return hhmm.length() == 4 ? LocalTime.of(Integer.parseInt(hhmm.substring(0, 2)), Integer.parseInt(hhmm.substring(2)))
				: LocalTime.MIDNIGHT;
	}

	/** Minutes from tmStart to tmEnd; an end before the start is on the next day. */
	public int getDuration() {
		long minutes = ChronoUnit.MINUTES.between(time(tmStart), time(tmEnd));
		return (int) (minutes < 0 ? minutes + 24 * 60 : minutes);
	}

	/** The start of the first occurrence that has not ended at the given time, or null. */
	public Date getNextTime(Date now) {
		if (startDate == null)
			return null;
		LocalDateTime at = LocalDateTime.ofInstant(now.toInstant(), ZoneId.systemDefault());
		LocalDate day = startDate.isBefore(at.toLocalDate()) ? at.toLocalDate().minusDays(1) : startDate;
		for (LocalDate last = day.plusDays(366L * interval + 1); !day.isAfter(last); day = day.plusDays(1)) {
			if (endDate != null && day.isAfter(endDate))
				return null;
			boolean occurs;
			switch (pattern) {
			case DAILY:
				occurs = ChronoUnit.DAYS.between(startDate, day) % interval == 0;
				break;
			case WEEKLY:
				occurs = (weekDays >> day.getDayOfWeek().getValue() % 7 & 1) == 1 && ChronoUnit.WEEKS.between(
						startDate.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY)), day) % interval == 0;
				break;
			case MONTHLY:
				occurs = day.getDayOfMonth() == monthDay
						&& ChronoUnit.MONTHS.between(startDate.withDayOfMonth(1), day.withDayOfMonth(1)) % interval == 0;
				break;
			default:
				occurs = day.equals(startDate);
			}
			LocalDateTime start = day.atTime(time(tmStart));
			if (occurs && start.plusMinutes(getDuration()).isAfter(at))
				return Date.from(start.atZone(ZoneId.systemDefault()).toInstant());
		}
		return null;
	}

	@Override
	public String toString() {
		return pattern + "/" + interval + "/" + weekDays + "/" + monthDay + "/" + startDate + "/" + endDate + "/" + tmStart + "/" + tmEnd;
	}
}
