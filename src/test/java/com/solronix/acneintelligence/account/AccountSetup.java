package com.solronix.acneintelligence.account;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solronix.acneintelligence.AppDriver;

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

import javax.imageio.ImageIO;

import torveren.CommonClasses.SharedPreferenceUtils;

/**
 * Test setup through the backend stand-in's own endpoints (no camera): an account, optionally one analysis and a
 * paid subscription, and the stored login the splash signs in with.
 */
final class AccountSetup {

    static final String PASSWORD = "Secret123";

    private final AppDriver driver;
    private final String session;

    AccountSetup(AppDriver driver) {
        this.driver = driver;
        session = JsonParser.parseString(request("POST", "createCustomerSession", "{}"))
                .getAsJsonObject().get("SessionID").getAsString();
    }

    AccountSetup register(String email) {
        JsonObject account = new JsonObject();
        account.addProperty("Email", email);
        account.addProperty("LoginTypeID", 1);
        account.addProperty("Password", PASSWORD);
        request("POST", "RegisterUser", account.toString());
        return this;
    }

    /** One analysed photo: the user then has a consultation history. */
    AccountSetup analyse(String email) {
        JsonObject upload = new JsonObject();
        upload.addProperty("EmailID", email);
        upload.addProperty("ImageBase64String", Base64.getEncoder().encodeToString(photo()));
        int imageId = JsonParser.parseString(request("POST", "UploadBaseImage", upload.toString()))
                .getAsJsonObject().get("ImageId").getAsInt();
        while (!request("GET", "GetImageAnalysisStatusProgress/" + imageId, null).equals("10")) {
            Thread.yield();
        }
        request("POST", "GetAnalysisResults", "{\"ImageID\":" + imageId + "}");
        return this;
    }

    /** A paid subscription (the test's billing pays), so the app treats the user as one with an order. */
    AccountSetup subscribe(String email) {
        driver.server.setBilling((who, amount) -> true);
        String order = "{\"email\":\"" + email + "\",\"productIdsList\":[\"101\",\"104\"],\"billingSameAsShipping\":true,"
                + "\"shippingAddress\":{\"firstName\":\"Ann\",\"lastName\":\"Lee\",\"addressLine1\":\"1 Main St\",\"city\":\"Austin\","
                + "\"country\":\"US\",\"state\":\"TX\",\"zipCode\":\"73301\",\"phoneNumber\":\"5125550100\"},"
                + "\"creditCardDetails\":{\"cardNumber\":\"4111111111111111\",\"nameOnCard\":\"Ann Lee\",\"expiryDate\":\"1240\",\"cvv\":\"123\"}}";
        request("POST", "subscribeUser", order);
        driver.server.setBilling(null);
        return this;
    }

    static void storeLogin(String email, String password, int loginType) {
        SharedPreferenceUtils.setSharedPreferenceValue(AppDriver.app(), "email_id", email);
        SharedPreferenceUtils.setSharedPreferenceValue(AppDriver.app(), "password", password);
        SharedPreferenceUtils.setSharedPreferenceValue(AppDriver.app(), "login_type_id", loginType);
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

    private String request(String method, String op, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(driver.server.baseUrl() + op).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("SessionID", session == null ? "" : session);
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
