package jd.wjlogin_sdk.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.util.UUID;

import jd.wjlogin_sdk.common.listener.CheckImageCodeAndPhoneNumCallBack;
import jd.wjlogin_sdk.common.listener.OnCommonCallback;
import jd.wjlogin_sdk.common.listener.OnErrorCallback;
import jd.wjlogin_sdk.common.listener.OnGetMessageCodeCallback;
import jd.wjlogin_sdk.common.listener.OnGetMessagePwdExpireTimeCallback;
import jd.wjlogin_sdk.common.listener.OnLoginCallback;
import jd.wjlogin_sdk.common.listener.OnNeedImageCodeCallBack;
import jd.wjlogin_sdk.common.listener.OnRefreshCheckCodeCallback;
import jd.wjlogin_sdk.common.listener.OnReqJumpTokenCallback;
import jd.wjlogin_sdk.common.listener.OnReqQRCodePictureCallback;
import jd.wjlogin_sdk.common.listener.TencentLoginCallback;
import jd.wjlogin_sdk.common.listener.WXLoginCallback;
import jd.wjlogin_sdk.model.BindResult;
import jd.wjlogin_sdk.model.ClientInfo;
import jd.wjlogin_sdk.model.FailResult;
import jd.wjlogin_sdk.model.JumpResult;
import jd.wjlogin_sdk.model.PicDataInfo;
import jd.wjlogin_sdk.model.WXTokenInfo;
import jd.wjlogin_sdk.util.Command;
import jd.wjlogin_sdk.util.DriverInfoManager;
import jd.wjlogin_sdk.util.ajax.Ajax;
import jd.wjlogin_sdk.util.ajax.OnErrorListener;

import org.json.JSONObject;

/**
 * Client of the sign-in service. Each request is a JSON object posted to the service with its
 * command and subcommand (see Command), the client info, the device guid and a fresh random_key
 * that the reply must echo. Replies carry replyCode 0 on success, else a refusal (FailResult).
 * The session (A2, pin, account) is kept in the helper's own preferences, so every helper made
 * with the same context sees the same user. One request runs at a time per helper (bLocked); the
 * listener classes (...SuccessListener, ...ErrorListener) free the lock and hand the reply to the
 * matching ...Success method.
 */
public class WJLoginHelper {
	private static final String HOST = "https://passport.example";
	private static final String HOST_DEVELOP = "https://passport-beta.example";
	/** A login QR code shown on another screen holds https://passport.example/qrlogin?k=KEY */
	private static final String QR_HOST = "passport.example";
	private static final String QR_PATH = "/qrlogin";
	private static final String PREFS = "wjlogin_sdk_user";

	/** A2 failures of the quick login: the stored A2 is dropped and a password is needed. */
	private static final byte REPLY_A2_INVALID = 12;

	private final Context context;
	private final ClientInfo clientInfo;
	private boolean isDevelop = false;
	boolean bLocked = false;

	public WJLoginHelper(Context context, ClientInfo clientInfo) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.clientInfo = clientInfo;
	}

	/**
	 * true sends the requests to the service's test host, false to the production host.
	 */
	public void SetDevleop(boolean isDevelop) {
		this.isDevelop = isDevelop;
	}

	// ---- local session ----

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Makes the device guid the service knows this install by, unless one is kept already.
	 */
	public void createGuid() {
		if (TextUtils.isEmpty(prefs().getString("guid", null))) {
			prefs().edit().putString("guid", UUID.randomUUID().toString().replace("-", "")).commit();
		}
	}

	public String getGuid() {
		createGuid();
		return prefs().getString("guid", "");
	}

	public String getA2() {
		return prefs().getString("a2", "");
	}

	public String getPin() {
		return prefs().getString("pin", "");
	}

	public String getUserAccount() {
		return prefs().getString("account", "");
	}

	/**
	 * true when no A2 is kept or it has expired: the next login needs the password.
	 */
	public boolean isNeedPwdInput() {
		return TextUtils.isEmpty(getA2()) || System.currentTimeMillis() >= prefs().getLong("a2_expire", 0);
	}

	/**
	 * Forgets the user: A2, pin, account and the guid (a new guid is made on the next createGuid).
	 */
	public void clearLocalUserInfo() {
		prefs().edit().clear().commit();
	}

	/**
	 * Deletes the files the helper cached under the app's cache directory (check code pictures).
	 * The session itself stays.
	 */
	public void deleteAllFiles(OnCommonCallback callback) {
		try {
			deleteTree(new File(context.getCacheDir(), "wjlogin"));
			if (callback != null)
				callback.onSuccess();
		} catch (Exception e) {
			if (callback != null)
				callback.onError(Ajax.errorText(-3, "" + e.getMessage()));
		}
	}

	private static void deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children)
				deleteTree(child);
		}
		if (file.exists() && !file.delete())
			throw new IllegalStateException("cannot delete " + file);
	}

	/**
	 * Keeps the session a reply carries. Without keepSession the A2 expires at once, so the next
	 * login asks for the password again.
	 */
	private void saveSession(JSONObject reply, String account, boolean keepSession) {
		long ttl = keepSession ? reply.optLong("a2Ttl", 0) * 1000L : 0;
		SharedPreferences.Editor editor = prefs().edit();
		editor.putString("a2", reply.optString("a2"));
		editor.putString("pin", reply.optString("pin"));
		editor.putString("account", TextUtils.isEmpty(account) ? reply.optString("pin") : account);
		editor.putLong("a2_expire", System.currentTimeMillis() + ttl);
		editor.commit();
	}

	/**
	 * Returns the key of a login QR code (https://passport.example/qrlogin?k=KEY), or null when the
	 * text is not such a code.
	 */
	public String getQRCodeKeyFromUrl(String url) {
		if (TextUtils.isEmpty(url))
			return null;
		try {
			Uri uri = Uri.parse(url.trim());
			if (!QR_HOST.equalsIgnoreCase(uri.getHost()) || !QR_PATH.equals(uri.getPath()))
				return null;
			String key = uri.getQueryParameter("k");
			return TextUtils.isEmpty(key) ? null : key;
		} catch (Exception e) {
			return null;
		}
	}

	// ---- transport ----

	private static String createRandomKey() {
		return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
	}

	private JSONObject newRequest(short cmd, short subcmd, String random_key) {
		JSONObject request = new JSONObject();
		try {
			request.put("cmd", cmd).put("subcmd", subcmd).put("random_key", random_key);
			request.put("guid", getGuid());
			request.put("model", DriverInfoManager.getDriverModel());
			if (clientInfo != null) {
				request.put("appid", clientInfo.getDwAppID());
				request.put("clientType", clientInfo.getClientType());
				request.put("osVer", clientInfo.getOsVer());
				request.put("clientVer", clientInfo.getDwAppClientVer());
				request.put("screen", clientInfo.getScreen());
				request.put("appName", clientInfo.getAppName());
				request.put("area", clientInfo.getArea());
				request.put("uuid", clientInfo.getUuid());
				request.put("getSig", clientInfo.getDwGetSig());
			}
		} catch (Exception e) {
			// put only throws for non-finite numbers
		}
		return request;
	}

	private static void put(JSONObject request, String name, Object value) {
		try {
			request.put(name, value == null ? "" : value);
		} catch (Exception e) {
			// not reached: values are texts and numbers
		}
	}

	private String url() {
		return (isDevelop ? HOST_DEVELOP : HOST) + "/wjlogin/cmd";
	}

	/**
	 * Sends a request unless one of this helper is still running; then the callback hears at once
	 * that it must wait.
	 */
	private void send(JSONObject request, jd.wjlogin_sdk.util.ajax.OnSuccessListener onSuccess, OnErrorListener onError,
			OnErrorCallback callback) {
		if (bLocked) {
			if (callback != null)
				callback.onError(Ajax.errorText(-4, "正在处理，请稍候"));
			return;
		}
		bLocked = true;
		Ajax.post(url(), request.toString(), onSuccess, onError);
	}

	/**
	 * Reads a reply: null (and the callback told) when it is no JSON or does not echo random_key.
	 */
	private JSONObject readReply(String result, String random_key, OnErrorCallback callback) {
		try {
			JSONObject reply = new JSONObject(result);
			if (random_key.equals(reply.optString("random_key")))
				return reply;
		} catch (Exception e) {
			// told below
		}
		if (callback != null)
			callback.onError(Ajax.errorText(-2, "数据异常，请稍后再试"));
		return null;
	}

	private static boolean isOk(JSONObject reply) {
		return reply.optInt("replyCode", -1) == 0;
	}

	private static FailResult failOf(JSONObject reply) {
		FailResult fail = new FailResult((byte) reply.optInt("replyCode", -1), reply.optString("message"));
		fail.setDwLimitTime(reply.optInt("limitTime", 0));
		return fail;
	}

	private static PicDataInfo picOf(JSONObject reply) {
		if (TextUtils.isEmpty(reply.optString("picData")))
			return null;
		return new PicDataInfo(reply.optString("picId"), Base64.decode(reply.optString("picData"), Base64.DEFAULT));
	}

	private static BindResult bindOf(JSONObject reply) {
		if (TextUtils.isEmpty(reply.optString("url")))
			return null;
		return new BindResult(reply.optString("url"), reply.optString("token"));
	}

	void reportLoginResult(byte result, short cmd, short subcmd) {
		reportLoginResult(getUserAccount(), result, cmd, subcmd);
	}

	/**
	 * Tells the service how a request ended (result 0 or -1, with its command and subcommand).
	 * Nobody waits for the answer.
	 */
	void reportLoginResult(String account, byte result, short cmd, short subcmd) {
		JSONObject request = newRequest(Command.cmd0x1, Command.subcmd0x2, createRandomKey());
		put(request, "account", account);
		put(request, "result", result);
		put(request, "reportCmd", cmd);
		put(request, "reportSubcmd", subcmd);
		Ajax.post(url(), request.toString(), null, null);
	}

	/**
	 * Tells the service the app's state (1 started, 4 ended). Nobody waits for the answer.
	 */
	public void reportAppStatus(byte status) {
		JSONObject request = newRequest(Command.cmd0x1, Command.subcmd0x1, createRandomKey());
		put(request, "status", status);
		put(request, "a2", getA2());
		Ajax.post(url(), request.toString(), null, null);
	}

	// ---- login ----

	/**
	 * Logs in with account and password (its MD5 hex). picDataInfo carries the image check code
	 * when the service asked for one. isSavePassword keeps the session for quick login.
	 */
	public void JDLoginWithPassword(String strAccount, String password, PicDataInfo picDataInfo, Boolean isSavePassword,
			OnLoginCallback callback) {
		String random_key = createRandomKey();
		JSONObject request = newRequest(Command.cmd0x2, Command.subcmd0x6, random_key);
		put(request, "account", strAccount);
		put(request, "password", password);
		if (picDataInfo != null) {
			put(request, "picId", picDataInfo.getStEncryptedPicId());
			put(request, "authCode", picDataInfo.getAuthCode());
		}
		send(request, new PasswordLoginSuccessListener(this, strAccount, password, isSavePassword, random_key, callback),
				new PasswordLoginErrorListener(this, callback, strAccount), callback);
	}

	void LoginSuccess(String resulte, String strAccount, String password, Boolean isSavePassword, String random_key,
			OnLoginCallback callback) {
		JSONObject reply = readReply(resulte, random_key, callback);
		if (reply == null)
			return;
		if (isOk(reply)) {
			saveSession(reply, strAccount, isSavePassword == null || isSavePassword.booleanValue());
			reportLoginResult(strAccount, (byte) 0, Command.cmd0x2, Command.subcmd0x6);
			if (callback != null)
				callback.onSuccess();
			return;
		}
		failLogin(reply, callback);
	}

	/**
	 * Refusals from -128 to -113 send the user to a web page (url and token) to check the login;
	 * others may carry an image check code to show.
	 */
	private void failLogin(JSONObject reply, OnLoginCallback callback) {
		if (callback == null)
			return;
		FailResult fail = failOf(reply);
		if (fail.getReplyCode() >= -128 && fail.getReplyCode() <= -113)
			callback.onFail(fail, new JumpResult(reply.optString("url"), reply.optString("token")), picOf(reply));
		else
			callback.onFail(fail, picOf(reply));
	}

	/**
	 * Logs in again with the kept A2, without the password.
	 */
	public void quickLogin(OnLoginCallback callback) {
		String random_key = createRandomKey();
		JSONObject request = newRequest(Command.cmd0x2, Command.subcmd0x1, random_key);
		put(request, "account", getUserAccount());
		put(request, "a2", getA2());
		send(request, new QuickLoginSuccessListener(this, random_key, callback), new QuickLoginErrorListener(this, callback), callback);
	}

	void quickLoginSuccess(String result, String random_key, OnLoginCallback callback) {
		JSONObject reply = readReply(result, random_key, callback);
		if (reply == null)
			return;
		if (isOk(reply)) {
			saveSession(reply, getUserAccount(), true);
			if (callback != null)
				callback.onSuccess();
			return;
		}
		if (reply.optInt("replyCode") == REPLY_A2_INVALID)
			prefs().edit().remove("a2").remove("a2_expire").commit();
		failLogin(reply, callback);
	}

	/**
	 * Asks for a new picture for the image check code the service asked for.
	 */
	public void refreshImageCode(PicDataInfo picDataInfo, OnRefreshCheckCodeCallback callback) {
		String random_key = createRandomKey();
		JSONObject request = newRequest(Command.cmd0x2, Command.subcmd0x5, random_key);
		put(request, "picId", picDataInfo == null ? "" : picDataInfo.getStEncryptedPicId());
		send(request, new RefreshImageCodeSuccessListener(this, random_key, callback), new RefreshImageCodeErrorListener(this, callback), callback);
	}

	void refreshImageCodeSucess(String results, String random_key, OnRefreshCheckCodeCallback callback) {
		JSONObject reply = readReply(results, random_key, callback);
		if (reply == null || callback == null)
			return;
		if (isOk(reply))
			callback.onSuccess(picOf(reply));
		else
			callback.onFail(failOf(reply));
	}

	void isNeedImageCodeSuccess(String result, String random_key, OnNeedImageCodeCallBack callback) {
		refreshImageCodeSucess(result, random_key, callback);
	}

	/**
	 * Trades a token for a web page session: json names the page ("to") and the action.
	 */
	public void reqJumpToken(String json, OnReqJumpTokenCallback callback) {
		String random_key = createRandomKey();
		JSONObject request = newRequest(Command.cmd0x2, Command.subcmd0x9, random_key);
		put(request, "a2", getA2());
		put(request, "jumpParam", json);
		send(request, new JumpTokenSuccessListener(this, random_key, callback), new JumpTokenErrorListener(this, callback), callback);
	}

	void reqJumpTokenSuccess(String result, String random_key, OnReqJumpTokenCallback callback) {
		JSONObject reply = readReply(result, random_key, callback);
		if (reply == null || callback == null)
			return;
		if (isOk(reply))
			callback.onSuccess(reply.optString("token"), reply.optString("url"));
		else
			callback.onFail(failOf(reply));
	}

	/**
	 * Ends the session on the service. The local session ends whatever the answer
	 * (ExitLoginSuccessListener, ExitLoginErrorListener).
	 */
	public void exitLogin(OnCommonCallback callback) {
		String random_key = createRandomKey();
		JSONObject request = newRequest(Command.cmd0x3, Command.subcmd0x3, random_key);
		put(request, "a2", getA2());
		send(request, new ExitLoginSuccessListener(this, random_key, callback), new ExitLoginErrorListener(this, callback), callback);
	}

	void exitLoginSuccess(String result, String random_key, OnCommonCallback callback) {
		commonReply(result, random_key, callback);
	}

	private void commonReply(String result, String random_key, OnCommonCallback callback) {
		JSONObject reply = readReply(result, random_key, callback);
		if (reply != null)
			answer(reply, callback);
	}

	private static void answer(JSONObject reply, OnCommonCallback callback) {
		if (callback == null)
			return;
		if (isOk(reply))
			callback.onSuccess();
		else
			callback.onFail(failOf(reply));
	}

	// ---- phone account ----

	/**
	 * Asks the service to send a message password by SMS to the phone; registerByPhone takes it.
	 */
	public void getMessagePassWord(String phoneNumber, OnGetMessagePwdExpireTimeCallback callback) {
		String random_key = createRandomKey();
		JSONObject request = newRequest(Command.cmd0x4, Command.subcmd0x1, random_key);
		put(request, "phone", phoneNumber);
		send(request, new MessagePasswordSuccessListener(this, random_key, callback), new MessagePasswordErrorListener(this, callback), callback);
	}

	void getMessagePassWordSuccess(String result, String random_key, OnGetMessagePwdExpireTimeCallback callback) {
		JSONObject reply = readReply(result, random_key, callback);
		if (reply == null || callback == null)
			return;
		if (isOk(reply))
			callback.onSuccess(reply.optInt("limitTime", 60));
		else
			callback.onFail(failOf(reply));
	}

	/**
	 * Registers the phone with the message password it got by SMS; that password is then the
	 * account's login password, and the new account is logged in.
	 */
	public void registerByPhone(String phoneNumber, String messagePassword, OnCommonCallback callback) {
		String random_key = createRandomKey();
		JSONObject request = newRequest(Command.cmd0x4, Command.subcmd0x2, random_key);
		put(request, "phone", phoneNumber);
		put(request, "messagePassword", messagePassword);
		send(request, new RegisterByPhoneSuccessListener(this, phoneNumber, random_key, messagePassword, callback),
				new RegisterByPhoneErrorListener(this, callback), callback);
	}

	void registerByPhoneSuccess(String result, String phoneNumber, String random_key, String messagePassword,
			OnCommonCallback callback) {
		JSONObject reply = readReply(result, random_key, callback);
		if (reply == null)
			return;
		if (isOk(reply))
			saveSession(reply, phoneNumber, true);
		answer(reply, callback);
	}

	void checkImageCodeAndPhoneNumSuccess(String result, String random_key, CheckImageCodeAndPhoneNumCallBack callback) {
		JSONObject reply = readReply(result, random_key, callback);
		if (reply == null || callback == null)
			return;
		if (isOk(reply))
			callback.onSuccess();
		else
			callback.onFail(failOf(reply), picOf(reply));
	}

	/**
	 * Asks the service to send a check code by SMS to the phone of an account (finding the
	 * password).
	 */
	public void getMessageCode(String phoneNumber, OnGetMessageCodeCallback callback) {
		String random_key = createRandomKey();
		JSONObject request = newRequest(Command.cmd0x4, Command.subcmd0x4, random_key);
		put(request, "phone", phoneNumber);
		send(request, new MessageCodeSuccessListener(this, random_key, callback), new MessageCodeErrorListener(this, callback), callback);
	}

	void getMessageCodeSuccess(String result, String random_key, OnGetMessageCodeCallback callback) {
		getMessagePassWordSuccess(result, random_key, callback);
	}

	/**
	 * Checks the SMS check code of the phone; once checked, setLoginPassword may set a new password.
	 */
	public void checkMessageCode(String phoneNumber, String messageCode, OnCommonCallback callback) {
		String random_key = createRandomKey();
		JSONObject request = newRequest(Command.cmd0x4, Command.subcmd0x5, random_key);
		put(request, "phone", phoneNumber);
		put(request, "messageCode", messageCode);
		send(request, new CheckMessageCodeSuccessListener(this, random_key, callback), new CheckMessageCodeErrorListener(this, callback), callback);
	}

	void checkMessageCodeSuccess(String result, String random_key, OnCommonCallback callback) {
		commonReply(result, random_key, callback);
	}

	/**
	 * Sets a new login password (its MD5 hex) for the phone whose SMS check code was checked; the
	 * account is then logged in.
	 */
	public void setLoginPassword(String phoneNumber, String password, OnCommonCallback callback) {
		String random_key = createRandomKey();
		JSONObject request = newRequest(Command.cmd0x4, Command.subcmd0x6, random_key);
		put(request, "phone", phoneNumber);
		put(request, "password", password);
		send(request, new SetLoginPasswordSuccessListener(this, phoneNumber, password, random_key, callback),
				new SetLoginPasswordErrorListener(this, callback), callback);
	}

	void setLoginPasswordSuccess(String result, String phoneNumber, String password, String random_key,
			OnCommonCallback callback) {
		JSONObject reply = readReply(result, random_key, callback);
		if (reply == null)
			return;
		if (isOk(reply) && !TextUtils.isEmpty(reply.optString("a2")))
			saveSession(reply, phoneNumber, true);
		answer(reply, callback);
	}

	void unBindPhoneNumSuccess(String result, String random_key, OnGetMessagePwdExpireTimeCallback callback) {
		getMessagePassWordSuccess(result, random_key, callback);
	}

	// ---- third-party login ----

	/**
	 * Logs in with the code WeChat gave. A WeChat account bound to no account fails with the
	 * bind page (replies 35 and 37).
	 */
	public void wxLogin(WXTokenInfo wxTokenInfo, WXLoginCallback callback) {
		String random_key = createRandomKey();
		JSONObject request = newRequest(Command.cmd0x5, Command.subcmd0x1, random_key);
		put(request, "code", wxTokenInfo == null ? "" : wxTokenInfo.getCode());
		send(request, new WXLoginSuccessListener(this, random_key, callback), new WXLoginErrorListener(this, callback), callback);
	}

	void WXLoginSuccess(String result, String random_key, WXLoginCallback callback) {
		JSONObject reply = readReply(result, random_key, callback);
		if (reply == null)
			return;
		if (isOk(reply))
			saveSession(reply, null, true);
		if (callback == null)
			return;
		if (isOk(reply))
			callback.onSuccess();
		else
			callback.onFail(failOf(reply), bindOf(reply));
	}

	void QQLoginSuccess(String result, String random_key, TencentLoginCallback callback) {
		WXLoginSuccess(result, random_key, callback);
	}

	/**
	 * Logs in with the token the bind (or risk check) web page gave after the user passed it.
	 */
	public void bindAccountLogin(String token, OnCommonCallback callback) {
		String random_key = createRandomKey();
		JSONObject request = newRequest(Command.cmd0x5, Command.subcmd0x4, random_key);
		put(request, "token", token);
		send(request, new BindAccountLoginSuccessListener(this, random_key, callback), new BindAccountLoginErrorListener(this, callback), callback);
	}

	void bindAccountLoginSuccess(String result, String random_key, OnCommonCallback callback) {
		JSONObject reply = readReply(result, random_key, callback);
		if (reply == null)
			return;
		if (isOk(reply))
			saveSession(reply, null, true);
		answer(reply, callback);
	}

	// ---- QR code login ----

	void reqQRCodePictureSuccess(String result, String random_key, OnReqQRCodePictureCallback callback) {
		JSONObject reply = readReply(result, random_key, callback);
		if (reply == null || callback == null)
			return;
		if (isOk(reply)) {
			PicDataInfo picture = picOf(reply);
			callback.onSuccess(reply.optString("qrCodeKey"), picture == null ? new byte[0] : picture.getsPicData());
		} else {
			callback.onFail(failOf(reply));
		}
	}

	/**
	 * Tells the service that the logged-in user scanned the QR code with this key.
	 */
	public void confirmQRCodeScanned(String qrCodeKey, OnCommonCallback callback) {
		confirmQRCode(qrCodeKey, Command.subcmd0x1, callback);
	}

	/**
	 * Confirms the login of the screen that shows the QR code with this key, as the logged-in user.
	 */
	public void confirmQRCodeLogined(String qrCodeKey, OnCommonCallback callback) {
		confirmQRCode(qrCodeKey, Command.subcmd0x2, callback);
	}

	private void confirmQRCode(String qrCodeKey, short subcmd, OnCommonCallback callback) {
		String random_key = createRandomKey();
		JSONObject request = newRequest(Command.cmd0x7, subcmd, random_key);
		put(request, "qrCodeKey", qrCodeKey);
		put(request, "a2", getA2());
		send(request, new ConfirmQRCodeSuccessListener(this, random_key, subcmd, callback), new ConfirmQRCodeErrorListener(this, subcmd, callback), callback);
	}

	void confirmQRCodeSuccess(String result, String random_key, short subcmd, OnCommonCallback callback) {
		commonReply(result, random_key, callback);
	}
}
