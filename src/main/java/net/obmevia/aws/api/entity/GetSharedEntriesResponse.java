/*
 * Holds one page of entries shared with the user, plus the last entry bound returned with it. The
 * list starts as an empty LinkedList, so the getter returns an empty list, not null, until a
 * setter replaces it.
 */
package net.obmevia.aws.api.entity;

import java.util.LinkedList;
import java.util.List;

/**
 * 取得所有與我分享的檔案
 * @see EntryInfo
 *
 */
public class GetSharedEntriesResponse extends ApiResponse {
	private List<SharedEntry> sharedEntryList;
	private String lastentrybound;
	
	public GetSharedEntriesResponse() {
		sharedEntryList = new LinkedList<SharedEntry>();
	}

	public String getLastentrybound() {
		return lastentrybound;
	}

	public void setLastentrybound(String lastentrybound) {
		this.lastentrybound = lastentrybound;
	}

	public List<SharedEntry> getSharedEntryList() {
		return sharedEntryList;
	}

	public void setSharedEntryList(List<SharedEntry> sharedEntryList) {
		this.sharedEntryList = sharedEntryList;
	}
}
