/*
 * Wraps a validated API configuration and fetches a page of shared entries, turning each
 * SharedEntry from the API response into an FsInfo inside a FolderBrowseReturn. The two-argument
 * constructor must run first. It checks the configuration through LoginHandler, swaps in the
 * config that AWSMemo returns, and leaves a message key in errMsg, which callers read after
 * construction and after each fetch. The remaining helpers map file names to MIME-like type
 * strings and list icons, format byte sizes, and turn FileType selections into full-text query
 * kinds and extension strings joined by " or ".
 */
package net.obmevia.aws.handler;

import android.content.Context;

import com.brireria.memo.AWSMemo;
import com.brireria.memo.R;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.EntryInfo;
import net.obmevia.aws.api.entity.FulltextQueryRequest;
import net.obmevia.aws.api.entity.GetSharedEntriesResponse;
import net.obmevia.aws.api.entity.SharedEntry;
import net.obmevia.aws.api.helper.GetSharedEntriesHelper;
import net.obmevia.aws.handler.entity.FolderBrowseReturn;
import net.obmevia.aws.handler.entity.FsInfo;

public class SharedEntriesHandler {
	
	private static final String TAG="SharedEntriesHandler";

	/**
	 * getSharedEntries builds and returns its own list rather than filling this one, so only
	 * setFsInfos writes it.
	 */
	public List<FsInfo> fsInfos;
	private String _path;
	private String _pathId;

	public SharedEntriesHandler() {
		
	}
	
	public List<FsInfo> getFsInfos() {
		return fsInfos;
	}

	public void setFsInfos(List<FsInfo> fsInfos) {
		this.fsInfos = fsInfos;
	}


	public void setPath(String _path) {
		this._path = _path;
	}

	public String getPath() {
		return _path;
	}

	public void setPathId(String _pathId) {
		this._pathId = _pathId;
	}

	public String getPathId() {
		return _pathId;
	}


	/**
	 * @param ctx Android context
	 * @param apicfg ApiConfig , API config
	 */
	public SharedEntriesHandler(Context ctx, ApiConfig apicfg){
		// Cleared before validation so that any key left afterwards comes from validateApicfg; a
		// status it does not match leaves the value empty.
		errMsg = "";
		this.ctx = ctx;
		this.apicfg = apicfg;
		validateApicfg(ctx,apicfg,0) ;
	}
	
	/**
	 * Retries by recursion: each Err status raises rtyCnt and calls this method again until the
	 * count reaches 3. Starting from 0, the checks run with counts 0, 1 and 2, and the third Err
	 * sets "err.connect", so the API is checked at most three times.
	 */
	public void validateApicfg(Context ctx, ApiConfig apicfg, int rtyCnt){
		LoginHandler.AAAStatus aaastat = LoginHandler.validateApiCfg(apicfg);
		if( aaastat==LoginHandler.AAAStatus.OK || aaastat==LoginHandler.AAAStatus.FREEZE ) {
			if( aaastat==LoginHandler.AAAStatus.FREEZE ){
				errMsg = "err.login.freeze";
			}else{
				errMsg = "";
			}
			// OK and FREEZE both replace the given config with the one AWSMemo returns for "0"; NG
			// and Err keep the config passed to the constructor.
			this.apicfg = AWSMemo.getApiCfg("0");
		}else{
			if( aaastat== LoginHandler.AAAStatus.NG ){
				errMsg = "err.login.fail";
			}else if( aaastat== LoginHandler.AAAStatus.Err ){
				// retry up to three times before reporting a connection error
				if( ++rtyCnt>=3 ){
					errMsg = "err.connect";
				}else{
					this.validateApicfg(ctx,apicfg, rtyCnt);
				}
			}
		}
	}


	/**
	 * Fetches one page of shared entries of every kind, sorted and sized as requested and starting
	 * at firstentrybound, and keeps the order of the response. If the helper throws, the method
	 * returns null and errMsg gets the exception message prefixed with ">>", so callers check for
	 * null before reading errMsg.
	 */
	public FolderBrowseReturn getSharedEntries(int sortby, int sortdirection, int pagesize, String firstentrybound){
		// This local list shadows the fsInfos field, which this method leaves untouched.
		List<FsInfo> fsInfos = new LinkedList<FsInfo>();
		GetSharedEntriesHelper apihelper = new GetSharedEntriesHelper(EntryInfo.KIND.ALL, pagesize, sortby, sortdirection, firstentrybound);
		GetSharedEntriesResponse response = null;
		SharedEntry se = null;
		try{
			response = (GetSharedEntriesResponse) apihelper.process(apicfg);
		}catch(Exception e){
			this.errMsg = ">>"+e.getMessage();
			e.printStackTrace();
			return null;
		}
		Iterator<SharedEntry> seItems = response.getSharedEntryList().iterator();
		while( seItems.hasNext() ){
			se = seItems.next();
			fsInfos.add(new FsInfo(se));
		}
		
		// Only the entry list is filled; the other arguments are passed as two empty strings and
		// -1.
		return new FolderBrowseReturn(fsInfos,"","", -1);
	}
	
	public String errMsg="";
	private Context ctx=null;
	private ApiConfig apicfg = null;
	/*****************************************************************
	 * T Y P E 
	 ****************************************************************/
	public static enum SearchType{
		FULL_TEXT,SQL
	}
	public static enum FileType{
		ALL,DOC,PIC,VIDEO,MUSIC
	}
	public int naviTotal = -1;
	private final String OR = " or ";
	/**
	 * Binary units, each 1024 times the one before, so TB is 1024^4 bytes; long keeps these values
	 * from overflowing int.
	 */
	private final long KB = 1024, MB=KB*1024, GB=MB*1024, TB=GB*1024;


	/**
	 * Picks the largest unit that the size strictly exceeds, so exactly 1024 prints "1024 B". The
	 * long division drops the remainder before Math.round runs, so 1536 gives "1 KB" and 1,900,000
	 * gives "1 MB".
	 */
	private String getSizeDisp(long size) {
		String rtn;
		if( size>TB){
			rtn = String.valueOf( Math.round((size/TB)) )+" TB";
		}else if( size>GB ){
			rtn = String.valueOf( Math.round((size/GB)) )+" GB";
		}else if( size>MB ){
			rtn = String.valueOf( Math.round((size/MB)) )+" MB";
		}else if( size>KB ){
			rtn = String.valueOf( Math.round((size/KB)) )+" KB";
		}else{
			rtn = String.valueOf( size )+" B";
		}
		return rtn;
	}

	private int getBrowseRawIcon(String disp, String isFolder) {
		int rtn;
		if( "1".equals(isFolder)){
			rtn = R.drawable.icon_list_folder;
		}else{
			String tp = parseFileType(disp);
			if( tp.startsWith("audio/")){
				rtn = R.drawable.icon_list_music;
			}else if( tp.startsWith("video/") ){
				rtn = R.drawable.icon_list_video;
			}else if( tp.startsWith("image/") ){
				rtn = R.drawable.icon_list_photo;
			}else if( "application/pdf".equals(tp) ){
				rtn = R.drawable.icon_list_pdf;
			}else if( "application/msword".equals(tp) ){
				rtn = R.drawable.icon_list_doc;
			}else if( "application/vnd.ms-excel".equals(tp) ){
				rtn = R.drawable.icon_list_excel;
			}else if( "application/vnd.ms-powerpoint".equals(tp) ){
				rtn = R.drawable.icon_list_ppt;
			}else if( "text/*".equals(tp)){
				rtn = R.drawable.icon_list_txt;
			}else if( "application/zip".equals(tp) ){
				rtn = R.drawable.icon_list_zip;
			}else if( "application/epub+zip".equals(tp) ){
				rtn = R.drawable.icon_list_epub;
			}else if( "code".equals(tp) ){
				rtn = R.drawable.icon_list_code;
			}else{
				rtn = R.drawable.icon_list_other;
			}
		}
		return rtn;
	}
	public String parseFileType(String end) {
		end = end.substring(end.lastIndexOf(".") + 1, end.length()).toLowerCase();
	    return	end.equals("mp3")?"audio/mp3":
	    		end.equals("m4a")||end.equals("mid")||end.equals("xmf")||end.equals("ogg")||end.equals("wav")||end.equals("amr")?"audio/*":
	    		end.equals("avi")||end.equals("mp4")||end.equals("mpeg")||end.equals("mpg")||end.equals("m4v")||end.equals("mov")||end.equals("mkv")||end.equals("vob")||end.equals("vcd")||end.equals("svcd")||end.equals("rm")||end.equals("rmvb")||end.equals("divx")||end.equals("wmv")||end.equals("3gp")||end.equals("3gpp")||end.equals("flv")?"video/*":
	    		end.equals("jpg")||end.equals("gif")||end.equals("png")||end.equals("jpeg")||end.equals("bmp")?"image/*":
	    		end.equals("pdf")?"application/pdf":
	    		end.equals("doc")||end.equals("docx")||end.equals("rtf")?"application/msword":
	    		end.equals("xls")||end.equals("xlsx")?"application/vnd.ms-excel":
	    		end.equals("ppt")||end.equals("pptx")?"application/vnd.ms-powerpoint":
	    		end.equals("txt")||end.equals("odt")||end.equals("ods")||end.equals("odp")?"text/*":
	    		end.equals("zip")||end.equals("rar")?"application/zip":
	    		end.equals("epub")?"application/epub+zip":
	    		end.equals("htm")||end.equals("html")||end.equals("xml")||end.equals("js")||end.equals("css")||end.equals("java")||end.equals("aidl")||end.equals("vb")||end.equals("c")||end.equals("h")?"code"
				:"*/*";
	}

	/**
	 * Any ALL in the array makes the query kind ALL; otherwise, including for an empty array, the
	 * kind is FILE. A null array throws NullPointerException in the loop.
	 */
	private FulltextQueryRequest.Kind getKind(FileType[] fts){
		FulltextQueryRequest.Kind rtn = FulltextQueryRequest.Kind.FILE;
		for( FileType ft : fts ){
			if( ft == FileType.ALL){
				rtn = FulltextQueryRequest.Kind.ALL;
				break;
			}
		}
		return rtn;
	}
	/**
	 * Extension lists already in the " or " form that makeExtStr joins into one expression.
	 */
	final String DOC_EX = "pdf or doc or docx or html or htm or txt";
	final String PIC_EX = "jpeg or jpg or bmp or png";
	final String VID_EX = "flv or 3gp";
	final String MUS_EX = "aac or ac3 or aiff or ape or flac or mp2 or mp3 or ogg or wav or wma";
	/**
	 * ALL joins all four lists with OR. MUSIC falls through into the empty default, which changes
	 * nothing.
	 */
	private String FileType2Ext(FileType ft){
		String rtn = "";
		switch( ft ){
		case ALL:rtn = DOC_EX + OR + PIC_EX + OR + VID_EX + OR + MUS_EX;
		break;
		case DOC: rtn = DOC_EX;
		break;
		case PIC: rtn = PIC_EX;
		break;
		case VIDEO: rtn = VID_EX;
		break;
		case MUSIC: rtn = MUS_EX;
		default:
		}
		return rtn;
	}
	/**
	 * Joins each selection's extensions with " or ", so {DOC, PIC} gives DOC_EX + " or " + PIC_EX.
	 * Null or empty input yields "", and a type listed twice has its extensions repeated.
	 */
	private String makeExtStr(FileType[] ft){
		StringBuffer sb = new StringBuffer();
		if( ft!= null && ft.length > 0 ){
			sb.append(FileType2Ext(ft[0]));
			for( int ix=1;ix<ft.length;ix++ ){
				sb.append(OR).append(FileType2Ext(ft[ix]));
			}
		}
		return sb.toString();
	}

}
