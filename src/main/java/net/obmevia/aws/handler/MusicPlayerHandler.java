/*
 * Turns file listings into PlayLists of MP3 tracks whose URLs come from
 * PresentHandler.getStreamingSrcUrl. Only entries whose name ends in ".mp3", in any letter case,
 * are kept. Three builders work on lists already in hand, and getPlayList browses a folder through
 * the API first. Each builder passes, with every item it adds, whether that entry's id equals
 * nowId.
 */
package net.obmevia.aws.handler;

import com.brireria.memo.AWSMemo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.EntryInfo;
import net.obmevia.aws.api.entity.FileInfo;
import net.obmevia.aws.api.entity.FolderBrowseResponse;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.FolderBrowseHelper;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.handler.entity.PlayItem;
import net.obmevia.aws.handler.entity.PlayList;

public class MusicPlayerHandler {


	/**
	 * nowId must not be null, since equals is called on it for every MP3 entry; other entries are
	 * skipped before that check.
	 */
	public static PlayList convertEntryInfoList(List<EntryInfo> list, String disp, String nowId, ApiConfig apicfg) {
		PlayList rtn = new PlayList(disp,null);
		
		Iterator<EntryInfo> fitms = list.iterator();
		PresentHandler h = new PresentHandler();
		while (fitms.hasNext()) {
			EntryInfo fsinfo = fitms.next();
			if(fsinfo.getRawentryname().toLowerCase().endsWith(".mp3"))
			rtn.addItem(new PlayItem(fsinfo.getRawentryname(),h.getStreamingSrcUrl(fsinfo.getId(),apicfg)),nowId.equals(fsinfo.getId()));
			
		}
		
		return rtn;
				
	}

	public static PlayList convertFsInfoList(List<FsInfo> list, String disp, String nowId, ApiConfig apicfg) {
		PlayList rtn = new PlayList(disp,null);
		
		Iterator<FsInfo> fitms = list.iterator();
		PresentHandler h = new PresentHandler();
		while (fitms.hasNext()) {
			FsInfo fsinfo = fitms.next();
			if(fsinfo.display.toLowerCase().endsWith(".mp3"))
			rtn.addItem(new PlayItem(fsinfo.display,h.getStreamingSrcUrl(fsinfo.id,apicfg)),nowId.equals(fsinfo.id));
			
		}
		
		return rtn;
				
	}

	/**
	 * Pairs dispArr[i] with urlArr[i], so urlArr needs at least as many entries as dispArr, then
	 * sets the position to pos.
	 */
	public static PlayList compose(String disp, ArrayList<String> dispArr, ArrayList<String> urlArr, Integer pos) {
		PlayList rtn = new PlayList(disp,null);
		for(int i=0;i<dispArr.size();i++){
			rtn.addItem(new PlayItem(dispArr.get(i),urlArr.get(i)));
		}
		rtn.setPosition(pos);
		return rtn;
			
	}

	/**
	 * Browses parentId with the account's sort settings and optional paging. Any exception from
	 * the request returns null, while a response with a non-zero status gives an empty list tied
	 * to parentId.
	 */
	public static PlayList getPlayList(String disp,String parentId, String nowId, ApiConfig apicfg, boolean pageEnable,
			int pagesize, int page) {
		BaseHelper apihelper = new FolderBrowseHelper(
				parentId,	AWSMemo.accSetting.browseSort,
				AWSMemo.accSetting.browseSortByDesc,
				pageEnable,pagesize,page);

		FolderBrowseResponse response = null;
		try {
			response = (FolderBrowseResponse) apihelper.process(apicfg);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		PlayList list = new PlayList(disp,parentId);
		if (response.getStatus() == 0) {
			Iterator<FileInfo> fitms = response.getFileList().iterator();
			PresentHandler h = new PresentHandler();
			while (fitms.hasNext()) {
				FileInfo f = fitms.next();
				if(f.getDisplay().toLowerCase().endsWith(".mp3"))
				list.addItem(new PlayItem(f.getDisplay(),h.getStreamingSrcUrl(f.getId(),apicfg)),nowId.equals(f.getId()));
				
			}
		}
		return list;
	}
}
