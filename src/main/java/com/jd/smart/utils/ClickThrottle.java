/*
 * Debounces clicks with one static timestamp shared by all callers; a call under 1000 ms after the
 * last accepted click returns true.
 */
package com.jd.smart.utils;

/**
 * 防重复点击，1000毫秒之内的点击处理
 */
public class ClickThrottle {
    private static long lastClickTime = 0;

    public static boolean isFastClick() {
        boolean fastClick = false;
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 1000) {
            fastClick = true;
        } else {
            lastClickTime = time;
        }
        return fastClick;
    }
}
