package com.solronix.acneintelligence.results;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solronix.acneintelligence.AppDriver;
import com.solronix.acneintelligence.R;

import java.util.ArrayList;
import java.util.List;

/** Steps through the app's own screens that the results tests share. */
final class Screens {

    private Screens() {
    }

    /** From the launcher with a seeded login of a user with history and no order: "take a session?" No, then "Got it". */
    static void launchToResults(AppDriver driver) {
        driver.launch();
        driver.dialogButton(DialogInterface.BUTTON_NEGATIVE);
        driver.clickInDialog(R.id.get_started_btn);
        // the screen's own delayed steps: the player starts 400 ms, the pager is sized 200 ms after the screen opens
        driver.waitFor(1000);
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T view(AppDriver driver, int id) {
        return (T) driver.top().findViewById(id);
    }

    /** The text of one view of each row a list shows, in list order (null for a row not laid out). */
    static List<String> rows(AppDriver driver, int listId, int textId) {
        RecyclerView list = view(driver, listId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            texts.add(row == null ? null : ((TextView) row.itemView.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /**
     * Whether the view comes to show a decoded photo (Glide loads on its own threads) within a few seconds, not the
     * 24-pixel placeholder or error icon.
     */
    static boolean showsPicture(AppDriver driver, ImageView image) {
        for (int i = 0; i < 50 && !isPhoto(image); i++) {
            driver.waitFor(100);
        }
        return isPhoto(image);
    }

    private static boolean isPhoto(ImageView image) {
        return image.getDrawable() instanceof BitmapDrawable && image.getDrawable().getIntrinsicWidth() > 24;
    }
}
