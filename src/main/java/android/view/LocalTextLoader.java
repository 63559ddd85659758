package android.view;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Utils;
import android.widget.TextView;

import com.brireria.memo.AWSMemo;
import com.brireria.memo.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Text counterpart of LocalImageLoader: one background thread, an in-memory cache keyed by tag,
 * and a disk cache named by the url's hash.
 */
public class LocalTextLoader {

	// Shared by the UI thread and the loader thread, so every call holds the map's lock.
	private Map<String, String> cache=Collections.synchronizedMap(new HashMap<String, String>());
	
	private File cacheDir;
	/**
	 * This string resource shows in the view while its content loads.
	 */
	final int stub_id = R.string.dialog_loading;
	TextQueue textsQueue=new TextQueue();
	TextLoader textLoaderThread=new TextLoader();

	public LocalTextLoader(Context context){
		//Make the background thread low priority. This way it will not affect the UI performance
		textLoaderThread.setPriority(Thread.NORM_PRIORITY-1);
	
		//Find the dir to save cached content
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			this.cacheDir = new File(Environment.getExternalStorageDirectory().getPath(), 
				File.separator + "Android" + File.separator + "data" + File.separator + context.getApplicationInfo().packageName + File.separator + "cache" + File.separator);
	    else
	        cacheDir = context.getCacheDir();
		    
		if(!cacheDir.exists())
			cacheDir.mkdirs();
	}
  
	public String getDisplayText(String url, String... tags) {
		String tag = url;
	    String _content = null;
	    if (tags != null && tags.length > 0) {
	        if (tags[0] != null && tags[0].trim().length() > 0) {
	      	   tag = tags[0];
	        }
	    }
	    
	    // check if url content has been downloaded before
	    _content = cache.get(tag);
	    if(_content == null) {
		   // Without a connection the disk cache is not read either, so null is returned unless
		   // the text is already in memory.
		   if (AWSMemo.haveInternet()) {
			   _content = getContent(url);
		   }
	 	
		   // Cache for next using 
		   if (_content != null) {
			   cache.put(tag, _content);
		   }
	    }
	    
	    return _content;
	}
  
	/**
	* @param tags the first one is the key in "cache"
	*/
  public void DisplayText(String url, Activity activity, TextView textView, String... tags) {
      String tag = url;
      if (tags != null && tags.length > 0) {
          if (tags[0] != null && tags[0].trim().length() > 0) {
       	   tag = tags[0];
          }
      }
      
      // check if url content has been downloaded before
      String _content = cache.get(tag);
      if(_content != null) {
	      textView.setText(_content);
      } else {
     	  queueText(url, activity, textView, tag);
     	  // The placeholder stays until the loader posts the content, and only if the view's tag
     	  // still matches.
     	  textView.setText(stub_id);
      }
  }

	public void DisplayContent(File f, Activity activity, TextView textView) {
		queueText(f, activity, textView);
		textView.setText(stub_id);
	}

 private void queueText(String url, Activity activity, TextView textView, String tag) {
     // This TextView might have been used for other texts, so we clear
     // the queue of old tasks before starting.
	 textsQueue.Clean(textView);
     TextToLoad p=new TextToLoad(url, textView, tag);
     synchronized(textsQueue.textsToLoad){
    	 textsQueue.textsToLoad.push(p);
    	 textsQueue.textsToLoad.notifyAll();
     }

     // start thread if it's not started yet
     if(textLoaderThread.getState()==Thread.State.NEW) {
         textLoaderThread.start();
     }
 }
 
 private void queueText(File f, Activity activity, TextView textView) {
     // This TextView might have been used for other texts, so we clear
     // the queue of old tasks before starting.
	 textsQueue.Clean(textView);
     TextToLoad p = new TextToLoad(f, textView);
     synchronized(textsQueue.textsToLoad){
    	 textsQueue.textsToLoad.push(p);
    	 textsQueue.textsToLoad.notifyAll();
     }

     // start thread if it's not started yet
     if(textLoaderThread.getState()==Thread.State.NEW)
         textLoaderThread.start();
 }

  private String getContent(String url) {
     // The same url always maps to the same cache file name.
     String filename = String.valueOf(url.hashCode());
     File f = new File(cacheDir, filename);
     String content = null;
     
      try {
      	// from SD cache
    	  content = decodeFile(f);  
      	  // An empty file yields "" rather than null, so it counts as a hit and is not downloaded
      	  // again.
      	  if(content != null) {
      		  return content;
      	  }
     } catch (OutOfMemoryError e) {
  		  System.gc();
  		  // Out of memory on the cached file returns null without trying the download.
  		  return null;
     }
     
     try {
    	 // Download content
         //from web
         Utils.CopyUrlToFile(url, f);
         // The text is read back from the file just written, so the next request can skip the
         // network.
         content = decodeFile(f);

     } catch (OutOfMemoryError e) {
   		System.gc();
   		content = null;
  	 } catch (Exception ex){
         f.delete();
     }
     return content;
 }
 
 private String getContent(File file) {
	  String content = null;
 	  try {
		  content = decodeFile(file);  	
	  } catch (Exception e) {
	  } catch (OutOfMemoryError ev) {
	  }
 	  return content;
 }
 
 // Reads the whole file content as a string
 private String decodeFile(File f) {
     try {
 		URL u = new URL("file://" + f.getAbsolutePath());
 	    InputStream is = u.openStream();
 	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
 	    try {
 	        for (int b; (b = is.read()) != -1; ) {
 	            baos.write(b);
 	        }
 	    } catch (IOException e) {
 	        e.printStackTrace();
 	        return null;
 	    } finally {
 	        is.close();
 	    }
 	    // Bytes become a String in the platform default charset. A read error partway through
 	    // returns null.
 	    return baos.toString();
 	} catch (MalformedURLException e) {
 		// null when the file cannot be opened or fully read. A missing file therefore triggers the download
 		// in getContent.
 		return null;
 	} catch (IOException e) {
 		return null;
 	}
 		
 }
 //Task for the queue
 private class TextToLoad
 {
     public String url;
     public TextView textView;
     public String tag;
     public File lf;

     public TextToLoad(String u, TextView i, String t){
         url = u; 
         textView = i;
         if(t != null && t.trim().length() > 0) {
         	tag = t;
         } else {
         	tag = url;
         }
     }
     
     public TextToLoad(File f, TextView i) {
     	lf = f;
     	textView = i;
     	// File tasks are keyed by absolute path, and the loader matches that path against the
     	// view's tag.
     	tag = lf.getAbsolutePath();
     }
 }
 
 class TextQueue
 {
     private Stack<TextToLoad> textsToLoad=new Stack<TextToLoad>();

     public void Clean(TextView content)
     {
         // j advances only when nothing is removed, because removal shifts later items down.
         synchronized(textsToLoad) {
             for(int j=0 ;j<textsToLoad.size();)
             {
                 if(textsToLoad.get(j).textView==content)
                     textsToLoad.remove(j);
                 else ++j;
             }
         }
     }
 }
 
 class TextLoader extends Thread {
      public void run() {
          try {
              while(true) {
                  //thread waits until there are texts in the queue to be loaded
                  synchronized(textsQueue.textsToLoad){
                      if(textsQueue.textsToLoad.size()==0)
                          textsQueue.textsToLoad.wait();
                  }

                  if(textsQueue.textsToLoad.size()!=0) {
                	  TextToLoad textToLoad;
                      synchronized(textsQueue.textsToLoad) {
                    	  if(textsQueue.textsToLoad.isEmpty())
                    		  continue;
                    	  textToLoad = textsQueue.textsToLoad.pop();
                      }
                      
                      String content = null;
                      if (textToLoad.lf != null && textToLoad.lf.exists()) {
		        			 content = getContent(textToLoad.lf);
		        		 } else if (textToLoad.url != null) {
		        			 content = getContent(textToLoad.url);
		        		 }

                      if (content != null) {
	                        // Cached even when the view now shows something else, so a later
	                        // DisplayText hits the cache.
	                        cache.put(textToLoad.tag, content);
	                        Object tag = textToLoad.textView.getTag();
	                        // The view's tag must be a String equal to the task's tag or file
	                        // path. Otherwise the text is cached but not shown.
	                        if(tag instanceof String && (
	                        		// Show download file content
	                        		( textToLoad.lf == null && (textToLoad.url != null && ((String)tag).equals(textToLoad.tag))) ||
	                        		// Show local file
	                        		( textToLoad.lf != null && textToLoad.lf.exists() && ( ((String)tag).equals(textToLoad.lf.getAbsolutePath()) ) )
	                        )) {
	                        	TextDisplayer td = new TextDisplayer(content, textToLoad.textView);
	                            // setText must run on the UI thread, so the view's context has to
	                            // be an Activity.
	                            Activity act = (Activity)textToLoad.textView.getContext();
	                            act.runOnUiThread(td);
	                        }
                      }
                  }
                  
                  // Checked once per pass. An interrupt during wait exits through
                  // InterruptedException instead.
                  if(Thread.interrupted()) {
                      break;
                  }                      
                      
              }
          } catch (InterruptedException e) {}
      }
 }
 
 class TextDisplayer implements Runnable {
     String content;
     TextView textView;
     
     public TextDisplayer(String b, TextView i) {
    	 content = b; 
    	 textView = i;
     }
     
     public void run() {
         
         if( content != null){
        	 textView.setText(content);
         } else {
        	 textView.setText(stub_id);
         }   	 
     }
 }

 public void stopThread() {
	 textLoaderThread.interrupt();
 }

 /**
  * clear cache directory
  */
 public void clearCache() {
     //clear memory cache
     cache.clear();

     //clear SD cache
     File[] files=cacheDir.listFiles();
     // Deletes only top-level files. The cache directory itself stays.
     if(files != null) for(File f : files) {
         f.delete();
     }
 }
}
