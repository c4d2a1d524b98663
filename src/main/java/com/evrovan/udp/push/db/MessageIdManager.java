/*
 * Deduplicates pushed messages by id using the message_id table. checkMessageId reports whether an
 * id is new and records it. It then purges ids older than 30 days, so an id counts as new again
 * once its record is purged.
 */
package com.evrovan.udp.push.db;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evrovan.udp.push.prefs.AssistPreferences;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageIdManager {
    private Context mContext;
    private static MessageIdManager instance;

    public synchronized static MessageIdManager getInstance(Context context) {
        if (null == instance) {
            instance = new MessageIdManager(context);
        }

        return instance;
    }

    private MessageIdManager(Context context) {
        mContext = context;
    }

    /**
     * Returns true only when the database is known to exist, from the stored flag or from dbExist
     * "1", and no row holds msgId; that id is then saved. When neither source says the database
     * exists, the id is still saved but false is returned.
     */
    public boolean checkMessageId(String msgId,String dbExist) {
        boolean validate = false;

        if (AssistPreferences.getInstance(mContext).isDbExist() || "1".equals(dbExist)) {
            ArrayList<HashMap<String, String>> list = queryMessageIds(msgId);
            if (null == list || list.size() == 0) {
                Log.v("TAG", "checkMsg--2");
                validate = true;
                DBEntityMessageId messageId = new DBEntityMessageId();
                messageId.setMessageId(msgId);
                messageId.setTime(System.currentTimeMillis() + "");

				saveMessageId(messageId);
            } else {
                Log.v("TAG", "checkMsg--3");
                validate = false;
            }

        } else {
            Log.v("TAG", "checkMsg--1");
            validate = false;
            DBEntityMessageId messageId = new DBEntityMessageId();
            messageId.setMessageId(msgId);
            messageId.setTime(System.currentTimeMillis() + "");
            saveMessageId(messageId);
        }

        // This pass checks every stored row. 30*24*60*60*1000L is 2,592,000,000 ms, beyond int
        // range, so the long literal keeps the product exact. A timestamp that is not a number
        // makes parseLong throw out of this method.
        ArrayList<HashMap<String, String>> list = queryMessageIds(null);
        if (null != list) {
            for (int i = 0; i < list.size(); i++) {
                String time = list.get(i).get("col_timestamp");
                long time2 = Long.parseLong(time);
                if (System.currentTimeMillis() - time2 > 30 * 24 * 60 * 60 * 1000L) {
                    deleteMessageId(list.get(i).get("col_msg_id"));
                }

            }
        }

        return validate;
    }

    private void saveMessageId(DBEntityMessageId id) {
        if (null == id || TextUtils.isEmpty(id.getMessageId())) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("col_msg_id", id.getMessageId());
		values.put("col_timestamp", id.getTime());
        DBManager.getInstance(mContext).insert("message_id", values);
    }

    private void deleteMessageId(String msgId) {
        if (TextUtils.isEmpty(msgId)) {
            return;
        }

        DBManager.getInstance(mContext).deleteRecord("message_id", msgId, "col_msg_id");
    }

    private ArrayList<HashMap<String, String>> queryMessageIds(String msgId) {
        ArrayList<HashMap<String, String>> list = DBManager.getInstance(mContext).query(
				"message_id", msgId, "col_msg_id", new String[]{
                        "col_msg_id", "col_timestamp"
                }
        );

        return list;
    }
}
