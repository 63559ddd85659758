/*
 * Extends ApiResponse with a file id and a file name; the name's accessors are called
 * getRawFileName and setRawFileName.
 */
package net.obmevia.aws.api.entity;

public class DirectUploadResponse extends ApiResponse{

	private String _fileId;
	
	private String _fileName;
	
	public String getFileId(){
		
		return _fileId;
	}
	
	public void setFileId(String value){
		
		_fileId = value;
	}
	
	public String getRawFileName(){
		
		return _fileName;
	}
	
	public void setRawFileName(String value){
		
		_fileName = value;
	}
	
}
