package com.jd.smart.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the cloud drive's storage server (the /j/service/* and /s2c/* paths on
 * gateway.cloudbox.example, gateway.example, api.example and storage.example). It keeps the
 * user's folders and files in memory: what is uploaded is listed, found by search, previewed and
 * downloaded (whole or from a saved offset) with the same bytes; a phone's cloud album (photo
 * backup) and the sync settings saved are read back. The covers of the bought books and songs
 * come from img10.images.example. Answers use the backend envelope ({@link Reply#ok}).
 * The bookstore gw.bookstore.example answers client.action's freeBookList from its own catalogue.
 */
public class DriveRoutes implements Routes {

    /** One file or folder of the drive; type 0 is a file, 1 a folder. */
    static final class Entry {
        long fileId;
        long parentId;
        String fileName;
        int type;
        byte[] data = new byte[0];
        String createTime;

        JSONObject toJson() throws Exception {
            JSONObject json = new JSONObject();
            json.put("fileId", fileId);
            json.put("parentId", parentId);
            json.put("fileName", fileName);
            json.put("type", type);
            json.put("fileLength", (long) data.length);
            json.put("createTime", createTime);
            json.put("hasDir", String.valueOf(type != 0 && hasChildDir(fileId)));
            return json;
        }
    }

    static final long ROOT_ID = -1L;
    /** Space each user has on the drive: 10 GB. */
    static final long SPACE_MAX = 10L << 30;
    /** Uploads under way, by "parentId/name/JMD" (the file's fingerprint): the bytes received so far. */
    private static final Map<String, ByteArrayOutputStream> partial = new HashMap<String, ByteArrayOutputStream>();
    private static HttpServer uploadServer;
    private static final List<JSONObject> books = new ArrayList<JSONObject>();
    /** Where the covers of the bought and free books and the songs are: one plain picture for each on the lists. */
    private static final String COVER = "https://img10.images.example/jbox/cover.png";
    private static byte[] cover;
    /** The bookstore's free e-books: ebookId, name, author, format. */
    public static final String[][] FREE_BOOKS = {
        {"501", "西游记", "吴承恩", "EPUB"},
        {"502", "红楼梦", "曹雪芹", "EPUB"},
        {"503", "水浒传", "施耐庵", "PDF"},
    };
    private static final List<JSONObject> songs = new ArrayList<JSONObject>();
    private static final Map<Long, Entry> entries = new LinkedHashMap<Long, Entry>();
    /** The cloud album folder of each phone, by the uuId it sent. */
    private static final Map<String, Long> albums = new LinkedHashMap<String, Long>();
    /** Sync settings saved, by "type/uuId" (the uuId only for the photo type -4). */
    private static final Map<String, Boolean> settings = new HashMap<String, Boolean>();
    private static long nextId = 1000;
    private static volatile java.util.concurrent.CountDownLatch held;

    /** While held, each upload block waits (up to 60 s) like on a stalled network, so a test sees a transfer running. */
    public static void holdUploads(boolean hold) {
        java.util.concurrent.CountDownLatch h = held;
        held = hold ? new java.util.concurrent.CountDownLatch(1) : null;
        if (h != null) {
            h.countDown();
        }
    }

    /** Adds a file (data != null) or a folder (data == null) under parentId; returns its id. */
    public static synchronized long put(long parentId, String name, byte[] data) {
        Entry e = new Entry();
        e.fileId = nextId++;
        e.parentId = parentId;
        e.fileName = name;
        e.type = data == null ? 1 : 0;
        e.data = data == null ? new byte[0] : data;
        e.createTime = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new java.util.Date());
        entries.put(e.fileId, e);
        return e.fileId;
    }

    /** The bytes held for a file, or null. */
    public static synchronized byte[] data(long fileId) {
        Entry e = entries.get(fileId);
        return e == null ? null : e.data;
    }

    /** Names of the entries under parentId, in listing order. */
    public static synchronized List<String> names(long parentId) {
        List<String> names = new ArrayList<String>();
        for (Entry e : children(parentId)) {
            names.add(e.fileName);
        }
        return names;
    }

    /** Ids of the entries under parentId, in listing order. */
    public static synchronized List<Long> ids(long parentId) {
        List<Long> ids = new ArrayList<Long>();
        for (Entry e : children(parentId)) {
            ids.add(e.fileId);
        }
        return ids;
    }

    /** Adds an e-book bought now for price to the user's book shelf (the /j/service/getEBook list). */
    public static synchronized void putBook(long bookId, String name, String author, double price) throws Exception {
        JSONObject book = new JSONObject();
        book.put("bookId", bookId);
        book.put("name", name);
        book.put("author", author);
        book.put("price", price);
        book.put("orderTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new java.util.Date()));
        book.put("orderId", 9000 + bookId);
        book.put("formatMeaning", "EPUB");
        book.put("bookType", 1);
        book.put("size", 1024L);
        book.put("imgUrl", COVER + "?bookId=" + bookId);
        books.add(book);
    }

    /** Adds a bought song (one order of one song) to the user's music list (/j/service/getMusic). */
    public static synchronized void putSong(long musicId, String name, String singer) throws Exception {
        JSONObject song = new JSONObject();
        song.put("itemId", musicId);
        song.put("itemName", name);
        song.put("zhName", singer);
        song.put("type", 1);
        song.put("jdPrice", "2.00");
        song.put("imagePath", COVER + "?itemId=" + musicId);
        JSONObject order = new JSONObject();
        order.put("orderId", 8000 + musicId);
        order.put("created", "2026-01-01T10:00:00");
        order.put("simpleOrderDetailLst", new JSONArray().put(song));
        songs.add(order);
    }

    public static synchronized void clear() {
        songs.clear();
        books.clear();
        entries.clear();
        partial.clear();
        albums.clear();
        settings.clear();
    }

    /** Stores the multipart upload it receives (see uploadUrl) and answers with the file saved. */
    private static final com.sun.net.httpserver.HttpHandler UPLOAD = new com.sun.net.httpserver.HttpHandler() {
        public void handle(HttpExchange ex) throws java.io.IOException {
            String reply;
            try {
                java.util.concurrent.CountDownLatch h = held;
                if (h != null) {
                    h.await(60, java.util.concurrent.TimeUnit.SECONDS);
                }
                reply = receive(ex);
            } catch (Exception e) {
                reply = new String(Reply.error("500", String.valueOf(e)).body, "UTF-8");
            }
            byte[] out = reply.getBytes("UTF-8");
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            ex.sendResponseHeaders(200, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        }
    };

    /**
     * The multipart upload (fields JMD, Filename, parentId, fileLength, Range "start-end" and the
     * part upload_file) comes to a plain loopback server of its own, so the file bytes arrive
     * exactly as sent; the upload check hands its URL to the app.
     */
    private static synchronized String uploadUrl() throws Exception {
        if (uploadServer == null) {
            // on the address its host name points at (stubs/hosts)
            uploadServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("storage.example"), 0), 0);
            uploadServer.createContext("/clienFileUpload/upload", UPLOAD);
            uploadServer.start();
        }
        return "http://storage.example:" + uploadServer.getAddress().getPort() + "/clienFileUpload/upload";
    }

    private static String receive(HttpExchange ex) throws Exception {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).trim();
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            all.write(buf, 0, n);
        }
        byte[] body = all.toByteArray();
        byte[] sep = ("\r\n" + boundary).getBytes("ISO-8859-1");
        Map<String, String> fields = new HashMap<String, String>();
        byte[] fileBytes = null;
        int pos = indexOf(body, boundary.getBytes("ISO-8859-1"), 0);
        while (pos >= 0) {
            int headStart = pos + boundary.length() + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), headStart);
            if (headEnd < 0) {
                break;
            }
            String head = new String(body, headStart, headEnd - headStart, "UTF-8");
            int dataStart = headEnd + 4;
            int next = indexOf(body, sep, dataStart);
            if (next < 0) {
                break;
            }
            String name = head.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=")) {
                fileBytes = java.util.Arrays.copyOfRange(body, dataStart, next);
            } else {
                fields.put(name, new String(body, dataStart, next - dataStart, "UTF-8").trim());
            }
            pos = next + 2;
        }
        long parentId = Long.parseLong(fields.get("parentId"));
        String name = fields.get("Filename");
        long total = Long.parseLong(fields.get("fileLength"));
        // the photo backup sends no Range: the whole photo at once
        long start = fields.containsKey("Range") ? Long.parseLong(fields.get("Range").split("-")[0]) : 0;
        synchronized (DriveRoutes.class) {
            String key = parentId + "/" + name + "/" + fields.get("JMD");
            ByteArrayOutputStream got = partial.get(key);
            if (got == null || start == 0) {
                got = new ByteArrayOutputStream();
                partial.put(key, got);
            }
            if (got.size() != start) {
                return new String(Reply.error("4", "Range mismatch").body, "UTF-8");
            }
            got.write(fileBytes == null ? new byte[0] : fileBytes);
            if (got.size() >= total) {
                partial.remove(key);
                long id = put(parentId, name, got.toByteArray());
                return new String(Reply.ok(entries.get(id).toJson()).body, "UTF-8");
            }
        }
        return new String(Reply.ok(new JSONObject()).body, "UTF-8");
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static boolean hasChildDir(long id) {
        for (Entry e : entries.values()) {
            if (e.parentId == id && e.type != 0) {
                return true;
            }
        }
        return false;
    }

    /** Folders first, then files, each by name. */
    private static List<Entry> children(long parentId) {
        List<Entry> list = new ArrayList<Entry>();
        for (Entry e : entries.values()) {
            if (e.parentId == parentId) {
                list.add(e);
            }
        }
        java.util.Collections.sort(list, new java.util.Comparator<Entry>() {
            public int compare(Entry a, Entry b) {
                if ((a.type == 0) != (b.type == 0)) {
                    return a.type == 0 ? 1 : -1;
                }
                return a.fileName.compareToIgnoreCase(b.fileName);
            }
        });
        return list;
    }

    private static void remove(long id) {
        List<Long> kids = new ArrayList<Long>();
        for (Entry e : entries.values()) {
            if (e.parentId == id) {
                kids.add(e.fileId);
            }
        }
        for (Long kid : kids) {
            remove(kid);
        }
        entries.remove(id);
    }

    private static long parentOf(JSONObject p) {
        return p.optLong("parentId", ROOT_ID);
    }

    public void register(BackendServer server) {
        Handler list = new Handler() {
            public Reply handle(Request req) throws Exception {
                JSONObject p = req.params();
                int size = p.optInt("pageSize", 0);
                // a list paged by number (the upload-path page) asks for "page", the others for "startNum"
                int start = Math.max(1, p.has("page") ? (p.optInt("page", 1) - 1) * size + 1 : p.optInt("startNum", 1));
                JSONArray array = new JSONArray();
                int total;
                synchronized (DriveRoutes.class) {
                    List<Entry> all = children(parentOf(p));
                    if (!p.optBoolean("allowFile", true)) {
                        all.removeIf(e -> e.type == 0);
                    }
                    total = all.size();
                    int end = size <= 0 ? total : Math.min(total, start - 1 + size);
                    for (int i = start - 1; i < end; i++) {
                        array.put(all.get(i).toJson());
                    }
                }
                JSONObject result = new JSONObject();
                result.put("list", array);
                result.put("totalNums", total);
                if (p.has("page")) {
                    result.put("currentPage", p.optInt("page", 1));
                    result.put("totalPage", size <= 0 ? 1 : (total + size - 1) / size);
                }
                return Reply.ok(result);
            }
        };
        server.on("/j/service/getFileList", list);
        server.on("/s2c/getFileList.html_old", list);
        server.on("/s2c/s2c/getSubFileByParentId.html", list);

        Handler saveDir = new Handler() {
            public Reply handle(Request req) throws Exception {
                JSONObject p = req.params();
                String name = p.optString("fileName", "");
                if (name.length() == 0) {
                    return Reply.error("1", "文件夹名称不能为空");
                }
                synchronized (DriveRoutes.class) {
                    for (Entry e : children(parentOf(p))) {
                        if (e.fileName.equals(name)) {
                            return Reply.error("2", "文件夹已存在");
                        }
                    }
                    long id = put(parentOf(p), name, null);
                    return Reply.ok(entries.get(id).toJson());
                }
            }
        };
        server.on("/j/service/saveDir", saveDir);

        server.on("/j/service/delete", new Handler() {
            public Reply handle(Request req) throws Exception {
                JSONArray del = req.params().optJSONArray("deleteList");
                synchronized (DriveRoutes.class) {
                    for (int i = 0; del != null && i < del.length(); i++) {
                        remove(del.getJSONObject(i).optLong("fileId"));
                    }
                }
                return Reply.ok(new JSONObject());
            }
        });

        server.on("/j/service/rename", new Handler() {
            public Reply handle(Request req) throws Exception {
                JSONObject p = req.params();
                synchronized (DriveRoutes.class) {
                    Entry e = entries.get(p.optLong("fileId"));
                    if (e == null) {
                        return Reply.error("3", "文件不存在");
                    }
                    e.fileName = p.optString("fileName", e.fileName);
                    return Reply.ok(e.toJson());
                }
            }
        });

        server.on("/j/service/move", new Handler() {
            public Reply handle(Request req) throws Exception {
                JSONObject p = req.params();
                long target = p.has("targetId") ? p.optLong("targetId") : p.optLong("desFileId", ROOT_ID);
                JSONArray moved = p.optJSONArray("moveList");
                JSONArray ids = p.optJSONArray("fileIds");
                synchronized (DriveRoutes.class) {
                    for (int i = 0; moved != null && i < moved.length(); i++) {
                        Entry e = entries.get(moved.getJSONObject(i).optLong("fileId"));
                        if (e != null) e.parentId = target;
                    }
                    for (int i = 0; ids != null && i < ids.length(); i++) {
                        Entry e = entries.get(ids.optLong(i));
                        if (e != null) e.parentId = target;
                    }
                }
                return Reply.ok(new JSONObject());
            }
        });

        server.on("/j/service/search", new Handler() {
            public Reply handle(Request req) throws Exception {
                JSONObject p = req.params();
                String key = p.optString("keyword", p.optString("keyWord", p.optString("fileName", ""))).toLowerCase(Locale.US);
                JSONArray array = new JSONArray();
                synchronized (DriveRoutes.class) {
                    for (Entry e : entries.values()) {
                        if (key.length() > 0 && e.fileName.toLowerCase(Locale.US).contains(key)) {
                            JSONObject json = e.toJson();
                            json.put("highlight", 1);
                            // the path from the drive's root down to the entry itself, as "a/b/entry"
                            String names = "", ids = "";
                            for (Entry a = e; a != null; a = entries.get(a.parentId)) {
                                names = a.fileName + (names.length() == 0 ? "" : "/" + names);
                                ids = a.fileId + (ids.length() == 0 ? "" : "/" + ids);
                            }
                            json.put("pathAll", names);
                            json.put("pathIdAll", ids);
                            array.put(json);
                        }
                    }
                }
                JSONObject result = new JSONObject();
                result.put("list", array);
                result.put("totalNums", array.length());
                return Reply.ok(result);
            }
        });

        server.on("/j/service/getMusic", new Handler() {
            public Reply handle(Request req) throws Exception {
                JSONObject result = new JSONObject();
                JSONArray list = new JSONArray();
                synchronized (DriveRoutes.class) {
                    for (JSONObject order : songs) {
                        list.put(order);
                    }
                }
                result.put("count", list.length());
                result.put("data", list);
                return Reply.ok(result);
            }
        });

        server.on("/j/service/getEBook", new Handler() {
            public Reply handle(Request req) throws Exception {
                JSONObject result = new JSONObject();
                JSONArray list = new JSONArray();
                synchronized (DriveRoutes.class) {
                    for (JSONObject book : books) {
                        list.put(book);
                    }
                }
                result.put("amount", list.length());
                result.put("currentPage", 1);
                result.put("pageSize", Math.max(1, list.length()));
                result.put("totalPage", 1);
                result.put("resultList", list);
                return Reply.ok(result);
            }
        });

        server.on("gw.bookstore.example", "/client.action", new Handler() {
            public Reply handle(Request req) throws Exception {
                if (!"freeBookList".equals(req.param("functionId"))) {
                    return Reply.text(404, "unknown functionId " + req.param("functionId"));
                }
                JSONArray list = new JSONArray();
                for (String[] free : FREE_BOOKS) {
                    list.put(new JSONObject().put("ebookId", Long.parseLong(free[0])).put("name", free[1]).put("author", free[2])
                            .put("formatMeaning", free[3]).put("price", "0.00").put("imageUrl", COVER + "?ebookId=" + free[0]));
                }
                return Reply.ok(new JSONObject().put("bookList", list));
            }
        });

        server.on("/jbox/cover.png", new Handler() {
            public Reply handle(Request req) throws Exception {
                String bookId = req.param("bookId", ""), itemId = req.param("itemId", "");
                synchronized (DriveRoutes.class) {
                    boolean known = false;
                    for (String[] free : FREE_BOOKS) {
                        known |= free[0].equals(req.param("ebookId", ""));
                    }
                    for (JSONObject book : books) {
                        known |= String.valueOf(book.optLong("bookId")).equals(bookId);
                    }
                    for (JSONObject order : songs) {
                        known |= String.valueOf(order.getJSONArray("simpleOrderDetailLst").getJSONObject(0).optLong("itemId")).equals(itemId);
                    }
                    if (!known) {
                        return Reply.text(404, "no such cover");
                    }
                    if (cover == null) {
                        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        javax.imageio.ImageIO.write(image, "png", out);
                        cover = out.toByteArray();
                    }
                    return Reply.bytes("image/png", cover);
                }
            }
        });

        server.on("/j/service/getSpaceInfoUsingJson", new Handler() {
            public Reply handle(Request req) throws Exception {
                long used = 0;
                synchronized (DriveRoutes.class) {
                    for (Entry e : entries.values()) {
                        used += e.data.length;
                    }
                }
                JSONObject result = new JSONObject();
                result.put("spaceMaxSize", SPACE_MAX);
                result.put("spaceUseSize", used);
                return Reply.ok(result);
            }
        });

        server.on("/j/service/saveCloudPhotoDir", new Handler() {
            public Reply handle(Request req) throws Exception {
                JSONObject p = req.params();
                synchronized (DriveRoutes.class) {
                    long id = put(parentOf(p), p.optString("fileName", ""), null);
                    albums.put(p.optString("uuId", ""), id);
                    // creating the album switches the phone's photo sync on
                    settings.put("-4/" + p.optString("uuId", ""), true);
                    return Reply.ok(entries.get(id).toJson().put("uuId", p.optString("uuId", "")));
                }
            }
        });

        // The phone's albums (all, or those of the uuId sent) that are still on the drive.
        Handler cloudAlbums = new Handler() {
            public Reply handle(Request req) throws Exception {
                String uuId = req.param("uuId");
                JSONArray list = new JSONArray();
                synchronized (DriveRoutes.class) {
                    for (Map.Entry<String, Long> a : albums.entrySet()) {
                        Entry e = entries.get(a.getValue());
                        if (e != null && (uuId == null || uuId.equals(a.getKey()))) {
                            list.put(e.toJson().put("uuId", a.getKey()));
                        }
                    }
                }
                return Reply.ok(new JSONObject().put("totalCount", list.length()).put("list", list));
            }
        };
        server.on("/s2c/getCloudPhoto.html", cloudAlbums);

        server.on("/j/service/setUserSettingStatus", new Handler() {
            public Reply handle(Request req) throws Exception {
                JSONObject p = req.params();
                String uuId = p.optString("uuId", "");
                JSONObject result = new JSONObject().put("success", true);
                synchronized (DriveRoutes.class) {
                    settings.put(p.optInt("type") + "/" + uuId, p.optBoolean("status"));
                    if (albums.containsKey(uuId)) {
                        result.put("fileId", albums.get(uuId));
                    }
                }
                return Reply.ok(result);
            }
        });

        server.on("/s2c/getUserSettingStatus.html", new Handler() {
            public Reply handle(Request req) throws Exception {
                JSONObject p = req.params();
                synchronized (DriveRoutes.class) {
                    Boolean status = settings.get(p.optInt("type") + "/" + p.optString("uuId", ""));
                    return Reply.ok(new JSONObject().put("status", status != null && status));
                }
            }
        });

        Handler uploadCheck = new Handler() {
            public Reply handle(Request req) throws Exception {
                JSONObject p = req.params();
                if (p.optString("fileName", "").length() == 0) {
                    return Reply.error("1", "文件名不能为空");
                }
                JSONObject result = new JSONObject();
                result.put("returnCode", 0);
                result.put("JMD", p.optString("JMD", ""));
                result.put("url", uploadUrl());
                result.put("fileBlockSize", 64 * 1024);
                synchronized (DriveRoutes.class) {
                    // an upload of the same file cut off part way continues after the bytes already received
                    ByteArrayOutputStream got = partial.get(parentOf(p) + "/" + p.optString("fileName") + "/" + p.optString("JMD"));
                    result.put("Range", (got == null || got.size() >= p.optLong("fileLength") ? 0 : got.size()) + "-");
                }
                return Reply.ok(result);
            }
        };
        server.on("/j/service/checkResumeUploadFile", uploadCheck);

        // The photo backup's check: returnCode 0 when the album holds the photo already (same name and size), 1 to upload it.
        server.on("/s2c/checkUploadFile.html", new Handler() {
            public Reply handle(Request req) throws Exception {
                JSONObject p = req.params();
                synchronized (DriveRoutes.class) {
                    for (Entry e : children(parentOf(p))) {
                        if (e.type == 0 && e.fileName.equals(p.optString("fileName")) && e.data.length == p.optLong("fileLength")) {
                            return Reply.ok(new JSONObject().put("returnCode", 0).put("fileId", e.fileId));
                        }
                    }
                }
                return Reply.ok(new JSONObject().put("returnCode", 1));
            }
        });
        // the backup's upload (https://storage.example/clienFileUpload/upload) comes through the front as bytes
        server.onBytes("/clienFileUpload/upload", UPLOAD);

        // A resumed download asks for "RANGE: bytes=N-" and gets the bytes from N on; thumbnails get the whole picture.
        Handler download = new Handler() {
            public Reply handle(Request req) throws Exception {
                byte[] data = data(Long.parseLong(req.param("fileId", "0")));
                if (data == null) {
                    return Reply.text(404, "no such file");
                }
                String range = req.header("RANGE");
                if (range != null && range.matches("bytes=\\d+-")) {
                    int from = Math.min(data.length, Integer.parseInt(range.substring(6, range.length() - 1)));
                    return new Reply(206, "application/octet-stream", java.util.Arrays.copyOfRange(data, from, data.length));
                }
                return Reply.bytes("application/octet-stream", data);
            }
        };
        server.on("/s2c/downloadFile.html", download);
        server.on("/s2c/imagePreview.html", download);
    }
}
