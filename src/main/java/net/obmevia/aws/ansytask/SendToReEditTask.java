/*
 * Opens a remote file entry locally by finding or fetching a copy on a background thread, then
 * hands the resulting file to the downloadfinish hook. doInBackground first checks the upload
 * queue's local path when the id is negative. For a positive id it checks for a copy in the
 * open-cache root, and only then streams the file over HTTP through downloadFile, downloadPart,
 * getInputStream and downloadStream. Progress values 0 and 100 open and close a cancelable dialog,
 * and cancelling interrupts the worker, which the download loop checks between chunks.
 * onPostExecute may substitute a cached preview keyed by the hash of its preview URL, and shows a
 * toast on any failure.
 */
package net.obmevia.aws.ansytask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.brireria.memo.AWSBaseAsynTask;
import com.brireria.memo.AWSMemo;
import com.brireria.memo.R;
import com.ecareme.utils.codec.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.GetAdvancedSharecodeHelper;
import net.obmevia.aws.api.helper.SetAdvancedSharecodeHelper;
import net.obmevia.aws.handler.ExternalStorageHandler;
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

public class SendToReEditTask extends AsyncTask<Void, Integer, Integer> {
	ProgressDialog _mdialog;

	File attachedFile;
	String mimeType;
	AsyncTask task = this;
	File cacheDir = null;
	String shareUri = null;
	String textContent = null;
	ApiConfig apicfg;
	Context ctx;
	FsInfo fi;
	/**
	 * Reads are done in 32 KiB chunks (0x8000 bytes) into the reused mFileIOBuffer.
	 */
	private static final int CHUNK_SIZE = 0x8000;
	byte mFileIOBuffer[] = new byte[CHUNK_SIZE];
	private DefaultHttpClient mHttpClient;
	private HttpGet mHttpGet;

	/**
	 * Running total for the whole task; downloadFile resets it to zero before each download.
	 */
	private long mDownloadedSize;
	private int mReportedProgress;
	/**
	 * Area passed to getDirectDownloadUri to pick the ApiConfig used for the download URL; nothing
	 * here changes it from 0.
	 */
	private int area = 0;
	private String TAG = "MailFsInfoTask";
	/**
	 * Thrown on a short transfer or an interrupted download; constructing one also calls
	 * showFailDialog, which does nothing here unless a subclass overrides it.
	 */
	private class DownloaderException extends Exception {
		public DownloaderException(String reason) {
			super(reason);
			showFailDialog();
		}
	}

	public SendToReEditTask(Context ctx, ApiConfig apicfg, FsInfo fi) {
		this.apicfg = apicfg;
		this.ctx = ctx;
		this.task = this;
		this.fi = fi;
		// The cache directory is <external storage>/Android/data/<package name>/cache/, and only
		// onPostExecute uses it, to look up preview files.
		this.cacheDir = new File(Environment.getExternalStorageDirectory().getPath(), File.separator + "Android" + File.separator + "data" + File.separator + ctx.getApplicationInfo().packageName + File.separator + "cache" + File.separator);
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// Result codes are 1 when a local file is ready, -10 when a download was needed but there
		// is no connection, and 0 for every other failure.
		int rtn = 0;
		if (fi != null){
			publishProgress(0);
			String fileName = fi.display;
			mimeType = parseMIMEType(fileName);
			// A negative id marks an item still in the upload queue, and its queue key is the id
			// negated, so "-42" looks up queue item 42 and uses its local path if that file still
			// exists.
			if (fi.id != null && Long.valueOf(fi.id)<0){
				UploadItem uploadItem=UploadQueueHelper.getUploadQueueItem(ctx, Long.valueOf(fi.id)*-1);
				attachedFile = new File(uploadItem.path);
				if (attachedFile.exists()){ 
					rtn=1;
				}else
					attachedFile=null;
			}
			// Reached for a positive id when no queued local copy was found; the open-cache copy
			// named after the display name is reused before any download.
			if ( rtn !=1 && attachedFile==null && Long.valueOf(fi.id)>0 ){ // cache not exist, have to download from server
				File openFile = new File(ExternalStorageHandler.getOpenCacheRoot(), fileName);
				if (openFile.exists()){
					attachedFile = openFile;
					rtn= 1;
				}else{
					if (AWSMemo.haveInternet()){
						rtn = downloadFile(fi);
						// The cached copy takes the server's upload time as its modification time,
						// so its timestamp matches the remote file.
						if (fi.fileUploadTime>0 && rtn==1)
							openFile.setLastModified(fi.fileUploadTime);
						// A failed or partial download deletes the cache file so the exists check
						// above does not pick up a broken copy next time.
						if (rtn != 1)
							openFile.delete();
						else if (openFile.exists())
							attachedFile = openFile;
					}else{
						rtn=-10;
					}
				}
			}	
			// Any value other than 0 dismisses the dialog opened by publishProgress(0).
			publishProgress(100);
		}
		return rtn;
	}

	private String getPreviewUrl(ApiConfig apicfg, long id, String fileName, String mimeType) {
		final String previewRaw;
		final String previewB64;
		String rtnUrl = null;
		if ("image/*".equals(mimeType)) {
			if (fileName.toLowerCase().endsWith("jpg")
					|| fileName.toLowerCase().endsWith("gif")
					|| fileName.toLowerCase().endsWith("png")
					|| fileName.toLowerCase().endsWith("jpeg")
					|| fileName.toLowerCase().endsWith("bmp")) {
				final String st;
				if ((ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
					st = "0";
				} else {
					st = "0";
				}
				// Encoded as Base64, then passed through URLDecoder before being put in the path.
				previewRaw = "pfd=" + id + ",st=" + st + ",preview=1";
				previewB64 = Base64.encodeToBase64String(previewRaw);
				rtnUrl = "https://" + apicfg.webRelay + "/webrelay/getresizedphoto/" + apicfg.token + "/" + URLDecoder.decode(previewB64) + ".jpg?dis=" + ApiCookies.sid + "&ecd=1";
			}
		} else if ("text/*".equals(mimeType)) {
			previewRaw = "fi=" + id + ",pv=1,k=0";
			previewB64 = Base64.encodeToBase64String(previewRaw);
			// Plain .txt files use the direct download endpoint with pv=1, while other documents
			// use the full-text companion endpoint with the encoded key.
			if (fileName.toLowerCase().endsWith(".txt")) {
				rtnUrl = "https://" + apicfg.webRelay + "/webrelay/directdownload/" + apicfg.token + "/?dis="
						+ ApiCookies.sid + "&fi=" + id + "&pv=1";
			} else {
				rtnUrl = "https://" + apicfg.webRelay + "/webrelay/getfulltextcompanion/" + apicfg.token + "/"
						+ URLDecoder.decode(previewB64) + ".txt?dis=" + ApiCookies.sid + "&ecd=1";
			}
		} else if (mimeType.startsWith("audio/")) {
			rtnUrl = "https://" + apicfg.webRelay + "/webrelay/directdownload/" + apicfg.token + "/?dis="
					+ ApiCookies.sid + "&fi=" + id + "&pv=1";
		} else if ("video/*".equals(mimeType)) {
			previewRaw = "fi=" + id + ",pv=1";
			previewB64 = Base64.encodeToBase64String(previewRaw);
			rtnUrl = "https://" + apicfg.webRelay + "/webrelay/getvideosnapshot/" + apicfg.token + "/"
					+ URLDecoder.decode(previewB64) + ".jpg?dis=" + ApiCookies.sid + "&ecd=1";
		}
		return rtnUrl;
	}
	private String parseMIMEType(String fileName) {
		String rtn = "*/*";
		String fileExt = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
		if (fileExt.equals("m4a") || fileExt.equals("mp3") || fileExt.equals("mid") || fileExt.equals("aac") || fileExt.equals("ogg") || fileExt.equals("wav") || fileExt.equals("amr")) {
			rtn = "audio/*";
		} else if (fileExt.equals("jpg") || fileExt.equals("gif") || fileExt.equals("png") || fileExt.equals("jpeg") || fileExt.equals("bmp")) {
			rtn = "image/*";
		} else if (fileExt.equals("pdf") || fileExt.equals("epub") || fileExt.equals("rtf") || fileExt.equals("txt") || fileExt.equals("xml") || fileExt.equals("xls") || fileExt.equals("ppt") || fileExt.equals("doc") || fileExt.equals("xlsx") || fileExt.equals("pptx") || fileExt.equals("docx") || fileExt.equals("odt") || fileExt.equals("ods") || fileExt.equals("odp")) {
			rtn = "text/*";
		}
		return rtn;
	}
	/**
	 * Reads the file one byte at a time and returns its bytes as a string in the platform default
	 * charset. It returns null if the URL cannot be built or opened, while a read error still
	 * returns whatever was read before it.
	 */
	private String decodeFile(File f) {
		String rtn = null;
		URL url;
		InputStream is;
		int ch;
		ByteArrayOutputStream bous;
		try {
			url = new URL("file://" + f.getAbsolutePath());
			is = url.openStream();
			bous = new ByteArrayOutputStream();
			try {
				ch = is.read();
				while (ch != -1) {
					bous.write(ch);
					ch = is.read();
				}
				is.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
			return bous.toString();
		} catch (MalformedURLException mule) {
			// its ok
		} catch (IOException ioe) {
			// its ok
		}
		return rtn;
	}
	@Override
	protected void onCancelled() {
		super.onCancelled();
		// Closes the dialog if cancellation happens while it is shown; dismiss errors, such as a
		// window already gone, are ignored.
		if (this._mdialog != null) {
			if (this._mdialog != null) {
				try {
					this._mdialog.dismiss();
				} catch (Exception ex) {
				}
			}
		}
	}
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// 0 opens a cancelable progress dialog, and cancelling it calls cancel(true), which
		// interrupts the worker thread so downloadStream stops at its next chunk.
		if (values[0] == 0) {
			try {
				_mdialog = ProgressDialog.show(ctx, ctx.getString(R.string.app_name), ctx.getString(R.string.dialog_conn_svr), true, true, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						task.cancel(true);
					}
				});
			} catch (Exception ex) {
			}
		} else {
			if (_mdialog != null) {
				try {
					_mdialog.dismiss();
				} catch (Exception ex) {
				}
			}
		}
	}
	/**
	 * Hook that receives the file to open; it does nothing here, and subclasses can override it.
	 */
	protected void downloadfinish(FsInfo fi, File localFile) {

	}
	@Override
	protected void onPostExecute(Integer result) {
		if (result == 1) { //download success
			if (attachedFile != null && attachedFile.exists()) {
				File preview;
				// For text and image types, a file in cacheDir named by the hashCode of the
				// preview URL is used instead of the full file when it exists.
				if(mimeType.startsWith("text/") && (preview=new File(cacheDir, String.valueOf(getPreviewUrl(apicfg, Long.valueOf(fi.id), fi.display, "text/*").hashCode()))).exists()) { //for special txt file
					downloadfinish (fi, preview);
					return;	
			    }else if(mimeType.startsWith("image/") && (preview=new File(cacheDir, String.valueOf(getPreviewUrl(apicfg, Long.valueOf(fi.id), fi.display, "image/*").hashCode()))).exists()) { //for special image file
					downloadfinish (fi, preview);
					return;	
				}else{
					downloadfinish (fi, attachedFile);
				
				}
			} else {  //download fail
				// Reached when success was reported but no file is set, such as a download that
				// returned 1 while the cache file does not exist.
				Toast.makeText(ctx.getApplicationContext(), R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(ctx.getApplicationContext(), R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
		}
	}

	private ApiResponse doGetShareAction() throws APIException {
		GetAdvancedSharecodeHelper helper = new GetAdvancedSharecodeHelper(false, fi.id);
		// Replaces the apicfg field with the config for area "0", so a later doSetShareAction call
		// uses it too.
		apicfg =AWSMemo.getApiCfg("0");
		return helper.process(apicfg);
	}
	private ApiResponse doSetShareAction() throws APIException {
		AdvancedShareVo avo = new AdvancedShareVo(false, fi.id, false, false, false, null, Integer.toString(168), false, null, -999L);
		SetAdvancedSharecodeHelper setHelper = new SetAdvancedSharecodeHelper(avo.isFolder(), avo.getEntryId(), avo.isClearShare(), avo.isClearPassword(), avo.isClearValidityDuration(), avo.getPassword(), avo.getValidityDuration(), avo.isGroupWare(), avo.getShareForUserId(), avo.getFolderQuota());
		return setHelper.process(apicfg);
	}
	
	
	/**
	 * Downloads the whole file into the open-cache root under its display name, overwriting any
	 * existing content, and expects exactly fi.fsize bytes. It returns 1 only on a complete
	 * transfer, and IO and DownloaderException failures leave 0. The HTTP client is shut down in
	 * every case.
	 */
	private int downloadFile(FsInfo fi) {
		mHttpClient = new DefaultHttpClient();
		FileOutputStream os = null;
		int rtn = 0;
		mDownloadedSize = 0;
		try {
			final File dest = new File(ExternalStorageHandler.getOpenCacheRoot(), fi.display);
			dest.createNewFile();
			os = new FileOutputStream(dest, false);
			String url = getDirectDownloadUri(area, Long.valueOf(fi.id));
			long fsize=fi.fsize;
			// Offset 0 means a plain GET that expects status 200 and sends no Range header.
			rtn = downloadPart(url, os, 0, fsize);
		} catch (IOException e) {
		} catch (DownloaderException e) {
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
			mHttpClient.getConnectionManager().shutdown();
		}
		return rtn;
	}
	private int downloadPart(String url, FileOutputStream os, long startOffset,
			long expectedLength) throws ClientProtocolException, IOException,
			DownloaderException {
		// A negative expectedLength means the size is unknown, so no byte count check is done and
		// the result stays 0.
		final boolean lengthIsKnown = expectedLength >= 0;
		int rtn=0;
		InputStream is = null;

		if (startOffset < 0) {
			throw new IllegalArgumentException("Negative startOffset:" + startOffset);
		}
		if (lengthIsKnown && startOffset > expectedLength) {
			throw new IllegalArgumentException("startOffset > expectedLength" + startOffset + " " + expectedLength);
		}
		is = getInputStream(url, startOffset, expectedLength);
		try {
			long bytesRead = downloadStream(is, os, expectedLength);
			if (lengthIsKnown) {
				// With startOffset 0 and expectedLength 5000, exactly 5000 bytes must arrive; 4999
				// logs an error and throws, which the catch below turns into 0.
				long expectedBytesRead = expectedLength - startOffset;
				if (expectedBytesRead != bytesRead) {
					Log.e(TAG,
							"Bad file transfer from server:"
							+ " Expected " + expectedBytesRead
							+ " Received " + bytesRead);
					throw new DownloaderException(
							"Incorrect number of bytes received from server");
				}
				rtn=1;
			}
		} catch (Throwable e) {
			// Any failure while reading is reported as an unsuccessful download
			return rtn;
		} finally {
			// Always closes the stream and clears mHttpGet, whether the read succeeded or not.
			is.close();
			mHttpGet = null;
		}
		return rtn;
	}
	private long downloadStream(InputStream is, FileOutputStream os,
			long fileSize) throws DownloaderException, IOException {
		long totalBytesRead = 0;

		// Checks for interruption before every chunk, and an interrupted thread aborts the request
		// and throws, which ends the download.
		while (true) {
			// Quit immediately if download thread was cancelled.
			if (Thread.interrupted()) {
				Log.i(TAG, "downloader thread interrupted.");
				mHttpGet.abort();
				throw new DownloaderException("Thread interrupted");
			}
			int bytesRead = is.read(mFileIOBuffer);
			if (bytesRead < 0) {
				break;
			}
			totalBytesRead += bytesRead;
			// Write to user downloaded file.
			os.write(mFileIOBuffer, 0, bytesRead);

			mDownloadedSize += bytesRead;
		}
		return totalBytesRead;
	}
	/**
	 * Issues the GET and asks for a byte range only when startOffset is positive. For startOffset
	 * 100 and expectedLength 1000 the header is "bytes=100-999" and status 206 is expected. If the
	 * server answers 200 instead, it sent the whole file, so the first startOffset bytes are
	 * skipped; any other status throws IOException.
	 */
	private InputStream getInputStream(String url, long startOffset,
			long expectedLength) throws ClientProtocolException, IOException {
		Log.i(TAG,"Get direct download");
		mHttpGet=new HttpGet(url);
		HttpResponse response;
		HttpEntity entity = null; 
		InputStream is = null;
		int expectedStatusCode = HttpStatus.SC_OK;

		if (startOffset > 0) {
			String range = "bytes=" + startOffset + "-";
			if (expectedLength >= 0) {
				range += (expectedLength - 1);
			}
			Log.i(TAG, "requesting byte range " + range);
			mHttpGet.addHeader("Range", range);
			expectedStatusCode = HttpStatus.SC_PARTIAL_CONTENT;
		}

		response = mHttpClient.execute(mHttpGet);
		long bytesToSkip = 0;
		int statusCode = response.getStatusLine().getStatusCode();
		if (statusCode != expectedStatusCode) {
			if (statusCode == HttpStatus.SC_OK
					&& expectedStatusCode == HttpStatus.SC_PARTIAL_CONTENT) {
				Log.i(TAG, "Byte range request ignored");
				bytesToSkip = startOffset;
			} else {
				throw new IOException("Unexpected Http status code "
						+ statusCode + " expected " + expectedStatusCode);
			}
		}

		entity = response.getEntity();
		is = entity.getContent();
		if (bytesToSkip > 0) {
			is.skip(bytesToSkip);
		}
		return is;
	}
	/**
	 * The URL is built from the area's relay host and token, the session id, the file id and pv=0.
	 */
	private String getDirectDownloadUri(int area, long fileId) {
		ApiConfig apicfg =AWSMemo.getApiCfg(String.valueOf(area));
		return "https://" + apicfg.webRelay + "/webrelay/directdownload/" + apicfg.token + "/?dis=" + ApiCookies.sid + "&fi=" + fileId + "&pv=0";
	}

	protected void showFailDialog(){}
	
	/**
	 * On API level 11 and above the task runs on the shared thread pool instead of the default
	 * serial executor, so it does not wait behind other tasks.
	 */
	public void execute() {
		if (AWSBaseAsynTask.API_LEVEL_11) {
			this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
		}  else {
			super.execute((Void)null);
		}
	}

}
