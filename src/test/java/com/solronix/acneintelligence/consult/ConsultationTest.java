package com.solronix.acneintelligence.consult;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import com.solronix.acneintelligence.AppDriver;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.StandInUser;
import com.solronix.acneintelligence.fragments.AnalysisResultsFragment;
import com.solronix.acneintelligence.fragments.PermissionsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import Models.Option;
import Models.Question;
import org.elrilin.torveren.camera.AutoCaptureFragment;
import torveren.CommonClasses.StaticValues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The consultation (with its gallery path), from the launch of a signed-in first-time user. The
 * gallery button shows only when StaticValues.isGallery is set; nothing in the app sets it (off by default), so the
 * test switches it on, as a build that offers the gallery would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFaceDetector.class, qualifiers = "w360dp-h740dp-xxhdpi")
public class ConsultationTest {

    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() {
        ConsultSetup.x86Device();
        ConsultSetup.newProcess();
        StaticValues.isGallery = true;
        // Eyes 0.27 of the width apart pass the size check: for the 480x640 photo, (2.5 x 0.27
        // W)^2 over W x 640/480 W gives 0.4556 x 0.75 = 0.34, above the 0.20 needed.
        ShadowFaceDetector.eyesDistanceShare = 0.27f;
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void aPictureFromTheGalleryGoesThroughQuestionsAndAnalysisToTheResults() {
        new StandInUser(driver, "consult@example.com").seedLogin();
        Activity consult = driver.launch();
        // screen() names the top activity and its top fragment.
        assertEquals("a first-time user is sent to the consultation", "ConsultationActivity / PermissionsFragment", driver.screen());

        ConsultSetup.tap(driver, R.id.camera_permission_layout);
        ConsultSetup.answerPermissions(driver, true);
        // With the camera granted, the app stays on the permission screen for the location step.
        assertTrue(driver.topFragment() instanceof PermissionsFragment);
        ConsultSetup.tap(driver, R.id.location_permission_layout);
        ConsultSetup.answerPermissions(driver, false);
        // A refused location still lets the consultation go on to the capture screen.
        assertTrue(driver.screen(), driver.topFragment() instanceof AutoCaptureFragment);
        // Gives the fragment 300 ms after its surface appears; a non-null camera device means the
        // app opened the camera itself.
        assertNotNull("the capture screen opens the camera", ConsultSetup.openCamera(driver, consult));

        // Fails unless the button is shown, as tap checks before clicking.
        ConsultSetup.tap(driver, R.id.got_it_btn);
        ConsultSetup.pickFromGallery(driver, ConsultSetup.facePhoto(1));
        assertEquals("ConsultationActivity / PreviewFragment", driver.screen());
        assertTrue(driver.visibleTexts().contains(consult.getString(R.string.looking_good)));
        assertTrue(consult.findViewById(R.id.retake_layout_ll).isShown());

        ConsultSetup.tap(driver, R.id.accept_layout_ll);
        // Ticks are read before Next is tapped: option 1 replaces option 0 on a single-choice
        // question.
        assertEquals("[false, true, false, false]", answer(consult, 0, 1).toString()); // single choice
        // Second question: option 0 only.
        answer(consult, 0);
        // On the third question the third tap is refused, because at most two options may be
        // ticked.
        assertEquals("[true, true, false, false]", answer(consult, 0, 1, 2).toString()); // at most two
        assertTrue(driver.visibleTexts().contains(consult.getString(R.string.analyzing_msg)));
        // Alpha 1 means the analysing text is fully shown, not fading in.
        assertEquals(1f, consult.findViewById(R.id.analysis_txt).getAlpha(), 0f);

        // Polls for at most 20 x 500 ms = 10 s of driver time, stopping as soon as the
        // consultation finishes.
        for (int i = 0; i < 20 && !consult.isFinishing(); i++) {
            driver.waitFor(500);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(consult).getResultCode());
        driver.returnResult(consult);
        assertTrue(driver.screen(), driver.topFragment() instanceof AnalysisResultsFragment);
        assertTrue(driver.visibleTexts().contains("Your results"));
        // Signed in again afterwards: the new login holds the analysis and the answers sent with it.
        assertEquals(1, StaticValues.loginResponse.getConsultationHistory().size());
        // Traces the taps: the first question at position 1 gives Q1O2, the second at position 0
        // gives Q2O1, and the third keeps positions 0 and 1, giving Q3O1 and Q3O2. The TreeSet
        // sorts them.
        assertEquals("[Q1O2, Q2O1, Q3O1, Q3O2]", selectedAnswers().toString());
    }

    /** Taps the options at these positions of the question on screen and then its button; returns the ticks it showed. */
    private List<Boolean> answer(Activity consult, int... positions) {
        ViewFlipper questions = consult.findViewById(R.id.question_view_flipper);
        // Only the flipper's current child holds the question on screen.
        RecyclerView options = questions.getCurrentView().findViewById(R.id.options_recycler_view);
        for (int position : positions) {
            // Positions are child indices of the RecyclerView, so they count only rows that are
            // laid out.
            options.getChildAt(position).performClick();
        }
        // Settles before reading, so the checkboxes show what the clicks did.
        driver.settle();
        List<Boolean> ticks = new ArrayList<>();
        for (int i = 0; i < options.getChildCount(); i++) {
            ticks.add(((CheckBox) options.getChildAt(i).findViewById(R.id.option_check_box)).isChecked());
        }
        // Next is tapped only after the ticks are read, since it moves the flipper on.
        ConsultSetup.tap(driver, R.id.next_button);
        return ticks;
    }

    private static Set<String> selectedAnswers() {
        // A sorted set makes the string independent of the order of the questions and options.
        Set<String> selected = new TreeSet<>();
        for (Question question : StaticValues.loginResponse.getQuestions()) {
            for (Option option : question.getOptions()) {
                if (option.isSelected()) {
                    selected.add(option.getOptionID());
                }
            }
        }
        return selected;
    }
}
