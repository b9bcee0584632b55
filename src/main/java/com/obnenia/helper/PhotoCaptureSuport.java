/*
 * Keeps a lazily built, process-wide singleton that remembers a photo path, a separate issue-photo
 * path and a video path, and decodes photos into display bitmaps. Setting an issue photo clears
 * the video path and setting a video clears the issue-photo path, so after either setter at most
 * one of the two is set. picture subsamples the file, clips it to a round-cornered rectangle, then
 * rotates and resizes it according to its EXIF orientation.
 */
package com.obnenia.helper;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;

import java.io.IOException;

@SuppressLint("NewApi") public class PhotoCaptureSuport 
{

	private Bitmap Image = null;
	private Bitmap ImageCreateIssue = null;
	private String ImagePath = null;
	private String videoPath = null;
	private String ImagePathCreateissue = null;
	
	private static PhotoCaptureSuport instance;
	
	public static PhotoCaptureSuport getInstance() 
	{
		if(instance == null)
			instance = new PhotoCaptureSuport();
		
		return instance;
	}

	public Bitmap getImage() 
	{
		return Image;
	}
	
	public Bitmap getImageCreateIssue() 
	{
		return ImageCreateIssue;
	}
	public String getVideoPath() 
	{
		return videoPath;
	}

	public void setVideoPath(String imgPath) 
	{
		ImagePathCreateissue = null;
		videoPath = imgPath;
		
	}
	
	public String getPath() 
	{
		return ImagePath;
	}
	public String getPathCraeteIssue() 
	{
		return ImagePathCreateissue;
	}

	public void setImageCreateIssue(String imgPath) 
	{
		videoPath = null;
		// A null path clears the stored path but leaves the last decoded bitmap in place; an empty
		// string changes neither.
		if(imgPath == null)
		{
			ImagePathCreateissue = imgPath;
		}
		else if(imgPath.length() > 0)
		{
			ImagePathCreateissue = imgPath;
			ImageCreateIssue = picture(ImagePathCreateissue);
		}
		
	}
	public void setImage(String imgPath) 
	{
		if(imgPath == null)
		{
			ImagePath = imgPath;
		}	
		else if(imgPath.length() > 0)
		{
			ImagePath = imgPath;
			
			Image = picture(ImagePath);
		}
		
	}
	public Bitmap picture(String ImagePath) 
	{
		Bitmap img=null;
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Each side is decoded at one sixteenth of its size, so a 4000 x 3200 photo comes out as
		// 250 x 200.
		options.inSampleSize = 16;
		img =BitmapFactory.decodeFile(ImagePath, options);
		// A missing or undecodable file gives no picture.
		if(img == null)
			return null;

		System.out.println("photo_camera ====="+img.getWidth() +"===="+img.getHeight()); 
		 
		img = Bitmap.createScaledBitmap(img, img.getWidth(), img.getHeight(), true);
		 
	    Bitmap output 	= Bitmap.createBitmap(img.getWidth(), img.getHeight(), Bitmap.Config.ARGB_8888);
	    Canvas canvas 	= new Canvas(output);
	    Paint paint 	= new Paint();
	    Rect rect 		= new Rect(0, 0, img.getWidth(), img.getHeight());
	    RectF rectF 	= new RectF(rect);
	    paint.setAntiAlias(true);
	    // The canvas is cleared to transparent and a round rectangle with 4 px corners is painted;
	    // SRC_IN then keeps photo pixels only inside that shape, so the corners stay transparent.
	    canvas.drawARGB(0, 0, 0, 0);
	    paint.setColor(0xff424242);
	    canvas.drawRoundRect(rectF, 4f, 4f, paint);
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    canvas.drawBitmap(img, rect, rect, paint);
	    
	    // read the image orientation
	    ExifInterface exif = null;
		try {
			exif = new ExifInterface(ImagePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
	    // When the file has no orientation tag, the default 1 is used.
	    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
	    
	    // Create a Matrix for the rotation and scaling
	    Matrix matrix = new Matrix();
	    // Orientations 3, 6 and 8 are rotated by 180, 90 and 270 degrees; any other value,
	    // including 1, returns the clipped bitmap at its decoded size with no 400 px resize.
	    if(orientation == 3)
	    {
	    	matrix.postRotate(180);
		    // Rotate first, then scale both sides by one factor that takes the unrotated width to
		    // 400 px, so the shape is kept; a 250 px width gets the factor 1.6.
		    matrix.postScale(400/(float)output.getWidth(), 400/(float)output.getWidth());
		    // Create the rotated and scaled bitmap
		    Bitmap scaledBitmap = Bitmap.createBitmap(output, 0, 0, output.getWidth(), output.getHeight(), matrix, true);
		    output =scaledBitmap;  
		    
	    }
	    else if(orientation == 6)
	    {
	    	matrix.postRotate(90);
		    // A 250 x 200 bitmap rotated by 90 becomes 200 x 250, and the factor 1.6 turns it into
		    // 320 x 400, so the original width ends up as the 400 px height.
		    matrix.postScale(400/(float)output.getWidth(), 400/(float)output.getWidth());
		    // Create the rotated and scaled bitmap
		    Bitmap scaledBitmap = Bitmap.createBitmap(output, 0, 0, output.getWidth(), output.getHeight(), matrix, true);
		    output =scaledBitmap;  
	    	
	    }
	    
	    else if(orientation == 8)
		{
			matrix.postRotate(270);
		    matrix.postScale(400/(float)output.getWidth(), 400/(float)output.getWidth());
		    // Create the rotated and scaled bitmap
		    Bitmap scaledBitmap = Bitmap.createBitmap(output, 0, 0, output.getWidth(), output.getHeight(), matrix, true);
		    output =scaledBitmap;  
		} 
	   
	    return output;
	  
	} 

}
