// Stands in for the passport sign-in service (account.passport.example), which can't be had. A JDK
// HttpServer on localhost that answers the SMS login the SDK makes: it "sends" a fresh SMS code for
// a phone number and keeps it (smsCodeFor reads it, as the phone would); while a code sent to a
// number is still unused, another is sent only with a picture captcha (the captcha endpoint draws
// one for the token it is asked with; lastCaptcha reads it, as the user would), logs that number in with
// that code only, issuing a session (sgid) for it, answers the user info of a session it issued and
// ends one on logout. It also stands in for WeChat's side of a WeChat login: weChatAuthCode is the
// code WeChat hands the app once its user approves, and the passport's WeChat login takes only such
// a code (once), signing in the passport account kept for that WeChat user (its openid). Likewise
// for QQ and Weibo: platformAccessToken is the token the platform issues to the app once its user
// approves, and the passport's QQ / Weibo login takes only a token that platform issued, for the
// openid it was issued to. It keeps password accounts (addAccount, as a registration would leave
// one) by the MD5 of the password, which is how the SDK's password login sends it, and logs such an
// account in with that password only, issuing a session as the SMS login does.
// Replies are what PassportHttpRequest parses: {"status", "statusText", "data"}.
// useFor points the SDK at it through the SDK's own URL settings.
package com.evrovan.passportsdk.stub;

import android.content.Context;

import com.evrovan.passportsdk.PassportInternalConstant;
import com.evrovan.passportsdk.prefs.UploadConfigPrefs;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class PassportServer {
    /** The mobile number is missing or not 11 digits. */
    public static final int ERR_MOBILE = 10002;
    /** The SMS code is not the one last sent to that number. */
    public static final int ERR_SMS_CODE = 20216;
    /** The sgid is not a session this server issued. */
    public static final int ERR_NOT_LOGIN = 10009;
    /** A picture captcha is needed first, or the one given is wrong. */
    public static final int ERR_CAPTCHA = 20257;
    /** The WeChat code is not one WeChat issued, or was used already. */
    public static final int ERR_WX_CODE = 20231;
    /** The QQ / Weibo access token is not one that platform issued for the openid. */
    public static final int ERR_THIRD_TOKEN = 20232;
    /** The account is not one kept here, or the password is not its own. */
    public static final int ERR_PASSWORD = 20206;

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
    private final Map<String, JSONObject> sessions = new ConcurrentHashMap<String, JSONObject>();
    private final Map<String, String> captchas = new ConcurrentHashMap<String, String>();
    private volatile String lastCaptcha;
    private final Map<String, String[]> weChatCodes = new ConcurrentHashMap<String, String[]>();
    private final Map<String, String[]> platformTokens = new ConcurrentHashMap<String, String[]>();
    private final Map<String, String> passwords = new ConcurrentHashMap<String, String>();

    public PassportServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        for (String path : new String[]{"/wap/smsCodeLogin/sendSms", "/wap/smsCode/login",
                "/mapp/userinfo/getuserinfo", "/mapp/logout", "/connect/sso/afterauth/weixin", "/captcha",
                "/connect/sso/afterauth/qq", "/connect/sso/afterauth/sina", "/wap/login"}) {
            server.createContext(path, this::handle);
        }
        server.start();
    }

    public String url(String path) {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/" + path;
    }

    /** Sends the SDK's SMS and password login, user info and logout requests here. */
    public void useFor(Context context) {
        UploadConfigPrefs config = UploadConfigPrefs.getInstance(context);
        config.setUserInfoInterface(url("mapp/userinfo/getuserinfo"));
        config.setLogoutInterface(url("mapp/logout"));
        config.setSsoWxInterface(url("connect/sso/afterauth/weixin"));
        config.setSsoQqInterface(url("connect/sso/afterauth/qq"));
        config.setSsoWeiboInterface(url("connect/sso/afterauth/sina"));
        config.setLoginCodeInterface(url("captcha"));
        config.setLoginInterface(url("wap/login"));
        PassportInternalConstant.refConfigUrl(context);
        // The SMS login URLs have no config key; they are the constants' own settable fields.
        PassportInternalConstant.PASSPORT_URL_SEND_SMSCODE_LOGIN = url("wap/smsCodeLogin/sendSms");
        PassportInternalConstant.PASSPORT_URL_SMSCODE_LOGIN = url("wap/smsCode/login");
    }

    /** Keeps a password account for the mobile number, as registering it with that password does. */
    public void addAccount(String mobile, String password) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
        passwords.put(mobile, String.format("%032x", new BigInteger(1, digest)));
    }

    /** The code last sent to the number and not yet used, or null. */
    public String smsCodeFor(String mobile) {
        return smsCodes.get(mobile);
    }

    /**
     * The code WeChat gives the app when its user (openId, nickname, avatar) approves the app's
     * sign-in request.
     */
    public String weChatAuthCode(String openId, String nickname, String avatar) {
        String code = Long.toHexString(random.nextLong());
        weChatCodes.put(code, new String[]{openId, nickname, avatar});
        return code;
    }

    /**
     * The access token the platform ("qq" or "sina") gives the app when its user (openId,
     * nickname, avatar) approves the app's sign-in request.
     */
    public String platformAccessToken(String platform, String openId, String nickname, String avatar) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        platformTokens.put(token, new String[]{platform, openId, nickname, avatar});
        return token;
    }

    /** The captcha last drawn (what the user reads off the picture), or null. */
    public String lastCaptcha() {
        return lastCaptcha;
    }

    /** Whether the session is one this server issued and has not ended. */
    public boolean isSignedIn(String sgid) {
        return sessions.containsKey(sgid);
    }

    public void stop() {
        server.stop(0);
    }

    private JSONObject sendSms(Map<String, String> params) throws JSONException {
        String mobile = params.get("mobile");
        if (mobile == null || !mobile.matches("[0-9]{11}")) {
            return failure(ERR_MOBILE, "手机号格式不正确");
        }
        if (smsCodes.containsKey(mobile)) {
            String token = params.get("token");
            String expected = token == null ? null : captchas.remove(token);
            if (expected == null || !expected.equalsIgnoreCase(params.get("captcha"))) {
                return failure(ERR_CAPTCHA, "请输入图片验证码");
            }
        }
        smsCodes.put(mobile, String.format("%06d", random.nextInt(1000000)));
        return success(new JSONObject());
    }

    private JSONObject smsLogin(Map<String, String> params) throws JSONException {
        String mobile = params.get("mobile");
        String code = mobile == null ? null : smsCodes.get(mobile);
        if (code == null || !code.equals(params.get("smsCode"))) {
            return failure(ERR_SMS_CODE, "短信验证码错误");
        }
        smsCodes.remove(mobile);
        return phoneSession(mobile);
    }

    private JSONObject passwordLogin(Map<String, String> params) throws JSONException {
        String mobile = params.get("username");
        String password = mobile == null ? null : passwords.get(mobile);
        if (password == null || !password.equals(params.get("password"))) {
            return failure(ERR_PASSWORD, "账号或密码错误");
        }
        return phoneSession(mobile);
    }

    /** A new session for the phone account. */
    private JSONObject phoneSession(String mobile) throws JSONException {
        JSONObject user = new JSONObject();
        user.put("sgid", Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()));
        user.put("userid", mobile + "@phone");
        user.put("uniqname", "user" + mobile.substring(7));
        user.put("gender", 0);
        user.put("accouttype", "phone");
        user.put("mobile", mobile);
        sessions.put(user.getString("sgid"), user);
        return success(new JSONObject(user.toString()));
    }

    private JSONObject weChatLogin(Map<String, String> params) throws JSONException {
        String code = params.get("tcode");
        String[] weChatUser = code == null ? null : weChatCodes.remove(code);
        if (weChatUser == null) {
            return failure(ERR_WX_CODE, "微信授权码无效");
        }
        JSONObject user = new JSONObject();
        user.put("sgid", Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()));
        user.put("userid", weChatUser[0] + "@wechat.passport");
        user.put("uniqname", weChatUser[1]);
        user.put("large_avatar", weChatUser[2]);
        user.put("mid_avatar", weChatUser[2]);
        user.put("tiny_avatar", weChatUser[2]);
        user.put("accouttype", "weixin");
        user.put("openid", weChatUser[0]);
        sessions.put(user.getString("sgid"), user);
        return success(new JSONObject(user.toString()));
    }

    private JSONObject platformLogin(String platform, Map<String, String> params) throws JSONException {
        String token = params.get("access_token");
        String[] owner = token == null ? null : platformTokens.get(token);
        if (owner == null || !owner[0].equals(platform) || !owner[1].equals(params.get("openid"))) {
            return failure(ERR_THIRD_TOKEN, "授权信息无效");
        }
        JSONObject user = new JSONObject();
        user.put("sgid", Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()));
        user.put("userid", owner[1] + "@" + platform + ".passport");
        user.put("uniqname", owner[2]);
        user.put("large_avatar", owner[3]);
        user.put("mid_avatar", owner[3]);
        user.put("tiny_avatar", owner[3]);
        user.put("accouttype", platform);
        user.put("openid", owner[1]);
        sessions.put(user.getString("sgid"), user);
        return success(new JSONObject(user.toString()));
    }

    private JSONObject userInfo(Map<String, String> params) throws JSONException {
        String sgid = params.get("sgid");
        JSONObject user = sgid == null ? null : sessions.get(sgid);
        if (user == null) {
            return failure(ERR_NOT_LOGIN, "用户未登录");
        }
        return success(new JSONObject(user.toString()));
    }

    private JSONObject logout(Map<String, String> params) throws JSONException {
        String sgid = params.get("sgid");
        if (sgid != null) {
            sessions.remove(sgid);
        }
        return success(new JSONObject());
    }

    private static JSONObject success(JSONObject data) throws JSONException {
        return new JSONObject().put("status", "0").put("statusText", "").put("data", data);
    }

    private static JSONObject failure(int status, String text) throws JSONException {
        return new JSONObject().put("status", String.valueOf(status)).put("statusText", text).put("data", new JSONObject());
    }

    /** A fresh captcha for the token, drawn as a PNG of bars, one group per character. */
    private byte[] captchaImage(String token) throws IOException {
        String code = Integer.toString(36 * 36 * 36 + random.nextInt(35 * 36 * 36 * 36), 36);
        captchas.put(token, code);
        lastCaptcha = code;
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(80, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < code.length(); i++) {
            int value = Character.digit(code.charAt(i), 36);
            for (int x = 0; x < 18; x++) {
                for (int y = 0; y < 30; y++) {
                    image.setRGB(i * 20 + x, y, ((value >> (y % 6)) & 1) != 0 ? 0x333333 : 0xf0f0f0);
                }
            }
        }
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = form(exchange);
        String path = exchange.getHttpContext().getPath();
        if (path.equals("/captcha")) {
            byte[] png = captchaImage(String.valueOf(params.get("token")));
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
            return;
        }
        JSONObject reply;
        try {
            if (path.equals("/wap/smsCodeLogin/sendSms")) {
                reply = sendSms(params);
            } else if (path.equals("/wap/smsCode/login")) {
                reply = smsLogin(params);
            } else if (path.equals("/wap/login")) {
                reply = passwordLogin(params);
            } else if (path.equals("/connect/sso/afterauth/weixin")) {
                reply = weChatLogin(params);
            } else if (path.startsWith("/connect/sso/afterauth/")) {
                reply = platformLogin(path.substring("/connect/sso/afterauth/".length()), params);
            } else if (path.equals("/mapp/userinfo/getuserinfo")) {
                reply = userInfo(params);
            } else {
                reply = logout(params);
            }
        } catch (JSONException e) {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            return;
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The form fields of the POST body (and of the query). */
    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buffer.write(chunk, 0, n);
            }
        }
        String query = exchange.getRequestURI().getRawQuery();
        String text = buffer.toString("UTF-8") + (query == null ? "" : "&" + query);
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}
