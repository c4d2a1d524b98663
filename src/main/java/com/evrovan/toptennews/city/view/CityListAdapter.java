/*
 * Adapts cities, grouped under index letters, into rows for a ListView. The fixed layout is: row 0
 * is the "自动检测" label, row 1 is the current city, row 2 is the "常选城市" label, then the common
 * cities in the order they were added, then each letter's label followed by its cities in sorted
 * order. Callers fill it through addCity and setClickListener before handing it to the list. Both
 * getItem and getPositionForSection derive rows from this same layout, so a change to one must be
 * matched in the other.
 */
package com.evrovan.toptennews.city.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.channel.ChannelManager;
import com.evrovan.toptennews.common.ui.skin.FontType;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The data adapter for the list of cities
 */
public class CityListAdapter extends BaseAdapter {
	/**
	 * The ordinals double as ListView view types: label rows are 0 and city rows are 1. Type_Count
	 * must stay last because its ordinal (2) is returned as the number of view types.
	 */
	public enum CityItemType {
		Lable_Item,
		City_Item,
		Type_Count		//城市列表的行类型数量
	}

	//Custom city list item
	public static class CityListItem {
		private CityItemType type;
		private String value;
		public CityListItem(CityItemType type, String value) {
			this.type = type;
			this.value = value;
		}
		public CityItemType getType() { return type; }
		public String getValue() { return value; }
	}

	private View.OnClickListener clickListener;
	/**
	 * Incremented once per addCity call, so it counts calls, not distinct names.
	 */
	private int count = 0;
	/**
	 * TreeMap keeps the letters ascending and each TreeSet keeps its city names sorted, which
	 * fixes the row order used by getItem and getPositionForSection.
	 */
	private SortedMap<Character, SortedSet<String>> sections = new TreeMap<Character, SortedSet<String>>();
	/**
	 * the common cities 
	 */
	private List<String> commonCities = new ArrayList<String>();
    private String currentCity;
    private String localCity;
    private Context context;
	
	public CityListAdapter(String currentCity, Context c) {
        this.currentCity = currentCity;
        // Reads the display name of the channel keyed "本地" when the adapter is constructed.
        localCity = ChannelManager.getInstance().getChannel(
        		"本地").getDisplayName();
		count = 0;
		context = c;
	}
	
	/**
	 * A city flagged common is listed twice: in the common block and in its letter section. A
	 * section is created lazily the first time its letter is seen.
	 */
	public void addCity(final String name, final char section, boolean common) {
		SortedSet<String> subset = sections.get(section);
		if (subset == null) {
			subset = new TreeSet<String>();
			sections.put(section, subset);
		}
		subset.add(name);
		if (common)
			commonCities.add(name);
		++count;
	}
	
	/**
	 * Observers are ignored, so notifyDataSetChanged does not reach the ListView; all cities
	 * should be added before the adapter is attached.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		//nothing to do;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		//nothing to do.
	}
	
	@Override
	public int getCount() {
		// The 3 covers the two fixed labels and the current-city row, and sections.size() covers
		// one label per letter. For example, 5 cities in 2 letters with 1 common gives 5 + 2 + 3 +
		// 1 = 11 rows.
		return count + sections.size() + 3 + commonCities.size();
	}

    /**
     * Takes a position relative to the start of the letter sections and walks them in order,
     * spending one row per label and one per city. Example: with A holding 2 cities and B holding
     * 1, position 3 passes A's label (now 2) and A's 2 cities (now 0), then lands on B's label. It
     * returns null past the end.
     */
    protected CityListItem getSectionItem(int position) {
		Iterator<Map.Entry<Character, SortedSet<String>>> i = sections.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry<Character, SortedSet<String>> entry = i.next();
			if (position == 0) {
				return new CityListItem(CityItemType.Lable_Item,
						String.format("%c", (char) entry.getKey()));
			} else {
				--position;
			}

			if (position < entry.getValue().size()) {
				// toArray copies the set on every lookup, so the cost grows with the section size.
				return new CityListItem(CityItemType.City_Item,
						(String)entry.getValue().toArray()[position]);				
			} else {
				position -= entry.getValue().size();
			}
		}
		return null;
    }

    @Override
	public Object getItem(int position) {
    	CityListItem item = null;
    	// Positions 0 to 2 are fixed rows; every other position is shifted past them and then past
    	// the common block before it reaches the sections.
    	switch (position) {
    	case 0:
			item = new CityListItem(CityItemType.Lable_Item, "自动检测");
    		break;
    	case 1:
    		//Auto locate
			item = new CityListItem(CityItemType.City_Item, currentCity);
    		break;
    	case 2:
			item = new CityListItem(CityItemType.Lable_Item, "常选城市");
    		break;
    	default:
    		position -= 3;
    		if (position < commonCities.size()) {
				item = new CityListItem(CityItemType.City_Item, commonCities.get(position));
    		} else {
    			position -= commonCities.size();
				item = getSectionItem(position);
    		}
    		break;
    	}
    	return item;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views come from the same view type, because getItemViewType keys on the row
		// type, so a label view is never reused for a city.
		CityListItem item = (CityListItem)getItem(position);

		View v = convertView;
		if (v == null) {
			if (item.getType() == CityItemType.Lable_Item) {
				v = LayoutInflater.from(context).inflate(R.layout.city_list_lable_item, null);
				SkinBinder.setSkinKey(v, FontType.COLOR_CITY_CLASSIFY_BK);
				SkinBinder.setSkinKeyById(v, R.id.txt, FontType.COLOR_CITY_CLASSIFY);
			} else {
				v = LayoutInflater.from(context).inflate(R.layout.city_list_city_item, null);
				// The click listener is attached only when a city view is first inflated, so
				// setClickListener has to be called before rows are created.
				if (clickListener != null)
					v.setOnClickListener(clickListener);
				SkinBinder.applyTagStringTree(v);
			}
		}
		
		((TextView)v.findViewById(R.id.txt)).setText(item.getValue());
		if (item.getType() == CityItemType.City_Item) {
			// The root of the city row layout must be a CitySelectListItem, otherwise this cast
			// fails.
			final CitySelectListItem sitem = ((CitySelectListItem)v);
			sitem.setAdapter(this);
		}
		v.requestLayout();
		return v;
	}

	@Override
	public int getItemViewType(int position) {
		CityListItem item = (CityListItem)getItem(position);
		return item.getType().ordinal();
	}
	
	@Override
	public int getViewTypeCount() {
		return CityItemType.Type_Count.ordinal();
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	/**
	 * Returns the section letters in ascending order, one per section.
	 */
	public char[] getSectionLetters() {
		char [] lables = new char[sections.size()];
		int i = 0;
		for (Map.Entry<Character, SortedSet<String>> entry : sections.entrySet()) {
			lables[i++] = (char)(entry.getKey()); 
		}
		return lables;
	}

	/**
	 * Obtain the start position of target section in the list 
	 * @param section the section to be locate
	 */
	public int getPositionForSection(final char section) {
		// Returns the label row of the given letter. Example: with 2 common cities, letter A
		// holding 2 cities, and a target of B, the result is 3 + 2 + (2 + 1) = 8, which is B's
		// label row. A letter with no section gives the row where it would sit.
		int index = 3 + commonCities.size();
		for (Map.Entry<Character, SortedSet<String>> entry : sections.entrySet()) {
			if ((char)entry.getKey() < section)
				index += entry.getValue().size() + 1;
		}
		return index;
	}

	public void setClickListener(View.OnClickListener l) {
		clickListener = l;
	}
}
