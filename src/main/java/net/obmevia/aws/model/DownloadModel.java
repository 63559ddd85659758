/*
 * Downloads one URL to a file, resuming from a partial temp file and renaming it into place when
 * done. download asks the server for the size with a HEAD request and compares it with the size
 * the caller already knows. downloadFile then opens the temp file (savePath/saveFileName plus the
 * temp suffix) for append, and downloadPart issues a GET with a Range header for the missing
 * bytes. downloadStream copies the body in 32 KB chunks, and the finished temp file is renamed.
 * Subclasses receive the size, progress and saved file through the three empty protected hooks.
 * download always ends by calling cancelDownload, which shuts down the HTTP client, so one
 * instance serves one download call.
 */
package net.obmevia.aws.model;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadModel {
	private static final String TAG = "Downloader";
	private static final int CHUNK_SIZE = 32768;
	private HttpGet mHttpGet;
	private String dlTmpExtentName = ".awsdltmp";
	private String savePath;
	/**
	 * Total size from the HEAD request; mDownloadedSize counts resumed plus newly read bytes, and
	 * their ratio gives progress.
	 */
	private long mTotalExpectedSize;
	private byte[] mFileIOBuffer = new byte[CHUNK_SIZE];
	private DefaultHttpClient mHttpClient;
	private long mDownloadedSize = 0;
	private boolean isAutoRename = true;
	/**
	 * Cleared by cancelDownload; downloadStream checks it before each chunk, so a cancel stops the
	 * copy after the current chunk.
	 */
	private boolean canDownload = true;
	private boolean isNotifyFileOpen = false;

	public enum DownloadStatus {
		Success(0), Fail(1), IncorrectSize(2), FileExist(3), SaveDirectoryError(
				4);

		private final int key_id;

		DownloadStatus(int key_id) {
			this.key_id = key_id;
		}

		/**
		 * Maps a stored int back to a status; any id outside 0 to 4 becomes Fail.
		 */
		public static DownloadStatus getType(int id) {
			DownloadStatus status;
			switch (id) {
			case 0:
				status = DownloadStatus.Success;
				break;
			case 1:
				status = DownloadStatus.Fail;
				break;
			case 2:
				status = DownloadStatus.IncorrectSize;
				break;
			case 3:
				status = DownloadStatus.FileExist;
				break;
			case 4:
				status = DownloadStatus.SaveDirectoryError;
				break;
			default:
				status = DownloadStatus.Fail;
				break;
			}
			return status;
		}

		public int getInt() {
			return key_id;
		}

		public String getString() {
			return String.valueOf(key_id);
		}
	}

	public DownloadModel(String dlTmpExtentName, String savePath,
			int isAutoRename, int isNotifyFileOpen) {
		this.dlTmpExtentName = dlTmpExtentName;
		this.mHttpClient = new DefaultHttpClient();
		this.savePath = savePath;
		// Flags arrive as ints: 0 means false and any other value means true.
		if (isAutoRename == 0) {
			this.isAutoRename = false;
		} else {
			this.isAutoRename = true;
		}

		if (isNotifyFileOpen == 0) {
			this.isNotifyFileOpen = false;
		} else {
			this.isNotifyFileOpen = true;
		}

	}

	public DownloadStatus download(String downloadUrl, String saveFileName,
			long savedFileSize) {
		return this.download(-1, downloadUrl, saveFileName, savedFileSize);
	}

	/**
	 * rowId is only passed through to successSaveFile; the other overload uses -1.
	 */
	public DownloadStatus download(long rowId, String downloadUrl,
			String saveFileName, long savedFileSize) {
		DownloadStatus rtn = DownloadStatus.Fail;
		try {
			long remoteSize = this.getSizes(downloadUrl);

			// -1 from getSizes means the URL was blank or the HEAD reply had no Content-Length.
			// savedFileSize -1 means the caller knows no size yet; otherwise it must match, e.g.
			// saved 1000 against remote 1200 returns IncorrectSize without downloading.
			if (remoteSize < 0
					|| (remoteSize != savedFileSize && savedFileSize != -1)) {
				rtn = DownloadStatus.IncorrectSize;
				return rtn;
			}

			// Only when no size was known does the saveFileSize hook receive the remote size.
			if (savedFileSize == -1)
				this.saveFileSize(remoteSize);

			rtn = downloadFile(rowId, downloadUrl, this.savePath, saveFileName,
					this.dlTmpExtentName, remoteSize, this.isAutoRename);

			return rtn;
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} catch (DownloaderException e) {
			// DownloaderException is classified by its text: a directory that could not be created
			// gives SaveDirectoryError, and a byte-count mismatch gives IncorrectSize. Anything
			// else, such as an interrupt or failed rename, stays Fail, and protocol and I/O errors
			// also stay Fail.
			if (e.toString().indexOf("Could not create directory") > -1) {
				rtn = DownloadStatus.SaveDirectoryError;
				return rtn;
			}
			if (e.toString().indexOf(
					"Incorrect number of bytes received from server") > -1)
				rtn = DownloadStatus.IncorrectSize;
			return rtn;
		} finally {
			// Runs on every path, shutting down the client and clearing canDownload.
			this.cancelDownload();
		}
		return rtn;
	}

	// 回傳：
	// 0:下載成功
	// 1:失敗
	private DownloadStatus downloadFile(long rowId, String downloadUrl,
			String savePath, String saveFileName, String dlTmpExtentName,
			long remoteSize, boolean isAutoRename)
			throws FileNotFoundException, IOException,
			ClientProtocolException, DownloaderException {

		DownloadStatus status = DownloadStatus.Fail;
		boolean append = false;
		boolean finished = false;
		// Everything is written to the temp-suffixed name first; the final name is only taken
		// after the byte count checks out.
		File dest = new File(savePath, saveFileName + dlTmpExtentName);
		long bytesToSkip = 0;
		String parent = dest.getParent();
		File parentFile = new File(parent);
		if (!parentFile.exists()) {
			parentFile.mkdirs();
		}

		// 如果已存在加入此未下載完成檔案
		if (dest.exists() && dest.isFile()) {
			// An existing temp file is resumed: its length becomes the start offset and is counted
			// as already downloaded, so progress includes it.
			append = true;
			bytesToSkip = dest.length();
			mDownloadedSize += bytesToSkip;
		}
		FileOutputStream os = null;
		if (bytesToSkip > 0) {
			// openInput makes sure the parent directory exists, throwing DownloaderException if it
			// cannot be created.
			FileInputStream is = openInput(savePath, saveFileName,
					dlTmpExtentName);
			try {
				is.skip(bytesToSkip);
			} finally {
				quietClose(is);
			}
		}

		if (finished == false) {
			os = openOutput(savePath, saveFileName, dlTmpExtentName, append);
		}

		try {
			// The output stream is closed here whatever downloadPart returns or throws.
			status = downloadPart(rowId, downloadUrl, os, bytesToSkip,
					remoteSize, savePath, saveFileName, dlTmpExtentName,
					isAutoRename);
		} finally {
			quietClose(os);
		}
		return status;
	}

	private InputStream getInputStream(String url, long startOffset,
			long expectedLength) throws ClientProtocolException, IOException,
			DownloaderException {

		Log.i(TAG, "Get " + url);
		mHttpGet = new HttpGet(url);
		int expectedStatusCode = HttpStatus.SC_OK;
		// Resuming asks for the rest of the file, e.g. offset 4000 of 10000 bytes sends
		// "bytes=4000-9999" and expects 206 Partial Content.
		if (startOffset > 0) {
			String range = "bytes=" + startOffset + "-";
			if (expectedLength >= 0) {
				range += (expectedLength - 1);
			}
			Log.i(TAG, "requesting byte range " + range);
			mHttpGet.addHeader("Range", range);
			expectedStatusCode = HttpStatus.SC_PARTIAL_CONTENT;
		}
		InputStream is = null;
		// Returns null when cancelDownload has already cleared the client.
		if (mHttpClient != null && mHttpGet != null) {
			HttpResponse response = mHttpClient.execute(mHttpGet);

			if (response != null) {
				long bytesToSkip = 0;
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode != expectedStatusCode) {
					// A server that ignores Range sends the whole body with 200, so the
					// already-saved prefix is skipped from the stream instead.
					if (statusCode == HttpStatus.SC_OK
							&& expectedStatusCode == HttpStatus.SC_PARTIAL_CONTENT) {
						Log.i(TAG, "Byte range request ignored");
						bytesToSkip = startOffset;
					} else {
						throw new IOException("Unexpected Http status code "
								+ statusCode + " expected "
								+ expectedStatusCode);
					}
				}
				HttpEntity entity = response.getEntity();
				is = entity.getContent();

				// skip may return 0 without being at the end, so one byte is read to tell a stall
				// from end of stream, which is an error here.
				while (bytesToSkip > 0) {
					long skipped = is.skip(bytesToSkip);
					if (skipped <= 0) {
						if (is.read() < 0) {
							throw new IOException("Unexpected end of stream");
						}
						skipped = 1;
					}
					bytesToSkip -= skipped;
				}
			}
		}
		return is;

	}

	private DownloadStatus downloadPart(long rowId, String src,
			FileOutputStream os, long startOffset, long expectedLength,
			String savePath, String saveFileName, String dlTmpExtentName,
			boolean isAutoRename) throws ClientProtocolException, IOException,
			DownloaderException {

		DownloadStatus rtn = DownloadStatus.Fail;

		boolean lengthIsKnown = true;
		if (expectedLength < 0) {
			lengthIsKnown = false;
		}
		// A start offset equal to the length is allowed; beyond it, the temp file is larger than
		// the remote file.
		if (startOffset < 0) {
			throw new IllegalArgumentException("Negative startOffset:"
					+ startOffset);
		}
		if (lengthIsKnown && startOffset > expectedLength) {
			throw new DownloaderException(
					"startOffset > expectedLength" + startOffset + " "
							+ expectedLength);
		}
		InputStream is = getInputStream(src, startOffset, expectedLength);
		try {
			long bytesRead = downloadStream(is, os);

			// With an unknown length the body is still copied, but nothing is renamed and Fail is
			// returned; download never gets here that way because it rejects negative sizes first.
			if (lengthIsKnown) {
				if (bytesRead < 0) {
					mHttpClient.getConnectionManager().shutdown();
					os.close();
					is.close();
					throw new DownloaderException("-2");
				}
				// Only the bytes of this request are compared, e.g. 10000 total with 4000 resumed
				// must read exactly 6000; on mismatch the temp file is left as is.
				long expectedBytesRead = expectedLength - startOffset;
				if (expectedBytesRead != bytesRead) {
					Log.e(TAG, "Bad file transfer from server: " + src
							+ " Expected " + expectedBytesRead + " Received "
							+ bytesRead);
					throw new DownloaderException(
							"Incorrect number of bytes received from server");
				}

				File successFile = new File(savePath, saveFileName
						+ dlTmpExtentName);
				File renameFile = new File(savePath, saveFileName);
				// 如果檔名重複時，改名方法
				// 判析檔名 加入次數
				int dotPos = renameFile.getName().lastIndexOf(".");
				String name = renameFile.getName();
				if (!(dotPos > 0))
					dotPos = renameFile.getName().length();
				String mainFileName = name.substring(0, dotPos);
				String extFileName = renameFile.getName().substring(
						mainFileName.length());
				String spreatStr = "-";
				int i = 0;
				// With auto-rename a counter is inserted until a free name is found, e.g.
				// report-1.pdf, then report-2.pdf; without it an existing file is deleted and
				// replaced.
				if (isAutoRename) {
					while (renameFile.exists()) // 檢查檔案是否存在
					{
						i++;
						renameFile = new File(renameFile.getParent(),
								mainFileName + spreatStr + i + extFileName);
					}
				} else {
					if (renameFile.exists())
						renameFile.delete();
				}
				if (!successFile.renameTo(renameFile)) {
					throw new DownloaderException("Could not rename temp file "
							+ successFile.toString());
				}
				// successSaveFile is called only when the constructor's notify flag was non-zero.
				if (isNotifyFileOpen) {
					this.successSaveFile(rowId, renameFile);
				}
				rtn = DownloadStatus.Success;
			}
		} catch (DownloaderException e) {
			throw e;
		} catch (Throwable t) {
			// any other failure leaves the result as Fail
		} finally {
			if (is != null) {
				is.close();
			}
			mHttpGet = null;
		}
		return rtn;
	}

	private FileOutputStream openOutput(String savePath, String saveFileName,
			String dlTmpExtentName, boolean append)
			throws FileNotFoundException, DownloaderException {
		File destFile = new File(savePath, saveFileName + dlTmpExtentName);
		File parent = destFile.getParentFile();
		if (!parent.exists()) {
			parent.mkdirs();
		}
		// Checked again after mkdirs; this message text is what download turns into
		// SaveDirectoryError.
		if (!parent.exists()) {
			throw new DownloaderException("Could not create directory "
					+ parent.toString());
		}
		FileOutputStream os = new FileOutputStream(destFile, append);
		return os;
	}

	private FileInputStream openInput(String savePath, String saveFileName,
			String dlTmpExtentName) throws FileNotFoundException,
			DownloaderException {
		File srcFile = new File(savePath, saveFileName + dlTmpExtentName);
		File parent = srcFile.getParentFile();
		if (!parent.exists()) {
			parent.mkdirs();
		}
		if (!parent.exists()) {
			throw new DownloaderException("Could not create directory "
					+ parent.toString());
		}
		return new FileInputStream(srcFile);
	}

	private long downloadStream(InputStream is, FileOutputStream os)
			throws DownloaderException, IOException {

		long totalBytesRead = 0;

		while (canDownload) {
			// Thread.interrupted also clears the flag; an interrupt aborts the request and ends
			// the download as Fail.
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
			os.write(mFileIOBuffer, 0, bytesRead);
			mDownloadedSize += bytesRead;

			// Percent of the whole file, capped at 100; Math.max avoids dividing by zero. E.g.
			// 4000 resumed plus 2000 read of 10000 gives 60.
			int progress = (int) Math.min(
					100L,
					mDownloadedSize * 100L
							/ Math.max(1L, mTotalExpectedSize));
			this.reportProgress(progress);

		}

		return totalBytesRead;
	}

	public void cancelDownload() {
		// The client field is nulled before shutdown so later code sees no client; the final
		// Thread.interrupted clears any pending interrupt on the calling thread.
		canDownload = false;
		DefaultHttpClient client = mHttpClient;
		mHttpClient = null;
		if (client != null) {
			client.getConnectionManager().shutdown();
		}
		mHttpGet = null;
		Thread.interrupted();
	}

	protected void saveFileSize(long fileSize) {

	}
	
	protected void successSaveFile(long rowId, File savedFile) {

	}

	protected void reportProgress(int progress) {

	}

	private long getSizes(String downloadUrl) throws ClientProtocolException,
			IOException {
		mTotalExpectedSize = getSize(downloadUrl);

		return mTotalExpectedSize;
	}

	private long getSize(String url) throws ClientProtocolException,
			IOException {

		Log.i(TAG, "Head " + url);
		long rtn = -1;
		if (url != null && url.trim().length() > 0) {
			HttpHead httpHead = new HttpHead(url);
			if (httpHead != null) {
				HttpResponse response = mHttpClient.execute(httpHead);

				// Any status other than 200 throws, which download reports as Fail.
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					throw new IOException("Unexpected Http status code "
							+ response.getStatusLine().getStatusCode());
				}
				// Only the first Content-Length header is used; without one the size stays -1.
				Header[] clHeaders = response.getHeaders("Content-Length");
				if (clHeaders.length > 0) {
					Header header = clHeaders[0];

					rtn = Long.parseLong(header.getValue());
				}
			}
		}
		return rtn;
	}

	/**
	 * Its message text decides the status download returns.
	 */
	class DownloaderException extends Exception {
		public DownloaderException(String reason) {
			super(reason);
		}
	}

	/**
	 * Close errors are ignored so cleanup never replaces the outcome already reached.
	 */
	private static void quietClose(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}

	private static void quietClose(OutputStream os) {
		if (os != null) {
			try {
				os.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}

}
