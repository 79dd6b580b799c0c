/*
 * Global debug switch, off by default and settable at runtime.
 */
package com.jd.smart.dynamiclayout.util;

/**
 * Debug开关
 *
 */
public class DebugConfig
{
    public static boolean debugEnabled = false;
}
