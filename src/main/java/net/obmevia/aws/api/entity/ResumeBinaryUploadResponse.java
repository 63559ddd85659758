/*
 * Response whose status comes from its own _status field and prints as Status:<value>.
 */
package net.obmevia.aws.api.entity;

public class ResumeBinaryUploadResponse extends ApiResponse {

	private int _status;

	@Override
	public int getStatus() {
		return _status;
	}

	@Override
	public void setStatus(int value) {
		_status = value;
	}

	@Override
	public String toString() {
		// E.g. a status of 2 prints as Status:2.
		return "Status:" + _status;
	}

}
