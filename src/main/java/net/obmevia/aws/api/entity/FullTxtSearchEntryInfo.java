/*
 * Search-result entry that extends EntryInfo with an infected flag and two string lists,
 * rawentryName and content. Both lists stay null until their setters run, and each getter returns
 * the stored list itself.
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;

public class FullTxtSearchEntryInfo extends EntryInfo {

	protected boolean isInfected;
	protected ArrayList<String> rawentryName;
	protected ArrayList<String> content;
	
	public boolean isInfected() {
		return isInfected;
	}
	public void setInfected(boolean isInfected) {
		this.isInfected = isInfected;
	}
	public ArrayList<String> getRawentryName() {
		return rawentryName;
	}
	public void setRawentryName(ArrayList<String> rawentryName) {
		this.rawentryName = rawentryName;
	}
	public ArrayList<String> getContent() {
		return content;
	}
	public void setContent(ArrayList<String> content) {
		this.content = content;
	}

}
