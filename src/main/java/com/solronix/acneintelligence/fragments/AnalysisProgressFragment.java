/*
 * Shows the captured face image with a moving scan line while an analysis runs, and first walks
 * the user through any questions that came with the login response. The hosting activity gets
 * callbacks through a listener set in onAttach: when the questions are finished, when the upload
 * should start and when the analysis completes. Setup runs in onActivityCreated, so both the view
 * from onCreateView and the arguments read in onCreate are ready. The answered-questions flag
 * lives in StaticValues. Once it is set, a later instance skips the questionnaire and goes
 * straight to the progress view and the upload callback.
 */
package com.solronix.acneintelligence.fragments;

import Models.BTBPCaptureResult;
import Models.LoginResponse;
import Models.Question;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import torveren.CommonClasses.BitmapUtils;
import torveren.CommonClasses.StaticValues;
import torveren.CommonClasses.Utils;

import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.adapters.CustomOptionsRecyclerAdapter;
import com.solronix.acneintelligence.fragmentInterfaces.ConsultationFragmentsChangeListener;

import org.elrilin.torveren.camera.BTBPCamera;

import java.util.ArrayList;
import java.util.Iterator;

public class AnalysisProgressFragment extends Fragment {


    /**
     * Argument keys: the IS_SUCCESS value decides whether onCreate reads the CAPTURE_RESULT entry
     * at all.
     */
    private final static String IS_SUCCESS = "isSuccess";
    private final static String CAPTURE_RESULT = "captureResult";
    private View lineAnimatorView;
    public int progress = 1;
    /**
     * Static, so every instance shares it; init replaces it with the login response's question
     * list whenever a login response exists.
     */
    public static ArrayList<Question> questionList = new ArrayList<>();
    private boolean isSuccess = false;
    private String imagePath;
    private ImageView displayImage;
    private Animation mAnimation;
    private ConsultationFragmentsChangeListener consultationFragmentsChangeListener;
    private Context context;
    private TextView analysisStatusText;
    private BTBPCaptureResult captureResult;
    private ViewGroup rootView;
    private CustomOptionsRecyclerAdapter optionsRecyclerAdapter;
    private LinearLayout progressLayout;
    private Button nextButton;
    private RecyclerView recyclerOptionsView;
    private Bitmap currentResizedBitmapIm;
    private BitmapUtils bitmapUtils;
    private ViewFlipper questionViewFlipper;
    private ViewFlipper tipsViewFlipper;
    private LinearLayout questionsContainer;
    private ViewGroup progressLL;
    /**
     * Passed to the resize helper together with the image path; stays 0 when no capture result was
     * supplied.
     */
    private int cameraFacing = 0;

    /**
     * Must run after onCreateView, because every view lookup goes through rootView, and after
     * onCreate, which fills captureResult.
     */
    private void init() {
        context = getActivity();
        bitmapUtils = new BitmapUtils();
        displayImage = (ImageView) rootView.findViewById(R.id.imagePreview);


        if (captureResult != null) {
            imagePath = captureResult.getImagePath();
            cameraFacing = captureResult.getCameraFacing();
        }
        // With no image path the preview stays empty, but the animation and questionnaire setup
        // below still run.
        if (imagePath != null && imagePath.length() > 0) {
            final DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;
            // Scaled to the screen's pixel width and height. The bitmap is kept in a field so
            // onDestroy can recycle it.
            currentResizedBitmapIm = BitmapUtils.getResizedBitmap(imagePath, width, height, cameraFacing);
            displayImage.setImageBitmap(currentResizedBitmapIm);
        }

        progressLL = (ViewGroup) rootView.findViewById(R.id.iv_image_container);
        lineAnimatorView = (View) rootView.findViewById(R.id.line_animator);
        // Moves the line only vertically, from 2% above the parent's top to 95% of its height. For
        // a 1000 px parent that is -20 px to 950 px, sweeping down in 5 s and back up again,
        // without end.
        mAnimation = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, -.02f, TranslateAnimation.RELATIVE_TO_PARENT,
                0.95f);
        mAnimation.setDuration(5000);
        mAnimation.setRepeatCount(TranslateAnimation.INFINITE);
        mAnimation.setRepeatMode(Animation.REVERSE);
        mAnimation.setInterpolator(new LinearInterpolator());
        analysisStatusText = (TextView) rootView.findViewById(R.id.analysis_status_txt);
        analysisStatusText.setText(context.getResources().getText(R.string.analyzing_msg));


        // A null question list from the response is replaced by an empty list on the next lines,
        // so setupQuestionnaire never gets null.
        if (StaticValues.loginResponse != null)
            questionList = (ArrayList<Question>) StaticValues.loginResponse.getQuestions();
        if (questionList == null)
            questionList = new ArrayList<Question>();

        setupQuestionnaire(questionList);
    }

    public static AnalysisProgressFragment newInstance() {
        AnalysisProgressFragment fragment = new AnalysisProgressFragment();
        return fragment;
    }

    /**
     * Builds one flipper page per question, then chooses between asking the questions and going
     * straight to the progress view. The next button walks through the pages and, on the last one,
     * hands over to the progress view.
     */
    private void setupQuestionnaire(final ArrayList<Question> questions) {
        questionsContainer = (LinearLayout) rootView.findViewById(R.id.question_container);
        progressLayout = (LinearLayout) rootView.findViewById(R.id.progress_layout);
        nextButton = (Button) rootView.findViewById(R.id.next_button);
        questionViewFlipper = (ViewFlipper) rootView.findViewById(R.id.question_view_flipper);
        tipsViewFlipper = (ViewFlipper) rootView.findViewById(R.id.tips_view_flipper);
        // A failure while building pages is only printed. Later pages may then be missing, but the
        // visibility logic below still runs.
        try {
            int i = 1;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            for (Question question : questions) {
                ViewGroup questionLayout = (ViewGroup) inflater.inflate(R.layout.layout_questionnair_layout, null);
                questionViewFlipper.addView(questionLayout);
                TextView questionsText = (TextView) questionLayout.findViewById(R.id.questions_txt);
                TextView questionDescriptionText = (TextView) questionLayout.findViewById(R.id.questions_description_text);
                if (question.getQuestionDescription() != null && !question.getQuestionDescription().isEmpty() && question.getQuestionDescription().length() > 0)
                    questionDescriptionText.setText(question.getQuestionDescription());
                else
                    questionDescriptionText.setVisibility(View.GONE);
                if (question.getQuestionHeading() != null && !question.getQuestionHeading().isEmpty() && question.getQuestionHeading().length() > 0)
                    questionsText.setText(question.getQuestionHeading());
                else
                    questionsText.setVisibility(View.GONE);
                recyclerOptionsView = (RecyclerView) questionLayout.findViewById(R.id.options_recycler_view);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerOptionsView.setLayoutManager(linearLayoutManager);
                // The index passed is zero-based, so the first question gets 0 and the second gets
                // 1, matching each page's position in the flipper. recyclerOptionsView and
                // optionsRecyclerAdapter are overwritten on each pass, so afterwards they refer to
                // the last question's list.
                optionsRecyclerAdapter = new CustomOptionsRecyclerAdapter(context, question.getOptions(), i - 1, question.getQuestionTypeID());

                recyclerOptionsView.setAdapter(optionsRecyclerAdapter);

                i = i + 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Questions are shown only when there is at least one and the global flag says they are
        // not yet answered. Otherwise the progress path runs at once and triggers the upload.
        if (questions != null && questions.size() >0 && !StaticValues.isQuestionsAnswered) {
            progressLayout.setVisibility(View.GONE);
            questionsContainer.setVisibility(View.VISIBLE);
            if (questionViewFlipper.getDisplayedChild() == questions.size() - 1) {
                if (questions.size() > 1)
                    nextButton.setText(context.getResources().getString(R.string.done));
            }
        } else {
            questionsContainer.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            lineAnimatorView.setAnimation(mAnimation);
            tipsViewFlipper.setFlipInterval(5000);
            Utils.setfadeOutAnim(context, tipsViewFlipper);
            tipsViewFlipper.startFlipping();
            // Set before calling onUploadClicked, so this instance and later ones treat the
            // questions as done. onQuestionsAnswered is not called on this path.
            StaticValues.isQuestionsAnswered = true;
            consultationFragmentsChangeListener.onUploadClicked();
        }
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.setForewordAnim(context, questionViewFlipper);

                // Compares the page index with the list size. With 3 questions, clicks on pages 0
                // and 1 advance, reaching page 2 relabels the button, and a click on page 2 leaves
                // the questionnaire.
                if (questionViewFlipper.getDisplayedChild() != questions.size() - 1) {
                    questionViewFlipper.showNext();
                    if (questionViewFlipper.getDisplayedChild() == questions.size() - 1) {
                        nextButton.setText(context.getResources().getString(R.string.continue_text));
                    }
                } else {
                    questionsContainer.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.VISIBLE);
                    lineAnimatorView.setAnimation(mAnimation);
                    tipsViewFlipper.setFlipInterval(5000);
                    tipsViewFlipper.startFlipping();
                    // The flag check keeps onQuestionsAnswered from firing more than once, while
                    // onUploadClicked is called every time this branch runs.
                    if (!StaticValues.isQuestionsAnswered) {
                        consultationFragmentsChangeListener.onQuestionsAnswered();
                        StaticValues.isQuestionsAnswered = true;
                    }
                    consultationFragmentsChangeListener.onUploadClicked();
                }


            }
        });

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() instanceof ConsultationFragmentsChangeListener) {
            consultationFragmentsChangeListener = (ConsultationFragmentsChangeListener) getActivity();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onAttach runs before onCreate, so the listener can already receive the error when no
        // arguments were supplied. When isSuccess is false, captureResult stays null and init
        // shows no image.
        if (getArguments() != null) {
            isSuccess = getArguments().getBoolean(IS_SUCCESS);
            if (isSuccess)
                captureResult = (BTBPCaptureResult) getArguments().getSerializable(CAPTURE_RESULT);
        } else {
            if (consultationFragmentsChangeListener != null)
                consultationFragmentsChangeListener.onError(BTBPCamera.ERROR_IMAGE_DATA_NOT_FOUND);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.analysis_progress, container, false);

        return rootView;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The isRecycled check keeps the bitmap from being recycled twice. After this, the runtime
        // is asked to collect garbage.
        if (currentResizedBitmapIm != null && !currentResizedBitmapIm.isRecycled()) {
            currentResizedBitmapIm.recycle();
        }
        if (bitmapUtils != null)
            bitmapUtils = null;
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference so the fragment stops holding it after detachment.
        if (consultationFragmentsChangeListener != null) {
            consultationFragmentsChangeListener = null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Depends on init having set context and analysisStatusText.
     */
    public void setAnalysisCompletedText() {
        analysisStatusText.setText(context.getResources().getText(R.string.analysis_completed_msg));
    }

    /**
     * Only the exact value 100 has an effect; any other value is ignored. The parameter shadows
     * the progress field, which stays unchanged.
     */
    public void updateProgress(int progress) {
        if (progress == 100) {
            setAnalysisCompletedText();
            consultationFragmentsChangeListener.onConsultationCompleted();
        }
    }


}
