package jd.wjlogin_sdk.model;

/**
 * What the app tells the sign-in service about itself with every request: app id, client type and
 * version, system version, screen, app name, area, device uuid and whether a signature is wanted.
 */
public class ClientInfo {
	private short dwAppID;
	private String clientType;
	private String osVer;
	private String dwAppClientVer;
	private String screen;
	private String appName;
	private String area;
	private String uuid;
	private int dwGetSig;

	public short getDwAppID() {
		return dwAppID;
	}

	public void setDwAppID(short dwAppID) {
		this.dwAppID = dwAppID;
	}

	public String getClientType() {
		return clientType;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	public String getOsVer() {
		return osVer;
	}

	public void setOsVer(String osVer) {
		this.osVer = osVer;
	}

	public String getDwAppClientVer() {
		return dwAppClientVer;
	}

	public void setDwAppClientVer(String dwAppClientVer) {
		this.dwAppClientVer = dwAppClientVer;
	}

	public String getScreen() {
		return screen;
	}

	public void setScreen(String screen) {
		this.screen = screen;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getDwGetSig() {
		return dwGetSig;
	}

	public void setDwGetSig(int dwGetSig) {
		this.dwGetSig = dwGetSig;
	}
}
