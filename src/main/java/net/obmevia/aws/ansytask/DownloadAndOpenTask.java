/*
 * Downloads one remote file into an app cache folder on external storage and opens it in a viewer
 * activity, reusing a cached copy when it still matches. doInBackground builds the cache path from
 * the file id, time and extension, then checks the cache record and the file's size and time. If
 * the copy can't be reused, it calls downloadFile, which applies a 500 MB folder cap and then
 * streams the body through downloadPart, getInputStream and downloadStream while publishing
 * percentages. onPostExecute turns the integer result into a viewer intent, a toast or a dialog.
 * The progress dialog is created by the first progress update and dismissed by the sentinel value
 * 101.
 */
package net.obmevia.aws.ansytask;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.brireria.memo.AWSBaseAsynTask;
import com.brireria.memo.AWSMemo;
import com.brireria.memo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.sqlite.entity.CacheItem;
import net.obmevia.aws.sqlite.helper.CacheQueueHelper;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadAndOpenTask extends AsyncTask<Void, Integer, Integer> {
    /**
     * Size of mFileIOBuffer, so each read and write in downloadStream moves at most this many
     * bytes.
     */
    private static final int CHUNK_SIZE = 32768; // Bytes
    
    /**
     * Kept so the anonymous dialog listeners can cancel this task.
     */
    AsyncTask task = this;
    File root, openFile;
    Context ctx;
    String fileExt;
    /**
     * fileSize is the expected size, used for cache validation, the folder cap and progress.
     * fileTime is compared with lastModified and is also embedded in the cache file name.
     */
    long fileId = 0L, fileSize, fileTime;
    String fileName = null;
    ApiConfig apicfg;
    ProgressDialog _mdialog;

    final String TAG = "DownloadAndOpenTask";
    private DefaultHttpClient mHttpClient;
    private HttpGet mHttpGet;
    byte[] mFileIOBuffer = new byte[CHUNK_SIZE];
    /**
     * Progress in hundredths of a percent (0..10000), so updates are published only when this
     * value changes.
     */
    private int mReportedProgress;
    /**
     * Reset at the start of each downloadFile call and advanced by every chunk written.
     */
    private long mDownloadedSize;
    private CacheItem cacheItem = null;
    /**
     * Counts the directories visited by getFileSize and is never reset.
     */
    long totalFolderCount = 0;
	/**
	 * Selects which ApiConfig getDirectDownloadUri reads, through AWSMemo.getApiCfg.
	 */
	private int area = 0;
    
    public DownloadAndOpenTask(Context ctx, int area, ApiConfig apicfg, long fileId, String fileName, long fileSize, long fileTime) {
    	this.apicfg = apicfg;
    	this.fileId = fileId;
    	this.fileName = fileName;
    	this.fileSize = fileSize;
    	this.fileTime = fileTime;
    	this.area = area;
    	this.ctx = ctx;
    	
    	// Resolves to <external storage>/Android/data/<package>/cache/. The folder is not created
    	// here; doInBackground creates it.
    	root = new File(Environment.getExternalStorageDirectory().getPath(), 
			    	File.separator+"Android"+
    				File.separator+"data"+
			    	File.separator+ctx.getApplicationInfo().packageName+
			    	File.separator+"cache"+File.separator);
    	
    	task = this;
    }

    @Override
    protected Integer doInBackground(Void... arg0) {
    	int rtn = 0;
    	
    	// Publishing 0 makes onProgressUpdate show the progress dialog before any disk or network
    	// work starts.
    	publishProgress(new Integer[]{0});

    	// -2 means the cache folder could not be created. Every later step is then skipped and the
    	// result becomes a toast.
    	if(root!=null && !root.exists()) {
    		try {
    			boolean mkdirRtn = root.mkdirs();
    			if(!mkdirRtn) {
    				rtn = -2;
    			}
    		}catch (Exception e) {
    			rtn = -2;
			}
    	}

    	if(rtn!=-2) {
    		// create a no media file
			File nomediaFile = new File(root.getAbsolutePath(), ".nomedia");
			// Failures to create .nomedia are ignored; deleteDir keeps this file when it empties
			// the folder.
			try {
				if (nomediaFile != null && !nomediaFile.exists()) {
					nomediaFile.createNewFile();
				}
			} catch (Exception e) { }

    		// get open file
    		int dotPos = fileName.lastIndexOf(".");
    		// Requiring dotPos > 0 gives a name with a leading dot, such as ".notes", an empty
    		// extension. "a.PDF" gives "pdf".
    		if(dotPos > 0) {
    			fileExt = fileName.substring(dotPos+1).toLowerCase();
    		}else {
    			fileExt = "";
    		}
    		// With fileId 42, fileTime 1000 and ext "pdf" the name is "42.1000.pdf"; an empty
    		// extension gives "42.1000.".
    		openFile = new File(root.getAbsolutePath(), fileId+"."+fileTime+"."+fileExt);

    		// 從檔案來
    		if(openFile.exists()){
    			// The cached copy is reused only when a cache record exists, its size equals the
    			// file length, the length equals fileSize, and either lastModified or the time
    			// inside the name equals fileTime.
    			cacheItem = CacheQueueHelper.getCacheItem(ctx, fileId);

    			if(cacheItem!=null && openFile.length() == cacheItem.size ){
    				// Takes the text after "<id>." up to the last dot. For "42.1000.pdf" that is
    				// characters 3 to 7, giving "1000".
    				String openFileTime = openFile.getName().substring(((String.valueOf(fileId)).length()+1), openFile.getName().lastIndexOf(".")).toLowerCase();
    				if(openFile.length() == fileSize && (openFile.lastModified() == fileTime || openFileTime.equals(String.valueOf(fileTime)) )) {
    					rtn = 1;
    				} else {
    					// A stale copy is deleted and downloaded again. The modification time is
    					// set to fileTime only after a successful download with a positive time,
    					// so the next check can match.
    					openFile.delete();
    					rtn = downloadFile();
    					if(fileTime>0 && rtn==1)
    						openFile.setLastModified(fileTime);
    				}
    			} else {
    				openFile.delete();
    				rtn = downloadFile();
    				if(fileTime>0 && rtn==1)
    					openFile.setLastModified(fileTime);
    			}

    		} else {
    			// 從網路來
    			if(AWSMemo.haveInternet()) {
    				rtn = downloadFile();
    				if(fileTime>0 && rtn==1)
    					openFile.setLastModified(fileTime);
    			} else {
    				// -10 means there is no cached copy and no connection; onPostExecute shows a
    				// toast for it.
    				rtn = -10;
    			}
    		}
    	}

    	// 1 is success and 0 is a failed download; both come back from downloadFile on the
    	// download paths.
    	return rtn;
    }

    @Override
    protected void onCancelled() {
    	super.onCancelled();
    	// Dismiss errors are swallowed, since the dialog's window may already be gone.
    	if(_mdialog!=null) {
    		if(_mdialog!=null) {
    			try {
					_mdialog.dismiss();
				}catch (Exception e) {}
    		}
    	}
    }

    @Override
    protected void onProgressUpdate(Integer... values) {	
    	super.onProgressUpdate(values);

		// 得到 101 為清 LOADING 畫面
        if(values[0]==101){
        	
        	if(_mdialog!=null) {
        		try {
        			_mdialog.dismiss();
        		}catch (Exception e) {}
        	}
        	
		    return;
		}

        // The first update creates a cancelable dialog with the opening text. Cancelling it calls
        // cancel(true), which interrupts the worker, and downloadStream checks for that interrupt
        // on each chunk. Later updates only change the message to the downloading text.
        if(_mdialog == null) {
			_mdialog = ProgressDialog.show(ctx, fileName, ctx.getString(R.string.dialog_opening)+" "+String.valueOf(values[0])+"%", true, true, new DialogInterface.OnCancelListener() {
			    public void onCancel(DialogInterface dialog) {
			       task.cancel(true);
			    }
			});
        }else {
			_mdialog.setMessage(String.format(ctx.getString(R.string.dialog_downloading), fileName)+" "+String.valueOf(values[0])+"%");
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
    	// 狀態到101 為清 LOADING 畫面
    	publishProgress(new Integer[]{101});
    	
    	if(result.intValue() == 1) {
    		Intent intent = new Intent(Intent.ACTION_VIEW);
    		MimeTypeMap mMimeTypeMap = MimeTypeMap.getSingleton();

    		// Records the real length and modification time, which later runs compare in
    		// doInBackground.
    		CacheQueueHelper.insertCache(ctx, fileId, openFile.length(), openFile.lastModified());
    		Uri fileUri = Uri.fromFile(openFile);
    		String mimetype = mMimeTypeMap.getMimeTypeFromExtension(fileExt);
    		if(mimetype!=null && mimetype.length()>0){
    			intent.setDataAndType(fileUri, mMimeTypeMap.getMimeTypeFromExtension(fileExt));
    		}else{
    			intent.setDataAndType(fileUri, "*/*");
    		}
    		
    		try{
    			ctx.startActivity(intent);
    		}catch(ActivityNotFoundException e){
    			// unknown mimetype? try all type open
	    		intent.setDataAndType(fileUri, "*/*");
	    		try{
	    			ctx.startActivity(intent);
	    		}catch(ActivityNotFoundException e2){
	    			Toast.makeText(ctx.getApplicationContext(), ctx.getString(R.string.fail_msg), Toast.LENGTH_LONG).show();
	    		}
    		}
    		

    	}else if(result.intValue() == -1) {
    		// -1 shows the no-space dialog, and -2 and -10 show toasts. Any other value, including
    		// 0, shows the fail dialog, which also deletes the partial file and its cache record.
    		showNoSpaceDialog();
    	}else if(result.intValue() == -2) {
    		Toast.makeText(ctx.getApplicationContext(), ctx.getString(R.string.fail_msg), Toast.LENGTH_LONG).show();
    	}else if(result.intValue() == -10) {
			Toast.makeText(ctx.getApplicationContext(), ctx.getString(R.string.fail_msg), Toast.LENGTH_LONG).show();
		}else {
    		showFailDialog();
    	}
    }

    /**
     * Returns the downloadPart result, or 0 when an IOException or DownloaderException escapes it.
     * 524288000 bytes is 500 × 1024 × 1024. If the cache size plus fileSize exceeds it, the folder
     * is emptied and all cache records are dropped first. If emptying fails, no stream is opened
     * and 0 is returned.
     */
    private int downloadFile() {
    	mHttpClient = new DefaultHttpClient();
    	int rtn = 0;

        mDownloadedSize = 0;
        long fcLength = 0;
        FileOutputStream os = null;

        try {
        	fcLength = getFileSize(root);
        	if(fcLength+fileSize <= 524288000L) {

        		// The cache record is dropped before writing, so an interrupted download can't
        		// pass the check in doInBackground.
        		CacheQueueHelper.deleteCacheItem(ctx, fileId);
        		openFile.createNewFile();
        		os = new FileOutputStream(openFile, false);

        		// The whole file is always requested from offset 0 with fileSize as the expected
        		// length.
        		rtn = downloadPart(getDirectDownloadUri(area, fileId), os, 0, this.fileSize);
        	}else{
        		if(deleteDir(root)) {
            		CacheQueueHelper.deleteAllCacheItem(ctx);
            		openFile.createNewFile();
            		os = new FileOutputStream(openFile, false);

            		rtn = downloadPart(getDirectDownloadUri(area, fileId), os, 0, this.fileSize);
        		}
        	}

            if(os==null){
            	return rtn;
            }

        } catch (IOException e){
            if (os != null){
                quietClose(os);
                return rtn;
            }
        } catch (DownloaderException e) {
            if (os != null){
                quietClose(os);
                return rtn;
            }

        } finally {
            if (os != null) {
            	quietClose(os);
            }
            // Each call creates its own client, so its connections are shut down on every path.
            mHttpClient.getConnectionManager().shutdown();
        }
        
        if(os!=null)
        	quietClose(os);
        
        return rtn;
    }

	// Empties a directory (keeping .nomedia) without removing it; a plain file is deleted
	private boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i=0; i<children.length; i++) {
            	if(!children[i].equals(".nomedia")) {
	                boolean success = deleteDir(new File(dir, children[i]));
	                // Stops at the first child that can't be deleted and reports false, leaving
	                // the remaining entries in place.
	                if (!success) {
	                    return false;
	                }
            	}
            }
            return true;
        }

        return dir.delete();
    }

    /**
     * Returns 1 only when the expected length is known (>= 0) and exactly that many bytes arrive.
     * For expectedLength 1000 and offset 0, receiving 999 bytes throws DownloaderException. An
     * unknown length leaves the result at 0.
     */
    private int downloadPart(String src, FileOutputStream os, long startOffset, long expectedLength) throws ClientProtocolException, IOException, DownloaderException {
        InputStream is = null;
        long readBytes = 0;
        long bytesToRead = 0;
        int rtn = 0;
        String message;
        boolean lengthIsKnown = false;

        if(expectedLength >= 0) {
            lengthIsKnown = true;
        }

        if (startOffset < 0) {
            throw new IllegalArgumentException("Negative startOffset:" + startOffset);
        }
        if (lengthIsKnown && startOffset > expectedLength) {
            throw new IllegalArgumentException("startOffset > expectedLength" + startOffset + " " + expectedLength);
        }
        
        is = getInputStream(src, startOffset, expectedLength);
        try {
            readBytes = downloadStream(is, os);
            if(lengthIsKnown){
                bytesToRead = expectedLength - startOffset;
                if(bytesToRead == readBytes) {
                	rtn = 1;
                }else {
                    message = "Bad file transfer from server: " + Uri.parse(src).getHost() + " Expected " + bytesToRead + " Received " + readBytes;
                    Log.e(TAG, message);
                    throw new DownloaderException("Incorrect number of bytes received from server");
                }
            }
        }finally {
            // Closes the network stream and clears mHttpGet even when the copy or the length check
            // throws.
            is.close();
            mHttpGet = null;
        }
        return rtn;

    }

    /**
     * Checks for interruption before every read and aborts the request if set. For progress, with
     * fileSize 200000 and 32768 bytes downloaded, 32768 × 10000 / 200000 = 1638, which is
     * published as 16%. Math.max guards a zero fileSize and Math.min caps the value at 100%.
     */
    private long downloadStream(InputStream is, FileOutputStream os) throws DownloaderException, IOException {
        
        long totalBytesRead = 0;
        
        while(true) {
            if (Thread.interrupted()) {
                Log.i(TAG, "downloader thread interrupted.");
                mHttpGet.abort();
                throw new DownloaderException("Thread interrupted");
            }
            
            // A read may return fewer bytes than the buffer holds, so only bytesRead bytes are
            // written.
            int bytesRead = is.read(mFileIOBuffer);
            if(bytesRead < 0) {
                break;
            }
            totalBytesRead += bytesRead;
            os.write(mFileIOBuffer, 0, bytesRead);
            mDownloadedSize += bytesRead;
            
            int progress = (int) Math.min(10000, (mDownloadedSize * 10000 / Math.max(1, fileSize)));
            if(progress != mReportedProgress) {
                mReportedProgress = progress;
                int pp = mReportedProgress/100;
                publishProgress(new Integer[]{pp});
            }
        }
        return totalBytesRead;
    }

    /**
     * Sends a Range header only for offsets above 0. Offset 100 with length 1000 gives
     * "bytes=100-999" and expects 206. A plain 200 reply instead means the range was ignored, so
     * the first startOffset bytes are skipped locally. Any other status throws IOException.
     */
    private InputStream
    getInputStream(String url, long startOffset, long expectedLength)
            throws ClientProtocolException, IOException
    {
        InputStream is = null;
        int expectedStatusCode = HttpStatus.SC_OK;

        Log.i(TAG, "Get " + Uri.parse(url).getHost());
        mHttpGet = new HttpGet(url);
        
        if (startOffset > 0) {
            String range = "bytes=" + startOffset + "-";
            if(expectedLength >= 0) {
                range += expectedLength - 1;
            }
            Log.i(TAG, "requesting byte range " + range);
            mHttpGet.addHeader("Range", range);
            expectedStatusCode = HttpStatus.SC_PARTIAL_CONTENT;
        }
        
        HttpResponse resp = mHttpClient.execute(mHttpGet);
        long bytesToSkip = 0;

        int statusCode = resp.getStatusLine().getStatusCode();
        if (statusCode != expectedStatusCode) {
            if (statusCode == HttpStatus.SC_OK && expectedStatusCode == HttpStatus.SC_PARTIAL_CONTENT) {
                Log.i(TAG, "Byte range request ignored");
                bytesToSkip = startOffset;
            } else {
                throw new IOException("Unexpected Http status code " + statusCode + " expected " + expectedStatusCode);
            }
        }

        HttpEntity entity = resp.getEntity();
        is = entity.getContent();
        if (bytesToSkip > 0) {
            is.skip(bytesToSkip);
        }
        return is;
    }
    
    /**
     * Signals a failed or interrupted download; the failure is reported on the UI thread.
     */
    private class DownloaderException extends Exception {
        public DownloaderException(String reason) {
        	super(reason);
        }
    }

    private void showFailDialog(){
    	if(_mdialog!=null) {
    		if(_mdialog!=null) {
    			try {
					_mdialog.dismiss();
				}catch (Exception e) {}
    		}
    	}
    	
    	// Removes the record and the partial file so the next open downloads again.
    	CacheQueueHelper.deleteCacheItem(ctx, fileId);
        if (openFile.exists()) {
        	openFile.delete();
        }

		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.fail_msg);
		builder.setPositiveButton("Fail!!", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				task.cancel(true);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
    }

    /**
     * Dismisses the progress dialog and shows a dialog whose single yes button only closes it.
     */
    private void showNoSpaceDialog(){
    	if(_mdialog!=null) {
    		if(_mdialog!=null) {
    			try {
					_mdialog.dismiss();
				}catch (Exception e) {}
    		}
    	}

		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setPositiveButton(R.string.app_yes, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
    }

    /**
     * Both quietClose overloads accept null and swallow IOException from close.
     */
    private static void quietClose(InputStream is) {
        try {
            if (is != null) {
                is.close();
            }
        } catch (IOException ioe){}
    }

    private static void quietClose(OutputStream os) {
        try {
            if (os != null) {
                os.close();
            }
        } catch (IOException ioe) {}
    }
	
	private String getDirectDownloadUri(int area, long id) {
		ApiConfig apicfg = AWSMemo.getApiCfg(String.valueOf(area));
		StringBuilder apiUrl = new StringBuilder();
		String token = apicfg.token;
		apiUrl.append("https://").append(apicfg.webRelay).append("/webrelay/directdownload/")
				.append(token).append("/")
				.append("?").append("dis=").append(ApiCookies.sid)
				.append("&");
		apiUrl.append("fi=").append(id).append("&pv=0");
		return apiUrl.toString();
	}

	/**
	 * Recursively sums the lengths of all files below folder, counting each directory visited in
	 * totalFolderCount.
	 */
	public long getFileSize(File folder){ 
		totalFolderCount++;
		long foldersize = 0; 

		File[] filelist = folder.listFiles(); 

		for (int i = 0; i < filelist.length; i++){ 
			if (filelist[i].isDirectory()){ 
				foldersize+=getFileSize(filelist[i]); 
			}else{ 
				foldersize+=filelist[i].length(); 
			} 
		} 
		return foldersize; 
	} 

    /**
     * When the API_LEVEL_11 flag is set the task runs on THREAD_POOL_EXECUTOR, so it doesn't queue
     * behind other tasks on the default serial executor.
     */
    public void execute(){
    	if (AWSBaseAsynTask.API_LEVEL_11){
    		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
    	}else{
    		super.execute((Void) null);
    	}
    }
}
