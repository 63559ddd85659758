package net.obmevia.aws.handler.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks of one folder in order, with the index of the track to play first.
 */
public class PlayList {

	private String display;
	private String parentId;
	private List<PlayItem> items = new ArrayList<PlayItem>();
	private Integer position;

	public PlayList(String display, String parentId) {
		this.display = display;
		this.parentId = parentId;
	}

	public void addItem(PlayItem item) {
		items.add(item);
	}

	/**
	 * With isNow the added track becomes the one to play first.
	 */
	public void addItem(PlayItem item, boolean isNow) {
		items.add(item);
		if (isNow)
			position = items.size() - 1;
	}

	public void setPosition(Integer position) {
		this.position = position;
	}

}
