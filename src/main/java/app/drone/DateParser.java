package app.drone;

import java.text.ParseException;
import java.util.Calendar;

/**
 * Used to convert strings into calendar objects
 */

public interface DateParser
{
  /**
   * Throws ParseException when result cannot be read as a date.
   */
  Calendar parseDate(String result) throws ParseException;
}
