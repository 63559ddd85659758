/*
 * Base for response objects, holding a status code, a log message and binary data kept as a
 * string, each exposed through a plain getter and setter; subclasses may override getStatus.
 */
package net.obmevia.aws.api.entity;

public abstract class ApiResponse {

    protected int _status;
    protected String _logmessage;

    public int getStatus() {
        return _status;
    }
    
    public void setStatus(int value) {
        _status = value;
    }

    /** 
     * logmessage
     * @return
     */
    public String getLogmessage() {
        return _logmessage;
    }
    
    public void setLogmessage(String value) {
        _logmessage = value;
    }
	
	protected String _binaryData;
    public String getBinaryData() {
        return _binaryData;
    }
    public void setBinaryData(String value) {
    	_binaryData = value;
    }

}
