/*
 * Drives the app under Robolectric to check the routine screen in two account states. A user with
 * a consultation but no order reaches the results and opens the routine. The test then compares
 * the morning and evening product lists, the step count and the first morning product's catalogue
 * panes with the consultation JSON that consult returned. After the order is put off, it checks
 * that the Routine tab shows the empty-order placeholder. A user who subscribes before the login
 * is seeded lands on the Routine tab with the ordered products and no back button.
 */
package com.solronix.acneintelligence.results;

import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solronix.acneintelligence.AppDriver;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.StandInUser;
import com.solronix.acneintelligence.fragments.AnalysisResultsFragment;
import com.solronix.acneintelligence.fragments.CurrentAnalysisFragment;
import com.solronix.acneintelligence.fragments.RoutineFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The routine screen, with the recommended routine before an order and the current one after it. */
@RunWith(RobolectricTestRunner.class)
public class RoutineTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own driver.
     */
    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        // Runs after every test, whether it passed or failed.
        driver.stop();
    }

    @Test
    public void withoutAnOrderTheRoutineIsTheRecommendedOne() {
        StandInUser user = new StandInUser(driver, "routine@example.com");
        // The returned JSON is where every expected name, count and catalogue id below comes from.
        JsonObject latest = user.consult(0.1);
        user.seedLogin();
        // Dismisses the session prompt with No, closes the intro dialog and waits out the results
        // screen's delayed steps.
        Screens.launchToResults(driver);

        driver.click(R.id.view_routine_rl_layout);
        // driver.screen() is the failure message, so a wrong screen is described in the report.
        assertTrue(driver.screen(), driver.topFragment() instanceof RoutineFragment);
        assertEquals(driver.top().getString(R.string.your_routine), driver.text(R.id.toolbar_title));
        // rows puts null for a row that is not laid out, so this also requires every morning row
        // to be bound on screen.
        assertEquals(names(latest, "morningProducts"), Screens.rows(driver, R.id.mrng_recycler_view, R.id.routine_product_name_text));
        // The label is the array size followed by " steps", so three morning products give "3
        // steps".
        assertEquals(latest.getAsJsonArray("morningProducts").size() + " steps", driver.text(R.id.morning_steps_count_txt));
        // the first morning product's ingredients and other content from the catalogue, each in its own pane
        JsonObject first = StandInUser.product(latest.getAsJsonArray("morningProducts").get(0).getAsJsonObject().get("product_id").getAsString());
        TabLayout details = Screens.view(driver, R.id.product_tab_layout_product_routine);
        // Tab 1 is checked against ingredients and tab 2 against other content; settle lets the
        // tab switch finish before the rows are read.
        details.getTabAt(1).select();
        driver.settle();
        // Each pane is a list with a single row that holds the whole catalogue string, hence the
        // one-item list.
        assertEquals(List.of(first.get("product_ingredients").getAsString()), Screens.rows(driver, R.id.ingredients_recycler_view, R.id.terms_content_text));
        details.getTabAt(2).select();
        driver.settle();
        assertEquals(List.of(first.get("product_other_content").getAsString()), Screens.rows(driver, R.id.other_recycler_view, R.id.terms_content_text));
        driver.click(R.id.evng_rtn_ll);
        // The evening list shows only after its header is clicked, so its visibility is checked
        // before its rows are compared.
        assertEquals(View.VISIBLE, Screens.view(driver, R.id.evng_recycler_view).getVisibility());
        assertEquals(names(latest, "eveningProducts"), Screens.rows(driver, R.id.evng_recycler_view, R.id.routine_product_name_text));
        // On this path the back button is shown and returns to the results; after an order it is
        // hidden, as the second test checks.
        driver.click(R.id.back_button_LL_routine);
        assertTrue(driver.screen(), driver.topFragment() instanceof AnalysisResultsFragment);

        // the Routine tab keeps the routine for users with an order
        driver.click(R.id.finish_order_later_txt);
        driver.tab(R.id.navigation_routine);
        assertEquals(View.VISIBLE, Screens.view(driver, R.id.routine_empty_order_later_include).getVisibility());
        assertEquals(View.GONE, Screens.view(driver, R.id.routine_include).getVisibility());
        driver.click(R.id.continue_with_order_btn);
        assertTrue(driver.screen(), driver.topFragment() instanceof CurrentAnalysisFragment);
    }

    @Test
    public void afterAnOrderTheRoutineTabShowsTheCurrentRoutine() {
        StandInUser user = new StandInUser(driver, "routine-ordered@example.com");
        JsonObject ordered = user.consult(0.1);
        // Subscribing before the login is seeded gives this user an order, the case where the tab
        // shows the routine itself.
        user.subscribe();
        user.seedLogin();
        // A plain launch, since no session prompt or intro dialog is dismissed here.
        driver.launch();

        driver.tab(R.id.navigation_routine);
        assertTrue(driver.screen(), driver.topFragment() instanceof RoutineFragment);
        // This title resource differs from the first test's your_routine, which tells the two
        // modes apart.
        assertEquals(driver.top().getString(R.string.your_skin_rotine), driver.text(R.id.toolbar_title));
        assertEquals(names(ordered, "morningProducts"), Screens.rows(driver, R.id.mrng_recycler_view, R.id.routine_product_name_text));
        assertEquals(View.GONE, Screens.view(driver, R.id.back_button_LL_routine).getVisibility());
    }

    /**
     * Collects product_name from each element of the named array, in array order, to match the
     * order rows reads the list in.
     */
    private static List<String> names(JsonObject result, String time) {
        List<String> names = new ArrayList<>();
        for (JsonElement product : result.getAsJsonArray(time)) {
            names.add(product.getAsJsonObject().get("product_name").getAsString());
        }
        return names;
    }
}
