/*
 * Builds ZonedDateTime values in one fixed zone used across the domain types, from ISO text or
 * from date and time fields.
 */
package luwa.marlin.mis_import.domue4ne;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.TimeZone;

public final class Zeitzone {

  /**
   * "GMT+1" is a fixed one-hour offset with no daylight-saving changes, so summer times are not
   * shifted to +2.
   */
  public static final ZoneId zeitzoneMEZ = ZoneId.of("GMT+1");
  public static final TimeZone calendarZeitzoneMEZ = TimeZone.getTimeZone(zeitzoneMEZ);

  public static ZonedDateTime parseZeit(String text) {
    // Expects ISO local date-time text such as "yyyy-MM-ddTHH:mm". Other text throws
    // DateTimeParseException.
    final LocalDateTime local = LocalDateTime.parse(text);
    return ZonedDateTime.of(local, zeitzoneMEZ);
  }

  public static ZonedDateTime zeit(int year, int month, int dayOfMonth, int hour, int minute) {
    final LocalDateTime local = LocalDateTime.of(year, month, dayOfMonth, hour, minute);
    return ZonedDateTime.of(local, zeitzoneMEZ);
  }
}
