package com.solronix.acneintelligence;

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
import java.io.InputStreamReader;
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
 * A user put on the backend stand-in through its HTTP operations, as the app would call them: a session and
 * sign-up, analysed photos, a paid first order and reorders; and the stored login (prefs email_id, password,
 * login_type_id, read by Utils.isUserLoggedIn) the splash signs in with.
 */
public final class StandInUser {

    public static final String PASSWORD = "Secret123";

    private final String email;
    private final BackendServer server;
    private final String session;
    private JsonObject latest;

    /** Registers email with PASSWORD (an email login): no consultation, no order. */
    public StandInUser(AppDriver driver, String email) {
        this.email = email;
        this.server = driver.server;
        session = call("POST", "createCustomerSession", "{}").getAsJsonObject().get("SessionID").getAsString();
        JsonObject register = new JsonObject();
        register.addProperty("Email", email);
        register.addProperty("LoginTypeID", 1);
        register.addProperty("Password", PASSWORD);
        call("POST", "RegisterUser", register.toString());
    }

    /** One analysed photo with a few red spots: its routine is products 101, 103, 104 and 105. */
    public StandInUser analysed() {
        consult(0.04);
        return this;
    }

    /** Uploads a photo whose top redShare is red spots, waits for its analysis and returns the result. */
    public JsonObject consult(double redShare) {
        JsonObject upload = new JsonObject();
        upload.addProperty("EmailID", email);
        upload.addProperty("ImageBase64String", Base64.getEncoder().encodeToString(photo(redShare)));
        upload.addProperty("fileName", "face.jpg");
        int imageId = call("POST", "UploadBaseImage", upload.toString()).getAsJsonObject().get("ImageId").getAsInt();
        while (call("GET", "GetImageAnalysisStatusProgress/" + imageId, null).getAsInt() < 10) {
            Thread.yield();
        }
        latest = call("POST", "GetAnalysisResults", "{\"ImageID\":" + imageId + "}").getAsJsonObject();
        return latest;
    }

    /** As consult, with the photo taken at noon on the given day. */
    public JsonObject consultOn(LocalDate day, double redShare) {
        server.setPhotoClock(Clock.fixed(day.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault()));
        try {
            return consult(redShare);
        } finally {
            server.setPhotoClock(null);
        }
    }

    public StandInUser subscribe() {
        return subscribe("Ann");
    }

    /**
     * Places the first order: the monthly plan of the latest result's routine, shipped to firstName Lee, 12 Oak St,
     * Austin, TX 78701, paid with a Visa ending 1111. The stand-in's billing pays for it, then refuses again.
     */
    public StandInUser subscribe(String firstName) {
        JsonArray ids = new JsonArray();
        for (String time : new String[]{"morningProducts", "eveningProducts"}) {
            for (JsonElement product : latest.getAsJsonArray(time)) {
                JsonElement id = product.getAsJsonObject().getAsJsonObject("monthlySubscription").get("product_id");
                if (!ids.contains(id)) {
                    ids.add(id);
                }
            }
        }
        JsonObject purchase = JsonParser.parseString("{\"billingSameAsShipping\":true,"
                + "\"shippingAddress\":{\"firstName\":\"" + firstName + "\",\"lastName\":\"Lee\",\"addressLine1\":\"12 Oak St\","
                + "\"addressLine2\":\"\",\"city\":\"Austin\",\"state\":\"TX\",\"country\":\"US\",\"zipCode\":\"78701\","
                + "\"phoneNumber\":\"5125550100\",\"email\":\"" + email + "\"},"
                + "\"creditCardDetails\":{\"cardNumber\":\"4111111111111111\",\"nameOnCard\":\"" + firstName + " Lee\","
                + "\"expiryDate\":\"1239\",\"cvv\":\"123\",\"cardType\":\"\"}}").getAsJsonObject();
        purchase.addProperty("email", email);
        purchase.addProperty("imageID", latest.get("imageId").getAsInt());
        purchase.add("productIdsList", ids);
        paid("subscribeUser", purchase);
        return this;
    }

    /** Orders single products again, as ReorderProducts; the stand-in's billing pays for it, then refuses again. */
    public void reorder(String... ids) {
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        JsonArray list = new JsonArray();
        for (String id : ids) {
            list.add(id);
        }
        body.add("productIdsList", list);
        body.addProperty("cvv", "");
        paid("ReorderProducts", body);
    }

    /** The product ids of the subscription's next order. */
    public List<String> nextOrderIds() {
        List<String> ids = new ArrayList<>();
        for (JsonElement id : call("GET", "GetCurrentOrderDetails/" + email, null).getAsJsonObject().getAsJsonArray("productsIdsList")) {
            ids.add(id.getAsString());
        }
        return ids;
    }

    /** The stand-in's answer to an operation the app calls with {email} (history and graph data). */
    public JsonObject askFor(String op) {
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("chunkSize", -1);
        body.addProperty("lastImageID", 0);
        return call("POST", op, body.toString()).getAsJsonObject();
    }

    /** The user as the next login returns it. */
    public JsonObject login() {
        return call("POST", "LoginUser", "{\"Email\":\"" + email + "\",\"LoginTypeID\":1,\"Password\":\"" + PASSWORD + "\"}")
                .getAsJsonObject();
    }

    /** Stores this user's login, so the splash signs in by itself. */
    public StandInUser seedLogin() {
        seedLogin(email, PASSWORD, 1);
        return this;
    }

    public static void seedLogin(String email, String password, int loginType) {
        SharedPreferenceUtils.setSharedPreferenceValue(AppDriver.app(), "email_id", email);
        SharedPreferenceUtils.setSharedPreferenceValue(AppDriver.app(), "password", password);
        SharedPreferenceUtils.setSharedPreferenceValue(AppDriver.app(), "login_type_id", loginType);
    }

    /** A product of the stand-in's catalogue (catalogue.json). */
    public static JsonObject product(String id) {
        JsonObject catalogue = JsonParser.parseReader(new InputStreamReader(
                BackendServer.class.getResourceAsStream("/backend/catalogue.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement entry : catalogue.getAsJsonArray("products")) {
            JsonObject product = entry.getAsJsonObject().getAsJsonObject("product");
            if (product.get("product_id").getAsString().equals(id)) {
                return product;
            }
        }
        throw new AssertionError("no product " + id);
    }

    private void paid(String op, JsonObject body) {
        server.setBilling((who, amount) -> true);
        try {
            call("POST", op, body.toString());
        } finally {
            server.setBilling(null);
        }
    }

    /** A 200 x 200 JPEG of skin tone with a band of red spots covering about redShare of it. */
    private static byte[] photo(double redShare) {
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

    private JsonElement call(String method, String op, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + op).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("SessionID", session == null ? "" : session);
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
