package net.obmevia.aws.api.entity;

import java.util.LinkedList;
import java.util.List;

/**
 * Latest uploaded files.
 */
public class GetLatestUploadsResponse extends ApiResponse {

	private List<BaseEntry> latestUploadsList = new LinkedList<BaseEntry>();

	public List<BaseEntry> getLLastestUploadsList() { return latestUploadsList; }
}
