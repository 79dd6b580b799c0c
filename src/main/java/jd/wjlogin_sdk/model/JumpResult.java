package jd.wjlogin_sdk.model;

/**
 * Where the sign-in service sends a login it wants checked on a web page: the page url and the
 * token that page needs. Both are empty when the refusal names no page.
 */
public class JumpResult {
	private String url = "";
	private String token = "";

	public JumpResult(String url, String token) {
		this.url = url == null ? "" : url;
		this.token = token == null ? "" : token;
	}

	public String getUrl() {
		return url;
	}

	public String getToken() {
		return token;
	}
}
