/*
 * Shows the photo from a capture, or from a failed analysis, scaled to the screen in a single
 * ImageView. Arguments carry a success flag with either a BTBPCaptureResult or an AnalysisFailure
 * plus camera facing. init takes the image path and facing from whichever is present, resizes the
 * file through BitmapUtils and displays it. A missing image path is reported as
 * ERROR_IMAGE_DATA_NOT_FOUND through the host's listener. onDestroy recycles the resized bitmap.
 */
package com.solronix.acneintelligence.fragments;

import Models.AnalysisFailure;
import Models.BTBPCaptureResult;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import torveren.CommonClasses.BitmapUtils;

import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.fragmentInterfaces.ConsultationFragmentsChangeListener;

import org.elrilin.torveren.camera.BTBPCamera;

public class PreviewFragment extends Fragment {

    private Context context;
    private ViewGroup rootView;
    private ImageView photoPreview;

    private static final String IS_SUCCESS = "isSuccess";
    private static final String CAPTURE_RESULT = "captureResult";
    private static final String CAPTURE_FAILURE = "captureFailure";
    private static final String CAMERA_FACING_VALUE = "cameraFacing";

    private String imagePath;
    private BTBPCaptureResult captureResult;
    private boolean isSuccess;
    private BitmapUtils bitmapUtils;
    /**
     * Defaults to the back camera, then is replaced from the arguments on failure or from the
     * capture result on success.
     */
    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private Bitmap currentResizedBitmapIm;
    private ConsultationFragmentsChangeListener consultationFragmentsChangeListener;
    private AnalysisFailure analysisFailure = null;

    public PreviewFragment() {
        // Required empty public constructor
    }

    /**
     * Sets no arguments, so the caller must supply the IS_SUCCESS and result keys through
     * setArguments before commit, or onCreate takes its no-arguments branch.
     */
    public static PreviewFragment newInstance() {
        return new PreviewFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach has already run by this point, so the listener may be set if the host
        // implements it.
        if(getArguments() != null) {
            isSuccess = getArguments().getBoolean(IS_SUCCESS);
            if (isSuccess) {
                captureResult = (BTBPCaptureResult) getArguments().getSerializable(CAPTURE_RESULT);
            } else {
                analysisFailure = (AnalysisFailure) getArguments().getSerializable(CAPTURE_FAILURE);
                cameraFacing = getArguments().getInt(CAMERA_FACING_VALUE);
            }
        } else {
            // Without a listener the error is dropped and the fragment still goes on to inflate an
            // empty preview.
            if (consultationFragmentsChangeListener != null) {
                consultationFragmentsChangeListener.onError(BTBPCamera.ERROR_IMAGE_DATA_NOT_FOUND);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.preview, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    private void init() {
        context = getActivity();
        bitmapUtils = new BitmapUtils();
        photoPreview = (ImageView) rootView.findViewById(R.id.preview_image);
        DisplayMetrics metrics = null;

        // A failure takes precedence. Without either result there is nothing to show.
        if (analysisFailure != null) {
                // On failure the facing read from the arguments is kept, since the failure object
                // supplies only the path.
                imagePath = analysisFailure.getImagePath();
        } else if (captureResult != null) {
            imagePath = captureResult.getImagePath();
            cameraFacing = captureResult.getCameraFacing();
        } else {
            // With neither object present the preview stays empty and no error is reported here.
            return;
        }

        if (imagePath != null) {
            metrics = new DisplayMetrics();
            // The screen's full pixel size is the target for the resize, with the facing passed
            // through as well.
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;

            currentResizedBitmapIm = BitmapUtils.getResizedBitmap(imagePath, width, height, cameraFacing);
            photoPreview.setImageBitmap(currentResizedBitmapIm);
        } else {
            // Unlike onCreate, this path calls the listener without a null check.
            consultationFragmentsChangeListener.onError(BTBPCamera.ERROR_IMAGE_DATA_NOT_FOUND);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() instanceof ConsultationFragmentsChangeListener) {
            this.consultationFragmentsChangeListener = (ConsultationFragmentsChangeListener) getActivity();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (consultationFragmentsChangeListener != null) {
            consultationFragmentsChangeListener = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Checks isRecycled first so a bitmap already released elsewhere is not recycled twice;
        // this is safe here because the view is being torn down.
        if (currentResizedBitmapIm != null && !currentResizedBitmapIm.isRecycled()) {
            currentResizedBitmapIm.recycle();
        }
        if (bitmapUtils != null) {
            bitmapUtils = null;
        }
        System.gc();
        Runtime.getRuntime().gc();
    }
}
