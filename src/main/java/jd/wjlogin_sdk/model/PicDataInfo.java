package jd.wjlogin_sdk.model;

/**
 * An image check code the sign-in service asked for: the picture bytes, the id the service gave
 * the picture, and the code the user read from it.
 */
public class PicDataInfo {
	private byte[] sPicData;
	private String stEncryptedPicId;
	private String authCode = "";

	public PicDataInfo(String stEncryptedPicId, byte[] sPicData) {
		this.stEncryptedPicId = stEncryptedPicId;
		this.sPicData = sPicData;
	}

	public byte[] getsPicData() {
		return sPicData;
	}

	public String getStEncryptedPicId() {
		return stEncryptedPicId;
	}

	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}
}
