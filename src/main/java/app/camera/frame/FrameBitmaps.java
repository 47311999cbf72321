/*
 * Turns camera output into bitmaps. cropPhoto rotates a captured photo upright, mirrors face
 * photos, and crops other photos to a rectangle given in camera-view coordinates.
 * decodeYuvToBitmap converts an NV21 preview frame to a bitmap by way of a JPEG, and
 * BitmapFrameProcessor calls it with each requested frame's size. calculateInSampleSize picks the
 * power-of-two downsampling used in that decode.
 */
package app.camera.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.support.annotation.NonNull;

import com.gallaza.idenfysdk.core.models.documentTypeData.UploadDocumentPhotoType;
import com.gallaza.idenfysdk.core.ui.uihelpers.CameraViewSize;

import io.fotoapparat.result.BitmapPhoto;

import java.io.ByteArrayOutputStream;

public class FrameBitmaps {
    /**
     * A photo with zero rotation is returned as is, with no mirror and no crop. On every other
     * path the result is the rotated bitmap, cropped only when the type is not a face photo.
     */
    public static Bitmap cropPhoto(@NonNull BitmapPhoto bitmapPhoto,
                                   CameraViewSize cameraViewSize, RectF rawRect,
                                   @NonNull UploadDocumentPhotoType uploadDocumentPhotoType) {

        Bitmap resultBitmap;
        int rotationDegrees;
        Bitmap fullBitmap = bitmapPhoto.bitmap;

        if ((rotationDegrees = bitmapPhoto.rotationDegrees) != 0) {
            Matrix matrix = new Matrix();
            // Rotating by 360 minus the stored angle turns the image back, e.g. a photo stored at
            // 90 degrees is rotated by 270.
            matrix.postRotate(360 - rotationDegrees);

            if (uploadDocumentPhotoType == UploadDocumentPhotoType.FACE_PHOTO) {
                // Applied after the rotation, so face photos end up upright and flipped left to
                // right.
                matrix.postScale(-1, 1);
            }

            resultBitmap = Bitmap.createBitmap(fullBitmap, 0, 0, fullBitmap.getWidth(),
                    fullBitmap.getHeight(), matrix, true);
        } else {
            return fullBitmap;
        }

        final int bitmapWidth = resultBitmap.getWidth();
        final int bitmapHeight = resultBitmap.getHeight();
        Bitmap croppedBitmap;

        if (uploadDocumentPhotoType != UploadDocumentPhotoType.FACE_PHOTO) {

            // Scale factors between the camera view and the rotated bitmap
            double widthScale = (double) cameraViewSize.width / bitmapWidth;
            // Dividing view coordinates by these ratios maps them into bitmap pixels, e.g. a view
            // 1080 wide over a bitmap 2160 wide gives 0.5, so a left edge of 100 becomes 200.
            double heightScale = (double) cameraViewSize.height / bitmapHeight;

            try {
                croppedBitmap = Bitmap.createBitmap(resultBitmap,
                        (int) (rawRect.left / widthScale),
                        (int) (rawRect.top / heightScale),
                        (int) (rawRect.width() / widthScale),
                        (int) (rawRect.height() / heightScale));
            } catch (IllegalArgumentException exception) {
                // A rectangle reaching past the bitmap, or one with zero size, makes createBitmap
                // throw, so the whole rotated bitmap is returned instead.
                return resultBitmap;
            }

            return croppedBitmap;

        } else {
            return resultBitmap;
        }

    }

    public static Bitmap decodeYuvToBitmap(byte[] frameBytes, int width, int height, Context context) {
        YuvImage yuvImage = new YuvImage(frameBytes, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        yuvImage.compressToJpeg(new Rect(0, 0, width, height), 100, out);
        byte[] imageBytes = out.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode fills only outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
        // The JPEG was encoded at the same width and height that are passed as the target, so the
        // bounds equal the target and the factor stays 1.
        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Doubles the factor while half the image, divided by it, still covers the target,
            // e.g. 4000x3000 toward 1000x750 goes 1, 2, 4 and stops at 4, giving a 1000x750
            // decode.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
}
