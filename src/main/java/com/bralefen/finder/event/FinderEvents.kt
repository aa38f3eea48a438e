/*
 * Defines event-name strings as read-only properties of one singleton object, so every caller
 * refers to a single shared literal instead of retyping it. The annotation on each property
 * decides how Java sees it: @JvmStatic adds a static getter on FinderEvents, @JvmField exposes a
 * static field, and an unannotated val is reachable from Java only through FinderEvents.INSTANCE.
 * Nested objects bundle one event name with the fixed value strings that go with it, such as
 * sources, actions or outcomes. Every property is an immutable string literal, so there is no
 * shared mutable state and no call order to respect.
 */
package com.bralefen.finder.event

import kotlin.jvm.JvmField

/**
 * 此事件非彼事件
 */
object FinderEvents {
    //首页底部tab栏点击
    @JvmStatic
    val homeBottomNavigationClick = "home_bottom_navigation_click"
    //首页顶部tab栏点击
    @JvmStatic
    val homeTopNavigationClick = "home_top_navigation_click"
    //首页图标点击
    @JvmStatic
    val homeIconClick = "home_icon_click"
    //首页banner点击
    @JvmStatic
    val bannerClick = "banner_click"
    //核心路径 送礼
    private val roomGiftShow = "room_gift_show"
    //核心路径 充值
    private val chargeClick = "charge_click"
    //首页列表曝光
    @JvmStatic
    val homeRoomExposure = "home_room_exposure"
    //首页banner曝光
    @JvmStatic
    val bannerExposure = "banner_exposure"
    //注册登录点击
    @JvmStatic
    val registerLoginClick = "register_login_click"
    //按钮点击
    @JvmStatic
    val specialChrClick = "special_chr_click"
    //成功
    @JvmStatic
    val specialChrSuccess = "special_chr_success"
    //聊天发送成功
    @JvmStatic
    val roomChatSuccess = "room_chat_success"
    //主页直播 点击
    @JvmStatic
    val homeRoomClick = "home_room_click"
    //房间关闭点击
    @JvmStatic
    val roomCloseClick = "room_close_click"
    //礼物发送成功
    @JvmStatic
    val roomSendPresentSuccess = "room_send_present_success"
    //充值半屏曝光
    @JvmField
    val topupPageHalfscreenExposure = "topuppage_halfscreen_exposure"
    //我的账户曝光
    @JvmField
    val myHjaccountExposure = "my_hjaccount_exposure"
    //活动入口点击
    @JvmField
    val eventEntryClick = "evententry_click"
    //首页点击推荐1位置上跳直播间
    @JvmField
    val homeRoomLocationOneClick = "home_room_locationone_click"
    //聊天室人气活动
    @JvmStatic
    val publicRoomPopularityActivity = "public_room_popularity_activity"
    //聊天室更多点击
    @JvmStatic
    val publicRoomMore = "public_room_more"
    //聊天室音乐点击
    @JvmStatic
    val publicRoomMusic = "public_room_music"
    //聊天室音乐页面曝光
    @JvmStatic
    val hjSongdeskPage = "hj_songdesk_page"
    /**
     * Shares the songdesk_page suffix with hjSongdeskPage and differs only in its prefix, so the
     * two stay distinct keys.
     */
    @JvmStatic
    val jySongdeskPage = "jy_songdesk_page"
    //点歌台操作
    @JvmStatic
    val hjSongdeskAction = "hj_songdesk_action"
    /**
     * Applies the same hj/jy prefix split as the page keys above, this time to the action key.
     */
    @JvmStatic
    val jySongdeskAction = "jy_songdesk_action"
    //点击开播去开播弹窗
    @JvmStatic
    val broadcastLaunchPageExposure = "broadcast_launch_page_exposure"
    //上传背景图
    @JvmStatic
    val broadcastUploadRoomBackgroundClick = "broadcast_upload_room_background_click"
    //上传背景图结果
    @JvmStatic
    val broadcastUploadRoomBackgroundResult = "broadcast_upload_room_background_result"
    //从随机换一个点过来
    @JvmStatic
    val broadcastRandomRoomNameClick = "broadcast_random_room_name_click"
    //切换房间页曝光
    @JvmStatic
    val broadcastTogglePageExposure = "broadcast_toggle_room_page_exposure"
    //切换房间成功
    val broadcastToggleRoomSuccess = "broadcast_toggle_room_success"

    /**
     * Private, so only code inside FinderEvents can read this key; the same holds for every other
     * private val in this object.
     */
    private val loginStatusAudit = "loginstatus_audit"
    private val flirtExposure = "flirt_exposure"
    @JvmStatic
    val fixedBarrageExposure = "fixed_barrage_exposure"

    /**
     * The double underscores are part of the literal, so a retyped "more_button_click" would be a
     * different string and would not match.
     */
    @JvmStatic
    val moreButtonClick="more__button__click"

    //tab-我的
    @JvmStatic
    val minePageExposure = "mine_page_exposure"


    //序号管理
    @JvmStatic
    val sequenceManagementClick = "sequence_management_click"

    //切换声音
    @JvmStatic
    val switchSound = "switch_sound"

    //结束连麦
    @JvmStatic
    val endWheatConnection = "end_wheat_connection"

    //序号管理页面曝光
    @JvmStatic
    val wheatSequenceManagementPage = "wheat_sequence_managementpage"

    //梦幻海洋用户私信
    @JvmStatic
    val dreamOceanPrivateLetter = "dream_ocean_private_letter"

    //关系点击
    @JvmStatic
    val relationshipClick="relationship__click"

    @JvmStatic
    val changeNamePageShow = "change_name_page_show"

    /**
     * Carries the abbreviated suffix _succ; the value is kept exactly as written, whatever the
     * property name suggests.
     */
    @JvmStatic
    val userNicknameEditSucc = "user_nickname_edit_succ"

    @JvmStatic
    val clickLinkInChangeName = "click_link_in_change_name"

    //gift_tab_show
    @JvmStatic
    val giftTabShow = "gift_tab_show"

    //结束直播页曝光
    @JvmStatic
    val endingPageShow = "ending_page_show"

    /**
     * Private like the others marked so: no code outside this object can send this key.
     */
    private val livingEndingClickChangeCoin = "living_ending_click_change_coin"

    //关闭直播结束页
    @JvmStatic
    val stopEndingLivingDialog = "stop_ending_living_dialog"

    //点击 聊天交友游戏
    @JvmStatic
    val liveChattingZoneGame = "live_chatting_zone_game"

    //点击 聊天交友
    @JvmStatic
    val liveChattingZoneClick = "live_chatting_zone_click"

    //礼物展示
    @JvmStatic
    val liveGifttabShow = "live_gifttab_show"

    //迷你资料卡曝光
    @JvmStatic
    val miniCardExposure = "mini_card_exposure"

    @JvmStatic
    val giftwallExposure = "giftwall_exposure"

    //消息卡片点击
    @JvmStatic
    val clickMessageCard = "click_message_card"


    private val authorityPush = "authority_push"

    @JvmStatic
    val schemeClick = "scheme_click"

    @JvmStatic
    val jpushContent = "jpush_content"

    /**
     * The uppercase PK prefix belongs to the literal; string comparison is case-sensitive, so
     * "pk_userstart_watch" would count as a separate key.
     */
    private val pkUserStartWatch = "PK_userstart_watch"

    /**
     * The capital B is kept in the value for the same case-sensitivity reason.
     */
    @JvmStatic
    val beautyStatus = "Beauty_status"

    private val roomSilentSettingsClick="room_silent_settings_click"
    private val roomSilentSettingsExposure="room_silent_settings_exposure"

    private val roomUnmuteClick="room_unmute_click"

    private val roomUnmuteExposure="room_unmute_exposure"
    /**
     * Pairs with pkUserStartWatch above: the two differ only in userstart versus userend.
     */
    private val pkUserEndWatch="PK_userend_watch"

    /**
     * A separate key from userNicknameEditSucc, even though both names describe a nickname change;
     * the two strings never compare equal.
     */
    @JvmStatic
    val changNicknameSuccess="chang_nickname_success"

    @JvmStatic
    val visitorMypage="visitor_mypage"

    /**
     * This key and chatEvent below use CamelCase literals instead of the snake_case used around
     * them, so they must be copied exactly.
     */
    @JvmStatic
    val groupChatEvent="GroupChatEvent"

    @JvmStatic
    val chatEvent="ChatEvent"

    /**
     * The uppercase IM in the middle of the literal is part of the key.
     */
    @JvmStatic
    val roomImInitiate="room_IM_initiate"

    @JvmStatic
    val liveActivityEntranceClick="live_activity_entrance_click"

    @JvmStatic
    val liveWorldAnnouncementClick="live_World_Announcement_click"

    @JvmStatic
    val liveHdgameExternalClick="live_hdgame_external_click"

    @JvmStatic
    val authorStreamInfo="author_stream_info"

    @JvmStatic
    val authorLinkInfo="author_link_info"

    private val audienceStreamInfo="audience_stream_info"

    private val audienceLinkInfo="audience_link_info"

    @JvmStatic
    val broadcastPushClick="broadcast_push_click"

    @JvmStatic
    val inRoomPop="in_room_pop"

    /**
     * Has no annotation, so Java code reads it as FinderEvents.INSTANCE.getPersonalRoomSet().
     */
    val personalRoomSet="personal_room_set"

    //引导弹窗
    @JvmStatic
    val guidanceRoomPopupExposure="guidance_room_popup_exposure"
    /**
     * Differs from guidanceRoomPopupExposure only by the _dura suffix, giving a second, separate
     * key for the same popup.
     */
    @JvmStatic
    val guidanceRoomPopupExposureDura="guidance_room_popup_exposure_dura"
    @JvmStatic
    val guidanceRoomPopupClose="guidance_room_popup_close"

    //顶部banner曝光
    @JvmStatic
    val hbBannerExposure="hb_banner_exposure"
    //顶部banner点击进入
    @JvmStatic
    val hbBannerRoomClick="hb_banner_room_click"
    //顶部banner关闭按钮
    @JvmStatic
    val hbBannerCloseClick="hb_banner_close_click"
    //挂件曝光
    @JvmStatic
    val hbWidgetExposure="hb_widget_exposure"
    //挂件点击
    @JvmStatic
    val hbWidgetClick="hb_widget_click"
    //雨曝光
    @JvmStatic
    val hbRainExposure="hb_rain_exposure"
    //雨点击
    @JvmStatic
    val hbRainClick="hb_rain_click"
    //关注曝光
    @JvmStatic
    val hbFollowExposure="hb_follow_exposure"
    //关注点击
    @JvmStatic
    val hbFollowClick="hb_follow_click"
    /**
     * Sits among the hb_ keys but its literal has no hb_ prefix.
     */
    @JvmStatic
    val receivedMessageUser="received_message_user"
    @JvmStatic
    val hbAvailableExposure="hb_available_exposure"
    @JvmStatic
    val hbAvailableClick="hb_available_click"

    private val roomTopMoreClick="room_top_more_click"
    private val roomTopMoreExposure="room_top_more_exposure"

    private val roomRetentionPopExposure="room_retention_pop_exposure"

    private val roomRetentionPopClick="room_retention_pop_click"

    /**
     * Uses a hyphen where the surrounding keys use underscores; the hyphen is part of the key.
     */
    private val mobtechContent = "mobtech-content"

    @JvmStatic
    val authorityFoucs="authority_foucs"

    //达人会弹窗出现埋点
    private val talentListPromptExposure="talent_list_prompt_exposure"

    @JvmStatic
    val talentListEntranceExposure="talent_list_entrance_exposure"

    @JvmStatic
    val recommendFollowReplaceClick="recommend_follow_replace_click"

    @JvmStatic
    val recommendFollowAllClick="recommend_follow_all_click"

    /**
     * The PKhonorbattle prefix mixes upper and lower case and is kept verbatim; the next key
     * shares it and differs only in receive versus click.
     */
    @JvmStatic
    val pkHonorBattlePrivateLetterReceive="PKhonorbattle_private_letter_receive"

    @JvmStatic
    val pkHonorBattlePrivateLetterClick="PKhonorbattle_private_letter_click"

    //自动结束连麦
    private val autoEndLink="auto_end_link"

    @JvmStatic
    val roomChatClick = "room_chat_click"

    @JvmStatic
    val personalRoomGivethumbs="personal_room_givethumbs"

    @JvmStatic
    val touristMode="tourist_mode"

    //游戏引导提示曝光
    @JvmStatic
    val gameLeadTipsExposure="game_lead_tips_exposure"
    //照片提醒曝光
    val photoRemindExposure="photo_remind_exposure"
    /**
     * Like photoRemindExposure above, this and the next three vals have no annotation, so Java
     * reaches each of them only through an INSTANCE getter.
     */
    val photoRemindClose="photo_remind_close"
    val photoPageExposure="photo_page_exposure"
    val photoReplace="photo_replace"
    val startLive="start_live"

    //搜索大窗
    @JvmStatic
    val searchForLargeWindow="search_for_large_window"

    /**
     * This key and message317Action share the message_317_ prefix and differ only in exposure
     * versus action.
     */
    @JvmStatic
    val message317Exposure="message_317_exposure"
    @JvmStatic
    val message317Action="message_317_action"

    private val brocastLiving = "brocast_living"
    //tab-我的
    val minePageExposureAlt = "mine_page_exposure"

    private val adReport = "ad_report"

    //首页活动入口
    val homePageActivityEntrance = "home_page_activity_entrance"


    //私信页面曝光数
    val privateImassage="private_imassage"

    //首页广告banner曝光
    val livePageBannerShow="LivePageBanner_show"

    //首页广告banner点击
    val livePageBannerClick="LivePageBanner_click"

    //点击喜欢次数
    val clickLikeUser="Click_LikeUser"

    //三次喜欢次数
    val clickLikeUser3times="Click_Like_User3times"

    //关注主播人数
    val clickFollowUser="Click_FollowUser"

    //点击直播间
    val clickLiveRoom="Click_LiveRoom"

    //点击直播间(新)
    val clickLiveRoomNew="Click_LiveRoom_new"

    @JvmStatic
    val homeFeedGameGroupClick = "home_feed_game_group_click"

    /**
     * Each nested object is its own singleton with unannotated members, so Java reads values as
     * FinderEvents.DynamicExposure.INSTANCE.getDynamicExposure().
     */
    object DynamicExposure {
        val dynamicExposure = "dynamic_exposure"
    }

    /**
     * The first property is the event name; the rest label where publishing began, going by their
     * comments.
     */
    object DynamicPublishExposure {
        val dynamicPublishingPageExposure = "dynamic_publishing_page_exposure"
        // 话题页面发布
        val topicPage = "topic_page"
        // 关注页右上角发布
        val focusOnUpperRightCorner = "focus_on_upper_right_corner"
        // 个人中心发布
        val personalCenter = "personal_center"
        // 其他
        val other = "other"
    }

    /**
     * dynamicInteractiveData is the event name; like, comment, share and focusOn label the action,
     * and the values from squarePopular onward label the place.
     */
    object DynamicInteractive {
        val dynamicInteractiveData = "dynamic_interactive_data"
        // 点赞
        val like = "like"
        // 评论
        val comment = "comment"
        // 转发
        val share = "share"
        // 关注或收藏
        val focusOn = "focus_on"

        /**
         * These strings equal the same-named properties in DynamicExposureFrom, so a constant from
         * either object yields an identical value.
         */
        val squarePopular = "square_popular"
        /**
         * Private here, while DynamicExposureFrom.squareFocus holds the same string and is public.
         */
        private val squareFocus = "square_focus"
        val squarePersonalCenter = "square_personal_center"
        private val miniCard = "mini_card"
        private val anchorIntroduction = "anchor_introduction"
        // 话题页面
        private val topic = "topic"
        // 其他
        val other = "other"
    }

    /**
     * postUpdates is the event name; success and fail, yes and no, and text through vote are
     * labels for outcome, confirmation and content kind.
     */
    object PublishDynamic {
        // 圈子|发布动态
        val postUpdates = "post_updates"
        // 成功
        val success = "success"
        // 失败
        val fail = "fail"
        // 确认
        val yes = "yes"
        // 取消
        val no = "no"
        // 文字
        val text = "text"
        // 图片
        val picture = "picture"
        // 视频
        val video = "video"
        // 音频
        val voice = "voice"
        // 投票
        val vote = "vote"
    }

    /**
     * Two keys with the same prefix and _app suffix, one for exposure and one for publish.
     */
    object SelectionVideoPopup {
        val selectionVideoPopupExposureApp =  "selection_video_popup_exposure_app"
        val selectionVideoPopupPublishApp = "selection_video_popup_publish_app"
    }

    /**
     * One event name followed by its two upload-method values, shooting and upload.
     */
    object MaterialUpload {
        // 圈子动态|素材上传方式
        val materialUploadMethod = "material_upload_method"
        // 拍摄
        val shooting = "shooting"
        // 上传
        val upload = "upload"
    }

    /**
     * Holds three keys for the details view: exposure, enter and quit.
     */
    object DynamicDetailsExposure {
        val dynamicDetailsExposure = "dynamic_details_exposure"
        val dynamicDetailsEnter = "dynamic_details_enter"
        val dynamicDetailsQuit = "dynamic_details_quit"
    }

    /**
     * slideUp and decline are the two direction values that go with dynamicDetailsSlide.
     */
    object DynamicDetailsSlide {
        val dynamicDetailsSlide = "dynamic_details_slide"
        // 上划
        val slideUp = "slide_up"
        // 下划
        val decline = "decline"
    }

    /**
     * The keys here start with a capital F in Foursquare_, kept exactly, and differ only in
     * exposure, close or change.
     */
    object LeaveSave {
        val foursquareExposure = "Foursquare_exposure"
        val foursquareClose = "Foursquare_close"
        val foursquareChange = "Foursquare_change"
    }

    /**
     * Source labels; several values, such as other, focus_on and square_popular, also appear in
     * DynamicInteractive or DynamicPublishExposure, so the string alone does not show which object
     * it came from.
     */
    object DynamicExposureFrom {
        // 关注页
        val focusOn = "focus_on"
        // 广场-推荐
        val squarePopular = "square_popular"
        // 个人动态
        val workPersonalCenter = "work_personal_center"
        // 广场-关注
        val squareFocus = "square_focus"
        // 广场-个人中心
        val squarePersonalCenter = "square_personal_center"
        // 个人卡片
        val miniCard = "mini_card"
        // 话题页面
        val topic = "topic"
        // 主播介绍
        val anchorIntroduction = "anchor_introduction"
        // 猜你感兴趣
        val interested="interested"
        // 关注主播或收藏
        val followOrFavorite="follow_or_favorite"
        // 其他
        val other = "other"

        // 动态收藏
        val dynamicCollection = "dynamic_collection"
    }
}
