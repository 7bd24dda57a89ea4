/*
 * Holds the fixed strings used as analytics event names, user property names and event property
 * keys, grouped by role into nested interfaces. Every field is implicitly public, static and
 * final, and each is initialised from a string literal, so each is a compile-time constant that
 * the Java compiler copies into the classes that use it; after changing a value, those classes
 * must be recompiled to pick it up. No code runs here. Callers such as DevResourceTracker take an
 * event name from PageEvents and keys from CommonParams or literals, put them in a map and pass
 * both on. Each value is sent as written, so case, spacing and punctuation are part of it.
 */
package com.alvetro.niuwa.logic.analytics;

/**
 * The nested interfaces are implicitly public and static, so callers reach them as
 * AnalyticsConstants.PageEvents and so on without any instance. Being an interface,
 * AnalyticsConstants cannot be instantiated.
 */
public interface AnalyticsConstants {

    /**
     * Course kind labels. Matching against them is plain string comparison, so the capitals in MC
     * and Phonics matter. memberType has the same text as UserProperties.member.
     */
    interface CourseType {
        String mcType = "MC";
        String phonicsType = "Phonics";
        String memberType = "Member";
    }

    /**
     * Property keys shared by many events; DevResourceTracker takes its URL and Result keys from
     * here. idKey, urlKey, resultKey, typeKey and categoryNameKey have the same text as
     * EventProperties.id, url, result, type and categoryName, so a property set through either
     * group ends up under the same key.
     */
    interface CommonParams {
        String audioKey = "audio";
        String idKey = "ID";
        String tvKey = "TV";
        /**
         * The same text as UserProperties.listen. One string can serve as both an event property
         * key and a user property name, because the text does not carry its role.
         */
        String listenKey = "Listen";
        String upgradeKey = "Upgrade";
        String changeKey = "Change";
        String deviceNumKey = "DeviceNum";
        String deviceTypeKey = "DeviceType";
        String resultKey = "Result";
        String typeKey = "Type";
        String categoryNameKey = "CategroyName";
        String urlKey = "URL";
        /**
         * errorMsgKey is ErrorMsg, the same text that DevResourceTracker.reportDownloadResult
         * writes as a literal key. Both therefore produce one property key.
         */
        String errorIdKey = "ErrorID";
        String errorMsgKey = "ErrorMsg";
    }

    /**
     * Action labels. The case is mixed: read, listen, watch and post are lower case, while Check
     * In, Review and the later ones are title case. Each value is compared exactly, so read
     * complete here and PageEvents.readComplete (Read Complete) are different strings.
     */
    interface ActionType {
        String read = "read";
        String readComplete = "read complete";
        String listen = "listen";
        String watch = "watch";
        /**
         * lessonComplete is lower case and differs from lessonCompleteEvent further down only in
         * capitals. An exact comparison treats them as two separate labels.
         */
        String lessonComplete = "lesson complete";
        /**
         * Lower case, so unitComplete is not equal to EventProperties.unitComplete or
         * PageEvents.unitCompleteEvent, which are both Unit Complete.
         */
        String unitComplete = "unit complete";
        String lesson = "lesson";
        String post = "post";
        String weiLesson = "wei lesson";
        String checkIn = "Check In";
        String review = "Review";
        String lessonReport = "lesson report";
        String subLessonRepeat = "Sub Lesson Repeat";
        /**
         * Title-case form of lessonComplete above. The text equals PageEvents.lessonComplete and
         * UserProperties.lessonComplete, so all three constants yield one and the same string.
         */
        String lessonCompleteEvent = "Lesson Complete";
        String presentShare = "Present Share";
        String postSignIn = "Post Sign In";
    }

    /**
     * Names of properties attached to the user rather than to one event. Some names reuse text
     * found in other groups: Lesson Complete, Class Message and Post View also appear in
     * PageEvents, Class in EventProperties, and Member in CourseType. The text alone therefore
     * does not tell which role a string plays.
     */
    interface UserProperties {
        String referral = "Referral";
        String referrer = "Referrer";
        String pushType = "Push Type";
        String digitalProductPurchased = "Digital Product Purchased";
        String digitalTotalSpent = "Digital Total Spent";
        String totalCheckIns = "Total Check Ins";
        String consecutiveCheckIns = "Consecutive Check Ins";
        /**
         * ABtest has no space and a lower-case t, so it differs from EventProperties.abTest (AB
         * Test). A user property and an event property set through these two constants land under
         * separate keys.
         */
        String abTest = "ABtest";
        String memberChosen = "Member Chosen";
        String member = "Member";
        String startApkChannel = "Start Apk Channel";
        String beginnersGuide = "Beginner\u2018s Guide";
        String moneySign = "Money Sign";
        String listenFreeSign = "Listen Free Sign";
        String listenGuide = "Listen Guide";
        /**
         * Written without spaces or capitals, unlike most names in this group. It is sent exactly
         * as it is, so it is not interchangeable with any spaced or capitalised form.
         */
        String buyWechatClass = "buywechatclass";
        /**
         * Uses an underscore between its two words, another spelling style that has to be kept
         * exactly.
         */
        String testPlanDailySentenceEntry = "TestPlan_DailySentenceEntry";
        /**
         * Default Baby Current Age and Default Baby Age further down are two distinct names.
         * Setting one leaves the other untouched.
         */
        String defaultBabyCurrentAge = "Default Baby Current Age";
        String guaClassPurchased = "GuaClassPurchased";
        String currentBaby = "CurrentBaby";
        String buyStatus = "Buy Status";
        String gid = "GID";
        String username = "Username";
        String accountCreated = "Account Created";
        String defaultBabyAge = "Default Baby Age";
        String pushPermission = "Push Permission";
        String city = "City";
        String account = "Account";
        String babyCount = "Baby Count";
        /**
         * Listen and Watch start with a capital, so they differ from ActionType.listen and
         * ActionType.watch, which are lower case.
         */
        String listen = "Listen";
        String watch = "Watch";
        String lessonComplete = "Lesson Complete";
        String reply = "Reply";
        String post = "Post";
        String postView = "Post View";
        String vocab = "Vocab";
        /**
         * The Java name is userClass, while the value is Class, the same text as
         * EventProperties.classKey.
         */
        String userClass = "Class";
        String classMessage = "Class Message";
        String favAudio = "Fav Audio";
        String favVideo = "Fav Video";
        String share = "Share";
        String profilePicture = "Profile Picture";
        String backPicture = "Back Picture";
        String signature = "Signature";
        String defaultBabyBirthday = "Default Baby Birthday";
        /**
         * Lower case, unlike startApkChannel (Start Apk Channel). The two are separate user
         * property names.
         */
        String apkChannel = "apk channel";
        String mobile = "Mobile";
        String money = "Money";
    }

    /**
     * Keys for properties attached to a single event. Naming styles are mixed: Unit ID, LessonID,
     * Item_id, isTop, 1v1ID, BUTTON and lower-case entries such as write, block and success. Each
     * is sent exactly as written, so reuse a key through its constant rather than retyping it.
     */
    interface EventProperties {
        String source = "Source";
        String unitId = "Unit ID";
        String state = "State";
        /**
         * Unit Complete is also the value of PageEvents.unitCompleteEvent. The same string serves
         * here as a property key and there as an event name.
         */
        String unitComplete = "Unit Complete";
        String score = "Score";
        String onboarding = "Onboarding";
        /**
         * Lower-case entries in this group (write, block, leave-block, success) differ from any
         * capitalised form with the same letters.
         */
        String write = "write";
        String xm = "XM";
        String jpush = "Jpush";
        String lessonType = "Lesson Type";
        String category = "Category";
        String vol = "Vol";
        /**
         * Top differs from isTop further down, so the two constants name separate keys.
         */
        String top = "Top";
        String sourceId = "Source ID";
        String sourceCategory = "Source Category";
        String sourceUrl = "Source URL";
        String channel = "Channel";
        /**
         * The hyphen is part of the value. leave-block and block are two separate strings.
         */
        String leaveBlock = "leave-block";
        String block = "block";
        String itemId = "Item_id";
        /**
         * Same text as score above, so the two constants can be used in place of each other and
         * both name one key.
         */
        String scoreAlt = "Score";
        String widgetId = "WidgetID";
        String success = "success";
        /**
         * AB Test, with a space, differs from UserProperties.abTest (ABtest).
         */
        String abTest = "AB Test";
        String oneVOneId = "1v1ID";
        String lessonId = "LessonID";
        String position = "Position";
        String lessonState = "LessonState";
        String guaBeanAmount = "GuaBeanAmount";
        String price = "Price";
        String useGuaBean = "UseGuaBean";
        /**
         * ButtonType differs from button (BUTTON) further down, which is written entirely in
         * capitals.
         */
        String buttonType = "ButtonType";
        String page = "Page";
        String checkInButton = "CheckInButton";
        String checkInEntrance = "CheckInEntrance";
        String level = "Level";
        String deepest = "Deepest";
        String left = "Left";
        String restTime = "RestTime";
        String mpClassEntrance = "MPClassEntrance";
        String historyRecord = "HistoryRecord";
        String defaultMethod = "DefaultMethod";
        String method = "Method";
        String couponShowPrice = "CouponShowPrice";
        String testWithinValidityPeriod = "TestWithinValidityPeriod";
        String historicalTestNum = "HistoricalTestNum";
        String task = "Task";
        String taskCount = "TaskCount";
        String passiveComplete = "PassiveComplete";
        /**
         * The same text is declared again in PageEvents.oneStepMobileRegistration, where it is
         * used as an event name. PageEvents.oneStepMobileRegistrationFail is spaced differently.
         */
        String oneStepMobileRegistration = "OneStepMobileRegistration";
        String pageId = "PageID";
        String groupId = "GroupID";
        String groupType = "GroupType";
        /**
         * Section Score and Real Section Score contain spaces, whereas RealScore further down has
         * none. Each style is its own key.
         */
        String sectionScore = "Section Score";
        String realSectionScore = "Real Section Score";
        String count = "Count";
        String parentsScore = "Parents Score";
        String button = "BUTTON";
        String sublesson = "Sublesson";
        String assist = "Assist";
        /**
         * Not the same key as itemId: Itemid and Item_id differ in text, so values set through
         * each constant end up under separate keys.
         */
        String itemIdAlt = "Itemid";
        String platform = "Platform";
        /**
         * UseCoupon has no space and differs from PageEvents.useCouponEvent (Use Coupon). One is a
         * property key, the other an event name.
         */
        String useCoupon = "UseCoupon";
        String couponPrice = "CouponPrice";
        String unit = "Unit";
        String section = "Section";
        String sectionCount = "SectionCount";
        String target = "Target";
        String sectionId = "SectionID";
        String endRecording = "EndRecording";
        String subLessonId = "SubLessonID";
        String timeout = "Timeout";
        String guide = "Guide";
        String realScore = "RealScore";
        String couponType = "CouponType";
        String couponId = "CouponID";
        String message = "Message";
        String currentLevel = "CurrentLevel";
        String location = "Location";
        /**
         * type, id, url and result in this group equal CommonParams.typeKey, idKey, urlKey and
         * resultKey. Either set of constants produces the same keys.
         */
        String type = "Type";
        /**
         * Same text as CommonParams.categoryNameKey, so the two constants address one key.
         */
        String categoryName = "CategroyName";
        String showDefaultScore = "ShowDefaultScore";
        String amount = "Amount";
        String presell = "Presell";
        String age = "Age";
        String gender = "Gender";
        String id = "ID";
        String url = "URL";
        String name = "Name";
        String value = "Value";
        String room = "Room";
        /**
         * The Java name is classKey, while the value is Class, equal to UserProperties.userClass.
         */
        String classKey = "Class";
        String result = "Result";
        String view = "View";
        String title = "Title";
        /**
         * withPhoto, withAudio, withDesc, isTop, isNew and isSelect start with a lower-case
         * letter, unlike most keys here.
         */
        String withPhoto = "withPhoto";
        String withAudio = "withAudio";
        String isTop = "isTop";
        String tag = "Tag";
        String isNew = "isNew";
        String withDesc = "withDesc";
        String size = "Size";
        String isSelect = "isSelect";
        String rspCode = "rspCode";
        String canSkip = "CanSkip";
        String time = "Time";
        /**
         * Distinct from withPhoto: the capitals and the space make With Photo a separate key.
         */
        String withPhotoAlt = "With Photo";
        String step = "Step";
    }

    /**
     * Event names, mostly title case and ending in View, Click, Dialog, Success or similar. Some
     * entries share text with other entries or groups: treasureClickAlt equals treasureClick,
     * weChatReminderSuccessAlt equals weChatReminderSuccess, and lessonComplete,
     * unitCompleteEvent, classMessage and oneStepMobileRegistration repeat values from ActionType,
     * EventProperties or UserProperties. Logging through either constant yields the same event
     * name.
     */
    interface PageEvents {
        String watchSearchView = "Watch Search View";
        String watchSearch = "Watch Search";
        String channelListView = "Channel List View";
        String channelSelect = "Channel Select";
        String watchTimeControl = "Watch Time Control";
        String watchChildLock = "Watch Child Lock";
        String vocabView = "Vocab View";
        String vocabListView = "Vocab List View";
        String vocabListSelect = "Vocab List Select";
        String progressView = "Progress View";
        String bannerClick = "Banner Click";
        String lessonListView = "Lesson List View";
        String lessonView = "Lesson View";
        String subLessonView = "Sub Lesson View";
        String subLessonComplete = "Sub Lesson Complete";
        /**
         * Equal to ActionType.lessonCompleteEvent and UserProperties.lessonComplete.
         */
        String lessonComplete = "Lesson Complete";
        String lessonShareDialog = "Lesson Share Dialog";
        String lessonReportView = "Lesson Report View";
        String lessonReportShareDialog = "Lesson Report Share Dialog";
        String lessonDiscussionView = "Lesson Discussion View";
        String forumView = "Forum View";
        String forumAction = "Forum Action";
        String forumSearchView = "Forum Search View";
        String forumSearch = "Forum Search";
        String postDetailView = "Post Detail View";
        String postReply = "Post Reply";
        String appOpen = "App Open";
        String reviewAction = "Review Action";
        String shareClick = "Share Click";
        String shareSuccess = "Share Success";
        String readAct = "Read Act";
        String signInView = "Sign In View";
        String savePersonalInfo = "Save Personal Info";
        String mobileSignUpView = "Mobile Sign Up View";
        String mobileVerifyView = "Mobile Verify View";
        String mobileReplace = "Mobile Replace";
        String passwordReset = "Password Reset";
        String mobileAdd = "Mobile Add";
        String forgotPassword = "Forgot Password";
        String addPersonalInfoView = "Add Personal Info View";
        String subLessonExit = "Sub Lesson Exit";
        String listenTimeControl = "Listen Time Control";
        String announcementDialog = "Announcement Dialog";
        String announcementDialogClick = "Announcement Dialog Click";
        String postFavShareDialog = "Post Fav Share Dialog";
        String lockShareDialog = "Lock Share Dialog";
        String guaMoneyView = "Gua Money View";
        String earnGuaMoneyView = "Earn Gua Money View";
        String storeView = "Store View"; // 商店界面
        String myStoreView = "My Store View"; // 我的商店界面
        String scanView = "Scan View"; // 扫码界面
        String scanSuccess = "Scan Success"; // 扫码成功
        String babyNicknameView = "Baby Nickname View";
        String postLike = "Post Like";
        String postBookmark = "Post Bookmark";
        String postShareDialog = "Post Share Dialog";
        String postAction = "Post Action";
        String postComposeView = "Post Compose View";
        String postPublish = "Post Publish";
        String classInfoView = "Class Info View";
        String classSearchView = "Class Search View";
        String classSearch = "Class Search";
        String classCreateClick = "Class Create Click";
        String classCreateView = "Class Create View";
        String classCreate = "Class Create";
        String classJoin = "Class Join";
        String classLeave = "Class Leave";
        String classDetailView = "Class Detail View";
        /**
         * Same text as UserProperties.classMessage.
         */
        String classMessage = "Class Message";
        String classTodayProgressView = "Class Today Progress View";
        String classDetailProgressView = "Class Detail Progress View";
        String classSetting = "Class Setting";
        String profileView = "Profile View";
        String notificationView = "Notification View";
        /**
         * The Java name ends in Event, while the value Post View equals UserProperties.postView.
         */
        String postViewEvent = "Post View";
        String settingView = "Setting View";
        String personalInfoView = "Personal Info View";
        String settingAction = "Setting Action";
        String reviewDialog = "Review Dialog";
        String pushOpen = "Push Open";
        String memoryClean = "Memory Clean";
        String connectionErrorDialog = "Connection Error Dialog";
        String postListView = "Post List View";
        String lessonCategoryView = "Lesson Category View";
        String lessonClick = "Lesson Click";
        String itemPurchaseView = "Item Purchase View";
        String itemPurchaseClick = "Item Purchase Click";
        String lessonPurchaseSuccess = "Lesson Purchase Success";
        String itemPurchaseSuccess = "Item Purchase Success";
        String lessonDownloadSuccess = "Lesson Download Success";
        /**
         * Lesson Purchase List View differs from purchaseListView (Purchase List View) further
         * down. They are two separate event names.
         */
        String lessonPurchaseListView = "Lesson Purchase List View";
        String itemOrderView = "Item Order View";
        String userAddressView = "User Address View";
        String wuminlanUnlockView = "Wuminlan Unlock View";
        String wuminlanUnlockSuccess = "Wuminlan Unlock Success";
        String notificationClick = "Notification Click";
        String orderListView = "Order List View";
        String orderDetailView = "Order Detail View";
        String weiXinConnectedDialog = "Wei Xin Connected Dialog";
        String lessonUnlockInstructionDialog = "Lesson Unlock Instruction Dialog";
        String weiXinUnlockSuccess = "Wei Xin Unlock Success";
        String lessonBannerClick = "Lesson Banner Click";
        String weiXinConnectedSuccess = "Wei Xin Connected Success";
        String recommendedDialog = "Recommended Dialog";
        String recommendedDialogClick = "Recommended Dialog Click";
        /**
         * Same text as EventProperties.sourceCategory, so the string can serve as an event
         * property key and as an event name.
         */
        String sourceCategoryEvent = "Source Category";
        String exploreView = "Explore View";
        String forumListView = "Forum List View";
        String toolView = "Tool View";
        String restorationClick = "Restoration Click";
        String readListView = "Read List View";
        String readView = "Read View";
        /**
         * Title case, so it differs from ActionType.readComplete (read complete).
         */
        String readComplete = "Read Complete";
        String readShareDialog = "Read Share Dialog";
        String unitInstructionView = "Unit Instruction View";
        String itemClick = "Item Click";
        String postClick = "Post Click";
        String babyAgeView = "Baby Age View";
        String passwordView = "Password View";
        String moblieExistDialog = "Moblie Exist Dialog";
        String moblieExistClick = "Moblie Exist Click";
        /**
         * A single lower-case word. It matches no capitalised Add event, such as addBaby (Add
         * Baby) further down.
         */
        String addEvent = "add";
        String editBabyView = "Edit Baby View";
        String unitShareDialog = "Unit Share Dialog";
        String circle = "Circle";
        String friend = "Friend";
        String toolButtonClick = "Tool Button Click";
        String readEndingView = "Read Ending View";
        String replayClick = "Replay Click";
        /**
         * Unit Complete, the same text as EventProperties.unitComplete. It differs from
         * ActionType.unitComplete, which is lower case.
         */
        String unitCompleteEvent = "Unit Complete";
        String speakingScores = "Speaking Scores";
        String weiLessonShareDialog = "Wei Lesson Share Dialog";
        String appClose = "App Close";
        String treasureClick = "Treasure Click";

        // first experience related events
        String beginnersGuideView = "Beginner‘s Guide View";
        /**
         * The quote mark in this value is U+2019, while beginnersGuideView and beginnersGuideExit
         * use U+2018. An exact comparison tells these characters apart, so each value must keep
         * its own.
         */
        String beginnersGuideComplete = "Beginner’s Guide Complete";
        String beginnersGuideExit = "Beginner‘s Guide Exit";
        String wechatSignUpView = "Wechat Sign Up View";

        String reviewView = "Review View";
        String reviewComplete = "Review Complete";

        /**
         * The value begins with the same words as UserProperties.listenGuide (Listen Guide), but
         * with View added it is a different string.
         */
        String listenGuideView = "Listen Guide View";
        String reviewClick = "Review Click";
        String reviewExit = "Review Exit";
        String listenRoadmapClick = "Listen Roadmap Click";
        String songComplete = "Song Complete";
        String downloadFail = "Download Fail";
        String playerExit = "Player Exit";
        /**
         * Sublesson Click is written without a space, unlike subLessonClickAlt (Sub Lesson Click)
         * further down.
         */
        String sublessonClick = "Sublesson Click";
        /**
         * Entirely lower case, unlike the title-case click events around it.
         */
        String audioClick = "audio click";


        // Watch
        String watchComplete = "Watch Complete";
        String watchExit = "Watch Exit";

        // Guavatar
        String guavatarEntry = "Guavatar Entry";
        String guavatarRewardPage = "Guavatar Reward Page";
        String guavatarExit = "Guavatar Exit";
        String guavatarGuideView = "Guavatar Guide View";
        String guavatarGuideExit = "Guavatar Guide Exit";
        String guavatarGuideComplete = "Guavatar Guide Complete";
        String guavatarClick = "Guavatar Click";
        /**
         * ListenResource is one word with no inner space, the same pattern as the WatchResource,
         * VocabResource, ReadResource and SentenceResource names further down.
         */
        String listenResourceClick = "ListenResource Click";

        String interactiveTrailerStart = "Interactive Trailer Start";
        String interactiveTrailerEnd = "Interactive Trailer End";
        String webView = "Web View";
        String chivoxConcurrencyError = "chivox concurrency error";
        /**
         * Same text as treasureClick, so both constants give one event name.
         */
        String treasureClickAlt = "Treasure Click";
        /**
         * The hyphen and the lower-case second word are part of the value, as in
         * interactionSituation.
         */
        String interactionLeave = "Interaction-leave";
        String interactionSituation = "Interaction-situation";

        String unitUnlockShareDialog = "Unit Unlock Share Dialog";
        String reportView = "Report View";
        String mcView = "MC View";
        String phonicsView = "Phonics View";
        String enlightenView = "Enlighten View";
        String mcOutlineView = "MC Outline View";
        String phonicsOutlineView = "Phonics Outline View";
        /**
         * Only the first word is capitalised (Quickstart click). It is sent as written.
         */
        String quickstartClick = "Quickstart click";
        String lessonShareView = "Lesson Share View";
        String redeemCodeView = "Redeem Code View";

        String recommendBarClick = "Recommend Bar Click";
        String roadmapChangeView = "Roadmap Change View";
        String roadmapChangeClick = "Roadmap Change Click";

        String checkInView = "Check In View";
        String presentShareDialoge = "Present Share Dialoge";
        String weChatGiftDialog = "WeChat Gift Dialog";
        String weChatGiftDialogClick = "WeChat Gift Dialog Click";
        String weChatReminderSuccess = "WeChat Reminder Success";
        String splashViewClick = "Splash View Click";
        String landingView = "Landing View";

        /**
         * Only the first word is capitalised in listenComplete and vocabComplete, unlike
         * readComplete (Read Complete) higher up.
         */
        String listenComplete = "Listen complete";
        String vocabComplete = "Vocab complete";
        String interactiveLesson = "Interactive Lesson";
        String systemLesson = "System Lesson";
        String wmlLesson = "WML Lesson";
        String wechatclassEnrollPage = "Wechatclass Enroll Page";
        /**
         * The value has two consecutive spaces between Enroll and Guide, and they are part of the
         * string that is sent.
         */
        String enrollGuidePage = "Enroll  Guide Page";
        String copyIdClick = "Copy Id Click";
        String goWechatClick = "Go Wechat Click";
        String wechatServiceShow = "Wechat Service Show";
        String wechatServiceClick = "Wechat Service Click";
        String wechatServiceDialog = "Wechat Service Dialog";
        String wechatServiceDialogClick = "Wechat Service Dialog Click";
        String authorizationSuccessDialog = "Authorization Success Dialog";
        String authorizationAgainDialog = "Authorization Again Dialog";
        String usecouponClick = "Usecoupon Click";
        String intelligentCouponDialog = "Intelligent Coupon Dialog";
        String intelligentCouponDialogClick = "Intelligent Coupon Dialog Click";
        String mobileBind = "Mobile Bind";

        String weiXinUnConnected = "Wei Xin UnConnected";

        String jumpToWechatClass = "Jump To Wechat Class";

        String revenueGiftPage = "Revenue Gift Page";
        String revenueGiftClick = "Revenue Gift Click";
        String giftOrderPage = "Gift Order Page";
        String giftOrderPageClick = "Gift Order Page Click";
        String shareGuavatarRewardDialog = "Share Guavatar Reward Dialog";

        /**
         * Resource click names for the other content kinds, written in the same joined style as
         * listenResourceClick.
         */
        String watchResourceClick = "WatchResource Click";
        String vocabResourceClick = "VocabResource Click";
        String readResourceClick = "ReadResource Click";
        String sentenceResourceClick = "SentenceResource Click";
        //句子列表view
        String sentenceListView = "Sentence List View";
        //收货地址
        String addressPage = "Address Page";
        //收获地址保存
        String addressSave = "Address Save";
        String vipClassJoinPage = "VIPClass Join Page";
        String enrollPage = "Enroll Page";
        String searchAssistClick = "SearchAssist Click";
        String searchAssistView = "SearchAssist View";
        //订单提交页
        String orderSubmitPage = "Order Submit Page";
        //订单提交页点击
        String orderSubmitClick = "Order Submit Click";
        //弹框
        String tipsDialog = "Tips Dialog";
        /**
         * Purchase List View differs from lessonPurchaseListView, so the two report as separate
         * events.
         */
        String purchaseListView = "Purchase List View";
        //联系我们
        String contactUs = "Contact Us";
        //联系客服人员
        String contactServiceStaff = "Contact service staff";

        String couponListView = "Coupon List View";
        String inviteFriendView = "Invite Friend View";
        String unusedCouponView = "Unused Coupon View";
        String expiredCouponView = "Expired Coupon View";
        String usedCouponView = "Used Coupon View";
        String selectCoupon = "Select Coupon";
        String selectCouponClick = "Select Coupon Click";
        /**
         * Use Coupon has a space and differs from EventProperties.useCoupon (UseCoupon).
         */
        String useCouponEvent = "Use Coupon";
        String notUseCoupon = "Not Use Coupon";
        String homeView = "Home View";
        String guaClassGroupGuideComplete = "Gua Class Group Guide Complete";
        String midTermReportView = "Mid Term Report View";
        String failToRecord = "Fail To Record";
        String nextLevelClick = "Next Level Click";
        String previousLevelClick = "Previous Level Click";
        String lessonReportClick = "Lesson Report Click";
        /**
         * Next come the four Dev download and unzip events that DevResourceTracker sends, each
         * with a property map built there: URL for the begin event, Result and sizes for the
         * result events, and ZipFileSize for unzip start.
         */
        String clickBack = "Click Back";
        //下载开始
        String devDownloadBegin = "Dev Download Begin";
        //下载结果
        String devDownloadResult = "Dev Download Result";
        //开始解压
        String devUnzipStart = "Dev Unzip Start";
        //解压完成
        String devUnzipResult = "Dev Unzip Result";
        //进入充值中心
        String guaBeanRechargeView = "Gua Bean Recharge View";
        //选择额度
        String rechargeAmountSelectClick = "Recharge Amount Select Click";
        String guaBeanRechargeClick = "Gua Bean Recharge Click";
        String androidPayDialog = "Android Pay Dialog";
        //充值中心-> 充值记录
        String rechargeRecordView = "Recharge Record View";
        //充值中心->查看更多
        String moreRechargeAmountSelect = "More Recharge Amount Select";
        //购买弹窗，点击支付按钮
        String itemPurchaseConfirmClick = "Item Purchase Confirm Click";
        String revenueFail = "Revenue Fail";


        String majorLessonTypeChangeClick = "Major Lesson Type Change Click";
        /**
         * Item Purchase View Depth and GuaClass Schedule View Depth further down are separate
         * events from their View counterparts. They share only a prefix.
         */
        String itemPurchaseViewDepth = "Item Purchase View Depth";
        String majorLessonListClick = "Major Lesson List Click";
        String majorLessonListView = "Major Lesson List View";
        String majorLessonCardClick = "Major Lesson Card Click";
        String majorLessonCardView = "Major Lesson Card View";
        String majorLessonEnterClick = "Major Lesson Enter Click";
        String splashView = "Splash View";
        String newuserCheckinClick = "Newuser Checkin Click";
        String dayActive = "Day Active";
        String guaClassRoadmapView = "Gua Class Roadmap View";
        String guaClassPurchaseClick = "Gua Class Purchase Click";
        String guaClassEnrollClick = "Gua Class Enroll Click";
        /**
         * Sub Lesson Click with spaces, which is not equal to sublessonClick (Sublesson Click).
         */
        String subLessonClickAlt = "Sub Lesson Click";
        String downloadResult = "Download Result";
        String lessonCompleteShareView = "Lesson Complete Share View";
        String subLessonCompleteShareView = "Sub Lesson Complete Share View";
        String myWorkView = "My Work View";
        String myWorkPlay = "My Work Play";
        String modeToggle = "Mode Toggle";
        String readerPageTurn = "Reader Page Turn";
        String recordingClick = "Recording Click";
        String readerPlayClick = "Reader Play Click";
        String sectionComplete = "Section Complete";
        String mobileConnectedSuccess = "Mobile Connected Success";
        String subLessonViewSuccess = "Sub Lesson View Success";
        String roadmapView = "Roadmap View";
        String roadmapTreasureClick = "Roadmap Treasure Click";
        String roadmapGiftGet = "Roadmap Gift Get";
        String redeemCodeResult = "Redeem Code Result";
        String enlightenBannerClick = "Enlighten Banner Click";
        String guaClassGroupGuideView = "Gua Class Group Guide View";
        String guaClassGroupGuideExit = "Gua Class Group Guide Exit";
        String signUp = "Sign Up";
        String parentsClassClick = "Parents Class Click";
        String newCourseExperienceClick = "New Course Experience Click";
        String guaClassCheckIn = "GuaClass Check In";
        String checkInSuccess = "Check In Success";
        String guaClassScheduleClick = "GuaClass Schedule Click";
        String guaClassScheduleView = "GuaClass Schedule View";
        /**
         * Distinct from guaClassScheduleView, because the word Depth is part of the value.
         */
        String guaClassScheduleViewDepth = "GuaClass Schedule View Depth";
        String teachingAssistantClick = "Teaching Assistant Click";
        String teachingAssistantIntroDialog = "Teaching Assistant Intro Dialog";
        String teachingAssistantIntroDialogClick = "Teaching Assistant Intro Dialog Click";
        String teachingAssistantAddDialog = "Teaching Assistant Add Dialog";
        String teachingAssistantAddDialogClick = "Teaching Assistant Add Dialog Click";
        /**
         * Same text as weChatReminderSuccess, so both constants give one event name.
         */
        String weChatReminderSuccessAlt = "WeChat Reminder Success";
        String authorizationSuccessDialogClick = "Authorization Success Dialog Click";
        String weChatGiftPage = "WeChat Gift Page";
        String weChatGiftReceived = "WeChat Gift Received";
        String teachingAssistantQrCode = "Teaching Assistant QR Code";
        String guaClassLessonMask = "GuaClass Lesson Mask";
        String lessonSkipClick = "Lesson Skip Click";
        String lessonSkipResult = "Lesson Skip Result";
        String purchaseButtonClick = "Purchase Button Click";
        String itemPurchaseDialog = "Item Purchase Dialog";
        String trialClassClick = "Trial Class Click";
        String trialClassView = "Trial Class View";
        String introductionVideoClick = "Introduction Video Click";
        String introductionVideoView = "Introduction Video View";
        String certificateClick = "Certificate Click";
        String certificateMask = "Certificate Mask";
        String certificateMaskClick = "Certificate Mask Click";
        String purchaseListLessonClick = "Purchase List Lesson Click";
        String toEnablePermissionDialog = "To Enable Permission Dialog";
        String toEnablePermissionDialogClick = "To Enable Permission Dialog Click";
        String appAuthorizationRequest = "App Authorization Request";
        String appAuthorizationResult = "App Authorization Result";
        String songDownloadClick = "Song Download Click";
        String songDownloadResult = "Song Download Result";
        String songDeleteClick = "Song Delete Click";
        String songDeleteResult = "Song Delete Result";
        String levelSelectMask = "Level Select Mask";
        String levelSelectMaskClick = "Level Select Mask Click";
        String levelSelectMaskExit = "Level Select Mask Exit";
        String freeResourceMask = "Free Resource Mask";
        String freeResourceMaskClick = "Free Resource Mask Click";
        String freeResourceMaskExit = "Free Resource Mask Exit";
        String optionalCourseMask = "Optional Course Mask";
        String optionalCourseMaskClick = "Optional Course Mask Click";
        String optionalCourseMaskExit = "Optional Course Mask Exit";
        String guaClassHomeIntroMask = "GuaClass Home Intro Mask";
        String guaClassHomeIntroMaskClick = "GuaClass Home Intro Mask Click";
        String guaClassHomeIntroMaskExit = "GuaClass Home Intro Mask Exit";
        String guaClassRoadmapIntroMask = "GuaClass Roadmap Intro Mask";
        String guaClassRoadmapIntroMaskClick = "GuaClass Roadmap Intro Mask Click";
        String emailSignInView = "Email Sign In View";
        String entranceExaminationAgeConfirmDialog = "Entrance Examination Age Confirm Dialog";
        String entranceExaminationAgeConfirmDialogClick = "Entrance Examination Age Confirm Dialog Click";
        String entranceExaminationReportListView = "Entrance Examination Report List View";
        String revenueAbandonDialog = "Revenue Abandon Dialog";
        String revenueAbandonDialogClick = "Revenue Abandon Dialog Click";
        /**
         * Same text as EventProperties.oneStepMobileRegistration. Here it serves as an event name.
         */
        String oneStepMobileRegistration = "OneStepMobileRegistration";
        String mobileSignUpClick = "Mobile Sign Up Click";
        String readerCoverPage = "Reader Cover Page";
        String readerCoverPageClick = "Reader Cover Page Click";
        String pageComplete = "Page Complete";
        String subLessonExitMask = "Sub Lesson Exit Mask";
        String subLessonRestart = "Sub Lesson Restart";
        String subLessonContinue = "Sub Lesson Continue";
        String readerSectionTurn = "Reader Section Turn";
        String albumView = "Album View";
        String albumLessonClick = "Album Lesson Click";
        String albumViewClick = "Album View Click";
        String albumIntroView = "Album Intro View";
        String groupLessonComplete = "Group Lesson Complete";
        String recommendBannerClick = "Recommend Banner Click";
        String moreRecommendLessonClick = "More Recommend Lesson Click";
        String revenueFailGetHelpDialog = "Revenue Fail Get Help Dialog";
        String myWorkShow = "My Work Show";
        String myWorkClick = "My Work Click";
        String gainGoldCoins = "Gain Gold Coins";
        String roadmapPurchaseDialog = "Roadmap Purchase Dialog";
        String introductionVideoComplete = "Introduction Video Complete";
        String nextLessonClick = "Next Lesson Click";
        String timedDiscountClick = "Timed Discount Click";
        String postButtonClick = "Post Button Click";
        String itemPurchaseChannelSelect = "Item Purchase Channel Select";
        String learningAchievementWorkView = "Learning Achievement Work View";
        /**
         * Words joined by underscores. exceedDeviceLimitDialogAlt further down has spaces, so the
         * two are separate event names.
         */
        String exceedDeviceLimitDialog = "Exceed_Device_Limit_Dialog";
        String upgradeVersionToast = "Upgrade Version Toast";
        String deviceManagementClick = "Device Management Click";
        String deviceManagementView = "Device Management View";
        String removeDeviceClick = "Remove Device Click";
        String removeDeviceSuccess = "Remove Device Success";
        String userLoginView = "User Login View";
        String userLoginSuccess = "User Login Success";
        String userLoginMethodClick = "User Login Method Click";
        String mobileLoginView = "Mobile Login View";
        String pageVideoClick = "Page Video Click";
        String pageVideoView = "Page Video View";
        String pageVideoComplete = "Page Video Complete";
        /**
         * Spaced form. It is not equal to exceedDeviceLimitDialog, which uses underscores.
         */
        String exceedDeviceLimitDialogAlt = "Exceed Device Limit Dialog";
        String reauthorizationPage = "Reauthorization Page";
        String reauthorizationClick = "Reauthorization Click";
        String reauthorizationResult = "Reauthorization Result";
        String entranceExaminationButtonClick = "Entrance Examination Button Click";
        String entranceExaminationHomeView = "Entrance Examination Home View";
        String entranceExaminationBegin = "Entrance Examination Begin";
        /**
         * Sign In, Sign Up (signUp) and Sign Out (signOut) are three separate names, and none of
         * them equals ActionType.postSignIn.
         */
        String signIn = "Sign In";
        String roadmapPurchaseDialogClick = "Roadmap Purchase Dialog Click";
        String albumListView = "Album List View";
        String albumBannerClick = "Album Banner Click";
        /**
         * Spaced words, unlike oneStepMobileRegistration, which is written as one token.
         */
        String oneStepMobileRegistrationFail = "One Step Mobile Registration Fail";
        String moreLessonClick = "More Lesson Click";
        String childLockDialog = "Child Lock Dialog";
        String childLockUnlockResult = "Child Lock Unlock Result";
        String signOut = "Sign Out";
        String addBabyView = "Add Baby View";
        String addBaby = "Add Baby";
        String editBaby = "Edit Baby";
        /**
         * Listen and Watch screen, playback, search and share events run from here to the end.
         * watchSearchView, watchSearch, channelListView and the other Watch names near the top of
         * this interface form the same family but are declared apart.
         */
        String listenView = "Listen View";
        String listenPlay = "Listen Play";
        String listenShareDialog = "Listen Share Dialog";
        String listenSearchView = "Listen Search View";
        String listenSearch = "Listen Search";
        String stationListView = "Station List View";
        String stationSelect = "Station Select";
        String lyricsView = "Lyrics View";
        String listenChildLock = "Listen Child Lock";
        String watchView = "Watch View";
        String watchPlay = "Watch Play";
        /**
         * Watch Redirect Fail and Watch Video Fail are two separate failure events. Neither equals
         * downloadFail (Download Fail).
         */
        String watchRedirectFail = "Watch Redirect Fail";
        String watchVideoFail = "Watch Video Fail";
        String watchShareDialog = "Watch Share Dialog";
    }


}
