package net.obmevia.aws.api.entity;

/**
 * Reply to a share password check: whether the share needs a password.
 */
public class CheckPasswordResponse extends ApiResponse {

	private boolean _ifpasswd;

	public boolean getIfpasswd() { return _ifpasswd; }
	public void setIfpasswd(boolean value) { _ifpasswd = value; }
}
