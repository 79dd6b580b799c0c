package com.jd.smart.stub;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in: the backend endpoints of the card home (fragment.TabMainFragment, home.CardHomeView,
 * home.HomeDrawerView) and of My devices' "add to the home" button. It keeps the user's cards in
 * memory (store list "home_cards": card id, type and the device feed or scene id; seeded on first
 * use with cards for the lamp 1001 and the air purifier 1002), so an added, deleted or reordered
 * card reads back through listCards. A device card is filled from the device the device
 * stand-in holds ({@link DeviceRoutes}); a scene card (type 101) from the scenes of
 * {@link AutomationRoutes}. controlCard sets a device's streams and puts the control into the usage
 * record as controlDevice does.
 */
public class CardRoutes implements Routes {

    static final int DEVICE_CARD = 0;
    static final int SCENE_CARD = 101;

    private static Store store;

    public void register(final BackendServer server) {
        store = server.store();

        server.on("/c/service/listCards", new Handler() {
            public Reply handle(Request request) throws Exception {
                synchronized (store) {
                    JSONArray cards = new JSONArray();
                    JSONArray kept = cards();
                    for (int i = 0; i < kept.length(); i++) {
                        JSONObject card = card(kept.getJSONObject(i));
                        if (card != null) {
                            cards.put(card);
                        }
                    }
                    return Reply.ok(new JSONObject().put("cards", cards));
                }
            }
        });

        server.on("/c/service/addCard", new Handler() {
            public Reply handle(Request request) throws Exception {
                int type = Integer.parseInt(request.param("cardType", "0").trim());
                String relative = request.param("relativeId", "").trim();
                synchronized (store) {
                    if (type == DEVICE_CARD ? DeviceRoutes.find(relative) == null : scene(relative) == null) {
                        return Reply.error("203", "设备不存在或已解绑");
                    }
                    JSONArray cards = cards();
                    for (int i = 0; i < cards.length(); i++) {
                        JSONObject c = cards.getJSONObject(i);
                        if (c.getInt("card_type") == type && c.getString("relative_id").equals(relative)) {
                            return Reply.error("1", "卡片已存在");
                        }
                    }
                    JSONObject card = keep(type, relative);
                    return Reply.ok(new JSONObject().put("card_id", card.getInt("card_id")));
                }
            }
        });

        server.on("/c/service/deleteCard", new Handler() {
            public Reply handle(Request request) throws Exception {
                String id = request.param("cardId", "").trim();
                synchronized (store) {
                    JSONArray cards = cards();
                    for (int i = 0; i < cards.length(); i++) {
                        if (String.valueOf(cards.getJSONObject(i).getInt("card_id")).equals(id)) {
                            cards.remove(i);
                            return Reply.ok(null);
                        }
                    }
                }
                return Reply.error("1", "卡片不存在");
            }
        });

        // The new order: "cards" holds every card id in the order shown, e.g. "[3, 1, 2]".
        server.on("/c/service/orderByCards", new Handler() {
            public Reply handle(Request request) throws Exception {
                String order = request.param("cards", "");
                JSONArray ids = new JSONArray(order.trim().isEmpty() ? "[]" : order);
                synchronized (store) {
                    JSONArray cards = cards();
                    // the cards whose device or scene is gone are not listed, so the order leaves them out; they go
                    for (int j = cards.length() - 1; j >= 0; j--) {
                        if (card(cards.getJSONObject(j)) == null) {
                            cards.remove(j);
                        }
                    }
                    if (ids.length() != cards.length()) {
                        return Reply.error("1", "卡片列表已变化，请刷新");
                    }
                    JSONArray sorted = new JSONArray();
                    for (int i = 0; i < ids.length(); i++) {
                        JSONObject card = null;
                        for (int j = 0; j < cards.length(); j++) {
                            if (cards.getJSONObject(j).getInt("card_id") == ids.getInt(i)) {
                                card = cards.getJSONObject(j);
                            }
                        }
                        if (card == null) {
                            return Reply.error("1", "卡片不存在");
                        }
                        sorted.put(card);
                    }
                    store.put("home_cards", sorted);
                }
                return Reply.ok(null);
            }
        });

        // A card's switch: sets the device's streams and answers with the snapshot as JSON text.
        server.on("/c/service/controlCard", new Handler() {
            public Reply handle(Request request) throws Exception {
                JSONObject p = request.params();
                JSONObject snapshot;
                synchronized (store) {
                    JSONObject d = DeviceRoutes.find(p.optString("feed_id"));
                    if (d == null) {
                        return Reply.error("203", "设备不存在或已解绑");
                    }
                    if (!"1".equals(d.optString("status"))) {
                        return Reply.error("2001", "设备不在线");
                    }
                    JSONArray command = p.optJSONArray("command");
                    if (command == null || command.length() == 0) {
                        return Reply.error("1", "缺少控制命令");
                    }
                    StringBuilder operation = new StringBuilder();
                    for (int i = 0; i < command.length(); i++) {
                        JSONObject c = command.getJSONObject(i);
                        operation.append(operation.length() > 0 ? "，" : "").append(DeviceRoutes.operation(d, c));
                        DeviceRoutes.setStream(d, c.optString("stream_id"), c.optString("current_value"));
                    }
                    snapshot = DeviceRoutes.snapshot(d);
                    DeviceRoutes.record(d, operation.toString(), System.currentTimeMillis());
                }
                DeviceSocketServer.pushSnapshot(p.optString("feed_id"), snapshot);
                return Reply.ok(new JSONObject().put("snapshot", snapshot.getJSONArray("streams").toString()));
            }
        });

        // The drawer: the user's picture (getUserInfo's), device and scene counts and two promotions.
        server.on("/c/service/getNavigation", new Handler() {
            public Reply handle(Request request) throws Exception {
                synchronized (store) {
                    // "navigation_promotions" in the store replaces the two (e.g. none: the mall entry opens the mall)
                    JSONArray promotions = store.get("navigation_promotions") instanceof JSONArray
                            ? (JSONArray) store.get("navigation_promotions") : new JSONArray()
                            .put(new JSONObject().put("desc", "智能商城").put("keyword", "新品")
                                    .put("url", "https://item.shop.example/mall.html"))
                            .put(new JSONObject().put("desc", "新品试用").put("keyword", "免费")
                                    .put("url", "https://trial.vendor.example/"));
                    return Reply.ok(new JSONObject()
                            .put("user_image_url", store.object("user_info").optString("photo_url"))
                            .put("device_cnt", DeviceRoutes.devices().length())
                            .put("scene_cnt", store.list("scenes").length())
                            .put("promotions", promotions));
                }
            }
        });

        // ---- pictures of the drawer's user and the recommended products (plain coloured squares) ----
        String[][] pictures = {{"user", "d7bde2"}, {"sku1", "f9e79f"}, {"sku2", "a3e4d7"}};
        for (final String[] picture : pictures) {
            server.on("/img/" + picture[0] + ".png", new Handler() {
                public Reply handle(Request request) throws Exception {
                    return Reply.bytes("image/png", png(Integer.parseInt(picture[1], 16)));
                }
            });
        }

        server.on("/c/service/recommend", new Handler() {
            public Reply handle(Request request) throws Exception {
                JSONArray skus = new JSONArray()
                        .put(new JSONObject().put("sku_name", "智能插座").put("sku_price", "¥79.00")
                                .put("sku_desc", "手机远程开关").put("img_url", "https://web.example/img/sku1.png")
                                .put("url", "https://item.shop.example/1.html"))
                        .put(new JSONObject().put("sku_name", "空气净化器").put("sku_price", "¥1299.00")
                                .put("sku_desc", "").put("img_url", "https://web.example/img/sku2.png")
                                .put("url", "https://item.shop.example/2.html"));
                // a test may put the recommendations of the moment (store list "recommend_skus")
                Object seeded = store.get("recommend_skus");
                if (seeded instanceof JSONArray) {
                    skus = (JSONArray) seeded;
                }
                return Reply.ok(new JSONObject().put("title", "为您推荐").put("skus", skus));
            }
        });
    }

    static byte[] png(int rgb) throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The kept cards, seeded on first use. Hold the store's lock. */
    private static JSONArray cards() throws Exception {
        JSONArray cards = store.list("home_cards");
        if (cards.length() == 0 && store.get("home_cards_seeded") == null) {
            store.put("home_cards_seeded", Boolean.TRUE);
            keep(DEVICE_CARD, "1001");
            keep(DEVICE_CARD, "1002");
        }
        return store.list("home_cards");
    }

    private static JSONObject keep(int type, String relative) throws Exception {
        JSONObject card = new JSONObject();
        card.put("card_id", (int) store.nextId("home_card"));
        card.put("card_type", type);
        card.put("relative_id", relative);
        store.list("home_cards").put(card);
        return card;
    }

    /** Whether the home holds a card of the device feed (My devices' "added"). Hold the store's lock. */
    static boolean hasDeviceCard(String feed) throws Exception {
        JSONArray cards = cards();
        for (int i = 0; i < cards.length(); i++) {
            JSONObject c = cards.getJSONObject(i);
            if (c.getInt("card_type") == DEVICE_CARD && c.getString("relative_id").equals(feed)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject scene(String id) throws Exception {
        JSONArray scenes = store.list("scenes");
        for (int i = 0; i < scenes.length(); i++) {
            if (scenes.getJSONObject(i).optString("id").equals(id)) {
                return scenes.getJSONObject(i);
            }
        }
        return null;
    }

    /** A card as the app reads it (its CardCell); null when its device or scene is gone. */
    private JSONObject card(JSONObject kept) throws Exception {
        JSONObject card = new JSONObject();
        card.put("card_id", kept.getInt("card_id"));
        card.put("card_type", kept.getInt("card_type"));
        String relative = kept.getString("relative_id");
        if (kept.getInt("card_type") == SCENE_CARD) {
            JSONObject scene = scene(relative);
            if (scene == null) {
                return null;
            }
            card.put("scene_id", relative);
            card.put("card_name", scene.optString("name"));
            return card;
        }
        JSONObject d = DeviceRoutes.find(relative);
        if (d == null) {
            return null;
        }
        for (String key : new String[] {"feed_id", "device_id", "product_id", "product_uuid", "cid", "p_img_url", "status",
                "ble_protocol", "deviceId_ble", "stream_type_list"}) {
            card.put(key, d.opt(key));
        }
        card.put("card_name", d.optString("device_name"));
        card.put("streams", new JSONArray(d.getJSONArray("streams").toString()));
        return card;
    }
}
