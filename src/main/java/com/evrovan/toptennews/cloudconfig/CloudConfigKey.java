package com.evrovan.toptennews.cloudconfig;

/**
 * 下列是目前支持获取远程配置项的Key。
 */
public enum CloudConfigKey {
    /**
     * Declaration order matters: CloudConfig looks items up by ordinal, so ITEMS must list one
     * entry per constant in exactly this order, and inserting a constant anywhere else shifts
     * every later lookup.
     */
    GROUP_NAME,    // 配置名称

    // 控制刷新按钮
    REFRESH_BTN,

    // 冷启动和热启动划分间隔
    REACTIVIE_INTERVAL,

    // 控制heart beat是否启用protocol buffer
    HEART_BEAT_PB,

    // 心跳间隔
    HEART_BEAT_INTERVAL,

    // 头条商业广告
    TT_COMMERCIAL,

    // 快闪策略
    UPDATE_POS_TYPE,

    LAB_RES, // magic

    // 播放策略 start
    AUTO_PLAY,
    PLAY_GROUP,
    PLAY_IN_DETAIL,
    // 播放策略 end

    RelativeNewNoPic, // 实验室的相关资讯默认是否无图模式
    TopNotificationType, // 顶部通知的样式的策略
    ShowVideoTip, // 是否显示视频搜索提示
    VideoTipInterval, // 视频搜索提示的间隔
    NotificationCheckInterval, // 检查通知的间隔
    SHOW_VIDEO_SOURCE, //是否显示视频的来源

    PreloadNeighbours, // 是否预加载后N条
    DataSource, // 数据源config
    DATA_USAGE_MODE,  // 省流量模式配置
    REFRESH_TIP_DURATION,  // 刷新提示词显示时长
    REFRESH_NEWS_LIST_INTERVAL,  // 启动和顶部刷新间隔
    USE_IJKPLAYER,  // 用IJKPlayer

    TOPBAR_BG_URL,  // 信息流静止顶部栏动态背景图片URL
    SHARE_APPID,
    SHARE_REDIRECT_URI,

    SHOW_RED_PACKET_TIP // 是否显示点开红包提示
}
