/*
 * Stand-in for the user centre's task part (yk_my_page's nested task list "menu" and
 * yk_share_profile_item), which can't be reached here: the task groups and the share items come
 * from stubs/data/news/tasks.json, with "{server}" as this server's address; a share item's link
 * carries the asking user as the inviter; a task's gold is the "+N金币" of its item.
 */
package com.evrovan.toptennews.stub;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ProfileTasks {
    private final String data;

    /** The text of tasks.json, "{server}" already replaced. */
    ProfileTasks(String data) {
        this.data = data;
    }

    /** The task groups the profile page lists, each a list of task items. */
    org.json.JSONArray menu() throws JSONException {
        return new JSONObject(data).getJSONArray("menu");
    }

    /** The gold of the task with the given id ("+N金币" in its desc, else 0), or -1 for no such task. */
    int gold(String taskId) throws JSONException {
        org.json.JSONArray groups = menu();
        for (int i = 0; i < groups.length(); i++) {
            org.json.JSONArray items = groups.getJSONArray(i);
            for (int j = 0; j < items.length(); j++) {
                JSONObject item = items.getJSONObject(j);
                if (item.optString("task_id").equals(taskId)) {
                    Matcher gold = Pattern.compile("\\+(\\d+)金币").matcher(item.optString("desc"));
                    return gold.find() ? Integer.parseInt(gold.group(1)) : 0;
                }
            }
        }
        return -1;
    }

    /**
     * The item a user shares from the profile's share row to the given platform: its type
     * (ARTICLE, PICTURE or TEXT) and content, the link naming the user as inviter. Null (404) for
     * a platform the server has no item for or a request without a user.
     */
    String shareItem(Map<String, String> query) throws JSONException {
        JSONObject item = new JSONObject(data).getJSONObject("share_items").optJSONObject(String.valueOf(query.get("platform")));
        String user = query.get("user_id");
        if (item == null || user == null || user.isEmpty()) {
            return null;
        }
        String type = (String) item.remove("type");
        if (item.has("articleUrl")) {
            item.put("articleUrl", item.getString("articleUrl") + "?inviter=" + user);
        }
        return new JSONObject().put("type", type).put("content", item).toString();
    }
}
