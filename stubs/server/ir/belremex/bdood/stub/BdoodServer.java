package ir.belremex.bdood.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Replacement for the app's REST server (the host behind NetworkConfig.BASE_URL), in memory: every
 * endpoint of ApiService over the JDK's HttpServer with Gson, state seeded from bdood-server.json on
 * the class path, plus the payment gateway's pages, which always answer unpaid. Only a test's own
 * markOrderPaid call settles an order. main() starts it alone and prints the base URL.
 */
public class BdoodServer {
    public static final String PREFIX = "/rental-service/v1/";
    private static final List<String> OPEN = Arrays.asList("config/splash", "user/register", "user/confirm-mobile-number");
    private static final TimeZone TEHRAN = TimeZone.getTimeZone("Asia/Tehran");
    private static final String SUSPENDED = "حساب کاربری شما مسدود شده است. لطفاً با پشتیبانی تماس بگیرید.";
    private static final int SCORE_PER_TRIP = 20, RIDE_SCORE = 10, INVITE_SCORE = 20, NEAR_METERS = 3000;

    /** State that tests read (and may set): users by mobile, trips by id, bikes by lock serial, orders by id. */
    public final Map<String, User> users = new ConcurrentHashMap<>();
    public final Map<String, Trip> trips = new ConcurrentHashMap<>();
    public final Map<String, Bike> bikes = new ConcurrentHashMap<>();
    public final Map<String, Order> orders = new ConcurrentHashMap<>();
    /** National card photos by mobile. */
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    public final List<Refund> refunds = new CopyOnWriteArrayList<>();
    public final List<Report> reports = new CopyOnWriteArrayList<>();
    /** versionInfo of config/splash; above 19 the app shows its update dialog. */
    public volatile int lastVersion = 19;
    public volatile boolean forceUpdate;
    /** Endpoints (by name, as "trip/start") that answer this HTTP status with a null body instead of their result. */
    public final Map<String, Integer> failing = new ConcurrentHashMap<>();

    private final Map<String, String> codes = new HashMap<>(), sentCodes = new ConcurrentHashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, Route> routes = new HashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final JsonObject seed;
    private final JsonObject tariff;
    private int seq = 1000;
    private HttpServer http;

    interface Route {
        Map<String, Object> handle(User u, JsonObject in, Map<String, byte[]> parts);
    }

    public BdoodServer() {
        InputStream in = BdoodServer.class.getResourceAsStream("/bdood-server.json");
        seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        tariff = seed.getAsJsonObject("tariff");
        for (JsonElement e : seed.getAsJsonArray("bikes")) {
            Bike b = gson.fromJson(e, Bike.class);
            bikes.put(b.lockSerial, b);
        }
        routes();
    }

    public synchronized void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** http://127.0.0.1:PORT/rental-service/v1/ (ends with "/", as Retrofit needs). */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + PREFIX;
    }

    public static void main(String[] args) throws IOException {
        BdoodServer server = new BdoodServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
    }

    // ---- test hooks

    /** The last code user/register sent to this mobile (the SMS stand-in). */
    public String lastCode(String mobile) {
        return sentCodes.get(mobile);
    }

    /** The gateway's confirmation: settles the deposit, wallet top-up or trip the order was for. */
    public synchronized boolean markOrderPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o == null || o.paid) {
            return false;
        }
        o.paid = true;
        User u = o.user;
        if (o.kind.equals("deposit")) {
            u.membershipPaid = true;
            u.membershipFee = o.amount;
            pay(u, o.amount, true, "پرداخت ودیعه عضویت");
        } else if (o.kind.equals("wallet")) {
            u.wallet += o.amount;
            pay(u, o.amount, true, "افزایش موجودی کیف پول");
        } else {
            long part = Math.min(o.amount, o.trip.remaining);
            o.trip.remaining -= part;
            u.wallet += o.amount - part;
            pay(u, o.amount, false, "پرداخت هزینه سفر " + o.trip.id + " از درگاه");
        }
        return true;
    }

    /** The bank refused the IBAN of this user's open refund: the next login answers 3014. */
    public synchronized boolean rejectIban(String mobile) {
        Refund r = openRefund(users.get(mobile));
        if (r == null) {
            return false;
        }
        r.status = Refund.IBAN_REJECTED;
        return true;
    }

    /** The server ends a running trip itself (what its "invoice" push announces). */
    public synchronized boolean endTrip(String tripId) {
        Trip t = trips.get(tripId);
        if (t == null || !t.status.equals(Trip.STARTED)) {
            return false;
        }
        end(t, null, null);
        return true;
    }

    // ---- transport

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : "";
        byte[] body = readAll(ex.getRequestBody());
        int status = 200;
        String type = "application/json; charset=UTF-8";
        String out, code = "";
        synchronized (this) {
            Route route = routes.get(name);
            User user = tokens.get(strip(ex.getRequestHeaders().getFirst("Authorization")));
            if (name.equals("gateway/pay")) {
                type = "text/html; charset=UTF-8";
                Order o = orders.get(String.valueOf(ex.getRequestURI().getQuery()).replace("order=", ""));
                status = o == null ? 404 : 200;
                out = gatewayPage(o);
            } else if (failing.containsKey(name)) {
                status = failing.get(name);
                out = "null";
            } else if (route == null) {
                status = 404;
                out = "{}";
            } else if (user == null && !OPEN.contains(name)) {
                status = 401;
                out = gson.toJson(resp("401", "لطفاً دوباره وارد شوید", null));
            } else {
                String ct = ex.getRequestHeaders().getFirst("Content-Type");
                Map<String, byte[]> parts = ct != null && ct.startsWith("multipart/") ? Multipart.parse(body, ct) : null;
                Map<String, Object> res;
                try {
                    JsonObject in = parts == null && body.length > 0
                            ? JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject();
                    res = route.handle(user, in, parts);
                } catch (RuntimeException e) {
                    log(name + ": " + e);
                    res = resp("9999", "درخواست نامعتبر است", null);
                }
                code = (String) res.get("respcode");
                out = gson.toJson(res);
            }
        }
        log(ex.getRequestMethod() + " " + path + " -> " + status + " " + code);
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private String gatewayPage(Order o) {
        String text = o == null ? "سفارش یافت نشد"
                : "سفارش " + o.id + ": " + o.amount + " ریال<br>وضعیت: " + (o.paid ? "پرداخت شده" : "پرداخت نشده");
        return "<html><head><meta charset=\"utf-8\"><title>درگاه پرداخت</title></head><body dir=\"rtl\"><p>" + text + "</p></body></html>";
    }

    // ---- endpoints

    private void routes() {
        routes.put("config/splash", (u, in, p) -> {
            String id = str(in, "userId");
            if (id == null) {
                return ok(splash(null));
            }
            User v = null;
            for (User x : users.values()) {
                if (String.valueOf(x.id).equals(id) && x.password.equals(str(in, "password"))) {
                    v = x;
                }
            }
            if (v == null) {
                return resp("401", "لطفاً دوباره وارد شوید", splash(null));
            }
            v.notificationToken = str(in, "notificationToken");
            return v.suspended ? resp("1020", SUSPENDED, splash(v)) : ok(splash(v));
        });
        routes.put("user/register", (u, in, p) -> {
            String mobile = digits(str(in, "mobileNumber"));
            if (mobile == null || !mobile.matches("09\\d{9}")) {
                return resp("1001", "شماره موبایل معتبر نیست", null);
            }
            String code = String.format(Locale.US, "%04d", random.nextInt(10000));
            codes.put(mobile, code);
            sentCodes.put(mobile, code);
            // The code is only logged and kept in sentCodes. Unlike the real service, this one
            // sends no SMS.
            log("SMS to " + mobile + ": verification code " + code);
            return ok(map());
        });
        routes.put("user/confirm-mobile-number", (u, in, p) -> {
            String mobile = digits(str(in, "mobileNumber"));
            String code = mobile == null ? null : codes.get(mobile);
            if (code == null || !code.equals(digits(str(in, "verificationCode")))) {
                return resp("1002", "کد تأیید صحیح نیست", null);
            }
            codes.remove(mobile);
            User v = users.get(mobile);
            if (v == null) {
                v = new User(users.size() + 1, mobile, newId().substring(0, 12), newInviteCode(), date(System.currentTimeMillis()));
                users.put(mobile, v);
            }
            tokens.remove(v.token);
            v.token = newId();
            tokens.put(v.token, v);
            Refund r = openRefund(v);
            Map<String, Object> res = v.suspended ? resp("1020", SUSPENDED, null)
                    : r != null && r.status.equals(Refund.IBAN_REJECTED)
                    ? resp("3014", "شماره شبای درخواست استرداد شما نادرست است. لطفاً شماره شبای درست را وارد کنید.", null)
                    : r != null ? resp("3013", "درخواست استرداد شما در حال بررسی است. برای ادامه استفاده، آن را لغو کنید.", null)
                    : ok(map("userId", v.id, "status", "ok", "password", v.password, "splash", splash(v)));
            res.put("token", v.token);
            return res;
        });
        routes.put("user/edit-info", (u, in, p) -> {
            String code = digits(str(in, "nationalCode"));
            if (str(in, "firstName") == null || str(in, "lastName") == null || code == null || !code.matches("\\d{10}")) {
                return resp("1040", "اطلاعات هویتی کامل نیست", null);
            }
            u.firstName = str(in, "firstName");
            u.lastName = str(in, "lastName");
            u.fatherName = str(in, "fatherName");
            u.nationalCode = code;
            u.birthDate = str(in, "birthDate");
            u.gender = str(in, "gender");
            u.personalInfoState = "ENTERED";
            return ok(map("status", "ok", "splash", splash(u)));
        });
        routes.put("user/acceptChecked", (u, in, p) -> {
            u.acceptChecked = true;
            return ok(map("status", "ok"));
        });
        routes.put("user/check-invite-code", (u, in, p) -> {
            String code = str(in, "inviteCode");
            if (u.inviterCode != null) {
                return resp("1031", "کد معرف قبلاً ثبت شده است", null);
            }
            boolean known = seed.getAsJsonArray("inviteCodes").contains(new JsonPrimitive(String.valueOf(code)));
            for (User x : users.values()) {
                known |= x != u && x.inviteCode.equals(code);
            }
            if (!known) {
                return resp("1030", "کد معرف معتبر نیست", null);
            }
            u.inviterCode = code;
            addScore(u, INVITE_SCORE, "ثبت کد معرف");
            return ok(map("status", "ok", "message", "کد معرف ثبت شد و " + INVITE_SCORE + " امتیاز هدیه گرفتید"));
        });
        routes.put("user/upload-national-card-pic", (u, in, p) -> {
            byte[] file = p == null ? null : p.get("file");
            if (file == null || file.length == 0) {
                return resp("1050", "تصویر کارت ملی دریافت نشد", null);
            }
            uploads.put(u.mobile, file);
            u.nationalCardState = "UPLOADED";
            return ok(map("status", "ok", "userInfo", info(u)));
        });
        routes.put("membership/tariff", (u, in, p) -> {
            Order o = u.membershipPaid ? null : order("deposit", u, null, tariff.get("deposit").getAsLong());
            return ok(map("textRules", tariff.get("textRules").getAsString(), "linkPayment", o == null ? null : link(o), "paid", u.membershipPaid));
        });
        routes.put("membership/types", (u, in, p) -> {
            JsonArray types = seed.getAsJsonArray("membershipTypes");
            return ok(map("total", types.size(), "scores", types));
        });
        routes.put("membership/get-refundable-amount", (u, in, p) -> {
            if (!u.membershipPaid) {
                return resp("3010", "مبلغی برای استرداد وجود ندارد", null);
            }
            if (!unpaid(u).isEmpty()) {
                return resp("3011", "ابتدا بدهی سفرهای خود را پرداخت کنید", null);
            }
            return ok(map("message", "<p>مبلغ قابل استرداد: " + u.membershipFee + " ریال</p>" + seed.get("refundRules").getAsString()));
        });
        routes.put("membership/request-refund", (u, in, p) ->
                ok(map("textRules", seed.get("refundRules").getAsString(), "paid", u.membershipPaid)));
        routes.put("membership/submit-refund", (u, in, p) -> refund(u, "a", str(in, "sheba")));
        routes.put("membership/change-membership-type", (u, in, p) -> {
            String name = String.valueOf(str(in, "name")).toLowerCase(Locale.US);
            boolean known = false;
            for (JsonElement e : seed.getAsJsonArray("membershipTypes")) {
                known |= e.getAsJsonObject().get("name").getAsString().equals(name);
            }
            if (!known) {
                return resp("3020", "نوع عضویت نامعتبر است", null);
            }
            if (name.equals("a") || name.equals("c")) {
                return refund(u, name, str(in, "sheba"));
            }
            u.membershipType = name;
            return ok(map("status", "ok", "message", "نوع عضویت شما تغییر کرد"));
        });
        routes.put("membership/cancel-refund", (u, in, p) -> {
            Refund r = openRefund(u);
            if (r == null) {
                return resp("3016", "درخواست استردادی برای لغو وجود ندارد", null);
            }
            r.status = Refund.CANCELLED;
            if (r.kind.equals("c")) {
                u.wallet += r.amount;
                pay(u, r.amount, true, "لغو استرداد مانده کیف پول");
            }
            return ok(null);
        });
        routes.put("membership/edit-iban", (u, in, p) -> {
            Refund r = openRefund(u);
            if (r == null || str(in, "sheba") == null) {
                return resp("3015", "درخواست استردادی برای این حساب وجود ندارد", null);
            }
            r.sheba = str(in, "sheba");
            r.status = Refund.QUEUED;
            return ok(map("status", "ok", "message", "شماره شبا اصلاح شد و درخواست استرداد دوباره بررسی می‌شود"));
        });
        Route find = (u, in, p) -> {
            double lat = Double.parseDouble(str(in, "latitude")), lng = Double.parseDouble(str(in, "longitude"));
            List<Object> near = new ArrayList<>();
            for (Bike b : bikes.values()) {
                if (!b.inUse && meters(lat, lng, Double.parseDouble(b.latitude), Double.parseDouble(b.longitude)) <= NEAR_METERS) {
                    near.add(map("latitude", b.latitude, "longitude", b.longitude));
                }
            }
            return ok(map("vehicles", near, "parkings", seed.get("parkings")));
        };
        routes.put("vehicle/find", find);
        routes.put("vehicle/findvehicle", find);
        routes.put("vehicle/findparking", (u, in, p) ->
                ok(map("parkings", seed.get("parkings"), "virtualParkings", seed.get("virtualParkings"))));
        routes.put("lock/getblemact", (u, in, p) -> {
            Bike b = bikes.get(String.valueOf(digits(str(in, "lockSerial"))));
            if (u.suspended) {
                return resp("1020", SUSPENDED, null);
            }
            if (!u.membershipPaid) {
                return resp("2001", "برای اجاره دوچرخه ابتدا ودیعه عضویت را پرداخت کنید", null);
            }
            if (!unpaid(u).isEmpty()) {
                return resp("2002", "ابتدا هزینه سفر قبلی خود را پرداخت کنید", null);
            }
            for (Trip t : userTrips(u)) {
                if (t.status.equals(Trip.STARTED)) {
                    return resp("2003", "شما یک سفر در حال انجام دارید", null);
                }
                if (t.status.equals(Trip.OPENING)) {
                    cancel(t);
                }
            }
            if (b == null) {
                return resp("2004", "دوچرخه‌ای با این شماره پیدا نشد", null);
            }
            if (b.inUse) {
                return resp("2005", "این دوچرخه در حال استفاده است", null);
            }
            Trip t = new Trip(String.valueOf(++seq), u, b);
            trips.put(t.id, t);
            b.inUse = true;
            return ok(map("startTime", date(t.opened, "yyMMddHHmmss"), "mBikeNo", b.lockSerial, "tripId", t.id, "mac", b.mac));
        });
        routes.put("trip/start", (u, in, p) -> {
            Trip t = own(u, str(in, "tripId"));
            if (t == null || !t.status.equals(Trip.OPENING) && !t.status.equals(Trip.STARTED)) {
                return resp("2010", "سفر پیدا نشد", null);
            }
            if (t.status.equals(Trip.OPENING)) {
                t.openLockResult = in.has("openLockResult") && in.get("openLockResult").getAsBoolean();
                if (t.openLockResult) {
                    t.status = Trip.STARTED;
                    t.started = System.currentTimeMillis();
                    t.startLat = str(in, "latitude") != null ? str(in, "latitude") : t.bike.latitude;
                    t.startLng = str(in, "longitude") != null ? str(in, "longitude") : t.bike.longitude;
                } else {
                    cancel(t);
                }
            }
            return ok(map("status", "ok", "message", "سفر ثبت شد"));
        });
        routes.put("trip/end", (u, in, p) -> {
            Trip t = own(u, str(in, "tripId"));
            if (t == null || !t.status.equals(Trip.STARTED)) {
                return resp("2011", "سفر در حال انجامی با این شناسه نیست", null);
            }
            end(t, str(in, "latitude"), str(in, "longitude"));
            return ok(map("status", "ok", "message", "سفر پایان یافت"));
        });
        routes.put("trip/save-trip-locations", (u, in, p) -> {
            Trip t = own(u, str(in, "tripId"));
            if (t == null) {
                return resp("2010", "سفر پیدا نشد", null);
            }
            JsonArray list = in.getAsJsonArray("tripLocations");
            for (int i = 0; list != null && i < list.size(); i++) {
                JsonObject o = list.get(i).getAsJsonObject();
                t.points.add(new String[]{str(o, "latitude"), str(o, "longitude")});
            }
            return ok(null);
        });
        routes.put("trip/get-trips", (u, in, p) -> {
            List<Object> list = new ArrayList<>();
            for (Trip t : userTrips(u)) {
                if (t.status.equals(Trip.ENDED)) {
                    list.add(trip(t));
                }
            }
            int size = in.has("pageSize") && in.get("pageSize").getAsInt() > 0 ? in.get("pageSize").getAsInt() : 100;
            int from = Math.min(list.size(), (in.has("page") ? in.get("page").getAsInt() : 0) * size);
            return ok(map("total", list.size(), "trips", list.subList(from, Math.min(list.size(), from + size))));
        });
        routes.put("trip/get-details", (u, in, p) -> {
            Trip t = own(u, str(in, "tripId"));
            return t == null ? resp("2010", "سفر پیدا نشد", null) : ok(trip(t));
        });
        routes.put("trip/trip-payment", (u, in, p) -> {
            Trip t = own(u, str(in, "tripId"));
            if (t == null || !t.status.equals(Trip.ENDED)) {
                return resp("2010", "سفر پیدا نشد", null);
            }
            return ok(tripPayment(u, t));
        });
        routes.put("payment/pay-rent-amount", (u, in, p) -> {
            Trip t = own(u, str(in, "tripId"));
            if (t == null || !unpaid(u).contains(t)) {
                return resp("5002", "سفر پرداخت‌نشده‌ای با این شناسه نیست", null);
            }
            if (u.wallet < t.remaining) {
                return resp("5001", "موجودی کیف پول کافی نیست", null);
            }
            u.wallet -= t.remaining;
            pay(u, t.remaining, false, "پرداخت هزینه سفر " + t.id + " از کیف پول");
            t.remaining = 0;
            return ok(map("paid", true, "userInfo", info(u), "tripDetails", trip(t)));
        });
        routes.put("payment/pay-with-scores", (u, in, p) -> {
            Trip t = own(u, str(in, "tripId"));
            int n = in.has("trips") ? in.get("trips").getAsInt() : 0;
            if (t == null || !t.status.equals(Trip.ENDED) || n < 0 || u.score < n * SCORE_PER_TRIP) {
                return resp("4002", "پرداخت با امتیاز ممکن نیست", null);
            }
            buyScoreTrips(u, n);
            // Each credit trip covers one tariff block of the trip's price.
            while (t.remaining > 0 && u.scoreTrips > 0) {
                u.scoreTrips--;
                t.remaining -= Math.min(t.remaining, tariff.get("blockPrice").getAsLong());
            }
            return ok(tripPayment(u, t));
        });
        routes.put("payment/get-payment-order-id", (u, in, p) -> {
            long amount = in.has("amount") ? in.get("amount").getAsLong() : 0;
            if (amount < 100) {
                return resp("5003", "مبلغ وارد شده معتبر نیست", null);
            }
            Order o = order("wallet", u, null, amount);
            return ok(map("link", link(o), "orderId", o.id));
        });
        routes.put("payment/get-payment-transaction", (u, in, p) -> ok(map("payments", newestFirst(u.payments))));
        routes.put("score/get-score-transaction", (u, in, p) -> ok(map("total", u.scores.size(), "scores", newestFirst(u.scores))));
        routes.put("score/convert-to-trip", (u, in, p) -> {
            int n = in.has("tripScores") ? in.get("tripScores").getAsInt() : 0;
            if (n <= 0 || u.score < n * SCORE_PER_TRIP) {
                return resp("4001", "امتیاز شما کافی نیست", null);
            }
            buyScoreTrips(u, n);
            return ok(map("userInfo", info(u)));
        });
        routes.put("maintenance/report-vehicle-problem", report("vehicle", true));
        routes.put("maintenance/report-park-problem", report("park", true));
        routes.put("maintenance/report-log-problem", report("lock", false));
    }

    private Route report(String kind, boolean typed) {
        return (u, in, p) -> {
            Map<String, byte[]> parts = p == null ? new HashMap<String, byte[]>() : p;
            String serial = digits(text(parts, "lockSerial")), types = text(parts, "types");
            if (serial == null || serial.isEmpty()) {
                return resp("6001", "شماره دوچرخه وارد نشده است", null);
            }
            if (typed && (types == null || types.isEmpty())) {
                return resp("6002", "نوع مشکل انتخاب نشده است", null);
            }
            reports.add(new Report(u.mobile, kind, types, serial, text(parts, "description"), parts.get("file")));
            return ok(map("status", "ok", "userInfo", info(u)));
        };
    }

    private Map<String, Object> refund(User u, String kind, String sheba) {
        if (sheba == null || sheba.isEmpty()) {
            return resp("3017", "شماره شبا وارد نشده است", null);
        }
        if (openRefund(u) != null) {
            return resp("3012", "درخواست استرداد دیگری در جریان است", null);
        }
        long amount = kind.equals("c") ? u.wallet : u.membershipPaid ? u.membershipFee : 0;
        if (amount <= 0) {
            return resp("3010", "مبلغی برای استرداد وجود ندارد", null);
        }
        if (kind.equals("c")) {
            u.wallet = 0;
            pay(u, amount, false, "استرداد مانده کیف پول");
        }
        refunds.add(new Refund(u, kind, sheba, amount));
        return ok(map("status", "ok", "message", "درخواست استرداد ثبت شد و پس از بررسی به حساب شما واریز می‌شود"));
    }

    // ---- logic

    private void end(Trip t, String lat, String lng) {
        String[] last = t.points.isEmpty() ? new String[]{t.startLat, t.startLng} : t.points.get(t.points.size() - 1);
        t.ended = System.currentTimeMillis();
        t.endLat = lat != null ? lat : last[0];
        t.endLng = lng != null ? lng : last[1];
        t.status = Trip.ENDED;
        t.bike.latitude = t.endLat;
        t.bike.longitude = t.endLng;
        t.bike.inUse = false;
        long minutes = Math.max(1, (t.ended - t.started + 59999) / 60000);
        long block = tariff.get("blockMinutes").getAsLong();
        t.total = (minutes + block - 1) / block * tariff.get("blockPrice").getAsLong();
        t.remaining = t.total;
        addScore(t.user, RIDE_SCORE, "سفر " + t.id);
    }

    private void cancel(Trip t) {
        t.status = Trip.CANCELLED;
        t.bike.inUse = false;
    }

    private Map<String, Object> tripPayment(User u, Trip t) {
        Order o = t.remaining > 0 ? order("trip", u, t, t.remaining) : null;
        return map("tripDetails", trip(t), "hasPaid", t.remaining == 0, "hasEnoughBalance", u.wallet >= t.remaining,
                "url", o == null ? null : link(o), "orderId", o == null ? null : o.id, "userInfo", info(u));
    }

    private void buyScoreTrips(User u, int n) {
        if (n > 0) {
            u.scoreTrips += n;
            addScore(u, -n * SCORE_PER_TRIP, "تبدیل امتیاز به " + n + " سفر");
        }
    }

    private void addScore(User u, int score, String reason) {
        u.score += score;
        u.scores.add(map("score", score, "reason", reason, "date", date(System.currentTimeMillis()), "tag", "score"));
    }

    private void pay(User u, long amount, boolean in, String reason) {
        u.payments.add(map("date", date(System.currentTimeMillis()), "amount", amount, "pos", in, "reason", reason));
    }

    private Order order(String kind, User u, Trip t, long amount) {
        for (Order o : orders.values()) {
            if (!o.paid && o.kind.equals(kind) && o.user == u && o.trip == t && o.amount == amount) {
                return o;
            }
        }
        Order o = new Order(String.valueOf(++seq), kind, u, t, amount);
        orders.put(o.id, o);
        return o;
    }

    private String link(Order o) {
        return baseUrl() + "gateway/pay?order=" + o.id;
    }

    private Refund openRefund(User u) {
        for (Refund r : refunds) {
            if (r.user == u && !r.status.equals(Refund.CANCELLED)) {
                return r;
            }
        }
        return null;
    }

    private Trip own(User u, String tripId) {
        Trip t = tripId == null ? null : trips.get(tripId);
        return t != null && t.user == u ? t : null;
    }

    /** The user's trips, newest first. */
    private List<Trip> userTrips(User u) {
        List<Trip> list = new ArrayList<>();
        for (Trip t : trips.values()) {
            if (t.user == u) {
                list.add(t);
            }
        }
        list.sort((a, b) -> Long.compare(Long.parseLong(b.id), Long.parseLong(a.id)));
        return list;
    }

    private List<Trip> unpaid(User u) {
        List<Trip> list = new ArrayList<>();
        for (Trip t : userTrips(u)) {
            if (t.status.equals(Trip.ENDED) && t.remaining > 0) {
                list.add(t);
            }
        }
        return list;
    }

    // ---- response shapes

    private Map<String, Object> splash(User u) {
        List<Object> started = new ArrayList<>(), unpaid = new ArrayList<>();
        for (Trip t : u == null ? Collections.<Trip>emptyList() : userTrips(u)) {
            if (t.status.equals(Trip.STARTED)) {
                started.add(trip(t));
            }
        }
        for (Trip t : u == null ? Collections.<Trip>emptyList() : unpaid(u)) {
            unpaid.add(trip(t));
        }
        return map("versionInfo", map("theLastVersion", lastVersion, "needForceUpdate", forceUpdate),
                "startedTrips", started, "unpaidTrips", unpaid, "splashText", seed.get("splashText").getAsString(),
                "mapPreviewDescription", seed.get("mapPreviewDescription").getAsString(), "userInfo", u == null ? null : info(u));
    }

    private Map<String, Object> info(User u) {
        long distance = 0, duration = 0;
        int count = 0;
        for (Trip t : userTrips(u)) {
            if (t.status.equals(Trip.ENDED)) {
                count++;
                distance += distance(t);
                duration += t.ended - t.started;
            }
        }
        return map("mobileNumber", u.mobile, "firstName", u.firstName, "lastName", u.lastName, "birthDate", u.birthDate,
                "nationalCode", u.nationalCode, "inviteCode", u.inviteCode,
                "creditLevel", u.credit >= 70 ? "good" : u.credit >= 40 ? "warning" : "danger",
                "totalWallet", u.wallet, "totalCredit", u.credit, "totalScore", u.score, "totalScoreTrip", u.scoreTrips,
                "acceptChecked", u.acceptChecked, "totalDistance", distance, "totalDuration", duration,
                "totalCalorie", distance * 30 / 1000, "totalCarbon", distance * 120 / 1000, "totalTripsCount", count,
                "userId", u.id, "gender", u.gender, "mobileNumberVerified", true, "dateRegister", u.dateRegister,
                "nationalCardState", u.nationalCardState, "personalInfoState", u.personalInfoState, "token", u.token,
                "membershipPaid", u.membershipPaid, "membershipFee", u.membershipFee);
    }

    private Map<String, Object> trip(Trip t) {
        long from = t.started > 0 ? t.started : t.opened;
        long distance = distance(t);
        List<Object> points = new ArrayList<>();
        for (String[] pt : t.points) {
            points.add(map("latitude", pt[0], "longitude", pt[1]));
        }
        return map("tripId", t.id, "startTime", date(from), "endTime", t.ended > 0 ? date(t.ended) : null,
                "startLatitude", t.startLat, "startLongitude", t.startLng, "endLatitude", t.endLat, "endLongitude", t.endLng,
                "distance", distance, "duration", (t.ended > 0 ? t.ended : System.currentTimeMillis()) - from,
                "calorie", distance * 30 / 1000, "carbon", distance * 120 / 1000, "status", t.status,
                "lockSerial", t.bike.lockSerial, "lockMac", t.bike.mac, "rentAmount", t.total,
                "priceDefinitionAmount", tariff.get("blockPrice").getAsLong(), "totalAmount", t.total,
                "remainingAmount", t.remaining, "moreInformations", points);
    }

    /** Metres along start, saved locations and end. */
    private static long distance(Trip t) {
        List<String[]> path = new ArrayList<>();
        path.add(new String[]{t.startLat, t.startLng});
        path.addAll(t.points);
        path.add(new String[]{t.endLat, t.endLng});
        double sum = 0;
        String[] prev = null;
        for (String[] pt : path) {
            if (pt[0] == null || pt[1] == null) {
                continue;
            }
            if (prev != null) {
                sum += meters(Double.parseDouble(prev[0]), Double.parseDouble(prev[1]), Double.parseDouble(pt[0]), Double.parseDouble(pt[1]));
            }
            prev = pt;
        }
        return Math.round(sum);
    }

    private static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static Map<String, Object> resp(String code, String desc, Object data) {
        return map("respcode", code, "respdesc", desc, "data", data);
    }

    private static Map<String, Object> ok(Object data) {
        return resp("0000", "عملیات با موفقیت انجام شد", data);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static List<Object> newestFirst(List<? extends Object> rows) {
        List<Object> list = new ArrayList<Object>(rows);
        Collections.reverse(list);
        return list;
    }

    // ---- small helpers

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String text(Map<String, byte[]> parts, String name) {
        byte[] b = parts.get(name);
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }

    /** Persian and Arabic-Indic digits to ASCII, trimmed. */
    private static String digits(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder b = new StringBuilder();
        for (char c : s.trim().toCharArray()) {
            b.append(c >= '\u06F0' && c <= '\u06F9' ? (char) (c - '\u06F0' + '0') : c >= '\u0660' && c <= '\u0669' ? (char) (c - '\u0660' + '0') : c);
        }
        return b.toString();
    }

    private static String strip(String header) {
        return header == null ? "" : header.startsWith("Bearer ") ? header.substring(7) : header;
    }

    private static String date(long time) {
        return date(time, "yyyy/MM/dd HH:mm");
    }

    private static String date(long time, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TEHRAN);
        return f.format(new Date(time));
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private String newInviteCode() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder b = new StringBuilder();
        while (b.length() < 5) {
            b.append(chars.charAt(random.nextInt(chars.length())));
        }
        return b.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void log(String line) {
        System.out.println("[bdood-server] " + line);
    }

    // ---- state

    public static class User {
        public final int id;
        public final String mobile, password, inviteCode, dateRegister;
        public String token, firstName, lastName, fatherName, nationalCode, birthDate, gender, inviterCode, membershipType;
        /** The push token config/splash last sent. */
        public String notificationToken;
        public String personalInfoState = "SUBMIT", nationalCardState = "NOT_UPLOADED";
        public boolean acceptChecked, membershipPaid, suspended;
        public long wallet, membershipFee;
        /** credit 0..100: 70 and up is "good", 40 and up "warning", below "danger". */
        public int score, scoreTrips, credit = 100;
        public final List<Map<String, Object>> payments = new CopyOnWriteArrayList<>(), scores = new CopyOnWriteArrayList<>();

        User(int id, String mobile, String password, String inviteCode, String dateRegister) {
            this.id = id;
            this.mobile = mobile;
            this.password = password;
            this.inviteCode = inviteCode;
            this.dateRegister = dateRegister;
        }
    }

    public static class Bike {
        public String lockSerial, mac, latitude, longitude;
        public boolean inUse;
    }

    public static class Trip {
        public static final String OPENING = "OPENING", STARTED = "STARTED", ENDED = "ENDED", CANCELLED = "CANCELLED";
        public final String id;
        public final User user;
        public final Bike bike;
        public final long opened = System.currentTimeMillis();
        public final List<String[]> points = new CopyOnWriteArrayList<>();
        public String status = OPENING, startLat, startLng, endLat, endLng;
        public boolean openLockResult;
        public long started, ended, total, remaining;

        Trip(String id, User user, Bike bike) {
            this.id = id;
            this.user = user;
            this.bike = bike;
        }
    }

    public static class Order {
        public final String id, kind;
        public final User user;
        public final Trip trip;
        public final long amount;
        public boolean paid;

        Order(String id, String kind, User user, Trip trip, long amount) {
            this.id = id;
            this.kind = kind;
            this.user = user;
            this.trip = trip;
            this.amount = amount;
        }
    }

    public static class Refund {
        public static final String QUEUED = "QUEUED", IBAN_REJECTED = "IBAN_REJECTED", CANCELLED = "CANCELLED";
        public final User user;
        public final String kind;
        public final long amount;
        public String sheba, status = QUEUED;

        Refund(User user, String kind, String sheba, long amount) {
            this.user = user;
            this.kind = kind;
            this.sheba = sheba;
            this.amount = amount;
        }
    }

    public static class Report {
        public final String mobile, kind, types, lockSerial, description;
        public final byte[] image;

        Report(String mobile, String kind, String types, String lockSerial, String description, byte[] image) {
            this.mobile = mobile;
            this.kind = kind;
            this.types = types;
            this.lockSerial = lockSerial;
            this.description = description;
            this.image = image;
        }
    }
}
