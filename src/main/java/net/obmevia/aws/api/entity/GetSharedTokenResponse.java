/*
 * Holds the token and a set of relay and search-server strings from a shared-token reply, on top
 * of what ApiResponse supplies. Each field is read and written through a matching accessor pair
 * that does no checks, so any field that is never set stays null.
 */
package net.obmevia.aws.api.entity;

public class GetSharedTokenResponse extends ApiResponse
{
	@SuppressWarnings("unused")
	private static final String TAG = "GetSharedTokenResponse";
	/**
	 * None of these values is parsed or validated here; each changes only through its setter.
	 */
	private String _token;
	private String _inforelay;
	private String _filerelay;
	private String _rssrelay;
	private String _contentrelay;
	private String _webrelay;
	private String _mediarelay;
	private String _searchserver;
	private String _jobrelay;
	
	public String getToken()
	{
		return _token;
	}
	public void setToken(String value)
	{
		_token = value;
	}
	
	public String getInforelay()
	{
		return _inforelay;
	}
	public void setInforelay(String value)
	{
		_inforelay = value;
	}
	
	public String getFilerelay()
	{
		return _filerelay;
	}
	public void setFilerelay(String value)
	{
		_filerelay = value;
	}
	
	public String getRssrelay()
	{
		return _rssrelay;
	}
	public void setRssrelay(String value)
	{
		_rssrelay = value;
	}
	
	public String getContentrelay()
	{
		return _contentrelay;
	}
	public void setContentrelay(String value)
	{
		_contentrelay = value;
	}
	
	public String getWebrelay()
	{
		return _webrelay;
	}
	public void setWebrelay(String value)
	{
		_webrelay = value;
	}
	
	public String getMediarelay()
	{
		return _mediarelay;
	}
	public void setMediarelay(String value)
	{
		_mediarelay = value;
	}
	
	public String getSearchserver()
	{
		return _searchserver;
	}
	public void setSearchserver(String value)
	{
		_searchserver = value;
	}

	/**
	 * The accessors for _jobrelay are spelled JobRelay with a capital R, unlike the other relay
	 * accessors, so callers must use that spelling.
	 */
	public String getJobRelay()
	{
		return _jobrelay;
	}
	public void setJobRelay(String value)
	{
		_jobrelay = value;
	}
}
