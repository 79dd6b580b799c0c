/*
 * Converts backslash escapes in a string into the characters they stand for. All other characters
 * are copied unchanged into a StringBuffer sized to the input length.
 */
package com.jd.smart.activity;

public class UnicodeEscapeUtil
{
  // Turns \\uXXXX, \\t, \\r, \\n and \\f escapes back into characters.
  public static String unescapeUnicode(String paramString)
  {
    int length = paramString.length();
    StringBuffer localStringBuffer = new StringBuffer(length);
    int i = 0;
    while (i < length)
    {
      int next = i + 1;
      char current = paramString.charAt(i);
      if (current == '\\')
      {
        // For an escape, i skips both the backslash and the letter after it, so scanning resumes
        // at the first hex digit or the next character.
        i = next + 1;
        char escaped = paramString.charAt(next);
        if (escaped == 'u')
        {
          int value = 0;
          int digitCount = 0;
          while (digitCount < 4)
          {
            int afterDigit = i + 1;
            char digit = paramString.charAt(i);
            switch (digit)
            {
            case '0': 
            case '1': 
            case '2': 
            case '3': 
            case '4': 
            case '5': 
            case '6': 
            case '7': 
            case '8': 
            case '9': 
              value = (value << 4) + digit - 48;
              break;
            case 'A': 
            case 'B': 
            case 'C': 
            case 'D': 
            case 'E': 
            case 'F': 
              value = (value << 4) + 10 + digit - 65;
              break;
            case 'a': 
            case 'b': 
            case 'c': 
            case 'd': 
            case 'e': 
            case 'f': 
              value = (value << 4) + 10 + digit - 97;
              break;
            default: 
              // Any non-hex character among the four digits throws IllegalArgumentException, so no
              // partial result is returned.
              throw new IllegalArgumentException("Malformed      encoding.");
            }
            digitCount++;
            i = afterDigit;
          }
          localStringBuffer.append((char)value);
          continue;
        }
        if (escaped == 't') {
          escaped = '\t';
        } else if (escaped == 'r') {
          escaped = '\r';
        } else if (escaped == 'n') {
          escaped = '\n';
        } else if (escaped == 'f') {
          escaped = '\f';
        }
        // Letters other than t, r, n and f are appended as they are, so an escaped backslash
        // yields a single backslash.
        localStringBuffer.append(escaped);
        continue;
      }
      localStringBuffer.append(current);
      i = next;
    }
    return localStringBuffer.toString();
  }
}
