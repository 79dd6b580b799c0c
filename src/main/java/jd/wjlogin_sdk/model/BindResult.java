package jd.wjlogin_sdk.model;

/**
 * The page where a third-party login is bound to an account: the page url and the
 * token that page needs. Both are empty when the refusal names no page.
 */
public class BindResult {
	private String url = "";
	private String token = "";

	public BindResult(String url, String token) {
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
