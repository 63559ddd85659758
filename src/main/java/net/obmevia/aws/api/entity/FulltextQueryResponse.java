/*
 * Response holder for a full-text query: a total that reads -999 until setTotal runs, and an entry
 * list that starts as an empty LinkedList and can be replaced as a whole.
 */
package net.obmevia.aws.api.entity;

import java.util.LinkedList;
import java.util.List;

public class FulltextQueryResponse extends ApiResponse {

	private int total = -999;
	private List<EntryInfo> entries = new LinkedList<EntryInfo>();

	private int status = 0;

	public void setEntries(List<EntryInfo> entries) {
		this.entries = entries;
	}

	public List<EntryInfo> getEntries() {
		return entries;
	}
	
	public void setTotal(int total) {
		this.total = total;
	}
	
	public int getTotal() {
		return total;
	}

	
}
