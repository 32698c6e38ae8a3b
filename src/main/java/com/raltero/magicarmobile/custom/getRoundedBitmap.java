/*
 * Static bitmap helpers: one copies a bitmap with its corners rounded off, another downloads an
 * image by URL, decodes it and caches a JPEG copy in a folder under external storage. The download
 * runs synchronously on the calling thread. Each helper returns a new bitmap and leaves its input
 * untouched.
 */
package com.raltero.magicarmobile.custom;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class getRoundedBitmap
{
    /**
     * Returns a new ARGB_8888 bitmap the size of the input, holding the input's pixels clipped to
     * a rectangle with a fixed 10 px corner radius.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        final Rect rect = new Rect(0, 0,
                bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Starts fully transparent, so the corner areas outside the rounded rectangle stay at
        // alpha 0.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, 10, 10, paint);

        // SRC_IN keeps source pixels only where the destination already has alpha, so the bitmap
        // shows only inside the rounded shape. Only the mask's alpha matters, not its grey color.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }


    /**
     * Returns the decoded bitmap, or null if a step up to decoding throws or the stream cannot be
     * decoded. A failure while writing the cache file does not change the result.
     */
    public static Bitmap GetImageFromURL(String strImageURL) {
        Bitmap bit1 = null;

        try {
            URL myFileUrl = new URL(strImageURL);
            Log.d("ljh", "strImageURL  " + strImageURL);

            URLConnection conn = myFileUrl.openConnection();

            conn.connect();
            conn.getContentLength();
            BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());  //给定输入流

            BitmapFactory.Options options=new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inPurgeable= true;
            options.inDither = true;

            //	继续在该程序的目录操作

            String strPathName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Magicarmobile" + File.separator;
            String strNameName;
            File pathF = new File(strPathName);
            if(!pathF.exists()) {
                pathF.mkdirs();
            }

            File file = new File(strPathName+".nomedia");
            if(!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The cache file is named after the text after the last slash, so a URL ending in
            // "/img/a.jpg" is stored as "a.jpg". Two URLs with the same last segment write to the
            // same file.
            strNameName = strPathName + strImageURL.substring(strImageURL.lastIndexOf("/")+1, strImageURL.length());
            File myFile = new File(strNameName);
            bit1 = BitmapFactory.decodeStream(bis,null,options); //Bitmap位图

            // A failure while caching the image to disk is ignored; the decoded bitmap is still returned
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(myFile);
                // If decoding returned null, this call throws, the inner catch absorbs it, and
                // null is still returned.
                bit1.compress(Bitmap.CompressFormat.JPEG, 70, fos);
            } catch (Exception e) {
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            bis.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return bit1;
    }


    public Bitmap getImg(final String url) {
        new Thread() {
        }.start();
        return null;
    }
}
