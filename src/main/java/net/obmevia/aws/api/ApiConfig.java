package net.obmevia.aws.api;

/**
 * One account's hosts, token and package values. areaid null, "" or "0" is the user's own
 * account; other values are area accounts.
 */
public class ApiConfig {
	public String userid;
	public String token;
	public String hashedPwd;
	public String orgPwd;
	public String ServiceGateway;
	public String infoRelay;
	public String webRelay;
	public String searchServer;
	public String mediaRelay;
	public String jobRelay;
	public String chameleonDB;
	public String rssRelay;
	public String contentRelay;
	public String packageDisplay;
	public String capacity;
	public String expireDate;
	public String navigat;
	public String MySyncFolderId;
	public String startOnUrl;
	public String spsUrl;
	public String enableSps;
	public String usedquota;
	public String areaid;
	public String areaName;
	public String domain;
	public String brand;
	public String mEarMeta;
	public String mySync;
	public String pixWeAlbum;
	public int enableOmniApp;
	public int enableCreatePublicShare;
	public int shareGroup;
	public int isAdministrator;
}
