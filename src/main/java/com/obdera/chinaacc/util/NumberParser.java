package com.obdera.chinaacc.util;

/**
 * Utility method for converting string to number
 */
public class NumberParser
{
  /**
   * Works similar to {@link Integer#parseInt(String)} except for that it
   * strips non-digits from the beginning and the end of the string.
   *
   * @param src String to convert to an int
   * @return int value of string
   */
  public static int parseDigits(String src) throws NumberFormatException {
    // Only leading and trailing non-digits are trimmed: "abc123xyz" gives 123 and "-5" gives 5.
    // "1a2", an empty or digit-free string, or a value beyond int range throws
    // NumberFormatException.
    int start = 0;
    int end = src.length();
    while (start < src.length() && !Character.isDigit(src.charAt(start))) {
      ++start;
    }
    while (end > 0 && !Character.isDigit(src.charAt(end - 1))) {
      --end;
    }
    if (end <= start) {
      throw new NumberFormatException();
    }

    try {
      return Integer.parseInt(src.substring(start, end));
    } catch (NumberFormatException e) {
      Logger.logError("convertToInt", e);
      throw new NumberFormatException();
    }
  }
}
