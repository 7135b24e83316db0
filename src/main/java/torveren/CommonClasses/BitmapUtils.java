package torveren.CommonClasses;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.Keep;

import java.io.IOException;

@Keep
public class BitmapUtils {
    /**
     * Shared by every call, static and instance alike. Each resize overwrites it, so the returned
     * bitmap stays referenced here until the next call.
     */
    public static Bitmap resizedBitmap;

    /**
     * Picks a decode sample size from the bounds in options. Example: a 4000x3000 source with a
     * 1000x1000 request gives ratios 4 and 3, so 3 is returned. Returns 1 when the source already
     * fits. It also returns 1 when the bounds pass failed, since outWidth and outHeight are then
     * -1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Only shrinks. A source no larger than the request on both axes is decoded at full size.
        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value, this will guarantee a final image
            // with both dimensions larger than or equal to the requested height and width.
            inSampleSize = Math.min(heightRatio, widthRatio);
        }
        return inSampleSize;
    }

    /**
     * Scales bitmap to fit inside reqWidth x reqHeight and recycles the argument, so the caller
     * must not draw or read it after this returns.
     */
    public static Bitmap getResizedBitmapFromBitmap(Bitmap bitmap, int reqWidth, int reqHeight) {

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float scaleWidth;
        float scaleHeight;

        // The branch below keeps the smaller factor for both axes, so the result fits the box
        // without distortion. Example: an 800x600 source into 400x400 gives 0.5 and 0.667; both
        // become 0.5 and the result is 400x300.
        scaleWidth = ((float) reqWidth) / w;
        scaleHeight = ((float) reqHeight) / h;

        //check which is gretaer thn get its scale if again scaled wdth exceeds screen size
        //good for cmpletely visible image
        if (scaleWidth < scaleHeight) {
            scaleHeight = scaleWidth;
        } else {
            scaleWidth = scaleHeight;
        }


        //create matrix obj
        Matrix matrix = new Matrix();

        //resize the bit map
        matrix.postScale(scaleWidth, scaleHeight);

        // recreate the new Bitmap
        resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, w,
                h, matrix, true);

        //recylce the bmp
        if (bitmap != resizedBitmap)
            bitmap.recycle();

        //call gc
        System.gc();

        return resizedBitmap;
    }

    /**
     * Decodes an encoded image from bytes. No EXIF is read here, so the result is never rotated.
     */
    public static Bitmap getResizedBitmapFromBytes(byte[] bytes, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds pass only fills outWidth and outHeight. The same options object carries
        // RGB_565 (2 bytes per pixel, no alpha) into the real decode below.
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        // Bytes that cannot be decoded give null here, and the width read below then throws.
        Bitmap compressedBitmap = BitmapFactory.decodeByteArray(bytes, 0,
                bytes.length, options);

        //get width
        int w = compressedBitmap.getWidth();

        //get height
        int h = compressedBitmap.getHeight();

        //scale width
        //also taken care that if height of one image which is max thn another height will b calculatd using w2
        //cross multiplicatio - w1/w2=h1/h2 or h1=h1*(w1/w2)
        float scaleWidth;
        float scaleHeight;

        scaleWidth = ((float) reqWidth) / w;
        scaleHeight = ((float) reqHeight) / h;

        //check which is gretaer thn get its scale if again scaled wdth exceeds screen size
        //good for cmpletely visible image
        if (scaleWidth < scaleHeight) {
            scaleHeight = scaleWidth;
        } else {
            scaleWidth = scaleHeight;
        }


        //create matrix obj
        Matrix matrix = new Matrix();

        //resize the bit map
        matrix.postScale(scaleWidth, scaleHeight);

        //rotate the image
        matrix.postRotate(0);

        // recreate the new Bitmap
        resizedBitmap = Bitmap.createBitmap(compressedBitmap, 0, 0, w,
                h, matrix, true);

        if (compressedBitmap != null)
            try {
                compressedBitmap.isRecycled();
            } catch (Exception e) {
                e.printStackTrace();
            }

        //call gc
        System.gc();

        return resizedBitmap;
    }

    /**
     * Decodes a file and sizes it to fit the request, allowing for its EXIF rotation. Then it
     * applies that rotation and recycles the intermediate decode.
     */
    public static Bitmap getResizedBitmapFromImagePath(String imagepath, int reqWidth, int reqHeight) {


        //get orientation info from exif interface
        int attribute = 0;
        try {
            ExifInterface exif = new ExifInterface(imagepath);
            attribute = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        }


        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeFile(imagepath, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqHeight, reqWidth);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        // A file that cannot be decoded gives null here, and the width read below then throws.
        Bitmap compressedBitmap = BitmapFactory.decodeFile(imagepath, options);

        //get width
        int w = compressedBitmap.getWidth();

        //get height
        int h = compressedBitmap.getHeight();

        //scale width
        //also taken care that if height of one image which is max thn another height will b calculatd using w2
        //cross multiplicatio - w1/w2=h1/h2 or h1=h1*(w1/w2)
        float scaleWidth, scaleHeight;

        // Scaling runs before rotation, so for a 90 or 270 degree image the output width comes
        // from the source height, and the ratios are crossed. Example: a 600x800 source tagged
        // ROTATE_90 with a 800x400 request gives 800/800 = 1.0 and 400/600 = 0.667. Both become
        // 0.667, and the rotated result is about 533x400. The default branch also catches every
        // other orientation value.
        switch (attribute) {
            case ExifInterface.ORIENTATION_NORMAL:
            case ExifInterface.ORIENTATION_UNDEFINED:
            case ExifInterface.ORIENTATION_ROTATE_180:
                scaleWidth = ((float) reqWidth) / w;
                scaleHeight = ((float) reqHeight) / h;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
            case ExifInterface.ORIENTATION_ROTATE_270:
            default:
                scaleWidth = ((float) reqWidth) / h;
                scaleHeight = ((float) reqHeight) / w;
                break;

        }

        //check which is gretaer thn get its scale if again scaled wdth exceeds screen size
        //good for cmpletely visible image
        if (scaleWidth < scaleHeight) {
            scaleHeight = scaleWidth;
        } else {
            scaleWidth = scaleHeight;
        }

        //create matrix obj
        Matrix matrix = new Matrix();

        //resize the bit map
        //here width and height are inter changed as bmp is rotated
        matrix.postScale(scaleWidth, scaleHeight);

        //rotate based on exif info
        switch (attribute) {
            // Orientation values with no case here leave the matrix unrotated.
            case ExifInterface.ORIENTATION_NORMAL:
            case ExifInterface.ORIENTATION_UNDEFINED:
                matrix.postRotate(0);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                break;
        }

        // recreate the new Bitmap
        resizedBitmap = Bitmap.createBitmap(compressedBitmap, 0, 0, w,
                h, matrix, true);

        //recylce the bmp
        if (compressedBitmap != resizedBitmap)
            compressedBitmap.recycle();

        //call gc
        System.gc();

        return resizedBitmap;
    }


    /**
     * Same steps as getResizedBitmapFromImagePath, but the result is shown in img. Returns its
     * final width and height, already swapped for 90 and 270 degree images.
     */
    public int[] displayResizedBitmap(String imagepath, int reqWidth, int reqHeight, ImageView img) {

        //get orientation info from exif interface
        int attribute = 0;
        try {
            ExifInterface exif = new ExifInterface(imagepath);
            attribute = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        }


        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeFile(imagepath, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqHeight, reqWidth);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        Bitmap compressedBitmap = BitmapFactory.decodeFile(imagepath, options);

        //get width
        int w = compressedBitmap.getWidth();

        //get height
        int h = compressedBitmap.getHeight();


        // Logs the requested size against the sampled decode size, before any scaling.
        Log.d("getResizedBitmap", "w :" + reqWidth + "h :" + reqHeight + "w 1 :" + w + "h 1" + h);


        //scale width
        //also taken care that if height of one image which is max thn another height will b calculatd using w2
        //cross multiplicatio - w1/w2=h1/h2 or h1=h1*(w1/w2)
        float scaleWidth, scaleHeight;

        switch (attribute) {
            case ExifInterface.ORIENTATION_NORMAL:
            case ExifInterface.ORIENTATION_UNDEFINED:
            case ExifInterface.ORIENTATION_ROTATE_180:
                scaleWidth = ((float) reqWidth) / w;
                scaleHeight = ((float) reqHeight) / h;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
            case ExifInterface.ORIENTATION_ROTATE_270:
            default:
                scaleWidth = ((float) reqWidth) / h;
                scaleHeight = ((float) reqHeight) / w;
                break;

        }

        //check which is gretaer thn get its scale if again scaled wdth exceeds screen size
        //good for cmpletely visible image
        if (scaleWidth < scaleHeight) {
            scaleHeight = scaleWidth;
        } else {
            scaleWidth = scaleHeight;
        }

        //create matrix obj
        Matrix matrix = new Matrix();

        //resize the bit map
        //here width and height are inter changed as bmp is rotated
        matrix.postScale(scaleWidth, scaleHeight);

        //rotate based on exif info
        switch (attribute) {
            case ExifInterface.ORIENTATION_NORMAL:
            case ExifInterface.ORIENTATION_UNDEFINED:
                matrix.postRotate(0);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                break;
        }


        // recreate the new Bitmap
        resizedBitmap = null;
        // The field was cleared just above, so the previous result is not held by this class while
        // this allocation runs.
        resizedBitmap = Bitmap.createBitmap(compressedBitmap, 0, 0, w,
                h, matrix, true);

        // The view receives the new bitmap. The one recycled below is only the intermediate
        // decode.
        img.setImageBitmap(resizedBitmap);
        Log.i("TAG_Resize bmp", "imageWidth :" + w + "imageHeight :" + h);
        Log.i("TAG_Resize bmp", "imageWidth :" + resizedBitmap.getWidth() + "imageHeight :" + resizedBitmap.getHeight());

        //recycle the bmp
        if (compressedBitmap != resizedBitmap)
            compressedBitmap.recycle();

        //call gc
        System.gc();

        // Width and height of the displayed bitmap, after scaling and rotation.
        return new int[]{resizedBitmap.getWidth(), resizedBitmap.getHeight()};
    }

    /**
     * Byte-array variant for a view. No EXIF rotation is applied, and the returned array holds the
     * size of the bitmap set on img.
     */
    public int[] getResizedBitmap(byte[] bytes, int reqWidth, int reqHeight, ImageView img) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        Bitmap compressedBitmap = BitmapFactory.decodeByteArray(bytes, 0,
                bytes.length, options);

        //get width
        int w = compressedBitmap.getWidth();

        //get height
        int h = compressedBitmap.getHeight();

        //scale width
        //also taken care that if height of one image which is max thn another height will b calculatd using w2
        //cross multiplicatio - w1/w2=h1/h2 or h1=h1*(w1/w2)
        float scaleWidth;
        float scaleHeight;

        scaleWidth = ((float) reqWidth) / w;
        scaleHeight = ((float) reqHeight) / h;

        //check which is gretaer thn get its scale if again scaled wdth exceeds screen size
        //good for cmpletely visible image
        if (scaleWidth < scaleHeight) {
            scaleHeight = scaleWidth;
        } else {
            scaleWidth = scaleHeight;
        }


        //create matrix obj
        Matrix matrix = new Matrix();

        //resize the bit map
        matrix.postScale(scaleWidth, scaleHeight);

        //rotate the image
        matrix.postRotate(0);

        //because of memory issue bmp is made
        resizedBitmap = null;
        resizedBitmap = Bitmap.createBitmap(compressedBitmap, 0, 0, w,
                h, matrix, true);

        // Read before the bitmap is handed to the view.
        int[] dimensions = {resizedBitmap.getWidth(), resizedBitmap.getHeight()};

        img.setImageBitmap(resizedBitmap);

        if (compressedBitmap != null)
            compressedBitmap.isRecycled();

        //call gc
        System.gc();

        return dimensions;
    }

    /**
     * Instance counterpart of getResizedBitmapFromImagePath; it also writes the shared static
     * field.
     */
    public Bitmap getResizedBitmap(String imagepath, int reqWidth, int reqHeight) {

        //get orientation info from exif interface
        int attribute = 0;
        try {
            ExifInterface exif = new ExifInterface(imagepath);
            attribute = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        }


        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeFile(imagepath, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqHeight, reqWidth);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        Bitmap compressedBitmap = BitmapFactory.decodeFile(imagepath, options);

        //get width
        int w = compressedBitmap.getWidth();

        //get height
        int h = compressedBitmap.getHeight();

        //scale width
        //also taken care that if height of one image which is max thn another height will b calculatd using w2
        //cross multiplicatio - w1/w2=h1/h2 or h1=h1*(w1/w2)
        float scaleWidth, scaleHeight;

        switch (attribute) {
            case ExifInterface.ORIENTATION_NORMAL:
            case ExifInterface.ORIENTATION_UNDEFINED:
            case ExifInterface.ORIENTATION_ROTATE_180:
                scaleWidth = ((float) reqWidth) / w;
                scaleHeight = ((float) reqHeight) / h;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
            case ExifInterface.ORIENTATION_ROTATE_270:
            default:
                scaleWidth = ((float) reqWidth) / h;
                scaleHeight = ((float) reqHeight) / w;
                break;

        }

        //check which is gretaer thn get its scale if again scaled wdth exceeds screen size
        //good for cmpletely visible image
        if (scaleWidth < scaleHeight) {
            scaleHeight = scaleWidth;
        } else {
            scaleWidth = scaleHeight;
        }

        //create matrix obj
        Matrix matrix = new Matrix();

        //resize the bit map
        //here width and height are inter changed as bmp is rotated
        matrix.postScale(scaleWidth, scaleHeight);

        //rotate based on exif info
        switch (attribute) {
            case ExifInterface.ORIENTATION_NORMAL:
            case ExifInterface.ORIENTATION_UNDEFINED:
                matrix.postRotate(0);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                break;
        }

        // recreate the new Bitmap
        resizedBitmap = Bitmap.createBitmap(compressedBitmap, 0, 0, w,
                h, matrix, true);

        //recylce the bmp
        if (compressedBitmap != resizedBitmap)
            compressedBitmap.recycle();

        //call gc
        System.gc();

        return resizedBitmap;
    }

    /**
     * Any failure here, including an undecodable file or a null view, is caught and gives null
     * instead of an array. No EXIF rotation is applied.
     */
    public int[] getResizedBitmap(String imagepath, int reqWidth, int reqHeight, ImageView img) {
        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            BitmapFactory.decodeFile(imagepath, options);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqHeight, reqWidth);
            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;

            Bitmap compressedBitmap = BitmapFactory.decodeFile(imagepath, options);

            //get width
            int w = compressedBitmap.getWidth();

            //get height
            int h = compressedBitmap.getHeight();


            //scale width
            //also taken care that if height of one image which is max thn another height will b calculatd using w2
            //cross multiplicatio - w1/w2=h1/h2 or h1=h1*(w1/w2)
            float scaleWidth;
            float scaleHeight;

            scaleWidth = ((float) reqWidth) / w;
            scaleHeight = ((float) reqHeight) / h;

            //check which is gretaer thn get its scale if again scaled wdth exceeds screen size
            //good for cmpletely visible image
            if (scaleWidth < scaleHeight) {
                scaleHeight = scaleWidth;
            } else {
                scaleWidth = scaleHeight;
            }


            //create matrix obj
            Matrix matrix = new Matrix();

            //resize the bit map
            matrix.postScale(scaleWidth, scaleHeight);

            //rotate the image
            matrix.postRotate(0);

            // recreate the new Bitmap
            resizedBitmap = Bitmap.createBitmap(compressedBitmap, 0, 0, w,
                    h, matrix, true);


            //out the dimensions
            int[] dimesions = {resizedBitmap.getWidth(), resizedBitmap.getHeight()};

            //set the image to the view
            img.setImageBitmap(resizedBitmap);

            //recylce the bmp
            if (compressedBitmap != resizedBitmap)
                compressedBitmap.recycle();

            //call gc
            System.gc();

            return dimesions;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Works like getResizedBitmapFromImagePath with one extra step. When isFrontCam is 0, the
     * scaled image is mirrored left to right before the rotation.
     */
    public static Bitmap getResizedBitmap(String imagepath, int reqWidth, int reqHeight, int isFrontCam) {

        //get orientation info from exif interface
        int attribute = 0;
        try {
            ExifInterface exif = new ExifInterface(imagepath);
            attribute = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        }


        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeFile(imagepath, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqHeight, reqWidth);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        Bitmap compressedBitmap = BitmapFactory.decodeFile(imagepath, options);

        //get width
        int w = compressedBitmap.getWidth();

        //get height
        int h = compressedBitmap.getHeight();

        //scale width
        //also taken care that if height of one image which is max thn another height will b calculatd using w2
        //cross multiplicatio - w1/w2=h1/h2 or h1=h1*(w1/w2)
        float scaleWidth, scaleHeight;
        switch (attribute) {
            case ExifInterface.ORIENTATION_NORMAL:
            case ExifInterface.ORIENTATION_UNDEFINED:
            case ExifInterface.ORIENTATION_ROTATE_180:
                scaleWidth = ((float) reqWidth) / w;
                scaleHeight = ((float) reqHeight) / h;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
            case ExifInterface.ORIENTATION_ROTATE_270:
            default:
                scaleWidth = ((float) reqWidth) / h;
                scaleHeight = ((float) reqHeight) / w;
                break;

        }

        //check which is gretaer thn get its scale if again scaled wdth exceeds screen size
        //good for cmpletely visible image
        if (scaleWidth < scaleHeight) {
            scaleHeight = scaleWidth;
        } else {
            scaleWidth = scaleHeight;
        }

        //get the degrees to rotate the image based on orientation from exif interface
        int degreesToRotate = 0;
        // Orientation values other than the four listed leave degreesToRotate at 0.
        switch (attribute) {
            case ExifInterface.ORIENTATION_NORMAL:
            case ExifInterface.ORIENTATION_UNDEFINED:
                degreesToRotate = 0;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                degreesToRotate = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degreesToRotate = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degreesToRotate = 270;
                break;
        }


        //create matrix obj
        Matrix matrix = new Matrix();

        //resize the bit map
        //here width and height are inter changed as bmp is rotated
        matrix.postScale(scaleWidth, scaleHeight);

        //if camera is front cam then invert camera image and correct the degrees to be rotated correctly

        if (isFrontCam == 0) {

            //invert the image
            matrix.postScale(-1, 1);

            //modify degrees to rotate based on inversion
            switch (degreesToRotate) {
                // After the mirror, 90 and 270 swap and 180 becomes 0. Any other value passes
                // through unchanged.
                case 0:
                    break;
                case 180:
                    degreesToRotate = 0;
                    break;
                case 90:
                    degreesToRotate = 270;
                    break;
                case 270:
                    degreesToRotate = 90;
                    break;
            }

        }

        //rotate the image
        matrix.postRotate(degreesToRotate);

        // recreate the new Bitmap
        resizedBitmap = Bitmap.createBitmap(compressedBitmap, 0, 0, w,
                h, matrix, true);

        //recylce the bmp
        if (compressedBitmap != resizedBitmap)
            compressedBitmap.recycle();

        //call gc
        System.gc();

        return resizedBitmap;
    }
}
