/*
 * Turns share inputs (a bitmap, a text link, a news item or a joke) into ShareContent2 objects
 * shaped for the target chosen by the which index, so that ShareDispatcher finds each field where
 * that platform expects it. Each create method switches on which and fills a different subset of
 * fields per platform; an index the switch does not handle yields content with every field unset.
 * Helpers build the article link carrying the user id, cut a short summary from the article text,
 * and load, scale and encode thumbnails. Whenever an image is missing or cannot be loaded, they
 * fall back to a bundled default drawable.
 */
package com.evrovan.toptennews.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.domain.DomainConfig;
import com.evrovan.toptennews.base.model.article.MediaInfo;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.base.model.identified.LinkItem;
import com.evrovan.toptennews.base.model.identified.VideoFeedItem;
import com.evrovan.toptennews.common.b.g.RequestBuilder;
import com.evrovan.toptennews.login.UserDataManager;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.utils.ScreenUtils;
import com.evrovan.toptennews.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class ShareContentFactory {
    /**
     * Passed into Weibo and QQ content, and used for getResources in the default-thumbnail
     * helpers, so it must be non-null on those paths.
     */
    private Activity mActivity;


    public ShareContentFactory(Activity activity) {
        mActivity = activity;
    }

    // which: 0 Weibo, 1/2 WeChat session/timeline, 3/4 QQ/Qzone; content type: 0 webpage, 1 image, 2 text
    public ShareContent2 createImageShare(Bitmap bitmap, int which) {
        // Weibo gets only the bitmap and keeps type 0. WeChat and QQ mark the content as an image
        // (type 1) and add thumbnail bytes derived from the same bitmap, which stays referenced as
        // imageBmp.
        ShareContent2.ShareContentBuilder builder = new ShareContent2.ShareContentBuilder();
        switch (which) {
            case 0:
                builder = builder.setImageBmp(bitmap);
                break;
            case 1:
            case 2:
                builder = builder
                        .setType(1)
                        .setImageBmp(bitmap)
                        .setThumbByte(compressBitmapToBytes(bitmap));
                break;
            case 3:
            case 4:
                builder = builder
                        .setType(1)
                        .setImageBmp(bitmap)
                        .setActivity(mActivity)
                        .setThumbByte(compressBitmapToBytes(bitmap));
                break;
        }
        return builder.build();
    }

    public ShareContent2 createTextShare(String text, String imgUrl, String webpageUrl, String des, int which) {
        // Only Weibo wraps the text in 【】 and builds a title from the description plus the app
        // domain string. WeChat uses the text as the title and the bundled default thumbnail
        // bytes. QQ passes the link as targetUrl and the image by URL. All three paths add a
        // user_id to the link.
        ShareContent2.ShareContentBuilder builder = new ShareContent2.ShareContentBuilder();
        switch (which) {
            case 0:
                builder = builder
                        .setType(0)
                        .setActivity(mActivity)
                        .setText("【" + text + "】")
                        .setTitle(des + " （分享自 @" + SeNewsApplication.getAppContext().getResources().getString(R.string.pread_domain) + "）")
                        .setDescription(des)
                        .setWebpageUrl(buildUrlWithUserId(webpageUrl))
                        .setImageUrl(imgUrl);
                break;
            case 1:
            case 2:
                builder = builder
                        .setType(0)
                        .setTitle(text)
                        .setWebpageUrl(buildUrlWithUserId(webpageUrl))
                        .setDescription(des)
                        .setImageUrl(imgUrl)
                        .setThumbByte(getDefaultThumbBytes());
                break;
            case 3:
            case 4:
                builder = builder
                        .setType(0)
                        .setTitle(text)
                        .setSummary(des)
                        .setActivity(mActivity)
                        .setTargetUrl(buildUrlWithUserId(webpageUrl))
                        .setImageUrl(imgUrl);
                break;
        }
        return builder.build();
    }

    public ShareContent2 createArticleShare(int which, NewsItem item, String newsTabContent) {
        // A null item yields null rather than empty content, so callers must check the result
        // before dispatching.
        if (item == null) {
            return null;
        }

        ShareContent2.ShareContentBuilder builder = new ShareContent2.ShareContentBuilder();
        switch (which) {
            case 0:
                // Weibo sets a bitmap for both imageBmp and thumbBmp. getArticleThumbBitmap runs
                // twice here, so these are two separately loaded bitmaps; the summary and share
                // URL are likewise computed twice.
                builder = builder
                        .setType(0)
                        .setActivity(mActivity)
                        .setText("【" + item.title + "】")
                        .setTitle(getShareSummary(item) + " （分享自 @" + SeNewsApplication.getAppContext().getResources().getString(R.string.pread_domain) + "）")
                        .setDescription(getShareSummary(item))
                        .setWebpageUrl(buildShareUrl(item, newsTabContent))
                        .setImageBmp(getArticleThumbBitmap(item))
                        .setThumbBmp(getArticleThumbBitmap(item));
                break;
            case 1:
            case 2:
                // WeChat takes the picture as encoded bytes, which getArticleThumbBytes loads and
                // shrinks.
                builder = builder
                        .setType(0)
                        .setTitle(item.title)
                        .setWebpageUrl(buildShareUrl(item, newsTabContent))
                        .setDescription(getShareSummary(item))
                        .setThumbByte(getArticleThumbBytes(item));
                break;
            case 3:
            case 4:
                // QQ and Qzone take the first image URL instead of bitmap data. It may be null,
                // and the dispatcher then substitutes a fixed icon URL.
                builder = builder
                        .setType(0)
                        .setTitle(item.title)
                        .setSummary(getShareSummary(item))
                        .setActivity(mActivity)
                        .setTargetUrl(buildShareUrl(item, newsTabContent))
                        .setImageUrl(getArticleImageUrl(item));
                break;
        }
        return builder.build();
    }

    public ShareContent2 createJokeShare(String joke, String des, int which) {
        ShareContent2.ShareContentBuilder builder = new ShareContent2.ShareContentBuilder();
        // Only WeChat indexes 1 and 2 are filled, as text content (type 2); any other index
        // returns content with all fields unset and type 0.
        switch (which) {
            case 1:
            case 2:
                builder = builder
                        .setType(2)
                        .setText(joke)
                        .setDescription(des)
                        .setTitle(" （分享自 @" + SeNewsApplication.getAppContext().getResources().getString(R.string.pread_domain) + "）");
                break;
        }
        return builder.build();
    }

    private String buildUrlWithUserId(String url) {
        if (url == null) {
            return "";
        } else {
            try {
                Uri uri = Uri.parse(url);
                String userId = uri.getQueryParameter("user_id");
                if (userId == null) {
                    uri = uri.buildUpon().appendQueryParameter("user_id",
                            UserDataManager.getUserId()).build();
                }
                return uri.toString();
            } catch (Throwable t) {
                return url.toString();
            }
        }
    }

    private String buildShareUrl(NewsItem item, String newsTabContent) {
        // The article URL goes through RequestBuilder's setUrl and getUrl, and whatever getUrl
        // returns is the final share link.
        String articleUrl = buildArticleUrl(item, newsTabContent);
        String shareUrl = new RequestBuilder<>().setUrl(articleUrl).getUrl();
        return shareUrl;
    }

    /**
     * Uses the first case that applies: the item's own shareUrl, the raw url of a LinkItem, or the
     * domain configured under 12 for a VideoFeedItem. Otherwise it builds a link on the domain
     * under 11 that carries the article URL and tracking parameters.
     */
    private String buildArticleUrl(NewsItem item, String newsTabContent) {
        String url = "";
        if (!TextUtils.isEmpty(item.shareUrl)) {
            url = item.shareUrl;
        } else if (item instanceof LinkItem) {
            url = item.url;
        } else if (item instanceof VideoFeedItem) {
            url = DomainConfig.getDomain(12);
        } else {
            String decode = null;
            // A decode failure leaves decode null, and a null decode counts as already encoded
            // below.
            try {
                decode = URLDecoder.decode(item.url, "utf-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            }
            // a url that decodes to itself still needs encoding
            boolean isUrlEncoded = decode == null || !TextUtils.equals(decode, item.url);
            try {
                if (!isUrlEncoded) {
                    url = DomainConfig.getDomain(11) + "?url=" + URLEncoder.encode(item.url, "utf-8") + "&channel=";
                } else {
                    url = DomainConfig.getDomain(11) + "?url=" + item.url + "&channel=";
                }
                // The channel is chosen by item kind first: MediaInfo, then the joke,
                // picture-collection and beauty article types, each with fixed text. Only other
                // items use the caller's tab text, falling back to the application's current tab
                // when that text is empty.
                String tabContent = null;
                if (item instanceof MediaInfo) {
                    tabContent = "视频";
                } else if (item.articleType == NewsItem.ItemType.Joke || item.articleType == NewsItem.ItemType.JokeInToutiao) {
                    tabContent = "段子";
                } else if (item.articleType == NewsItem.ItemType.PicCollection || item.articleType == NewsItem.ItemType.PicCollectionInToutiao) {
                    tabContent = "图集";
                } else if (item.articleType == NewsItem.ItemType.Beauty || item.articleType == NewsItem.ItemType.BeautyInToutiao) {
                    tabContent = "小呆萌";
                } else if (TextUtils.isEmpty(newsTabContent)) {
                    tabContent = SeNewsApplication.getTabContent();
                } else {
                    tabContent = newsTabContent;
                }
                // An empty channel leaves the parameter as a bare "channel=" with no value.
                if (!TextUtils.isEmpty(tabContent)) {
                    url += URLEncoder.encode(tabContent, "utf-8");
                }
                if (!TextUtils.isEmpty(item.sourceName)) {
                    url += "&wapurl=" + URLEncoder.encode(item.sourceName, "utf-8");
                }
                // The finished link has the form <domain
                // 11>?url=<url>&channel=<tab>[&wapurl=<source>]&user_id=<id>. If an encode call
                // throws, url keeps whatever was appended before the failure.
                url += "&user_id=";
                url += UserDataManager.getUserId();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return url;
    }

    private String getShareSummary(NewsItem item) {
        // Default text, returned when the item has no summary content.
        String summary = "要看，就看" + SeNewsApplication.getAppContext().getResources().getString(R.string.pread_domain) + "...";

        if (item != null && item.summary != null && !TextUtils.isEmpty(item.summary.content)) {
            final String text = item.summary.content;
            final int length = text.length();

            // Texts of up to 18 characters are kept whole. If the helper reports trailing
            // punctuation, all but the first character of that run is dropped and no ellipsis is
            // added; otherwise "..." is appended.
            if (length <= 18) {
                int lastPunctLength = StringUtils.trailingPunctLength(text);
                if (lastPunctLength > 0) {
                    summary = "" + text.substring(0, text.length() - lastPunctLength + 1);
                } else {
                    summary = text + "...";
                }
            } else {
                boolean found = false;
                // For long texts the search starts at index 34; for a 19-character text only index
                // 18 is tried.
                int charCount = length > 35 ? 35 : length;
                int endMarkLen = 0;
                int i;
                // cut at the last sentence end between the 19th and 35th character
                search:
                for (i = charCount - 1; i >= 18; i--) {
                    String endMark;
                    for (int j = 0; j < sentenceEndMarks.length; j++) {
                        endMark = sentenceEndMarks[j];
                        // Compares the endMark.length() characters that end at index i, so the
                        // three-dot mark is matched by its last dot.
                        if (endMark.equalsIgnoreCase(text.substring(i + 1 - endMark.length(), i + 1))) {
                            found = true;
                            endMarkLen = endMark.length();
                            break search;
                        }
                    }
                }
                // Example for a 40-character text: a 。 at index 25 gives the first 25 characters
                // plus "...", dropping the mark. A "..." ending at index 30 gives the first 28
                // characters plus "...". No mark between indexes 18 and 34 gives the first 28
                // characters plus "...".
                if (!found) {
                    summary = text.substring(0, Math.min(length, 28)) + "...";
                } else {
                    summary = text.substring(0, i - endMarkLen + 1) + "...";
                }
            }
        }

        return summary;
    }

    /**
     * Sentence-ending marks for the summary cut; "..." is three ASCII dots.
     */
    private static final String[] sentenceEndMarks = {"。", "！", "？", "..."};

    /**
     * Scales the bitmap via ScreenUtils.scaleBitmap with 100 and encodes the result. If scaling
     * returns null, it encodes the unscaled bitmap instead. A null input or null bytes fall back
     * to the default thumbnail. Only the scaled copy is recycled; the caller's bitmap is left
     * alone because createImageShare also sets it as imageBmp.
     */
    private byte[] compressBitmapToBytes(Bitmap imageBitmap) {
        byte[] thumbByte = null;
        boolean error = false;
        Bitmap shareBitmap = null;
        if (imageBitmap == null) {
            error = true;
        } else {
            shareBitmap = ScreenUtils.scaleBitmap(imageBitmap, 100);
            if (shareBitmap == null) {
                thumbByte = ScreenUtils.bitmapToBytes(imageBitmap);
            } else {
                thumbByte = ScreenUtils.bitmapToBytes(shareBitmap);
            }
        }

        if (error || thumbByte == null) {
            thumbByte = getDefaultThumbBytes();
        } else if (!error && thumbByte != null) {
            if (shareBitmap != null) {
                shareBitmap.recycle();
            }
        }

        return thumbByte;
    }

    /**
     * Loads the article's first image by URL, scales it with 100 and encodes it. The finally block
     * recycles both bitmaps, even if encoding throws, because only the bytes are kept. No URL, a
     * failed load or null bytes all fall back to the default thumbnail bytes.
     */
    private byte[] getArticleThumbBytes(NewsItem item) {
        byte[] thumbByte = null;
        String imageUrl = null;
        boolean error = false;
        Bitmap shareBitmap = null;
        Bitmap thumbnail = null;
        imageUrl = getArticleImageUrl(item);
        if (TextUtils.isEmpty(imageUrl)) {
            error = true;
        } else {
            try {
                shareBitmap = ScreenUtils.loadBitmap(imageUrl);
                if (shareBitmap == null) {
                    error = true;
                } else {
                    thumbnail = ScreenUtils.scaleBitmap(shareBitmap, 100);
                    if (thumbnail == null) {
                        thumbByte = ScreenUtils.bitmapToBytes(shareBitmap);
                    } else {
                        thumbByte = ScreenUtils.bitmapToBytes(thumbnail);
                    }
                }
            } finally {
                if (shareBitmap != null) {
                    shareBitmap.recycle();
                }
                if (thumbnail != null) {
                    thumbnail.recycle();
                }
            }
        }

        if (error || thumbByte == null) {
            thumbByte = getDefaultThumbBytes();
        }

        return thumbByte;
    }

    /**
     * Decodes the bundled drawable on every call and encodes its scaled copy, or the full bitmap
     * if scaling returns null. Both bitmaps are recycled afterwards, since only the bytes are
     * returned. Requires mActivity for its resources.
     */
    private byte[] getDefaultThumbBytes() {
        byte[] thumbByte;
        Bitmap shareBitmap;
        Bitmap thumbnail;
        shareBitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.sharedefaultimage);
        thumbnail = ScreenUtils.scaleBitmap(shareBitmap, 100);
        if (thumbnail == null) {
            thumbByte = ScreenUtils.bitmapToBytes(shareBitmap);
        } else {
            thumbByte = ScreenUtils.bitmapToBytes(thumbnail);
        }
        if (thumbnail != null)
            thumbnail.recycle();
        if (shareBitmap != null)
            shareBitmap.recycle();
        return thumbByte;
    }

    /**
     * Returns a bitmap scaled with 200 for Weibo. When scaling yields a different object, the
     * loaded original is recycled and replaced; when scaling returns the same object or null, the
     * original is kept. With no URL or a failed load, it returns the default drawable decoded at
     * full size.
     */
    private Bitmap getArticleThumbBitmap(NewsItem item) {
        Bitmap imageBitmap = null;
        boolean error = false;
        String imageUrl = "";

        imageUrl = getArticleImageUrl(item);
        if (TextUtils.isEmpty(imageUrl)) {
            error = true;
        } else {
            imageBitmap = ScreenUtils.loadBitmap(imageUrl);

            if (imageBitmap == null) {
                error = true;
            } else {
                Bitmap shareThumb = ScreenUtils.scaleBitmap(imageBitmap, 200);
                if (shareThumb != null && imageBitmap != shareThumb) {
                    imageBitmap.recycle();
                    imageBitmap = shareThumb;
                }
            }
        }
        if (error) {
            imageBitmap = getDefaultThumbBitmap();
        }
        return imageBitmap;
    }

    /**
     * Reads only the first entry of imageUrls; returns null when the item or that entry is null.
     */
    private String getArticleImageUrl(NewsItem item) {
        String imageUrl = null;
        if (item != null && item.imageUrls[0] != null) {
            imageUrl = item.imageUrls[0];
        }
        return imageUrl;
    }

    private Bitmap getDefaultThumbBitmap() {
        return BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.sharedefaultimage);
    }
}
