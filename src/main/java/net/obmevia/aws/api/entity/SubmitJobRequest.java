package net.obmevia.aws.api.entity;

/**
 * Body of a job for the job relay queue.
 */
public class SubmitJobRequest {

	private String _queue;
	private String _message;

	public SubmitJobRequest(String queue, String message) {
		_queue = queue;
		_message = message;
	}

	public String toXml() {
		String[][] tags = { { "queue", _queue }, { "message", _message } };
		return RequestXml.toXml("submitjob", tags);
	}
}
