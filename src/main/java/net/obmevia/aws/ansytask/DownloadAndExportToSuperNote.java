/*
 * Downloads each selected memo into a folder on external storage named after the app, then hands
 * the local paths to another app through an Intent. The constructor creates that folder.
 * doInBackground checks it again, adds a .nomedia file, and walks the FsInfo map. Files already
 * present are reused, and missing ones are fetched through downloadFile, downloadPart,
 * getInputStream and downloadStream from a direct-download URL built from the area's API
 * configuration. The last status reached decides in onPostExecute between gathering existing paths
 * for onFinish and showing a failure dialog or toast. Progress values 1..n update a counter in the
 * dialog, 101 dismisses it, and onFinish starts the Intent from a daemon Timer one second later.
 */
package net.obmevia.aws.ansytask;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.brireria.memo.AWSBaseAsynTask;
import com.brireria.memo.AWSMemo;
import com.brireria.memo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.sqlite.entity.CacheItem;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadAndExportToSuperNote extends AsyncTask<Void, Integer, Integer> {
    AsyncTask task = this;
    File root;
    Context ctx;
    ApiConfig apicfg;
    private HashMap<Integer, FsInfo> hm;
    ProgressDialog _mdialog;
        
    final String TAG = "DownloadAndOpenTask";
    Timer timer;
    private long mDownloadedSize;
    /**
     * Kept in a field so downloadStream can abort the request in flight when the thread is
     * interrupted. It is reset to null after each part.
     */
    private HttpGet mHttpGet;
    private DefaultHttpClient mHttpClient;
    private int mReportedProgress;
    private static final int CHUNK_SIZE = 32768;  //32kb
    /**
     * One 32 KB buffer is reused for every read, since the files are downloaded one after another
     * on the same worker thread.
     */
    byte[] mFileIOBuffer = new byte[CHUNK_SIZE];
    private CacheItem cacheItem = null;
    /**
     * Incremented once for each directory getFileSize visits, including the folder it starts from.
     */
    long totalFolderCount = 0;
    private int area = 0;
    
    public DownloadAndExportToSuperNote(Context ctx, int area, ApiConfig apicfg, HashMap<Integer, FsInfo> _hm) {
        // A daemon timer thread, so a pending launch does not keep the process alive by itself.
        timer = new Timer(true);
        this.apicfg = apicfg;
        this.area = area;
        this.ctx = ctx;
        this.hm = _hm;
        // The export folder is external storage plus the launcher name, with a trailing separator.
        root = new File(Environment.getExternalStorageDirectory().getPath() + File.separator +  ctx.getString(R.string.launcher_name) + File.separator);
        if (!root.exists()) {
            root.mkdirs();
        }

        this.task = this;
    }
    
    @Override
    protected Integer doInBackground(Void... arg0) {
        int status = 0;
        
        publishProgress(0);
        // Checked again on the worker thread. A failed mkdirs, or one that throws, yields -2,
        // which onPostExecute reports with a toast.
        if (!root.exists()) {
            try {
                if (!root.mkdirs()) {
                    status = -2;
                }
            } catch (Exception ex) {
                status = -2;
            }
        }
        if(status != -2) {
            // A .nomedia file makes the Android media scanner skip this folder. Failures to create
            // it are ignored and do not affect the status.
            File reFile = new File(root.getAbsolutePath(), ".nomedia");
            
            try {
                if(!reFile.exists()) {
                    reFile.createNewFile();
                }
        
            } catch (Exception ex){
        
            }
    
            
            // With no connection or an empty map, status stays 0, and onPostExecute shows the
            // failure dialog.
            if (AWSMemo.haveInternet() && hm != null &&!hm.isEmpty()) {
                Iterator<Integer> hashloop = hm.keySet().iterator();                
                int i = 0;
                // the first memo that can't be had ends the export, so its status is the result
                while (hashloop.hasNext() && (i == 0 || status == 1)) {
                    // i runs from 1 to n and is published so the dialog can show "i/n".
                    i++;
                    publishProgress(i);
                    Integer key = hashloop.next();
                    FsInfo fi = hm.get(key);
                    String name = fi.display;
                    final int position = name.lastIndexOf(".");
                    // A name that resolves outside root gives null. Status then becomes 0, and
                    // because i is now nonzero the loop condition ends the export.
                    File file = resolveInRoot(name);
                    if (file == null) {
                        status = 0;
                        continue;
                    }
                    // A file already in the folder counts as success with no download, so earlier
                    // exports are reused.
                    if (file.exists()) {
                        status = 1;
                    } else {
                        // Connectivity is checked again before each download. Losing it ends the
                        // loop with -10.
                        if(!AWSMemo.haveInternet())  {
                            status = -10;
                            break;
                        }
                        
                        // A failed download deletes the partial file. Otherwise the exists() check
                        // above would treat it as complete on the next run.
                        status = downloadFile(fi);
                        if (status != 1)
                            file.delete();
                        if(fi.fileUploadTime > 0 && status == 1) {
                            // Sets the file's modification time from the server's upload time,
                            // only after a successful download.
                            file.setLastModified(fi.fileUploadTime);
                        }
                    }    
                }
            }
        }
        
        return status;
    }  
    
    @Override
    protected void onCancelled() {
        super.onCancelled();        
        if(_mdialog != null) {
            if(_mdialog != null) {
                try {
                    _mdialog.dismiss();
                } catch (Exception ex) {
                }
            }
        }
    }   
    
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // 101 is the value onPostExecute sends to close the dialog.
        if(values[0] == 100+1) {
            if(_mdialog != null) {
                try {
                    _mdialog.dismiss();
                } catch (Exception ex) {
                }
            }
        } else if(hm.size() > 0) {
            // The first update opens the dialog with a generic message. Later updates replace it
            // with a counter, e.g. the third of five files shows "… 3/5".
            if(_mdialog == null) {
                _mdialog = ProgressDialog.show(ctx, 
                        null, 
                        ctx.getString(R.string.system_in_processing_msg), true, true);
            } else {
                _mdialog.setMessage(ctx.getString(R.string.dialog_downloading)  + " " + values[0] + "/" + hm.size());
            }
        } else
        {
            if(_mdialog != null) {
                try {
                    _mdialog.dismiss();
                } catch (Exception ex) {
                }
            }
        }       
        
    }  
    
    @Override
    protected void onPostExecute(Integer result) {
        // Closes the progress dialog through onProgressUpdate before any result handling.
        publishProgress(100+1);
        if(result == 1) {
            // Each name is resolved again, and only paths whose files exist are passed to
            // onFinish. Names that escape root are skipped.
            ArrayList<String> files = new ArrayList<String>();
            Iterator<Integer> hashloop = hm.keySet().iterator();

            while (hashloop.hasNext()) {
                Integer key = hashloop.next();
                FsInfo fi = hm.get(key);
                String name = fi.display;
                final int position = name.lastIndexOf(".");

                File file = resolveInRoot(name);
                if (file == null) {
                    continue;
                }
                if(file.exists()) {
                    files.add(file.getPath());
                }
                Log.d(TAG, file.getAbsolutePath()); 
            }
            onFinish(files);
        } else if(result == -1){
            showFailDialog();
        } else if (result == -2) {
            Toast.makeText(ctx.getApplicationContext(), ctx.getString(R.string.fail_msg), Toast.LENGTH_LONG).show();
        } else if (result == -10) {
            Toast.makeText(ctx.getApplicationContext(), ctx.getString(R.string.fail_msg), Toast.LENGTH_LONG).show();
        } else {
            showFailDialog();
        }
    } 
    
    private int downloadFile(FsInfo fi) {
        // A fresh client is made for each file and shut down in the finally block.
        mHttpClient = new DefaultHttpClient();
        mDownloadedSize = 0;
        int status = 0;
        FileOutputStream os = null;        
        try {
            File file = resolveInRoot(fi.display);
            if (file == null) {
                return status;
            }
            file.createNewFile();
            // append is false, so an existing file is truncated before writing.
            os = new FileOutputStream(file, false);
            
            String downloadUri = getDirectDownloadUri(area, Long.valueOf(fi.id));
            // An offset of 0 means a plain GET that expects 200, with fsize as the byte count to
            // check.
            status = downloadPart(downloadUri, os, 0, fi.fsize);
            
        }catch(IOException e) {
        } catch (DownloaderException e) {
        } finally {
            if (os != null) {
                try{
                    os.close();
                }catch(IOException e2) {
                }
            }        
            // Releases the client's connections whatever the outcome. Any caught exception leaves
            // status at 0.
            mHttpClient.getConnectionManager().shutdown();
        }
       
        return status;
    }
    
    /**
     * Returns the file only if its canonical path lies under root. With root "/storage/Memo",
     * "a.txt" is accepted and "../x" is rejected. The trailing separator stops a sibling such as
     * "/storage/MemoOther" from matching.
     */
    private File resolveInRoot(String name) {
        if (name == null) {
            return null;
        }
        try {
            File file = new File(root, name);
            String base = root.getCanonicalPath();
            String path = file.getCanonicalPath();
            if (!path.startsWith(base.endsWith(File.separator) ? base : base + File.separator)) {
                return null;
            }
            return file;
        } catch (IOException e) {
            return null;
        }
    }
    
    // Deletes all files under dir except .nomedia files. Leaves the
    // directories intact.
    private boolean deleteDir(File dir) {
        // Recursion stops at the first child that cannot be deleted and returns false, leaving the
        // remaining children in place.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                if(children[i].equals(".nomedia")) {
                    continue;
                }
                
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return true;
        } else {
            return dir.delete();
        }
    }
    
    private int downloadPart(String uri, FileOutputStream os, long startOffset, long expectedLength) 
    throws ClientProtocolException, IOException, DownloaderException {
        int tmp = 0;
        // A negative expectedLength means the size is unknown. The byte check below is then
        // skipped and the result stays 0.
        boolean lengthIsKnown = (expectedLength >= 0);   
        if (startOffset < 0) {
            throw new IllegalArgumentException("Negative startOffset:" +
                    startOffset);
        }
        // The offset must be in the range 0..expectedLength, or an IllegalArgumentException is
        // thrown before any request.
        if (lengthIsKnown && (startOffset > expectedLength)) {
            throw new IllegalArgumentException("startOffset > expectedLength" +
                    startOffset + " " + expectedLength);
        }
        
        InputStream is = getInputStream(uri, startOffset, expectedLength);
        try {
            long bytesRead = downloadStream(is, os, expectedLength);
            if (lengthIsKnown) {

                // Check to see if we got the expected amt of data.
                // If not, consider the Http transfer corrupt.
                long expectedBytesRead = expectedLength - startOffset;
                // For example, with expectedLength 1000 and offset 0, receiving 900 bytes throws
                // here. The throwable is caught and the method returns 0.
                if (expectedBytesRead != bytesRead) {
                    // Shouldn't normally happen. Server gave us a bad file.
                    Log.e(TAG, "Bad file transfer from server: " + uri +
                            " Expected " + expectedBytesRead +
                            " Received " + bytesRead);
                    
                    throw new DownloaderException("Incorrect number of bytes received from server");
                }
                // 1 is returned only when the length is known and exactly matched.
                tmp = 1;
            }
        } catch (Throwable e) {
            // a failed or incomplete transfer is reported through the return value
        } finally {
            // The stream is closed and the request cleared whether the transfer succeeded or not.
            is.close();
            mHttpGet = null;
        }
        return tmp;
    }
    
    private long downloadStream(InputStream is,  FileOutputStream os, long fileSize)
    throws DownloaderException, IOException {
        long totalBytesRead = 0;
        while (true) {
            // Thread.interrupted also clears the flag. AsyncTask.cancel(true) interrupts the
            // worker, so a cancel aborts the HTTP request here.
            if (Thread.interrupted()) {
                Log.i(TAG, "downloader thread interrupted.");
                mHttpGet.abort();
                throw new DownloaderException("Thread interrupted");
            }
            // Reads up to CHUNK_SIZE bytes per pass. A negative count marks end of stream.
            int bytesRead = is.read(mFileIOBuffer);
            if (bytesRead < 0) {
                break;
            }
            totalBytesRead += bytesRead;
            os.write(mFileIOBuffer, 0, bytesRead);
            mDownloadedSize += bytesRead;
 
        }
        return totalBytesRead;
    }

    private InputStream getInputStream(String url, long startOffset, long expectedLength)
    throws ClientProtocolException, IOException {
        Log.i(TAG, "Get " + url);
        mHttpGet = new HttpGet(url);
        int expectedStatusCode = HttpStatus.SC_OK;
        // A Range header is sent only for a nonzero offset. For example, offset 500 with length
        // 1000 asks for "bytes=500-999" and expects 206.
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
            // The server ignored the range and sent the whole body with 200, so the first
            // startOffset bytes are skipped to line up the stream.
            if (statusCode == HttpStatus.SC_OK &&
                    expectedStatusCode == HttpStatus.SC_PARTIAL_CONTENT) {
                Log.i(TAG, "Byte range request ignored");
                bytesToSkip = startOffset;
            } else {

                    // Any other mismatched status ends the download with an IOException.
                    throw new IOException("Unexpected Http status code " +
                            statusCode + " expected " + expectedStatusCode);
                
            }
        }
        HttpEntity entity = response.getEntity();
        InputStream is = entity.getContent();
        if (bytesToSkip > 0) {
            is.skip(bytesToSkip);
        }
        return is;
    }   
    
    private class DownloaderException extends Exception {
        public DownloaderException(String reason) {
            super(reason);
        }
    }       
    
    /**
     * Closes any progress dialog, then shows an alert titled fail_msg whose button cancels this
     * task.
     */
    private void showFailDialog() {
        if(_mdialog != null) {
            if(_mdialog != null) {
                try {
                    _mdialog.dismiss();
                } catch (Exception ex) {
                }
            }
        }        
        
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

        builder.setTitle(R.string.fail_msg);
        
        builder.setPositiveButton(R.string.fail_msg, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                task.cancel(true);
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }
    
    private void showNoSpaceDialog() {
        if(_mdialog != null) {
            if(_mdialog != null) {
                try {
                    _mdialog.dismiss();
                } catch (Exception ex) {
                }
            }
        }        
        
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

        builder.setPositiveButton(R.string.app_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }    
    
    private static void quietClose(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
    }
    
    private static void quietClose(OutputStream os) {
        if (os != null) {
            try {
                os.close();
            } catch (IOException e) {
            }
        }
    }
    
    private String getDirectDownloadUri(int area, long fileId) {
        // Builds the link from the area's webRelay host and token, the session id in
        // ApiCookies.sid, and the file id. It uses the configuration for the area passed in.
        ApiConfig tmpcfg = AWSMemo.getApiCfg(String.valueOf(area));
        return "https://" 
                + tmpcfg.webRelay 
                + "/webrelay/directdownload/" 
                + tmpcfg.token 
                + "/?dis=" 
                + ApiCookies.sid 
                + "&fi=" 
                + fileId
                + "&pv=0";
    }  
    
    /**
     * Sums file lengths recursively. For example, a folder holding a 10-byte file and a subfolder
     * with a 5-byte file returns 15 and adds 2 to totalFolderCount.
     */
    public long getFileSize(File folder) {

        totalFolderCount++;
 
        long foldersize = 0;
 
        File[] filelist = folder.listFiles();
 
        for (int i = 0; i < filelist.length; i++) {

            if (filelist[i].isDirectory()) {
 
                foldersize += getFileSize(filelist[i]);
            } else {
 
                foldersize += filelist[i].length();
            }
        }
 
        return foldersize;
    }   
    
    protected void onFinish(ArrayList<String> files) {
        // The paths go into the Intent's extras under "filePath" as a string list.
        Intent it = new Intent("com.teltario.supernote.ImportNote");
        Bundle b = new Bundle();
        b.putStringArrayList("filePath", files);
        it.putExtras(b);
        
        // The Intent is started one second later on the timer thread, not directly from
        // onPostExecute.
        timer.schedule(new timerTask(ctx, it), 1000);
    }

    protected void onFail() {

    }       
    
    public class timerTask extends TimerTask {
        Intent it;
        Context ctx;
        
        public timerTask(Context ctx, Intent it) {
            this.it = it;
            this.ctx = ctx;
        }
        public void run() {
            try {
                // A failure to start the activity, such as no app handling the action, is
                // swallowed silently.
                ctx.startActivity(it);
            } catch (Exception ex) {
                
            }

        }
    }    
    
    public void execute() { 
        // From API level 11 on, the thread pool executor is used so this task can run alongside
        // others instead of on the default serial executor.
        if(AWSBaseAsynTask.API_LEVEL_11) { 
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null); 
        } else {
            super.execute((Void) null);
        }   
    }        
}
