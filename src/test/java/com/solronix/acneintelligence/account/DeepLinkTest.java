/*
 * Opens the app through VIEW intents, either a link or a custom action with extras, and checks
 * which screen the splash routes to. open wraps a URI in an ACTION_VIEW intent for driver.open.
 * signedInUserWithAnAnalysis prepares a user with an analysis and a stored login before the link
 * arrives. The tests assert the top activity or fragment, the tracking values copied into
 * StaticValues, and the URL the tracking WebView last loaded.
 */
package com.solronix.acneintelligence.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.StandInUser;
import com.solronix.acneintelligence.activities.ConsultationActivity;
import com.solronix.acneintelligence.activities.HomeActivity;
import com.solronix.acneintelligence.activities.ProductActivity;
import com.solronix.acneintelligence.fragments.AnalysisResultsFragment;
import com.solronix.acneintelligence.fragments.AppIntoFragment;
import com.solronix.acneintelligence.fragments.OrderSummaryFragment;
import com.solronix.acneintelligence.fragments.OrderSummaryUpsellFragment;
import com.solronix.acneintelligence.fragments.PaymentMethodFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import torveren.CommonClasses.StaticValues;

import static com.solronix.acneintelligence.AppDriver.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Links into the app, routed by the splash screen. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest extends AccountTestBase {

    private void open(String uri) {
        driver.open(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    private void signedInUserWithAnAnalysis(String email) {
        // The user gets an analysis and a stored login, so the links meant for signed-in users
        // have someone to open for.
        new StandInUser(driver, email).analysed().seedLogin();
    }

    @Test
    public void productLinkOpensTheProductPageAndKeepsTheTrackingParameters() {
        // Carries a product code in the path and three query parameters. The assertions expect
        // click_id in clickId, utm_campaign in campaign and couponCode in promocodeApplied.
        open("https://acneintelligence.example/products/0103?click_id=hit-1&utm_campaign=spring&couponCode=CLEAR10");
        assertTrue(driver.screen(), driver.top() instanceof ProductActivity);
        assertTrue(driver.visibleTexts().toString(), driver.visibleTexts().contains("Benzoyl Peroxide Gel 2.5%"));
        assertEquals("hit-1", StaticValues.clickId);
        assertEquals("spring", StaticValues.campaign);
        assertEquals("CLEAR10", StaticValues.promocodeApplied);
    }

    @Test
    public void resultsLinkWithTheCustomActionShowsTheResultsAndLoadsTheTrackingPage() {
        signedInUserWithAnAnalysis("linked@example.com");
        // This is no URI: the custom action name carries the target and the tracking values as
        // extras.
        driver.open(new Intent("android.intent.action.VIEW.deeplink").putExtra("deep_link", "results")
                .putExtra("click_id", "hit-2").putExtra("utm_campaign", "fall"));
        assertTrue(driver.screen(), driver.topFragment() instanceof AnalysisResultsFragment);
        assertEquals("fall", StaticValues.campaign);
        WebView tracking = driver.top().findViewById(R.id.jumble_berry_web_view);
        // shadowOf gives the last URL the WebView was asked to load, here a page from the app's
        // assets.
        assertEquals("file:///android_asset/jumbleberry.html", shadowOf(tracking).getLastLoadedUrl());
    }

    @Test
    public void consultationLinkStartsTheConsultationInsteadOfAsking() {
        signedInUserWithAnAnalysis("consult@example.com");
        open("https://acneintelligence.example/open/consultation");
        assertTrue(driver.screen(), driver.top() instanceof ConsultationActivity);
        // Finishing the consultation uncovers HomeActivity, which shows the link started one
        // consultation on top of Home.
        driver.top().finish();
        assertTrue("started once: " + driver.screen(), driver.top() instanceof HomeActivity);

        // The link routes its own start only: a later launch asks again.
        driver.top().finish();
        // A plain launch without the link must show the take-session question again.
        driver.launch();
        assertTrue(driver.visibleTexts().toString(), driver.visibleTexts().contains(string(R.string.take_session_alert)));
    }

    @Test
    public void orderLinksOpenTheResultsOrTheOrderSummary() {
        signedInUserWithAnAnalysis("buyer@example.com");
        open("https://acneintelligence.example/open/order");
        // No order has been started for this user yet, so the order link falls back to the results
        // screen.
        assertTrue("no order begun yet: the results", driver.topFragment() instanceof AnalysisResultsFragment);

        open("https://acneintelligence.example/open/order_summary");
        // The expected fragment depends on the add-ons selected in the analysis result held in
        // StaticValues: non-null means the upsell summary, null the plain one.
        Class<?> summary = StaticValues.analysisResult.getSelectedAddons() != null ? OrderSummaryUpsellFragment.class : OrderSummaryFragment.class;
        assertEquals(driver.screen(), summary, driver.topFragment().getClass());
    }

    @Test
    public void addPaymentInfoLinkOpensThePaymentMethodsOfASubscriber() {
        // subscribe makes this user a subscriber, and the payment-info link is expected to open
        // payment methods for such a user.
        new StandInUser(driver, "payer@example.com").analysed().subscribe().seedLogin();
        open("https://acneintelligence.example/open/add_payment_info");
        assertTrue(driver.screen(), driver.topFragment() instanceof PaymentMethodFragment);
    }

    @Test
    public void linkForSignedInUsersOpensTheLoginScreenWhenNobodyIsSignedIn() {
        // Nobody is signed in, but the link still carries a click id.
        open("https://acneintelligence.example/open/order_summary?click_id=hit-3");
        assertTrue(driver.screen(), driver.topFragment() instanceof AppIntoFragment);
        // Opening the login screen creates a customer session on the server.
        assertTrue(serverLog().contains("POST createCustomerSession -> 200"));

        // Moves the main looper's clock ahead by five seconds, so work the screen posted with a
        // delay runs before the WebView is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        WebView tracking = driver.top().findViewById(R.id.jumble_berry_web_view);
        assertEquals("the lead page loads for the kept click id", "file:///android_asset/jumbleberry.html", shadowOf(tracking).getLastLoadedUrl());
    }
}
