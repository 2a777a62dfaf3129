package com.elmebex.anywhereweather;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches bitmaps on one background thread and caches them by URL string. Listeners are called on
 * the handler's thread.
 */
public class ImageThreadLoader {
	
	private static final String sTag = "ImageThreadLoader";
	
	/**
	 * Entries are never evicted, so the cache grows with every new URL. The worker writes it while
	 * the caller's thread reads it.
	 */
	private final Map<String,Bitmap> Cache =
			  Collections.synchronizedMap(new HashMap<String,Bitmap>());

			 private final ArrayList<QueueItem> Queue =
			  new ArrayList<QueueItem>();

			 /**
			  * Bound to the looper of the thread that creates the loader. That thread must have
			  * one, and all listener calls run on it.
			  */
			 private final Handler handler = new Handler();

			 private QueueRunner runner = new QueueRunner();

			 private Thread thread = new Thread(runner);

			 // Whether the runner still takes items from the queue; read and written under its lock.
			 private boolean running = false;

			 public interface ImageLoadedListener
			 {
			  public void imageLoaded(Bitmap bmp);
			 }

			 private final class QueueItem
			 {
			  public URL url;

			  public ImageLoadedListener listener;
			 }

			 private class QueueRunner implements Runnable
			 {
			  public void run()
			  {
			   synchronized(this)
			   {
			    // The thread ends once the queue is empty. loadImage starts a new one when needed.
			    QueueItem next;
			    while ((next = nextItem()) != null)
			    {
			     final QueueItem item = next;

			     //Check if it's in the cache
			     if (Cache.containsKey(item.url.toString()) && Cache.get(item.url.toString()) != null)
			     {
			   	  Log.d("youtube testing", "youtube read image from cache");
			 
			      // Even a cache hit is delivered later through the handler, never on the worker
			      // thread.
			      handler.post(new Runnable()
			      {
			       public void run()
			       {
			        if (item.listener != null)
			        {
			         Bitmap ref = Cache.get(item.url.toString());
			         if (ref != null)
			         {
			          item.listener.imageLoaded(ref);
			         }
			        }
			       }
			      });

			      continue;
			     }

			     //fetch image from network
			     Log.d("youtube testing", "youtube read image from network");
			     final Bitmap bmp = readBitmapFromNetwork(item.url);

			     // When decoding or the download fails, the listener is never called.
			     if (bmp != null)
			     {
			      Cache.put(item.url.toString(), bmp);

			      handler.post(new Runnable()
			      {
			       public void run()
			       {
			        if (item.listener != null)
			        {
			         item.listener.imageLoaded(bmp);
			        }else
			        {
			        	Log.d("youtube testing", "youtube cannot get image from network");
			        }
			       }
			      });
			     }
			    }
			   }
			  }
			 }

			 // The next item, or null once the queue is empty: the runner then takes no more.
			 private QueueItem nextItem()
			 {
			  synchronized (Queue)
			  {
			   running = Queue.size() > 0;
			   return running ? Queue.remove(0) : null;
			  }
			 }

			 //Given an URL returns a bitmap, this method reads from the network, it must not be called from the main UI thread.
			 
			 public static Bitmap readBitmapFromNetwork(URL url)
			 {
			  Bitmap bmp = null;

			  InputStream istr = null;

			  BufferedInputStream bis = null;

			  try
			  {
			   URLConnection conn = url.openConnection();
			   conn.connect();
			   istr = conn.getInputStream();
			   bis = new BufferedInputStream(istr);
			   bmp = BitmapFactory.decodeStream(bis);
			  }
			  catch (MalformedURLException e)
			  {
			   Log.e(sTag, "Bad ad URL", e);
			  }
			  catch (IOException e)
			  {
			   Log.e(sTag, "Could not get remote ad image", e);
			  }
			  finally
			  {
			   try
			   {
			    if (istr != null)
			    {
			     istr.close();
			     istr = null;
			    }
			    if (bis != null)
			    {
			     bis.close();
			     bis = null;
			    }
			   }
			   catch (IOException e)
			   {
			    Log.w(sTag, "Error closing stream.");
			   }
			  }

			  return bmp;
			 }

			 //Loads an image in the background thread and returns whatever is in cache for the given URL if anything is present else null.
			 
			 public Bitmap loadImage(String uri, ImageLoadedListener listener) throws MalformedURLException
			 {
				 if (Cache.containsKey(uri))
				  {
				   Bitmap ref = Cache.get(uri);
				   if (ref != null){
				   return ref;
				   }else{
					   Log.d(sTag, "youtube ref image is null");
				   }
				  }else{
					  Log.d(sTag, "uri:"+uri);
				  }

				  QueueItem item = new QueueItem();
				  item.url = new URL(uri);
				  item.listener = listener;
				  synchronized (Queue)
				  {
					  Queue.add(item);

					  // A runner that still takes items picks up the new one in its loop. Otherwise a
					  // new thread wraps the same runner, as a Thread cannot be restarted; it waits for
					  // an old one that has not ended yet to leave the runner.
					  if (!running)
					  {
						  running = true;
						  if (thread.getState() != Thread.State.NEW)
							  thread = new Thread(runner);
						  thread.start();
					  }
				  }
				  return null;
			 }
}
