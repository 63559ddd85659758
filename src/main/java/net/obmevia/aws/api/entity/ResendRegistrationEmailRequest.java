package net.obmevia.aws.api.entity;

/**
 * Body of a request to send the registration e-mail again.
 */
public class ResendRegistrationEmailRequest {

	private String _email;
	private String _hashpwd;

	public ResendRegistrationEmailRequest(String email, String hashpwd) {
		_email = email;
		_hashpwd = hashpwd;
	}

	public String toXml() {
		String[][] tags = { { "email", _email }, { "hashpwd", _hashpwd } };
		return RequestXml.toXml("resendregistrationemail", tags);
	}
}
