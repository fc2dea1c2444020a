package com.elvovex.lib.base.locale;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

/**
 * A mutable point in time, in the local time zone.
 * <p>
 * Patterns put each field in braces: {yyyy} year, {MM} month, {dd} day, {hh} hour (0-23) and
 * {mm} minute; anything outside braces is literal text, e.g. "{yyyy}{MM}{dd}.{hh}{mm}".
 *
 */
public class Timestamp {

	// milliseconds since the epoch
	private long time;

	public Timestamp() {
		this(System.currentTimeMillis());
	}

	public Timestamp(long time) {
		this.time = time;
	}

	public static Timestamp now() {
		return new Timestamp();
	}

	public long getTime() {
		return time;
	}

	/** Moves this timestamp by the given number of days. */
	public void add(int days) {
		// The long literal makes the product a long; as an int, 30 days (2,592,000,000 ms) would
		// overflow past Integer.MAX_VALUE.
		time += days * 86400000L;
	}

	public boolean isAfter(Timestamp other) {
		return time > other.time;
	}

	/** Returns true if the local date is the given day; month is 1-based (4 = April). */
	public boolean isDate(int month, int day) {
		LocalDateTime date = toLocal();
		return (date.getMonthValue() == month) && (date.getDayOfMonth() == day);
	}

	public String format(String pattern) {
		return formatter(pattern).format(toLocal());
	}

	public static Timestamp parse(String pattern, String text) {
		LocalDateTime date = LocalDateTime.parse(text, formatter(pattern));
		// The text is read as local time in the system zone, the same zone format writes in, so a
		// format-then-parse round trip keeps the minute.
		return new Timestamp(date.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
	}

	private LocalDateTime toLocal() {
		return LocalDateTime.ofInstant(Instant.ofEpochMilli(time), ZoneId.systemDefault());
	}

	private static DateTimeFormatter formatter(String pattern) {
		StringBuilder builder = new StringBuilder();
		// Cuts before each '{' and after each '}', so "{yyyy}-{MM}" splits into "{yyyy}", "-" and
		// "{MM}".
		for (String part : pattern.split("(?=\\{)|(?<=\\})")) {
			if (part.startsWith("{") && part.endsWith("}")) {
				// our hour is always the 24-hour one
				builder.append(part.substring(1, part.length() - 1).replace('h', 'H'));
			} else if (part.length() > 0) {
				// Literal text is quoted, with any quote doubled, so DateTimeFormatter takes its
				// letters as text and not as fields.
				builder.append('\'').append(part.replace("'", "''")).append('\'');
			}
		}
		return DateTimeFormatter.ofPattern(builder.toString());
	}
}
