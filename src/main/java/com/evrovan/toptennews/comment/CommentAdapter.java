/*
 * Binds comment data into list rows and provides a long-press menu for copying or reporting a
 * comment. bindView inflates or reuses a row, caching its subviews in a holder tagged under
 * view_holder; the long-press listener later reads the comment back from that tag. Long-press
 * state (the selected row, text, id and dialog) is shared by all rows of one adapter. Report ids
 * live in a static set shared by every instance in the process, so each id is reported at most
 * once.
 */
package com.evrovan.toptennews.comment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.ui.dialog.TextSelectDialog;
import com.evrovan.toptennews.base.ui.viewgroup.ApproveView;
import com.evrovan.toptennews.base.ui.viewgroup.NickTextWatcher;
import com.evrovan.toptennews.comment.ui.CommentBtnAreaLayout;
import com.evrovan.toptennews.comment.ui.CommentClickBinder;
import com.evrovan.toptennews.common.ui.skin.FontConfigListener;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;
import com.evrovan.toptennews.common.ui.toast.ToastCustom;
import com.evrovan.toptennews.jubao.JuBaoActivity;
import com.evrovan.toptennews.stats.PbiReporter;
import com.evrovan.toptennews.utils.ScreenUtils;
import com.evrovan.toptennews.utils.network.NetworkUtils;

import java.util.HashSet;
import java.util.Set;

public class CommentAdapter extends ArrayAdapter<CommentList.CommentInfo> {
	
    /**
     * Created on first use and never cleared, so the deduplication lasts for the whole process.
     */
    private static Set<Long> reportedIds = null;
	private int totalCount;
	private int loadedCount;
    
    public CommentAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    protected void resetCounters() {
        loadedCount = 0;
        totalCount = 0;
    }
    
    private TextSelectDialog actionDialog;
    /**
     * Handles a tap on the dialog's copy or report item, using the text and id captured at
     * long-press time. After any tap the dialog is dismissed and dropped, so the next long press
     * creates a new one.
     */
    private View.OnClickListener actionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.copy:
                    copyToClipboard(v.getContext(), selectedText);
                    break;
                case R.id.report:
                	// Offline reports are not recorded, so the user can report again once
                	// connected.
                	if (!NetworkUtils.isConnected(v.getContext())) {
				    	ToastCustom.makeText(v.getContext(), "网络连接失败，请稍候重试", Toast.LENGTH_SHORT).show();
                	} else if (addReported(selectedCommentId)) {
                		StringBuilder builder = new StringBuilder();
                		// Builds a payload such as {"commentID":42}.
                		builder.append("{\"commentID\":").append(selectedCommentId).append("}");
                		PbiReporter.pingReportUnpleasantNews(
                				JuBaoActivity.ReportReason.CommentMenuItemClick.ordinal(), 
                				builder.toString(), "", "", null);
					    ToastCustom.makeText(v.getContext(), "举报成功", Toast.LENGTH_SHORT).show();
                    } else {
                        ToastCustom.makeText(v.getContext(), "请勿重复举报", Toast.LENGTH_SHORT).show();
					}
                	break;
                default:
                    break;
            }
            if (actionDialog != null) {
	            actionDialog.dismiss();
	            actionDialog = null;
			}
        }
    };
    private String selectedText;
    /**
     * -1 until a comment is long-pressed.
     */
    private long selectedCommentId = -1;
    
    private View selectedView = null;
    /**
     * Clears the previous row's highlight before marking the new one. The dialog is shown only
     * when the context is an Activity. The press is consumed either way.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (selectedView != null) {
            	selectedView.setSelected(false);
			}
        	if (v.getContext() != null && v.getContext() instanceof Activity)
        	{
            	selectedView = v;
            	v.setSelected(true);
                if (actionDialog == null) {
                    actionDialog = new TextSelectDialog(v.getContext());
                    actionDialog.bindMenuListener(actionListener);
                    // Dismissing, including the dismiss after a menu tap, clears the highlight and
                    // forgets the row.
                    actionDialog.setOnDismissListener(
                    		new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (selectedView != null) {
                                    	selectedView.setSelected(false);
                                    	selectedView = null;
									}
                                }                        	
                            }
                    );
                }

                // Only rows built by bindView carry this tag, because it holds the comment shown
                // in the row.
                CommentViewHolder holder = (CommentViewHolder) v.getTag(R.id.view_holder);
                selectedText = holder.comment.getCommentContent();
                selectedCommentId = holder.comment.getId();
                actionDialog.show();
            }
            return true;
        }
    };
    
    public static class CommentViewHolder {
    	/**
    	 * Comment data to be displayed
    	 */
    	CommentList.CommentInfo comment;
        TextView nickView;
        TextView timeView;
        TextView contentView;
        SimpleDraweeView iconView;
        ApproveView approveView;
        CommentBtnAreaLayout btnArea;
        View dividerView;
        View extraInfoView;
    }
    
    /**
     * A recycled view is reused only when its view_holder tag is exactly a CommentViewHolder;
     * otherwise a fresh view is inflated. The holder is created only for a new view, so sid and
     * clickable take effect only on the view's first bind. Later binds with other values leave the
     * click bindings unchanged.
     */
    public View bindView(CommentList.CommentInfo c, View convertView, String sid, int layoutid, boolean clickable) {
    	//use tag to ensure the view holder matched the item view
    	boolean needInflate = (convertView == null);
    	CommentViewHolder holder = null;
        if (!needInflate) {
            if (convertView.getTag(R.id.view_holder) != null
                    && convertView.getTag(R.id.view_holder).getClass() == CommentViewHolder.class) {
            	holder = (CommentViewHolder) (convertView.getTag(R.id.view_holder));
            } else {
            	needInflate = true;
            }
        }

        View view = convertView;
        if (needInflate) {
            view = LayoutInflater.from(getContext()).inflate(layoutid, null);
            SkinBinder.applyTagStringTree(view);
            // Records the skin mode the new view was styled with, for the comparison further down.
            view.setTag(R.id.use_skin, SkinBinder.getMode());
        }
        
        if (holder == null) {
            holder = new CommentViewHolder();
            holder.nickView = (TextView) view.findViewById(R.id.user_nick);
            holder.nickView.addTextChangedListener(new NickTextWatcher());
            holder.timeView = (TextView) view.findViewById(R.id.comment_time);
            holder.contentView = (TextView) view.findViewById(R.id.comment_content);
            holder.iconView = (SimpleDraweeView) view.findViewById(R.id.user_icon);
            holder.approveView = (ApproveView)view.findViewById(R.id.approve_erea);
            holder.btnArea = (CommentBtnAreaLayout)view.findViewById(R.id.comment_area);
            holder.dividerView = view.findViewById(R.id.comment_list_item_divider);
            holder.extraInfoView = view.findViewById(R.id.comment_extra_info);
            view.setTag(R.id.view_holder, holder);
            
            //bindings for speical click area
            CommentClickBinder.bindClickListeners((ViewGroup)view, sid, clickable);
        }

        // Updated on every bind so a reused view points at its current comment.
        holder.comment = c;

        view.setOnLongClickListener(longClickListener);
        
        holder.nickView.setText(c.getUserName());
        holder.contentView.setText(c.getCommentContent());
        if(holder.contentView instanceof FontConfigListener) {
            ((FontConfigListener) holder.contentView).getAndSizeFontSize();
        }
        
        long approves = c.getDiggCount();
        // A pending approval is counted locally, for example 5 diggs with a pending approval shows
        // 6 as approved.
        approves += (SocialLoginLauncher.isPending(c.getId()) ? 1 : 0);
        holder.approveView.setApprovedState(SocialLoginLauncher.isPending(c.getId()), (int)approves);

        long replies = c.getReplyCount();
        // The second argument is true only when there are replies and they are already loaded.
        holder.btnArea.setReplyCount(replies, (replies > 0 && SocialLoginLauncher.isLoaded(c.getId())));
        
        String timeago = ScreenUtils.timeAgo(c.getCreateTime().getTime());
        holder.timeView.setText(timeago);
        String url = c.getProfileImageUrl();
        // Only http and https addresses are passed to the image view; anything else is skipped.
        if (url != null && !url.isEmpty()) {
            if (url.startsWith("http://") || url.startsWith("https://"))
            	holder.iconView.setImageURI(Uri.parse(url));
        }
        
        final SkinBinder.SkinMode skinUsed = SkinBinder.getMode();
        // Reapplies the skin only when the global mode has changed since this view was last
        // styled, for example after a switch to the night skin.
        if (skinUsed != (SkinBinder.SkinMode) view.getTag(R.id.use_skin)) {
            SkinBinder.reapplySkin(view);
            view.setTag(R.id.use_skin, skinUsed);
        }
        
        // Exposes the bound comment to other code through the view's tags.
        view.setTag(R.id.comment_info, c);
        
        return view;
    }

    public static interface PositionListener {
        public void onPositionSelected(int postion);
    }

    /**
     * Returns true only the first time an id is seen, because HashSet.add returns false for an id
     * already present.
     */
    private static boolean addReported(long id) {
    	if (reportedIds == null) {
    		reportedIds = new HashSet<Long>();
		}
    	return (reportedIds != null && reportedIds.add(new Long(id)));
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void copyToClipboard(Context context, String text) {
        if (context != null && !TextUtils.isEmpty(text) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ClipData clip = ClipData.newPlainText("bnbk", text);
                if (clip != null) {
	                clipboard.setPrimaryClip(clip);
                	ToastCustom.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    
    /**
     * Zeroes both counters only when reset is asked for and loading is incomplete. Example: loaded
     * 20 of 50 becomes 0 of 0, while loaded 50 of 50 stays unchanged.
     */
    protected void resetPaging(boolean reset) {
        if (reset) {
            if (loadedCount < totalCount)
                resetCounters();
        }
    }
}
