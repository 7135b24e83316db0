/*
 * Backend stand-in (a test/local replacement of the app's Service.svc backend, not the real
 * service): the JDK's HTTP server plus gson, bound to 127.0.0.1, keeping all state in memory.
 * Every operation the app calls does its work on that state: sessions, accounts, photo grading
 * (SkinGrader), history and graph data, catalogue, pricing, orders and subscriptions. Data files
 * ship in the class-path folder /backend/ (catalogue, countries, promo codes, questions, settings).
 * Charging a card is billing, which is not rebuilt: the server asks a Billing, by default
 * UnpaidBilling, which refuses every charge; only a test puts in a paying one (setBilling).
 * "Mails" (temporary password, order confirmation ...) are printed to System.out.
 *
 * Use: BackendServer server = BackendServer.start(0); StaticValues.SERVICE_BASE_URL = server.baseUrl();
 * ... server.stop();
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public final class BackendServer {

    private static final String SERVICE = "/Service.svc/";
    private static final String IMAGES = "/Images/";
    private static final String TRACK = "/Track/";

    private static final DateTimeFormatter ISO_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.US);
    private static final DateTimeFormatter DISPLAY_DATE = DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.US);
    private static final DateTimeFormatter SESSION_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    private static final DateTimeFormatter ORDER_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US);
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

    private final HttpServer server;
    private final ExecutorService executor;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();

    // Data files.
    private final JsonObject settings;
    private final JsonArray countries;
    private final JsonArray questions;
    private final JsonArray promoCodes;
    private final String productsVersion;
    private final Map<String, JsonObject> catalogue = new LinkedHashMap<>();
    private final Map<String, String> monthlySkus = new HashMap<>();

    // State, guarded by this.
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<Integer, Image> images = new HashMap<>();
    private final Map<String, JsonObject> devices = new HashMap<>();
    private final List<JsonObject> analytics = new ArrayList<>();
    private int deviceRequests;
    private long nextCustomerId = 10001;
    private int nextImageId = 5001;
    private int nextOrderId = 70001;

    private volatile Billing billing = new UnpaidBilling();
    private volatile Clock photoClock = Clock.systemDefaultZone();
    private volatile Clock orderClock = Clock.systemDefaultZone();

    private static final class Session {
        String email;
        JsonObject client;
    }

    private static final class User {
        long customerId;
        String email;
        String password;
        String tempPassword;
        LocalDate registered;
        String firstName = "";
        String lastName = "";
        Set<String> answers = new HashSet<>();
        List<Image> consultations = new ArrayList<>(); // oldest first
        JsonObject notificationPreferences;
        JsonObject card; // full card; only ever sent masked
        JsonObject shippingAddress;
        JsonObject billingAddress;
        boolean billingSameAsShipping = true;
        List<Order> orders = new ArrayList<>(); // oldest first
        List<String> subscriptionIds; // null: no subscription
        LocalDate cycleStart;
        boolean paused;
        LocalDate reactivateDate;
        double credit;
    }

    private static final class Image {
        int id;
        String email;
        byte[] bytes;
        String base64;
        LocalDateTime uploaded;
        SkinGrader.Grading grading;
        int polls;
        JsonObject result;
    }

    private static final class Order {
        JsonObject json;
        LocalDateTime placed;
        LocalDate delivery;
        boolean subscription;
    }

    private static final class Totals {
        List<String> ids;
        double subTotal;
        double promoDiscount;
        double subTotalDiscount;
        double initialDiscount;
        double shipping;
        double taxPercentage;
        double tax;
        double total;
        boolean promoApplied;
        boolean freeShipping;
        String message = "";
        String shippingText;
        int deliveryDays;
        List<String> gifts = new ArrayList<>();
    }

    private static final class Reply {
        final int code;
        final String body;

        Reply(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    private static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private BackendServer(int port) throws IOException {
        settings = resource("settings.json").getAsJsonObject();
        countries = resource("countries.json").getAsJsonArray();
        questions = resource("questions.json").getAsJsonObject().getAsJsonArray("questions");
        promoCodes = resource("promo_codes.json").getAsJsonObject().getAsJsonArray("codes");
        JsonObject catalogueFile = resource("catalogue.json").getAsJsonObject();
        productsVersion = catalogueFile.get("version").getAsString();
        for (JsonElement element : catalogueFile.getAsJsonArray("products")) {
            JsonObject entry = element.getAsJsonObject();
            JsonObject product = entry.getAsJsonObject("product");
            String id = product.get("product_id").getAsString();
            catalogue.put(id, entry);
            JsonObject monthly = product.getAsJsonObject("monthlySubscription");
            if (monthly != null) {
                monthlySkus.put(monthly.get("product_id").getAsString(), id);
            }
        }

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext(SERVICE, this::handleService);
        server.createContext(IMAGES, this::handleImage);
        server.createContext(TRACK, this::handleTrack);
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static BackendServer start(int port) {
        try {
            BackendServer backend = new BackendServer(port);
            backend.server.start();
            System.out.println("[backend] listening on " + backend.baseUrl());
            return backend;
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in could not start on port " + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:port/Service.svc/ ; the app appends the operation name. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + SERVICE;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** For tests: the device last registered for email through DeviceInformation (null if none). */
    public synchronized JsonObject device(String email) {
        JsonObject device = devices.get(key(email));
        return device == null ? null : device.deepCopy();
    }

    /** For tests: how many DeviceInformation requests arrived. */
    public synchronized int deviceRequests() {
        return deviceRequests;
    }

    /** For tests: the SaveAnalyticsInfo requests received, oldest first. */
    public synchronized List<JsonObject> analytics() {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject body : analytics) {
            copy.add(body.deepCopy());
        }
        return copy;
    }

    /** For tests only: replaces the billing decision (UnpaidBilling by default). */
    public void setBilling(Billing billing) {
        this.billing = billing == null ? new UnpaidBilling() : billing;
    }

    /** For tests only: the clock that dates uploaded photos (the system clock by default), for history on several days. */
    public void setPhotoClock(Clock clock) {
        this.photoClock = clock == null ? Clock.systemDefaultZone() : clock;
    }

    /** For tests only: the clock that dates placed orders (the system clock by default), for orders that have shipped. */
    public void setOrderClock(Clock clock) {
        this.orderClock = clock == null ? Clock.systemDefaultZone() : clock;
    }

    // ---------------------------------------------------------------------------------------
    // HTTP plumbing

    private void handleService(HttpExchange exchange) throws IOException {
        Reply reply;
        String op = "";
        try {
            String path = exchange.getRequestURI().getRawPath();
            String rest = path.substring(path.indexOf(SERVICE) + SERVICE.length());
            String arg = null;
            int slash = rest.indexOf('/');
            if (slash >= 0) {
                arg = decode(rest.substring(slash + 1)).trim();
                rest = rest.substring(0, slash);
            }
            op = decode(rest).trim();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String sessionId = exchange.getRequestHeaders().getFirst("SessionID");
            synchronized (this) {
                Session session = sessionId == null ? null : sessions.get(sessionId);
                if (session == null && !op.equals("createCustomerSession")) {
                    reply = error(401, "Your session has expired. Please sign in again.", false);
                } else {
                    reply = dispatch(op, arg, query, body, session);
                }
            }
        } catch (ApiError e) {
            reply = error(e.code, e.getMessage(), false);
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException | ClassCastException | NumberFormatException e) {
            reply = error(400, "The request could not be read.", false);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = error(500, "Something went wrong on our side. Please try again.", true);
        }
        System.out.println("[backend] " + exchange.getRequestMethod() + " " + op + " -> " + reply.code);
        send(exchange, reply.code, "application/json; charset=utf-8", reply.body.getBytes(StandardCharsets.UTF_8));
    }

    private Reply dispatch(String op, String arg, Map<String, String> query, String body, Session session) {
        switch (op) {
            case "createCustomerSession":
                return createCustomerSession(body);
            case "RegisterUser":
                return registerUser(object(body), session);
            case "LoginUser":
                return loginUser(object(body), session);
            case "ForgotPassword":
                return forgotPassword(JsonParser.parseString(body).getAsString());
            case "ResetPassword":
                return resetPassword(object(body));
            case "UpdatePassword":
                return updatePassword(object(body));
            case "DeviceInformation":
                return deviceInformation(object(body));
            case "SaveAnalyticsInfo":
                return saveAnalytics(object(body));
            case "UploadBaseImage":
                return uploadImage(object(body));
            case "GetImageAnalysisStatusProgress":
                return analysisStatus(arg);
            case "GetAnalysisResults":
                return analysisResults(object(body));
            case "UserTrackHistoryChunk":
                return historyChunk(object(body));
            case "GetTrackHistoryForVisualization":
                return trackHistory(object(body));
            case "getWeeklyAndMonthlyVisualizationHistory":
                return weekMonthHistory(object(body));
            case "CalculateOrderTotal":
                return calculateOrderTotal(object(body));
            case "subscribeUser":
                return subscribeUser(object(body));
            case "GetAllSupportedCountriesWithStates":
                return ok(countries);
            case "GetCurrentOrderDetails":
                return ok(currentOrder(user(arg)));
            case "UpdatePaymentMethod":
                return updatePaymentMethod(object(body));
            case "UpdateAddressForSubscription":
                return updateAddress(object(body));
            case "OrderHistory":
                return orderHistory(user(query.get("EmailID")));
            case "GetAllProductsForReOrderV2":
                return reorderableProducts(user(arg));
            case "ReorderProducts":
                return reorderProducts(object(body));
            case "CustomizeReorderProducts":
                return customizeReorder(object(body));
            case "UpdateNotificationPreferences":
                return updateNotificationPreferences(object(body));
            case "PauseOrCancelSubscription":
                return pauseSubscription(object(body));
            case "ReactiveSubscription":
                return reactivateSubscription(object(body));
            case "GetProductInfo":
                return productInfo(arg);
            case "getProductsVersion":
                return new Reply(200, productsVersion);
            case "getAllProductsInfo":
                return ok(allProducts());
            default:
                return error(404, "Unknown operation: " + op, false);
        }
    }

    private void handleImage(HttpExchange exchange) throws IOException {
        Image image;
        String path = exchange.getRequestURI().getPath();
        synchronized (this) {
            image = images.get(parseIntOr(path.substring(path.indexOf(IMAGES) + IMAGES.length()), -1));
        }
        if (image == null || image.bytes.length == 0) {
            send(exchange, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        boolean png = image.bytes.length > 1 && (image.bytes[0] & 0xff) == 0x89 && image.bytes[1] == 'P';
        send(exchange, 200, png ? "image/png" : "image/jpeg", image.bytes);
    }

    private void handleTrack(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String number = path.substring(path.indexOf(TRACK) + TRACK.length());
        String html = null;
        synchronized (this) {
            for (User user : users.values()) {
                for (Order order : user.orders) {
                    if (number.equals(order.json.get("trackingNumber").getAsString())) {
                        JsonObject shown = orderJson(order);
                        html = "<html><body><h3>Tracking " + number + "</h3><p>Order #" + shown.get("orderID").getAsInt()
                                + ": " + shown.get("orderStatus").getAsString() + "</p><p>"
                                + (shown.get("isDelivered").getAsBoolean() ? "Delivered " : "Estimated delivery ")
                                + shown.get("deliveryDate").getAsString() + "</p></body></html>";
                    }
                }
            }
        }
        if (html == null) {
            send(exchange, 404, "text/html; charset=utf-8", "<html><body>Unknown tracking number</body></html>".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Sessions and accounts

    private Reply createCustomerSession(String body) {
        Session session = new Session();
        if (!body.isBlank()) {
            session.client = object(body);
        }
        String id = UUID.randomUUID().toString();
        sessions.put(id, session);
        JsonObject reply = new JsonObject();
        reply.addProperty("SessionID", id);
        return ok(reply);
    }

    private Reply registerUser(JsonObject body, Session session) {
        String email = string(body, "Email");
        String password = string(body, "Password");
        if (email == null || !EMAIL.matcher(email.trim()).matches()) {
            throw new ApiError(400, "Please enter a valid email address.");
        }
        checkPasswordRules(password);
        if (users.containsKey(key(email))) {
            throw new ApiError(400, "An account with this email already exists. Please sign in.");
        }
        User user = createUser(email.trim());
        user.password = password;
        mail(user.email, "Welcome", "Your account is ready. Sign in with " + user.email + ".");
        session.email = user.email;
        return ok(loginResponse(user));
    }

    private Reply loginUser(JsonObject body, Session session) {
        String email = string(body, "Email");
        int type = integer(body, "LoginTypeID", 1);
        if (email == null || !EMAIL.matcher(email.trim()).matches()) {
            throw new ApiError(400, "Please enter a valid email address.");
        }
        User user = users.get(key(email));
        if (type == 2 || type == 3) {
            // Google or Facebook already checked who this is; an unknown user is signed up.
            if (user == null) {
                user = createUser(email.trim());
                mail(user.email, "Welcome", "Your account is ready. You signed up with " + (type == 2 ? "Google" : "Facebook") + ".");
            }
        } else if (type == 1) {
            if (user == null) {
                throw new ApiError(400, "No account was found for this email. Please sign up first.");
            }
            if (user.password == null) {
                throw new ApiError(400, "This account signs in with Google or Facebook. Use that button, or reset your password to set one.");
            }
            if (!user.password.equals(string(body, "Password"))) {
                throw new ApiError(400, "The email or password is incorrect.");
            }
        } else {
            throw new ApiError(400, "Unsupported sign-in type " + type + ".");
        }
        session.email = user.email;
        return ok(loginResponse(user));
    }

    private Reply forgotPassword(String email) {
        User user = user(email);
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder temp = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            temp.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        user.tempPassword = temp.toString();
        mail(user.email, "Your temporary password",
                "Your temporary password is: " + user.tempPassword + "\nEnter it in the app with a new password of your choice.");
        return text("true");
    }

    private Reply resetPassword(JsonObject body) {
        User user = user(string(body, "email"));
        String temp = string(body, "tempPassword");
        if (user.tempPassword == null || !user.tempPassword.equals(temp)) {
            throw new ApiError(400, "The temporary password is incorrect. Please check your email or ask for a new one.");
        }
        String password = string(body, "newPassword");
        checkPasswordRules(password);
        user.password = password;
        user.tempPassword = null;
        mail(user.email, "Your password was changed", "Your password was reset.");
        return text("true");
    }

    private Reply updatePassword(JsonObject body) {
        User user = user(string(body, "email"));
        int type = integer(body, "LoginTypeID", 1);
        // Google and Facebook users are not asked for a current password.
        if (type == 1 && (user.password == null || !user.password.equals(string(body, "currentPassword")))) {
            throw new ApiError(400, "Your current password is incorrect.");
        }
        String password = string(body, "newPassword");
        checkPasswordRules(password);
        user.password = password;
        mail(user.email, "Your password was changed", "Your password was updated in the app.");
        return text("true");
    }

    private Reply deviceInformation(JsonObject body) {
        String email = string(body, "EmailId");
        devices.put(email == null ? "" : key(email), body);
        deviceRequests++;
        return text("true");
    }

    private Reply saveAnalytics(JsonObject body) {
        analytics.add(body);
        return text("true");
    }

    private User createUser(String email) {
        User user = new User();
        user.customerId = nextCustomerId++;
        user.email = email;
        user.registered = LocalDate.now();
        user.notificationPreferences = defaultNotificationPreferences();
        users.put(key(email), user);
        return user;
    }

    private static void checkPasswordRules(String password) {
        if (password == null || password.length() < 8 || password.length() > 20) {
            throw new ApiError(400, "The password must be 8 to 20 characters long.");
        }
    }

    private User user(String email) {
        User user = email == null ? null : users.get(key(email));
        if (user == null) {
            throw new ApiError(400, "No account was found for " + (email == null ? "this email" : email.trim()) + ".");
        }
        return user;
    }

    private static String key(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }

    private static void mail(String to, String subject, String text) {
        System.out.println("[backend mail] To: " + to + " | Subject: " + subject + "\n[backend mail] " + text.replace("\n", "\n[backend mail] "));
    }

    // ---------------------------------------------------------------------------------------
    // LoginResponse

    private JsonObject loginResponse(User user) {
        refreshPause(user);
        JsonObject response = new JsonObject();
        response.addProperty("CustomerID", user.customerId);
        response.addProperty("DateOfRegistration", ISO_DATE.format(user.registered));
        response.addProperty("Email", user.email);
        response.addProperty("FirstName", user.firstName);
        response.addProperty("LastName", user.lastName);
        response.addProperty("MiddleName", "");
        JsonObject userSettings = new JsonObject();
        userSettings.addProperty("IsNotificationsEnabled", user.notificationPreferences.get("allowNotifications").getAsBoolean());
        response.add("Settings", userSettings);

        JsonArray history = new JsonArray();
        for (int i = user.consultations.size() - 1; i >= 0; i--) {
            history.add(user.consultations.get(i).result);
        }
        response.add("ConsultationHistory", history);
        response.add("Questions", questionsFor(user));
        if (user.subscriptionIds != null) {
            response.add("CurrentRoutine", currentRoutine(user));
        }
        response.addProperty("nextConsultationDueDays", String.valueOf(nextConsultationDueDays(user)));
        response.addProperty("youtubeUrlID", settings.get("youtubeUrlID").getAsString());
        JsonObject preferences = user.notificationPreferences.deepCopy();
        preferences.addProperty("emailID", user.email);
        response.add("notificationPreferences", preferences);
        response.addProperty("isSubscribedUser", user.subscriptionIds != null);

        int cycleDays = settings.get("cycleDays").getAsInt();
        if (user.cycleStart != null) {
            long elapsed = Math.min(cycleDays, ChronoUnit.DAYS.between(user.cycleStart, LocalDate.now()));
            response.addProperty("cycle1StartDate", ISO_DATE.format(user.cycleStart));
            response.addProperty("cycleCompletionDaysLeft", (int) (cycleDays - elapsed));
            response.addProperty("cycleCompletionPercentage", Math.round(elapsed * 1000.0 / cycleDays) / 10.0);
        } else {
            response.addProperty("cycleCompletionDaysLeft", 0);
            response.addProperty("cycleCompletionPercentage", 0.0);
        }
        response.add("last7ConsultationsInfo", weekSessions(user));
        response.add("monthlyConsultationsInfo", monthSessions(user));
        response.add("totalConsultationsInfo", sessionsOf(user.consultations, user));
        response.addProperty("subscriptionStatus", subscriptionStatus(user));
        if (user.paused) {
            response.addProperty("reactivateDate", ISO_DATE.format(user.reactivateDate));
        }
        return response;
    }

    private JsonArray questionsFor(User user) {
        JsonArray list = questions.deepCopy();
        for (JsonElement question : list) {
            for (JsonElement option : question.getAsJsonObject().getAsJsonArray("Options")) {
                JsonObject o = option.getAsJsonObject();
                o.addProperty("IsSelected", user.answers.contains(o.get("OptionID").getAsString()));
            }
        }
        return list;
    }

    private long nextConsultationDueDays(User user) {
        if (user.consultations.isEmpty()) {
            return 0;
        }
        LocalDate last = user.consultations.get(user.consultations.size() - 1).uploaded.toLocalDate();
        long interval = settings.get("consultationIntervalDays").getAsLong();
        return Math.max(0, interval - ChronoUnit.DAYS.between(last, LocalDate.now()));
    }

    private JsonObject defaultNotificationPreferences() {
        JsonObject preferences = new JsonObject();
        preferences.addProperty("allowNotifications", true);
        preferences.addProperty("orderReminderStatus", true);
        preferences.addProperty("consultationReminderStatus", true);
        preferences.addProperty("skincareReminderStatus", true);
        JsonObject routine = new JsonObject();
        routine.add("morning", routineTime(true, "07:00"));
        routine.add("evening", routineTime(true, "09:00"));
        preferences.add("routinePreferences", routine);
        return preferences;
    }

    private static JsonObject routineTime(boolean status, String time) {
        JsonObject slot = new JsonObject();
        slot.addProperty("status", status);
        slot.addProperty("time", time);
        return slot;
    }

    private Reply updateNotificationPreferences(JsonObject body) {
        User user = user(string(body, "emailID"));
        JsonObject preferences = user.notificationPreferences;
        for (String flag : new String[]{"allowNotifications", "orderReminderStatus", "consultationReminderStatus", "skincareReminderStatus"}) {
            if (body.has(flag)) {
                preferences.addProperty(flag, body.get(flag).getAsBoolean());
            }
        }
        JsonObject routine = body.has("routinePreferences") && body.get("routinePreferences").isJsonObject()
                ? body.getAsJsonObject("routinePreferences") : new JsonObject();
        for (String slot : new String[]{"morning", "evening"}) {
            if (routine.has(slot) && routine.get(slot).isJsonObject()) {
                JsonObject stored = preferences.getAsJsonObject("routinePreferences").getAsJsonObject(slot);
                JsonObject sent = routine.getAsJsonObject(slot);
                if (sent.has("status")) {
                    stored.addProperty("status", sent.get("status").getAsBoolean());
                }
                if (sent.has("time") && !sent.get("time").isJsonNull()) {
                    stored.addProperty("time", sent.get("time").getAsString());
                }
            }
        }
        return text("true");
    }

    // ---------------------------------------------------------------------------------------
    // Photos, analysis and history

    private Reply uploadImage(JsonObject body) {
        User user = user(string(body, "EmailID"));
        String base64 = string(body, "ImageBase64String");
        JsonObject reply = new JsonObject();
        if (base64 == null || base64.isBlank()) {
            reply.addProperty("ImageId", 0);
            reply.addProperty("Message", "No photo was received. Please take the photo again.");
            return ok(reply);
        }
        int comma = base64.indexOf(',');
        if (base64.startsWith("data:") && comma > 0) {
            base64 = base64.substring(comma + 1);
        }
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        Image image = new Image();
        image.id = nextImageId++;
        image.email = user.email;
        image.bytes = bytes;
        image.base64 = Base64.getEncoder().encodeToString(bytes);
        image.uploaded = LocalDateTime.now(photoClock);
        image.grading = SkinGrader.grade(bytes);
        images.put(image.id, image);
        reply.addProperty("ImageId", image.id);
        return ok(reply);
    }

    private Reply analysisStatus(String arg) {
        Image image = images.get(parseIntOr(arg, -1));
        if (image == null) {
            throw new ApiError(404, "No photo was found with id " + arg + ".");
        }
        // Each poll moves the analysis on by three steps; the fourth poll gives the outcome.
        image.polls++;
        int status = image.polls < 4 ? image.polls * 3 : image.grading.status;
        return text(String.valueOf(status));
    }

    private Reply analysisResults(JsonObject body) {
        Image image = images.get(integer(body, "ImageID", -1));
        if (image == null) {
            throw new ApiError(404, "No photo was found with id " + integer(body, "ImageID", -1) + ".");
        }
        User user = user(image.email);
        if (image.grading.rejected()) {
            JsonObject rejection = new JsonObject();
            rejection.addProperty("imageId", image.id);
            rejection.addProperty("analysisStatus", image.grading.status);
            rejection.addProperty("headerForRejection", image.grading.header);
            rejection.addProperty("reasonForRejection", image.grading.reason);
            return ok(rejection);
        }
        if (body.has("Questions") && body.get("Questions").isJsonArray()) {
            for (JsonElement question : body.getAsJsonArray("Questions")) {
                JsonObject q = question.getAsJsonObject();
                String questionId = string(q, "QuestionID");
                for (JsonElement known : questions) {
                    if (known.getAsJsonObject().get("QuestionID").getAsString().equals(questionId)) {
                        for (JsonElement option : known.getAsJsonObject().getAsJsonArray("Options")) {
                            user.answers.remove(option.getAsJsonObject().get("OptionID").getAsString());
                        }
                    }
                }
                if (q.has("Options") && q.get("Options").isJsonArray()) {
                    for (JsonElement option : q.getAsJsonArray("Options")) {
                        JsonObject o = option.getAsJsonObject();
                        if (o.has("IsSelected") && o.get("IsSelected").getAsBoolean()) {
                            user.answers.add(string(o, "OptionID"));
                        }
                    }
                }
            }
        }
        if (image.result == null) {
            image.result = buildResult(user, image);
            user.consultations.add(image);
            user.consultations.sort((a, b) -> a.uploaded.compareTo(b.uploaded));
        }
        return ok(image.result);
    }

    private JsonObject buildResult(User user, Image image) {
        SkinGrader.Grading grading = image.grading;
        List<String> routine = recommendedRoutine(grading, user.answers);
        boolean subscribed = user.subscriptionIds != null;
        boolean changed = !subscribed || !new HashSet<>(routine).equals(routineIdsOf(user.subscriptionIds));

        JsonObject result = new JsonObject();
        result.addProperty("imageId", image.id);
        result.addProperty("analysisStatus", grading.status);
        result.addProperty("consultationDate", DISPLAY_DATE.format(image.uploaded));
        result.add("acne", feature(image, grading.acne, SkinGrader.MAX_ACNE, true));
        result.add("dryness", feature(image, grading.dryness, SkinGrader.MAX_DRYNESS, false));
        result.add("acneInflamation", feature(image, grading.inflammation, SkinGrader.MAX_INFLAMMATION, false));
        result.addProperty("displayRoutine", changed);
        result.add("morningProducts", productList(routine, "morning"));
        result.add("eveningProducts", productList(routine, "evening"));
        // Offered add-ons: those whose recommendWhen fits this analysis, less the ones already subscribed to.
        JsonArray upsell = new JsonArray();
        Set<String> owned = subscribed ? baseIds(user.subscriptionIds) : Collections.emptySet();
        for (JsonObject entry : catalogue.values()) {
            String id = entry.getAsJsonObject("product").get("product_id").getAsString();
            if (entry.get("addon").getAsBoolean() && !owned.contains(id) && recommended(entry, grading, user.answers)) {
                upsell.add(entry.getAsJsonObject("product").deepCopy());
            }
        }
        result.add("upsellProducts", upsell);
        JsonArray addons = new JsonArray();
        if (subscribed) {
            for (String id : user.subscriptionIds) {
                if (catalogueEntry(id).get("addon").getAsBoolean()) {
                    addons.add(id);
                }
            }
            result.add("existingOrderDetails", currentOrder(user));
            result.addProperty("startDate", DISPLAY_DATE.format(nextOrderDate(user)));
        } else {
            result.addProperty("startDate", DISPLAY_DATE.format(LocalDate.now().plusDays(shippingFor(user.shippingAddress).get("deliveryDays").getAsInt())));
        }
        result.add("selectedAddons", addons);
        result.add("resultDescription", description(grading, routine));
        return result;
    }

    private JsonObject feature(Image image, int severity, int maximum, boolean withImage) {
        JsonObject feature = new JsonObject();
        if (withImage) {
            feature.addProperty("baseImage", image.base64);
        }
        feature.addProperty("severity", severity);
        feature.addProperty("maximumSeverity", maximum);
        feature.addProperty("imageURL", imageUrl(image));
        feature.addProperty("grade", SkinGrader.level(severity, maximum));
        return feature;
    }

    private String imageUrl(Image image) {
        return "http://127.0.0.1:" + port() + IMAGES + image.id;
    }

    /** Routine products (no add-ons) whose rule in catalogue.json matches the grades and answers. */
    private List<String> recommendedRoutine(SkinGrader.Grading grading, Set<String> answers) {
        List<String> routine = new ArrayList<>();
        for (Map.Entry<String, JsonObject> entry : catalogue.entrySet()) {
            if (!entry.getValue().get("addon").getAsBoolean() && recommended(entry.getValue(), grading, answers)) {
                routine.add(entry.getKey());
            }
        }
        return routine;
    }

    /** Whether a catalogue entry's recommendWhen rule (any one of its conditions) matches the grades and answers. */
    private static boolean recommended(JsonObject entry, SkinGrader.Grading grading, Set<String> answers) {
        JsonObject rule = entry.getAsJsonObject("recommendWhen");
        boolean match = rule.has("always") && rule.get("always").getAsBoolean()
                || rule.has("acneAtLeast") && grading.acne >= rule.get("acneAtLeast").getAsInt()
                || rule.has("inflammationAtLeast") && grading.inflammation >= rule.get("inflammationAtLeast").getAsInt()
                || rule.has("inflammationAtMost") && grading.inflammation <= rule.get("inflammationAtMost").getAsInt()
                || rule.has("drynessAtLeast") && grading.dryness >= rule.get("drynessAtLeast").getAsInt()
                || rule.has("answers") && anySelected(rule.getAsJsonArray("answers"), answers);
        return match && !(rule.has("unlessAnswers") && anySelected(rule.getAsJsonArray("unlessAnswers"), answers));
    }

    private static boolean anySelected(JsonArray options, Set<String> answers) {
        for (JsonElement option : options) {
            if (answers.contains(option.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private JsonArray description(SkinGrader.Grading grading, List<String> routine) {
        JsonArray lines = new JsonArray();
        addLine(lines, true, "Acne: " + SkinGrader.level(grading.acne, SkinGrader.MAX_ACNE) + " (" + grading.acne + " of " + SkinGrader.MAX_ACNE + ")");
        addLine(lines, false, "About " + Math.round(grading.redShare * 100) + "% of your photo shows red, raised spots.");
        addLine(lines, true, "Inflammation: " + SkinGrader.level(grading.inflammation, SkinGrader.MAX_INFLAMMATION));
        addLine(lines, false, grading.inflammation >= 2
                ? "Some spots look swollen and red; a benzoyl peroxide treatment calms them fastest."
                : "Little redness around your spots; keep the routine gentle.");
        addLine(lines, true, "Dryness: " + SkinGrader.level(grading.dryness, SkinGrader.MAX_DRYNESS));
        addLine(lines, false, grading.dryness >= 4
                ? "Your skin looks dull and uneven, a sign it is short of water; moisturize morning and evening."
                : "Your skin holds its moisture well; an oil-free moisturizer keeps it that way.");
        StringBuilder names = new StringBuilder();
        for (String id : routine) {
            names.append(names.length() == 0 ? "" : ", ").append(productOf(id).get("product_name").getAsString());
        }
        addLine(lines, true, "Your routine");
        addLine(lines, false, names.toString());
        return lines;
    }

    private static void addLine(JsonArray lines, boolean heading, String content) {
        JsonObject line = new JsonObject();
        line.addProperty("content", content);
        line.addProperty("isHeading", heading);
        lines.add(line);
    }

    private Reply historyChunk(JsonObject body) {
        User user = user(string(body, "email"));
        JsonArray history = new JsonArray();
        for (int i = user.consultations.size() - 1; i >= 0; i--) {
            history.add(user.consultations.get(i).result);
        }
        return ok(history);
    }

    private Reply trackHistory(JsonObject body) {
        User user = user(string(body, "email"));
        JsonObject track = new JsonObject();
        if (!user.consultations.isEmpty()) {
            Image first = user.consultations.get(0);
            Image latest = user.consultations.get(user.consultations.size() - 1);
            track.addProperty("baselineSessionImageURl", imageUrl(first));
            track.addProperty("latestSessionImageURl", imageUrl(latest));
            track.addProperty("latestSessionDisplayName", latest.uploaded.toLocalDate().equals(LocalDate.now())
                    ? "Today" : DISPLAY_DATE.format(latest.uploaded));
        }
        track.add("sessionsHistory", sessionsOf(user.consultations, user));
        return ok(track);
    }

    private Reply weekMonthHistory(JsonObject body) {
        User user = user(string(body, "email"));
        JsonObject graphs = new JsonObject();
        graphs.add("last7ConsultationsInfo", weekSessions(user));
        graphs.add("monthlyConsultationsInfo", monthSessions(user));
        return ok(graphs);
    }

    /** This week's sessions (Monday to Sunday), the latest of each day, oldest first. */
    private JsonArray weekSessions(User user) {
        LocalDate monday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        Map<LocalDate, Image> byDay = new LinkedHashMap<>();
        for (Image image : user.consultations) {
            LocalDate day = image.uploaded.toLocalDate();
            if (!day.isBefore(monday) && day.isBefore(monday.plusDays(7))) {
                byDay.remove(day);
                byDay.put(day, image);
            }
        }
        return sessionsOf(sortedByTime(byDay.values()), user);
    }

    /** This month's sessions, the latest of each week of the month (1..5), oldest first. */
    private JsonArray monthSessions(User user) {
        LocalDate today = LocalDate.now();
        Map<Integer, Image> byWeek = new LinkedHashMap<>();
        for (Image image : user.consultations) {
            LocalDate day = image.uploaded.toLocalDate();
            if (day.getYear() == today.getYear() && day.getMonth() == today.getMonth()) {
                byWeek.remove(weekOfMonth(day));
                byWeek.put(weekOfMonth(day), image);
            }
        }
        return sessionsOf(sortedByTime(byWeek.values()), user);
    }

    private static List<Image> sortedByTime(java.util.Collection<Image> images) {
        List<Image> list = new ArrayList<>(images);
        list.sort((a, b) -> a.uploaded.compareTo(b.uploaded));
        return list;
    }

    private static int weekOfMonth(LocalDate day) {
        return (day.getDayOfMonth() - 1) / 7 + 1;
    }

    private JsonArray sessionsOf(List<Image> list, User user) {
        JsonArray sessions = new JsonArray();
        if (user.consultations.isEmpty()) {
            return sessions;
        }
        LocalDate first = user.consultations.get(0).uploaded.toLocalDate();
        for (Image image : list) {
            LocalDate day = image.uploaded.toLocalDate();
            JsonObject session = new JsonObject();
            session.add("acne", feature(image, image.grading.acne, SkinGrader.MAX_ACNE, false));
            session.add("dryness", feature(image, image.grading.dryness, SkinGrader.MAX_DRYNESS, false));
            session.add("acneInflamation", feature(image, image.grading.inflammation, SkinGrader.MAX_INFLAMMATION, false));
            session.addProperty("OriginalImage", imageUrl(image));
            session.addProperty("dateTime", SESSION_TIME.format(image.uploaded));
            session.addProperty("imageID", image.id);
            session.addProperty("dayNumber", String.valueOf(ChronoUnit.DAYS.between(first, day) + 1));
            session.addProperty("weekDayNumber", day.getDayOfWeek().getValue() - 1);
            session.addProperty("weekNumber", weekOfMonth(day));
            sessions.add(session);
        }
        return sessions;
    }

    // ---------------------------------------------------------------------------------------
    // Catalogue

    private JsonObject catalogueEntry(String id) {
        JsonObject entry = catalogue.get(id);
        if (entry == null && monthlySkus.containsKey(id)) {
            entry = catalogue.get(monthlySkus.get(id));
        }
        if (entry == null) {
            throw new ApiError(400, "Unknown product: " + id + ".");
        }
        return entry;
    }

    private JsonObject productOf(String id) {
        return catalogueEntry(id).getAsJsonObject("product");
    }

    /** A product id's price: the one-time price, or the monthly price for a monthly subscription id. */
    private double priceOf(String id) {
        JsonObject product = productOf(id);
        if (monthlySkus.containsKey(id)) {
            return product.getAsJsonObject("monthlySubscription").get("subscription_product_price").getAsDouble();
        }
        return product.get("subscription_product_price").getAsDouble();
    }

    private Set<String> baseIds(List<String> ids) {
        Set<String> base = new LinkedHashSet<>();
        for (String id : ids) {
            base.add(productOf(id).get("product_id").getAsString());
        }
        return base;
    }

    private Set<String> routineIdsOf(List<String> ids) {
        Set<String> routine = new HashSet<>();
        for (String id : baseIds(ids)) {
            if (!catalogue.get(id).get("addon").getAsBoolean()) {
                routine.add(id);
            }
        }
        return routine;
    }

    /** The products of ids used at that time of day ("morning"/"evening"), by displayOrder. */
    private JsonArray productList(List<String> ids, String timeOfDay) {
        List<JsonObject> chosen = new ArrayList<>();
        for (String id : baseIds(ids)) {
            JsonObject entry = catalogue.get(id);
            for (JsonElement time : entry.getAsJsonArray("routine")) {
                if (time.getAsString().equals(timeOfDay)) {
                    chosen.add(entry.getAsJsonObject("product"));
                }
            }
        }
        chosen.sort((a, b) -> Integer.compare(a.get("displayOrder").getAsInt(), b.get("displayOrder").getAsInt()));
        JsonArray list = new JsonArray();
        for (JsonObject product : chosen) {
            list.add(product.deepCopy());
        }
        return list;
    }

    private JsonArray productsOf(List<String> ids) {
        JsonArray list = new JsonArray();
        for (String id : baseIds(ids)) {
            list.add(productOf(id).deepCopy());
        }
        return list;
    }

    private JsonArray allProducts() {
        return productsOf(new ArrayList<>(catalogue.keySet()));
    }

    private Reply productInfo(String id) {
        JsonObject entry = id == null ? null : catalogue.get(id);
        if (entry == null) {
            throw new ApiError(404, "This product is no longer available.");
        }
        return ok(entry.getAsJsonObject("product").deepCopy());
    }

    private Reply reorderableProducts(User user) {
        List<String> mine = user.subscriptionIds == null ? new ArrayList<>() : new ArrayList<>(baseIds(user.subscriptionIds));
        List<String> others = new ArrayList<>();
        for (String id : catalogue.keySet()) {
            if (!mine.contains(id)) {
                others.add(id);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("products", productsOf(mine));
        reply.add("recommendedProducts", productsOf(others));
        return ok(reply);
    }

    // ---------------------------------------------------------------------------------------
    // Pricing, cards and addresses

    private Totals price(User user, List<String> requested, String promoCode, JsonObject shippingAddress, boolean recurring) {
        if (requested == null || requested.isEmpty()) {
            throw new ApiError(400, "Please choose at least one product.");
        }
        Totals totals = new Totals();
        totals.ids = new ArrayList<>(requested);
        JsonObject promo = null;
        if (promoCode != null && !promoCode.isBlank()) {
            String code = promoCode.trim();
            for (JsonElement element : promoCodes) {
                if (element.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code)) {
                    promo = element.getAsJsonObject();
                }
            }
            if (promo == null) {
                totals.message = "The promo code " + code + " is not valid.";
            } else if (promo.has("expires") && LocalDate.now().isAfter(LocalDate.parse(promo.get("expires").getAsString()))) {
                totals.message = "The promo code " + code + " has expired.";
                promo = null;
            } else if (promo.has("firstOrderOnly") && promo.get("firstOrderOnly").getAsBoolean() && !user.orders.isEmpty()) {
                totals.message = "The promo code " + code + " is only valid on your first order.";
                promo = null;
            }
        }
        String promoType = promo == null ? "" : promo.get("type").getAsString();
        if (promoType.equals("gift")) {
            String gift = promo.get("productId").getAsString();
            totals.gifts.add(gift);
            if (!totals.ids.contains(gift)) {
                totals.ids.add(gift);
            }
            totals.promoDiscount = priceOf(gift);
            totals.subTotalDiscount = totals.promoDiscount;
        }
        for (String id : totals.ids) {
            totals.subTotal += priceOf(id);
        }
        totals.subTotal = round(totals.subTotal);
        if (promoType.equals("percent")) {
            totals.subTotalDiscount = round(totals.subTotal * promo.get("value").getAsDouble() / 100);
        } else if (promoType.equals("amount")) {
            totals.subTotalDiscount = Math.min(totals.subTotal, promo.get("value").getAsDouble());
        }
        if (!promoType.equals("freeShipping")) {
            totals.promoDiscount = totals.subTotalDiscount;
        }
        if (!recurring && user.orders.isEmpty()) {
            totals.initialDiscount = round(totals.subTotal * settings.get("firstOrderDiscountPercent").getAsDouble() / 100);
        }
        double discounted = Math.max(0, totals.subTotal - totals.subTotalDiscount - totals.initialDiscount);

        JsonObject shipping = shippingFor(shippingAddress);
        totals.shippingText = shipping.get("displayText").getAsString();
        totals.deliveryDays = shipping.get("deliveryDays").getAsInt();
        double shippingPrice = shipping.get("price").getAsDouble();
        totals.freeShipping = discounted >= shipping.get("freeOver").getAsDouble() || promoType.equals("freeShipping");
        if (promoType.equals("freeShipping")) {
            totals.promoDiscount = totals.freeShipping && discounted < shipping.get("freeOver").getAsDouble() ? shippingPrice : 0;
        }
        totals.shipping = totals.freeShipping ? 0 : shippingPrice;
        totals.taxPercentage = taxPercentage(shippingAddress);
        totals.tax = round(discounted * totals.taxPercentage / 100);
        totals.total = round(discounted + totals.shipping + totals.tax);
        if (promo != null) {
            totals.promoApplied = true;
            totals.message = promo.get("message").getAsString();
            if (totals.promoDiscount <= 0) {
                totals.message = "The promo code " + promo.get("code").getAsString() + " gives nothing more on this order.";
            }
        }
        return totals;
    }

    private JsonObject shippingFor(JsonObject address) {
        JsonObject shipping = settings.getAsJsonObject("shipping");
        String country = address == null ? null : string(address, "country");
        if (country != null && shipping.has(country.toUpperCase(Locale.ROOT))) {
            return shipping.getAsJsonObject(country.toUpperCase(Locale.ROOT));
        }
        return shipping.getAsJsonObject("default");
    }

    private double taxPercentage(JsonObject address) {
        String country = address == null ? null : string(address, "country");
        if (country == null || country.isBlank()) {
            return 0;
        }
        JsonObject tax = settings.getAsJsonObject("tax");
        String state = string(address, "state");
        String region = (country + "-" + (state == null ? "" : state)).toUpperCase(Locale.ROOT);
        if (tax.has(region)) {
            return tax.get(region).getAsDouble();
        }
        return tax.has(country.toUpperCase(Locale.ROOT)) ? tax.get(country.toUpperCase(Locale.ROOT)).getAsDouble() : 0;
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private Reply calculateOrderTotal(JsonObject body) {
        User user = user(string(body, "email"));
        JsonObject shippingAddress = objectOrNull(body, "shippingAddress");
        if (shippingAddress == null) {
            shippingAddress = user.shippingAddress;
        }
        Totals totals = price(user, strings(body, "productIdsList"), string(body, "promoCode"), shippingAddress, bool(body, "isRecurringOrder", false));
        JsonObject card = objectOrNull(body, "creditCardDetails");
        boolean cardSent = card != null && string(card, "cardNumber") != null && !string(card, "cardNumber").isBlank();

        JsonObject reply = new JsonObject();
        reply.addProperty("message", totals.message);
        reply.addProperty("promoCodeApplied", totals.promoApplied);
        reply.addProperty("promocodeDiscount", totals.promoDiscount);
        reply.addProperty("initialDiscount", totals.initialDiscount);
        reply.addProperty("collectCreditCardDetails", !cardSent && user.card == null);
        reply.addProperty("shippingPrice", totals.shipping);
        reply.addProperty("availableCredit", user.credit);
        reply.addProperty("subTotal", totals.subTotal);
        reply.addProperty("taxPercentage", totals.taxPercentage);
        reply.addProperty("total", totals.total);
        JsonArray gifts = new JsonArray();
        for (String gift : totals.gifts) {
            gifts.add(gift);
        }
        reply.add("giftProducts", gifts);
        reply.addProperty("totalTax", totals.tax);
        reply.addProperty("freeShipping", totals.freeShipping);
        reply.addProperty("shippingMethodDisplayText", totals.shippingText);
        return ok(reply);
    }

    /** The full card to charge: the one sent, or the stored one when none (or the masked one) is sent. */
    private JsonObject cardToUse(User user, JsonObject sent) {
        String number = sent == null ? null : string(sent, "cardNumber");
        if (number == null || number.isBlank()) {
            if (user.card == null) {
                throw new ApiError(400, "Please add a payment method.");
            }
            return user.card;
        }
        String digits = number.replaceAll("[\\s-]", "");
        if (!digits.matches("\\d+")) {
            if (user.card != null && digits.endsWith(last4(user.card))) {
                return user.card;
            }
            throw new ApiError(400, "Please enter your card details again.");
        }
        if (digits.length() < 12 || digits.length() > 19 || !luhn(digits)) {
            throw new ApiError(400, "The card number is not valid.");
        }
        String expiry = string(sent, "expiryDate") == null ? "" : string(sent, "expiryDate").replace("/", "");
        if (!expiry.matches("(0[1-9]|1[0-2])\\d\\d")) {
            throw new ApiError(400, "Please enter the card's expiry date as MMYY.");
        }
        LocalDate lastDay = LocalDate.of(2000 + Integer.parseInt(expiry.substring(2)), Integer.parseInt(expiry.substring(0, 2)), 1)
                .with(TemporalAdjusters.lastDayOfMonth());
        if (lastDay.isBefore(LocalDate.now())) {
            throw new ApiError(400, "This card has expired.");
        }
        String cvv = string(sent, "cvv");
        if (cvv == null || !cvv.matches("\\d{3,4}")) {
            throw new ApiError(400, "Please enter the card's 3 or 4 digit security code.");
        }
        String name = string(sent, "nameOnCard");
        if (name == null || name.isBlank()) {
            throw new ApiError(400, "Please enter the name on the card.");
        }
        JsonObject card = new JsonObject();
        card.addProperty("cardNumber", digits);
        card.addProperty("nameOnCard", name.trim());
        card.addProperty("expiryDate", expiry);
        card.addProperty("cvv", cvv);
        card.addProperty("cardType", digits.startsWith("4") ? "Visa" : digits.startsWith("5") || digits.startsWith("2") ? "MasterCard"
                : digits.startsWith("34") || digits.startsWith("37") ? "American Express" : digits.startsWith("6") ? "Discover" : "Card");
        return card;
    }

    private static boolean luhn(String digits) {
        int sum = 0;
        boolean twice = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int digit = digits.charAt(i) - '0';
            if (twice) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            twice = !twice;
        }
        return sum % 10 == 0;
    }

    private static String last4(JsonObject card) {
        String number = card.get("cardNumber").getAsString();
        return number.substring(number.length() - 4);
    }

    private static JsonObject masked(JsonObject card) {
        if (card == null) {
            return null;
        }
        JsonObject shown = new JsonObject();
        shown.addProperty("cardNumber", "XXXX-XXXX-XXXX-" + last4(card));
        shown.addProperty("nameOnCard", card.get("nameOnCard").getAsString());
        shown.addProperty("expiryDate", card.get("expiryDate").getAsString());
        shown.addProperty("cardType", card.get("cardType").getAsString());
        return shown;
    }

    /** Checks an address against countries.json and returns a trimmed copy. */
    private JsonObject checkedAddress(JsonObject address, String which) {
        if (address == null) {
            throw new ApiError(400, "Please enter your " + which + " address.");
        }
        for (String field : new String[]{"firstName", "lastName", "addressLine1", "city", "country", "zipCode"}) {
            String value = string(address, field);
            if (value == null || value.isBlank()) {
                throw new ApiError(400, "Please complete your " + which + " address (" + field + " is missing).");
            }
        }
        JsonObject country = null;
        for (JsonElement element : countries) {
            if (element.getAsJsonObject().get("countryCode").getAsString().equalsIgnoreCase(string(address, "country").trim())) {
                country = element.getAsJsonObject();
            }
        }
        if (country == null) {
            throw new ApiError(400, "We don't ship to " + string(address, "country") + " yet.");
        }
        JsonArray states = country.getAsJsonArray("states");
        if (states != null && states.size() > 0) {
            boolean known = false;
            for (JsonElement state : states) {
                known |= state.getAsJsonObject().get("stateCode").getAsString().equalsIgnoreCase(string(address, "state") == null ? "" : string(address, "state").trim());
            }
            if (!known) {
                throw new ApiError(400, "Please choose a state in " + country.get("countryName").getAsString() + " for your " + which + " address.");
            }
        }
        if (!Pattern.compile(country.get("zipCodeRegex").getAsString()).matcher(string(address, "zipCode").trim()).matches()) {
            throw new ApiError(400, "Please enter a valid ZIP code for " + country.get("countryName").getAsString() + ".");
        }
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> field : address.entrySet()) {
            if (field.getValue().isJsonPrimitive()) {
                copy.addProperty(field.getKey(), field.getValue().getAsString().trim());
            }
        }
        copy.addProperty("country", country.get("countryCode").getAsString());
        return copy;
    }

    private Reply updateAddress(JsonObject body) {
        if (objectOrNull(body, "shippingAddress") == null) {
            throw new ApiError(400, "Please enter your shipping address.");
        }
        User user = user(string(body, "email"));
        JsonObject shipping = withEmail(checkedAddress(objectOrNull(body, "shippingAddress"), "shipping"), user.email);
        boolean same = bool(body, "billingSameAsShipping", true);
        user.shippingAddress = shipping;
        user.billingAddress = same ? shipping.deepCopy() : withEmail(checkedAddress(objectOrNull(body, "billingAddress"), "billing"), user.email);
        user.billingSameAsShipping = same;
        return text("true");
    }

    /** The address email is the account's (shown read-only); the settings address screen does not send it. */
    private static JsonObject withEmail(JsonObject address, String email) {
        if (string(address, "email") == null || string(address, "email").isEmpty()) {
            address.addProperty("email", email);
        }
        return address;
    }

    private Reply updatePaymentMethod(JsonObject body) {
        User user = user(string(body, "emailID"));
        JsonObject sent = objectOrNull(body, "cardDetails");
        if (sent == null || string(sent, "cardNumber") == null || string(sent, "cardNumber").isBlank()) {
            throw new ApiError(400, "Please enter your card details.");
        }
        user.card = cardToUse(user, sent);
        return text("true");
    }

    // ---------------------------------------------------------------------------------------
    // Orders and subscription

    private Reply subscribeUser(JsonObject body) {
        User user = user(string(body, "email"));
        JsonObject sentShipping = objectOrNull(body, "shippingAddress");
        JsonObject shipping = checkedAddress(sentShipping != null ? sentShipping : user.shippingAddress, "shipping");
        boolean same = bool(body, "billingSameAsShipping", true);
        JsonObject billingAddress = same ? shipping.deepCopy() : checkedAddress(objectOrNull(body, "billingAddress"), "billing");
        JsonObject card = cardToUse(user, objectOrNull(body, "creditCardDetails"));
        Totals totals = price(user, strings(body, "productIdsList"), string(body, "promoCode"), shipping, bool(body, "isRecurringOrder", false));
        if (!charge(user, totals.total)) {
            return declined();
        }
        user.shippingAddress = shipping;
        user.billingAddress = billingAddress;
        user.billingSameAsShipping = same;
        user.card = card;
        if (user.firstName.isEmpty()) {
            user.firstName = shipping.get("firstName").getAsString();
            user.lastName = shipping.get("lastName").getAsString();
        }
        Order order = placeOrder(user, totals, true);
        user.subscriptionIds = new ArrayList<>(totals.ids);
        if (user.cycleStart == null) {
            user.cycleStart = LocalDate.now();
        }
        user.paused = false;
        user.reactivateDate = null;
        Image image = images.get(integer(body, "imageID", -1));
        if (image != null && image.result != null && image.email.equals(user.email)) {
            image.result.add("existingOrderDetails", orderJson(order));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", true);
        reply.addProperty("orderID", order.json.get("orderID").getAsInt());
        reply.add("currentRoutine", currentRoutine(user));
        return ok(reply);
    }

    private Reply reorderProducts(JsonObject body) {
        User user = user(string(body, "email"));
        if (user.card == null) {
            throw new ApiError(400, "Please add a payment method before you reorder.");
        }
        if (user.shippingAddress == null) {
            throw new ApiError(400, "Please add a shipping address before you reorder.");
        }
        Totals totals = price(user, strings(body, "productIdsList"), string(body, "promoCode"), user.shippingAddress, false);
        if (!charge(user, totals.total)) {
            return declined();
        }
        Order order = placeOrder(user, totals, false);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", true);
        reply.addProperty("orderID", order.json.get("orderID").getAsInt());
        return ok(reply);
    }

    private boolean charge(User user, double amount) {
        boolean paid = billing.charge(user.email, amount);
        System.out.println("[backend billing] charge " + String.format(Locale.US, "%.2f", amount) + " to " + user.email + ": " + (paid ? "paid" : "declined"));
        return paid;
    }

    private static Reply declined() {
        return error(400, "Your payment could not be processed, so the order was not placed. Please check your payment details or try again later.", false);
    }

    private Order placeOrder(User user, Totals totals, boolean subscription) {
        Order order = new Order();
        order.placed = LocalDateTime.now(orderClock);
        order.delivery = order.placed.toLocalDate().plusDays(totals.deliveryDays);
        order.subscription = subscription;
        int id = nextOrderId++;
        JsonObject json = new JsonObject();
        json.addProperty("orderID", id);
        json.addProperty("email", user.email);
        json.addProperty("orderConfirmationDateTime", ORDER_TIME.format(order.placed));
        json.addProperty("deliveryDate", DISPLAY_DATE.format(order.delivery));
        json.add("employeeNotes", new JsonArray());
        json.addProperty("orderTotal", totals.total);
        JsonObject priceInfo = new JsonObject();
        priceInfo.addProperty("shippingPrice", totals.shipping);
        priceInfo.addProperty("subTotal", totals.subTotal);
        priceInfo.addProperty("taxPercentage", totals.taxPercentage);
        priceInfo.addProperty("total", totals.total);
        priceInfo.addProperty("totalTax", totals.tax);
        priceInfo.addProperty("discountTotal", round(totals.subTotalDiscount + totals.initialDiscount));
        priceInfo.addProperty("freeShipping", totals.freeShipping);
        json.add("priceInfo", priceInfo);
        json.addProperty("salesTax", totals.tax);
        json.addProperty("reOrderPrice", totals.subTotal);
        JsonArray ids = new JsonArray();
        for (String productId : totals.ids) {
            ids.add(productId);
        }
        json.add("productsIdsList", ids);
        json.add("productsList", productsOf(totals.ids));
        json.add("shippingAddress", user.shippingAddress.deepCopy());
        json.add("billingAddress", user.billingAddress.deepCopy());
        json.addProperty("billingSameAsShipping", user.billingSameAsShipping);
        json.add("creditCardDetails", masked(user.card));
        String tracking = settings.get("trackingPrefix").getAsString() + String.format(Locale.US, "%012d", id * 7919L);
        json.addProperty("trackingNumber", tracking);
        json.addProperty("trackingURL", "http://127.0.0.1:" + port() + TRACK + tracking);
        json.addProperty("shippingMethodDisplayText", totals.shippingText);
        order.json = json;
        user.orders.add(order);
        mail(user.email, "Order #" + id + " confirmed",
                "Thank you for your order. Total charged: $" + String.format(Locale.US, "%.2f", totals.total)
                        + ". Estimated delivery " + DISPLAY_DATE.format(order.delivery) + ". Tracking number " + tracking + ".");
        return order;
    }

    /** An order as sent: delivery state worked out from today's date. */
    private JsonObject orderJson(Order order) {
        JsonObject json = order.json.deepCopy();
        LocalDate today = LocalDate.now();
        boolean delivered = !today.isBefore(order.delivery);
        json.addProperty("isDelivered", delivered);
        boolean processing = !delivered && today.equals(order.placed.toLocalDate());
        json.addProperty("orderStatus", delivered ? "Delivered" : processing ? "Processing" : "Shipped");
        if (processing) {
            // The carrier's tracking number comes with the shipping label, once the order ships.
            json.remove("trackingNumber");
            json.remove("trackingURL");
        }
        return json;
    }

    /** The latest order with the addresses and card stored now (masked), or just those when there is no order. */
    private JsonObject currentOrder(User user) {
        Order latest = lastSubscriptionOrder(user);
        if (latest == null && !user.orders.isEmpty()) {
            latest = user.orders.get(user.orders.size() - 1);
        }
        JsonObject current = latest == null ? new JsonObject() : orderJson(latest);
        if (user.subscriptionIds != null) {
            JsonArray ids = new JsonArray();
            for (String id : user.subscriptionIds) {
                ids.add(id);
            }
            current.add("productsIdsList", ids);
            current.add("productsList", productsOf(user.subscriptionIds));
        }
        if (user.shippingAddress != null) {
            current.add("shippingAddress", user.shippingAddress.deepCopy());
            current.add("billingAddress", user.billingAddress.deepCopy());
        }
        current.addProperty("billingSameAsShipping", user.billingSameAsShipping);
        if (user.card != null) {
            current.add("creditCardDetails", masked(user.card));
        }
        return current;
    }

    private Reply orderHistory(User user) {
        JsonArray list = new JsonArray();
        for (int i = user.orders.size() - 1; i >= 0; i--) {
            list.add(orderJson(user.orders.get(i)));
        }
        return ok(list);
    }

    private JsonObject currentRoutine(User user) {
        JsonObject routine = new JsonObject();
        routine.addProperty("endDate", ISO_DATE.format(nextOrderDate(user)));
        routine.add("morningProducts", productList(user.subscriptionIds, "morning"));
        routine.add("eveningProducts", productList(user.subscriptionIds, "evening"));
        return routine;
    }

    private LocalDate nextOrderDate(User user) {
        LocalDate last = LocalDate.now();
        for (Order order : user.orders) {
            if (order.subscription) {
                last = order.placed.toLocalDate();
            }
        }
        return last.plusDays(settings.get("subscriptionIntervalDays").getAsLong());
    }

    private Reply customizeReorder(JsonObject body) {
        Image image = images.get(integer(body, "imageID", -1));
        if (image == null || image.result == null) {
            throw new ApiError(404, "No analysis was found with id " + integer(body, "imageID", -1) + ".");
        }
        User user = user(image.email);
        if (user.subscriptionIds == null) {
            throw new ApiError(400, "There is no subscription to change.");
        }
        List<String> next = new ArrayList<>();
        if (image.result.get("displayRoutine").getAsBoolean()) {
            for (String time : new String[]{"morningProducts", "eveningProducts"}) {
                for (JsonElement product : image.result.getAsJsonArray(time)) {
                    String id = product.getAsJsonObject().get("product_id").getAsString();
                    if (!next.contains(id)) {
                        next.add(id);
                    }
                }
            }
        } else {
            next.addAll(user.subscriptionIds);
        }
        for (String dropped : strings(body, "droppedProductIdsList")) {
            JsonObject product = productOf(dropped);
            if (!product.get("isRemovable").getAsBoolean()) {
                throw new ApiError(400, product.get("product_name").getAsString() + " can't be removed from your routine.");
            }
            next.removeIf(id -> productOf(id).get("product_id").getAsString().equals(product.get("product_id").getAsString()));
        }
        for (String added : strings(body, "addOnProductIdsList")) {
            productOf(added);
            if (!next.contains(added)) {
                next.add(added);
            }
        }
        user.subscriptionIds = next;
        JsonObject reply = new JsonObject();
        reply.addProperty("status", true);
        return ok(reply);
    }

    private String subscriptionStatus(User user) {
        if (user.subscriptionIds == null) {
            return "NotSubscribed";
        }
        if (user.paused) {
            return "Pause";
        }
        Order last = lastSubscriptionOrder(user);
        return last != null && LocalDate.now().isBefore(last.delivery) ? "RecentlyPlaced" : "Active";
    }

    private static Order lastSubscriptionOrder(User user) {
        Order last = null;
        for (Order order : user.orders) {
            if (order.subscription) {
                last = order;
            }
        }
        return last;
    }

    /** A pause ends by itself on its reactivate date. */
    private static void refreshPause(User user) {
        if (user.paused && !LocalDate.now().isBefore(user.reactivateDate)) {
            user.paused = false;
            user.reactivateDate = null;
        }
    }

    private Reply pauseSubscription(JsonObject body) {
        User user = user(string(body, "EmailID"));
        String type = string(body, "Type");
        if (!"Pause".equalsIgnoreCase(type)) {
            throw new ApiError(400, "Unsupported request: " + type + ".");
        }
        refreshPause(user);
        if (user.subscriptionIds == null) {
            throw new ApiError(400, "You don't have a subscription to pause.");
        }
        if (user.paused) {
            throw new ApiError(400, "Your subscription is already paused.");
        }
        LocalDate resume = LocalDate.now().plusMonths(1);
        if (subscriptionStatus(user).equals("RecentlyPlaced")) {
            resume = resume.plusDays(1);
        }
        user.paused = true;
        user.reactivateDate = resume;
        mail(user.email, "Your subscription is paused", "Your next order is on hold until " + DISPLAY_DATE.format(resume) + ".");
        return text("true");
    }

    private Reply reactivateSubscription(JsonObject body) {
        User user = user(string(body, "EmailID"));
        refreshPause(user);
        if (!user.paused) {
            throw new ApiError(400, "Your subscription is not paused.");
        }
        user.paused = false;
        user.reactivateDate = null;
        mail(user.email, "Your subscription is active again", "Your orders resume as usual.");
        return text("true");
    }

    // ---------------------------------------------------------------------------------------
    // Small helpers

    private Reply ok(JsonElement body) {
        return new Reply(200, gson.toJson(body));
    }

    private static Reply text(String body) {
        return new Reply(200, body);
    }

    private static Reply error(int code, String message, boolean retry) {
        JsonObject body = new JsonObject();
        body.addProperty("Message", message);
        body.addProperty("RetryService", retry);
        return new Reply(code, body.toString());
    }

    private static JsonObject object(String body) {
        return JsonParser.parseString(body).getAsJsonObject();
    }

    private static JsonObject objectOrNull(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : null;
    }

    private static String string(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static int integer(JsonObject body, String key, int fallback) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? fallback : value.getAsInt();
    }

    private static boolean bool(JsonObject body, String key, boolean fallback) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? fallback : value.getAsBoolean();
    }

    private static List<String> strings(JsonObject body, String key) {
        List<String> list = new ArrayList<>();
        JsonElement value = body.get(key);
        if (value != null && value.isJsonArray()) {
            for (JsonElement element : value.getAsJsonArray()) {
                list.add(element.getAsString());
            }
        }
        return list;
    }

    private static int parseIntOr(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** Percent-decoding that keeps a raw '+' as '+'. */
    private static String decode(String raw) {
        return URLDecoder.decode(raw.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
                }
            }
        }
        return query;
    }

    private static JsonElement resource(String name) {
        InputStream in = BackendServer.class.getResourceAsStream("/backend/" + name);
        if (in == null) {
            throw new IllegalStateException("backend stand-in data file missing from the class path: /backend/" + name);
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in data file unreadable: /backend/" + name, e);
        }
    }
}
