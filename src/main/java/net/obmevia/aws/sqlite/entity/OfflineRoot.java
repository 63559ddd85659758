/*
 * Carries one offline-root row as public fields, filled either field by field or straight from a
 * database cursor. The Cursor constructor reads columns by position 0 to 6, so the query behind it
 * must select rowId, userId, rootId, lastupdatetime, canchkchgseq, changeseq and offlinePath in
 * that order.
 */
package net.obmevia.aws.sqlite.entity;

import android.database.Cursor;

public class OfflineRoot {
	public long rowId = 0;
	public String userId;
	public long rootId = -999; 
	public long lastupdatetime = 0;
	public int canchkchgseq = 0;
	public long changeseq = -1;
	public String offlinePath; 
	
	public OfflineRoot(){
		
	}
	
	public OfflineRoot(long rowId, String userId, long rootId,
			long lastupdatetime, int canchkchgseq, long changeseq,String offlinePath) {
		super();
		this.rowId = rowId;
		this.userId = userId;
		this.rootId = rootId;
		this.lastupdatetime = lastupdatetime;
		this.canchkchgseq = canchkchgseq;
		this.changeseq = changeseq;
		this.offlinePath=offlinePath;
	}

	public OfflineRoot(Cursor cr){
		int scnt=0;
		this.rowId = cr.getLong(scnt++);
		this.userId = cr.getString(scnt++);
		this.rootId = cr.getLong(scnt++);
		this.lastupdatetime = cr.getLong(scnt++);
		this.canchkchgseq = cr.getInt(scnt++);
		this.changeseq = cr.getLong(scnt++);
		this.offlinePath = cr.getString(scnt++);
	}
	
	@Override
	public String toString(){
		// Only rootId and offlinePath are printed, one per line.
		String retStr="";
		retStr+="rootId="+this.rootId;
		retStr+="\nofflinePath="+this.offlinePath;
		return retStr;
	}
}
