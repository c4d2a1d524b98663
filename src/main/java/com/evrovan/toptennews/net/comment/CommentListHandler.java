/*
 * Turns a JSON comment-list response into a CommentList and hands it to the listener, together
 * with the news id the handler was created for. onResponse casts the raw response and delegates to
 * parseComments. That method first passes the object on to the JsonCallback superclass, then reads
 * each entry's nested "comment" object and appends one CommentInfo per entry. A JSONException ends
 * parsing early, but the listener is still called with the entries read before it. A null response
 * produces no callback at all.
 */
package com.evrovan.toptennews.net.comment;

import com.evrovan.request.callback.JsonCallback;
import com.evrovan.toptennews.comment.CommentList;
import com.evrovan.toptennews.comment.CommentLoginHelper;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListHandler extends JsonCallback {
	public CommentLoginHelper.CommentListCallback listener;
	public String newsId;


	@Override
	public void onResponse(Object response, int id) {
		parseComments((JSONObject)response, id);
	}

	public CommentListHandler(CommentLoginHelper.CommentListCallback listener, String newsId) {
		this.listener = listener;
		this.newsId = newsId;
	}
	public void parseComments(JSONObject comments, int id) {
		super.onResponse(comments, id);
		if (comments != null) {
			CommentList commentList = new CommentList();
            try {
                JSONArray commentArray = comments.getJSONArray("data");
                for (int i = 0; i < commentArray.length(); i ++) {
                    CommentList.CommentInfo info = null;
                    JSONObject jsonComment = commentArray.getJSONObject(i).getJSONObject("comment");
                    String userName = jsonComment.getString("user_name");
                    String content = jsonComment.getString("text");
                    String profileUrl = jsonComment.getString("user_profile_image_url");
                    // create_time is in seconds while Date takes milliseconds, so it is multiplied
                    // by 1000: 1500000000 becomes 1500000000000 ms.
                    Date updateTime = new Date(jsonComment.getLong("create_time")*1000);
                    long commentId = jsonComment.getLong("id");
                    long likeCount = jsonComment.getLong("digg_count");
                    long replyCount = jsonComment.getLong("reply_count");
                    // The two 0L arguments are filled with zero rather than read from the
                    // response.
                    info = new CommentList.CommentInfo(userName, profileUrl, content, updateTime, commentId, likeCount, 0L, replyCount, 0L);
                    commentList.insert(info, -1);
                }
            } catch (JSONException e) {
            }
			// The count is read back from the list, so it equals the number of entries parsed
			// before any error.
			listener.onCommentsLoaded(newsId, commentList, commentList.getCount());
		}
	}
}
