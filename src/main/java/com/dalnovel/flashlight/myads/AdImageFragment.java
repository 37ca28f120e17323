/*
 * Shows one ad page image in a fragment, decoded at reduced size for a 480 by 600 target so large
 * images take less memory. The caller picks the source with one of the chaining setters before the
 * fragment's view is created, and onActivityCreated prefers the resource id when both are set.
 * Both decoders first read only the bounds, pick a sample size, then decode the pixels, and return
 * null when either step throws.
 */
package com.dalnovel.flashlight.myads;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalnovel.colorflashlight.R;

import java.io.File;

public class AdImageFragment extends Fragment {
    int imageRes = 0;
    File imageFile = null;
    ImageView imageView = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater
                .inflate(R.layout.fragment_myads, container, false);
    }
    public AdImageFragment setImageFile(File f) {
        imageFile = f;
        return this;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public AdImageFragment setImageRes(int r)
    {
        imageRes=r;
        return this;
    }
    /**
     * Returns only powers of two, and 1 when the image already fits both limits; for height 1500
     * and width 2000 at 480 by 600, halves are 750 and 1000, both pass once so the size becomes 2,
     * then 375 < 600 stops it at 2.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
    public static Bitmap decodeSampledResource(Resources res, int resId, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
            // are allocated.
            BitmapFactory.decodeResource(res, resId, options);
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeResource(res, resId, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
    public static Bitmap decodeSampledFile(String path, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(path, options);

            int imageHeight = options.outHeight;
            int imageWidth = options.outWidth;

            // RGB_565 stores two bytes per pixel and drops the alpha channel.
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            // Prepare the sample size
            int sampleSize = 1;
            // Height 3000 and width 1200 at 480 by 600: the height gives round(3000 / 600) = 5,
            // then 1200 / 5 = 240 is not above 480, so 5 stays; unlike calculateInSampleSize this
            // need not be a power of two.
            if (imageHeight > reqHeight)
                sampleSize = Math.round((float) imageHeight / (float) reqHeight);
            // The width test uses the sample from the height step, and when it passes it replaces
            // that sample rather than combining the two.
            if (imageWidth / sampleSize > reqWidth)
                sampleSize = Math.round((float) imageWidth / (float) reqWidth);

            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Stops here when getView() returns null.
            if (getView() == null)
                return;
            imageView = getView().findViewById(R.id.imageAd);
            // 0 means setImageRes was never called, so the file is tried next.
            if(imageRes !=0)
                imageView.setImageBitmap(decodeSampledResource(getResources(), imageRes, 480, 600));
            else if(imageFile !=null)
            {
                imageView.setImageBitmap(decodeSampledFile(imageFile.getAbsolutePath(), 480, 600));
            } else {
                Log.e("FragmentMyAds", "No resource File nem file to load imageAd");
            }

        } catch(Exception e) { e.printStackTrace(); }
    }
}
