package net.obmevia.aws.handler.entity;

/**
 * One track of a play list: its display name and stream URL.
 */
public class PlayItem {

	private String display;
	private String url;

	public PlayItem(String display, String url) {
		this.display = display;
		this.url = url;
	}

}
