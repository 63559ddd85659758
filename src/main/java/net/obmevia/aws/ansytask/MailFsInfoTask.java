/*
 * Prepares one stored file for sharing and then opens a send chooser for it, running the slow part
 * off the UI thread. doInBackground looks for a local copy in several places: the upload queue,
 * the text and preview caches, and the launcher cache folder. If none is found, it downloads .aac,
 * .jpg and .txt files from the web relay, and for other types it asks the server for a share code
 * and builds a link. It returns 1 on success, 0 on failure or -10 when there is no connection.
 * onPostExecute then either emails the attachedFile or shareUri that the background step left in
 * the fields, or shows a failure toast. A progress dialog is shown by publishProgress(0) and
 * dismissed by any other progress value or by cancellation.
 */
package net.obmevia.aws.ansytask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.brireria.memo.AWSMemo;
import com.brireria.memo.R;
import com.ecareme.utils.FileUtils;
import com.ecareme.utils.codec.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetAdvancedSharecodeResponse;
import net.obmevia.aws.api.entity.SetAdvancedShareCodeResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.GetAdvancedSharecodeHelper;
import net.obmevia.aws.api.helper.SetAdvancedSharecodeHelper;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;
import net.obmevia.aws.vo.AdvancedShareVo;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MailFsInfoTask extends AsyncTask<Void, Integer, Integer> {

	
	/**
	 * Refers to this same task, so the dialog's cancel listener can call cancel(true); that
	 * interrupts downloadStream's loop.
	 */
	AsyncTask task;	
	/**
	 * Folder named after launcher_name on external storage; holds downloaded files, cached text
	 * and preview images keyed by URL hash.
	 */
	File cacheDir = null;
	ApiConfig apicfg;
	Context ctx;
	FsInfo fi;
	/**
	 * Set by the share-code branch of doInBackground; onPostExecute uses it only when no
	 * attachedFile exists.
	 */
	String shareUri = null;
	/**
	 * Filled only for cached .txt files and later passed to email as the message body.
	 */
	String textContent = null;
	ProgressDialog _mdialog;
	File attachedFile;
	Intent sendIntent;
	String mimeType;
	
	 private static final int CHUNK_SIZE = 1024 * 32;
	 private DefaultHttpClient mHttpClient;
	 private HttpGet mHttpGet;
	 /**
	  * 32 KB buffer reused by every read in downloadStream.
	  */
	 byte[] mFileIOBuffer = new byte[CHUNK_SIZE];
	 private int mReportedProgress;
	 /**
	  * Running byte count for the current download; downloadFile resets it to zero.
	  */
	 private long mDownloadedSize;
	 /**
	  * Account index passed to getDirectDownloadUri; as 0 it selects AWSMemo.getApiCfg("0").
	  */
	 private int area=0;	
	 private String TAG = "MailFsInfoTask";

	public MailFsInfoTask(Context ctx, ApiConfig apicfg, FsInfo fi, Intent sendIntent) {

		this.apicfg = apicfg;
		this.ctx = ctx;
		this.task = this;
		this.fi = fi;
		
		// The path ends with a separator, e.g. "<external>/<launcher_name>/", and mkdirs creates
		// any missing parents.
		String R_deviceCacheStr = Environment.getExternalStorageDirectory()
				.getPath()
				+ File.separator
				+ ctx.getString(R.string.launcher_name)
				+ File.separator;

		cacheDir = new File(R_deviceCacheStr);
		
		if(!cacheDir.exists())
		 cacheDir.mkdirs();	
		
		this.sendIntent = sendIntent;
		
	}

	@Override
	protected Integer doInBackground(Void... params) {
		int rc = 0;	        

		if (fi != null) {

			// Value 0 makes onProgressUpdate show the cancelable progress dialog; the 100 at the
			// end dismisses it.
			this.publishProgress(0);

			String title = fi.display;
					
					mimeType = parseMIMEType(title);

					// Negative ids refer to items still in the upload queue
					if (fi.id != null) {
						// A negative id maps to upload-queue row -id, so an id of "-5" looks up
						// item 5 and attaches its local path if that file still exists.
						long id = Long.valueOf(fi.id);
						if (id < 0) {
							UploadItem ui = UploadQueueHelper.getUploadQueueItem(this.ctx, Long.valueOf(fi.id)*-1);
							attachedFile = new File(ui.path);
							if(attachedFile.exists()){
								rc=1;
							}else
								attachedFile = null;							
						}
					}					
					if(rc!=1){
						// The assignment inside the condition only runs once both extension checks
						// pass. When the cached text file is missing, the else branch resets
						// attachedFile to null.
						if (fi.display.toLowerCase().endsWith(".txt")
								&& mimeType.startsWith("text/")
								&& (attachedFile = new File(cacheDir, fi.display)).exists()) {
							textContent = decodeFile(attachedFile);
							rc=1;
						} else if (fi.display.toLowerCase()
								.endsWith(".jpg")
								&& mimeType.startsWith("image/")) {
							
							 // Cached previews are stored under the hashCode of the full preview
							 // URL. That URL includes the token and session id, so a new session
							 // gives a different file name.
							 attachedFile = new File(cacheDir, String.valueOf(getPreviewUrl(apicfg, Long.valueOf(fi.id), fi.display, "image/*").hashCode()));
							 if(attachedFile.exists()){
								rc=1;
							}else{
								rc=0;
								attachedFile = null;
							}
						} else {
							rc=0;
							attachedFile = null;
						}
					}					
					// Reached only when no cache hit has set rc to 1; negative (queued) ids never
					// get here.
					if (rc != 1 && attachedFile == null && Long.valueOf(fi.id) > 0) {
						File openFile = new File(cacheDir, title);
						if (openFile.exists()) {
							rc = 1;
							attachedFile = openFile;
						} else {
							if(	fi.display.toLowerCase().endsWith(".aac") 
								|| fi.display.toLowerCase().endsWith(".jpg")
								|| fi.display.toLowerCase().endsWith(".txt")){
								
								if (AWSMemo.haveInternet()) {
								
									// downloadFile returns 1 only when the byte count matches
									// fi.fsize. Any other result deletes the partial file so it is
									// not treated as a cache hit next time.
									rc = downloadFile(fi);
									
									if (rc != 1)
										openFile.delete();
									
									if(fi.fileUploadTime>0 && rc == 1){
										openFile.setLastModified(fi.fileUploadTime);
									}
										
									if(openFile.exists())
										attachedFile = openFile;
									
								} else {
									// -10 marks "no connection"; onPostExecute treats every value
									// other than 1 the same way, with a failure toast.
									rc = -10;
								}								
							} else {								
								attachedFile = null;							
								try {
									
									// Refreshes apicfg so doSetShareAction uses the current
									// settings for account "0".
									apicfg = AWSMemo.getApiCfg("0");	
									SetAdvancedShareCodeResponse  setAspResp = (SetAdvancedShareCodeResponse)doSetShareAction();		
									GetAdvancedSharecodeResponse resp = null;
									// The share code is only read back after the set call reports
									// status 0. Any null or non-zero status leaves rc at 0 and
									// shareUri null.
									if(setAspResp!=null && setAspResp.getStatus() == 0){										
										resp = (GetAdvancedSharecodeResponse)doGetShareAction();										
									}
									if (resp == null) {
										
									} else if (resp.getStatus() == 0) {

										String shareCode = resp.getSharecode();																			
										// A non-blank navigat host is used for the link; otherwise
										// the fixed default host is used. In both cases the code
										// is the last path segment.
										if(AWSMemo.getApiCfg("0").navigat!=null
												&& AWSMemo.getApiCfg("0").navigat.trim().length()>0)
											shareUri = "https://" + AWSMemo.getApiCfg("0").navigat + "/navigate/s/" + shareCode;
										else
											shareUri = "https://"+ "www.sharehost.example"+ "/navigate/s/" + shareCode;

										rc = 1;
									}

								} catch (APIException e) {

								}
							}
							

						}

					}
			// Sent on every path where fi is non-null, so the dialog is dismissed before
			// onPostExecute runs.
			this.publishProgress(100);
		}
		
	
	

		return rc;
	}
	
	private String getPreviewUrl(ApiConfig apicfg, long fileId, String title, String mimeType){
		
		String rtnUrl = null;
		if(("image/*").equals(mimeType)){
			if (title.toLowerCase().endsWith("jpg")||
					title.toLowerCase().endsWith("gif")||
				    title.toLowerCase().endsWith("png")||
					title.toLowerCase().endsWith("jpeg")||
					title.toLowerCase().endsWith("bmp") ){
				String st="0";	
				// st ends up "0" whether or not the screen is extra large.
				if((this.ctx.getResources().getConfiguration().screenLayout
		        		& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE){
		        	st="0";
		        }						
				// The parameters are Base64 encoded and URL-decoded before being placed in the
				// path, for example "pfd=42,st=0,preview=1" for file 42.
				String b64encoded = Base64.encodeToBase64String("pfd="+fileId+",st="+st+",preview=1");
				rtnUrl="https://"+apicfg.webRelay+"/webrelay/getresizedphoto/"+apicfg.token+"/"+URLDecoder.decode(b64encoded)+".jpg?dis="+ApiCookies.sid+"&ecd=1";
			}
				
			
		}else if(("text/*").equals(mimeType)){
			String b64encoded = Base64.encodeToBase64String("fi="+fileId+",pv=1,k=0");
			// Plain .txt files use the direct-download endpoint; other text-like types get the
			// full-text companion as .txt.
			if(title.toLowerCase().endsWith(".txt")){
				rtnUrl="https://"+apicfg.webRelay+"/webrelay/directdownload/"+apicfg.token+"/?dis="+ApiCookies.sid+"&fi="+fileId+"&pv=1";			
			}else
				rtnUrl="https://"+apicfg.webRelay+"/webrelay/getfulltextcompanion/"+apicfg.token+"/"+URLDecoder.decode(b64encoded)+".txt?dis="+ApiCookies.sid+"&ecd=1";
		}
			
		else if(mimeType.startsWith("audio/")){
			rtnUrl="https://"+apicfg.webRelay+"/webrelay/directdownload/"+apicfg.token+"/?dis="+ApiCookies.sid+"&fi="+fileId+"&pv=1";
		}
			
		else if(("video/*").equals(mimeType)){
			String b64encoded = Base64.encodeToBase64String("fi="+fileId+",pv=1");
			rtnUrl="https://"+apicfg.webRelay+"/webrelay/getvideosnapshot/"+apicfg.token+"/"+URLDecoder.decode(b64encoded)+".jpg?dis="+ApiCookies.sid+"&ecd=1";
		}
		return rtnUrl;
	}
	
	private String parseMIMEType(String title){	        
	       
	        String ext = title.substring(
	        		(title.lastIndexOf(".") + 1), title.length()).toLowerCase();
	        
	        String mimeType = "*/*";
	        if (ext.equals("m4a")
			|| ext.equals("mp3") || ext.equals("mid")
			|| ext.equals("aac") || ext.equals("ogg")
			|| ext.equals("wav") || ext.equals("amr")) {
	        	mimeType = "audio/*";
	        }else if (ext.equals("jpg") || ext.equals("gif")
			|| ext.equals("png") || ext.equals("jpeg")
			|| ext.equals("bmp")) {
	        	mimeType = "image/*";
	        }else if (ext.equals("pdf") || ext.equals("epub")
			|| ext.equals("rtf") || ext.equals("txt")
			|| ext.equals("xml") || ext.equals("xls")
			|| ext.equals("ppt") || ext.equals("doc")
			|| ext.equals("xlsx") || ext.equals("pptx")
			|| ext.equals("docx") || ext.equals("odt")
			|| ext.equals("ods") || ext.equals("odp")) {
	        	mimeType = "text/*";
	        }
	        
	
	        
			return mimeType;
	        
	}
	
	private String decodeFile(File f){
	    try {
	    	URL url = new URL("file://" + f.getAbsolutePath());
	    	InputStream in = url.openStream();
	        // Convert File to Byte Array.
	        ByteArrayOutputStream bout = new ByteArrayOutputStream();
	        // Read file byte by byte.	        
	        try {
	        	int ch = in.read();
	      		while (ch != -1) {
	      			bout.write(ch);
	      			ch = in.read();
	      		}
	        } catch (IOException e) {
				e.printStackTrace();
			} finally {
				try { in.close(); } catch (IOException e) { }
			}	
	
	        // Convert Byte Array to String.
	        return bout.toString();
	    } catch (MalformedURLException e) {
	    } catch (IOException e) {
	    }
	    return null;
	}
	
	@Override
	protected void onCancelled() {		
		super.onCancelled();

		if (_mdialog != null) {
			// Cancelling, whether from the dialog or elsewhere, skips onPostExecute, so the dialog
			// has to be dismissed here.
			if (_mdialog != null) {
				try {
					_mdialog.dismiss();
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// 0 opens the dialog and any other value closes it. Show and dismiss errors are swallowed
		// because the Context may no longer be showing a window.
		if(values[0]==0){

			try {
				_mdialog = ProgressDialog.show(this.ctx, this.ctx.getString(R.string.app_name),
						this.ctx.getString(R.string.dialog_conn_svr), true, true,
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								task.cancel(true);
							}
						});
			} catch (Exception e) {
			
			}			
		}else{
			if (_mdialog != null) {
				try {					
					_mdialog.dismiss();
				} catch (Exception e) {					
				}				
			}	
		}
		
	}
	
	public void email(Context context, String emailTo, String emailCC,
			String subject, String emailText, String filePaths, String mailcontent) {
	
		 
		// Falls back to a plain ACTION_SEND text intent when the caller supplied none.
		if(sendIntent==null){
			sendIntent = new Intent(android.content.Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
		}

		if (filePaths != null) {

			ArrayList<String> extra_text = new ArrayList<String>();

			try {
			

				File fileIn = new File(filePaths);
					
					
				// The copy goes into a "temp" folder that sits next to cacheDir, under the name
				// fi.display.
				String tempPath = cacheDir.getParent();
				
				File tempDir = new File(tempPath, File.separator + "temp" + File.separator);
				if(!tempDir.exists())
					tempDir.mkdirs();					

				File tmpFile = new File(tempDir, fi.display);
				// Deletes the old copy first, so the copy below writes fresh data whenever the
				// delete succeeds.
				tmpFile.delete();
					
				if(!tmpFile.exists()){	
					FileUtils.copyFile(fileIn, tmpFile);
				}				
			
				if(fi.display.toLowerCase().endsWith(".jpg") ||
						fi.display.toLowerCase().endsWith(".gif") ||
						fi.display.toLowerCase().endsWith(".png") ||
						fi.display.toLowerCase().endsWith(".jpeg") ||
						fi.display.toLowerCase().endsWith(".bmp")){
				
					// Images are media-scanned so a content Uri can be attached; the chooser opens
					// from the scan callback, once the Uri is known.
					MediaScannerConnection.scanFile(
							  this.ctx.getApplicationContext(),
							  new String[] { tmpFile.getAbsolutePath() },
							  null,
							  new MediaScannerConnection.OnScanCompletedListener() {
							    public void onScanCompleted(String path, Uri uri) {
							      Log.i("ExternalStorage", "Scanned " + path + ":");
							      Log.i("ExternalStorage", "-> uri=" + uri);
							      sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
							      sendIntent(mailcontent, subject, sendIntent,
											context);
							    }
							  });
					
				}else{
					Uri uris = Uri.parse("file://" + tmpFile.getPath());
					sendIntent.putExtra(android.content.Intent.EXTRA_STREAM,
							uris);
					sendIntent(mailcontent, subject, sendIntent,
							context);
				}

			} catch (IOException e) {			
				// When the copy fails, the intent is still sent, possibly without EXTRA_STREAM.
				sendIntent(mailcontent, subject, sendIntent,
						context);
			}

		} else {
			// With no file and no content, nothing is sent.
			if(mailcontent!=null)
				sendIntent(mailcontent, subject, sendIntent,
						context);
		}
	}
	
	private void sendIntent(String mailcontent, String subject, Intent sendIntent, Context context){
		
		// Only one extra is added: the body when mailcontent is present, otherwise just the
		// subject.
		if(mailcontent!=null)
			sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, mailcontent);
		else
			sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		context.startActivity(sendIntent);		
	}

	@Override
	protected void onPostExecute(Integer result) {

		if (result == 1) {

			// An existing attachedFile takes priority over a share link, even when both are set.
			if (attachedFile != null && attachedFile.exists()) {
			
				email(this.ctx,
						null,
						null,
						String.format(ctx.getString(R.string.navigate_share_mailtitle), apicfg.userid),
						null,
						attachedFile.getPath(),
						textContent);

			} else if(shareUri != null && shareUri.trim().length()>0) {
								
				// Takes the share code after the last '/'. When the sharelink resource is not
				// blank, the link is rebuilt as sharelink plus that code.
				int shareCodeIdx = shareUri.lastIndexOf("/");
				String shareCode = shareUri.substring(shareCodeIdx + 1)
						.trim();
				if (ctx.getString(R.string.sharelink).trim()
						.length() > 0) {
					shareUri = ctx.getString(R.string.sharelink)
							+ shareCode;
				}
				Uri uri = Uri.parse(shareUri);
				
				String pureTextContent = String.format(ctx.getString(R.string.share_mailbody), apicfg.userid)
												+" \n"
												+String.format(ctx.getString(R.string.share_mailbody_link), shareUri)
													+ "\n";
				
				// The html intent type applies only when no intent was passed to the constructor.
				if(sendIntent==null){
					sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType("text/html");
				}				
				sendIntent.putExtra(Intent.EXTRA_SUBJECT,
						String.format(ctx.getString(R.string.navigate_share_mailtitle), apicfg.userid));
				sendIntent.putExtra(Intent.EXTRA_TEXT, pureTextContent);
				this.ctx.startActivity(sendIntent);
			}else{
				Toast.makeText(
						this.ctx.getApplicationContext(),
						R.string.dialog_na_server_fail, Toast.LENGTH_LONG)
						.show();
			}

		} else {
		
			Toast.makeText(
					this.ctx.getApplicationContext(),
					R.string.dialog_na_server_fail, Toast.LENGTH_LONG)
					.show();
		}
	}
	
	private ApiResponse doGetShareAction() throws APIException {
		
		ApiResponse resp = null;
		
			GetAdvancedSharecodeHelper helper = new GetAdvancedSharecodeHelper(		
					false, fi.id);
			apicfg = AWSMemo.getApiCfg("0");
			resp = helper.process(apicfg);	
		
		return resp;
	}
	
	private ApiResponse doSetShareAction() throws APIException {
		
		ApiResponse resp = null;
		
		// The validity string is "168" (24 × 7).
		String mValidityDurationStr = Integer.toString(24 * 7);		
		// Describes a single, non-folder entry with no password, none of the clear flags and the
		// 168 validity; -999 is the folder quota value passed through.
		AdvancedShareVo avo = new AdvancedShareVo(false, fi.id, 
				false, false, false, null, mValidityDurationStr, false, null, -999L);	
		SetAdvancedSharecodeHelper helper = new SetAdvancedSharecodeHelper(
				avo.isFolder(), avo.getEntryId(), avo.isClearShare(),
				avo.isClearPassword(), avo.isClearValidityDuration(),
				avo.getPassword(), avo.getValidityDuration(), avo.isGroupWare(), avo.getShareForUserId(), avo.getFolderQuota());
		// Uses the apicfg field, which doInBackground has just set from AWSMemo.getApiCfg("0").
		resp = helper.process(apicfg);
		
		
		return resp;
	}
	
	
	private int downloadFile(FsInfo fi){
		int rc = 0;
		// Each download gets its own client, and the finally block shuts it down.
		mHttpClient = new DefaultHttpClient();
		
		mDownloadedSize = 0;
		
		FileOutputStream os = null;
		try {
		   File openFile = new File(cacheDir, fi.display);
		   openFile.createNewFile();			
		   // Opened without append, so any earlier content is replaced; the whole file is fetched
		   // from offset 0.
		   os = new FileOutputStream(openFile, false);
		    //download data
		   long id = Long.valueOf(fi.id);
		   rc = downloadPart(getDirectDownloadUri(area, id), os, 0, fi.fsize);
		    
		} catch (IOException e) {
		   e.printStackTrace();
		} catch (DownloaderException e) {
		} finally {
		   try {
		    if(null != os) os.close();                      
		   } catch (IOException e) { }
		   mHttpClient.getConnectionManager().shutdown();
		}
		 
		return rc;
	}
	
	protected void showFailDialog(){}
	
	 private int downloadPart(String url, FileOutputStream os, long startOffset, long expectedLength) throws ClientProtocolException, IOException, DownloaderException {
         // A negative expected length means "unknown". In that case rc stays 0 even after a full
         // read, because rc is only set inside the length check.
         final boolean lengthIsKnown = expectedLength >= 0;
         int rc = 0;
         
         if (startOffset < 0) {
             throw new IllegalArgumentException("Negative startOffset:" + startOffset);
         }
         if (lengthIsKnown && (startOffset > expectedLength)) {
             throw new IllegalArgumentException("startOffset > expectedLength" +
                     startOffset + " " + expectedLength);
         }
         
         InputStream is = getInputStream(url, startOffset, expectedLength);
         try {
             long bytesRead = downloadStream(is, os, expectedLength);
             if (lengthIsKnown) {
                 // With startOffset 0 and fsize 1000, exactly 1000 bytes must arrive. Receiving
                 // 900 throws, and the catch below turns that into rc 0.
                 if (expectedLength - startOffset != bytesRead) {
                     Log.e(TAG, "Bad file transfer from server: Expected " +
                         (expectedLength - startOffset) + " Received " + bytesRead);
                     throw new DownloaderException(
                         "Incorrect number of bytes received from server");
                 }
                 rc = 1;
             }
         } catch (Throwable e) {
             // any transfer failure leaves rc at 0
         } finally {
             // Always closes the response stream and clears mHttpGet, whether or not the transfer
             // succeeded.
             is.close();

             mHttpGet = null;
         }

         return rc;
     }
	 
	 private long downloadStream(InputStream is, FileOutputStream os, long fileSize)
	             throws DownloaderException, IOException {
	         
		 	long bytesRead = 0;
	        
	         // Reads until end of stream. An interrupt, such as cancel(true) from the dialog, ends
	         // the loop, aborts the request and throws.
	         while (!Thread.interrupted()) {
	             int n = is.read(mFileIOBuffer);

	             if (n < 0) {
	                 return bytesRead;
	             }

	             bytesRead += n;
	             os.write(mFileIOBuffer, 0, n);
	             mDownloadedSize += n;
	         }
	         
	         Log.i(TAG, "downloader thread interrupted.");
	         mHttpGet.abort();
	         throw new DownloaderException("Thread interrupted");
	     }

	     private InputStream getInputStream(String url, long startOffset, long expectedLength)
	             throws ClientProtocolException, IOException {
	         InputStream is = null;
            
	         Log.i(TAG, "Get file from web relay");

	         mHttpGet = new HttpGet(url);

	         int expectedStatusCode = HttpStatus.SC_OK;     
	         // For an offset of 100 and length 1000 this sends "bytes=100-999" and expects 206.
	         // Offset 0 sends no Range and expects 200.
	         if (startOffset > 0) {
	             String range = "bytes=" + startOffset + "-";
	             if (expectedLength >= 0) {
	                 range += (expectedLength - 1);
	             }
	             Log.i(TAG, "requesting byte range " + range);
	             mHttpGet.addHeader("Range", range);
	             expectedStatusCode = HttpStatus.SC_PARTIAL_CONTENT;    
	         }
	        
	         HttpResponse response = mHttpClient.execute(mHttpGet);

	         long bytesToSkip = 0;
	         int statusCode = response.getStatusLine().getStatusCode();
	         if (statusCode != expectedStatusCode) {
	             // A server that ignores the range answers 200 with the whole body, so the first
	             // startOffset bytes are skipped to line it up.
	             if (statusCode == HttpStatus.SC_OK &&
	                     expectedStatusCode == HttpStatus.SC_PARTIAL_CONTENT) {
	                 Log.i(TAG, "Byte range request ignored");
	                 bytesToSkip = startOffset;
	             } else {
	                 throw new IOException("Unexpected Http status code " +
	                         statusCode + " expected " + expectedStatusCode);
	             }
	         }
	        
	         HttpEntity entity = response.getEntity();
	         is = entity.getContent();
	         if(bytesToSkip>0)
	        	 is.skip(bytesToSkip);

	         return is;
	     }
	 private String getDirectDownloadUri(int area, long fileId) {
		 
			ApiConfig apicfg = AWSMemo.getApiCfg(String.valueOf(area));		
			// pv=0 here, unlike the pv=1 preview links in getPreviewUrl.
			return "https://"+apicfg.webRelay+"/webrelay/directdownload/"+apicfg.token+"/?dis="+ApiCookies.sid+"&fi="+fileId+"&pv=0";
	 }
	
	 @SuppressWarnings("serial")
	private class DownloaderException extends Exception {
	     public DownloaderException(String error) {
	             super(error);
	             // Each construction calls the showFailDialog hook, which does nothing in this
	             // class.
	             showFailDialog();	             
	     }          
	 }
	
}
