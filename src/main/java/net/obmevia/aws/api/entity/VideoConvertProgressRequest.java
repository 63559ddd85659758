package net.obmevia.aws.api.entity;

/**
 * Body of a video conversion progress query.
 */
public class VideoConvertProgressRequest {

	private long _fileid;

	public void setFileId(long value) { _fileid = value; }

	public String toXml() {
		String[][] tags = { { "fileid", String.valueOf(_fileid) } };
		return RequestXml.toXml("videoconvertprogress", tags);
	}
}
