package net.obmevia.aws.ansytask;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.brireria.memo.AWSMemo;

import net.obmevia.aws.api.ApiConfig;

/**
 * Reads the external image and video MediaStore tables and keeps the _ID of the last row seen in
 * each.
 */
public class MediaScanTask {
	
	Context context;
	ApiConfig apicfg;
	
	int imageId;
	int videoId;
	
	public MediaScanTask(Context _context, int _imageId, int _videoId) {
		imageId = _imageId;
		videoId = _videoId;
		context = _context;
	}
	
	public void Start()
	{
		apicfg = AWSMemo.getApiCfg("0");
		// Returns without scanning when there is no config or the userid is blank.
		if(apicfg == null || apicfg.userid == null || apicfg.userid.trim().length() <= 0 ) 
			return;
		
		{
			
			String[] projection = {"_data", "image_id"};
			
			String[] columns = {
							MediaStore.Images.Media.DATA,              // 影像檔案的路徑
							MediaStore.Images.Media._ID,
							MediaStore.Images.Media.TITLE,
							MediaStore.Images.Media.MIME_TYPE
					};
			ContentResolver cr = context.getContentResolver();	        
			String where = MediaStore.Images.Media._ID+">"+imageId;
			
			// With a null selection the cursor holds every image row, in the provider's default
			// order.
			Cursor cur = cr.query(
					  MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					  columns,
					  null,
	                  null, // 此字串陣列作為 selections 字串的預留位置
	                  null	    		  
			);
			// An empty cursor makes moveToFirst false, so imageId keeps its constructor value and
			// no toast is shown.
			if (cur.moveToFirst()) {
			    String filePath;
			    String mime_type;
			    String title;
			    int id;
			    do {
			    	filePath = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));   
			    	mime_type = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE));
			    	title = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE));
			    	id = cur.getInt(cur.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
			    	
			    	Log.d("Media_lib_id",String.valueOf(id));
			    	// Overwritten on every row, so only the last row's _ID remains, whether or not
			    	// it is the largest.
			    	imageId=id;
			    } while (cur.moveToNext());
			    Toast.makeText(context.getApplicationContext(), "last upload image:"+String.valueOf(imageId), Toast.LENGTH_LONG).show();
			}
			
		}
		
		{
			
			String[] projection = {"_data", "video_id"};
			
			String[] columns = {
							MediaStore.Video.Media.DATA,              // 影像檔案的路徑
							MediaStore.Video.Media._ID,
							MediaStore.Video.Media.TITLE,
							MediaStore.Video.Media.MIME_TYPE
					};
			ContentResolver cr = context.getContentResolver();	        
			String where = MediaStore.Video.Media._ID+">"+videoId;
			
			Cursor cur = cr.query(
					  MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					  columns,
					  null,
	                  null, // 此字串陣列作為 selections 字串的預留位置
	                  null	    		  
			);
			// An empty cursor leaves videoId unchanged and shows no toast.
			if (cur.moveToFirst()) {
			    String filePath;
			    String mime_type;
			    String title;
			    int id;
			    do {
			    	filePath = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));   
			    	mime_type = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
			    	title = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
			    	id = cur.getInt(cur.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
			    	
			    	Log.d("Media_lib_id",String.valueOf(id));
			    	// Ends as the last video row's _ID, for example 57 after rows 12, 40, 57.
			    	videoId=id;
			    } while (cur.moveToNext());
			    Toast.makeText(context.getApplicationContext(), "last upload video:"+String.valueOf(videoId), Toast.LENGTH_LONG).show();
			}
			
		}
		
		
	}
	

}
