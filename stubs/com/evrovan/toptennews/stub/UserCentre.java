/*
 * Stand-in for the app's user centre (user.newsapp.example/usercenter: yk_login, yk_my_page,
 * yk_user_info, yk_modify_info, yk_bind_wx), which can't be reached here; used by NewsServer. It
 * keeps the app's users keyed by the passport user id (ppid) they logged in with: the app user id
 * it gave each, name, age, avatar, gold and balance, invite code, apprentices, unread messages and
 * the WeChat account bound. A first login opens the account with the new-user red packet; the
 * profile page's task menu (stubs/data/news/tasks.json) leaves out the WeChat task once a
 * WeChat account is bound.
 */
package com.evrovan.toptennews.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserCentre {
    /** Gold and money (yuan) of the red packet a new account gets. */
    static final int NEW_USER_GOLD = 100;
    static final double NEW_USER_MONEY = 1.0;

    /** One account of the user centre. */
    public static class User {
        public final String ppid;
        public final String userId;
        public final String inviteCode;
        public String name;
        public String tel;
        public String avatar = "";
        public int age;
        public int gold;
        public double money;
        public int apprentices;
        public int unreadMessages;
        public String wxId = "";

        User(String ppid, String userId, String inviteCode) {
            this.ppid = ppid;
            this.userId = userId;
            this.inviteCode = inviteCode;
        }
    }

    private final File menuFile;
    private final Map<String, User> byPpid = new ConcurrentHashMap<>();
    private final Map<String, User> byUserId = new ConcurrentHashMap<>();

    public UserCentre(File menuFile) {
        this.menuFile = menuFile;
    }

    /** The account the user centre gave that app user id, or null. */
    public User user(String userId) {
        return userId == null ? null : byUserId.get(userId);
    }

    /** Whether the path is one of the user centre's. */
    boolean answers(String path) {
        return path.startsWith("/usercenter/mypage") || path.startsWith("/usercenter/users/");
    }

    /** The reply for a user centre request, or null (404) for an unknown user or path. */
    String reply(String path, Map<String, String> params) throws IOException, JSONException {
        if (path.startsWith("/usercenter/users/login")) {
            return login(params.get("ppid"), params.get("tel"));
        } else if (path.startsWith("/usercenter/mypage")) {
            return myPage(user(params.get("user_id")));
        }
        User user = user(params.get("user_id"));
        if (user == null) {
            return null;
        }
        if (path.endsWith("/users/info")) {
            return new JSONObject().put("username", user.name).put("age", user.age).toString();
        } else if (path.endsWith("/users/modify")) {
            String name = params.get("username");
            if (name == null || name.trim().isEmpty()) {
                return failed("昵称不能为空");
            }
            user.name = name.trim();
            user.age = parseInt(params.get("age"), user.age);
            return account(user).put("status", "success").toString();
        } else if (path.endsWith("/users/bind_wx")) {
            String wxId = params.get("wx_id");
            if (wxId == null || wxId.isEmpty()) {
                return failed("微信账号为空");
            }
            user.wxId = wxId;
            if (params.get("wx_name") != null && !params.get("wx_name").isEmpty()) {
                user.name = params.get("wx_name");
            }
            if (params.get("wx_img") != null) {
                user.avatar = params.get("wx_img");
            }
            return account(user).put("status", "success").toString();
        }
        return null;
    }

    /**
     * Logs the passport user into the app: the account kept for that ppid, or a new one with the
     * new-user red packet. The reply is the account as the app stores it.
     */
    private String login(String ppid, String tel) throws JSONException {
        if (ppid == null || ppid.isEmpty()) {
            return failed("未登录通行证");
        }
        User user = byPpid.get(ppid);
        if (user == null) {
            synchronized (this) {
                int number = byPpid.size() + 1;
                user = new User(ppid, "yk" + (100000 + number), Integer.toString(36 * 36 * 36 + number * 7919, 36).toUpperCase());
                user.tel = tel == null ? "" : tel;
                user.name = user.tel.length() >= 4 ? "用户" + user.tel.substring(user.tel.length() - 4) : "用户" + number;
                user.gold = NEW_USER_GOLD;
                user.money = NEW_USER_MONEY;
                // The welcome message waits unread in the message centre.
                user.unreadMessages = 1;
                byPpid.put(ppid, user);
                byUserId.put(user.userId, user);
            }
        } else if (tel != null && !tel.isEmpty()) {
            user.tel = tel;
        }
        return account(user).put("status", "success").toString();
    }

    /** The profile page: the user's figures (none for a stranger), the flags and the task menu. */
    private String myPage(User user) throws IOException, JSONException {
        JSONObject data = new JSONObject().put("menu", menu(user));
        int hasMsg = 0;
        int hasNewTask = data.getJSONArray("menu").length() > 0 ? 1 : 0;
        if (user != null) {
            data.put("nickname", user.name).put("avatar", user.avatar).put("money", user.money)
                    .put("gold", user.gold).put("disc_cnt", user.apprentices);
            hasMsg = user.unreadMessages > 0 ? 1 : 0;
        }
        return new JSONObject().put("has_msg", hasMsg).put("has_new_task", hasNewTask).put("data", data).toString();
    }

    /** The menu groups, without the WeChat task for a user who has bound WeChat; empty groups go. */
    private JSONArray menu(User user) throws IOException, JSONException {
        JSONArray groups = new JSONObject(new String(Files.readAllBytes(menuFile.toPath()), StandardCharsets.UTF_8)).getJSONArray("menu");
        JSONArray out = new JSONArray();
        for (int i = 0; i < groups.length(); i++) {
            JSONArray group = groups.getJSONArray(i);
            JSONArray kept = new JSONArray();
            for (int j = 0; j < group.length(); j++) {
                JSONObject item = group.getJSONObject(j);
                JSONObject action = item.optJSONObject("action");
                boolean wx = action != null && "wx".equals(action.optString("target"));
                if (!(wx && user != null && !user.wxId.isEmpty())) {
                    kept.put(item);
                }
            }
            if (kept.length() > 0) {
                out.put(kept);
            }
        }
        return out;
    }

    /** The account fields the app keeps (UserDataManager's keys). */
    private static JSONObject account(User user) throws JSONException {
        return new JSONObject().put("userid", user.userId).put("username", user.name)
                .put("user_img", user.avatar).put("tel", user.tel).put("gold", String.valueOf(user.gold))
                .put("money", String.valueOf(user.money)).put("invite_code", user.inviteCode)
                .put("wx_id", user.wxId);
    }

    private static String failed(String message) throws JSONException {
        return new JSONObject().put("status", "failed").put("msg", message).toString();
    }

    /** The top-level fields of a JSON object body, as text; empty for any other body. */
    static Map<String, String> jsonFields(byte[] body) {
        Map<String, String> fields = new java.util.HashMap<>();
        try {
            JSONObject json = new JSONObject(new String(body, StandardCharsets.UTF_8));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                fields.put(key, json.isNull(key) ? null : json.get(key).toString());
            }
        } catch (JSONException e) {
            // Not a JSON object: no fields.
        }
        return fields;
    }

    private static int parseInt(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
