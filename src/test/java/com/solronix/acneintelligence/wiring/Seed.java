package com.solronix.acneintelligence.wiring;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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
import java.util.LinkedHashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import torveren.CommonClasses.SharedPreferenceUtils;

/**
 * Puts a user on the backend stand-in through its HTTP endpoints, as the app would call them (registered; with one
 * analysis; with a paid subscription), then stores the login in the app's prefs so the splash signs in by itself.
 */
final class Seed {

    static final String PASSWORD = "Secret123";

    private final AppDriver driver;
    private final String email;
    private final String session;
    private int imageId;

    Seed(AppDriver driver, String email) {
        this.driver = driver;
        this.email = email;
        session = JsonParser.parseString(request("POST", "createCustomerSession", "{}")).getAsJsonObject()
                .get("SessionID").getAsString();
        JsonObject account = new JsonObject();
        account.addProperty("Email", email);
        account.addProperty("LoginTypeID", 1);
        account.addProperty("Password", PASSWORD);
        request("POST", "RegisterUser", account.toString());
        SharedPreferenceUtils.setSharedPreferenceValue(AppDriver.app(), "email_id", email);
        SharedPreferenceUtils.setSharedPreferenceValue(AppDriver.app(), "password", PASSWORD);
        SharedPreferenceUtils.setSharedPreferenceValue(AppDriver.app(), "login_type_id", 1);
    }

    /** Uploads a photo and waits for its analysis. */
    Seed analysed() {
        JsonObject upload = new JsonObject();
        upload.addProperty("EmailID", email);
        upload.addProperty("ImageBase64String", Base64.getEncoder().encodeToString(photo()));
        imageId = JsonParser.parseString(request("POST", "UploadBaseImage", upload.toString())).getAsJsonObject()
                .get("ImageId").getAsInt();
        while (!request("GET", "GetImageAnalysisStatusProgress/" + imageId, null).equals("10")) {
            sleep();
        }
        request("POST", "GetAnalysisResults", "{\"ImageID\":" + imageId + "}");
        return this;
    }

    /** Subscribes to the analysis' routine, shipped to Austin, TX, with a card; billing pays. */
    Seed ordered() {
        JsonObject result = JsonParser.parseString(request("POST", "GetAnalysisResults", "{\"ImageID\":" + imageId + "}"))
                .getAsJsonObject();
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
        JsonObject purchase = new JsonObject();
        purchase.addProperty("email", email);
        purchase.addProperty("imageID", imageId);
        purchase.add("productIdsList", list);
        purchase.add("shippingAddress", JsonParser.parseString("{\"firstName\":\"Ann\",\"lastName\":\"Lee\","
                + "\"addressLine1\":\"12 Oak St\",\"addressLine2\":\"\",\"city\":\"Austin\",\"state\":\"TX\","
                + "\"country\":\"US\",\"zipCode\":\"78701\",\"phoneNumber\":\"5125550100\"}"));
        purchase.addProperty("billingSameAsShipping", true);
        purchase.add("creditCardDetails", JsonParser.parseString("{\"cardNumber\":\"4111111111111111\","
                + "\"nameOnCard\":\"Ann Lee\",\"expiryDate\":\"1239\",\"cvv\":\"123\",\"cardType\":\"\"}"));
        driver.server.setBilling((who, amount) -> true);
        request("POST", "subscribeUser", purchase.toString());
        driver.server.setBilling(null);
        return this;
    }

    /** The user as the next login returns it. */
    JsonObject login() {
        return JsonParser.parseString(request("POST", "LoginUser",
                "{\"Email\":\"" + email + "\",\"LoginTypeID\":1,\"Password\":\"" + PASSWORD + "\"}")).getAsJsonObject();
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

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
