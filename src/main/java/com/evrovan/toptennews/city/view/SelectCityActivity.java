/*
 * Screen for picking the local news city. It fills a CityListAdapter from the full or the major
 * city list, depending on whether the Toutiao mapper has a "本地" channel. Tapping a city stores it
 * on the "本地" channel, returns result 2 and closes the screen. A side column shows "#" plus each
 * section letter, and touching or dragging across it scrolls the list to that section. Resume and
 * pause are forwarded to Umeng analytics.
 */
package com.evrovan.toptennews.city.view;

import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.channel.Channel;
import com.evrovan.toptennews.base.channel.ChannelManager;
import com.evrovan.toptennews.city.cities.AllCityList;
import com.evrovan.toptennews.city.cities.MajorCityList;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;
import com.evrovan.toptennews.j.LocationManager2;
import com.evrovan.toptennews.net.toutiaobase.ToutiaoChannelMapper;
import com.umeng.analytics.MobclickAgent;

public class SelectCityActivity extends AppCompatActivity {
	private ListView cityList;
	private CityListAdapter adapter;
	private boolean cityPicked = false;
	private LinearLayout indexer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_city);

		SkinBinder.applyTagStringTree(getWindow().getDecorView().getRootView());
		
		boolean allCities = ToutiaoChannelMapper.getInstance().hasChannel("本地");
		adapter = new CityListAdapter(LocationManager2.getInstance(this).getCity(), this);
		// Both lists are read through MajorCityList.CityEntry, and each entry supplies its name,
		// index letter and major flag.
		for (int i = 0, count = (allCities ? AllCityList.getCount() : MajorCityList.getCount()); i < count; ++i) {
			MajorCityList.CityEntry ce = allCities ? AllCityList.getCity(i) : MajorCityList.getCity(i);
			adapter.addCity(ce.getName(), ce.getLetter(), ce.isMajor());
		}
		// Registered before setAdapter so every inflated city row gets it. Nothing happens when
		// the "本地" channel or the row text is missing.
		adapter.setClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
        			Channel localChannel = 
        					ChannelManager.getInstance().getChannel("本地");
        			TextView text = (TextView)view.findViewById(R.id.txt);
					if (localChannel != null && text != null) {
						//用户选定了城市
						localChannel.setLocalCity(text.getText().toString());
						cityPicked  = true;
						SelectCityActivity.this.setResult(RESULT_CITY_PICKED);
						SelectCityActivity.this.finish();
		        		SelectCityActivity.this.overridePendingTransition(
		        				R.anim.slide_left_in, R.anim.slide_right_out);
					}
				}
			}
		);
		cityList = (ListView)findViewById(R.id.city_list);
		cityList.setAdapter(adapter);

		char [] indexers = adapter.getSectionLetters();
		indexer = (LinearLayout)findViewById(R.id.city_list_indexer);
		//add #
		TextView tv = (TextView) LayoutInflater.from(this).
				inflate(R.layout.city_list_index_item, null);
		// "#" comes first and scrolls to the top of the list, row 0.
		tv.setText("#");
		indexer.addView(tv);
		//add indexer letters
		for (int i = 0; i < indexers.length; ++i) {
			tv = (TextView)LayoutInflater.from(this).
					inflate(R.layout.city_list_index_item, null);
			// Sets one character from the letters array, starting at offset i.
			tv.setText(indexers, i, 1);
			indexer.addView(tv);
		}
		indexer.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = false;
				// ACTION_DOWN falls through into MOVE, so the first touch also scrolls. Returning
				// true only on DOWN lets the indexer keep receiving the MOVE events that follow.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
            	case MotionEvent.ACTION_DOWN:
            		handled = true;
            	case MotionEvent.ACTION_MOVE:
            		// Adding 0.5 before the int cast rounds the touch point to the nearest pixel.
            		scrollToSection((int)(0.5f + event.getX()), (int)(0.5f+ event.getY()));
                	break;
                }
				return handled;
			}
		});

    	findViewById(R.id.select_city_back).setOnClickListener(
    			new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	SelectCityActivity.this.finish();
                		SelectCityActivity.this.overridePendingTransition(
        				R.anim.slide_left_in, R.anim.slide_right_out);
                    }
                }
    	);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_select_city, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private final static int RESULT_CITY_PICKED	= 2;

	/**
	 * getHitRect gives each child's bounds in the parent's coordinates, which are the coordinates
	 * the indexer's touch events use. Returns null when the point hits no child.
	 */
	protected View findChildAt(final ViewGroup vg, int x, int y) {
		for (int i = 0; i < vg.getChildCount(); ++i) {
			final View child = vg.getChildAt(i);
			Rect windowRect = new Rect();
			child.getHitRect(windowRect);
			if (windowRect.contains(x, y))
				return child;
		}
		return null;
	}

	/**
	 * 滚动到对应的位置
	 */
	protected void scrollToSection(final int x, final int y) {
		final TextView tv = (TextView)findChildAt(indexer, x, y);
		if (tv != null) {
			final CharSequence txt = tv.getText();
			assert txt.length() == 1;
			// Each indexer cell holds one character: "#" maps to row 0, and any letter maps to its
			// section label row.
			final int index = (txt.charAt(0) == '#' ? 0 : adapter.getPositionForSection(txt.charAt(0)));
			// Smooth scrolling over 100 ms needs API 11; older devices jump straight to the row.
			if (Build.VERSION.SDK_INT >= 11)
				cityList.smoothScrollToPositionFromTop(index, 0, 100);
			else 
				cityList.setSelection(index);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		SelectCityActivity.this.overridePendingTransition(
				R.anim.slide_left_in, R.anim.slide_right_out);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
