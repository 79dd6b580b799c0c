package com.jd.smart.stub;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in: the backend endpoints of the family page (activity.family): the members kept in the
 * store list "family", created, listed, changed and deleted as the app asks.
 */
public class FamilyRoutes implements Routes {

    private static final String[] FIELDS = {"name", "sex", "age", "height", "weight", "pic_symbol"};

    public void register(final BackendServer server) {
        final Store store = server.store();

        server.on("/h/service/getFamilyList", new Handler() {
            public Reply handle(Request request) throws Exception {
                synchronized (store) {
                    return Reply.ok(new JSONArray(store.list("family").toString()));
                }
            }
        });

        server.on("/h/service/createFamilyRole", new Handler() {
            public Reply handle(Request request) throws Exception {
                JSONObject member = copy(request.params(), new JSONObject());
                if (member.optString("name").length() == 0) {
                    return Reply.error("1", "name is empty");
                }
                synchronized (store) {
                    member.put("id", String.valueOf(store.nextId("family")));
                    store.list("family").put(member);
                }
                return Reply.ok(member);
            }
        });

        server.on("/h/service/updateFamilyRole", new Handler() {
            public Reply handle(Request request) throws Exception {
                synchronized (store) {
                    JSONArray family = store.list("family");
                    int i = indexOf(family, request.param("id"));
                    if (i < 0) {
                        return Reply.error("2", "no such member");
                    }
                    return Reply.ok(copy(request.params(), family.getJSONObject(i)));
                }
            }
        });

        server.on("/h/service/deleteFamilyRole", new Handler() {
            public Reply handle(Request request) throws Exception {
                synchronized (store) {
                    JSONArray family = store.list("family");
                    int i = indexOf(family, request.param("id"));
                    if (i < 0) {
                        return Reply.error("2", "no such member");
                    }
                    family.remove(i);
                    return Reply.ok(true);
                }
            }
        });
    }

    private static JSONObject copy(JSONObject from, JSONObject to) throws Exception {
        for (String field : FIELDS) {
            if (from.has(field)) {
                to.put(field, from.optString(field));
            }
        }
        return to;
    }

    private static int indexOf(JSONArray family, String id) {
        for (int i = 0; i < family.length(); i++) {
            if (family.optJSONObject(i).optString("id").equals(id)) {
                return i;
            }
        }
        return -1;
    }
}
