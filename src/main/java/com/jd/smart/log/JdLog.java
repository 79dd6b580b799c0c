package com.jd.smart.log;

/**
 * The app's logger. The code calls it as JdLog; its flags and methods are those of {@link AppLog},
 * the same logger under its older name.
 */
public class JdLog extends AppLog {
}
