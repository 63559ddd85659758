package net.obmevia.aws.view.common;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * Fetches string content from the web, binds it to text views and caches it in memory.
 */
public class StringContentDownloader {
  // Hard cache, with a fixed maximum capacity and a life duration
  private final HashMap<String, String> sHardStringCache =
    new LinkedHashMap<String, String>(HARD_CACHE_CAPACITY / 2, 0.75f, true) {
        // Built in access order, so each get or put moves that key to the newest end, and the
        // eldest entry is the least recently used one. The initial capacity is HARD_CACHE_CAPACITY
        // / 2 = 5.
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
            // Checked after each put: the eleventh distinct key evicts the least recently used
            // one, so at most 10 strong entries remain.
            if (size() > HARD_CACHE_CAPACITY) {
                // Entries push-out of hard reference cache are transferred to soft reference cache
                sSoftStringCache.put(eldest.getKey(), new SoftReference<String>(eldest.getValue()));
                // The entry is dropped from the hard map only after it is copied to the soft map,
                // so it stays reachable until the garbage collector clears it.
                return true;
            } else
                return false;
        }
    };

  /**
   * A compile-time constant, so it already holds 10 when the hard cache initializer above reads
   * it.
   */
  private final static int HARD_CACHE_CAPACITY = 10;

  // Soft cache for strings kicked out of hard cache
  private final static ConcurrentHashMap<String, SoftReference<String>> sSoftStringCache =
      new ConcurrentHashMap<String, SoftReference<String>>(HARD_CACHE_CAPACITY / 2);

  /**
   * Ten seconds without a download call before both cache levels are emptied.
   */
  private final static int DELAY_BEFORE_PURGE = 10 * 1000; // in milliseconds

  private final static String LOG_TAG = "StringContentDownloader";

  /**
   * A Handler built with no arguments binds to the Looper of the constructing thread. Build this
   * object on the UI thread; the purge then runs there too.
   */
  private final Handler purgeHandler = new Handler();

  /**
   * Latest download attached to each text view, used on the UI thread only.
   */
  private final WeakHashMap<TextView, DownloadedStringContent> pendingContent =
      new WeakHashMap<TextView, DownloadedStringContent>();

  private final Runnable purger = new Runnable() {
      public void run() {
          clearCache();
      }
  };

  /**
   * Downloads the specified text and binds it to the provided TextView. The binding is immediate if the text is found in the cache and will be done asynchronously otherwise.
   *
   * @param url The URL of the text to download.
   * @param txtPreview The TextView that will receive the text.
   * @param loadingPreview The view shown while downloading.
   * @param noPreview The view shown when there is nothing to download.
   */
  public void download(String url, TextView txtPreview, TextView loadingPreview, ImageView noPreview) {
      // Every call pushes the purge back, so the caches are cleared only after 10 idle seconds.
      resetPurgeTimer();
      String downContent = getStringFromCache(url);
      TextViewHolder th = new TextViewHolder(txtPreview, loadingPreview, noPreview);
      th.setDownloadedStringContent(pendingContent.get(txtPreview));
      if (downContent == null) {
          forceDownload(url, th);
      } else {
          cancelPotentialDownload(url, th);
          // A cache hit binds at once on the calling thread and starts no task.
          th.setText(downContent);
      }
  }

  /**
   * Same as download but the text is always downloaded and the cache is not used.
   */
  private void forceDownload(String url, TextViewHolder textViewHolder) {
      // State sanity: url is guaranteed to never be null in DownloadedStringContent and cache keys.
      if (url == null) {
    	  // A null URL never starts a task or touches the cache; the holder goes straight to the
    	  // fail state.
    	  textViewHolder.txtPreview.setVisibility(View.GONE);
    	  textViewHolder.loadingPreview.setVisibility(View.GONE);
    	  textViewHolder.failView.setVisibility(View.VISIBLE);
          return;
      }

      // False means this holder is already downloading the same URL, so no second task starts and
      // the running one binds.
      if (cancelPotentialDownload(url, textViewHolder)) {
          // The constructor switches the holder to its loading state, so this must run on the UI
          // thread.
          StringContentDownloaderTask task = new StringContentDownloaderTask(textViewHolder);
          DownloadedStringContent downloadedStringContent = new DownloadedStringContent(task);
          // Attached before execute so that onPostExecute finds this task as the holder's current
          // one. A task not attached here never binds its result.
          textViewHolder.setDownloadedStringContent(downloadedStringContent);
          pendingContent.put(textViewHolder.txtPreview, downloadedStringContent);
          task.execute(url);
      }
  }

  /**
   * Returns true if the current download has been canceled or if there was no download in progress on this holder. Returns false if the download in progress deals with the same url. The download is not stopped in that case.
   */
  private static boolean cancelPotentialDownload(String url, TextViewHolder textViewHolder) {
      StringContentDownloaderTask stringContentDownloaderTask = getStringContentDownloaderTask(textViewHolder);

      if (stringContentDownloaderTask != null) {
          String taskUrl = stringContentDownloaderTask.url;
          // A task whose url is still null has not reached doInBackground yet, so it counts as a
          // different URL and is cancelled.
          if ((taskUrl == null) || (!taskUrl.equals(url))) {
              // Passing true also lets a worker thread that is already running be interrupted.
              stringContentDownloaderTask.cancel(true);
          } else {
              // The same URL is already being downloaded.
              return false;
          }
      }
      // Also true when the holder has no attached content or its weak task reference has been
      // cleared.
      return true;
  }

  /**
   * @param textViewHolder Any TextViewHolder.
   * @return Retrieve the currently active download task (if any) associated with this holder. null if there is no such task.
   */
  private static StringContentDownloaderTask getStringContentDownloaderTask(TextViewHolder textViewHolder) {
      if (textViewHolder != null) {
          DownloadedStringContent dlStrContent = textViewHolder.getDownloadedStringContent();
          // instanceof is false for null, so this also covers a holder with nothing attached.
          if (dlStrContent instanceof DownloadedStringContent) {
        	  return dlStrContent.getStringContentDownloaderTask();
          }
      }
      return null;
  }

  /**
   * Runs on the worker thread. It returns the body only on HTTP 200 and returns null on any other
   * status, a missing entity or an exception. A new client is created and closed on each call.
   */
  String downloadStringContent(String urlString) {
      HttpClient client = AndroidHttpClient.newInstance("Android");
      HttpGet getRequest = new HttpGet(urlString);

      try {
          HttpResponse response = client.execute(getRequest);
          final int statusCode = response.getStatusLine().getStatusCode();
          if (statusCode != HttpStatus.SC_OK) {
              Log.w("ImageDownloader", "Error " + statusCode + " while retrieving bitmap from " + urlString);
              return null;
          }

          final HttpEntity entity = response.getEntity();
          if (entity != null) {
              InputStream inputStream = null;
              try {
                  inputStream = entity.getContent();
                  StringBuilder sb = new StringBuilder();
                  // No charset is given, so the bytes are decoded with the platform default
                  // charset, whatever the response declares.
                  InputStreamReader  isr = new InputStreamReader(inputStream);
                  final int BUFFER_SIZE = 2000;
                  StringBuilder t = new StringBuilder();
                  char buff [] = new char[BUFFER_SIZE];
                  int rd;
                  // read returns -1 at the end of the stream. Each pass appends at most 2000
                  // chars.
                  while ((rd = isr.read(buff)) > 0) {
                	t.append(String.copyValueOf(buff, 0,rd));
                    buff = new char[BUFFER_SIZE];
                  }  
                  return t.toString();                  		
              } catch (Exception e) {
                  return null;
              } finally {
                  if (inputStream != null) {
                      inputStream.close();
                  }
                  entity.consumeContent();
              }
          }
      } catch (IOException e) {
          // Aborting frees the connection before the client is closed below.
          getRequest.abort();
          Log.w("StringContentDownloader", "I/O error while retrieving bitmap from " + urlString, e);
      } catch (IllegalStateException e) {
          getRequest.abort();
          Log.w("StringContentDownloader", "Incorrect URL: " + urlString);
      } catch (Exception e) {
          getRequest.abort();
          Log.w("StringContentDownloader", "Error while retrieving bitmap from " + urlString, e);
      } finally {
          // Each call creates its own AndroidHttpClient, so it must be closed here. The check
          // always holds.
          if ((client instanceof AndroidHttpClient)) {
              ((AndroidHttpClient) client).close();
          }
      }
      return null;
  }

  /*
   * An InputStream that skips the exact number of bytes provided, unless it reaches EOF.
   */
  static class FlushedInputStream extends FilterInputStream {
	  
	  StringBuilder sb ;
	  
      public FlushedInputStream(StringBuilder buff , InputStream inputStream) {
          super(inputStream);
          sb = buff;
      }

      @Override
      public long skip(long n) throws IOException {
          long totalBytesSkipped = 0L;
          // in.skip may return 0 before the end of the stream, so reading one byte tells a stall
          // from EOF. For example, n = 3 with skip always returning 0 reads 3 bytes and returns 3.
          // At EOF it returns the count skipped so far.
          while (totalBytesSkipped < n) {
              long bytesSkipped = in.skip(n - totalBytesSkipped);
              if (bytesSkipped == 0L) {
                int bit = read();
                if(bit < 0){
                    break;  // we reached EOF
                }else{
                    bytesSkipped = 1; // we read one byte
                }
            }
            totalBytesSkipped += bytesSkipped;
        }
        return totalBytesSkipped;
      }
  }

  /**
   * Adds string to the app level cache
   *
   * @param url The URL to associate the string with.
   * @param stringContent The string to cache
   */
  private void addStringToCache(String url, String stringContent) {
      // Null content from a failed or cancelled download is never stored, so the next request for
      // that URL downloads again.
      if (stringContent != null) {
          // Locked on the map because a LinkedHashMap is not thread-safe and its eviction also
          // writes to the soft cache.
          synchronized (sHardStringCache) {
              sHardStringCache.put(url, stringContent);
          }
      }
  }

  /**
   * @param url The URL of the string that will be retrieved from the cache.
   * @return The string content if found in cache, null otherwise
   */
  private String getStringFromCache(String url) {
    String stringContent;
    // First try the hard reference cache
    synchronized (sHardStringCache) {
        stringContent = sHardStringCache.get(url);
        if (stringContent != null) {
            // String found in hard cache, put in first position
            // so that is maintained longer.
            sHardStringCache.remove(url);
            // Re-inserting moves the key to the newest end, so it is the last one evicted.
            sHardStringCache.put(url, stringContent);
            return stringContent;
        }
    }

    // Then try the soft reference cache
    SoftReference<String> stringReference = sSoftStringCache.get(url);
    // The soft map is concurrent, so it is read without the lock. A soft hit is returned but not
    // moved back into the hard cache.
    if (stringReference != null) {
    	stringContent = stringReference.get();
        if (stringContent != null) {
            // String found in soft cache
            return stringContent;
        } else {
            // Soft reference has been Garbage Collected
            sSoftStringCache.remove(url);
        }
    }

    return null;
  }

  /**
   * Clears the app level cache
   */
  public void clearCache() {
      sHardStringCache.clear();
      sSoftStringCache.clear();
  }

  /**
   * Allow a new delay before running the purge if no app level cache clear has been done.
   */
  private void resetPurgeTimer() {
      // Removing first keeps at most one purge pending.
      purgeHandler.removeCallbacks(purger);
      purgeHandler.postDelayed(purger, DELAY_BEFORE_PURGE);
  }

  /**
   * TextViewHolder class to contain the textview and its progress tracker and fail icon
   */
  public class TextViewHolder {
	  
	/**
	 * txtPreview, loadingPreview and failView are used without null checks by the task constructor
	 * and by setText.
	 */
	TextView txtPreview;
	TextView loadingPreview;
	ImageView failView;
	Context ctx;
	DownloadedStringContent dlsc;
	
	public TextViewHolder(Context ctx){
		this.ctx = ctx;
	}
	  
	/**
	 * The context comes from txtPreview, not from ctx, so txtPreview must be set.
	 */
	public Context getContext() {
		return txtPreview.getContext();
	}
	
	public TextViewHolder(TextView txtPreview, TextView loadingPreview, ImageView failView) {
		this.txtPreview = txtPreview;
		this.loadingPreview = loadingPreview;
		this.failView = failView;
	}
	
	public CharSequence getText() {
		return txtPreview.getText();
	}
	
	public void setDownloadedStringContent(DownloadedStringContent dlsc) {
		this.dlsc = dlsc;
	}
	
	public DownloadedStringContent getDownloadedStringContent() {
		return dlsc;
	}
	
	/**
	 * Both overloads show only txtPreview and hide the loading and fail views.
	 */
	public void setText(String text) {
		txtPreview.setText(text);
		loadingPreview.setVisibility(View.GONE);
		failView.setVisibility(View.GONE);
		txtPreview.setVisibility(View.VISIBLE);
	}
	
	public void setText(CharSequence chrs) {
		txtPreview.setText(chrs);
		loadingPreview.setVisibility(View.GONE);
		failView.setVisibility(View.GONE);
		txtPreview.setVisibility(View.VISIBLE);
	}
  }
  
  class StringContentDownloaderTask extends AsyncTask<String, Void, String> {
        private String url;
        /**
         * Held weakly so a running task does not keep the views alive. If the holder is collected,
         * the result is only cached.
         */
        private final WeakReference<TextViewHolder> textDlViewReference;

        /**
         * Changes view visibility, so it must run on the UI thread.
         */
        public StringContentDownloaderTask(TextViewHolder txtHolder) {
            textDlViewReference = new WeakReference<TextViewHolder>(txtHolder);
            txtHolder.failView.setVisibility(View.GONE);
            txtHolder.txtPreview.setVisibility(View.GONE);
            txtHolder.loadingPreview.setVisibility(View.VISIBLE);
        }

        @Override
        // Actual download method, run in the task thread
        protected String doInBackground(String... params) {
            // params comes from the execute() call: params[0] is the url.
            url = params[0];
            // url is written here on the worker thread and read in onPostExecute. AsyncTask makes
            // this write visible there.
            return downloadStringContent(url);
        }

        @Override
        // Once the text is downloaded, associates it to the holder's text view
        protected void onPostExecute(String stringContent) {
            // A cancelled task's result is dropped, so nothing is cached for it.
            if (isCancelled()) {
                stringContent = null;
            }

            // Runs before the holder checks, so a finished download is cached even when its views
            // are gone or rebound.
            addStringToCache(url, stringContent);

            if (textDlViewReference != null) {
            	TextViewHolder viewHolder = textDlViewReference.get();
                
            	if(viewHolder!=null && viewHolder.getContext()!=null) {
                   // Change text when download is complete
            		TextView tmpTxt = new TextView(viewHolder.getContext());
            		
            		// Only the task still attached to the holder binds. A task superseded by a
            		// later forceDownload leaves the views alone.
            		StringContentDownloaderTask txtDownloaderTask = getStringContentDownloaderTask(viewHolder);
            		if (this == txtDownloaderTask) {
            			// A null result becomes empty text here, and the fail view stays hidden.
            			tmpTxt.setText(stringContent);
            			viewHolder.failView.setVisibility(View.GONE);
                		viewHolder.loadingPreview.setVisibility(View.GONE);
            			viewHolder.txtPreview.setVisibility(View.VISIBLE);
            			viewHolder.setText(tmpTxt.getText());
            		}
            	}
            }
                      
        }
  }

  /**
   * Attached to a TextViewHolder. Contains a reference to the actual download task, so that a download task can be stopped if a new binding is required, and makes sure that only the last started download process can bind its result, independently of the download finish order.
   */
  public static class DownloadedStringContent {
        /**
         * Weak, so once the task is collected the holder reports no active download.
         */
        private final WeakReference<StringContentDownloaderTask> stringCOntentDownloaderTaskReference;

        public DownloadedStringContent(StringContentDownloaderTask stringDownloaderTask) {
            stringCOntentDownloaderTaskReference =
                new WeakReference<StringContentDownloaderTask>(stringDownloaderTask);
        }

        public StringContentDownloaderTask getStringContentDownloaderTask() {
            return stringCOntentDownloaderTaskReference.get();
        }
    }

}
