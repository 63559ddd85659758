/*
 * Converts between numbers and share-code strings written in two digit tables, sb65Table and
 * sb12Table, and splits a share code into an entry ID, area and type held in public fields. The
 * sb65 encoder and decoder route their strings through ShortenURL and NewShortenURL, while the
 * sb12 pair is plain positional notation; sb12ToSb65 and sb65ToSb12 chain a decode with an encode.
 */
package net.obmevia.utility;

import com.brireria.sharecode.NewShortenURL;
import com.brireria.sharecode.ShortenURL;

public class ShareCodeTransfer {
	/**
	 * 65进制编码字符表
	 */
	private final String sb65Table = "3D_8CTtRmHiekpybgUunMJEhVc1OFrlvKW.9I6S2jN7wZdLYsaBGQ-f4qX50AzoxP"; 
	/**
	 * 12进制编码字符表
	 */
	private final String sb12Table = "7134*62958#0"; 
	/**
	 * 65进制字符表的长度
	 */
	private final int sb65TableLength = sb65Table.length();
	/**
	 * 12进制字符表的长度
	 */
	private final int sb12TableLength = sb12Table.length();
	/**
	 * 分享区域，默认-1为未解析
	 */
	public int area = -1;
	/**
	 * 分享类型，默认-1为未解析
	 */
	public int type = -1;
	/**
	 * 默认-999为无效源ID
	 */
	public long entryId = -999;

	
	public ShareCodeTransfer(){
		
	}
	/**
	 * 编码（倒排返回）
	 */
	public String tarns2sb65(Long enIn){	
		StringBuilder restSb = new StringBuilder();
	    int i = 0;
	    while(enIn.compareTo(new Long(1)) >= 0 ){
	    	// Digits come out least significant first and are reversed afterwards; an input below
	    	// 1 yields an empty digit string.
	    	restSb.append(sb65Table.charAt((Long.valueOf(enIn%sb65TableLength)).intValue()));
	      enIn = enIn / sb65TableLength;
	      i++;
	    }
	   
	    String s65 = restSb.reverse().toString();
	    // ShortenURL reads the digit string as three values, which NewShortenURL re-encodes into
	    // the returned code.
	    Long [] restArr = ShortenURL.shortenURLdec(s65);
	    return NewShortenURL.shortenURLenc(restArr[0], restArr[1], restArr[2]);
	}
	  /**
	   * 解码（传入的字符串为倒排，先逆序处理，再循环解码）
	   */
	public Long sb65decode( String deIn){
	    Long[] restArry = ShortenURL.shortenURLdec(deIn);
	    long entryId = restArry[0];
	    int area =  restArry[1].intValue();
	    int type =  restArry[2].intValue();
	    // The input is unpacked into entry ID, area and type and re-encoded by ShortenURL; the
	    // loop reads that string, not the input.
	    String s = ShortenURL.shortenURLenc(String.valueOf(entryId), String.valueOf(area), String.valueOf(type));
	    
	    Long rest = 0l;
	    int i = s.length();
	    int j = 0;
	    // The rightmost character is the least significant digit; from the ninth digit on, the
	    // power is split into two factors with the same product.
	    while(i > 0){
	      if(j > 7)
	        rest = rest + (Long.valueOf(sb65Table.indexOf("" + s.charAt(i-1))) * (Long.valueOf((long)Math.pow(sb65TableLength, 7)) * Long.valueOf((long)Math.pow(sb65TableLength, j-7))));
	      else
	    	rest = rest + (Long.valueOf(sb65Table.indexOf("" + s.charAt(i-1))) * Long.valueOf((long)Math.pow(sb65TableLength, j)));
	      i--;
	      j++;
	    }
	    return rest;
	}
	
	
	  /**
	   * 编码（倒排返回）
	   */
	  public String tarns2sb12(Long enIn){	
		StringBuilder restSb = new StringBuilder();
	    int i = 0;
	    while(enIn.compareTo(new Long(1)) >= 0 ){
	    	// Example: 14 gives remainder 2, table character '3', then 1 gives '1'; reversed, the
	    	// result is "13".
	    	restSb.append(sb12Table.charAt((Long.valueOf(enIn%sb12TableLength)).intValue()));
	      enIn = enIn / sb12TableLength;
	      i++;
	    }
	    	   
	    return restSb.reverse().toString();
	  }
	  /**
	   * 解码（传入的字符串为倒排，先逆序处理，再循环解码）
	   */
	  public Long sb12decode( String deIn){

	    
	    Long rest = 0l;
	    int i = deIn.length();
	    int j = 0;
	    // A character missing from the table has index -1 and lowers the sum. Example: "13" gives
	    // 2 for '3' plus 1 times 12 for '1', returning 14.
	    while(i > 0){
	      if(j > 7)
	        rest = rest + (Long.valueOf(sb12Table.indexOf("" + deIn.charAt(i-1))) * (Long.valueOf((long)Math.pow(sb12TableLength, 7)) * Long.valueOf((long)Math.pow(sb12TableLength, j-7))));
	      else
	    	rest = rest + (Long.valueOf(sb12Table.indexOf("" + deIn.charAt(i-1))) * Long.valueOf((long)Math.pow(sb12TableLength, j)));
	      i--;
	      j++;
	    }
	    return rest;
	  }
		
	public String sb12ToSb65(String sb12){		
		Long s12decodeValue = sb12decode(sb12);
		return tarns2sb65(s12decodeValue);
	}
	
	public String sb65ToSb12(String sb65){
		Long  s65decodeValue = sb65decode(sb65);
		return tarns2sb12(s65decodeValue);

	}
	public void getEntryInfo(String b65ShareCode){
		Long[] rest = new Long[3];
		// All characters but the last form the entry ID; the last one packs area and type.
		entryId = sb65decode(b65ShareCode.substring(0, b65ShareCode.length()-1));
		rest[1] = sb65decode(""+b65ShareCode.charAt(b65ShareCode.length()-1));
		// The low bit is the type and the higher bits the area; a value of 5 gives area 2 and type
		// 1.
		int area = rest[1].intValue()>>1;
		int type = rest[1].intValue()&1;
		this.area = area;
		this.type = type;
	}
}
