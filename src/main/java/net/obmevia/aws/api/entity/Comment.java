package net.obmevia.aws.api.entity;

/**
 * One comment entry; turned into JSON by Gson.
 */
public class Comment {

	private String datetime;
	private String msg;
	private String owner;

	public Comment(String datetime, String msg, String owner) {
		this.datetime = datetime;
		this.msg = msg;
		this.owner = owner;
	}
}
