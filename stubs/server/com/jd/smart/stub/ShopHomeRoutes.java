package com.jd.smart.stub;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in: the backend's mall home (the main screen's "car" tab, fragment.TabHomeFragment).
 * getIndexLinks answers the page's sections from the store object "home_links", seeded on first
 * use: top_carousel and mid_carousel (the two banners), menu (four entries), active (three
 * activity pictures) and recomm (the recommended products); each entry has name, img and url,
 * the url being its page in the shop. The pictures are plain one-colour PNGs under
 * /c/static/home/. The "查看全部" link comes from getConfigItems' buy_url ({@link StartRoutes}).
 */
public class ShopHomeRoutes implements Routes {

    static final String SHOP = "https://mall.vendor.example";
    static final String IMG = "https://gateway.example/c/static/home/";
    static final String[] PICTURES = {"top1", "top2", "top3", "mid1", "mid2", "menu1", "menu2", "menu3",
            "menu4", "active1", "active2", "active3", "p1001", "p1002", "p1003", "p1004", "p1005"};

    public void register(BackendServer server) {
        final Store store = server.store();

        server.on("/c/service/getIndexLinks", new Handler() {
            public Reply handle(Request request) throws Exception {
                synchronized (store) {
                    JSONObject links = store.object("home_links");
                    if (links.length() == 0) {
                        seed(links);
                    }
                    return Reply.ok(new JSONObject(links.toString()));
                }
            }
        });

        // The section pictures: one colour per picture name.
        for (final String name : PICTURES) {
            server.on("/c/static/home/" + name + ".png", new Handler() {
                public Reply handle(Request request) throws Exception {
                    return Reply.bytes("image/png", picture(name));
                }
            });
        }
    }

    public static void seed(JSONObject links) throws Exception {
        links.put("top_carousel", new JSONArray()
                .put(entry("智能新品季", "top1", "/act/new-season.html"))
                .put(entry("空气净化专场", "top2", "/act/air.html"))
                .put(entry("健康生活节", "top3", "/act/health.html")));
        links.put("mid_carousel", new JSONArray()
                .put(entry("以旧换新", "mid1", "/act/trade-in.html"))
                .put(entry("会员专享", "mid2", "/act/member.html")));
        links.put("menu", new JSONArray()
                .put(entry("智能家电", "menu1", "/list/appliance.html"))
                .put(entry("健康设备", "menu2", "/list/health.html"))
                .put(entry("车载设备", "menu3", "/list/car.html"))
                .put(entry("智能配件", "menu4", "/list/accessory.html")));
        links.put("active", new JSONArray()
                .put(entry("限时抢购", "active1", "/act/flash.html"))
                .put(entry("新品首发", "active2", "/act/first.html"))
                .put(entry("满减优惠", "active3", "/act/discount.html")));
        links.put("recomm", new JSONArray()
                .put(entry("智能空气净化器", "p1001", "/item/1001.html"))
                .put(entry("智能手环", "p1002", "/item/1002.html"))
                .put(entry("智能血压计", "p1003", "/item/1003.html"))
                .put(entry("车载智能盒子", "p1004", "/item/1004.html"))
                .put(entry("智能插座", "p1005", "/item/1005.html")));
    }

    /** A one-colour PNG in the section's shape (banners wide, menu icons and products square). */
    static byte[] picture(String name) throws java.io.IOException {
        int width = 200;
        int height = 200;
        if (name.startsWith("top")) {
            width = 640;
            height = 256;
        } else if (name.startsWith("mid")) {
            width = 640;
            height = 160;
        } else if (name.startsWith("menu")) {
            width = 90;
            height = 90;
        } else if (name.startsWith("active")) {
            width = 320;
            height = name.endsWith("1") ? 320 : 160;
        }
        int[] colours = {0xFFE4393C, 0xFF4A90E2, 0xFF26DA83, 0xFFF5A623, 0xFF9B59B6};
        int argb = colours[(name.charAt(name.length() - 1) - '0') % colours.length];
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height,
                java.awt.image.BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, argb);
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    public static JSONObject entry(String name, String img, String page) throws Exception {
        return new JSONObject().put("name", name).put("img", IMG + img + ".png").put("url", SHOP + page);
    }
}
