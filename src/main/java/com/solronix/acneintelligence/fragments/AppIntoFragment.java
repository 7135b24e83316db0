/*
 * Runs an onboarding carousel in which two view flippers, one for text and one for images, move
 * together on swipes or arrow taps. A dot list and an "n of N" label follow the current page. The
 * get-started button appears only on the last page and asks the hosting activity, through the
 * listener set in onAttach, to open the sign-up screen. The sign-in area asks for the welcome
 * screen instead. Setup waits for onActivityCreated because it reads views from the layout built
 * in onCreateView.
 */
package com.solronix.acneintelligence.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import torveren.CommonClasses.Utils;

import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.activities.LoginActivity;
import com.solronix.acneintelligence.adapters.AppIntroDotAdapter;
import com.solronix.acneintelligence.adapters.OnSwipeTouchListener;
import com.solronix.acneintelligence.fragmentInterfaces.LoginFragmentListener;

public class AppIntoFragment extends Fragment {
    Context hostContext;
    private ViewGroup rootView;
    private ViewFlipper introViewFlipper;

    private ImageView nextScreenImg, previousScreenImg;
    private TextView statusText;
    private ViewFlipper imageViewFlipper;
    private RecyclerView introRecyclerView;
    private LinearLayoutManager introLinearLayoutManager;
    private AppIntroDotAdapter introImageCountAdapter;
    private Button getStartedButton;
    private LoginFragmentListener loginFragmentListener;
    private RelativeLayout signInRl;

    private void init() {
        hostContext = getActivity();
        introViewFlipper = (ViewFlipper) rootView.findViewById(R.id.intro_view_flipper);
        imageViewFlipper = (ViewFlipper) rootView.findViewById(R.id.image_view_flipper);
        introRecyclerView = (RecyclerView) rootView.findViewById(R.id.intro_image_count_recycler_view);
        introLinearLayoutManager = new LinearLayoutManager(hostContext);
        introLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        introRecyclerView.setLayoutManager(introLinearLayoutManager);
        // The dot count comes from the text flipper's children. The dots, the label and both
        // flippers stay aligned only if the image flipper holds the same number of pages.
        introImageCountAdapter = new AppIntroDotAdapter(hostContext, introViewFlipper.getChildCount());
        introRecyclerView.setAdapter(introImageCountAdapter);

        statusText = (TextView) rootView.findViewById(R.id.status_text);
        nextScreenImg = (ImageView) rootView.findViewById(R.id.next_screen_img);
        previousScreenImg = (ImageView) rootView.findViewById(R.id.previous_screen_img);
        // A left swipe moves forward and a right swipe moves back; vertical swipes do nothing.
        // Both flippers share this one listener, so a swipe on either area moves both.
        OnSwipeTouchListener onSwipeTouchListener = new OnSwipeTouchListener(hostContext) {
            @Override
            public void onSwipeTop() {
            }

            @Override
            public void onSwipeRight() {
                swipeToRightFlipper();
            }

            @Override
            public void onSwipeLeft() {
                swipeToLeftFlipper();
            }

            @Override
            public void onSwipeBottom() {
            }

        };
        introViewFlipper.setOnTouchListener(onSwipeTouchListener);
        imageViewFlipper.setOnTouchListener(onSwipeTouchListener);

        // The page index is zero-based, so the first page reads "1 of N".
        statusText.setText((introViewFlipper.getDisplayedChild() + 1) + " of " + introViewFlipper.getChildCount());

        nextScreenImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeToLeftFlipper();
            }
        });
        previousScreenImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeToRightFlipper();
            }
        });
        getStartedButton = (Button) rootView.findViewById(R.id.get_started_btn);
        getStartedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginFragmentListener.changeScreen(LoginActivity.LoginScreens.SIGN_UP,null);
            }
        });
        // Hidden at first; swipeToLeftFlipper and swipeToRightFlipper show it once the last page
        // is displayed.
        getStartedButton.setVisibility(View.INVISIBLE);
        signInRl = (RelativeLayout) rootView.findViewById(R.id.sign_in_RL);
        signInRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginFragmentListener.changeScreen(LoginActivity.LoginScreens.WELCOME,null);
            }
        });
    }

    public static AppIntoFragment newInstance() {
        AppIntoFragment fragment = new AppIntoFragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() instanceof LoginFragmentListener) {
            loginFragmentListener = (LoginFragmentListener) getActivity();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.app_intro, container, false);
        return rootView;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only asks the runtime to collect garbage; nothing is released here by hand.
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the activity reference kept as the listener.
        if (loginFragmentListener != null) {
            loginFragmentListener = null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Advances one page unless it is already on the last. Extra forward swipes on the last page
     * change no page but still re-run the visibility checks. With 3 pages, moving from index 1 to
     * 2 sets the label to "3 of 3", shows the get-started button, hides the next arrow and keeps
     * the previous arrow visible.
     */
    public void swipeToLeftFlipper() {
        Utils.setForewordAnim(hostContext, introViewFlipper);
        Utils.setForewordAnim(hostContext, imageViewFlipper);
        // The bound is checked on the text flipper only; the image flipper follows it step for
        // step.
        if (introViewFlipper.getDisplayedChild() != introViewFlipper.getChildCount() - 1) {
            introViewFlipper.showNext();
            imageViewFlipper.showNext();
            statusText.setText((introViewFlipper.getDisplayedChild() + 1) + " of " + introViewFlipper.getChildCount());
            introImageCountAdapter.selectByPosition(introViewFlipper.getDisplayedChild());
        }

        if (introViewFlipper.getDisplayedChild() == introViewFlipper.getChildCount() - 1) {
            getStartedButton.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the arrow's space in the layout, while the previous arrow below uses
            // GONE and gives its space up.
            nextScreenImg.setVisibility(View.INVISIBLE);
        } else {
            getStartedButton.setVisibility(View.INVISIBLE);
            nextScreenImg.setVisibility(View.VISIBLE);
            introRecyclerView.setVisibility(View.VISIBLE);
        }
        if (introViewFlipper.getDisplayedChild() == 0) {
            previousScreenImg.setVisibility(View.GONE);
        } else {
            previousScreenImg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Steps back one page unless it is on the first, then applies the same visibility rules. With
     * 3 pages, moving from index 1 to 0 sets the label to "1 of 3", hides the get-started button,
     * shows the next arrow and removes the previous arrow.
     */
    public void swipeToRightFlipper() {
        Utils.setBackwordAnim(hostContext, introViewFlipper);
        Utils.setBackwordAnim(hostContext, imageViewFlipper);
        if (introViewFlipper.getDisplayedChild() != 0) {
            introViewFlipper.showPrevious();
            imageViewFlipper.showPrevious();
            statusText.setText((introViewFlipper.getDisplayedChild() + 1) + " of " + introViewFlipper.getChildCount());
            introImageCountAdapter.selectByPosition(introViewFlipper.getDisplayedChild());
        }
        if (introViewFlipper.getDisplayedChild() != introViewFlipper.getChildCount() - 1) {
            getStartedButton.setVisibility(View.INVISIBLE);
            nextScreenImg.setVisibility(View.VISIBLE);
            introRecyclerView.setVisibility(View.VISIBLE);
        } else {
            getStartedButton.setVisibility(View.VISIBLE);
            nextScreenImg.setVisibility(View.INVISIBLE);
        }
        if (introViewFlipper.getDisplayedChild() == 0) {
            previousScreenImg.setVisibility(View.GONE);
        } else {
            previousScreenImg.setVisibility(View.VISIBLE);
        }

    }


}
