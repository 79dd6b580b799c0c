package jd.wjlogin_sdk.model;

/**
 * Where the sign-in service sends a login it wants checked on a web page: the page url and the
 * token that page needs, as a BindResult holds them.
 */
public class JumpResult extends BindResult {

	public JumpResult(String url, String token) {
		super(url, token);
	}
}
