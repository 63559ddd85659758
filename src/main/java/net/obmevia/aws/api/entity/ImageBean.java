/*
 * Turns a file id, plus the relay host and token from an ApiConfig, into one direct-download URL
 * and three resized-preview URLs. Each getter returns an empty string instead of a URL when no
 * config was given.
 */
package net.obmevia.aws.api.entity;

import net.obmevia.aws.api.ApiConfig;

public class ImageBean {
	
	/**
	 * The -999 default is always replaced, since the only constructor assigns fileId.
	 */
	private long fileId = -999; 
	private String RP = "/webrelay/getresizedphoto/"; 
	private ApiConfig apicfg;
	public ImageBean(ApiConfig apicfg, long fileId){
		this.apicfg = apicfg;
		this.fileId = fileId;
	}
	
	
	public String getOriginalUrl(){
		String imgUrl = "";
		if(apicfg!=null){
			imgUrl = "https://"+apicfg.webRelay+"/webrelay/directdownload/"+apicfg.token+"/?dis="+ApiCookies.sid+"&fi="+fileId;
		}
		
		return imgUrl;
	}
	public String getLargeUrl(){
		String imgUrl = "";
		if(apicfg!=null){
			// The three preview getters differ only in the st value: 0 here, 1 for the middle size
			// and 2 for the thumbnail.
			imgUrl = "https://imageproxy.example/api/"+apicfg.webRelay+RP+apicfg.token+"/pfd="+fileId+",st=0,preview=1.jpg";
		}
		return imgUrl;
	}
	public String getMiddleUrl(){
		String imgUrl = "";
		if(apicfg!=null){
			imgUrl = "https://imageproxy.example/api/"+apicfg.webRelay+RP+apicfg.token+"/pfd="+fileId+",st=1,preview=1.jpg";
		}
		return imgUrl;
	}
	public String getThumbnailUrl(){
		String imgUrl = "";
		if(apicfg!=null){
			imgUrl = "https://imageproxy.example/api/"+apicfg.webRelay+RP+apicfg.token+"/pfd="+fileId+",st=2,preview=1.jpg";
		}
		return imgUrl;
	}
}
