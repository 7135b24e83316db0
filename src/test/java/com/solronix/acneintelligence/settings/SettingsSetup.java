package com.solronix.acneintelligence.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import torveren.CommonClasses.SharedPreferenceUtils;

/**
 * Test setup without the camera: a user registered on the backend stand-in through its HTTP endpoints, with one
 * analysis and (for ordered users) a paid subscription; then the login is stored in the app's prefs, so the splash
 * signs in by itself. Also small steps the settings tests share.
 */
final class SettingsSetup {

    static final String PASSWORD = "Secret123";

    private SettingsSetup() {
    }

    /** Registers email and runs one analysis: the user has a consultation and no order. */
    static void userWithAnalysis(AppDriver driver, String email) {
        analysed(driver, email);
        storeLogin(email);
    }

    /** As userWithAnalysis, then subscribes to the recommended routine, shipped to Austin, TX, paid by the test. */
    static void orderedUser(AppDriver driver, String email) {
        String[] sessionAndResult = analysed(driver, email);
        String session = sessionAndResult[0];
        JsonObject result = JsonParser.parseString(sessionAndResult[1]).getAsJsonObject();
        Set<String> ids = new LinkedHashSet<>();
        for (String time : new String[]{"morningProducts", "eveningProducts"}) {
            for (JsonElement product : result.getAsJsonArray(time)) {
                ids.add(product.getAsJsonObject().get("product_id").getAsString());
            }
        }
        JsonArray list = new JsonArray();
        for (String id : ids) {
            list.add(id);
        }
        JsonObject shipping = new JsonObject();
        shipping.addProperty("firstName", "Ann");
        shipping.addProperty("lastName", "Lee");
        shipping.addProperty("addressLine1", "12 Oak St");
        shipping.addProperty("addressLine2", "");
        shipping.addProperty("city", "Austin");
        shipping.addProperty("state", "TX");
        shipping.addProperty("country", "US");
        shipping.addProperty("zipCode", "78701");
        shipping.addProperty("phoneNumber", "5125550100");
        shipping.addProperty("email", email);
        JsonObject purchase = new JsonObject();
        purchase.addProperty("email", email);
        purchase.addProperty("imageID", result.get("imageId").getAsInt());
        purchase.add("productIdsList", list);
        purchase.add("shippingAddress", shipping);
        purchase.addProperty("billingSameAsShipping", true);
        post(driver, "CalculateOrderTotal", session, purchase.toString());
        JsonObject card = new JsonObject();
        card.addProperty("cardNumber", "4111111111111111");
        card.addProperty("nameOnCard", "Ann Lee");
        card.addProperty("expiryDate", "1239");
        card.addProperty("cvv", "123");
        purchase.add("creditCardDetails", card);
        driver.server.setBilling((who, amount) -> true);
        post(driver, "subscribeUser", session, purchase.toString());
        driver.server.setBilling(null);
        storeLogin(email);
    }

    private static void storeLogin(String email) {
        SharedPreferenceUtils.setSharedPreferenceValue(AppDriver.app(), "email_id", email);
        SharedPreferenceUtils.setSharedPreferenceValue(AppDriver.app(), "password", PASSWORD);
        SharedPreferenceUtils.setSharedPreferenceValue(AppDriver.app(), "login_type_id", 1);
    }

    /** Launches from the splash (signing in with the stored login) and opens the Settings tab. */
    static void launchToSettings(AppDriver driver) {
        driver.launch();
        openSettings(driver);
    }

    /** Taps the Settings tab of Home's bottom bar. */
    static void openSettings(AppDriver driver) {
        BottomNavigationView navigation = driver.top().findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.navigation_settings);
        driver.settle();
    }

    /** Closes the app and launches it again: the splash makes a new session and signs in with the stored login. */
    static void relaunch(AppDriver driver) {
        driver.top().finish();
        driver.launch();
    }

    static String text(AppDriver driver, int id) {
        return ((android.widget.TextView) driver.top().findViewById(id)).getText().toString();
    }

    static String string(int id) {
        return AppDriver.app().getString(id);
    }

    /** Picks the item at position in the showing list picker (StatePickerDialog). */
    static void pick(AppDriver driver, int position) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, position, position);
        driver.settle();
    }

    static boolean dialogShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    static void type(AppDriver driver, int id, String text) {
        EditText field = driver.top().findViewById(id);
        field.requestFocus();
        field.setText(text);
        driver.settle();
    }

    /** Moves the focus away from the last field typed into, as a tap elsewhere does. */
    static void leave(AppDriver driver, int id) {
        View view = driver.top().findViewById(id);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    static String error(AppDriver driver, int textInputLayoutId) {
        CharSequence error = ((com.google.android.material.textfield.TextInputLayout) driver.top().findViewById(textInputLayoutId)).getError();
        return error == null ? null : error.toString();
    }

    /** Presses a button of the showing dialog (android.app or androidx AlertDialog). */
    static void press(AppDriver driver, int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((AlertDialog) dialog).getButton(which).performClick();
        }
        driver.settle();
    }

    /** Clicks a view of the showing custom dialog. */
    static void clickDialogButton(AppDriver driver, int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        driver.settle();
    }

    static void ok(AppDriver driver) {
        press(driver, DialogInterface.BUTTON_POSITIVE);
    }

    private static String[] analysed(AppDriver driver, String email) {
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
        String imageId = JsonParser.parseString(post(driver, "UploadBaseImage", session, upload.toString()))
                .getAsJsonObject().get("ImageId").getAsString();
        String status = "";
        while (!status.equals("10")) {
            status = request(driver, "GET", "GetImageAnalysisStatusProgress/" + imageId, session, null);
        }
        return new String[]{session, post(driver, "GetAnalysisResults", session, "{\"ImageID\":" + imageId + "}")};
    }

    private static byte[] photo() {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(224, 180, 150));
        g.fillRect(0, 0, 64, 64);
        g.setColor(new Color(200, 40, 40));
        g.fillOval(10, 10, 14, 14);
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
