/*
 * Stand-in for the servers the app talks to, which can't be had here: its own server
 * (https://server.example, api.example, service.example, app-server.example on port 8108: orders, users,
 * logins, SMS codes, one-click sign-in, feedback, payments), the photo-effect service, and WeChat's
 * OAuth API (https://api.weixin.qq.com/sns/... on port 443), both over TLS with the self-signed certificate
 * in stubs/localserver.p12. The names resolve to 127.0.0.1 through stubs/hosts. Everything is kept in
 * memory. Payments stay unpaid: only {@link #markPaid} (a test's own call) makes an order paid.
 */
package localserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calsatro.pic.entity.Feedback;
import com.calsatro.pic.entity.LoginEntity;
import com.calsatro.pic.entity.LoginHistory;
import com.calsatro.pic.entity.Orders;
import com.calsatro.pic.entity.User;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LocalServer implements HttpHandler {
    /** Under Robolectric every sandbox loads this class anew; the sockets are kept JVM-wide here. */
    private static final String HTTP_KEY = "localserver.http", HTTPS_KEY = "localserver.https";
    private static LocalServer running;

    private final List<Orders> orders = new ArrayList<>();
    private final Set<String> paid = new HashSet<>();
    private final Map<String, String> trades = new HashMap<>();
    private final List<User> users = new ArrayList<>();
    private final List<LoginEntity> logins = new ArrayList<>();
    private final List<LoginHistory> history = new ArrayList<>();
    private final List<Feedback> feedback = new ArrayList<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Set<String> authorizations = new HashSet<>();
    private final Set<String> usedWechatCodes = new HashSet<>();
    private final Map<String, String> wechatTokens = new HashMap<>();
    private final Random random = new Random();

    /** Starts the server once (later calls give the running one). */
    public static synchronized LocalServer start() {
        if (running != null) return running;
        try {
            Map<Object, Object> props = System.getProperties();
            HttpsServer http = (HttpsServer) props.get(HTTP_KEY);
            HttpsServer https = (HttpsServer) props.get(HTTPS_KEY);
            if (http == null) {
                http = HttpsServer.create(new InetSocketAddress("127.0.0.1", 8108), 0);
                https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                http.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                http.start();
                https.start();
                props.put(HTTP_KEY, http);
                props.put(HTTPS_KEY, https);
            } else {
                http.removeContext("/");
                https.removeContext("/");
            }
            running = new LocalServer();
            http.createContext("/", running);
            https.createContext("/", running);
            return running;
        } catch (Exception e) {
            throw new IllegalStateException("local server did not start", e);
        }
    }

    public static LocalServer get() {
        return running;
    }

    /** Stops listening, as an unreachable server would; {@link #start()} starts it anew. */
    public static synchronized void stop() {
        Map<Object, Object> props = System.getProperties();
        HttpServer http = (HttpServer) props.remove(HTTP_KEY);
        HttpServer https = (HttpServer) props.remove(HTTPS_KEY);
        if (http != null) {
            http.stop(0);
            https.stop(0);
        }
        running = null;
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/localserver.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    public synchronized void reset() {
        orders.clear();
        paid.clear();
        trades.clear();
        users.clear();
        logins.clear();
        history.clear();
        feedback.clear();
        smsCodes.clear();
        authorizations.clear();
        usedWechatCodes.clear();
        wechatTokens.clear();
    }

    /** The only way an order becomes paid (a test's call, as the payment provider would confirm). */
    public synchronized void markPaid(String orderNo) {
        paid.add(orderNo);
    }

    public synchronized List<Orders> orders() {
        return new ArrayList<>(orders);
    }

    public synchronized List<User> users() {
        return new ArrayList<>(users);
    }

    public synchronized List<LoginEntity> logins() {
        return new ArrayList<>(logins);
    }

    public synchronized List<Feedback> feedback() {
        return new ArrayList<>(feedback);
    }

    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            answer(ex);
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void answer(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String[] seg = path.split("/");
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Object answer;
        if (method.equals("POST") && path.equals("/orders")) {
            Orders order = JSON.parseObject(body, Orders.class);
            order.setPayTime(epochMillis(order.getPayTime()));
            order.setVipTime(epochMillis(order.getVipTime()));
            orders.add(order);
            answer = true;
        } else if (method.equals("PUT") && path.startsWith("/orders/orderNo/")) {
            answer = findOrder(seg[3]) != null;
        } else if (path.startsWith("/orders/field/phoneId/")) {
            answer = data(paidOrders(seg[4]));
        } else if (path.equals("/orders/vipmembers")) {
            answer = data(paidOrders(q.get("phoneId")));
        } else if (method.equals("PUT") && path.startsWith("/orders/phoneId/")) {
            orders.removeIf(o -> seg[3].equals(o.getPhoneId()));
            answer = true;
        } else if (path.startsWith("/user/condition/")) {
            answer = !deviceUsers(seg[3]).isEmpty();
        } else if (path.startsWith("/user/condition1/")) {
            answer = data(deviceUsers(seg[3]));
        } else if (path.equals("/user")) {
            User user = JSON.parseObject(body, User.class);
            if (method.equals("POST")) user.setId(users.size() + 1);
            users.removeIf(u -> u.getId() != null && u.getId().equals(user.getId()));
            users.add(user);
            answer = true;
        } else if (path.equals("/login")) {
            LoginEntity login = JSON.parseObject(body, LoginEntity.class);
            logins.removeIf(l -> Objects.equals(l.getLoginid(), login.getLoginid()));
            logins.add(login);
            answer = true;
        } else if (path.equals("/history")) {
            history.add(JSON.parseObject(body, LoginHistory.class));
            answer = true;
        } else if (path.equals("/login/info")) {
            LoginEntity found = null;
            for (LoginEntity l : logins) if (Objects.equals(l.getLoginid(), q.get("loginid"))) found = l;
            answer = data(found);
        } else if (path.equals("/aac/sms/sendcode")) {
            answer = data(sendSms(q.get("mobileNum")));
        } else if (path.equals("/aac/sms/checkcode")) {
            String kept = smsCodes.get(q.get("phoneNumber"));
            boolean ok = kept != null && kept.equals(q.get("smsCode"));
            if (ok) smsCodes.remove(q.get("phoneNumber"));
            answer = data(ok);
        } else if (path.equals("/aac/ocl/secret")) {
            answer = data("local-one-click-secret");
        } else if (path.equals("/aac/ocl/getmobile")) {
            answer = data(""); // no operator here: no token ever maps to a number
        } else if (path.equals("/feedback")) {
            feedback.add(JSON.parseObject(body, Feedback.class));
            answer = true;
        } else if (path.startsWith("/v1/") && path.endsWith("pay.json")) {
            answer = pay(path, q, body);
        } else if (path.equals("/v1/weixin/orderquery.json")) {
            answer = new JSONObject().fluentPut("out_trade_no", q.get("outTradeNo"))
                    .fluentPut("trade_state", paid.contains(q.get("outTradeNo")) ? "SUCCESS" : "NOTPAY");
        } else if (path.equals("/v1/alipay/orderquery.json")) {
            answer = new JSONObject().fluentPut("outTradeNo", q.get("outTradeNo"))
                    .fluentPut("payStatus", paid.contains(q.get("outTradeNo")) ? "TRADE_SUCCESS" : "WAIT_BUYER_PAY");
        } else if (path.equals("/baidu/authorization")) {
            String auth = "bce-auth-v1/" + UUID.randomUUID();
            authorizations.add(auth);
            answer = new JSONObject().fluentPut("Authorization", auth).fluentPut("Host", "api.example")
                    .fluentPut("url", "https://api.example:8108/baidu/image/" + q.get("busType"))
                    .fluentPut("x-bce-date", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(new Date()));
        } else if (path.startsWith("/baidu/image/")) {
            answer = authorizations.contains(ex.getRequestHeaders().getFirst("Authorization"))
                    ? effect(params(body)) : new JSONObject().fluentPut("error_code", 110).fluentPut("error_msg", "Access token invalid");
        } else if (path.equals("/sns/oauth2/access_token")) {
            // WeChat's endpoint also requires appid, secret and grant_type and checks them against
            // the app; only the code is read here.
            answer = wechatToken(q.get("code"));
        } else if (path.equals("/sns/userinfo")) {
            answer = wechatUser(q.get("access_token"), q.get("openid"));
        } else if (path.startsWith("/sns/avatar/")) {
            send(ex, 200, "image/png", avatar(seg[3]));
            return;
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String text = answer instanceof Boolean ? answer.toString() : JSON.toJSONString(answer);
        send(ex, 200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static Map<String, String> params(String query) {
        Map<String, String> map = new HashMap<>();
        if (query == null) return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static JSONObject data(Object data) {
        return new JSONObject().fluentPut("data", data);
    }

    /** payTime/vipTime are date columns: a posted "yyyy-MM-dd HH:mm:ss" is kept and answered as epoch milliseconds. */
    private static String epochMillis(String time) {
        try {
            return String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime());
        } catch (Exception e) {
            return time;
        }
    }

    private Orders findOrder(String orderNo) {
        for (Orders o : orders) if (Objects.equals(orderNo, o.getOrderNo())) return o;
        return null;
    }

    private List<Orders> paidOrders(String phoneId) {
        List<Orders> list = new ArrayList<>();
        for (Orders o : orders) if (paid.contains(o.getOrderNo()) && Objects.equals(o.getPhoneId(), phoneId)) list.add(o);
        return list;
    }

    private List<User> deviceUsers(String phoneId) {
        List<User> list = new ArrayList<>();
        for (User u : users) if (Objects.equals(phoneId, u.getPhoneId()) && !Integer.valueOf(1).equals(u.getIsDel())) list.add(u);
        return list;
    }

    /** Keeps a fresh code for a mobile number; the log line stands for the SMS that would be delivered. */
    private boolean sendSms(String mobile) {
        if (mobile == null || !mobile.matches("1[3-9]\\d{9}")) return false;
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        System.out.println("LocalServer SMS to " + mobile + ": code " + code);
        return true;
    }

    /** Opens a trade for the order number and answers what the provider's app/QR pay would. */
    private JSONObject pay(String path, Map<String, String> q, String body) {
        String no = q.get("outTradeNo");
        trades.put(no, body);
        String tradeId = md5(no + path).substring(0, 28);
        if (path.equals("/v1/alipay/appscannerpay.json")) {
            return new JSONObject().fluentPut("outTradeNo", no).fluentPut("aliqrstr", "https://qr.alipay.com/" + tradeId);
        }
        if (path.equals("/v1/alipay/apppay.json")) {
            String info = "out_trade_no=" + no + "&total_amount=" + q.get("totalFee") + "&subject="
                    + URLEncoder.encode(String.valueOf(q.get("bodyContent")), StandardCharsets.UTF_8) + "&trade_no=" + tradeId;
            // An Alipay app-pay order string carries app_id, method, biz_content, sign_type and an
            // RSA signature; this one has only the trade fields and an MD5 hex digest of them.
            return new JSONObject().fluentPut("outTradeNo", no).fluentPut("orderstr", info + "&sign=" + md5(info));
        }
        JSONObject wx = new JSONObject().fluentPut("appid", "local-wechat-app").fluentPut("partnerid", "local-mch")
                .fluentPut("prepayid", "wx" + tradeId).fluentPut("package", "Sign=WXPay")
                .fluentPut("noncestr", UUID.randomUUID().toString().replace("-", ""))
                .fluentPut("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                .fluentPut("tradetype", q.get("tradeType")).fluentPut("extdata", body);
        if ("NATIVE".equals(q.get("tradeType"))) wx.put("codeurl", "weixin://wxpay/bizpayurl?pr=" + tradeId);
        // WeChat Pay signs the sorted key=value pairs together with the merchant key and gives the
        // digest in upper case; this sign is the lower-case MD5 of the JSON text.
        return wx.fluentPut("sign", md5(wx.toJSONString()));
    }

    /** The effect service: decodes the uploaded image, applies the option's pixel transform, answers base64. */
    private static JSONObject effect(Map<String, String> form) throws IOException {
        String image = form.get("image");
        BufferedImage in = image == null ? null : ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(image)));
        if (in == null) return new JSONObject().fluentPut("error_code", 216201).fluentPut("error_msg", "image format error");
        String option = String.valueOf(form.get("option"));
        BufferedImage out = new BufferedImage(in.getWidth(), in.getHeight(), BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < in.getHeight(); y++) {
            for (int x = 0; x < in.getWidth(); x++) {
                int c = in.getRGB(x, y), r = c >> 16 & 255, g = c >> 8 & 255, b = c & 255;
                // The real service redraws the photo in a painted style named by the option, such
                // as color_pencil or mononoke; here each option is only a simple per-pixel change.
                switch (option) {
                    case "color_pencil": // grayscale
                        r = g = b = (r * 299 + g * 587 + b * 114) / 1000;
                        break;
                    case "mononoke": // invert
                        r = 255 - r; g = 255 - g; b = 255 - b;
                        break;
                    case "30": // brightness +30
                        r = Math.min(255, r + 30); g = Math.min(255, g + 30); b = Math.min(255, b + 30);
                        break;
                    default: // contrast x1.5
                        r = clamp((r - 128) * 3 / 2 + 128); g = clamp((g - 128) * 3 / 2 + 128); b = clamp((b - 128) * 3 / 2 + 128);
                }
                out.setRGB(x, y, c & 0xff000000 | r << 16 | g << 8 | b);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, "png", bytes);
        return new JSONObject().fluentPut("image", Base64.getEncoder().encodeToString(bytes.toByteArray()));
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }

    /** WeChat's code-for-token exchange: each code is good once and stands for one WeChat user. */
    private JSONObject wechatToken(String code) {
        // Any non-empty code that hasn't been used before is taken as valid, whereas WeChat
        // accepts only codes it issued for the app.
        if (code == null || code.isEmpty() || !usedWechatCodes.add(code)) {
            return new JSONObject().fluentPut("errcode", 40029).fluentPut("errmsg", "invalid code");
        }
        String openid = "o" + md5("openid" + code).substring(0, 27);
        String token = UUID.randomUUID().toString().replace("-", "");
        wechatTokens.put(token, openid);
        // expires_in promises 7200 seconds, yet the token here stays good until reset; and the
        // refresh_token has no endpoint here, so a refresh request gets 404, unlike WeChat, which
        // serves /sns/oauth2/refresh_token.
        return new JSONObject().fluentPut("access_token", token).fluentPut("expires_in", 7200)
                .fluentPut("refresh_token", UUID.randomUUID().toString().replace("-", ""))
                .fluentPut("openid", openid).fluentPut("scope", "snsapi_userinfo");
    }

    private JSONObject wechatUser(String token, String openid) {
        if (openid == null || !openid.equals(wechatTokens.get(token))) {
            return new JSONObject().fluentPut("errcode", 40001).fluentPut("errmsg", "invalid credential");
        }
        // WeChat's headimgurl points to its own image host; here it points back to this server's
        // /sns/avatar path, which paints a plain square.
        return new JSONObject().fluentPut("openid", openid).fluentPut("nickname", "微信用户" + openid.substring(24))
                .fluentPut("sex", 0).fluentPut("headimgurl", "https://api.weixin.qq.com/sns/avatar/" + openid)
                .fluentPut("privilege", Collections.emptyList()).fluentPut("unionid", "u" + md5("unionid" + openid).substring(0, 27));
    }

    /** A plain 64x64 avatar in a colour of the user's own. */
    private static byte[] avatar(String openid) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = openid.hashCode() & 0xffffff;
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bytes);
        return bytes.toByteArray();
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
