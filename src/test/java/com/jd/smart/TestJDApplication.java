package com.jd.smart;

import com.weltetia.jdmanew.JDMaUtils;
import com.weltetia.jdmanew.db.DBCore;
import com.weltetia.jdmanew.record.JDMaDbImpl;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The app as each test runs it (Robolectric takes "Test" and the manifest's application name):
 * its process ends with the test. The analytics core is process-wide, and a record that a thread
 * left by the test makes later would post the core's report trigger (a bindService) while the
 * next test is set up, before it has an activity thread, and fail that test. So the core is
 * destroyed and forgotten at the end, and the next test's app makes its own, as a new process.
 */
public class TestJDApplication extends JDApplication implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        JDMaUtils.destroy();
        forgetAnalytics();
    }

    /** Forgets the analytics core and its database: a new process starts without them. */
    protected static void forgetAnalytics() {
        try {
            for (Class<?> c : new Class<?>[] {JDMaDbImpl.class, DBCore.class}) {
                Field f = c.getDeclaredField("mInstance");
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
