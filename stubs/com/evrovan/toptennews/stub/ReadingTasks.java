/*
 * Stand-in for the user centre's reading, share and task rewards (DomainConfig's
 * "yk_effective_reading", "daily_read_task", "yk_share_gold" and "yk_upload_task" entries), which
 * can't be reached here. Keeps the effective readings and viewings, the shared articles and the
 * tasks done each user posted; a first reading of a URL earns gold, the reading that completes the
 * day's task earns the extra gold, a first share of an article earns the share task's gold, a
 * task's first report done earns its gold (tasks.json), and the day's task count is what is left
 * to read. A report without a user (or URL, or article, or known task), a task reported failed and
 * a repeated task fail.
 */
package com.evrovan.toptennews.stub;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ReadingTasks {
    /** Articles or videos a day's task asks for. */
    static final int DAILY_TASK = 5;
    /** Gold for each first reading of a URL, and extra gold on completing the day's task. */
    static final int GOLD_PER_READING = 10;
    static final int TASK_GOLD = 50;
    /** Gold for each first share of an article (the share task of tasks.json). */
    static final int GOLD_PER_SHARE = 20;

    /** User id → URLs read effectively. */
    private final Map<String, Set<String>> readings = new HashMap<>();
    /** User id → articles shared. */
    private final Map<String, Set<String>> shares = new HashMap<>();
    /** User id → tasks reported done. */
    private final Map<String, Set<String>> tasksDone = new HashMap<>();

    /** An effective reading (type 1) or viewing (type 2) posted by a user: the reward it earns. */
    synchronized String read(Map<String, String> body) throws JSONException {
        String user = body.get("user_id");
        String url = body.get("url");
        if (user == null || user.isEmpty() || url == null) {
            return new JSONObject().put("status", "failed").put("gold", 0).put("msg", "not logged in").toString();
        }
        Set<String> read = setOf(readings, user);
        int before = read.size();
        boolean first = read.add(url);
        int gold = first ? GOLD_PER_READING : 0;
        int extra = first && before < DAILY_TASK && read.size() == DAILY_TASK ? TASK_GOLD : 0;
        return new JSONObject().put("status", "success").put("gold", gold).put("extra_gold", extra).toString();
    }

    /** An article ("doc_id") shared by a user: the gold it earns, on its first share only. */
    synchronized String share(Map<String, String> body) throws JSONException {
        String user = body.get("user_id");
        String doc = body.get("doc_id");
        if (user == null || user.isEmpty() || doc == null || doc.isEmpty()) {
            return new JSONObject().put("status", "failed").put("gold", 0).toString();
        }
        int gold = setOf(shares, user).add(doc) ? GOLD_PER_SHARE : 0;
        return new JSONObject().put("status", "success").put("gold", gold).toString();
    }

    /** A task status ("taskid", "status" 1 done, 0 failed) posted by a user: the task's gold, on its first report done only. */
    synchronized String task(Map<String, String> body, ProfileTasks tasks) throws JSONException {
        String user = body.get("user_id");
        String task = body.get("taskid");
        int gold = task == null ? -1 : tasks.gold(task);
        if (user == null || user.isEmpty() || gold < 0 || !"1".equals(body.get("status"))
                || !setOf(tasksDone, user).add(task)) {
            return new JSONObject().put("status", "failed").put("gold", 0).toString();
        }
        return new JSONObject().put("status", "success").put("gold", gold).toString();
    }

    /** The day's task of a user: total, read and still to read. */
    synchronized String count(Map<String, String> query) throws JSONException {
        String user = query.get("user_id");
        int done = user == null || user.isEmpty() ? 0 : Math.min(setOf(readings, user).size(), DAILY_TASK);
        return new JSONObject().put("total_cnt", DAILY_TASK).put("readed_cnt", done)
                .put("need_read_cnt", DAILY_TASK - done).toString();
    }

    private static Set<String> setOf(Map<String, Set<String>> byUser, String user) {
        Set<String> set = byUser.get(user);
        if (set == null) {
            set = new LinkedHashSet<>();
            byUser.put(user, set);
        }
        return set;
    }
}
