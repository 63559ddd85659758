/*
 * Holds offline-mode flags and a root folder for offline files at Android/data/<package
 * name>/offline on external storage, which the constructor creates if it is absent.
 */
package net.obmevia.aws.view.entity;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class OfflineObject {
	public boolean recentChngeFirstTimeOfflieNotify = true;
	public boolean recentChngeNeedToUpdate = false;
	public boolean canOffline = true;
	public long recentChangeIdInDb = -501;
	public File offlineRoot;
	
	public OfflineObject(Context ctx){
		offlineRoot = new File(Environment.getExternalStorageDirectory().getPath(),File.separator+"Android"+File.separator+"data"+File.separator+ctx.getApplicationInfo().packageName+File.separator+"offline"+File.separator);
		try{
			// mkdirs also creates any missing parent folders; any exception here is ignored, so
			// construction still completes.
			if (!offlineRoot.exists()) offlineRoot.mkdirs();
		}catch(Exception e){}
	}
}
