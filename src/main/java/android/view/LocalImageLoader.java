package android.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.util.Utils;
import android.widget.ImageView;

import com.brireria.memo.AWSMemo;
import com.brireria.memo.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import net.obmevia.aws.view.present.FilePreviewActivity;

/**
 * Loads bitmaps on one background thread. Decoded images are kept in memory under a tag, and
 * downloaded files are kept on disk under a name taken from the url's hash.
 */
public class LocalImageLoader {

   // Shared by the UI thread and the loader thread, so every call holds the map's lock.
   private Map<String, Bitmap> cache=Collections.synchronizedMap(new HashMap<String, Bitmap>());

   private File cacheDir;
   private Context ctx = null;
   final int stub_id = R.drawable.icon_list_photo;
   PhotosQueue photosQueue=new PhotosQueue();
   PhotosLoader photoLoaderThread=new PhotosLoader();
   /**
    * Current setting size for View.
    */
   int REQUIRED_SIZE = 0;
   /**
    * inSampleSize will increase this value [inSampleSizeRate * 2] when OutOfMemory Error occurs
    */
   private int inSampleSizeRate = 1;

   /**
    * REQUIRED_SIZE stays 0 here, so the first DisplayImage takes it from the view and the first
    * getDisplayImage sets it to 100.
    */
   public LocalImageLoader(Context context){
       //Make the background thread low priority. This way it will not affect the UI performance
       photoLoaderThread.setPriority(Thread.NORM_PRIORITY-1);
       ctx = context;

       // When external storage is mounted, files go under Android/data/<package>/cache on it.
       // Otherwise they go in the app's internal cache dir.
       if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
           this.cacheDir = new File(Environment.getExternalStorageDirectory().getPath(), 
           	File.separator + "Android" + File.separator + "data" + File.separator + context.getApplicationInfo().packageName + File.separator + "cache" + File.separator);
       else
           cacheDir = context.getApplicationContext().getCacheDir();

       if(!cacheDir.exists())
           cacheDir.mkdirs();
   }

   /**
    * Setting width and height of the view
    * @param context
    * @param size
    */
   public LocalImageLoader(Context context, int size){
       REQUIRED_SIZE = size;
       //Make the background thread low priority. This way it will not affect the UI performance
       photoLoaderThread.setPriority(Thread.NORM_PRIORITY-1);

       ctx = context;

       if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
           this.cacheDir = new File(Environment.getExternalStorageDirectory().getPath(), 
           	File.separator + "Android" + File.separator + "data" + File.separator + context.getApplicationInfo().packageName + File.separator + "cache" + File.separator);
       else
           cacheDir = context.getApplicationContext().getCacheDir();

       if(!cacheDir.exists())
           cacheDir.mkdirs();
   }

   /**
    * @param tags the first one is the key in "cache"
    */
   public Bitmap getDisplayImage(String url, String... tags) {
	   Bitmap b = null;
	   // Starts each request at full quality, so an earlier out-of-memory retry does not shrink
	   // this image.
	   inSampleSizeRate = 1;
	   if (REQUIRED_SIZE > 0) {
		   
	   } else {
		   // The field itself is set, so 100 also applies to every later load by this loader.
		   REQUIRED_SIZE = 100;
	   }
	   // The cache key is the url unless a non-blank first tag is given.
	   String tag = url;
	   if (tags != null && tags.length > 0) {
		   if (tags[0] != null && tags[0].trim().length() > 0) {
			   tag = tags[0];
		   }
	   }
	   
	   // check if url picture has been downloaded before 
       if(cache.containsKey(tag)) {
    	   b =  cache.get(tag);
       } else {
    	   // Download picture via URL
    	   if (AWSMemo.haveInternet()) {
    		   // Neither the disk cache nor the network is read without a connection, so the
    		   // result is then null unless the image is already in memory.
    		   b = getBitmap(url);
    	   }
    	   
    	   // Cache for next using 
    	   if (b != null) {
    		   cache.put(tag, b);
    	   }
       }
	   
	   return b;
   }
   
   /**
    * @param tags the first one is the key in "cache"
    */
   public void DisplayImage(String url, Activity activity, ImageView imageView, String... tags) {
	   inSampleSizeRate = 1;
       if (REQUIRED_SIZE > 0) {
    	   
       } else {
    	   // The size is taken once from the view's smaller side and kept for later calls. Before
    	   // layout both sides are 0, which gives the 100 fallback.
    	   REQUIRED_SIZE = Math.min(imageView.getWidth(), imageView.getHeight());
    	   if (REQUIRED_SIZE <= 0) 
    		   REQUIRED_SIZE = 100;
       }
       
       String tag = url;
       if (tags != null && tags.length > 0) {
           if (tags[0] != null && tags[0].trim().length() > 0) {
        	   tag = tags[0];
           }
       }
       
       // check if url picture has been downloaded before 
       if(cache.containsKey(tag)) {
    	   Bitmap bitmap =  cache.get(tag);
    	   if ((imageView instanceof PinchImageView)
    			   && bitmap != null) {
        	   // let the pinch view know the bitmap size
    		   ((PinchImageView)imageView).setImageWidth(bitmap.getWidth());
    		   ((PinchImageView)imageView).setImageHeight(bitmap.getHeight());
    	   }
           imageView.setImageBitmap(bitmap);
       }
       else {
           // The stub shows right away. The loader thread replaces it only if the view's tag still
           // matches when the bitmap is ready.
           queuePhoto(url, activity, imageView, tag);
           imageView.setImageResource(stub_id);
       }

   }

   public void DisplayImage(File f, Activity activity, ImageView imageView) {
	   inSampleSizeRate = 1;
	   queuePhoto(f, activity, imageView);
	   imageView.setImageResource(stub_id);
   }

   /**
    * Clean runs before the push, so a reused view keeps only its latest request. The Stack pops
    * the newest request first.
    */
   private void queuePhoto(String url, Activity activity, ImageView imageView, String tag) {
       // This ImageView might have been used for other images, so we clear
       // the queue of old tasks before starting.
       photosQueue.Clean(imageView);
       PhotoToLoad p=new PhotoToLoad(url, imageView, tag);
       synchronized(photosQueue.photosToLoad){
           photosQueue.photosToLoad.push(p);
           photosQueue.photosToLoad.notifyAll();
       }

       // start thread if it's not started yet
       if(photoLoaderThread.getState()==Thread.State.NEW)
           photoLoaderThread.start();
   }
   
   private void queuePhoto(File f, Activity activity, ImageView imageView) {
       // This ImageView might have been used for other images, so we clear
       // the queue of old tasks before starting.
       photosQueue.Clean(imageView);
       PhotoToLoad p=new PhotoToLoad(f, imageView);
       synchronized(photosQueue.photosToLoad){
           photosQueue.photosToLoad.push(p);
           photosQueue.photosToLoad.notifyAll();
       }

       // start thread if it's not started yet
       if(photoLoaderThread.getState()==Thread.State.NEW)
           photoLoaderThread.start();
   }

   private Bitmap getBitmap(String url) 
   {
       // A given url always maps to the same file name, the decimal form of its hashCode, which
       // may be negative.
       String filename = String.valueOf(url.hashCode());
       File f = new File(cacheDir, filename);

       boolean recycleCheck = false;

       //from SD cache
       Bitmap b = null;
       try {
            // decodeFile returns null when the file is missing or cannot be decoded, and that
            // leads to the download below.
            b = decodeFile(f);
            recycleCheck = true;
       } catch (OutOfMemoryError e) {
            if (recycleCheck) {
            	if(b != null && !b.isRecycled()) {
		    		b.recycle();
		    	}
            }

			// Free memory and retry with a larger sample size
			System.gc();
			// One retry with double the sample size. A second OutOfMemoryError gives null and
			// falls through to the download.
			inSampleSizeRate *= 2;
			try {
				b = decodeFile(f);
				recycleCheck = true;
			} catch (OutOfMemoryError evt) {
				if (recycleCheck) {
					if(b != null && !b.isRecycled()) {
			    		b.recycle();
			    	}
				}
				System.gc();
				b = null;				
			}			
       }
        
        if(b!=null)
            return b;
       
        // Download image
        recycleCheck = false;
        Bitmap bitmap = null;
        try {
            //from web
            // The download overwrites the cache file, and the image is then decoded from that
            // file. The next request can therefore skip the network.
            Utils.CopyUrlToFile(url, f);
            b = decodeFile(f);
            recycleCheck = true;
        } catch (OutOfMemoryError ev) {
	    	if (recycleCheck) {
	    		if(bitmap != null && !bitmap.isRecycled()) {
	    			bitmap.recycle();
	    		}
	    	}

	    	// Free memory and retry with a larger sample size
			System.gc();
			// The retry downloads again and decodes at double the sample size. Any failure here
			// leaves null.
			inSampleSizeRate *= 2;
			b = null;

	        try {
		        // from web
		        Utils.CopyUrlToFile(url, f);
	            b = decodeFile(f);
			} catch (OutOfMemoryError evt) {
				if (recycleCheck) {
	        		if(bitmap != null && !bitmap.isRecycled()) {
		    			bitmap.recycle();
		    		}
	        	}
				System.gc();
				b = null;
			} catch (Exception eve) {
				f.delete();
			}
        } catch (Exception e){
            if (e != null && e.getMessage() != null) {
                Log.d("LocalImageLoader", e.getMessage());
            }
            f.delete();
            b = null;
        } 
        return b;
   }

   /**
    * Uses the same single out-of-memory retry as the url version, but never touches the network.
    */
   private Bitmap getBitmap(File file) {
   	   boolean recycleCheck = false;
  	   // from SD cache
  	   Bitmap b = null;
  	   try {
  	       	 b = decodeFile(file);
  	       	 recycleCheck = true;
  	   } catch (OutOfMemoryError e) {
  		    	if (recycleCheck) {
  		    		if(b != null && !b.isRecycled()) {
  		    			b.recycle();
  		    		}
  		    	}
  		    	// Free memory and retry with a larger sample size
  		    	System.gc();
  		    	inSampleSizeRate *= 2;
  		    	try {
  		    		b = decodeFile(file);
  			    	recycleCheck = true;
  			    } catch (OutOfMemoryError evt) {
  			    	if (recycleCheck) {
  			    		if(b != null && !b.isRecycled()) {
  			    			b.recycle();
  			    		}
  			    	}
  			    	System.gc();
  			    	b = null;
  			    }
  		    	
  	   } catch (Exception ve) {
  	   }
  	   return b;

  }
   
	// Decodes image and scales it to reduce memory consumption
	private Bitmap decodeFile(File f) {
		Bitmap bitmap = null;
		try {
			// decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			// This bounds-only pass fills outWidth and outHeight without allocating pixels.
			FileInputStream boundsStream = new FileInputStream(f);
			try {
				BitmapFactory.decodeStream(boundsStream, null, o);
			} finally {
				boundsStream.close();
			}
			
			// Find the correct scale value. It should be the power of 2.
			final int REQUIRED_SIZE = this.REQUIRED_SIZE;
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			while (true) {
				// Halves while both halves stay at least REQUIRED_SIZE. For 1600x1200 with size
				// 100 this runs 800x600, 400x300, 200x150, then stops because 75 < 100, so the
				// scale is 8. With REQUIRED_SIZE 0 the scale stays 1.
				if (REQUIRED_SIZE > 0 && width_tmp / 2 >= REQUIRED_SIZE && height_tmp / 2 >= REQUIRED_SIZE) {
					width_tmp = width_tmp / 2;
					height_tmp = height_tmp / 2;
					scale = scale * 2;
				} else {
					break;
				}
			}
			scale *= inSampleSizeRate;

			// decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			// RGB_565 uses less memory per pixel
			o2.inPreferredConfig = Bitmap.Config.RGB_565;
			o2.inPurgeable = true;
			o2.inInputShareable = true;
			o2.inSampleSize = scale;

			// Exceptions give null, but OutOfMemoryError is not an Exception, so it reaches the
			// retry logic in getBitmap.
			FileInputStream pixelStream = new FileInputStream(f);
			try {
				bitmap = BitmapFactory.decodeStream(pixelStream, null, o2);
			} finally {
				pixelStream.close();
			}
		} catch (FileNotFoundException e) {
		} catch (Exception evt) {
		}
		return bitmap;
   }

   
    //Task for the queue
    private class PhotoToLoad
    {
        public String url;
        public ImageView imageView;
        public String tag;
        public File lf;

        public PhotoToLoad(String u, ImageView i, String t){
            url = u; 
            imageView = i;
            if(t != null && t.trim().length() > 0) {
            	tag = t;
            } else {
            	tag = url;
            }
        }
        
        public PhotoToLoad(File f, ImageView i) {
        	lf = f;
        	imageView = i;
        	// File tasks are keyed by absolute path, and the loader compares that path with the
        	// view's tag.
        	tag = lf.getAbsolutePath();
        }
    }

    /**
     * Pending load tasks
     */
    class PhotosQueue
    {
        private Stack<PhotoToLoad> photosToLoad=new Stack<PhotoToLoad>();

        public void Clean(ImageView image)
        {
            // j advances only when nothing is removed, because removal shifts later items down.
            synchronized(photosToLoad) {
                for(int j=0 ;j<photosToLoad.size();)
                {
                    // Compares by identity, so only tasks for this exact view instance are dropped.
                    if(photosToLoad.get(j).imageView==image)
                        photosToLoad.remove(j);
                    else ++j;
                }
            }
        }
    }

    class PhotosLoader extends Thread {
        public void run() {
            try {
                while(true) {
                    //thread waits until there are images in the queue to be loaded
                    synchronized(photosQueue.photosToLoad){
                        if(photosQueue.photosToLoad.size()==0)
                            photosQueue.photosToLoad.wait();
                    }

                    if(photosQueue.photosToLoad.size()!=0) {
                        PhotoToLoad photoToLoad;
                        synchronized(photosQueue.photosToLoad) {
                            if(photosQueue.photosToLoad.isEmpty())
                                continue;
                            photoToLoad=photosQueue.photosToLoad.pop();
                        }
                        
                        Bitmap bmp = null;
                        // A local file is decoded directly while it still exists.
                        if (photoToLoad.lf != null && photoToLoad.lf.exists()) {
		        			 bmp = getBitmap(photoToLoad.lf);
		        		 } else if (photoToLoad.url != null) {
		        			 bmp = getBitmap(photoToLoad.url);
		        		 }
                        
                        if (bmp != null) {
                        	if (photoToLoad.imageView instanceof PinchImageView) {
                            	// let the pinch view know the bitmap size
                           		((PinchImageView)photoToLoad.imageView).setImageWidth(bmp.getWidth());
                           		((PinchImageView)photoToLoad.imageView).setImageHeight(bmp.getHeight());
                            }
	                        // The bitmap is cached even if the view has moved on, so a later
	                        // DisplayImage for the same tag hits the cache.
	                        cache.put(photoToLoad.tag, bmp);
	                        Object tag = photoToLoad.imageView.getTag();
	                        // The view's tag must be a String equal to the task's tag (url tasks)
	                        // or the file path (file tasks). Otherwise the bitmap is cached but
	                        // not shown.
	                        if(tag != null && (
	                        		// check download file
	                        		( photoToLoad.lf == null && (photoToLoad.url != null && ((String)tag).equals(photoToLoad.tag))) ||
	                        		// check local file
		                        	( photoToLoad.lf != null && photoToLoad.lf.exists() && ( ((String)tag).equals(photoToLoad.lf.getAbsolutePath()) ) )
	                        )) {
	                        	BitmapDisplayer bd = new BitmapDisplayer(bmp, photoToLoad.imageView);
	                            // The view's context must be an Activity, because setImageBitmap
	                            // has to run on the UI thread.
	                            Activity hostActivity = (Activity)photoToLoad.imageView.getContext();
	                            hostActivity.runOnUiThread(bd);
	                        }
                        }
                    }
                    
                    // Checked once per loop pass. An interrupt during wait ends the loop through
                    // InterruptedException.
                    if(Thread.interrupted())
                        break;
                }
            } catch (InterruptedException e) {}
        }
    }

    /**
     * @param bitmap is the picture be displayed
     * @param imageView is where the picture display place 
     */
    class BitmapDisplayer implements Runnable {
        Bitmap bitmap;
        ImageView imageView;
        
        public BitmapDisplayer(Bitmap b, ImageView i) {
            bitmap = b;
            imageView = i;
        }
        
        public void run() {
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
            	imageView.setImageResource(stub_id);
            }
        }
    }

    public void stopThread() {
        photoLoaderThread.interrupt();
    }

    /**
     * clear cache directory
     */
    public void clearCache() {
        //clear memory cache
        cache.clear();

        //clear SD cache
        File[] files=cacheDir.listFiles();
        if (files == null)
            return;
        // Deletes only top-level files. The directory stays for later downloads.
        for(File f:files)
            f.delete();
    }
}
