// Backend stand-in: in-memory state seeded from seed.json; every answer is computed from it and the request.
package com.fentera.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

final class Backend {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final BigDecimal ZERO = BigDecimal.ZERO.setScale(2);
    static final String[] PAY_METHODS = {"BALANCE", "ZHIFUBAO", "WEIXIN", "WX_XCX"};
    static final String[] PAY_TYPES = {"", "DEPOSIT", "RECHARGE", "PAYMENT_ORDER", "MONTHLY_CARD", "VIP"};
    static final List<String> RETURN_TYPES = List.of("good_return", "normal_return", "base_return", "bad_return");

    // ---- request / response ----
    static final class Req {
        String method, path, token, fileType;
        byte[] raw, file;
        final Map<String, List<String>> params = new HashMap<>();

        String p(String k) {
            List<String> v = params.get(k);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        String need(String k) {
            String v = p(k);
            if (v == null || v.isEmpty()) throw new Err(-1, "缺少参数" + k);
            return v;
        }

        double d(String k) {
            try {
                return Double.parseDouble(need(k));
            } catch (NumberFormatException e) {
                throw new Err(-1, "参数格式错误" + k);
            }
        }

        int i(String k, int dflt) {
            return p(k) == null ? dflt : (int) d(k);
        }

        List<String> all(String k) {
            return params.getOrDefault(k, List.of());
        }

        JsonObject json() {
            return GSON.fromJson(new String(raw, StandardCharsets.UTF_8), JsonObject.class);
        }
    }

    static final class Resp {
        final int status;
        final String type;
        final byte[] body;

        Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    static final class Err extends RuntimeException {
        final int code;
        final Object data;

        Err(int code, String msg) {
            this(code, msg, null);
        }

        Err(int code, String msg, Object data) {
            super(msg);
            this.code = code;
            this.data = data;
        }
    }

    // ---- seed and state ----
    static final class BikeType { String uuid, title, alias, icon1, icon2; double startPrice, unitPrice; int startMinutes, unitMinutes; }
    static final class Fence { String uuid, name, address, type; boolean base; double amount; List<String> beacons = List.of(); double[][] area; long modifyTime; }
    static final class Bike { String uuid, code, deviceId, type, campus, holder, key; double[] at; int power; boolean online, open; }
    static final class Campus {
        String uuid, name, phone, rechargeRemark; double[] center; double deposit, minBalance; boolean generalFence, anyAmount;
        int reserveMinutes, reservesPerDay; List<String> bikeTypes; double[][] recharge; List<Fence> fences; List<Bike> bikes;
    }
    static final class RideCard { String uuid, campus, name, tag, remark; double cost; int effectDay, timesPerDay; Integer totalTimes; List<String> bikeTypes; }
    static final class VipPkg { String vipPricePackage, name, originalPrice, tag, discountRemark; int days; double price; }
    static final class Vip { String vipClass, title, content; String[][] headers; List<VipPkg> packages; }
    static final class CouponT { String name, bikeType; double cost, condition; int days; }
    static final class Notice { String uuid, campus, kind, content, color, url; int days; long time; }
    static final class App { int version, forceBelow; String versionStr, updateRange, content; }
    static final class SeedUser { String phone, name, idcard, campus; double balance, virtualBalance; }
    static final class Seed {
        Map<String, Integer> fenceTypeCodes; List<BikeType> bikeTypes; List<Campus> campuses; List<SeedUser> users;
        List<RideCard> rideCards; Vip vip; List<CouponT> coupons; List<String> faultTypes; List<Notice> notices; App app;
        Map<String, String[]> documents, faq;
    }

    static final class Wallet { String campus; BigDecimal balance = ZERO, virtual = ZERO, deposit = ZERO; }
    static final class Coupon { String uuid, name, bikeType, usedBy; BigDecimal cost, condition; long start, end; }
    static final class Card { RideCard card; long start, end; Integer timesLeft; Map<String, Integer> usedPerDay = new HashMap<>(); }
    static final class Entry { String kind, campus, name, desc, payMethod; BigDecimal amount; long time; }
    static final class Refund { String uuid, campus, progress = "WAIT"; BigDecimal cost; long time, processTime; }
    static final class User {
        String uuid, phone, name = "", idcard = "", campus, authType = "", vipTitle; boolean authed; long created, vipEnd, oldPhoneChecked;
        final Map<String, Wallet> wallets = new LinkedHashMap<>(); final List<Coupon> coupons = new ArrayList<>();
        final List<Entry> ledger = new ArrayList<>(); final List<Refund> refunds = new ArrayList<>();
        final Map<String, Integer> reserves = new HashMap<>(); Card card; int number;
    }
    static final class Order {
        String uuid, user, bike, campus, type, returnFence, payMethod;
        int status; // 2 reserved, 1 riding, 3 returned and unpaid, 4 paid, 0 cancelled
        long created, start, returned, paidAt; final List<double[]> track = new ArrayList<>();
        BigDecimal fenceCost = ZERO, couponCost = ZERO, cardCost = ZERO, paid = ZERO;
        List<String> lastBle; Fence checked;
    }
    static final class Cmd { String uuid, user, bike, action, status, nonce, message; }
    static final class PayOrder { String uuid, user, campus, type, method, item, order, coupon, card; BigDecimal amount; long created, paidAt; }
    static final class Ticket { String uuid, user, kind, content, bike, order; List<String> images; List<Integer> types; long time; }
    static final class Tok { User user; long until; }
    static final class Sms { String code; long until; }

    private final Seed seed;
    private final Map<String, BikeType> types = new LinkedHashMap<>();
    private final Map<String, Campus> campuses = new LinkedHashMap<>();
    private final Map<String, Bike> bikes = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, Cmd> commands = new HashMap<>();
    private final Map<String, PayOrder> payOrders = new LinkedHashMap<>();
    private final Map<String, Ticket> tickets = new LinkedHashMap<>();
    private final Map<String, Tok> access = new HashMap<>(), refresh = new HashMap<>();
    private final Map<String, Sms> sms = new HashMap<>();
    private final Map<String, String> oneKey = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> fileTypes = new HashMap<>();
    private final Map<String, Function<Req, Object>> api = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final byte[] secret = new byte[20];
    private final byte[] apk;
    private String baseUrl = "http://127.0.0.1/", uploadHost = "127.0.0.1";

    Backend() {
        random.nextBytes(secret);
        try (InputStreamReader in = new InputStreamReader(Backend.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            seed = GSON.fromJson(in, Seed.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        long now = System.currentTimeMillis();
        for (BikeType t : seed.bikeTypes) types.put(t.uuid, t);
        for (Campus c : seed.campuses) {
            campuses.put(c.uuid, c);
            for (Fence f : c.fences) f.modifyTime = now;
            for (Bike b : c.bikes) {
                b.uuid = "bike-" + b.code;
                b.campus = c.uuid;
                b.key = hex(hmac(b.uuid)).substring(0, 32);
                bikes.put(b.uuid, b);
            }
        }
        for (Notice n : seed.notices) {
            n.uuid = id("notice");
            n.time = now;
            if (n.color != null) store("notice/" + n.uuid + ".png", png(n.color), "image/png");
        }
        for (SeedUser s : seed.users) {
            User u = newUser(s.phone);
            u.name = s.name;
            u.idcard = s.idcard;
            u.authed = true;
            u.authType = "IDCARD";
            u.campus = s.campus;
            Wallet w = wallet(u, s.campus);
            w.balance = money(s.balance);
            w.virtual = money(s.virtualBalance);
            w.deposit = money(campus(s.campus).deposit);
        }
        apk = buildApk();
        routes();
    }

    void setUrls(String baseUrl, String uploadHost) {
        this.baseUrl = baseUrl;
        this.uploadHost = uploadHost;
    }

    // ---- test hooks ----
    synchronized String smsCode(String phone) {
        Sms s = sms.get(phone);
        return s == null ? null : s.code;
    }

    synchronized String oneKeyToken(String phone) {
        String t = "onekey-" + UUID.randomUUID();
        oneKey.put(t, phone);
        return t;
    }

    synchronized void expireAccessTokens() {
        access.values().forEach(t -> t.until = 0);
    }

    synchronized boolean markPaid(String no) {
        PayOrder p = payOrders.get(no);
        if (p == null) p = payOrders.values().stream().filter(x -> no.equals(x.order) && x.paidAt == 0).reduce((a, b) -> b).orElse(null);
        if (p == null || p.paidAt != 0) return false;
        settle(p);
        return true;
    }

    /** The operator settles every pending refund with this progress; SUCCESS pays the deposit back. */
    synchronized void processRefunds(String progress) {
        for (User u : users.values())
            for (Refund x : u.refunds)
                if (x.progress.equals("WAIT")) {
                    x.progress = progress;
                    x.processTime = now();
                    if (progress.equals("SUCCESS")) wallet(u, x.campus).deposit = ZERO;
                }
    }

    // The client reads these answers as java.util.Objects, which no JSON value but null can fill: they carry no data.
    private static final java.util.Set<String> NO_DATA = java.util.Set.of("POST /wx/v1/bikeOrder/order",
            "POST /wx/v1/bikeOrder/order/cancel", "POST /wx/v1/bikeOrder/rent", "POST /app/v1/pay/resultConfirm",
            "POST /wx/v1/user/auth/passportAuth", "POST /wx/v1/user/campus/switch", "POST /wx/v1/feedback/add",
            "GET /app/v2/deposit/apply", "GET /app/v2/deposit/cancel", "POST /wx/v1/user/changePhone/verifyOldPhone",
            "POST /wx/v1/user/changePhone/verifyNewPhone");

    // ---- dispatch ----
    synchronized Resp handle(Req r) {
        expireReservations();
        String q = r.p("doc");
        try {
            switch (r.path) {
                case "/wx/v1/document": return html("invite".equals(q) ? invitePage(r.p("invitationCode")) : document(q, r.p("campus")));
                case "/wx/v1/faq": return html(page(seed.faq.get(q)));
                case "/wx/v1/notice/img": {
                    byte[] b = files.get(r.p("img"));
                    return b == null ? new Resp(404, "text/plain", new byte[0]) : new Resp(200, fileTypes.get(r.p("img")), b);
                }
                default:
                    if (r.path.equals("/app/download/" + seed.app.versionStr + ".apk")) return new Resp(200, "application/vnd.android.package-archive", apk);
            }
            Function<Req, Object> f = api.get(r.method + " " + r.path);
            if (f == null) return new Resp(404, "application/json", envelope(404, "接口不存在", null));
            Object data = f.apply(r);
            return new Resp(200, "application/json", envelope(200, "success", NO_DATA.contains(r.method + " " + r.path) ? null : data));
        } catch (Err e) {
            return new Resp(200, "application/json", envelope(e.code, e.getMessage(), e.data));
        } catch (RuntimeException e) {
            e.printStackTrace();
            return new Resp(200, "application/json", envelope(500, "服务器错误：" + e, null));
        }
    }

    private static byte[] envelope(int code, String msg, Object data) {
        Map<String, Object> m = m("code", code, "status", code == 200, "msg", msg);
        m.put("data", data);
        return GSON.toJson(m).getBytes(StandardCharsets.UTF_8);
    }

    private void routes() {
        // session
        api.put("POST /app/v1/user/sms/register", r -> sendSms(r.need("phone")));
        api.put("POST /app/v1/user/login", r -> login(r.need("phone"), r.need("code")));
        api.put("POST /app/android/v1/user/login/shanyan", r -> {
            String phone = oneKey.remove(r.need("token"));
            if (phone == null) phone = carrierNumber(r.need("token"));
            if (phone == null) throw new Err(-1, "一键登录失败，请使用验证码登录");
            return tokens(userByPhone(phone) != null ? userByPhone(phone) : newUser(phone));
        });
        api.put("POST /app/v1/user/refreshToken", r -> {
            Tok t = refresh.remove(r.need("refreshToken"));
            if (t == null || t.until < now()) throw new Err(-1001, "登录已过期，请重新登录");
            return tokens(t.user);
        });
        // user, campus, identification
        api.put("POST /wx/v1/user/info", r -> userData(user(r)));
        api.put("POST /app/v1/campus/nearByCampus", r -> {
            Campus c = campusAt(r.d("lat"), r.d("lng"));
            return c == null ? null : campusData(c);
        });
        api.put("POST /app/v1/campus/nearByCampusList", r -> {
            user(r);
            double lat = r.d("lat"), lng = r.d("lng");
            return campuses.values().stream().filter(c -> dist(lat, lng, c.center) < 50000)
                    .sorted(Comparator.comparingDouble(c -> dist(lat, lng, c.center))).map(this::campusData).collect(Collectors.toList());
        });
        api.put("POST /wx/v1/user/campus/bind", r -> userDO(bind(user(r), r.need("campus"))));
        api.put("POST /wx/v1/user/campus/switch", r -> campusData(campus(bind(user(r), r.need("campus")).campus)));
        api.put("POST /wx/v1/user/auth/idCardAuth", r -> userDO(idCardAuth(user(r), r.need("cardId").toUpperCase(), r.need("realname"))));
        api.put("POST /wx/v1/user/auth/passportAuth", r -> passportAuth(user(r), r));
        api.put("POST /wx/v1/user/deposit/info", r -> {
            User u = user(r);
            return campus(r.need("campus")).deposit == 0 ? ZERO : money(campus(r.need("campus")).deposit).subtract(wallet(u, r.need("campus")).deposit).max(ZERO);
        });
        api.put("POST /wx/v1/user/changePhone/verifyOldPhone", r -> {
            User u = user(r);
            if (!u.phone.equals(r.need("oldPhone"))) throw new Err(-1, "原手机号不正确");
            u.oldPhoneChecked = now();
            return m("verified", true);
        });
        api.put("POST /wx/v1/user/changePhone/verifyNewPhone", r -> changePhone(user(r), r.need("phone"), r.need("code")));
        api.put("GET /app/v1/user/generateInvitationCode", r -> {
            User u = user(r);
            return m("available", u.authed, "invitationCode", invitationCode(u));
        });
        api.put("POST /wx/v1/user/auth/picUploadSignature", r -> signature(user(r), "auth"));
        api.put("POST /wx/v1/complain/picUploadSignature", r -> signature(user(r), "complain"));
        // map
        api.put("GET /wx/v1/bikeType/list", r -> campus(r.need("campus")).bikeTypes.stream().map(t -> bikeTypeData(types.get(t))).collect(Collectors.toList()));
        api.put("GET /app/v1/bike/nearby", this::nearbyBikes);
        api.put("POST /app/v2/campus/fence/baseFence", r -> fences(r, f -> f.base));
        api.put("POST /app/v2/campus/fence/baseFenceForOperation", r -> fences(r, f -> f.type.equals("operation")));
        api.put("POST /app/v2/campus/fence/otherFenceV2", r -> {
            double lat = r.d("lat"), lng = r.d("lng");
            return fences(r, f -> !f.base && dist(lat, lng, centre(f)) < 2000);
        });
        api.put("POST /app/v1/campus/location", r -> {
            List<String> ids = Arrays.asList(GSON.fromJson(new String(r.raw, StandardCharsets.UTF_8), String[].class));
            return campuses.values().stream().flatMap(c -> c.fences.stream()).filter(f -> ids.contains(f.uuid)).map(f -> {
                double[] c = centre(f);
                return m("uuid", f.uuid, "modifyTime", f.modifyTime, "lat", c[0], "lng", c[1], "type", code(f), "list", f.area);
            }).collect(Collectors.toList());
        });
        api.put("POST /app/v1/campus/fence/nearestFence", r -> {
            user(r);
            return returnFences(r).limit(5).map(f -> m("lat", centre(f)[0], "lng", centre(f)[1])).collect(Collectors.toList());
        });
        api.put("POST /app/v1/fence/search", r -> {
            user(r);
            String name = r.p("name") == null ? "" : r.p("name");
            double lat = r.d("lat"), lng = r.d("lng");
            return returnFences(r).filter(f -> f.name.contains(name) || (f.address != null && f.address.contains(name))).map(f -> {
                double d = dist(lat, lng, centre(f));
                return m("name", f.name, "addressName", f.address == null ? campus(r.need("campus")).name : f.address,
                        "distance", d < 1000 ? Math.round(d) + "m" : String.format("%.1fkm", d / 1000),
                        "fenceType", f.type.equals("bad_return") ? "Charge" : f.type.equals("good_return") ? "RedPackage" : "Normal",
                        "type", "fence", "lat", centre(f)[0], "lng", centre(f)[1]);
            }).collect(Collectors.toList());
        });
        api.put("GET /app/v2/notice/list", r -> notices(r.need("campus"), "banner"));
        api.put("GET /app/v2/notice/list-lunbo", r -> notices(r.need("campus"), "popup"));
        api.put("GET /app/v1/customer/phone", r -> campus(r.need("campus")).phone);
        // bikes and rides
        api.put("POST /app/v2/bike/details/bikeCode", r -> bikeDetails(user(r), bikeByCode(r.need("bikeCode"))));
        api.put("POST /app/v2/bike/details/qrContent", r -> {
            String[] parts = r.need("qrContent").split("[/=?&#]");
            return bikeDetails(user(r), bikeByCode(parts[parts.length - 1]));
        });
        api.put("POST /wx/v1/bikeOrder/order/times", r -> {
            User u = user(r);
            Campus c = campus(bike(r.need("bike")).campus);
            int left = c.reservesPerDay - u.reserves.getOrDefault(day(now()), 0);
            if (left <= 0) throw new Err(-1, "今日预约次数已用完");
            return m("times", left, "message", "今日还可预约" + left + "次，车辆为您保留" + c.reserveMinutes + "分钟");
        });
        api.put("POST /wx/v1/bikeOrder/order", r -> reserve(user(r), bike(r.need("bike"))));
        api.put("POST /wx/v1/bikeOrder/order/cancel", r -> {
            Order o = activeOrder(user(r), r.need("bike"), 2);
            o.status = 0;
            bike(o.bike).holder = null;
            return m("uuid", o.uuid, "status", "cancel");
        });
        api.put("POST /wx/v1/bikeOrder/rent", r -> rent(user(r), bike(r.need("bike"))));
        api.put("POST /wx/v1/bike/control", r -> control(user(r), r.need("bike"), r.need("bikeAction")));
        api.put("POST /wx/v1/bike/control/result", r -> {
            User u = user(r);
            Cmd c = commands.get(r.need("bike"));
            if (c == null || !c.user.equals(u.uuid)) throw new Err(-1, "没有车辆控制指令");
            return m("uuid", c.uuid, "bike", c.bike, "bikeAction", c.action, "status", c.status, "message", c.message,
                    "bleMessage", c.status.equals("BLE") ? bleCommand(bike(c.bike), c) : null);
        });
        api.put("POST /wx/v1/bikeOrder/checkBikePosition", r -> {
            JsonObject j = r.json();
            User u = user(r);
            Order o = activeOrder(u, j.get("bike").getAsString(), 1);
            double lat = j.get("lat").getAsDouble(), lng = j.get("lng").getAsDouble();
            o.lastBle = j.has("ble") && j.get("ble").isJsonArray() ? Arrays.asList(GSON.fromJson(j.get("ble"), String[].class)) : List.of();
            move(o, lat, lng);
            Fence f = locate(campus(o.campus), lat, lng, o.lastBle);
            o.checked = f;
            if (f == null) throw new Err(-3, "当前位置不在还车区域内，请前往就近还车点还车");
            return m("type", f.type, "cost", money(f.amount), "fence", f.uuid, "name", f.name);
        });
        api.put("POST /wx/v1/bikeOrder/return", r -> returnBike(user(r), r.need("bike")));
        api.put("POST /app/bike/ble/message", r -> bleMessage(user(r), r.need("message"), r.need("deviceId")));
        api.put("POST /app/v1/bike/ble/getPublicKey", r -> {
            user(r);
            Bike b = bike(r.need("bike"));
            return frame(b, "*KEY " + b.key);
        });
        api.put("GET /wx/v1/bikeOrder/notFinish", r -> {
            User u = user(r);
            return current(u) == null ? null : bikeOrderData(u, current(u));
        });
        api.put("POST /wx/v1/bikeOrder/needPay", r -> {
            User u = user(r);
            Order o = order(u, r.need("order"));
            if (o.status != 3) throw new Err(-1, o.status == 4 ? "订单已支付" : "订单尚未结束");
            return bikeOrderData(u, o);
        });
        api.put("POST /wx/v1/bikeOrder/details", r -> orderDetails(order(user(r), r.need("order"))));
        api.put("GET /wx/v1/bikeOrder/list", r -> {
            User u = user(r);
            List<Object> all = orders.values().stream().filter(o -> o.user.equals(u.uuid) && o.status >= 3)
                    .sorted(Comparator.comparingLong((Order o) -> o.returned).reversed()).map(this::trip).collect(Collectors.toList());
            return page(all, r.i("page", 1), r.i("pageSize", 20));
        });
        api.put("GET /wx/v1/bikeOrder/location/history", r -> {
            Order o = order(user(r), r.need("bikeOrder"));
            List<Object> out = new ArrayList<>();
            for (int i = 0; i < o.track.size(); i++) {
                double[] p = o.track.get(i), prev = o.track.get(Math.max(0, i - 1));
                double secs = (p[2] - prev[2]) / 1000, wgs[] = toWgs(p[0], p[1]);
                out.add(m("lat", wgs[0], "lng", wgs[1], "normal", inside(p[0], p[1], operation(campus(o.campus))),
                        "speed", secs > 0 ? Math.round(dist(prev[0], prev[1], p) / secs * 36) / 10.0 : 0.0, "timestamp", (long) p[2]));
            }
            return out;
        });
        // payment
        api.put("POST /app/v1/bikeOrder/pay", this::payRide);
        api.put("POST /app/v1/pay/createOrder", this::createPayOrder);
        api.put("POST /app/v1/pay/resultConfirm", r -> {
            User u = user(r);
            PayOrder p = payOrders.get(r.need("payOrder"));
            if (p == null || !p.user.equals(u.uuid)) throw new Err(-1, "支付订单不存在");
            if (p.paidAt == 0) throw new Err(201, "支付结果确认中");
            return payOrderData(p, "");
        });
        api.put("GET /app/v2/bikeOrder/paySuccess", r -> {
            Order o = order(user(r), r.need("order"));
            if (o.status != 4) throw new Err(-1, "订单未支付");
            return m("uuid", o.uuid, "bikeCode", bike(o.bike).code, "totalCost", o.paid,
                    "createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(o.paidAt)),
                    "payMethod", Map.of("BALANCE", "余额支付", "ZHIFUBAO", "支付宝支付", "WEIXIN", "微信支付", "DISCOUNT", "优惠抵扣").get(o.payMethod));
        });
        // wallet
        api.put("GET /app/v1/campus/rechargeConfig", r -> {
            Campus c = campus(needCampus(user(r)));
            List<Object> tiers = Arrays.stream(c.recharge).map(t -> m("rechargeAmount", money(t[0]), "giftAmount", money(t[1]))).collect(Collectors.toList());
            return m("rechargeConfig", tiers, "remark", c.rechargeRemark, "anyAmount", c.anyAmount);
        });
        api.put("GET /app/v2/deposit/list", r -> {
            User u = user(r);
            return u.wallets.values().stream().map(w -> {
                Campus c = campus(w.campus);
                boolean refunding = u.refunds.stream().anyMatch(x -> x.campus.equals(w.campus) && x.progress.equals("WAIT"));
                boolean failed = u.refunds.stream().filter(x -> x.campus.equals(w.campus)).reduce((a, b) -> b).map(x -> x.progress.equals("NEED_PEOPLE")).orElse(false);
                String status = refunding ? "cancel" : failed ? "fail" : w.deposit.signum() > 0 ? "apply" : "pay";
                return m("campusName", c.name, "campusUuid", c.uuid, "currentCampus", c.uuid.equals(u.campus), "deposit", w.deposit.doubleValue(),
                        "campusDeposit", c.deposit, "status", status, "desc", refunding ? "退款申请审核中" : failed ? "退款失败，请联系客服" : w.deposit.signum() > 0 ? "押金已缴纳，可申请退还"
                                : c.deposit == 0 ? "该校区免押金" : "未缴纳押金");
            }).collect(Collectors.toList());
        });
        api.put("GET /app/v2/deposit/apply", r -> applyRefund(user(r), r.need("campus")));
        api.put("GET /app/v2/deposit/cancel", r -> {
            User u = user(r);
            List<Refund> open = u.refunds.stream().filter(x -> x.progress.equals("WAIT")).collect(Collectors.toList());
            if (open.isEmpty()) throw new Err(-1, "没有进行中的退款申请");
            open.forEach(x -> {
                x.progress = "CANCEL";
                x.processTime = now();
            });
            return m("cancelled", open.size());
        });
        api.put("GET /wx/v1/deposit/apply/list", r -> {
            User u = user(r);
            List<Object> all = new ArrayList<>();
            for (int i = u.refunds.size() - 1; i >= 0; i--) {
                Refund x = u.refunds.get(i);
                all.add(m("uuid", x.uuid, "campus", x.campus, "campusName", campus(x.campus).name, "cost", x.cost, "createTime", x.time,
                        "processTime", x.processTime == 0 ? null : x.processTime, "applyRefundProgress", x.progress, "applyRefundType", "AUTO"));
            }
            return m("list", page(all, r.i("page", 1), r.i("pageSize", 20)));
        });
        api.put("GET /wx/v1/deposit/now", r -> {
            User u = user(r);
            String c = needCampus(u);
            boolean refunding = u.refunds.stream().anyMatch(x -> x.campus.equals(c) && x.progress.equals("WAIT"));
            return m("campus", c, "status", refunding ? 0 : wallet(u, c).deposit.signum() > 0 ? 1 : 2);
        });
        api.put("GET /wx/v1/moneyDetails/deposit", r -> {
            User u = user(r);
            List<Object> all = ledger(u, "DEPOSIT").map(e -> m("campus", e.campus, "deposit", e.amount.toPlainString(), "payMethod", e.payMethod,
                    "remark", e.desc, "timestamp", e.time, "user", u.uuid, "userLogType", e.name)).collect(Collectors.toList());
            int pg = r.i("page", 1), size = r.i("pageSize", 20);
            return m("data", page(all, pg, size), "page", pg, "pageSize", size, "totalSize", all.size());
        });
        api.put("POST /wx/v2/moneyDetails/bill", r -> {
            User u = user(r);
            List<Object> all = ledger(u, null).map(e -> m("name", e.name, "desc", e.desc, "timestamp", e.time,
                    "largeData", (e.amount.signum() > 0 ? "+" : "") + e.amount.toPlainString())).collect(Collectors.toList());
            int from = r.p("token") == null || r.p("token").isEmpty() ? 0 : Integer.parseInt(r.p("token")), size = r.i("pageSize", 20);
            int to = Math.min(all.size(), from + size);
            return m("data", all.subList(Math.min(from, to), to), "nextPageToken", to < all.size() ? String.valueOf(to) : null);
        });
        api.put("GET /wx/v1/coupon/page", r -> {
            User u = user(r);
            List<Object> all = u.coupons.stream().filter(c -> c.usedBy == null && c.end > now()).map(c -> coupon(c, null)).collect(Collectors.toList());
            return m("list", page(all, r.i("page", 1), r.i("pageSize", 20)));
        });
        api.put("GET /app/v2/card/get", r -> {
            User u = user(r);
            if (u.campus == null || cards(u.campus).isEmpty()) return null;
            boolean held = u.card != null && u.card.end > now();
            SimpleDateFormat f = new SimpleDateFormat("yyyy.MM.dd");
            return m("status", held ? "held" : "notHeld", "cardName", held ? u.card.card.name : "", "userPhone", mask(u.phone),
                    "dateRange", held ? f.format(new Date(u.card.start)) + "-" + f.format(new Date(u.card.end)) : "",
                    "buttonText", held ? "续费骑行卡" : "购买骑行卡");
        });
        api.put("POST /app/v1/card/campus/list", r -> cards(needCampus(user(r))).stream().map(this::rideCard).collect(Collectors.toList()));
        api.put("GET /app/v2/vip/list", r -> {
            if (user(r).campus == null) return null; // no campus: no packages on sale in the rider's region
            Vip v = seed.vip;
            return m("vipClass", v.vipClass, "content", v.content,
                    "vipHeader", Arrays.stream(v.headers).map(h -> m("title", h[0], "icon", h[1])).collect(Collectors.toList()),
                    "vipData", v.packages.stream().map(p -> m("vipPricePackage", p.vipPricePackage, "name", p.name, "days", p.days,
                            "price", money(p.price), "originalPrice", p.originalPrice, "tag", p.tag, "discountRemark", p.discountRemark))
                            .collect(Collectors.toList()));
        });
        // service
        api.put("GET /wx/v1/feedback/type/list", r -> {
            user(r);
            List<Object> out = new ArrayList<>();
            for (int i = 0; i < seed.faultTypes.size(); i++) out.add(m("index", i + 1, "title", seed.faultTypes.get(i)));
            return out;
        });
        api.put("POST /wx/v1/feedback/add", r -> {
            User u = user(r);
            List<Integer> kinds = r.all("userFeedbackType").stream().map(Integer::valueOf).collect(Collectors.toList());
            if (kinds.isEmpty() || kinds.stream().anyMatch(k -> k < 1 || k > seed.faultTypes.size())) throw new Err(-1, "请选择故障类型");
            String bike = r.p("bike");
            if (bike != null && !bike.isEmpty() && !bikes.containsKey(bike)) bike = bikeByCode(bike).uuid;
            Ticket t = ticket(u, "USER_REPORT", r.p("content") == null ? "" : r.p("content"), r.all("images"));
            t.bike = bike;
            t.types = kinds;
            return m("uuid", t.uuid);
        });
        api.put("POST /wx/v1/complain/add", r -> {
            JsonObject j = r.json();
            String content = j.has("content") && !j.get("content").isJsonNull() ? j.get("content").getAsString().trim() : "";
            if (content.isEmpty()) throw new Err(-1, "请填写投诉内容");
            List<String> images = j.has("images") && j.get("images").isJsonArray() ? Arrays.asList(GSON.fromJson(j.get("images"), String[].class)) : List.of();
            Ticket t = ticket(user(r), "USER_COMPLAIN", content, images);
            t.order = j.has("orderId") && !j.get("orderId").isJsonNull() ? j.get("orderId").getAsString() : null;
            return t.uuid;
        });
        api.put("GET /wx/v1/complain/page", r -> {
            User u = user(r);
            List<Object> all = tickets(u, "USER_COMPLAIN").map(t -> m("uuid", t.uuid, "content", t.content, "createTime", t.time, "progress", false))
                    .collect(Collectors.toList());
            return page(all, r.i("page", 1), r.i("pageSize", 20));
        });
        api.put("GET /wx/v1/complain/getDetail", r -> ticketDetail(user(r), r.need("uuid")));
        api.put("GET /app/v2/message/page", r -> {
            User u = user(r);
            List<Map<String, Object>> all = tickets(u, null).map(t -> m("uuid", t.uuid, "messageType", t.kind, "createTime", t.time,
                    "topTitle", t.kind.equals("USER_COMPLAIN") ? "投诉反馈" : "故障上报", "showDetail", true,
                    "title", t.kind.equals("USER_COMPLAIN") ? "您的投诉已受理" : "您的故障上报已受理", "content", t.content)).collect(Collectors.toList());
            if (u.campus != null) seed.notices.stream().filter(n -> n.campus.equals(u.campus)).forEach(n -> all.add(m("uuid", n.uuid,
                    "messageType", "NOTICE", "createTime", n.time, "topTitle", "公告", "title", n.content, "content", n.content, "showDetail", false)));
            all.sort(Comparator.comparingLong((Map<String, Object> x) -> (Long) x.get("createTime")).reversed());
            return page(new ArrayList<Object>(all), r.i("page", 1), r.i("size", 20));
        });
        api.put("GET /app/v2/message/getMessageDetail", r -> ticketDetail(user(r), r.need("uuid")));
        api.put("POST /app/v1/version/check", r -> {
            long v = (long) r.d("version");
            App a = seed.app;
            if (v >= a.version) return null;
            return m("uuid", "app-" + a.version, "version", a.version, "versionStr", a.versionStr, "content", a.content, "force", v < a.forceBelow,
                    "updateRange", a.updateRange, "downloadUrl", baseUrl + "app/download/" + a.versionStr + ".apk", "dataSize", (long) apk.length,
                    "dataMd5", hex(md5(apk)));
        });
    }

    // ---- session ----
    private String sendSms(String phone) {
        if (!phone.matches("1\\d{10}")) throw new Err(-1, "手机号码格式不正确");
        Sms s = new Sms();
        s.code = String.format("%04d", random.nextInt(10000));
        s.until = now() + 5 * 60_000;
        sms.put(phone, s);
        return "验证码已发送至" + mask(phone);
    }

    /** The one-key SDK stand-in's token is the line's number in Base64, as the carrier resolves it. */
    private static String carrierNumber(String token) {
        try {
            String phone = new String(Base64.getDecoder().decode(token), StandardCharsets.UTF_8);
            return phone.matches("1\\d{10}") ? phone : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private void checkSms(String phone, String code) {
        Sms s = sms.get(phone);
        if (s == null || s.until < now() || !s.code.equals(code)) throw new Err(-1, "验证码错误或已过期");
        sms.remove(phone);
    }

    private Object login(String phone, String code) {
        checkSms(phone, code);
        User u = userByPhone(phone);
        return tokens(u != null ? u : newUser(phone));
    }

    private Object tokens(User u) {
        access.values().removeIf(t -> t.user == u);
        refresh.values().removeIf(t -> t.user == u);
        Tok a = new Tok(), r = new Tok();
        a.user = r.user = u;
        a.until = now() + 2 * 3600_000L;
        r.until = now() + 30 * 86400_000L;
        String at = "at-" + UUID.randomUUID(), rt = "rt-" + UUID.randomUUID();
        access.put(at, a);
        refresh.put(rt, r);
        return m("accessToken", at, "refreshToken", rt);
    }

    private User user(Req r) {
        Tok t = r.token == null ? null : access.get(r.token);
        if (t == null || t.until < now()) throw new Err(-1001, "登录过期，请重新登录");
        return t.user;
    }

    private User userByPhone(String phone) {
        return users.values().stream().filter(u -> u.phone.equals(phone)).findFirst().orElse(null);
    }

    private User newUser(String phone) {
        User u = new User();
        u.uuid = id("user");
        u.phone = phone;
        u.created = now();
        u.number = users.size() + 1;
        for (CouponT t : seed.coupons) {
            Coupon c = new Coupon();
            c.uuid = id("coupon");
            c.name = t.name;
            c.bikeType = t.bikeType;
            c.cost = money(t.cost);
            c.condition = money(t.condition);
            c.start = u.created;
            c.end = u.created + t.days * 86400_000L;
            u.coupons.add(c);
        }
        users.put(u.uuid, u);
        return u;
    }

    private Object changePhone(User u, String phone, String code) {
        if (now() - u.oldPhoneChecked > 10 * 60_000) throw new Err(-1, "请先验证原手机号");
        checkSms(phone, code);
        if (userByPhone(phone) != null) throw new Err(-1, "该手机号已被绑定");
        u.phone = phone;
        u.oldPhoneChecked = 0;
        return m("phone", phone);
    }

    // ---- user, campus, identification ----
    private Campus campus(String uuid) {
        Campus c = uuid == null ? null : campuses.get(uuid);
        if (c == null) throw new Err(-1, "校区不存在");
        return c;
    }

    private String needCampus(User u) {
        if (u.campus == null) throw new Err(-2002, "请先选择校区");
        return u.campus;
    }

    private Wallet wallet(User u, String campus) {
        return u.wallets.computeIfAbsent(campus(campus).uuid, c -> {
            Wallet w = new Wallet();
            w.campus = c;
            return w;
        });
    }

    private boolean deposited(User u, String campus) {
        return campus(campus).deposit == 0 || wallet(u, campus).deposit.signum() > 0 || u.vipEnd > now();
    }

    private Campus campusAt(double lat, double lng) {
        for (Campus c : campuses.values()) if (inside(lat, lng, operation(c))) return c;
        return campuses.values().stream().filter(c -> dist(lat, lng, c.center) < 3000).min(Comparator.comparingDouble(c -> dist(lat, lng, c.center))).orElse(null);
    }

    private Map<String, Object> campusData(Campus c) {
        return m("uuid", c.uuid, "name", c.name, "generalFence", c.generalFence);
    }

    private User bind(User u, String campus) {
        campus(campus);
        if (current(u) != null) throw new Err(-1, "您有未完成的订单，暂时无法切换校区");
        u.campus = campus;
        wallet(u, campus);
        return u;
    }

    private User idCardAuth(User u, String id, String name) {
        if (u.authed) throw new Err(-1, "您已完成实名认证");
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        boolean ok = id.matches("\\d{17}[0-9X]");
        int sum = 0;
        for (int i = 0; ok && i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
        if (!ok || "10X98765432".charAt(sum % 11) != id.charAt(17)) throw new Err(-1, "身份证号码不正确");
        if (name.trim().length() < 2) throw new Err(-1, "请填写真实姓名");
        if (users.values().stream().anyMatch(x -> x != u && id.equals(x.idcard))) throw new Err(-1, "该身份证已被其他账号认证");
        u.idcard = id;
        u.name = name.trim();
        u.authed = true;
        u.authType = "IDCARD";
        return u;
    }

    private Object passportAuth(User u, Req r) {
        if (u.authed) throw new Err(-1, "您已完成实名认证");
        if (!files.containsKey(r.need("picA")) || !files.containsKey(r.need("picB"))) throw new Err(-1, "请上传护照照片");
        if (!r.need("passportID").toUpperCase().matches("[A-Z0-9]{5,17}")) throw new Err(-1, "护照号码不正确");
        u.idcard = r.need("passportID").toUpperCase();
        u.name = r.need("realname").trim();
        u.authed = true;
        u.authType = "PASSPORT";
        return m("uuid", u.uuid, "authed", true, "authType", u.authType);
    }

    private Map<String, Object> userDO(User u) {
        return m("uuid", u.uuid, "phone", u.phone, "name", u.name, "campus", u.campus, "authed", u.authed, "auth", u.authType, "createTime", u.created,
                "idcard", u.idcard);
    }

    private Map<String, Object> campusUserDO(User u, Wallet w) {
        return m("user", u.uuid, "campus", w.campus, "campusName", campus(w.campus).name, "balance", w.balance, "virtualBalance", w.virtual,
                "deposit", w.deposit, "deposited", deposited(u, w.campus));
    }

    private Object userData(User u) {
        Campus c = u.campus == null ? null : campus(u.campus);
        Map<String, Object> d = m("userDO", userDO(u),
                "couponNum", u.coupons.stream().filter(x -> x.usedBy == null && x.end > now()).count(),
                "campusUserList", u.wallets.values().stream().map(w -> campusUserDO(u, w)).collect(Collectors.toList()));
        if (c != null) {
            d.put("campusDO", m("uuid", c.uuid, "name", c.name, "deposit", money(c.deposit), "generalFence", c.generalFence, "phone", c.phone));
            d.put("campusUserDO", campusUserDO(u, wallet(u, c.uuid)));
        }
        if (u.vipEnd > now()) d.put("appUserVipVO", m("title", u.vipTitle, "endTime", u.vipEnd));
        return d;
    }

    /** The gates for using a bike, in the order the app reads them (campus, identification, deposit), then the bike's campus. */
    private void ready(User u, Bike b) {
        needCampus(u);
        if (!u.authed) throw new Err(-2000, "请先完成实名认证");
        if (!deposited(u, u.campus)) throw new Err(-2001, "请先缴纳押金");
        if (!b.campus.equals(u.campus)) throw new Err(-2020, "该车辆属于" + campus(b.campus).name + "，切换校区后可以使用");
        if (orders.values().stream().anyMatch(o -> o.user.equals(u.uuid) && o.status == 3)) throw new Err(-1, "您有未支付的订单，请先完成支付");
    }

    // ---- map ----
    private Object bikeTypeData(BikeType t) {
        return m("uuid", t.uuid, "title", t.title, "alias", t.alias, "icon1", t.icon1, "icon2", t.icon2, "order", true, "deleted", false,
                "moneyRule", moneyRule(t));
    }

    private static String moneyRule(BikeType t) {
        return "起步价" + money(t.startPrice) + "元/" + t.startMinutes + "分钟，超出后每" + t.unitMinutes + "分钟" + money(t.unitPrice) + "元";
    }

    private Object nearbyBikes(Req r) {
        Campus c = campus(r.need("campus"));
        double lat = r.d("lat"), lng = r.d("lng");
        double ulat = r.p("userLat") == null ? lat : r.d("userLat"), ulng = r.p("userLng") == null ? lng : r.d("userLng");
        return c.bikes.stream().filter(b -> b.holder == null && b.type.equals(r.need("bikeType")) && dist(lat, lng, b.at) < 1000)
                .sorted(Comparator.comparingDouble(b -> dist(ulat, ulng, b.at))).map(this::bikeData).collect(Collectors.toList());
    }

    private Map<String, Object> bikeData(Bike b) {
        double[] wgs = toWgs(b.at[0], b.at[1]);
        return m("bikeDO", m("uuid", b.uuid, "bikeCode", b.code, "deviceId", b.deviceId, "bikeType", b.type, "campus", b.campus),
                "bikeGpsDO", m("lat", wgs[0], "lng", wgs[1]),
                "bikePowerDO", m("power", b.power, "mileage", b.power * 300), "bikeStateDO", m("gprsStatus", b.online, "lockStatus", b.open ? 1 : 0));
    }

    private Object fences(Req r, java.util.function.Predicate<Fence> which) {
        return campus(r.need("campus")).fences.stream().filter(which).map(f -> m("uuid", f.uuid, "type", code(f), "modifyTime", f.modifyTime,
                "lat", centre(f)[0], "lon", centre(f)[1])).collect(Collectors.toList());
    }

    private java.util.stream.Stream<Fence> returnFences(Req r) {
        double lat = r.d("lat"), lng = r.d("lng");
        return campus(r.need("campus")).fences.stream().filter(f -> RETURN_TYPES.contains(f.type))
                .sorted(Comparator.comparingDouble(f -> dist(lat, lng, centre(f))));
    }

    private int code(Fence f) {
        return seed.fenceTypeCodes.get(f.type);
    }

    private Fence operation(Campus c) {
        return c.fences.stream().filter(f -> f.type.equals("operation")).findFirst().orElse(null);
    }

    /** The return area at a point (a listed beacon counts as being inside its fence); null when returning is not allowed there. */
    private Fence locate(Campus c, double lat, double lng, List<String> beacons) {
        for (Fence f : c.fences) if ((f.type.equals("not_stop") || f.type.equals("no_passing")) && inside(lat, lng, f)) return null;
        for (String t : RETURN_TYPES) {
            for (Fence f : c.fences) {
                if (f.type.equals(t) && (inside(lat, lng, f) || f.beacons.stream().anyMatch(beacons::contains))) return f;
            }
        }
        if (c.generalFence && inside(lat, lng, operation(c))) {
            Fence f = new Fence();
            f.type = "normal_return";
            f.name = c.name;
            return f;
        }
        return null;
    }

    private Object notices(String campus, String kind) {
        campus(campus);
        return seed.notices.stream().filter(n -> n.campus.equals(campus) && n.kind.equals(kind) && n.time + n.days * 86400_000L > now())
                .map(n -> m("uuid", n.uuid, "campus", n.campus, "content", n.content, "timestamp", n.time, "expireTime", n.time + n.days * 86400_000L,
                        "url", n.url == null ? null : baseUrl + n.url.substring(1), "imgUrl", n.color == null ? null : "notice/" + n.uuid + ".png",
                        "user", "", "userMessageRemindTypes", List.of(kind.equals("popup") ? "POPUP" : "CAROUSEL"), "userMessageType", "NOTICE"))
                .collect(Collectors.toList());
    }

    // ---- bikes and rides ----
    private Bike bike(String uuid) {
        Bike b = bikes.get(uuid);
        if (b == null) throw new Err(-1, "车辆不存在");
        return b;
    }

    private Bike bikeByCode(String code) {
        return bikes.values().stream().filter(b -> b.code.equals(code)).findFirst().orElseThrow(() -> new Err(-1, "车辆编号不存在，请核对后重新输入"));
    }

    private Object bikeDetails(User u, Bike b) {
        if (b.holder != null && !b.holder.equals(u.uuid)) throw new Err(-2009, "该车辆正在使用中，请更换其他车辆");
        BikeType t = types.get(b.type);
        return m("bikeUuid", b.uuid, "bikeCode", b.code, "bikeMileage", (long) b.power * 300 / 1000, "bikePower", b.power,
                "funcOverview", t.title + "：" + moneyRule(t), "testTime", now());
    }

    private Order activeOrder(User u, String bike, int status) {
        return orders.values().stream().filter(o -> o.user.equals(u.uuid) && o.bike.equals(bike) && o.status == status).findFirst()
                .orElseThrow(() -> new Err(-1, status == 2 ? "没有该车辆的预约" : "您没有使用该车辆"));
    }

    private Order current(User u) {
        return orders.values().stream().filter(o -> o.user.equals(u.uuid) && o.status >= 1 && o.status <= 3).findFirst().orElse(null);
    }

    private Order order(User u, String uuid) {
        Order o = orders.get(uuid);
        if (o == null || !o.user.equals(u.uuid)) throw new Err(-1, "订单不存在");
        return o;
    }

    private void expireReservations() {
        for (Order o : orders.values()) {
            if (o.status == 2 && now() - o.created > campus(o.campus).reserveMinutes * 60_000L) {
                o.status = 0;
                bike(o.bike).holder = null;
            }
        }
    }

    private Object reserve(User u, Bike b) {
        ready(u, b);
        if (current(u) != null) throw new Err(-1, "您有未完成的订单");
        if (b.holder != null) throw new Err(-2009, "该车辆正在使用中，请更换其他车辆");
        Campus c = campus(b.campus);
        int used = u.reserves.getOrDefault(day(now()), 0);
        if (used >= c.reservesPerDay) throw new Err(-1, "今日预约次数已用完");
        u.reserves.put(day(now()), used + 1);
        Order o = newOrder(u, b, 2);
        return m("uuid", o.uuid, "bike", b.uuid, "orderTime", c.reserveMinutes * 60_000L);
    }

    private Order newOrder(User u, Bike b, int status) {
        Order o = new Order();
        o.uuid = id("order");
        o.user = u.uuid;
        o.bike = b.uuid;
        o.campus = b.campus;
        o.type = b.type;
        o.status = status;
        o.created = now();
        b.holder = u.uuid;
        orders.put(o.uuid, o);
        return o;
    }

    private Object rent(User u, Bike b) {
        ready(u, b);
        Order o = current(u);
        if (o != null && !(o.status == 2 && o.bike.equals(b.uuid))) throw new Err(-1, "您有未完成的订单");
        if (o == null && b.holder != null) throw new Err(-2009, "该车辆正在使用中，请更换其他车辆");
        Wallet w = wallet(u, u.campus);
        if (w.balance.add(w.virtual).compareTo(money(campus(u.campus).minBalance)) < 0 && cardFor(u, b.type) == null)
            throw new Err(-3001, "账户余额不足" + money(campus(u.campus).minBalance) + "元，请先充值");
        if (o == null) o = newOrder(u, b, 1);
        o.status = 1;
        o.start = now();
        o.track.add(new double[] {b.at[0], b.at[1], now()});
        Cmd c = command(u, b, "UNLOCK");
        return m("uuid", o.uuid, "bike", b.uuid, "startTime", o.start, "unlock", c.status);
    }

    /** Online locks act at once; an offline lock gets the command over Bluetooth (see bleMessage). */
    private Cmd command(User u, Bike b, String action) {
        Cmd c = new Cmd();
        c.uuid = id("cmd");
        c.user = u.uuid;
        c.bike = b.uuid;
        c.action = action;
        c.nonce = String.format("%06d", random.nextInt(1000000));
        commands.put(b.uuid, c);
        if (b.online) execute(b, c);
        else {
            c.status = "BLE";
            c.message = "车辆离线，请使用蓝牙操作";
        }
        return c;
    }

    private void execute(Bike b, Cmd c) {
        Order o = orders.values().stream().filter(x -> x.bike.equals(b.uuid) && x.status == 1).findFirst().orElse(null);
        if (c.action.equals("RETURN") && (o == null || o.checked == null)) {
            c.status = "FAIL";
            c.message = "当前位置不在还车区域内，还车失败";
            return;
        }
        c.status = "SUCCESS";
        c.message = Map.of("UNLOCK", "开锁成功", "LOCK", "锁车成功", "RETURN", "还车成功", "FIND", "车辆正在响铃").get(c.action);
        if (c.action.equals("UNLOCK")) b.open = true;
        if (c.action.equals("LOCK") || c.action.equals("RETURN")) b.open = false;
        if (c.action.equals("RETURN")) finish(o);
    }

    private Object control(User u, String bike, String action) {
        Bike b = bike(bike);
        if (!List.of("UNLOCK", "LOCK", "FIND").contains(action)) throw new Err(-1, "不支持的操作");
        boolean riding = orders.values().stream().anyMatch(o -> o.user.equals(u.uuid) && o.bike.equals(bike) && o.status == 1);
        boolean reserved = orders.values().stream().anyMatch(o -> o.user.equals(u.uuid) && o.bike.equals(bike) && o.status == 2);
        if (!riding && !(reserved && action.equals("FIND"))) throw new Err(-1, "您没有使用该车辆");
        if (action.equals("FIND") && !b.online) throw new Err(-1, "车辆离线，无法响铃");
        return command(u, b, action).uuid;
    }

    private Object returnBike(User u, String bike) {
        Order o = activeOrder(u, bike, 1);
        Bike b = bike(bike);
        Fence f = locate(campus(o.campus), b.at[0], b.at[1], o.lastBle == null ? List.of() : o.lastBle);
        if (f == null) throw new Err(-3, "当前位置不在还车区域内，请前往就近还车点还车");
        o.checked = f;
        return command(u, b, "RETURN").uuid;
    }

    private void move(Order o, double lat, double lng) {
        Bike b = bike(o.bike);
        double[] last = o.track.get(o.track.size() - 1);
        b.power = Math.max(0, b.power - (int) (dist(last[0], last[1], new double[] {lat, lng}) / 300));
        b.at = new double[] {lat, lng};
        o.track.add(new double[] {lat, lng, now()});
    }

    private void finish(Order o) {
        Bike b = bike(o.bike);
        o.returned = now();
        double[] last = o.track.get(o.track.size() - 1);
        if (last[0] != b.at[0] || last[1] != b.at[1]) o.track.add(new double[] {b.at[0], b.at[1], o.returned});
        o.returnFence = o.checked.uuid;
        o.fenceCost = money(o.checked.type.equals("good_return") ? -o.checked.amount : o.checked.type.equals("bad_return") ? o.checked.amount : 0);
        o.status = 3;
        b.holder = null;
        b.open = false;
        if (total(o).signum() == 0) {
            o.status = 4;
            o.payMethod = "DISCOUNT";
            o.paidAt = now();
        }
    }

    private BigDecimal rideCost(Order o) {
        BikeType t = types.get(o.type);
        long minutes = ((o.status == 1 ? now() : o.returned) - o.start + 59_999) / 60_000;
        long units = Math.max(0, (minutes - t.startMinutes + t.unitMinutes - 1) / t.unitMinutes);
        return money(t.startPrice + units * t.unitPrice);
    }

    private BigDecimal total(Order o) {
        return rideCost(o).add(o.fenceCost).max(ZERO);
    }

    private double mileage(Order o) {
        double m = 0;
        for (int i = 1; i < o.track.size(); i++) m += dist(o.track.get(i - 1)[0], o.track.get(i - 1)[1], o.track.get(i));
        return Math.round(m);
    }

    private List<Object> items(Order o) {
        List<Object> items = new ArrayList<>();
        items.add(m("uuid", o.uuid + "-ride", "order", o.uuid, "name", "骑行费用", "cost", rideCost(o)));
        if (o.fenceCost.signum() != 0)
            items.add(m("uuid", o.uuid + "-fence", "order", o.uuid, "name", o.fenceCost.signum() > 0 ? "调度费" : "还车奖励", "cost", o.fenceCost));
        return items;
    }

    private Object bikeOrderData(User u, Order o) {
        Bike b = bike(o.bike);
        long duration = (o.status == 1 ? now() : o.returned) - o.start;
        Map<String, Object> d = m("bikeDTO", bikeData(b), "cyclingCost", o.status == 2 ? ZERO : rideCost(o),
                "orderTime", o.status == 2 ? Math.max(0, o.created + campus(o.campus).reserveMinutes * 60_000L - now()) : 0L,
                "campusGeneralFence", campus(o.campus).generalFence,
                "orderDTO", m("uuid", o.uuid, "bike", b.uuid, "bikeType", o.type, "campus", o.campus, "wxOrderStatus", o.status,
                        "startTime", o.start, "returnTime", o.returned, "durationTime", o.status == 2 ? 0 : duration,
                        "cyclingCost", o.status == 2 ? ZERO : rideCost(o), "totalCost", o.status >= 3 ? total(o).doubleValue() : 0.0));
        if (o.status >= 3) {
            d.put("orderDetailsDTO", m("orderItemDTOS", items(o),
                    "orderRecordDO", m("uuid", o.uuid, "mileage", mileage(o), "startTime", o.start, "returnTime", o.returned, "returnFence", o.returnFence),
                    "rentalOrderDO", m("uuid", o.uuid, "cyclingCost", rideCost(o), "totalCost", total(o), "payStatus", o.status == 4)));
            Card c = cardFor(u, o.type);
            if (c != null) d.put("walletVO", m("uuid", c.card.uuid, "title", c.card.name, "bikeTypeName", types.get(o.type).title,
                    "remainDay", String.valueOf(Math.max(0, (c.end - now()) / 86400_000L)), "description", List.of(c.card.remark),
                    "discountAmount", rideCost(o).min(total(o))));
            d.put("couponVOList", u.coupons.stream().filter(x -> usable(x, o)).map(x -> coupon(x, total(o))).collect(Collectors.toList()));
        }
        return d;
    }

    private Object orderDetails(Order o) {
        if (o.status < 3) throw new Err(-1, "订单尚未结束");
        return m("bikeCode", bike(o.bike).code, "milage", mileage(o), "time", (int) ((o.returned - o.start) / 1000), "orderItemList", items(o),
                "cyclingCost", rideCost(o), "totalCost", total(o), "cardCost", o.cardCost, "couponCost", o.couponCost,
                "totalCouponCost", o.cardCost.add(o.couponCost), "payCost", o.status == 4 ? o.paid : total(o));
    }

    private Object trip(Order o) {
        return m("uuid", o.uuid, "bikeCode", bike(o.bike).code, "bikeTypeName", types.get(o.type).title, "startTime", o.start,
                "returnTime", o.returned, "mileage", mileage(o), "totalCost", total(o), "pay", o.status == 4, "payCost", o.paid, "couponCost", o.couponCost);
    }

    // ---- Bluetooth relay: the server writes "*ACTION nonce", the lock answers "ACTION OK nonce" (Base64 for "8" locks) ----
    // Before that a "1"/"2" lock is handed its key ("*KEY key", answered "KEY OK key"), which ends with an empty reply.
    private String bleCommand(Bike b, Cmd c) {
        return frame(b, "*" + c.action + " " + c.nonce);
    }

    private static String frame(Bike b, String text) {
        return b.deviceId.startsWith("8") ? Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)) : text + "\r\n";
    }

    private Object bleMessage(User u, String message, String deviceId) {
        Bike b = bikes.values().stream().filter(x -> x.deviceId.equals(deviceId)).findFirst().orElseThrow(() -> new Err(-1, "设备不存在"));
        Cmd c = commands.get(b.uuid);
        if (c == null || !c.user.equals(u.uuid) || !c.status.equals("BLE")) throw new Err(-1, "没有待执行的蓝牙指令");
        String text = deviceId.startsWith("8") ? new String(Base64.getMimeDecoder().decode(message.trim()), StandardCharsets.UTF_8) : message;
        if (text.trim().equals("KEY OK " + b.key)) return "";
        if (text.trim().equals(c.action + " OK " + c.nonce)) {
            execute(b, c);
            return frame(b, "*END " + c.nonce);
        }
        return bleCommand(b, c);
    }

    // ---- payment ----
    private Card cardFor(User u, String bikeType) {
        Card c = u.card;
        if (c == null || c.end < now() || !c.card.bikeTypes.contains(bikeType)) return null;
        if (c.timesLeft != null && c.timesLeft <= 0) return null;
        if (c.card.timesPerDay > 0 && c.usedPerDay.getOrDefault(day(now()), 0) >= c.card.timesPerDay) return null;
        return c;
    }

    private boolean usable(Coupon c, Order o) {
        return c.usedBy == null && c.end > now() && (c.bikeType == null || c.bikeType.equals(o.type)) && total(o).compareTo(c.condition) >= 0;
    }

    private Map<String, Object> coupon(Coupon c, BigDecimal against) {
        return m("uuid", c.uuid, "name", c.name, "bikeTypeName", c.bikeType == null ? "全部车型" : types.get(c.bikeType).title, "cost", c.cost,
                "condition", c.condition, "startTime", c.start, "endTime", c.end, "discountAmount", against == null ? c.cost : c.cost.min(against));
    }

    private Object payRide(Req r) {
        User u = user(r);
        Order o = order(u, r.need("order"));
        if (o.status != 3) throw new Err(-1, o.status == 4 ? "订单已支付" : "订单尚未结束");
        String method = r.need("payMethod");
        BigDecimal due = total(o), couponCost = ZERO, cardCost = ZERO;
        String coupon = r.p("coupon"), card = r.p("card");
        if (coupon != null && !coupon.isEmpty()) {
            Coupon c = u.coupons.stream().filter(x -> x.uuid.equals(coupon) && usable(x, o)).findFirst().orElseThrow(() -> new Err(-1, "优惠券不可用"));
            couponCost = c.cost.min(due);
        } else if (card != null && !card.isEmpty()) {
            Card c = cardFor(u, o.type);
            if (c == null || !c.card.uuid.equals(card)) throw new Err(-1, "骑行卡不可用");
            cardCost = rideCost(o).min(due);
        }
        due = due.subtract(couponCost).subtract(cardCost);
        PayOrder p = payOrder(u, "PAYMENT_ORDER", method, due, o.uuid);
        p.order = o.uuid;
        p.coupon = coupon;
        p.card = card;
        if (method.equals("BALANCE") || due.signum() == 0) {
            Wallet w = wallet(u, o.campus);
            if (w.balance.add(w.virtual).compareTo(due) < 0) throw new Err(-3001, "余额不足，请充值或选择其他支付方式");
            settle(p);
            return payOrderData(p, "");
        }
        throw new Err(201, "请完成第三方支付", payOrderData(p, payString(p)));
    }

    private Object createPayOrder(Req r) {
        User u = user(r);
        String type = r.need("payType"), method = r.need("payMethod"), item = r.p("item") == null ? "" : r.p("item");
        BigDecimal amount = money(r.d("amount"));
        Campus c = campus(needCampus(u));
        BigDecimal expected;
        switch (type) {
            case "DEPOSIT":
                expected = money(c.deposit).subtract(wallet(u, c.uuid).deposit);
                if (expected.signum() <= 0) throw new Err(-1, "无需缴纳押金");
                break;
            case "RECHARGE":
                expected = amount;
                if (amount.signum() <= 0 || (!c.anyAmount && Arrays.stream(c.recharge).noneMatch(t -> money(t[0]).equals(amount)))) throw new Err(-1, "充值金额不正确");
                break;
            case "MONTHLY_CARD":
                expected = money(cards(c.uuid).stream().filter(x -> x.uuid.equals(item)).findFirst().orElseThrow(() -> new Err(-1, "骑行卡不存在")).cost);
                break;
            case "VIP":
                String[] parts = item.split(",");
                expected = money(seed.vip.packages.stream().filter(x -> parts.length == 2 && parts[0].equals(seed.vip.vipClass) && x.vipPricePackage.equals(parts[1]))
                        .findFirst().orElseThrow(() -> new Err(-1, "VIP套餐不存在")).price);
                break;
            default:
                throw new Err(-1, "不支持的支付类型");
        }
        if (expected.compareTo(amount) != 0) throw new Err(-1, "支付金额不正确，应付" + expected + "元");
        PayOrder p = payOrder(u, type, method, amount, item);
        if (method.equals("BALANCE")) {
            Wallet w = wallet(u, c.uuid);
            if (type.equals("DEPOSIT") || type.equals("RECHARGE") || w.balance.add(w.virtual).compareTo(amount) < 0) throw new Err(-3001, "余额不足或该项目不支持余额支付");
            settle(p);
            return payOrderData(p, "");
        }
        return payOrderData(p, payString(p));
    }

    private PayOrder payOrder(User u, String type, String method, BigDecimal amount, String item) {
        if (!Arrays.asList(PAY_METHODS).contains(method)) throw new Err(-1, "请选择支付方式");
        PayOrder p = new PayOrder();
        p.uuid = id("pay");
        p.user = u.uuid;
        p.campus = u.campus;
        p.type = type;
        p.method = method;
        p.amount = amount;
        p.item = item;
        p.created = now();
        payOrders.put(p.uuid, p);
        return p;
    }

    private Object payOrderData(PayOrder p, String str) {
        return m("str", str, "payOrderDO", m("uuid", p.uuid, "amount", p.amount.doubleValue(), "campus", p.campus, "orderId", p.order,
                "payMethod", Arrays.asList(PAY_METHODS).indexOf(p.method), "payType", Arrays.asList(PAY_TYPES).indexOf(p.type), "payTypeAttach", p.item,
                "payStatus", p.paidAt == 0 ? 0 : 1, "payTime", p.paidAt == 0 ? null : p.paidAt, "createTime", p.created));
    }

    /** What the payment SDK is handed: an Alipay order string, or WeChat's Base64 JSON request. */
    private String payString(PayOrder p) {
        // The trade fields sit at the top level, and the sign is a hex HMAC-SHA1 under the
        // server's random secret. Alipay's app-pay order string instead carries the trade fields
        // in a biz_content JSON along with charset, sign_type and timestamp, and is signed with
        // the merchant's RSA key.
        if (p.method.equals("ZHIFUBAO"))
            return "app_id=stub&method=alipay.trade.app.pay&out_trade_no=" + p.uuid + "&total_amount=" + p.amount + "&subject=" + p.type + "&sign=" + hex(hmac(p.uuid));
        String nonce = hex(hmac(p.uuid + "n")).substring(0, 16), ts = String.valueOf(p.created / 1000);
        // The MD5 covers the sorted fields with no merchant API key appended. WeChat Pay's MD5
        // signature appends "&key=" and the merchant key before hashing.
        String sign = hex(md5(("appid=stub&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=stub&prepayid=wx" + p.uuid + "&timestamp=" + ts)
                .getBytes(StandardCharsets.UTF_8))).toUpperCase();
        String json = GSON.toJson(m("appid", "stub", "partnerid", "stub", "prepayid", "wx" + p.uuid, "noncestr", nonce, "timestamp", ts,
                "package", "Sign=WXPay", "sign", sign));
        return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    /** Applies a paid pay order: the wallet, deposit, card, VIP or ride it pays for. */
    private void settle(PayOrder p) {
        User u = users.get(p.user);
        Wallet w = wallet(u, p.campus);
        p.paidAt = now();
        String via = Map.of("BALANCE", "余额", "ZHIFUBAO", "支付宝", "WEIXIN", "微信").getOrDefault(p.method, p.method);
        if (p.method.equals("BALANCE")) {
            BigDecimal fromBalance = w.balance.min(p.amount);
            w.balance = w.balance.subtract(fromBalance);
            w.virtual = w.virtual.subtract(p.amount.subtract(fromBalance));
        }
        switch (p.type) {
            case "DEPOSIT":
                w.deposit = w.deposit.add(p.amount);
                entry(u, "DEPOSIT", p.campus, "缴纳押金", via + "支付", p.amount, p.method);
                return;
            case "RECHARGE":
                BigDecimal gift = Arrays.stream(campus(p.campus).recharge).filter(t -> money(t[0]).equals(p.amount)).map(t -> money(t[1])).findFirst().orElse(ZERO);
                w.balance = w.balance.add(p.amount);
                w.virtual = w.virtual.add(gift);
                entry(u, "BALANCE", p.campus, "余额充值", via + "充值，赠送" + gift + "元", p.amount, p.method);
                return;
            case "MONTHLY_CARD":
                RideCard rc = cards(p.campus).stream().filter(x -> x.uuid.equals(p.item)).findFirst().get();
                Card c = new Card();
                c.card = rc;
                c.start = u.card != null && u.card.card == rc && u.card.end > now() ? u.card.start : now();
                c.end = Math.max(now(), u.card != null && u.card.card == rc ? u.card.end : 0) + rc.effectDay * 86400_000L;
                c.timesLeft = rc.totalTimes;
                u.card = c;
                entry(u, "BALANCE", p.campus, "购买" + rc.name, via + "支付", p.amount.negate(), p.method);
                return;
            case "VIP":
                VipPkg v = seed.vip.packages.stream().filter(x -> p.item.endsWith("," + x.vipPricePackage)).findFirst().get();
                u.vipEnd = Math.max(now(), u.vipEnd) + v.days * 86400_000L;
                u.vipTitle = seed.vip.title;
                entry(u, "BALANCE", p.campus, "购买" + v.name, via + "支付", p.amount.negate(), p.method);
                return;
            default:
                Order o = orders.get(p.order);
                if (o.status != 3) return;
                if (p.coupon != null && !p.coupon.isEmpty()) {
                    Coupon cp = u.coupons.stream().filter(x -> x.uuid.equals(p.coupon)).findFirst().get();
                    cp.usedBy = o.uuid;
                    o.couponCost = cp.cost.min(total(o));
                } else if (p.card != null && !p.card.isEmpty() && u.card != null) {
                    o.cardCost = rideCost(o).min(total(o));
                    u.card.usedPerDay.merge(day(now()), 1, Integer::sum);
                    if (u.card.timesLeft != null) u.card.timesLeft--;
                }
                o.status = 4;
                o.paid = p.amount;
                o.paidAt = p.paidAt;
                o.payMethod = p.amount.signum() == 0 ? "DISCOUNT" : p.method;
                entry(u, "BALANCE", o.campus, "骑行消费", "车辆" + bike(o.bike).code + " " + via + "支付", p.amount.negate(), p.method);
        }
    }

    private void entry(User u, String kind, String campus, String name, String desc, BigDecimal amount, String payMethod) {
        Entry e = new Entry();
        e.kind = kind;
        e.campus = campus;
        e.name = name;
        e.desc = desc;
        e.amount = amount;
        e.payMethod = payMethod;
        e.time = now();
        u.ledger.add(e);
    }

    private java.util.stream.Stream<Entry> ledger(User u, String kind) {
        List<Entry> l = new ArrayList<>(u.ledger);
        java.util.Collections.reverse(l);
        return l.stream().filter(e -> kind == null || e.kind.equals(kind));
    }

    private Object applyRefund(User u, String campus) {
        Wallet w = wallet(u, campus);
        if (w.deposit.signum() <= 0) throw new Err(-1, "该校区没有可退还的押金");
        if (u.refunds.stream().anyMatch(x -> x.campus.equals(campus) && x.progress.equals("WAIT"))) throw new Err(-1, "退款申请审核中，请勿重复提交");
        if (orders.values().stream().anyMatch(o -> o.user.equals(u.uuid) && o.campus.equals(campus) && o.status >= 1 && o.status <= 3))
            throw new Err(-1, "您有未完成的订单，暂时无法退押金");
        Refund x = new Refund();
        x.uuid = id("refund");
        x.campus = campus;
        x.cost = w.deposit;
        x.time = now();
        u.refunds.add(x);
        return m("uuid", x.uuid, "applyRefundProgress", x.progress);
    }

    private List<RideCard> cards(String campus) {
        return seed.rideCards.stream().filter(c -> c.campus.equals(campus)).collect(Collectors.toList());
    }

    private Object rideCard(RideCard c) {
        return m("uuid", c.uuid, "campus", c.campus, "name", c.name, "cost", money(c.cost), "totalCost", money(c.cost), "effectDay", c.effectDay,
                "totalTimes", c.totalTimes, "timesPerDay", c.timesPerDay, "bikeTypeList", c.bikeTypes, "remark", c.remark, "tag", c.tag);
    }

    // ---- complaints, fault reports, messages ----
    private Ticket ticket(User u, String kind, String content, List<String> images) {
        for (String i : images) if (!files.containsKey(i)) throw new Err(-1, "图片未上传成功，请重新上传");
        Ticket t = new Ticket();
        t.uuid = id(kind.equals("USER_COMPLAIN") ? "complain" : "report");
        t.user = u.uuid;
        t.kind = kind;
        t.content = content;
        t.images = new ArrayList<>(images);
        t.time = now();
        tickets.put(t.uuid, t);
        return t;
    }

    private java.util.stream.Stream<Ticket> tickets(User u, String kind) {
        List<Ticket> l = tickets.values().stream().filter(t -> t.user.equals(u.uuid) && (kind == null || t.kind.equals(kind))).collect(Collectors.toList());
        java.util.Collections.reverse(l);
        return l.stream();
    }

    private Object ticketDetail(User u, String uuid) {
        Ticket t = tickets.get(uuid);
        if (t == null || !t.user.equals(u.uuid)) throw new Err(-1, "记录不存在");
        String reason = t.types == null ? t.content
                : t.types.stream().map(i -> seed.faultTypes.get(i - 1)).collect(Collectors.joining("、")) + (t.content.isEmpty() ? "" : "：" + t.content);
        return m("uuid", t.uuid, "content", t.content, "defaultsReason", reason, "createTime", t.time, "progress", false,
                "imgUrls", t.images, "pic", t.images, "picList", t.images, "handleTime", 0L, "handleResult", "");
    }

    // ---- uploads (the HTTPS object-storage host) ----
    private Object signature(User u, String dir) {
        String path = dir + "/" + u.uuid + "/" + UUID.randomUUID() + ".jpg";
        long until = now() + 30 * 60_000;
        // "expiration" is written here as epoch milliseconds, while OSS PostObject policies give
        // it as an ISO 8601 UTC time string.
        String policy = Base64.getEncoder().encodeToString(GSON.toJson(m("expiration", until,
                "conditions", List.of(List.of("eq", "$key", path), List.of("content-length-range", 0, 10 << 20)))).getBytes(StandardCharsets.UTF_8));
        return m("accessId", "stub-access-id", "host", uploadHost, "path", path, "policy", policy,
                "signature", Base64.getEncoder().encodeToString(hmac(policy)), "expireTime", String.valueOf(until / 1000));
    }

    synchronized Resp upload(Req r) {
        String key = r.p("key"), policy = r.p("policy"), sig = r.p("Signature");
        String bad = null;
        if (!"POST".equals(r.method) || key == null || policy == null || r.file == null) bad = "missing form fields";
        else if (!"stub-access-id".equals(r.p("OSSAccessKeyId")) || !Base64.getEncoder().encodeToString(hmac(policy)).equals(sig)) bad = "signature mismatch";
        else {
            // Only the key in the first condition is compared, and the size limit is a fixed 10 MB
            // checked in code. OSS evaluates every condition in the policy, including its
            // content-length-range.
            JsonObject pol = GSON.fromJson(new String(Base64.getDecoder().decode(policy), StandardCharsets.UTF_8), JsonObject.class);
            if (pol.get("expiration").getAsLong() < now()) bad = "policy expired";
            else if (!pol.get("conditions").getAsJsonArray().get(0).getAsJsonArray().get(2).getAsString().equals(key)) bad = "key not allowed";
            else if (r.file.length > 10 << 20) bad = "file too large";
        }
        // A rejected upload gets a plain-text reason here, where OSS answers with an XML error
        // document.
        if (bad != null) return new Resp(403, "text/plain", bad.getBytes(StandardCharsets.UTF_8));
        store(key, r.file, r.fileType);
        return new Resp("200".equals(r.p("success_action_status")) ? 200 : 204, "text/plain", new byte[0]);
    }

    private void store(String key, byte[] data, String type) {
        files.put(key, data);
        fileTypes.put(key, type == null || type.startsWith("multipart") ? "image/jpeg" : type);
    }

    // ---- pages and files ----
    private String document(String doc, String campus) {
        if (!"detail".equals(doc)) return page(seed.documents.get(doc));
        Campus c = campus(campus);
        StringBuilder b = new StringBuilder();
        for (String t : c.bikeTypes) b.append("<p>").append(types.get(t).title).append("：").append(moneyRule(types.get(t))).append("</p>");
        for (Fence f : c.fences) if (f.amount > 0) b.append("<p>").append(f.name).append(f.type.equals("bad_return") ? "：调度费" : "：还车奖励").append(money(f.amount)).append("元</p>");
        return page(new String[] {c.name + "计费说明", b.toString()});
    }

    private static String invitationCode(User u) {
        return "FT" + Integer.toString(100000 + u.number * 7919, 36).toUpperCase();
    }

    /** The page a user's invitation code opens: who invites, and the code to enter. */
    private String invitePage(String code) {
        User u = users.values().stream().filter(x -> invitationCode(x).equals(code)).findFirst().orElse(null);
        return u == null ? null : page(new String[] {"邀请好友", "您的好友" + mask(u.phone) + "邀请您一起骑行，注册时填写邀请码" + code});
    }

    private static String page(String[] doc) {
        if (doc == null) return null;
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + doc[0]
                + "</title></head><body><h3>" + doc[0] + "</h3><div>" + doc[1] + "</div></body></html>";
    }

    private static Resp html(String page) {
        if (page == null) return new Resp(404, "text/html; charset=utf-8", "<html><body>页面不存在</body></html>".getBytes(StandardCharsets.UTF_8));
        return new Resp(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] png(String color) {
        BufferedImage img = new BufferedImage(320, 120, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(Color.decode(color));
        g.fillRect(0, 0, 320, 120);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** The newer release's package: a small zip naming its version, so its size and MD5 are those of real bytes. */
    private byte[] buildApk() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            ZipEntry e = new ZipEntry("META-INF/version.txt");
            e.setTime(0);
            zip.putNextEntry(e);
            zip.write(("versionCode=" + seed.app.version + "\nversionName=" + seed.app.versionStr + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---- helpers ----
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static BigDecimal money(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP);
    }

    static List<Object> page(List<Object> all, int page, int size) {
        int from = Math.max(0, (page - 1) * size), to = Math.min(all.size(), from + size);
        return from >= to ? new ArrayList<>() : new ArrayList<>(all.subList(from, to));
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static String day(long t) {
        return new SimpleDateFormat("yyyyMMdd").format(new Date(t));
    }

    static String id(String prefix) {
        return prefix + "-" + UUID.randomUUID().toString().replace("-", "");
    }

    static String mask(String phone) {
        return phone.length() < 11 ? phone : phone.substring(0, 3) + "****" + phone.substring(7);
    }

    private byte[] hmac(String s) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            return mac.doFinal(s.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] md5(byte[] b) {
        try {
            return MessageDigest.getInstance("MD5").digest(b);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static double[] centre(Fence f) {
        double lat = 0, lng = 0;
        for (double[] p : f.area) {
            lat += p[0];
            lng += p[1];
        }
        return new double[] {lat / f.area.length, lng / f.area.length};
    }

    static boolean inside(double lat, double lng, Fence f) {
        if (f == null) return false;
        boolean in = false;
        double[][] a = f.area;
        for (int i = 0, j = a.length - 1; i < a.length; j = i++) {
            if ((a[i][1] > lng) != (a[j][1] > lng) && lat < (a[j][0] - a[i][0]) * (lng - a[i][1]) / (a[j][1] - a[i][1]) + a[i][0]) in = !in;
        }
        return in;
    }

    /** Metres between two points (haversine). */
    static double dist(double lat, double lng, double[] p) {
        double r = Math.PI / 180, dLat = (p[0] - lat) * r, dLng = (p[1] - lng) * r;
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat * r) * Math.cos(p[0] * r) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** GCJ-02 to WGS-84 (the lock's GPS frame), by inverting the usual offset once per step. */
    static double[] toWgs(double lat, double lng) {
        double wLat = lat, wLng = lng;
        for (int i = 0; i < 3; i++) {
            double[] g = toGcj(wLat, wLng);
            wLat += lat - g[0];
            wLng += lng - g[1];
        }
        return new double[] {wLat, wLng};
    }

    static double[] toGcj(double lat, double lng) {
        double a = 6378245.0, ee = 0.00669342162296594323, x = lng - 105.0, y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double rad = lat / 180.0 * Math.PI, magic = 1 - ee * Math.sin(rad) * Math.sin(rad), sq = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sq) * Math.PI);
        dLng = (dLng * 180.0) / (a / sq * Math.cos(rad) * Math.PI);
        return new double[] {lat + dLat, lng + dLng};
    }
}
