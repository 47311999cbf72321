/*
 * Opens the camera preview screen in one of two ways. One launch returns its result to the calling
 * activity's onActivityResult with the caller's request code. The other is a plain launch from any
 * Context, with no result.
 */
package app.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.gallaza.gallazaSdk.UI.MainActivity.CameraPreviewActivity;

public class CameraLauncher {

    public static void startCameraForResult(Activity activity, int requestCode){
        activity.startActivityForResult(new Intent(activity,CameraPreviewActivity.class),requestCode);
    }

    public static void startCamera(Context activity){
        activity.startActivity(new Intent(activity,CameraPreviewActivity.class));
    }

}
