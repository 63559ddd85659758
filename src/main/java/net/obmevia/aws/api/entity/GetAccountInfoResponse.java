/*
 * Plain holder for an account-info reply. It extends ApiResponse with account identity strings,
 * credential fields, used and free capacity, a raw package attribute string, and PackageInfo and
 * TeamInfo objects. The setters fill the fields and the getters return them unchanged; nothing is
 * derived or validated here.
 */
package net.obmevia.aws.api.entity;

public class GetAccountInfoResponse extends ApiResponse {

	private static final String TAG = "GetAccountInfoResponse";

	private String account;
	private String email;
	private String language;
	private String regyear;
	private String activateddate;
	/**
	 * credential and credentialstate start as empty strings, so their getters return "" rather
	 * than null until a setter stores something else.
	 */
	private String credential = "";
	private String credentialstate = "";

	private PackageInfo packageinfo;
	private TeamInfo teamInfo;

	// - 使用容量
	private long usedcapacity = 0;
	// - 剩餘容量
	private long freecapacity = 0;

	// - package attributes string
	private String _packageattrs;

	public PackageInfo getPackageinfo() {
		return packageinfo;
	}

	public void setPackageinfo(PackageInfo packageinfo) {
		this.packageinfo = packageinfo;
	}

	public TeamInfo getTeamInfo() {
		return teamInfo;
	}

	public void setTeamInfo(TeamInfo teamInfo) {
		this.teamInfo = teamInfo;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getRegyear() {
		return regyear;
	}

	public void setRegyear(String regyear) {
		this.regyear = regyear;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getActivateddate() {
		return activateddate;
	}

	public void setActivateddate(String activateddate) {
		this.activateddate = activateddate;
	}

	public String getCredential() {
		return credential;
	}

	public void setCredential(String credential) {
		this.credential = credential;
	}

	public String getCredentialstate() {
		return credentialstate;
	}

	public void setCredentialstate(String credentialstate) {
		this.credentialstate = credentialstate;
	}

	public long getUsedcapacity() {
		return usedcapacity;
	}

	public void setUsedcapacity(long usedcapacity) {
		this.usedcapacity = usedcapacity;
	}

	public long getFreecapacity() {
		return freecapacity;
	}

	public void setFreecapacity(long freecapacity) {
		this.freecapacity = freecapacity;
	}

	public String getPackageattrs() {
		return _packageattrs;
	}

	public void setPackageattrs(String _packageattrs) {
		this._packageattrs = _packageattrs;
	}

	/**
	 * Returns the TAG constant "GetAccountInfoResponse" without needing an instance.
	 */
	public static String getTAG() {
		return TAG;
	}
}
