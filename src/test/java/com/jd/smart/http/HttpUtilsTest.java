package com.jd.smart.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jd.smart.stub.BackendServer;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpUtilsTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    /** Records the callbacks in order, with the thread each ran on. */
    static class Recorder extends TextResponseHandler {
        final List<String> events = new ArrayList<String>();
        final List<Thread> threads = new ArrayList<Thread>();
        int status;
        String body;
        Throwable error;

        @Override
        public void onStart() {
            events.add("start");
            threads.add(Thread.currentThread());
        }

        @Override
        public void onFinish() {
            events.add("finish");
            threads.add(Thread.currentThread());
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            events.add("success");
            threads.add(Thread.currentThread());
            status = statusCode;
            body = responseString;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            events.add("failure");
            threads.add(Thread.currentThread());
            status = statusCode;
            body = responseString;
            error = throwable;
        }
    }

    static void awaitFinish(Recorder recorder) throws InterruptedException {
        for (int i = 0; i < 200 && !recorder.events.contains("finish"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("no answer within 10 s: " + recorder.events, recorder.events.contains("finish"));
    }

    @Test
    public void postToBackendDeliversSuccessOnMainThread() throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("platform", "android");
        Recorder recorder = new Recorder();

        HttpUtils.post("https://gateway.example/c/service/getLoadingLinks", HttpUtils.buildParams(params), recorder);
        awaitFinish(recorder);

        assertEquals("[start, success, finish]", recorder.events.toString());
        for (Thread t : recorder.threads) {
            assertSame(Looper.getMainLooper().getThread(), t);
        }
        assertEquals(200, recorder.status);
        JSONObject json = new JSONObject(recorder.body);
        assertEquals("0", json.getString("status"));
        assertEquals("android", json.getJSONObject("result").getString("platform"));
    }

    @Test
    public void httpErrorDeliversFailure() throws Exception {
        Recorder recorder = new Recorder();

        HttpUtils.get("https://gateway.example/c/service/noSuchEndpoint", (RequestParams2) null, recorder);
        awaitFinish(recorder);

        assertEquals("[start, failure, finish]", recorder.events.toString());
        assertEquals(404, recorder.status);
        assertNotNull(recorder.error);
        assertEquals("404", new JSONObject(recorder.body).getJSONObject("error").getString("errorCode"));
    }
}
