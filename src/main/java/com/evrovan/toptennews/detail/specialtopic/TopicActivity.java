/*
 * Shows a special-topic page: a header with image, title and summary, followed by a list of
 * related news rows grouped under label rows. After creation the activity sends an asynchronous
 * content request, and the reply comes back on the main thread as a TopicEvent. onEvent parses it
 * and passes the result to bindTopicData, which fills the shared items list and sets dataReady so
 * the adapter redraws. The adapter pulls rows through the DataSource methods, where position 0 is
 * the header and position n maps to items[n-1]. Scrolling fades the status-bar background in and
 * steps the comment bar's opacity up or down, and IntentBuilder packs the extras that handleIntent
 * reads back.
 */
package com.evrovan.toptennews.detail.specialtopic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovan.callback.JsonCallback;
import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.callback.ClickProvider;
import com.evrovan.toptennews.base.feed.DisplayType;
import com.evrovan.toptennews.base.feed.WrapperType;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.base.request.ContentRequest;
import com.evrovan.toptennews.base.ui.activity.PageType;
import com.evrovan.toptennews.base.ui.view.TitledTextView;
import com.evrovan.toptennews.common.base.network.BaseRequest;
import com.evrovan.toptennews.common.log.Logger2;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;
import com.evrovan.toptennews.common.ui.statusbar.StatusBarMode;
import com.evrovan.toptennews.common.ui.statusbar.StatusBarUtils;
import com.evrovan.toptennews.detail.DetailActivity;
import com.evrovan.toptennews.detail.DetailCommentActivity;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.newsitem.holder.ItemViewHolder;
import com.evrovan.toptennews.newsitem.streategy.ItemStrategy;
import com.evrovan.toptennews.newsitem.streategy.StrategyManager;
import com.evrovan.toptennews.newslist.NewsListAdapter;
import com.evrovan.toptennews.newslist.NewsListCallback;
import com.evrovan.toptennews.recycle.ApiConfig;
import com.evrovan.toptennews.utils.IntroLauncher;
import com.evrovan.toptennews.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicActivity extends DetailCommentActivity implements NewsListAdapter.DataSource
{
	private static final String TAG = TopicActivity.class.getSimpleName();

	/**
	 * A distinct subclass of JsonCallback, so that EventBus, which dispatches by event class,
	 * delivers only topic replies to onEvent.
	 */
	private static class TopicEvent extends JsonCallback
	{

	}

	private String url;
	private List<NewsItem> items;
	private NewsListAdapter adapter;
	/**
	 * Stays false until bindTopicData runs; the header row leaves its views unfilled while it is
	 * false.
	 */
	boolean dataReady;
	private ClickProvider newsActionListener;
	private String headImageUrl;
	private String summary;
	private String title;
	private int halfScreenWidth;
	private View statusBarBg;
	/**
	 * Opacity of the comment bar, kept in the range 0 to 1 by updateAlpha and set to 1 in
	 * initCommentViews.
	 */
	private float alpha;
	/**
	 * Offset seen on the previous scroll callback, compared with the new one to tell the scroll
	 * direction.
	 */
	private int lastScrollY = 0;
	private int firstVisibleItem = 0;

	private static class TopicHeaderHolder
	{
		SimpleDraweeView headerImage;
		TextView titleView;
		TitledTextView briefView;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(TopicEvent topicEvent) 
	{
		// mResult is cast to JSONObject, and the topic is read from the first element of its
		// url_info array. Any JSONException, such as a missing url_info or an empty array, is
		// swallowed, so dataReady stays false and the header stays blank.
		if (topicEvent != null && topicEvent.mResult!=null)
		{
			JSONObject contentObject = (JSONObject) topicEvent.mResult;
			List<NewsItem> list;
			try {
				JSONArray urlInfo = contentObject.getJSONArray("url_info");
				// 采用 cont_trans 作为分享内容
				String shareContent = contentObject.optString("cont_trans");
				setShareText(shareContent);

				JSONObject urlInfoList = urlInfo.getJSONObject(0);

				boolean hasContent = false;
				boolean hasTitle = false;
				boolean hasSimilarUrl = false;

				new TopicEvent();
				hasContent = urlInfoList.has("content");
				String summary = null;
				if (hasContent)
				{
					summary = urlInfoList.optString("content");
					// Caps the summary at 150 characters, so 200 characters of content show only
					// the first 150.
					if (summary.length() > 150) {
						summary = summary.substring(0, 150);
					}
				}
				hasTitle = urlInfoList.has("title");
				String title = null;
				if (hasTitle)
					title = urlInfoList.optString("title");
				
				// Every image entry's url is collected, but bindTopicData uses only the first.
				List<String> headerImage = new ArrayList<String>();
				if (urlInfoList.has("image_info"))
				{
					JSONArray picList = urlInfoList.optJSONArray("image_info");
					int size = picList.length();
					for (int index = 0; index < size; index++)
					{
						JSONObject pic =  picList.optJSONObject(index);
						if (pic != null)
						{
							String imageUrl = pic.optString("url");
							headerImage.add(imageUrl);
						}
					}
				}
				
				// Each similar_url group adds a label row for its non-empty title, followed by the
				// rows that ApiConfig.parseItem returns non-null. For example, two titled groups
				// of three items each give eight entries.
				hasSimilarUrl = urlInfoList.has("similar_url");
				if(hasSimilarUrl)
				{
					list = new ArrayList<NewsItem>();
					JSONArray sim = urlInfoList.getJSONArray("similar_url");
					int size = sim.length();
					for(int index = 0; index < size; index++)
					{
						JSONObject item = sim.optJSONObject(index);
						if (item != null)
						{
							if (item.has("title"))
							{
								String titleString = item.optString("title");
								if (titleString != null && titleString.length()>0)
								{
									NewsItem label = new NewsItem();
									label.displayType = DisplayType.DISPLAY_TYPE_LABLE;
									label.title = titleString;
									list.add(label);
								}
							}
							if (item.has("url_info"))
							{
								JSONArray array = item.optJSONArray("url_info");
								for (int i = 0; i < array.length(); i++)
								{
									JSONObject listItem = array.optJSONObject(i);
									if (listItem != null)
									{
										NewsItem itemGot = ApiConfig.parseItem("推荐", listItem);
										if (itemGot != null)
										{
											list.add(itemGot);
										}
									}
								}
							}
						}
					}
				} else
				{
					// A null list makes bindTopicData add no rows, but the header is still shown.
					list = null;
				}

				bindTopicData(title, summary, headerImage, list);
			}
			catch (JSONException e) {
			}
		}
	}

	@Override
	public StatusBarMode getStatusBarStyle() {
		return StatusBarMode.status_bar_color_full_screen;
	}

	public int getTopPadding() {
		return 0;
	}

	protected boolean isTransparentStatusBar() {
		return true;
	}

	@Override
	protected void readIntentExtras()
	{
		super.readIntentExtras();
		// Replaces the comment layout with the topic layout once the superclass has read its
		// extras.
		commentLayout = R.layout.activity_topic;
	}

	@Override
	protected void initCommentViews()
	{
		// Order matters here. setupStatusBar sets halfScreenWidth before the scroll listener can
		// divide by it, and setupListView creates items and adapter, which bindTopicData later
		// writes to. newsActionListener is only needed by non-header rows, which appear only after
		// data arrives.
		super.initCommentViews();
		alpha = 1f;
		setupStatusBar();
		disableNightMode();
		handleIntent(getIntent());
		setupListView();
		hideCommentBar();
		newsActionListener = new NewsListCallback(this, PageType.e_type_special_topic);
		SkinBinder.applyTagStringTree(getWindow().getDecorView().getRootView());

		dataReady = false;
		trackCommentView();
		markStartTime();
	}

	/**
	 * The topic is asked for once onCreate has registered this activity for the TopicEvent that
	 * carries the reply; an event posted before that would find no subscriber and be dropped.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		ContentRequest contentRequest = new ContentRequest().buildContentRequest(SeNewsApplication.getAppContext(), getOriginalUrl(), "历史", "推荐", getStartTypeName(), getRefer(), getChannelId(),getTopicId(),getLeftLabel(),getRightLabel(), 
				getNewsItem() != null ? getNewsItem().tag : 0)
				.addString("type", "special");
		TopicEvent event = new TopicEvent();
		event.setFlags(24);
		new BaseRequest(contentRequest, event).sendAsyncAutoWithPolicy(1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void disableNightMode()
	{
		commentView.getCommentBar().setInBlack(false);
	}

	private void setupStatusBar()
	{
		// Sizes the background view to the status-bar height. The fade distance is half the
		// visible frame width, for example 540 px on a 1080 px wide frame.
		int height = StatusBarUtils.getStatusBarHeight(this);
		statusBarBg = findViewById(R.id.status_bar_bg);
		statusBarBg.getLayoutParams().height = height;
		Rect visibleRect = new Rect();
		getWindow().getDecorView().getRootView().getWindowVisibleDisplayFrame(visibleRect);
		halfScreenWidth = visibleRect.width()/2;
	}

	private void handleIntent(Intent intent)
	{
		// web_st holds an ordinal of StartSource, written by IntentBuilder.start; when it is
		// absent the ordinal of UserStart is used.
		setStartSource(IntroLauncher.StartSource.values()[intent.getIntExtra("web_st", IntroLauncher.StartSource.UserStart.ordinal())]);
		url = intent.getStringExtra("url");
	}

	/**
	 * Rows are appended to items rather than replacing them. The header image is the first
	 * collected URL, or null when there is none.
	 */
	private void bindTopicData(String title, String summary, List<String> headerImages, List<NewsItem> newsItems)
	{
		this.summary = summary;
		this.title = title;
		this.headImageUrl = headerImages.isEmpty() ? null : headerImages.get(0);
		if (newsItems != null)
			items.addAll(newsItems);
		dataReady = true;
		adapter.notifyDataSetChanged();
	}

	private void setupListView()
	{
		items = new ArrayList<NewsItem>();
		adapter = new NewsListAdapter();
		adapter.setDataSource(this);
		ListView listView = (ListView) findViewById(R.id.topic_news_list);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Direction comes from comparing the estimated offset with the previous one. A
				// smaller offset means scrolling up, which raises the comment bar's opacity, and a
				// larger one lowers it.
				int scrollY = getScrollOffset((ListView) view);
				if (scrollY != lastScrollY)
				{
					boolean scroolUp = scrollY < lastScrollY;
					updateAlpha(scroolUp);
				}

				// While the first row is in view and the offset is under halfScreenWidth, alpha
				// scales linearly. For example, 270 of 540 px gives 270*255/540 = 127, so the
				// colour is 0x7fff5555. Beyond that point the bar is fully opaque.
				if (scrollY < halfScreenWidth && firstVisibleItem <= 0)
				{
					int alpha = scrollY * 255 / halfScreenWidth;
					//不透明度【alpha】（0-255）、红色【R】（0-255）、绿色【G】（0-255）、蓝色【B】（0-255），
					//透明度最小为0x00，透明度最大为0xff。
					int color = (alpha << 24) | 0xff5555;
					statusBarBg.setBackgroundColor(color);
				} else
				{
					statusBarBg.setBackgroundColor(0xffff5555);
				}
				lastScrollY = scrollY;
				// The parameter shadows the field, so the field is written through the outer
				// instance.
				TopicActivity.this.firstVisibleItem = firstVisibleItem;
			}
		});
	}

	private int getScrollOffset(ListView listView)
	{
		// The offset assumes every row above has the same height as the first visible child. For
		// example, position 2 with a height of 300 and a top of -50 gives 50 + 600 = 650; with no
		// children it is 0.
		int offset = 0;
		View view = listView.getChildAt(0);
		if (view != null)
		{
			int firstVisiblePosition = listView.getFirstVisiblePosition();
			offset = -view.getTop() + firstVisiblePosition * view.getHeight();
		}
		return offset;
	}

	@Override
	public int countViewTypes() {
		// Reserves one extra type number for the header row.
		return StrategyManager.getItemViewTypeCount()+1;
	}

	@Override
	public int getItemViewType2(int position) {
		// The header reports getItemViewTypeCount() as its type, the number reserved by
		// countViewTypes. Other positions take their type from their item's display type.
		if (position == 0) {
			return StrategyManager.getItemViewTypeCount();
		} else {
			DisplayType type = getNewsItem(position).getDisplayType();
			int ret = StrategyManager.getViewType(type, WrapperType.wrapper_none);
			Logger2.v(TAG, "onGetItemViewType pos is " + position + " type is " + ret);
			return ret;
		}
	}

	@Override
	public NewsItem getNewsItem(int position) {
		// Shifts positions by one because of the header, so position 0 has no item.
		return position == 0?null:items.get(position-1);
	}

	@Override
	public int countItems() {
		// The count includes the header, so it is 1 even before any data arrives.
		return items.size()+1;
	}

	@Override
	public View getItemView(NewsItem item, View convertView, int pos) {
		// The header holder is stored under the view_holder tag and reused. Its fields are filled
		// only once dataReady is set.
		if (pos == 0)
		{
			TopicHeaderHolder holder = null;
			if (convertView == null)
			{
				convertView = LayoutInflater.from(this).inflate(R.layout.topic_head, null);
				holder = new TopicHeaderHolder();
				holder.headerImage = (SimpleDraweeView) convertView.findViewById(R.id.header_image);
				holder.titleView = (TextView) convertView.findViewById(R.id.news_title);
				holder.briefView = (TitledTextView) convertView.findViewById(R.id.brief);

				convertView.setTag(R.id.view_holder, holder);
				SkinBinder.applyTagStringTree(convertView);
			} else
			{
				holder = (TopicHeaderHolder) convertView.getTag(R.id.view_holder);
			}
			if (dataReady == true)
			{
				if (headImageUrl != null)
					holder.headerImage.setImageURI(Uri.parse(headImageUrl));

				holder.titleView.setText(title);
				holder.briefView.setTitleAndContents("摘要: ", summary);
			}
			return convertView;
		} else
		{
			// Strategies receive the index within items rather than the list position.
			pos--;
			DisplayType type = item.getDisplayType();
			int viewType = StrategyManager.getViewType(type, WrapperType.wrapper_none);
			View cached = convertView;
			if (cached != null) {
				Integer oldType = (Integer) cached.getTag(R.id.view_type);
				// A recycled view is dropped when it has no type tag or its type differs from the
				// needed one.
				if (oldType == null || viewType != oldType) {
					Logger2.v(TAG, "onGetView viewtypechange: pos is " + pos + " old is " + oldType + " new is " + type.toString());
					cached = null; //viewtypechange
				}
			}
			if (cached != null) {
				Object holder = cached.getTag(R.id.view_holder);

				if (holder != null && holder instanceof ItemViewHolder) {
					// A recycled view whose holder has visibleFlag set is not reused either, and a
					// fresh view is created instead.
					if (((ItemViewHolder) holder).visibleFlag) {
						cached = null;
					}
				}
			}
			ItemStrategy strategy = StrategyManager.getInstance().getStrategy(type, WrapperType.wrapper_none);
			if (cached == null) {
				// New views are tagged with the current skin, font, view type and wrapper type so
				// later reuse and skin checks can read them.
				cached = strategy.createView(this, item, WrapperType.wrapper_none, newsActionListener);
				cached.setTag(R.id.use_skin, SkinBinder.getMode());
				cached.setTag(R.id.use_font, SkinBinder.getFont());
				cached.setTag(R.id.view_type, viewType);
				cached.setTag(R.id.news_list_item_wrapper_type, WrapperType.wrapper_none);
				Logger2.d("ViewItemEnterLeave", String.format("create new view form %s", item.title));
			} else {
				Logger2.d("ViewItemEnterLeave", String.format("reuse convertview for %s", item.title));
			}
			cached.setTag(R.id.news_list_item_tag_info, item);
			strategy.bindView(cached, pos, item, null, true, WrapperType.wrapper_none, newsActionListener, this, null);
			SkinBinder.SkinMode skinMode = (SkinBinder.SkinMode) cached.getTag(R.id.use_skin);
			SkinBinder.FontSize fontSize = (SkinBinder.FontSize) cached.getTag(R.id.use_font);
			// If the skin or font has changed since the view was tagged, the skin is reapplied and
			// the tags are refreshed, so reused rows follow the current theme.
			if (skinMode != SkinBinder.getMode() || fontSize != SkinBinder.getFont()) {
				SkinBinder.reapplySkin(cached);
				cached.setTag(R.id.use_skin, SkinBinder.getMode());
				cached.setTag(R.id.use_font, SkinBinder.getFont());
			}
			return cached;
		}
	}

	private void updateAlpha(boolean scrollUp)
	{
		// Each downward scroll step lowers opacity by 0.1 down to 0, and each upward step raises
		// it by 0.05 up to 1. Starting from 1, the values go 0.9, 0.8 and so on, and the bar
		// returns more slowly than it fades.
		float a = alpha;
		if (!scrollUp)
		{
			a = a - 0.1f;
			if (a < 0f)
				a = 0f;
		} else
			a = a + 0.05f;
		if (a > 1f)
			a = 1f;
		// The bar is only touched when the clamped value actually changed, so repeated steps at 0
		// or 1 do nothing.
		if (alpha != a) {
			alpha = a;
			applyAlpha();
		}
	}

	private void applyAlpha()
	{
		ScreenUtils.setAlpha(commentView.getCommentBar(), alpha);
		// A bar faded to 0 is also disabled, and any higher opacity enables it again.
		if (alpha <= 0)
			commentView.getCommentBar().setEnabled(false);
		else
			commentView.getCommentBar().setEnabled(true);
	}

	@Override
	public void onCommentHidden() {
		// Hiding the comment view closes the whole page, with a slide-out transition.
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	/**
	 * Collects launch parameters and turns them into TopicActivity extras. null strings and
	 * zero-valued longs are left out, and webSource is passed as an ordinal.
	 */
	public static class IntentBuilder
	{
		private int startType;
		private String url;
		private boolean openComment;
		private PageType listType;
		private String subject;
		private String sourceId;
		private String refer;
		private String headImageUrl;
		private long commentCount;
		private long groupId;
		private long itemId;
		private String newsBucket;
		private DetailActivity.DetailType webSource = DetailActivity.DetailType.Default;

		public IntentBuilder()
		{
			groupId = 0;
			itemId = 0;
			commentCount = 0;
		}

		public IntentBuilder setStartType(int type)
		{
			startType = type;
			return this;
		}

		public IntentBuilder setUrl(String url)
		{
			this.url = url;
			return this;
		}

		public IntentBuilder setListType(PageType listType) {
			this.listType = listType;
			return this;
		}

		private static void putIfNotNull(Intent intent, String value, String nameInIntent)
		{
			// Leaves the extra absent rather than storing a null string.
			if (value != null) intent.putExtra(nameInIntent, value);
		}

		public void start(Context context)
		{
			Intent intent = new Intent(context, TopicActivity.class);
			intent.putExtra("web_st", startType);
			intent.putExtra("jtc", openComment);
			putIfNotNull(intent, url, "url");
			putIfNotNull(intent, subject, "subject");
			putIfNotNull(intent, sourceId, "sourceID");
			putIfNotNull(intent, refer, "refer");
			putIfNotNull(intent, headImageUrl, "head_img_url");
			intent.putExtra("list_type", listType);
			// A count, group id or item id of 0 is treated as unset and not written.
			if (commentCount != 0)
			{
				intent.putExtra("cmt_count", commentCount);
			}
			if (groupId != 0) {
				intent.putExtra("group_id", groupId);
			}
			if (itemId != 0) {
				intent.putExtra("item_id", itemId);
			}
			putIfNotNull(intent, newsBucket, "news_bucket");

			intent.putExtra("news_type", webSource.ordinal());

			context.startActivity(intent);
			// overridePendingTransition exists only on Activity, so the slide-in animation is
			// skipped for other contexts.
			if (context instanceof Activity)
				((Activity) context).overridePendingTransition( R.anim.slide_right_in, R.anim.slide_left_out);
		}
	}
}
