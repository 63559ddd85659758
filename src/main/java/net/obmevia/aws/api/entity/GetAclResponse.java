/*
 * Reply holder for an ACL query. It extends GetAdvancedSharecodeResponse with a non-member
 * privilege string and an Acl list that starts empty rather than null.
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;

public class GetAclResponse extends GetAdvancedSharecodeResponse {

	protected String nonMemberPrivilege;
	protected ArrayList<Acl> acls = new ArrayList<Acl>();

	public String getNonMemberPrivilege() {
		return nonMemberPrivilege;
	}

	public void setNonMemberPrivilege(String nonMemberPrivilege) {
		this.nonMemberPrivilege = nonMemberPrivilege;
	}

	public ArrayList<Acl> getAcls() {
		return acls;
	}

	public void setAcls(ArrayList<Acl> acls) {
		this.acls = acls;
	}
}
