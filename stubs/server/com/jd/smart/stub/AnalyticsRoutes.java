package com.jd.smart.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the analytics servers the app reports to, kept in the backend stand-in's memory:
 * <ul>
 * <li>policy.example /m/log/v1 and /m/sys/v1: the JDMA report strategy (com.weltetia.jdmanew
 * StrategyRefreshDemon posts os, item, v). It answers the strategy kept under
 * "analytics_strategy" (a test may change it), by default one record per batch on every network
 * and a 10 s interval. Each request is kept in "analytics_strategy_requests".</li>
 * <li>report.example /m/log/v1 (statistics) and /m/sys/v1 (exceptions): the report demons' POST,
 * a gzip of the JSON report in Base64. The JSON (common fields and its "data" records) is kept in
 * "analytics_reports" with "path" added; the answer is {"c":"0"}.</li>
 * <li>collector.example /maengine/jmalog/receiveMobileAppLog.action and receiveExceptionLog.action:
 * the event and exception batches of com.ja.analytics (EventLogSender, ExceptionLogSender), kept
 * in "analytics_events" and "analytics_exceptions".</li>
 * </ul>
 */
public class AnalyticsRoutes implements Routes {

    /** The strategy answered when no test set one: report on, batch 1, interval 10 s. */
    public static JSONObject defaultStrategy() throws Exception {
        return new JSONObject().put("code", "0").put("ret", 1).put("v", "1.1").put("cyc", "30")
                .put("wifiInt", "10").put("g3Int", "10").put("g2Int", "10")
                .put("wifiSz", "1").put("g3Sz", "1").put("g2Sz", "1");
    }

    public void register(final BackendServer server) {
        final Store store = server.store();
        Handler strategy = new Handler() {
            public Reply handle(Request request) throws Exception {
                synchronized (store) {
                    store.list("analytics_strategy_requests").put(new JSONObject(request.params().toString())
                            .put("path", request.path));
                    Object kept = store.get("analytics_strategy");
                    return Reply.json(kept != null ? kept : defaultStrategy());
                }
            }
        };
        server.on("policy.example", "/m/log/v1", strategy);
        server.on("policy.example", "/m/sys/v1", strategy);

        Handler report = new Handler() {
            public Reply handle(Request request) throws Exception {
                byte[] zipped = Base64.getDecoder().decode(request.body.trim());
                GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(zipped));
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                JSONObject received = new JSONObject(out.toString("UTF-8")).put("path", request.path);
                synchronized (store) {
                    store.list("analytics_reports").put(received);
                }
                return Reply.json(new JSONObject().put("c", "0"));
            }
        };
        server.on("report.example", "/m/log/v1", report);
        server.on("report.example", "/m/sys/v1", report);

        server.on("collector.example", "/maengine/jmalog/receiveMobileAppLog.action", keep(store, "analytics_events"));
        server.on("collector.example", "/maengine/jmalog/receiveExceptionLog.action", keep(store, "analytics_exceptions"));
    }

    /** Keeps each posted JSON body (object or array) under name and answers success. */
    private static Handler keep(final Store store, final String name) {
        return new Handler() {
            public Reply handle(Request request) throws Exception {
                String body = request.body.trim();
                Object json = body.startsWith("[") ? new JSONArray(body) : new JSONObject(body);
                synchronized (store) {
                    store.list(name).put(json);
                }
                return Reply.json(new JSONObject().put("code", "0"));
            }
        };
    }
}
