package com.jd.smart.stub;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Stand-in for the sign-in service the app's sign-in helper (jd.wjlogin_sdk WJLoginHelper) talks
 * to, on passport.example (and passport-beta.example) through the backend stand-in's listener.
 * It keeps accounts, sessions (A2), SMS codes, check-code pictures, risk checks and QR logins in
 * memory: a phone registered with its SMS password can then log in with it, a wrong password is
 * refused (and after three misses a picture code is asked for), a login from a device the
 * account does not know is sent to the risk check page first.
 *
 * Protocol: POST /wjlogin/cmd with a JSON object {cmd, subcmd, random_key, guid, uuid, ...}; the
 * reply is a JSON object that echoes random_key and has replyCode (0 = done) and message.
 * Pages: /risk/verify and /wx/bind (GET shows a form, POST passes it and the page goes on to
 * http://jdsmartloginsuccess/?safe_token=...), /qrlogin?k=KEY (what a QR code on another screen
 * holds), /jump?wjmpkey=KEY&to=URL (a jump key issued by cmd 2/9, kept with the session's account,
 * is used up and the page goes on to "to"; an unknown or used key is refused). No SMS goes out:
 * tests read the code with {@link #lastSmsCode(String)}.
 */
public class SignInRoutes implements Routes {

    /** The instance the running server uses (tests read the in-memory state through it). */
    public static volatile SignInRoutes current;

    static final String HOST = "https://passport.example";
    static final int A2_TTL_SECONDS = 30 * 24 * 3600;
    static final int SMS_LIMIT_SECONDS = 60;
    static final int MISSES_BEFORE_PICTURE = 3;

    static class Account {
        String account;
        String phone;
        String md5Password;
        String pin;
        String wxOpenId;
        int misses;
        String picId;
        String picCode;
        final Set<String> trustedDevices = new HashSet<String>();
    }

    static class PendingToken {
        final Account account;
        final String device;
        final String kind;
        boolean passed;

        PendingToken(Account account, String device, String kind) {
            this.account = account;
            this.device = device;
            this.kind = kind;
        }
    }

    /** A QR login shown on another screen: 0 shown, 1 scanned, 2 confirmed by pin. */
    static class QrLogin {
        int state;
        String pin;
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, Account> sessions = new HashMap<String, Account>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Map<String, Long> smsSentAt = new HashMap<String, Long>();
    private final Set<String> checkedPhones = new HashSet<String>();
    private final Map<String, PendingToken> tokens = new HashMap<String, PendingToken>();
    private final Map<String, QrLogin> qrLogins = new HashMap<String, QrLogin>();
    private final Map<String, Account> jumpKeys = new HashMap<String, Account>();
    private final List<JSONObject> reports = new ArrayList<JSONObject>();

    public void register(final BackendServer server) {
        current = this;
        Handler cmd = new Handler() {
            public Reply handle(Request request) throws Exception {
                return Reply.json(command(request.params()));
            }
        };
        Handler risk = new Handler() {
            public Reply handle(Request request) {
                return page(request, "risk");
            }
        };
        Handler bind = new Handler() {
            public Reply handle(Request request) {
                return page(request, "wxbind");
            }
        };
        Handler qr = new Handler() {
            public Reply handle(Request request) {
                return qrPage(request);
            }
        };
        Handler jump = new Handler() {
            public Reply handle(Request request) {
                return jumpPage(request);
            }
        };
        for (String host : new String[] {"passport.example", "passport-beta.example"}) {
            server.on(host, "/wjlogin/cmd", cmd);
            server.on(host, "/risk/verify", risk);
            server.on(host, "/wx/bind", bind);
            server.on(host, "/qrlogin", qr);
            server.on(host, "/jump", jump);
        }
    }

    // ---- what tests (and the README's story) use ----

    /** The SMS code last sent to the phone, or null. */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Adds an account whose password is known and that trusts the given device uuid only. */
    public synchronized void addAccount(String name, String phone, String password, String trustedDevice) {
        Account a = new Account();
        a.account = name;
        a.phone = phone;
        a.md5Password = md5(password);
        a.pin = name;
        a.trustedDevices.add(trustedDevice);
        accounts.put(name, a);
        if (phone != null)
            accounts.put(phone, a);
    }

    public synchronized boolean hasAccount(String nameOrPhone) {
        return accounts.containsKey(nameOrPhone);
    }

    /** The code shown on the check-code picture the account must type, or null. */
    public synchronized String pictureCode(String nameOrPhone) {
        Account a = accounts.get(nameOrPhone);
        return a == null ? null : a.picCode;
    }

    /** Shows a login QR code on "another screen": returns the url the code holds. */
    public synchronized String newQrLoginUrl() {
        String key = randomHex(16);
        qrLogins.put(key, new QrLogin());
        return HOST + "/qrlogin?k=" + key;
    }

    /** 0 shown, 1 scanned, 2 confirmed; -1 unknown. */
    public synchronized int qrState(String key) {
        QrLogin q = qrLogins.get(key);
        return q == null ? -1 : q.state;
    }

    /** The pin that confirmed the QR login, or null. */
    public synchronized String qrPin(String key) {
        QrLogin q = qrLogins.get(key);
        return q == null ? null : q.pin;
    }

    // ---- the protocol ----

    synchronized JSONObject command(JSONObject req) throws Exception {
        int cmd = req.optInt("cmd", -1);
        int sub = req.optInt("subcmd", -1);
        JSONObject reply = new JSONObject();
        reply.put("random_key", req.optString("random_key"));
        reply.put("replyCode", 0);
        reply.put("message", "");
        String device = req.optString("uuid", "");
        switch (cmd * 16 + sub) {
        case 0x11: // app status
        case 0x12: // result report
            reports.add(req);
            break;
        case 0x21:
            quickLogin(req, reply);
            break;
        case 0x25:
            refreshPicture(req, reply);
            break;
        case 0x26:
            passwordLogin(req, reply, device);
            break;
        case 0x29:
            jumpToken(req, reply);
            break;
        case 0x33:
            sessions.remove(req.optString("a2"));
            break;
        case 0x41:
            sendSms(req.optString("phone"), reply, false);
            break;
        case 0x42:
            registerByPhone(req, reply, device);
            break;
        case 0x43:
            checkPhoneAndPicture(req, reply);
            break;
        case 0x44:
            sendSms(req.optString("phone"), reply, true);
            break;
        case 0x45:
            checkSmsCode(req, reply);
            break;
        case 0x46:
            setLoginPassword(req, reply, device);
            break;
        case 0x47:
            fail(reply, 1, "暂不支持解绑手机");
            break;
        case 0x48: {
            Account a = accounts.get(req.optString("account"));
            if (a != null && a.misses >= MISSES_BEFORE_PICTURE)
                putPicture(a, reply);
            break;
        }
        case 0x51:
        case 0x57:
            thirdPartyLogin(req, reply, device, cmd * 16 + sub == 0x51 ? "wx" : "qq");
            break;
        case 0x54:
            bindAccountLogin(req, reply);
            break;
        case 0x70: {
            String url = newQrLoginUrl();
            reply.put("qrCodeKey", url.substring(url.indexOf("k=") + 2));
            reply.put("picData", Base64.getEncoder().encodeToString(picture(url.substring(url.length() - 6))));
            break;
        }
        case 0x71:
        case 0x72:
            confirmQr(req, reply, sub);
            break;
        default:
            fail(reply, 2, "未知的请求");
        }
        return reply;
    }

    private static void fail(JSONObject reply, int code, String message) throws Exception {
        reply.put("replyCode", code);
        reply.put("message", message);
    }

    private void startSession(Account a, JSONObject reply) throws Exception {
        String a2 = randomHex(32);
        sessions.put(a2, a);
        reply.put("a2", a2);
        reply.put("pin", a.pin);
        reply.put("a2Ttl", A2_TTL_SECONDS);
    }

    private void putPicture(Account a, JSONObject reply) throws Exception {
        a.picId = randomHex(12);
        a.picCode = String.valueOf(1000 + random.nextInt(9000));
        reply.put("picId", a.picId);
        reply.put("picData", Base64.getEncoder().encodeToString(picture(a.picCode)));
    }

    private void passwordLogin(JSONObject req, JSONObject reply, String device) throws Exception {
        Account a = accounts.get(req.optString("account"));
        if (a == null) {
            fail(reply, 7, "账户名不存在，请重新输入");
            return;
        }
        if (a.misses >= MISSES_BEFORE_PICTURE) {
            boolean pictureOk = a.picId != null && a.picId.equals(req.optString("picId"))
                    && a.picCode.equalsIgnoreCase(req.optString("authCode"));
            if (!pictureOk) {
                fail(reply, 8, req.has("authCode") ? "验证码错误，请重新输入" : "请输入验证码");
                putPicture(a, reply);
                return;
            }
        }
        if (!a.md5Password.equalsIgnoreCase(req.optString("password"))) {
            a.misses++;
            fail(reply, 6, "账户名与密码不匹配，请重新输入");
            if (a.misses >= MISSES_BEFORE_PICTURE)
                putPicture(a, reply);
            return;
        }
        a.misses = 0;
        a.picId = null;
        a.picCode = null;
        if (!a.trustedDevices.contains(device)) {
            String token = randomHex(24);
            tokens.put(token, new PendingToken(a, device, "risk"));
            fail(reply, -113, "您的账号在新设备上登录，请先验证身份");
            reply.put("url", HOST + "/risk/verify");
            reply.put("token", token);
            return;
        }
        startSession(a, reply);
    }

    private void quickLogin(JSONObject req, JSONObject reply) throws Exception {
        Account a = sessions.remove(req.optString("a2"));
        if (a == null) {
            fail(reply, 12, "登录已过期，请重新输入密码");
            return;
        }
        startSession(a, reply);
    }

    private void refreshPicture(JSONObject req, JSONObject reply) throws Exception {
        String picId = req.optString("picId");
        for (Account a : accounts.values()) {
            if (picId.equals(a.picId)) {
                if (a.misses < MISSES_BEFORE_PICTURE) {
                    fail(reply, 17, "无需验证码");
                    return;
                }
                putPicture(a, reply);
                return;
            }
        }
        fail(reply, 18, "验证码已失效，请重新登录");
    }

    private void jumpToken(JSONObject req, JSONObject reply) throws Exception {
        Account a = sessions.get(req.optString("a2"));
        if (a == null) {
            fail(reply, 12, "登录已过期，请重新登录");
            return;
        }
        String token = randomHex(24);
        jumpKeys.put(token, a);
        reply.put("token", token);
        reply.put("url", HOST + "/jump");
    }

    private static boolean isPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    /** forAccount: the phone must belong to an account (finding the password), else must not. */
    private void sendSms(String phone, JSONObject reply, boolean forAccount) throws Exception {
        if (!isPhone(phone)) {
            fail(reply, 26, "手机号格式错误");
            return;
        }
        if (forAccount && !accounts.containsKey(phone)) {
            fail(reply, 7, "该手机号未注册");
            return;
        }
        if (!forAccount && accounts.containsKey(phone)) {
            fail(reply, 25, "该手机号已注册，请直接登录");
            return;
        }
        Long sent = smsSentAt.get(phone);
        long now = System.currentTimeMillis();
        if (sent != null && now - sent < SMS_LIMIT_SECONDS * 1000L) {
            fail(reply, 23, "短信发送过于频繁，");
            reply.put("limitTime", SMS_LIMIT_SECONDS - (now - sent) / 1000);
            return;
        }
        smsSentAt.put(phone, now);
        smsCodes.put(phone, String.valueOf(100000 + random.nextInt(900000)));
        reply.put("limitTime", SMS_LIMIT_SECONDS);
    }

    private void registerByPhone(JSONObject req, JSONObject reply, String device) throws Exception {
        String phone = req.optString("phone");
        if (accounts.containsKey(phone)) {
            fail(reply, 25, "该手机号已注册，请直接登录");
            return;
        }
        String code = smsCodes.get(phone);
        if (code == null || !code.equals(req.optString("messagePassword"))) {
            fail(reply, 22, "短信密码错误，请重新输入");
            return;
        }
        smsCodes.remove(phone);
        Account a = new Account();
        a.account = phone;
        a.phone = phone;
        a.md5Password = md5(code);
        a.pin = "jd_" + phone;
        a.trustedDevices.add(device);
        accounts.put(phone, a);
        startSession(a, reply);
    }

    private void checkPhoneAndPicture(JSONObject req, JSONObject reply) throws Exception {
        Account a = accounts.get(req.optString("phone"));
        if (a == null) {
            fail(reply, 7, "该手机号未注册");
            return;
        }
        if (a.picCode != null && !a.picCode.equalsIgnoreCase(req.optString("authCode"))) {
            fail(reply, 8, "验证码错误，请重新输入");
            putPicture(a, reply);
        }
    }

    private void checkSmsCode(JSONObject req, JSONObject reply) throws Exception {
        String phone = req.optString("phone");
        String code = smsCodes.get(phone);
        if (code == null || !code.equals(req.optString("messageCode"))) {
            fail(reply, 22, "短信验证码错误，请重新输入");
            return;
        }
        smsCodes.remove(phone);
        checkedPhones.add(phone);
    }

    private void setLoginPassword(JSONObject req, JSONObject reply, String device) throws Exception {
        String phone = req.optString("phone");
        Account a = accounts.get(phone);
        if (a == null || !checkedPhones.remove(phone)) {
            fail(reply, 27, "请先验证手机号");
            return;
        }
        a.md5Password = req.optString("password");
        a.misses = 0;
        a.picCode = null;
        a.picId = null;
        a.trustedDevices.add(device);
    }

    private void thirdPartyLogin(JSONObject req, JSONObject reply, String device, String kind) throws Exception {
        String openId = kind + ":" + req.optString("code");
        for (Account a : new HashSet<Account>(accounts.values())) {
            if (openId.equals(a.wxOpenId)) {
                startSession(a, reply);
                return;
            }
        }
        String token = randomHex(24);
        PendingToken pending = new PendingToken(null, device, openId);
        tokens.put(token, pending);
        fail(reply, 35, "该账号尚未绑定，请先绑定");
        reply.put("url", HOST + "/wx/bind");
        reply.put("token", token);
    }

    private void bindAccountLogin(JSONObject req, JSONObject reply) throws Exception {
        PendingToken pending = tokens.remove(req.optString("token"));
        if (pending == null || !pending.passed || pending.account == null) {
            fail(reply, 1, "验证已失效，请重新登录");
            return;
        }
        pending.account.trustedDevices.add(pending.device);
        if (!"risk".equals(pending.kind))
            pending.account.wxOpenId = pending.kind;
        startSession(pending.account, reply);
    }

    private void confirmQr(JSONObject req, JSONObject reply, int step) throws Exception {
        Account a = sessions.get(req.optString("a2"));
        if (a == null) {
            // the scan page reads this text as an expired sign-in (ScanLoginActivity.handleSessionExpired)
            fail(reply, 12, "程序出错了，登录已过期，请重新登录");
            return;
        }
        QrLogin q = qrLogins.get(req.optString("qrCodeKey"));
        if (q == null || q.state == 2) {
            fail(reply, 40, "二维码已失效，请刷新后重新扫描");
            return;
        }
        if (step == 2 && q.state != 1) {
            fail(reply, 41, "请先扫描二维码");
            return;
        }
        q.state = step;
        if (step == 2)
            q.pin = a.pin;
    }

    // ---- pages ----

    /**
     * GET: the form. POST (token, and for a bind: account and password): passes the check and
     * sends the page on to the app's success url with safe_token.
     */
    synchronized Reply page(Request request, String kind) {
        String token = request.param("token", "");
        PendingToken pending = tokens.get(token);
        if (pending == null)
            return html(404, "<p>验证已失效，请返回重新登录</p>");
        if (!"POST".equals(request.method)) {
            String fields = "risk".equals(kind) ? "" : "<input name='account' placeholder='账户名'><input name='password' type='password' placeholder='密码'>";
            return html(200, "<form method='post'><input type='hidden' name='token' value='" + token + "'>" + fields
                    + "<button>" + ("risk".equals(kind) ? "确认是本人登录" : "绑定并登录") + "</button></form>");
        }
        if (!"risk".equals(kind)) {
            Account a = accounts.get(request.param("account", ""));
            if (a == null || !a.md5Password.equalsIgnoreCase(md5(request.param("password", ""))))
                return html(200, "<p>账户名与密码不匹配，请重新输入</p>");
            tokens.put(token, new PendingToken(a, pending.device, pending.kind));
            pending = tokens.get(token);
        }
        pending.passed = true;
        String success = "http://jdsmartloginsuccess/?safe_token=" + token;
        return html(200, "<meta http-equiv='refresh' content='0;url=" + success + "'><a href='" + success + "'>验证通过，返回应用</a>");
    }

    synchronized Reply qrPage(Request request) {
        QrLogin q = qrLogins.get(request.param("k", ""));
        if (q == null)
            return html(404, "<p>二维码已失效</p>");
        String[] states = {"请用手机扫描二维码", "已扫描，请在手机上确认", "登录成功：" + q.pin};
        return html(200, "<p>" + states[q.state] + "</p>");
    }

    synchronized Reply jumpPage(Request request) {
        if (jumpKeys.remove(request.param("wjmpkey", "")) == null)
            return html(403, "<p>跳转已失效</p>");
        String to = request.param("to", "").replace("'", "%27");
        return html(200, "<meta http-equiv='refresh' content='0;url=" + to + "'>");
    }

    private static Reply html(int status, String body) {
        try {
            return new Reply(status, "text/html;charset=UTF-8",
                    ("<html><head><meta charset='utf-8'><title>登录验证</title></head><body>" + body + "</body></html>").getBytes("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- helpers ----

    private String randomHex(int length) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < length)
            sb.append(Integer.toHexString(random.nextInt(16)));
        return sb.toString();
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest)
                hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A small PNG with the text drawn on it (check codes, QR stand-in pictures). */
    static byte[] picture(String text) {
        try {
            BufferedImage image = new BufferedImage(96, 40, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(0xee, 0xee, 0xee));
            g.fillRect(0, 0, 96, 40);
            g.setColor(new Color(0x33, 0x33, 0x99));
            g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 22));
            g.drawString(text, 14, 28);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            return new byte[0];
        }
    }
}
