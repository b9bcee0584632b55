/*
 * Fetches remote pictures off the UI thread and puts them into ImageViews. display records the url
 * each view wants in imageViews, then shows either a cached bitmap or the loading drawable and
 * queues a PhotoLoader on the shared pool. The loader downloads and downsamples the picture
 * through download, caches it, and posts it to the main thread. isStale is checked before the
 * download and again before the bitmap is set, so a view reused for another url is not
 * overwritten. All of this state is static and shared by every instance.
 */
package com.obnenia.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.obnenia.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures from the web into ImageViews. Adapters create a new loader per row, so the thread
 * pool, the memory cache and the view-to-url map are shared by all instances. A view shows the
 * loading drawable until its picture arrives; a row that was recycled for another url in the
 * meantime drops the old picture.
 */
public class ImageLoader {

	protected static final String TAG = "ImageLoader";
	/** Pictures are decoded so that neither side is much larger than this. */
	private static final int REQUIRED_SIZE = 800;

	/**
	 * Five worker threads limit how many downloads run at once; further requests wait in the
	 * pool's queue.
	 */
	private static final ExecutorService executorService = Executors.newFixedThreadPool(5);
	/**
	 * The cache budget is one eighth of the heap the VM may use, counted in bytes to match sizeOf.
	 * Example: a 256 MB heap gives a 32 MB cache.
	 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) 
		{
			// Row bytes times height includes any row padding, so this is the bitmap's pixel
			// memory.
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};
	/**
	 * Weak keys let a discarded view drop out of the map without an explicit removal. The
	 * synchronized wrapper is needed because worker threads read the map while the UI thread
	 * writes it.
	 */
	private static final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * Workers post through this handler so that views are touched only on the main thread.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) 
	{
	}

	/**
	 * Two independent loads: url into imageView and url2 into imageView2. A null view is skipped.
	 */
	public void DisplayImage(String url, ImageView imageView, String url2, ImageView imageView2) 
	{
		display(url, imageView);
		display(url2, imageView2);
	}

	private void display(String url, ImageView imageView) 
	{
		if (imageView == null) 
		{
			return;
		}
		// The url is recorded even when it is not a web address, so a pending download for the
		// view's previous url becomes stale.
		imageViews.put(imageView, url);
		// Anything that is not a web address (null, "", a bare name like "noimage.gif") keeps the
		// placeholder.
		if (url == null || !url.startsWith("http")) 
		{
			imageView.setImageResource(R.drawable.loading);
			return;
		}
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) 
		{
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(R.drawable.loading);
		// The task keeps the view. Its result is dropped later if the view's recorded url has
		// changed by then.
		executorService.submit(new PhotoLoader(url, imageView));
	}

	private static boolean isStale(String url, ImageView imageView) 
	{
		String current = imageViews.get(imageView);
		// A view that is missing from the map counts as stale.
		return current == null || !current.equals(url);
	}

	private static Bitmap download(String url) 
	{
		HttpURLConnection connection = null;
		try 
		{
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setInstanceFollowRedirects(true);
			// The whole body is held in memory so it can be decoded twice: once for the size and
			// once for the pixels.
			byte[] data = WebserviceHelper.readAll(connection.getInputStream());

			// Read the size first, then decode at the largest power of two that keeps both sides
			// near REQUIRED_SIZE.
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
			int scale = 1;
			// Example: for a 4000x3000 picture, 4000/2=2000 ≥ 800 gives 2, and 4000/4=1000 ≥ 800
			// gives 4. Then 4000/8=500 and 3000/8=375 stop the loop, so the picture is decoded at
			// 1000x750.
			while (bounds.outWidth / (scale * 2) >= REQUIRED_SIZE || bounds.outHeight / (scale * 2) >= REQUIRED_SIZE) 
			{
				scale *= 2;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = scale;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} 
		catch (Exception e) 
		{
			Log.e(TAG, "download failed >>" + e.toString());
			return null;
		} 
		catch (OutOfMemoryError e) 
		{
			// When memory runs out, the cached bitmaps are dropped to make room for later loads,
			// and this picture is skipped.
			memoryCache.evictAll();
			return null;
		} 
		finally 
		{
			if (connection != null) 
			{
				connection.disconnect();
			}
		}
	}

	private static class PhotoLoader implements Runnable {
		private final String url;
		private final ImageView imageView;

		PhotoLoader(String url, ImageView imageView) 
		{
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		public void run() 
		{
			// Returning early here avoids downloading for a row that has already moved on to
			// another url.
			if (isStale(url, imageView)) 
			{
				return;
			}
			final Bitmap bitmap = download(url);
			if (bitmap == null) 
			{
				return;
			}
			// The bitmap is cached before it is posted, so a later display of the same url hits
			// the cache even if this view has moved on.
			memoryCache.put(url, bitmap);
			handler.post(new Runnable() {
				@Override
				public void run() 
				{
					// The check runs again on the main thread because the row can be recycled
					// while the download runs.
					if (!isStale(url, imageView)) 
					{
						imageView.setImageBitmap(bitmap);
					}
				}
			});
		}
	}
}
