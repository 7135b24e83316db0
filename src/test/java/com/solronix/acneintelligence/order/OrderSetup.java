package com.solronix.acneintelligence.order;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solronix.acneintelligence.AppDriver;
import com.solronix.acneintelligence.R;

import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import torveren.CommonClasses.SharedPreferenceUtils;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test setup without the camera: registers a user on the backend stand-in and runs one analysis through its
 * endpoints, then stores that login in the app's prefs so the splash signs in by itself. Also the steps the
 * order tests share on the app's screens (typing, the pickers, dialog buttons).
 */
final class OrderSetup {

    static final String PASSWORD = "Secret123";

    private OrderSetup() {
    }

    /** Registers email, uploads a photo and fetches its result; the user then has one consultation and no order. */
    static void userWithAnalysis(AppDriver driver, String email) {
        String session = JsonParser.parseString(post(driver, "createCustomerSession", "", "{}"))
                .getAsJsonObject().get("SessionID").getAsString();
        JsonObject account = new JsonObject();
        account.addProperty("Email", email);
        account.addProperty("LoginTypeID", 1);
        account.addProperty("Password", PASSWORD);
        post(driver, "RegisterUser", session, account.toString());
        JsonObject upload = new JsonObject();
        upload.addProperty("EmailID", email);
        upload.addProperty("ImageBase64String", Base64.getEncoder().encodeToString(photo()));
        int imageId = JsonParser.parseString(post(driver, "UploadBaseImage", session, upload.toString()))
                .getAsJsonObject().get("ImageId").getAsInt();
        String status = "";
        for (int poll = 0; poll < 10 && !status.equals("10"); poll++) {
            status = request(driver, "GET", "GetImageAnalysisStatusProgress/" + imageId, session, null);
        }
        post(driver, "GetAnalysisResults", session, "{\"ImageID\":" + imageId + "}");
        SharedPreferenceUtils.setSharedPreferenceValue(AppDriver.app(), "email_id", email);
        SharedPreferenceUtils.setSharedPreferenceValue(AppDriver.app(), "password", PASSWORD);
        SharedPreferenceUtils.setSharedPreferenceValue(AppDriver.app(), "login_type_id", 1);
    }

    /** From the splash with the stored login: "take a session?" No, then Results' "start subscription". */
    static void openOrderSummary(AppDriver driver) {
        driver.launch();
        dialogButton(driver, DialogInterface.BUTTON_NEGATIVE);
        driver.click(R.id.start_subscription_btn);
    }

    /** Fills the shipping form with a Texas address, country and state picked from the stand-in's lists. */
    static void fillShipping(AppDriver driver) {
        type(driver, R.id.first_name, "Jane");
        type(driver, R.id.last_name, "Doe");
        type(driver, R.id.addr1, "1 Main Street");
        type(driver, R.id.city, "Austin");
        pick(driver, R.id.country_et, "United States");
        pick(driver, R.id.state, "Texas");
        type(driver, R.id.zipcode, "73301");
        type(driver, R.id.phone, "5125550100");
    }

    /** Card number, holder, expiry through the month/year picker (its default, a future month), CVV. */
    static void fillCard(AppDriver driver, String number) {
        type(driver, R.id.card_number, number);
        type(driver, R.id.card_holder_name, "Jane Doe");
        driver.click(R.id.exp_date);
        dialogButton(driver, DialogInterface.BUTTON_POSITIVE);
        type(driver, R.id.cvv, "123");
    }

    /** Taps the expiry field and sets month and year on the MonthYearPickerDialog, then OK. */
    static void pickExpiry(AppDriver driver, int month, int year) {
        driver.click(R.id.exp_date);
        List<NumberPicker> pickers = new ArrayList<>();
        findPickers(ShadowDialog.getLatestDialog().getWindow().getDecorView(), pickers);
        pickers.get(0).setValue(month);
        pickers.get(1).setValue(year);
        dialogButton(driver, DialogInterface.BUTTON_POSITIVE);
    }

    private static void findPickers(View view, List<NumberPicker> found) {
        if (view instanceof NumberPicker) {
            found.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findPickers(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    static void type(AppDriver driver, int id, String text) {
        ((EditText) driver.top().findViewById(id)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String textOf(AppDriver driver, int id) {
        return ((EditText) driver.top().findViewById(id)).getText().toString();
    }

    /** Taps the field and picks the item in the StatePickerDialog list it opens. */
    static void pick(AppDriver driver, int id, String item) {
        driver.click(id);
        ListView list = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (item.equals(String.valueOf(adapter.getItem(i)))) {
                list.performItemClick(null, i, i);
                driver.settle();
                return;
            }
        }
        throw new AssertionError("no " + item + " in the picker");
    }

    /** Taps a button of the dialog on top (platform or AndroidX AlertDialog). */
    static void dialogButton(AppDriver driver, int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        }
        driver.settle();
    }

    private static byte[] photo() {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(224, 180, 150));
        g.fillRect(0, 0, 64, 64);
        g.setColor(new Color(200, 40, 40));
        g.fillOval(10, 10, 12, 12);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static String post(AppDriver driver, String op, String session, String body) {
        return request(driver, "POST", op, session, body);
    }

    private static String request(AppDriver driver, String method, String op, String session, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(driver.server.baseUrl() + op).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("SessionID", session);
            if (body != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            if (c.getResponseCode() != 200) {
                throw new IllegalStateException(op + " answered " + c.getResponseCode());
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
