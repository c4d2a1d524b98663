/*
 * Keeps the ordered channel list for a tab, the selected index and the state of a swipe between
 * pages, and passes each change on to registered ChannelListener objects. getInstance returns one
 * shared manager for the home tab and one for the video tab, chosen by the application's current
 * tab. A swipe runs startDrag, then any number of updateDrag calls, then endDrag, which commits
 * the settled page through selectChannel and clears the drag state. Listener calls run
 * synchronously in the order listeners were added.
 */
package com.evrovan.toptennews.category;

import android.text.TextUtils;

import com.evrovan.toptennews.base.channel.Channel;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.stats.PbiReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryManager2 {
    private static String TAG = CategoryManager2.class.getSimpleName();
    /**
     * A null or empty current tab counts as home. Home and video each get a lazily created
     * manager, built under the class lock with a second null check so that concurrent first calls
     * share one object. Any other tab gets the fresh manager made at the top of the method, so it
     * is not shared between calls.
     */
    public static CategoryManager2 getInstance(){
        CategoryManager2 channelManager = new CategoryManager2(0);
        String tab = SeNewsApplication.getCurrentTab();
        if(TextUtils.isEmpty(tab)){
            tab = "home";
        }
        switch (tab){
            case "home"://首页
                if(homeInstance == null){
                    synchronized(CategoryManager2.class){
                        if(homeInstance == null){
                            homeInstance = new CategoryManager2(0);
                        }
                    }
                }
                channelManager = homeInstance;
                break;
            case "video"://视频
                if(videoInstance == null){
                    synchronized(CategoryManager2.class){
                        if(videoInstance == null){
                            videoInstance = new CategoryManager2(0);
                        }
                    }
                }
                channelManager = videoInstance;
                break;
            default:
                break;
        }
        return channelManager;
    }
    private int currentIndex;//当前选择的channel的view的位置

    private List<Channel> channels; // 我的频道
    private Map<String, Long> channelTimestamps; // 频道的更新时间戳

    private List<ChannelListener> listeners;

    /**
     * Swipe state: dragging is true between a successful startDrag and endDrag; startIndex and
     * targetIndex name the page being left and the page being approached.
     */
    private boolean dragging;
    private double dragOffset;
    private boolean leftToRight;
    private int targetIndex;
    private int startIndex;
    private int settledIndex;

    private static CategoryManager2 homeInstance = null;
    
    private static CategoryManager2 videoInstance = null;

    protected CategoryManager2(int currentIndex) {
        this.currentIndex = currentIndex;
        resetState();

        listeners = new ArrayList<>();
        channels = new ArrayList<>();

        channelTimestamps = new HashMap<>();
    }


    public void reset(int currentIndex) {
        this.currentIndex = currentIndex;
        resetState();
        listeners.clear();

        channels.clear();
    }

    /**
     * With preserveFirstCategory the list shrinks to its first entry, otherwise it empties;
     * listeners are told only if there were channels.
     */
    public void resetSelection(boolean preserveFirstCategory) {
        currentIndex = 0;
        resetState();

        if (!channels.isEmpty()) {
            Channel firstChannel = channels.get(0);
            channels.clear();
            if (preserveFirstCategory) {
                channels.add(firstChannel);
            }

            for (int i = 0; i < listeners.size(); i ++) {
                listeners.get(i).onChannelsReset(preserveFirstCategory);
            }
        }
    }

    /**
     * Inserts before the first channel with a larger order, or appends if none is larger; an equal
     * order marks a duplicate (-2) and nothing is inserted or reported. With orders [1,3,5], order
     * 4 goes to position 2, order 7 to position 3, and order 3 is dropped.
     */
    public void insertChannel(Channel channel, boolean insertBeforeSelection) {
        int position = -1;
        for (int i = 0; i < channels.size(); i ++) {
            Channel channelAtPosition = channels.get(i);
            if (channelAtPosition.getOrder() > channel.getOrder()) {
                position = i;
                break;
            } else if (channelAtPosition.getOrder() == channel.getOrder()) {
                position = -2;
                break;
            }
        }
        if (position == -1) {
            position = channels.size();
        }
        if (position >= 0) {
            channels.add(position, channel);
            if (listeners != null) {
                for (int i = 0; i < listeners.size(); i ++) {
                    listeners.get(i).onChannelInserted(channel, position);
                }
            }
            // An insert at or before the selection shifts the selected channel right by one, so
            // listeners are asked to select currentIndex + 1; currentIndex itself is not changed
            // here.
            if (insertBeforeSelection && currentIndex >= position) {
                notifyPageSelected(currentIndex + 1);
            }
        }
    }

    /**
     * Out-of-range indexes, including -1 from indexOfName, give null instead of throwing.
     */
    public Channel getChannel(int i) {
        if (channels != null && i >= 0 && i < channels.size()) {
            return channels.get(i);
        }
        return null;
    }

    public void addListener(ChannelListener listener) {
        listeners.add(listener);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public Channel getCurrentChannel() {
        return channels.isEmpty() ? null : channels.get(currentIndex);
    }

    public String getCurrentName() {
        Channel channel = getCurrentChannel();
        return channel != null ? channel.getName() : "";
    }

    public String getCurrentValue() {
        Channel channel = getCurrentChannel();
        return channel != null ? channel.getEnglishName() : "";
    }

    /**
     * indexInList must be a valid position because channels.get is used. Setting settledIndex as
     * well anchors later drag comparisons and resetState at the new page.
     */
    public void selectChannel(int indexInList) {
        currentIndex = indexInList;
        settledIndex = currentIndex;
        SeNewsApplication.putTabContent(channels.get(indexInList).getName(), channels.get(indexInList).getEnglishName());
        PbiReporter.pingCategorySelect();
    }

    public double getDragOffset() {
        return dragOffset;
    }

    public void notifyPageSelected(int newIndex) {
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i ++) {
                listeners.get(i).onPageSelected2(newIndex);
            }
        }
    }

    /**
     * Refused while a drag runs. When leftToRight is false the passed target is rebuilt from
     * pagePosition: equal to currentIndex means the next page, anything else the previous one.
     * With currentIndex 2 and pagePosition 2 the target is 3 and leftToRight becomes true; a
     * target of -1 from currentIndex 0 returns false.
     */
    public boolean startDrag(boolean leftToRight, int pagePosition, int target, float startOffset) {
        if (!dragging) {
            if (!leftToRight) {
                if (pagePosition == currentIndex) {
                    target = currentIndex + 1;
                } else {
                    target = currentIndex - 1;
                }
            }
            if (target >= 0 && target < channels.size() && target != currentIndex) {
                this.dragging = true;

                this.leftToRight = target > currentIndex;
                this.dragOffset = startOffset;
                this.startIndex = currentIndex;
                this.targetIndex = this.leftToRight ? (currentIndex + 1) : (currentIndex - 1);

                if (listeners != null) {
                    for (int i = 0; i < listeners.size(); i ++) {
                        listeners.get(i).onDragStarted();
                    }
                }

                return true;
            }
        }
        return false;
    }

    public boolean updateDrag(int settled, float newOffset) {
        if (dragging) {
            // Fires on every update while the settled page differs from the selection, not just
            // once.
            if (currentIndex != settled) {
                for (int i = 0; i < listeners.size(); i ++) {
                    listeners.get(i).onPageChanging(currentIndex, settled);
                }
            }

            // Falling below the previous settled page, or the same page with a smaller offset,
            // reverses a left-to-right drag, and the mirror holds the other way. Example:
            // left-to-right, settledIndex 2, old offset 0.4, then (2, 0.3) flips direction, giving
            // startIndex 3 and targetIndex 2.
            boolean directionChanged = false;
            if (leftToRight) {
                if (settled < settledIndex || (settled == settledIndex && newOffset < dragOffset)) {
                    directionChanged = true;
                }
            } else {
                if (settled > settledIndex || (settled == settledIndex && newOffset > dragOffset)) {
                    directionChanged = true;
                }
            }
            if (directionChanged) {
                leftToRight = !leftToRight;
            }

            if (leftToRight) {
                startIndex = settled;
                targetIndex = settled + 1;
            } else {
                startIndex = settled + 1;
                targetIndex = settled;
            }

            dragOffset = newOffset;
            settledIndex = settled;

            if (listeners != null) {
                for (int i = 0; i < listeners.size(); i ++) {
                    listeners.get(i).onDragProgress(settled, newOffset);
                }
            }

            return true;
        }
        return false;
    }

    /**
     * selectChannel runs before resetState so that resetState copies the new selection into
     * settledIndex; the settled page becomes the selection wherever the drag stopped.
     */
    public boolean endDrag() {
        if (dragging) {
            selectChannel(settledIndex);

            resetState();

            if (listeners != null) {
                for (int i = 0; i < listeners.size(); i ++) {
                    listeners.get(i).onDragEnded();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * startIndex and targetIndex keep their last values; they only describe a drag while
     * isDragging is true.
     */
    protected void resetState() {
        this.dragOffset = 0;
        this.settledIndex = currentIndex;
        this.dragging = false;
        this.leftToRight = false;
    }

    public boolean isDragging() {
        return this.dragging;
    }

    public boolean isLeftToRight() {
        return this.leftToRight;
    }

    public int getTargetIndex() {
        return this.targetIndex;
    }

    public int getStartIndex() {
        return this.startIndex;
    }

    public int getSettledIndex() {
        return this.settledIndex;
    }

    public int getChannelCount() {
        return this.channels.size();
    }

    public void clear() {
        channels.clear();
        listeners.clear();
    }

    public Channel findChannelByName(String name) {
        if (!TextUtils.isEmpty(name)) {
            for (Channel channelInfo : channels) {
                if (channelInfo.getName().equals(name)) {
                    return channelInfo;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first exact name match or -1; name must be non-null because String.compareTo
     * throws on null.
     */
    public int indexOfName(String name) {
        for (int i = 0; i < channels.size(); ++i) {
            if (channels.get(i).getName().compareTo(name) == 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * An unknown name gives index -1, so getChannel returns null and no listener is called;
     * otherwise each listener gets the lookup name as old name and the display name as new name.
     */
    public void notifyChannelChanged(String name) {
        int index = indexOfName(name);
        for (int i = 0; i < listeners.size(); ++i) {
            Channel channel = getChannel(index);
            if (channel != null) {
                listeners.get(i).onChannelUpdated(name, channel.getDisplayName(), index);
            }
        }
    }

    public int getCount() {
        return channels.size();
    }

    /**
     * True only when the current name equals one of three fixed names; an empty list yields an
     * empty name and so false.
     */
    public boolean isVideoChannel() {
        String channelName = getCurrentName();
        return "大图视频".equals(channelName) || "推荐".equals(channelName) || "视频".equals(channelName);
    }

    public interface ChannelListener {
        void onDragStarted();
        void onPageChanging(int oldPosition, int newPosition);
        void onDragProgress(int prevPosition, double deltaOffset);
        void onDragEnded();
        void onPageSelected2(int position);
        void onChannelsReset(boolean preserveFirstCategory);
        void onChannelInserted(Channel channelInfo, int position);
        void onChannelUpdated(String oldName, String newName, int position);
    }
}
