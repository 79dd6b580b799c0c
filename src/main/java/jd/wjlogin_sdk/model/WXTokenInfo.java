package jd.wjlogin_sdk.model;

/**
 * The code WeChat returned after the user allowed the login; the sign-in service trades it for a
 * session.
 */
public class WXTokenInfo {
	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
