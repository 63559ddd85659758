package net.obmevia.aws.api.entity;

import java.util.LinkedList;
import java.util.List;

/**
 * Entries of the list; starts empty.
 */
public class ListAclFromOthersResponse extends ApiResponse {

	private List<Entry> entryList = new LinkedList<Entry>();

	public List<Entry> getEntryList() { return entryList; }
}
