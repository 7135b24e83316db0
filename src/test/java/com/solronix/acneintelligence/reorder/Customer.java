package com.solronix.acneintelligence.reorder;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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

import com.solronix.acneintelligence.AppDriver;

import torveren.CommonClasses.SharedPreferenceUtils;

/**
 * A customer set up on the backend stand-in through its HTTP operations, as the app would do it: a session, sign-up,
 * one graded photo and, when asked, a first subscription order. Then the app's login prefs are seeded with it.
 */
final class Customer {

    static final String PASSWORD = "Secret123";

    final String email;
    final int imageId;
    private final String base;
    private final String session;

    private Customer(String base, String email) {
        this.base = base;
        this.email = email;
        session = call("POST", "createCustomerSession", "{}").get("SessionID").getAsString();
        JsonObject register = new JsonObject();
        register.addProperty("Email", email);
        register.addProperty("LoginTypeID", 1);
        register.addProperty("Password", PASSWORD);
        call("POST", "RegisterUser", register.toString());
        imageId = consult(0);
    }

    /** A registered user with one analysis and no order. */
    static Customer withAnalysis(AppDriver driver, String email) {
        return new Customer(driver.server.baseUrl(), email);
    }

    /** A user whose first order (the analysis' routine) was placed; billing must be paid by then. */
    static Customer withOrder(AppDriver driver, String email) {
        Customer customer = new Customer(driver.server.baseUrl(), email);
        customer.subscribe();
        return customer;
    }

    /** Uploads a photo with that many red spots and waits for its grading; returns the image id. */
    int consult(int spots) {
        JsonObject upload = new JsonObject();
        upload.addProperty("EmailID", email);
        upload.addProperty("ImageBase64String", Base64.getEncoder().encodeToString(photo(spots)));
        upload.addProperty("fileName", "face.jpg");
        int id = call("POST", "UploadBaseImage", upload.toString()).get("ImageId").getAsInt();
        String status = "";
        for (int i = 0; i < 10 && !status.equals("10"); i++) {
            status = request("GET", "GetImageAnalysisStatusProgress/" + id, null);
        }
        JsonObject results = new JsonObject();
        results.addProperty("ImageID", id);
        call("POST", "GetAnalysisResults", results.toString());
        return id;
    }

    private void subscribe() {
        JsonObject analysis = new JsonObject();
        analysis.addProperty("ImageID", imageId);
        JsonObject result = call("POST", "GetAnalysisResults", analysis.toString());
        JsonArray ids = new JsonArray();
        for (String time : new String[]{"morningProducts", "eveningProducts"}) {
            for (JsonElement product : result.getAsJsonArray(time)) {
                JsonElement id = product.getAsJsonObject().getAsJsonObject("monthlySubscription").get("product_id");
                if (!ids.contains(id)) {
                    ids.add(id);
                }
            }
        }
        JsonObject address = new JsonObject();
        address.addProperty("firstName", "Dana");
        address.addProperty("lastName", "Reyes");
        address.addProperty("addressLine1", "12 Elm Street");
        address.addProperty("city", "Austin");
        address.addProperty("state", "TX");
        address.addProperty("country", "US");
        address.addProperty("zipCode", "73301");
        address.addProperty("phoneNumber", "5125550100");
        address.addProperty("email", email);
        JsonObject card = new JsonObject();
        card.addProperty("cardNumber", "4111111111111111");
        card.addProperty("nameOnCard", "Dana Reyes");
        card.addProperty("expiryDate", "1239");
        card.addProperty("cvv", "123");
        card.addProperty("cardType", "");
        JsonObject purchase = new JsonObject();
        purchase.addProperty("email", email);
        purchase.addProperty("imageID", imageId);
        purchase.add("productIdsList", ids);
        purchase.add("shippingAddress", address);
        purchase.add("billingAddress", address);
        purchase.addProperty("billingSameAsShipping", true);
        purchase.add("creditCardDetails", card);
        call("POST", "CalculateOrderTotal", purchase.toString());
        call("POST", "subscribeUser", purchase.toString());
    }

    /** Orders single products again, as ReorderProducts; billing must be paid by then. */
    void reorder(String... ids) {
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        JsonArray list = new JsonArray();
        for (String id : ids) {
            list.add(id);
        }
        body.add("productIdsList", list);
        body.addProperty("cvv", "");
        call("POST", "ReorderProducts", body.toString());
    }

    /** The product ids of the subscription's next order. */
    List<String> nextOrderIds() {
        List<String> ids = new ArrayList<>();
        for (JsonElement id : call("GET", "GetCurrentOrderDetails/" + email, null).getAsJsonArray("productsIdsList")) {
            ids.add(id.getAsString());
        }
        return ids;
    }

    /** Seeds the prefs the splash screen logs in from. */
    Customer signedIn() {
        Context app = AppDriver.app();
        SharedPreferenceUtils.setSharedPreferenceValue(app, "email_id", email);
        SharedPreferenceUtils.setSharedPreferenceValue(app, "password", PASSWORD);
        SharedPreferenceUtils.setSharedPreferenceValue(app, "login_type_id", 1);
        return this;
    }

    /** A photo of skin tones with red spots, which the stand-in grades (more spots, more acne). */
    private static byte[] photo(int spots) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(224, 172, 140));
        g.fillRect(0, 0, 64, 64);
        g.setColor(new Color(200, 40, 40));
        for (int i = 0; i < spots; i++) {
            g.fillOval(4 + (i % 4) * 15, 4 + (i / 4) * 15, 12, 12);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private JsonObject call(String method, String op, String body) {
        return JsonParser.parseString(request(method, op, body)).getAsJsonObject();
    }

    private String request(String method, String op, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(base + op).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("SessionID", session == null ? "" : session);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = c.getResponseCode();
            try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
                String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                if (code != 200) {
                    throw new IllegalStateException(op + " -> " + code + " " + text);
                }
                return text;
            }
        } catch (IOException e) {
            throw new IllegalStateException(op, e);
        }
    }
}
