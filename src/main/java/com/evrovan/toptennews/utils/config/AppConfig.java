/*
 * Declares the app's main persisted settings for ConfigBase. Each ConfigKey constant has a
 * matching ConfigItem in entries, which gives its value type, its default and a string name. The
 * overridden hooks give the base class the item table, the prefs name, the separator and the
 * key-to-index mapping. indexOf returns the key's ordinal, so a key's place in the enum is its
 * place in entries. Callers such as UseTimeTracker use getInstance(), which builds one shared
 * instance attached to the application context.
 */
package com.evrovan.toptennews.utils.config;

import com.evrovan.toptennews.main.SeNewsApplication;

public class AppConfig extends ConfigBase<AppConfig.ConfigKey> {
    /**
     * getPrefsName returns this unchanged. It differs from the names used by DeadLinkConfig and
     * CommonPrefs.
     */
    private static String prefsName = "com.evrovan.se.sogouhotspot";

    /**
     * There are 70 constants, and entries holds 70 items in the same order. A new key must be
     * added to both lists at the same position, or lookups by ordinal will land on a neighbour's
     * item.
     */
    static public enum ConfigKey {
        /**
         * Ordinal 0 pairs with entries[0], which is named "first_launched" and defaults to false.
         */
        Conf_App_Launched,
        Conf_Load_Count_Timestamp,
        Conf_Remain_Count,
        Conf_Last_Load_Timestamp,
        Conf_Toutiao_LoadMore_Mode,
        Conf_Last_Check_Update,
        /**
         * This defaults to true, unlike most flags here, which default to false.
         */
        Conf_First_Run,
        Conf_Last_Login_Platform,
        Conf_Last_Offline_Timestamp,
        Conf_Auto_Download_OfflineData,
        Conf_Last_Check_Service,
        Conf_Push_Enable,
        Conf_Push_Client_ID,
        Conf_Push_State,
        Conf_Fist_Install_Channel,
        Conf_Category_New,
        Conf_Save_Trafic,
        Conf_Recycle_News_Id,
        Conf_LastUnbind_Timestamp,
        Conf_Last_Show_Push,
        Conf_Is_MiUI,
        Conf_LastPullMsg,
        Conf_Register_Admin_Status,
        Conf_Top_Ten_Get_Time,
        Conf_Top_Notify,
        Conf_Last_Window_Msg_Index,
        Conf_Latest_Open_Timestamp,
        Conf_News_LatestRefresh_Timestamp,
        Conf_News_LatestRefresh_Categoty_Timestamp,
        Conf_News_Toutiao_Local_city,
        Conf_Shortcut_Pop,
        Conf_AppLaunch_Time,
        Conf_AppHeartBeat,
        Conf_Last_AppList,
        /**
         * This key has two later counterparts, one ending in _New and one in _New_New, each with
         * its own name. UseTimeTracker reads and writes only the _New_New pair.
         */
        Conf_Today_First_LauchTime,
        Conf_Today_Use_Time,
        Conf_Window_Popup,
        Conf_Update_Allowed_Type,
        Conf_Download_Finished_Type,
        Conf_Today_First_LauchTime_New,
        Conf_Today_Use_Time_New,
        /**
         * Ordinal 41 pairs with entries[41], a Long with default 0L named
         * "today_first_launchtime_new_new".
         */
        Conf_Today_First_LauchTime_New_New,
        /**
         * Ordinal 42 holds the accumulated milliseconds. UseTimeTracker sets it back to 0 on each
         * new day or version change.
         */
        Conf_Today_Use_Time_New_New,
        Conf_First_Run_Time,
        Conf_Last_Switch_Video,
        Conf_Check_Notification_Time,
        Conf_Push_XiaoMi_Id,
        Conf_Push_UMeng_Id,
        Conf_Last_Click_Item_Time,
        Conf_User_Has_Binded,
        Conf_Update_RedCircle_Type,
        Conf_List_Scroll_Times,
        Conf_Recommend_Read_Database_First,
        Conf_App_Background_Time,
        Conf_Data_Usage_Mode_Changed,
        Conf_Last_Check_Pkg_List,
        Conf_Ad_Pkg_Name_List,
        Conf_YK_User_Data,
        /**
         * Month defaults to 0 while the matching day key defaults to 1.
         */
        Conf_Profile_Age_Month,
        Conf_Profile_Age_Day,
        Conf_User_Activation,
        Conf_Red_Packet_Showing,
        Conf_Tab_Data_Info,
        Conf_First_Two_Article_Info,
        Conf_Tab_Effective_Reading_Info,
        Conf_Tab_Effective_Video_Info,
        Conf_Tab_Unlogin_Share_Info,
        Conf_Go_To_Push_Setting,
        Conf_Daily_Read_Task_Info,
        /**
         * This constant is last, so its item is also the last element of entries.
         */
        Config_Shumeng_Dev_Id,
    }

    /**
     * This is an instance field, so it is built before the constructor body runs and exists when
     * attach is called. Each default has to match the generic type: Long items need long literals
     * such as 0L or -1L, because a plain int does not box to Long.
     */
    private ConfigItem[] entries = new ConfigItem[] {
            new ConfigItem<Boolean>(ConfigKey.Conf_App_Launched, false, "first_launched"),
            new ConfigItem<Long>(ConfigKey.Conf_Load_Count_Timestamp, -1L, "load_count_ts"),
            new ConfigItem<Long>(ConfigKey.Conf_Remain_Count, 0L, "remain_count"),
            new ConfigItem<Long>(ConfigKey.Conf_Last_Load_Timestamp, -1L, "last_load_ts"),
            new ConfigItem<Integer>(ConfigKey.Conf_Toutiao_LoadMore_Mode, 0, "toutiao_loadmore_mode"),
            new ConfigItem<Long>(ConfigKey.Conf_Last_Check_Update, 0L, "last_check_update"),
            new ConfigItem<Boolean>(ConfigKey.Conf_First_Run, true, "app_first_run"),
            // Login plat
            new ConfigItem<Integer>(ConfigKey.Conf_Last_Login_Platform, -1, "passport_last_plat"),
            new ConfigItem<Long>(ConfigKey.Conf_Last_Offline_Timestamp, 0L, "last_offline_ts"),
            new ConfigItem<Boolean>(ConfigKey.Conf_Auto_Download_OfflineData, false, "auto_offline"),
            // App service config
            new ConfigItem<Long>(ConfigKey.Conf_Last_Check_Service, 0L, "last_check_service"),
            // Push config
            new ConfigItem<Boolean>(ConfigKey.Conf_Push_Enable, true, "push_enable"),
            new ConfigItem<String>(ConfigKey.Conf_Push_Client_ID, "", "push_client_id"),
            new ConfigItem<Boolean>(ConfigKey.Conf_Push_State, false, "push_state"),
            // First install channel
            new ConfigItem<String>(ConfigKey.Conf_Fist_Install_Channel, "", "first_install_channel"),
            // new category
            new ConfigItem<String>(ConfigKey.Conf_Category_New, "", "category_new"),
            // save_trafic
            new ConfigItem<Boolean>(ConfigKey.Conf_Save_Trafic, true, "save_trafic"),
            // Unbind setting
            new ConfigItem<Integer>(ConfigKey.Conf_Recycle_News_Id, 0, "recycle_news_id"),
            new ConfigItem<Integer>(ConfigKey.Conf_LastUnbind_Timestamp, 0, "last_unbind_ts"),
            new ConfigItem<Integer>(ConfigKey.Conf_Last_Show_Push, 0, "last_show_push"),
            // MiUI flag
            new ConfigItem<Boolean>(ConfigKey.Conf_Is_MiUI, false, "is_miui"),
            // pullmsg config
            new ConfigItem<Integer>(ConfigKey.Conf_LastPullMsg, 0, "last_pull_msg"),
            // Register admin ok
            new ConfigItem<Integer>(ConfigKey.Conf_Register_Admin_Status, 0, "reg_admin_ok"),
            // Top ten recommend
            new ConfigItem<Long>(ConfigKey.Conf_Top_Ten_Get_Time, 0L, "top_ten_get_time"),
            new ConfigItem<Boolean>(ConfigKey.Conf_Top_Notify, true, "top_notify"),
            new ConfigItem<Long>(ConfigKey.Conf_Last_Window_Msg_Index, -1L, "last_window_msg_index"),
            new ConfigItem<Long>(ConfigKey.Conf_Latest_Open_Timestamp, 0L, "latest_open_timestamp"),
            new ConfigItem<Long>(ConfigKey.Conf_News_LatestRefresh_Timestamp, 0L, "news_refresh_lastest_timestamp"),
            new ConfigItem<String>(ConfigKey.Conf_News_LatestRefresh_Categoty_Timestamp, "", "news_refresh_lastest_category_timestamp"),
            new ConfigItem<String>(ConfigKey.Conf_News_Toutiao_Local_city, "", "tt_local_city"),
            new ConfigItem<Boolean>(ConfigKey.Conf_Shortcut_Pop, false, "shortcut_pop"),
            new ConfigItem<Long>(ConfigKey.Conf_AppLaunch_Time, 0L, "open_ts"),
            new ConfigItem<Long>(ConfigKey.Conf_AppHeartBeat, 0L, "hb_ts"),
            new ConfigItem<Long>(ConfigKey.Conf_Last_AppList, 0L, "last_app_list"),
            new ConfigItem<Long>(ConfigKey.Conf_Today_First_LauchTime, 0L, "today_first_launchtime"),
            new ConfigItem<Long>(ConfigKey.Conf_Today_Use_Time, 0L, "today_use_time"),
            new ConfigItem<Boolean>(ConfigKey.Conf_Window_Popup, true, "show_window_popup"),
            new ConfigItem<Boolean>(ConfigKey.Conf_Update_Allowed_Type, false, "update_allowed_type"),
            new ConfigItem<Boolean>(ConfigKey.Conf_Download_Finished_Type, false, "download_finished_type"),
            new ConfigItem<Long>(ConfigKey.Conf_Today_First_LauchTime_New, 0L, "today_first_launchtime_new"),
            new ConfigItem<Long>(ConfigKey.Conf_Today_Use_Time_New, 0L, "today_use_time_new"),
            new ConfigItem<Long>(ConfigKey.Conf_Today_First_LauchTime_New_New, 0L, "today_first_launchtime_new_new"),
            new ConfigItem<Long>(ConfigKey.Conf_Today_Use_Time_New_New, 0L, "today_use_time_new_new"),
            new ConfigItem<Long>(ConfigKey.Conf_First_Run_Time, 0L, "first_run_time"),
            new ConfigItem<Long>(ConfigKey.Conf_Last_Switch_Video, 0L, "last_switch_time"),
            // Notification check
            new ConfigItem<Long>(ConfigKey.Conf_Check_Notification_Time, 0L, "check_notification_time"),
            new ConfigItem<String>(ConfigKey.Conf_Push_XiaoMi_Id, "", "push_xiaomi_id"),
            new ConfigItem<String>(ConfigKey.Conf_Push_UMeng_Id, "", "push_umeng_id"),
            // Last click time
            new ConfigItem<Long>(ConfigKey.Conf_Last_Click_Item_Time, 0L, "last_click_item_time"),
            new ConfigItem<Boolean>(ConfigKey.Conf_User_Has_Binded, false, "user_has_binded"),
            new ConfigItem<Boolean>(ConfigKey.Conf_Update_RedCircle_Type, false, "update_redcircle_type"),
            new ConfigItem<Integer>(ConfigKey.Conf_List_Scroll_Times, 0, "list_scroll_times"),
            new ConfigItem<Boolean>(ConfigKey.Conf_Recommend_Read_Database_First, true, "recommend_read_database_first"),
            new ConfigItem<Long>(ConfigKey.Conf_App_Background_Time, 0L, "app_background_time"),
            new ConfigItem<Boolean>(ConfigKey.Conf_Data_Usage_Mode_Changed, false, "data_usage_mode_changed"),
            new ConfigItem<Long>(ConfigKey.Conf_Last_Check_Pkg_List, 0L, "last_check_pkg_list"),
            new ConfigItem<String>(ConfigKey.Conf_Ad_Pkg_Name_List, "", "pkg_name_list"),
            new ConfigItem<String>(ConfigKey.Conf_YK_User_Data, "", "yk_user_data"),
            new ConfigItem<Integer>(ConfigKey.Conf_Profile_Age_Month, 0, "profile_age_month"),
            new ConfigItem<Integer>(ConfigKey.Conf_Profile_Age_Day, 1, "profile_age_day"),
            new ConfigItem<Boolean>(ConfigKey.Conf_User_Activation, false, "ykuser_activation"),
            new ConfigItem<Boolean>(ConfigKey.Conf_Red_Packet_Showing, false, "red_packet_showing"),
            new ConfigItem<String>(ConfigKey.Conf_Tab_Data_Info, "", "tab_data_info"),
            new ConfigItem<Integer>(ConfigKey.Conf_First_Two_Article_Info, 0, "first_two_article_info"),
            new ConfigItem<String>(ConfigKey.Conf_Tab_Effective_Reading_Info, "", "effective_reading_info"),
            new ConfigItem<String>(ConfigKey.Conf_Tab_Effective_Video_Info, "", "effective_video_info"),
            new ConfigItem<String>(ConfigKey.Conf_Tab_Unlogin_Share_Info, "", "unlogin_share_info"),
            new ConfigItem<Boolean>(ConfigKey.Conf_Go_To_Push_Setting, false, "go_to_push_setting"),
            new ConfigItem<String>(ConfigKey.Conf_Daily_Read_Task_Info, "", "daily_read_task_info"),
            new ConfigItem<String>(ConfigKey.Config_Shumeng_Dev_Id, "", "shumeng_dev_id"),
    };

    /**
     * The holder class is initialized on the first getInstance call. JVM class initialization
     * builds the shared instance exactly once, even if several threads call getInstance.
     */
    private static class InstanceHolder {
        private static AppConfig instance = new AppConfig();
    }

    /**
     * Forwards to keyIndex.
     */
    @Override
    protected int indexOf(ConfigKey key) {
        return keyIndex(key);
    }

    /**
     * This needs SeNewsApplication's context, so the first getInstance call has to come after that
     * context is available.
     */
    public AppConfig() {
        attach(SeNewsApplication.getAppContext());
    }

    public static AppConfig getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    protected ConfigItem[] getItems() {
        return entries;
    }

    @Override
    protected String getPrefsName() {
        return prefsName;
    }

    /**
     * Example: Conf_Today_Use_Time_New_New maps to 42.
     */
    protected int keyIndex(ConfigKey key) {
        return key.ordinal();
    }

    @Override
    protected String getSeparator() {
        return ":";
    }
}
