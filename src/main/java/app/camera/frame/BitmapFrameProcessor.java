package app.camera.frame;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import io.fotoapparat.preview.Frame;
import io.fotoapparat.preview.FrameProcessor;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Decodes one preview frame into a Bitmap for each pending request. The pending flag, callback and
 * activity are static, so they are shared by every instance, and the most recently constructed
 * instance's activity is the one used.
 */
public class BitmapFrameProcessor implements FrameProcessor {

    private static boolean capturePending = false;
    private static WeakReference<FragmentActivity> activityRef;

    @Nullable
    private static BitmapCallback bitmapCallback;
    private AtomicBoolean processing = new AtomicBoolean();

    public BitmapFrameProcessor(FragmentActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void process(@NonNull Frame frame) {
        // Frames arriving with no pending request, or after the activity has been collected, are
        // not decoded.
        if (activityRef.get() != null && capturePending) {
            Bitmap bitmap = FrameBitmaps.decodeYuvToBitmap(frame.getImage(), frame.getSize().width,
                    frame.getSize().height, activityRef.get());


            if (bitmapCallback != null) {
                bitmapCallback.onBitmap(
                        bitmap,
                        frame.getRotation(),
                        ""
                );
                // Cleared so each request is answered at most once.
                bitmapCallback = null;
            }
            // Cleared by the frame that answers it, so a request made while another frame passes
            // through here is kept for the next one.
            capturePending = false;
        }

        processing.set(false);
    }

    /**
     * Call this whenever A new Bitmap is needed.
     *
     */
    public void requestBitmap(BitmapFrameProcessor.BitmapCallback callback) {
        // A request is ignored while processing is set, and the earlier callback is kept.
        if (!processing.get()) {
            bitmapCallback = callback;
            capturePending = true;
        }
    }

    /**
     * interface for callback when a new Bitmap is ready
     */
    public interface BitmapCallback {
        void onBitmap(Bitmap bitmap, int rotation, String filePath);
    }
}
