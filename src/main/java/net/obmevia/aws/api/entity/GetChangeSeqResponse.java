/*
 * Holds the reply to a change sequence request: the echoed scrip and the sequence as a string,
 * plus whatever ApiResponse adds.
 */
package net.obmevia.aws.api.entity;

/**
 * 取得異動序號
 *
 */
public class GetChangeSeqResponse extends ApiResponse {
	private String _scrip;
	private String _changeseq;
	
	public String getScrip(){
		return this._scrip;
	}
	public void setScrip(String value){
		this._scrip = value;
	}
	
	public void setChangeSeq(String changeseq) {
		this._changeseq = changeseq;
	}
	
	public String getChangeSeq() {
		return this._changeseq;
	}
}
