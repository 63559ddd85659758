/*
 * Holds the parsed result of a folder browse call on top of the fields inherited from ApiResponse:
 * the files and subfolders in the folder, the folder itself and its parent, an attribute, a scrip
 * string and paging counters. It is a plain data holder: callers fill it through the setters and
 * read it back through the getters, and no method checks or derives one field from another.
 */
package net.obmevia.aws.api.entity;

import java.util.LinkedList;
import java.util.List;

public class FolderBrowseResponse extends ApiResponse {
	/**
	 * Both lists start empty, so getFileList and getFolderList never return null until a setter
	 * replaces them; the setters store the given reference as is, so a null or shared list passed
	 * in is what later getters return.
	 */
	private List<FileInfo> fileList = new LinkedList<FileInfo>();
	private List<FolderInfo> folderList = new LinkedList<FolderInfo>();
	private SelfFolder _selfFolder;
	private ParentFolder _parentFolder;
	private Attribute _attribute;
	private String _scrip;
	/**
	 * The paging values default to 0 and false until set, so an unfilled response reads as page 0
	 * of 0 items with no next page.
	 */
	private int _pageno;
	private int _pagesize;
	private int _totalcount;
	private boolean _hasnextpage;
	
	public List<FileInfo> getFileList() { return fileList; }
	public void setFileList(List<FileInfo> value) { this.fileList = value; }
	
	public List<FolderInfo> getFolderList() { return folderList; }
	public void setFolderList(List<FolderInfo> value) { this.folderList = value; }
	
	public SelfFolder getSelfFolder() { return _selfFolder; }
	public void setSelfFolder(SelfFolder value) { _selfFolder = value; }
	
	public ParentFolder getParentFolder() { return _parentFolder; }
	public void setParentFolder(ParentFolder value) { _parentFolder = value; }
	
	public Attribute getAttribute() { return _attribute; }
	public void setAttribute(Attribute value) { _attribute = value; }
	
	public String getScrip() { return _scrip; }
	public void setScrip(String value) { _scrip = value; }
	
	public int getPageno() { return _pageno; }
	public void setPageno(int value) { _pageno = value; }
	
	public int getPagesize() { return _pagesize; }
	public void setPagesize(int value) { _pagesize = value; }
	
	public int getTotalcount() { return _totalcount; }
	public void setTotalcount(int value) { _totalcount = value; }
	
	public boolean getHasnextpage() { return _hasnextpage; }
	public void setHasnextpage(boolean value) { _hasnextpage = value; }
}
