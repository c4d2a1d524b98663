/*
 * Runs the picture viewer against one remote content source identified by groupId and itemId.
 * loadPictures sends a content request with a PicsInfoEvent listener. The main-thread subscriber
 * for that event rebuilds the image list from the JSON gallery and shows it. When the launching
 * intent asks for it, initCommentViews also sends an article request. Its PicNewsEvent is parsed
 * into a feed item to set the comment count.
 */
package com.evrovan.toptennews.detail.pickcollection;

import com.evrovan.callback.JsonCallback;
import com.evrovan.toptennews.base.feed.general.ToutiaoFeedParser;
import com.evrovan.toptennews.base.model.article.BeautyItem;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.base.model.identified.LinkItem;
import com.evrovan.toptennews.base.model.identified.IdentifiedBeautyItem;
import com.evrovan.toptennews.detail.DetailActivity;
import com.evrovan.toptennews.net.newscontent.toutiao.ToutiaoArticleRequest;
import com.evrovan.toptennews.net.newscontent.toutiao.ToutiaoContentRequest;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToutiaoPictureActivity extends PicturesActivity {
    private static final String TAG = ToutiaoPictureActivity.class.getSimpleName();
    /**
     * Two separate event classes let each subscriber method receive only its own response type.
     */
    public static class PicsInfoEvent extends JsonCallback {
    }
    public static class PicNewsEvent extends JsonCallback {

    }

    @Override
    protected void loadPictures() {
        new ToutiaoContentRequest.Builder()
                .setIds(groupId, itemId)
                .setListener(new PicsInfoEvent())
                .build()
                .sendAsyncAuto();
    }

    @Override
    public DetailActivity.DetailType getDetailType() {
        return DetailActivity.DetailType.TT;
    }

    public boolean isTextEnabled() {
        return true;
    }

    @Override
    protected void initCommentViews() {
        super.initCommentViews();
        // Sends the extra article request only when the intent sets load_meta_info; otherwise the
        // comment count stays as the base class leaves it.
        if (getIntent().getBooleanExtra("load_meta_info", false)) {
            new ToutiaoArticleRequest.Builder()
                    .setIds(groupId, itemId)
                    .setHandler(new ToutiaoPictureActivity.PicNewsEvent())
                    .build(this)
                    .sendAsyncAuto();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetToutiaoPicsInfo(PicsInfoEvent event) {
        if (event == null || event.mResult == null) {
            return;
        }

        // The result must be a JSONObject, or the cast throws and processing ends silently.
        JSONObject jsonObject = (JSONObject) event.mResult;

        try {
            // A response without data or gallery throws here, before clearImages. The images
            // already shown stay, and showPictures is not called.
            JSONObject data = jsonObject.getJSONObject("data");
            JSONArray array = data.getJSONArray("gallery");
            // The list is cleared before the loop, so a repeated response replaces the images
            // instead of adding to them.
            clearImages();
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                // Gallery entries that are not objects, or have no sub_image object, add nothing.
                if (obj != null) {
                    JSONObject subimg = obj.optJSONObject("sub_image");
                    if (subimg != null) {
                        String url = subimg.optString("url");
                        if (url != null) {
                            // The entry's sub_abstract becomes the caption for that image.
                            String title = obj.optString("sub_abstract");
                            BeautyItem.ImageEntry entry = new BeautyItem.ImageEntry();
                            entry.imageUrl = url;
                            entry.content = title;
                            addImage(entry);
                        }
                    }
                }
            }
            showPictures();
        } catch (JSONException e) {
        } catch (Exception e) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetToutTiaoNewsPic(PicNewsEvent event) {
        if (event == null || event.mResult == null) {
            return;
        }

        JSONObject jsonObject = (JSONObject) event.mResult;
        try {
            JSONObject root = jsonObject.getJSONObject("data");
            // Parses the article's data object with the same feed parser used for list items.
            NewsItem item = ToutiaoFeedParser.getInstance().parse(root, "", 1);
            // Only these two item types carry a comment count here; any other result leaves the
            // count unchanged.
            if (item instanceof IdentifiedBeautyItem) {
                setCommentCount((int) ((IdentifiedBeautyItem)item).commentCount);
            } else if (item instanceof LinkItem) {
                setCommentCount((int) ((LinkItem)item).commentCount);
            }
        } catch (JSONException e) {
        } catch (Exception e) {
        }
    }
}
