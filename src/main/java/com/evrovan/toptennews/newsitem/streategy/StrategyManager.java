/*
 * Maps each list row to the strategy that builds and binds it, and to a view type number for the
 * adapter. A lazily created singleton makes one strategy per DisplayType and one wrapper per
 * WrapperType, and both tables are indexed by the enum ordinal. getStrategy returns the bare
 * display strategy when there is no wrapper. Otherwise it returns the shared wrapper instance
 * after pointing its delegate at the display strategy.
 */
package com.evrovan.toptennews.newsitem.streategy;

import com.evrovan.toptennews.base.feed.DisplayType;
import com.evrovan.toptennews.base.feed.WrapperType;

import java.util.ArrayList;
import java.util.List;

public class StrategyManager {
    /**
     * The field is volatile so that double-checked locking publishes the instance only after init
     * has filled both tables.
     */
    private static volatile StrategyManager instance = null;

    private List<ItemStrategy> items = new ArrayList<ItemStrategy>();
    /**
     * The array is sized by the ordinal of the wrapper_count sentinel, so it has one slot for each
     * wrapper type declared before it.
     */
    private WrapperStrategy[] wrappers = new WrapperStrategy[WrapperType.wrapper_count.ordinal()];

    public static StrategyManager getInstance() {
        if (instance == null) {
            synchronized (StrategyManager.class) {
                if (instance == null) {
                    StrategyManager manager = new StrategyManager();
                    manager.init();
                    instance = manager;
                }
            }
        }
        return instance;
    }

    /**
     * Entries are added in ordinal order. That is what lets items.get(display.ordinal()) find the
     * matching strategy.
     */
    private void init() {
        for (int i = 0; i < DisplayType.DISPLAY_TYPE_COUNT.ordinal(); ++i) {
            DisplayType type = DisplayType.values()[i];
            items.add(createStrategy(type));
        }

        for (int i = 0; i < WrapperType.wrapper_count.ordinal(); ++i) {
            WrapperType type = WrapperType.values()[i];
            // Wrapper types that createWrapper does not list get a null slot. getStrategy never
            // reads the slot for wrapper_none.
            wrappers[i] = createWrapper(type);
        }
    }

    public ItemStrategy getStrategy(DisplayType display, WrapperType wrapper) {
        if (wrapper == WrapperType.wrapper_none) {
            return items.get(display.ordinal());
        } else {
            // One wrapper instance serves every display type. Each call resets its delegate, so
            // the returned object reflects the most recent request.
            WrapperStrategy ret = wrappers[wrapper.ordinal()];
            ret.setDelegate(items.get(display.ordinal()));
            return ret;
        }
    }

    public static int getItemViewTypeCount() {
        return DisplayType.DISPLAY_TYPE_COUNT.ordinal() * WrapperType.wrapper_count.ordinal();
    }

    public static int getViewType(DisplayType display, WrapperType wrapper) {
        // View types are laid out in blocks of DISPLAY_TYPE_COUNT per wrapper. For example, with
        // 20 display types, display ordinal 3 and wrapper ordinal 2 give 3 + 2 × 20 = 43. Every
        // result stays below getItemViewTypeCount. A null wrapper falls into the first block.
        return wrapper == null ? display.ordinal() : display.ordinal() + wrapper.ordinal() * DisplayType.DISPLAY_TYPE_COUNT.ordinal();
    }

    /**
     * Some display types share a class, such as joke and GIF, or the two picture-collection types.
     * Any unlisted type falls back to the no-picture strategy.
     */
    public static ItemStrategy createStrategy(DisplayType aType) {
        ItemStrategy ret = null;
        switch (aType) {
            case DISPLAY_TYPE_NOPIC:
                ret = new NoPicItemStrategy();
                break;
            case DISPLAY_TYPE_ONEBIGPIC:
                ret = new OneBigPicStrategy();
                break;
            case DISPLAY_TYPE_ONESMALLPIC:
                ret = new OneSmallPicStrategy();
                break;
            case DISPLAY_TYPE_ONESMALLPIC_RIGHT:
                ret = new OneSmallPicRightStrategy();
                break;
            case DISPLAY_TYPE_TREEPIC:
                ret = new ThreePicStrategy();
                break;
            case DISPLAY_TYPE_BEAUTY:
                ret = new BeautyStrategy();
                break;
            case DISPLAY_TYPE_JOKE:
            case DISPLAY_TYPE_GIF:
                ret = new JokeItemStrategy();
                break;
            case DISPLAY_TYPE_RECOMMENDED_JOKE:
                ret = new JokeRcmdItemStrategy();
                break;
            case DISPLAY_TYPE_DATE_SEPERATOR:
                ret = new SplitStrategy();
                break;
            case DISPLAY_TYPE_VIDEO:
                ret = new VideoItemStrategy();
                break;
            case DISPLAY_TYPE_SELECTION:
                ret = new SelectionItemStrategy();
                break;
            case DISPLAY_TYPE_PIC_COLLECTION:
            case DISPLAY_TYPE_TOUTIAO_PIC_COLLECTION:
                ret = new PicCollectionStrategy();
                break;
            case DISPLAY_TYPE_LOCAL_SELECTOR:
                ret = new CitySelectItemStrategy();
                break;
            case DISPLAY_TYPE_UPDATE_POS:
                ret = new UpdatePosStrategy();
                break;
            case DISPLAY_TYPE_VIDEO_IN_TOUTIAO:
                ret = new VideoStrategy();
                break;
            case DISPLAY_TYPE_VIDEO_IN_TOUTIAO_BIG_PIC:
                ret = new VideoFullScreenItemStrategy();
                break;
            case DISPLAY_TYPE_BEAUTY_IN_TOUTIAO:
                ret = new BeautyStrategy();
                break;
            case DISPLAY_TYPE_LABLE:
                ret = new LabelItemStrategy();
                break;
            case DISPLAY_TYPE_SPIN_TOP:
                ret = new SpinTopStrategy();
                break;
            case DISPLAY_TYPE_TT_DETAIL_COMMERCIAL:
                ret = new CommercialStrategy();
                break;
            case DISPLAY_TYPE_SPLIT_COMMON:
                ret = new SplitLineStrategy();
                break;
            default:
                ret = new NoPicItemStrategy();
        }

        return ret;
    }

    /**
     * There is no default branch, so any wrapper type not listed here gets null.
     */
    public static WrapperStrategy createWrapper(WrapperType type) {
        WrapperStrategy ret = null;
        switch (type) {
            case wrapper_top:
                ret = new TopRankStrategy();
                break;
            case wrapper_fav:
                ret = new FavLayoutStrategy();
                break;
            case wrapper_ad_no_action:
                ret = new PassThroughStrategy();
                break;
            case wrapper_ad_with_action:
                ret = new AdItemStrategy();
                break;
        }
        return ret;
    }
}
