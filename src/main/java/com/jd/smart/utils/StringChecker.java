package com.jd.smart.utils;

/**
 * Checking functions for <em>String</em> class.
 */
public class StringChecker
{
    /** Checks if a string is empty or is null. */
    public static boolean isBlank( final String string )
    {
        // The literal text "null" in any letter case also counts as blank, so "NULL" returns true.
        return string == null || string.length() == 0
                || "null".equalsIgnoreCase(string);
    }
}
