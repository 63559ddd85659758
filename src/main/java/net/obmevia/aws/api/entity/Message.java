package net.obmevia.aws.api.entity;

import com.google.gson.Gson;

/**
 * One message-center entry; key (MessageSchema.KEY_NAME) is made from the entry id, folder flag
 * and type, so the same entry is found again without its parent.
 */
public class Message {

	private String key;
	private String entryid;
	private String parentid;
	private boolean isfolder;
	private int type;
	private boolean read;

	public Message(String entryid, String parentid, boolean isfolder, int type, boolean read) {
		this.entryid = entryid;
		this.parentid = parentid;
		this.isfolder = isfolder;
		this.type = type;
		this.read = read;
		this.key = entryid + "_" + (isfolder ? "1" : "0") + "_" + type;
	}

	public String getKey() {
		return key;
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
