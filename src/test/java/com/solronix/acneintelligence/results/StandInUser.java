package com.solronix.acneintelligence.results;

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
import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import backend.BackendServer;

import torveren.CommonClasses.SharedPreferenceUtils;

/**
 * Puts a user into the state the results jobs start from, through the backend stand-in's own endpoints (as the
 * app would call them): registered, with analysed photos, optionally with a paid order; then seeds the app's
 * stored login so the splash signs in as that user.
 */
final class StandInUser {

    static final String PASSWORD = "Secret123";

    final String email;
    private final BackendServer server;
    private final String baseUrl;
    private final String session;
    /** The analysis results, oldest first. */
    final List<JsonObject> results = new ArrayList<>();

    StandInUser(AppDriver driver, String email) {
        this.email = email;
        this.server = driver.server;
        this.baseUrl = server.baseUrl();
        this.session = post("createCustomerSession", new JsonObject(), "").getAsJsonObject().get("SessionID").getAsString();
        JsonObject register = new JsonObject();
        register.addProperty("Email", email);
        register.addProperty("LoginTypeID", 1);
        register.addProperty("Password", PASSWORD);
        post("RegisterUser", register, session);
    }

    /** As consult, with the photo taken at noon on the given day. */
    JsonObject consultOn(LocalDate day, double redShare) {
        server.setPhotoClock(Clock.fixed(day.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault()));
        try {
            return consult(redShare);
        } finally {
            server.setPhotoClock(null);
        }
    }

    /** Uploads a face-coloured photo with the given share of red spots, waits for the analysis, returns its result. */
    JsonObject consult(double redShare) {
        JsonObject upload = new JsonObject();
        upload.addProperty("EmailID", email);
        upload.addProperty("ImageBase64String", Base64.getEncoder().encodeToString(photo(redShare)));
        upload.addProperty("fileName", "face.jpg");
        int imageId = post("UploadBaseImage", upload, session).getAsJsonObject().get("ImageId").getAsInt();
        int status = 0;
        while (status < 10) {
            status = get("GetImageAnalysisStatusProgress/" + imageId).getAsInt();
        }
        JsonObject ask = new JsonObject();
        ask.addProperty("ImageID", imageId);
        JsonObject result = post("GetAnalysisResults", ask, session).getAsJsonObject();
        results.add(result);
        return result;
    }

    /** Places the first order (the latest result's routine) with a US address and a card; billing must pay. */
    void subscribe() {
        JsonObject latest = results.get(results.size() - 1);
        JsonObject address = new JsonObject();
        address.addProperty("firstName", "Dana");
        address.addProperty("lastName", "Reed");
        address.addProperty("addressLine1", "12 Elm Street");
        address.addProperty("city", "Austin");
        address.addProperty("state", "TX");
        address.addProperty("country", "US");
        address.addProperty("zipCode", "73301");
        address.addProperty("phoneNumber", "5125550100");
        JsonObject card = new JsonObject();
        card.addProperty("cardNumber", "4111111111111111");
        card.addProperty("nameOnCard", "Dana Reed");
        card.addProperty("expiryDate", "1240");
        card.addProperty("cvv", "123");
        JsonArray ids = new JsonArray();
        for (String time : new String[]{"morningProducts", "eveningProducts"}) {
            for (JsonElement product : latest.getAsJsonArray(time)) {
                JsonElement id = product.getAsJsonObject().get("product_id");
                if (!ids.contains(id)) {
                    ids.add(id);
                }
            }
        }
        JsonObject purchase = new JsonObject();
        purchase.addProperty("email", email);
        purchase.addProperty("imageID", latest.get("imageId").getAsInt());
        purchase.add("productIdsList", ids);
        purchase.add("shippingAddress", address);
        purchase.add("billingAddress", address);
        purchase.addProperty("billingSameAsShipping", true);
        purchase.add("creditCardDetails", card);
        post("subscribeUser", purchase, session);
    }

    /** The stored login the splash reads (Utils.isUserLoggedIn). */
    void seedLogin() {
        SharedPreferenceUtils.setSharedPreferenceValue(AppDriver.app(), "email_id", email);
        SharedPreferenceUtils.setSharedPreferenceValue(AppDriver.app(), "password", PASSWORD);
        SharedPreferenceUtils.setSharedPreferenceValue(AppDriver.app(), "login_type_id", 1);
    }

    /** A 200 x 200 JPEG of skin tone with a band of red spots covering about redShare of it. */
    static byte[] photo(double redShare) {
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(225, 180, 150));
        g.fillRect(0, 0, 200, 200);
        g.setColor(new Color(200, 30, 30));
        g.fillRect(0, 0, 200, (int) Math.round(200 * redShare));
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stand-in's answer to an operation the app calls with {email} (history and graph data). */
    JsonObject askFor(String op) {
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("chunkSize", -1);
        body.addProperty("lastImageID", 0);
        return post(op, body, session).getAsJsonObject();
    }

    private JsonElement post(String op, JsonObject body, String sessionId) {
        return call("POST", op, body.toString(), sessionId);
    }

    private JsonElement get(String op) {
        return call("GET", op, null, session);
    }

    private JsonElement call(String method, String op, String body, String sessionId) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + op).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("SessionID", sessionId);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                if (code != 200) {
                    throw new IllegalStateException(op + " -> " + code + " " + text);
                }
                return JsonParser.parseString(text);
            }
        } catch (IOException e) {
            throw new IllegalStateException(op, e);
        }
    }
}
