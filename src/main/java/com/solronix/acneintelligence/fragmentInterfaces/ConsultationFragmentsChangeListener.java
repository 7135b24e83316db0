/*
 * Callbacks from consultation fragments to their host: switching among
 * ConsultationActivity.Screens, upload and completion events, answered questions, and errors
 * tagged with a request number.
 */
package com.solronix.acneintelligence.fragmentInterfaces;

import com.solronix.acneintelligence.activities.ConsultationActivity;

public interface ConsultationFragmentsChangeListener {

    void changeScreen(ConsultationActivity.Screens screen);

    public void onUploadClicked();

    void onConsultationCompleted();

    void onQuestionsAnswered();

    void onError(int requestNo);


}
