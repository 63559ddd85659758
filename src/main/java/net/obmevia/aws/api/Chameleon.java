/*
 * Holds the values for one ChameleonDB request: session id, database uri, action name, service
 * name, token, payload and key. The only constructor sets all of them, and plain getters and
 * setters expose them.
 */
package net.obmevia.aws.api;

public class Chameleon {
	
	private String sid;
	private String chameleondburi;
	private String actionName;
	private String serviceName = "messageservice";
	private String xOmniToken;
	private String payload;
	private String progroamKey;
	
	/**
	 * The constructor overwrites serviceName's initial value, even with null.
	 */
	public Chameleon(String sid, String chameleondburi, String actionName,
			String serviceName, String xOmniToken,
			String payload, String progroamKey) {
		super();
		this.sid = sid;
		this.chameleondburi = chameleondburi;
		this.actionName = actionName;
		this.serviceName = serviceName;
		this.xOmniToken = xOmniToken;
		this.payload = payload;
		this.progroamKey = progroamKey;
	}
	
	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public String getChameleonDBuri() {
		return chameleondburi;
	}
	public void setChameleonDBuri(String chameleondburi) {
		this.chameleondburi = chameleondburi;
	}
	/**
	 * The xOmniTarget accessors read and write actionName.
	 */
	public String getxOmniTarget() {
		return actionName;
	}
	public void setxOmniTarget(String xOmniTarget) {
		this.actionName = xOmniTarget;
	}
	/**
	 * The xOmniClientSet accessors read and write serviceName.
	 */
	public String getxOmniClientSet() {
		return serviceName;
	}
	public void setxOmniClientSet(String xOmniClientSet) {
		this.serviceName = xOmniClientSet;
	}
	public String getxOmniToken() {
		return xOmniToken;
	}
	public void setxOmniToken(String xOmniToken) {
		this.xOmniToken = xOmniToken;
	}
	public String getPayload() {
		return payload;
	}
	public void setPayload(String payload) {
		this.payload = payload;
	}
	public String getProgroamKey() {
		return progroamKey;
	}
	public void setProgroamKey(String progroamKey) {
		this.progroamKey = progroamKey;
	}
}
