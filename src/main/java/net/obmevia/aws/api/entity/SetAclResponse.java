/*
 * Extends the advanced share-code reply with the ACL entries and non-member privilege of a setacl
 * reply. The privilege is kept as text, and the ACL list starts empty rather than null.
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;

public class SetAclResponse extends SetAdvancedShareCodeResponse {
	protected ArrayList<Acl> acls;
	protected String nonMemberPrivilege;

	public SetAclResponse() {
		acls = new ArrayList<Acl>();
	}

	public ArrayList<Acl> getAcls() {
		return acls;
	}

	public void setAcls(ArrayList<Acl> acls) {
		this.acls = acls;
	}

	public String getNonMemberPrivilege() {
		return nonMemberPrivilege;
	}

	public void setNonMemberPrivilege(String nonMemberPrivilege) {
		this.nonMemberPrivilege = nonMemberPrivilege;
	}

}
