/*
 * Decodes an image file scaled down toward a square target size: a bounds-only pass reads the
 * dimensions, then a second decode subsamples by the larger of the width and height ratios.
 */
package com.calvevik.create.gdz;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.InputStream;

class loadImage {
    	public static Bitmap lI(String filePath, int size) {
    	    Bitmap bm = null;
    	    BitmapFactory.Options opts;
    	    BitmapFactory.Options decodeOpts;
    	    InputStream inputStream;

    	    try {
    	    	
    	       // decode dimensions
    	       opts = new BitmapFactory.Options();
    	       opts.inJustDecodeBounds = true;
    	       inputStream = new FileInputStream(filePath);
    	       BitmapFactory.decodeStream(inputStream, null, opts);
    	       inputStream.close();
    	       
    	       // target size
    	       int w = size;
    	       int h = size;
   
    	       // decode with dynamic subsampling
    	       decodeOpts = new BitmapFactory.Options();
    	       // For a 2000x1000 file and size 500 this is max(4, 2) = 4, giving about 500x250;
    	       // size 0 throws inside the try, so null is returned, as it is for any other
    	       // failure.
    	       decodeOpts.inSampleSize = Math.max(opts.outWidth / w, opts.outHeight / h);
    	       decodeOpts.inPurgeable = true;
    	       decodeOpts.inScaled = true;
    	       bm = BitmapFactory.decodeFile(filePath, decodeOpts);
    	    } catch (Exception e) {
    	    }

    	    return bm;    
    }
}
