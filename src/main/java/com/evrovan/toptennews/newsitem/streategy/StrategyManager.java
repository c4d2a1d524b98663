package com.evrovan.toptennews.newsitem.streategy;

import com.evrovan.toptennews.base.type.DisplayType;
import com.evrovan.toptennews.base.type.WrapperType;

import java.util.ArrayList;
import java.util.List;

public class StrategyManager {
    private static volatile StrategyManager instance = null;

    private List<ItemStrategy> items = new ArrayList<ItemStrategy>();
    private WrapperStrategy[] wrappers = new WrapperStrategy[WrapperType.wrapper_count.ordinal()];

    public static StrategyManager getInstance() {
        if (instance == null) {
            synchronized (StrategyManager.class) {
                if (instance == null) {
                    instance = new StrategyManager();
                    instance.init();
                }
            }
        }
        return instance;
    }

    private void init() {
        for (int i = 0; i < DisplayType.DISPLAY_TYPE_COUNT.ordinal(); ++i) {
            DisplayType type = DisplayType.values()[i];
            items.add(createStrategy(type));
        }

        for (int i = 0; i < WrapperType.wrapper_count.ordinal(); ++i) {
            WrapperType type = WrapperType.values()[i];
            wrappers[i] = createWrapper(type);
        }
    }

    public ItemStrategy getStrategy(DisplayType display, WrapperType wrapper) {
        if (wrapper == WrapperType.wrapper_none) {
            return items.get(display.ordinal());
        } else {
            WrapperStrategy ret = wrappers[wrapper.ordinal()];
            ret.setInnerStrategy(items.get(display.ordinal()));
            return ret;
        }
    }

    public static int getItemViewTypeCount() {
        return DisplayType.DISPLAY_TYPE_COUNT.ordinal() * WrapperType.wrapper_count.ordinal();
    }

    public static int getViewType(DisplayType display, WrapperType wrapper) {
        return wrapper == null ? display.ordinal() : display.ordinal() + wrapper.ordinal() * DisplayType.DISPLAY_TYPE_COUNT.ordinal();
    }

    public static ItemStrategy createStrategy(DisplayType aType) {
        ItemStrategy ret = null;
        switch (aType) {
            case DISPLAY_TYPE_NOPIC:
                ret = new NoPicItemStrategy();
                break;
            case DISPLAY_TYPE_ONEBIGPIC:
                ret = new OneBigPicItemStrategy();
                break;
            case DISPLAY_TYPE_ONESMALLPIC:
                ret = new OneSmallPicItemStrategy();
                break;
            case DISPLAY_TYPE_ONESMALLPIC_RIGHT:
                ret = new OneSmallPicRightItemStrategy();
                break;
            case DISPLAY_TYPE_TREEPIC:
                ret = new ThreePicItemStrategy();
                break;
            case DISPLAY_TYPE_BEAUTY:
                ret = new BeautyItemStrategy();
                break;
            case DISPLAY_TYPE_JOKE:
            case DISPLAY_TYPE_GIF:
                ret = new JokeItemStrategy();
                break;
            case DISPLAY_TYPE_RECOMMENDED_JOKE:
                ret = new RecommendedJokeItemStrategy();
                break;
            case DISPLAY_TYPE_DATE_SEPERATOR:
                ret = new DateSeparatorItemStrategy();
                break;
            case DISPLAY_TYPE_VIDEO:
                ret = new VideoListItemStrategy();
                break;
            case DISPLAY_TYPE_SELECTION:
                ret = new SelectionItemStrategy();
                break;
            case DISPLAY_TYPE_PIC_COLLECTION:
            case DISPLAY_TYPE_TOUTIAO_PIC_COLLECTION:
                ret = new PicCollectionItemStrategy();
                break;
            case DISPLAY_TYPE_LOCAL_SELECTOR:
                ret = new LocalSelectorItemStrategy();
                break;
            case DISPLAY_TYPE_UPDATE_POS:
                ret = new UpdatePosItemStrategy();
                break;
            case DISPLAY_TYPE_VIDEO_IN_TOUTIAO:
                ret = new ToutiaoVideoItemStrategy();
                break;
            case DISPLAY_TYPE_VIDEO_IN_TOUTIAO_BIG_PIC:
                ret = new ToutiaoBigPicVideoItemStrategy();
                break;
            case DISPLAY_TYPE_BEAUTY_IN_TOUTIAO:
                ret = new ToutiaoBeautyItemStrategy();
                break;
            case DISPLAY_TYPE_LABLE:
                ret = new LabelItemStrategy();
                break;
            case DISPLAY_TYPE_SPIN_TOP:
                ret = new SpinTopItemStrategy();
                break;
            case DISPLAY_TYPE_TT_DETAIL_COMMERCIAL:
                ret = new DetailCommercialItemStrategy();
                break;
            case DISPLAY_TYPE_SPLIT_COMMON:
                ret = new SplitCommonItemStrategy();
                break;
            default:
                ret = new NoPicItemStrategy();
        }

        return ret;
    }

    public static WrapperStrategy createWrapper(WrapperType type) {
        WrapperStrategy ret = null;
        switch (type) {
            case wrapper_top:
                ret = new TopWrapperStrategy();
                break;
            case wrapper_fav:
                ret = new FavWrapperStrategy();
                break;
            case wrapper_ad_no_action:
                ret = new AdNoActionWrapperStrategy();
                break;
            case wrapper_ad_with_action:
                ret = new AdItemStrategy();
                break;
        }
        return ret;
    }
}
