// Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry serves: only the members the app calls.
package com.iflytek.cloud;

public class SpeechConstant {
    public static final String PARAMS = "params";
    public static final String LANGUAGE = "language";
    public static final String ACCENT = "accent";
    public static final String ENGINE_TYPE = "engine_type";
    public static final String VOICE_NAME = "voice_name";
    public static final String SPEED = "speed";
}
