// Stand-in for the document scanning module's screen, which is outside this code; see README.
// No served package detects documents: it films with the camera stand-in's back lens through the
// SDK's own frame processor and, once a frame is in, hands that picture upright to the activity's
// onDocumentPicture by itself. It hands on one picture each time it is shown, then stops its camera.
package com.gallaza.standin;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gallaza.idenfysdk.core.features.OnDocumentScanningFeatureListener;
import com.gallazaSdk.R;

import app.camera.frame.BitmapFrameProcessor;
import io.fotoapparat.Fotoapparat;
import io.fotoapparat.selector.LensPositionSelectorsKt;
import io.fotoapparat.selector.ResolutionSelectorsKt;
import io.fotoapparat.view.CameraView;

public class DocumentScanningFragment extends Fragment {

    private BitmapFrameProcessor frameProcessor;
    private Fotoapparat camera;

    private OnDocumentScanningFeatureListener listener() {
        return (OnDocumentScanningFeatureListener) requireActivity();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(requireContext());
        root.setBackgroundResource(R.color.gallazaCameraBackground);
        CameraView cameraView = new CameraView(requireContext(), null);
        root.addView(cameraView);
        TextView back = new TextView(requireContext());
        back.setText(R.string.back_text);
        back.setTextColor(getResources().getColor(R.color.gallazaWhite));
        back.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gallaza_back_arrow, 0, 0, 0);
        back.setOnClickListener(view -> listener().onDocScanningBackPressed(true));
        root.addView(back, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        frameProcessor = new BitmapFrameProcessor(requireActivity());
        camera = Fotoapparat.with(requireContext())
                .into(cameraView)
                .lensPosition(LensPositionSelectorsKt.back())
                .previewResolution(ResolutionSelectorsKt.highestResolution())
                .frameProcessor(frameProcessor)
                .build();
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Asked before the camera starts, so its first frame answers.
        frameProcessor.requestBitmap((bitmap, rotation, filePath) -> new Handler(Looper.getMainLooper()).post(() -> {
            camera.stop();
            if (!isAdded()) return;
            Matrix upright = new Matrix();
            upright.postRotate(360 - rotation);
            listener().onDocumentPicture(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), upright, true));
        }));
        camera.start();
    }

    @Override
    public void onStop() {
        camera.stop();
        super.onStop();
    }
}
