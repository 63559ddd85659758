package net.obmevia.aws.api.entity;

import java.util.LinkedList;
import java.util.List;

/**
 * Latest changed files, newest or oldest first as asked.
 */
public class GetLatestChangeFilesResponse extends ApiResponse {

	private List<BaseEntry> latestChangeFileList = new LinkedList<BaseEntry>();

	public List<BaseEntry> getLatestChangeFileList() { return latestChangeFileList; }
}
