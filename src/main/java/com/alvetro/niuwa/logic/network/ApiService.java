/*
 * Declares the app's HTTP endpoints as a Retrofit interface. Each method pairs a verb and relative
 * path with query, path or body parameters, and names the model the response is parsed into.
 * Callers get an rx Observable, or a Call for fetchUrl, and nothing is sent until it is subscribed
 * to or executed. Paths that start with "/" resolve from the host root, while paths without it
 * resolve under the base URL's own path, so the two forms agree only when the base URL has no
 * path. Several endpoints appear under more than one method, and each reads the same response as a
 * different model or sends a different set of parameters.
 */
package com.alvetro.niuwa.logic.network;

import com.google.gson.JsonObject;
import com.alvetro.niuwa.logic.network.http.entity.ModifyGroupEntity;
import com.alvetro.niuwa.logic.network.http.entity.VerifyCodeEntity;
import com.alvetro.niuwa.logic.network.http.entity.WeiKeEntity;
import com.alvetro.niuwa.logic.network.json.AddressTemplete;
import com.alvetro.niuwa.logic.network.json.AlbumTemplete;
import com.alvetro.niuwa.logic.network.json.AudioChannelTemplate;
import com.alvetro.niuwa.logic.network.json.AudioDataSetsTemplate;
import com.alvetro.niuwa.logic.network.json.AudioDataTemplate;
import com.alvetro.niuwa.logic.network.json.BabyIntiationTemplete;
import com.alvetro.niuwa.logic.network.json.BaseTemplate;
import com.alvetro.niuwa.logic.network.json.BoardListTemplate;
import com.alvetro.niuwa.logic.network.json.ClockingRecordTemplete;
import com.alvetro.niuwa.logic.network.json.CouponListTemplate;
import com.alvetro.niuwa.logic.network.json.CouponSmartTemplate;
import com.alvetro.niuwa.logic.network.json.CourseChannelModelTemplate;
import com.alvetro.niuwa.logic.network.json.CourseDetailTemplete;
import com.alvetro.niuwa.logic.network.json.CourseEntranceTemplete;
import com.alvetro.niuwa.logic.network.json.CourseRecommendTemplate;
import com.alvetro.niuwa.logic.network.json.DailyDataTemplate;
import com.alvetro.niuwa.logic.network.json.DevicesTemplete;
import com.alvetro.niuwa.logic.network.json.DuibaUrlTemplate;
import com.alvetro.niuwa.logic.network.json.FlashCardChannelData;
import com.alvetro.niuwa.logic.network.json.FlashCardTemplate;
import com.alvetro.niuwa.logic.network.json.ForumDetailSets;
import com.alvetro.niuwa.logic.network.json.ForumNewlyCreateTemplate;
import com.alvetro.niuwa.logic.network.json.ForumSets;
import com.alvetro.niuwa.logic.network.json.GameTemplete;
import com.alvetro.niuwa.logic.network.json.GlobeTemplate;
import com.alvetro.niuwa.logic.network.json.GoodsDetailTemplete;
import com.alvetro.niuwa.logic.network.json.GroupAgeChTemplate;
import com.alvetro.niuwa.logic.network.json.GroupInfoTemplate;
import com.alvetro.niuwa.logic.network.json.GuaDouBundle;
import com.alvetro.niuwa.logic.network.json.GuavatarMeta;
import com.alvetro.niuwa.logic.network.json.GuavatarShareRewardTemplate;
import com.alvetro.niuwa.logic.network.json.HomeInfoTemplate;
import com.alvetro.niuwa.logic.network.json.HomeTemplate;
import com.alvetro.niuwa.logic.network.json.HotSubjectTemplete;
import com.alvetro.niuwa.logic.network.json.InteractLessonBundleTemplete;
import com.alvetro.niuwa.logic.network.json.InteractLessonTemplate;
import com.alvetro.niuwa.logic.network.json.InteractPaidTemplate;
import com.alvetro.niuwa.logic.network.json.LessonPaidTemplate;
import com.alvetro.niuwa.logic.network.json.LessonProgressTemplate;
import com.alvetro.niuwa.logic.network.json.LessonReportDetailTemplate;
import com.alvetro.niuwa.logic.network.json.LessonReportTemplate;
import com.alvetro.niuwa.logic.network.json.LessonsTemplate;
import com.alvetro.niuwa.logic.network.json.LogisticsTemplate;
import com.alvetro.niuwa.logic.network.json.MatchGameTemplate;
import com.alvetro.niuwa.logic.network.json.McTemplete;
import com.alvetro.niuwa.logic.network.json.MineStoryBookTemplate;
import com.alvetro.niuwa.logic.network.json.MonthlyProgressTemplate;
import com.alvetro.niuwa.logic.network.json.NewLessonReportTemplate;
import com.alvetro.niuwa.logic.network.json.NotificationMessageTemplate;
import com.alvetro.niuwa.logic.network.json.OrderDetailTemplate;
import com.alvetro.niuwa.logic.network.json.OrderListTemplate;
import com.alvetro.niuwa.logic.network.json.OrderTemplete;
import com.alvetro.niuwa.logic.network.json.PicBookTemplate;
import com.alvetro.niuwa.logic.network.json.PingPPPayResult;
import com.alvetro.niuwa.logic.network.json.PingPlusPlusChargeTemplete;
import com.alvetro.niuwa.logic.network.json.PostBaseResult;
import com.alvetro.niuwa.logic.network.json.PostResult;
import com.alvetro.niuwa.logic.network.json.QiNiuTokenTemplate;
import com.alvetro.niuwa.logic.network.json.QrCodeUrlTemplete;
import com.alvetro.niuwa.logic.network.json.QualityStoryLessonTemplete;
import com.alvetro.niuwa.logic.network.json.RealObjectTemplate;
import com.alvetro.niuwa.logic.network.json.RecommendCoursePopTemplete;
import com.alvetro.niuwa.logic.network.json.RecommendCourseTemplete;
import com.alvetro.niuwa.logic.network.json.RedeemTemplate;
import com.alvetro.niuwa.logic.network.json.ReviewsTemplate;
import com.alvetro.niuwa.logic.network.json.ScLessonProgressResult;
import com.alvetro.niuwa.logic.network.json.ScanModelTemplete;
import com.alvetro.niuwa.logic.network.json.ShareInfoTemplate;
import com.alvetro.niuwa.logic.network.json.ShowBundleTemplate;
import com.alvetro.niuwa.logic.network.json.SingleLessonData;
import com.alvetro.niuwa.logic.network.json.SpeakCardModelTemplete;
import com.alvetro.niuwa.logic.network.json.SpeakModelTemplate;
import com.alvetro.niuwa.logic.network.json.SpeechData;
import com.alvetro.niuwa.logic.network.json.StoryOrderTemplete;
import com.alvetro.niuwa.logic.network.json.SuperLessonProgressResult;
import com.alvetro.niuwa.logic.network.json.SuperLessonSkipTemplate;
import com.alvetro.niuwa.logic.network.json.SuperLessonTemplate;
import com.alvetro.niuwa.logic.network.json.SystemCourseTemplate;
import com.alvetro.niuwa.logic.network.json.TVLoginModel;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;
import com.alvetro.niuwa.logic.network.json.UnitReviewData;
import com.alvetro.niuwa.logic.network.json.UserInfoTemplate;
import com.alvetro.niuwa.logic.network.json.VideoChannelTemplate;
import com.alvetro.niuwa.logic.network.json.VideoDataSetsTemplate;
import com.alvetro.niuwa.logic.network.json.VideoMetaDataTemplate;
import com.alvetro.niuwa.logic.network.json.WearEarTemplete;
import com.alvetro.niuwa.logic.network.json.WechatAssistQrcodeTemplate;
import com.alvetro.niuwa.logic.network.json.WechatSubscribeTemplete;
import com.alvetro.niuwa.logic.network.json.WriteTemplete;
import com.alvetro.niuwa.logic.network.json.YzData;
import com.alvetro.niuwa.logic.network.json.YzTokenTemplate;
import com.alvetro.niuwa.module.SuperRoadMap.SuperRoadMapItem;
import com.alvetro.niuwa.module.SuperRoadMap.subcourse.PreviewCourse;
import com.alvetro.niuwa.module.course.contents.CourseContents;
import com.alvetro.niuwa.module.devicemangement.DeviceBean;
import com.alvetro.niuwa.module.disney.Album;
import com.alvetro.niuwa.module.disney.CLesson;
import com.alvetro.niuwa.module.disney.CReport;
import com.alvetro.niuwa.module.report.ui.achievement.Achievement;
import com.alvetro.niuwa.module.story.data.json.ShelfContent;
import com.alvetro.niuwa.module.story.data.json.StoryResponse;
import com.alvetro.niuwa.module.test.ui.entrancetest.EntranceTestTemplate;
import com.alvetro.niuwa.module.test.ui.entrancetest.ReportTemplate;
import com.alvetro.niuwa.module.test.ui.entrancetest.TestTemplate;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

public interface ApiService {
    /**
     * Interface fields are implicitly public static final compile-time constants, so they can
     * appear inside annotations. REDEEM_PATH and CLOCKIN_RECORD_PATH hold the same strings as the
     * literals on redeemLesson and postClockinRecord. PINGPP_CHARGE_PATH is the path of
     * requestChargeByPost at the end of the interface, the same path the GET charge methods read
     * with query parameters.
     */
    String REDEEM_PATH = "/api/lesson/redeem";
    String CLOCKIN_RECORD_PATH = "/api/clockin/record";
    String PINGPP_CHARGE_PATH = "/api/pingpp/charge";

    // Users
    @PUT("api/users/guest")
    Observable<UserInfoTemplate> putGuestUser();

    /**
     * The leading slash resolves from the host root, unlike putGuestUser above, which is resolved
     * under the base URL's path. The two land under the same /api/users/guest prefix only if the
     * base URL has no path segment.
     */
    @POST("/api/users/guest/upgrade")
    Observable<UserInfoTemplate> upgradeGuestUser(@Body RequestBody body);

    /**
     * getUser and getAddress send the identical GET with the same _id. The converter maps the one
     * response onto two different models.
     */
    @GET("api/users")
    Observable<UserInfoTemplate> getUser(@Query("_id") String _id);
    @GET("api/users")
    Observable<AddressTemplete> getAddress(@Query("_id") String _id);
    /**
     * Partial update: the caller builds the RequestBody, so the caller chooses both the fields and
     * the media type.
     */
    @PATCH("api/users")
    Observable<UserInfoTemplate> updateUser(@Body RequestBody body);

    /**
     * All three values travel in the query string. reAuth further down calls the same path with
     * typ fixed in the path as token, and appends p, deviceId and u as query parameters.
     */
    @GET("api/users/tokens")
    Observable<UserInfoTemplate> getUserTokens(@Query("u") String u, @Query("p") String p, @Query("typ") String typ);

    /**
     * The _id of the baby to remove goes in the query, not a body. The reply is parsed as the user
     * model rather than the baby model that patchBaby and putBaby return.
     */
    @DELETE("api/babies")
    Observable<UserInfoTemplate> deleteBaby(@Query("_id") String _id);

    @GET("api/babies/status")
    Observable<WearEarTemplete> getBabyStatus(@Query("bid") String bid);

    /**
     * patchBaby and putBaby share the path and the nested UserInfoTemplate.BabyInfoDataTmp model,
     * and differ only in HTTP verb.
     */
    @PATCH("api/babies")
    Observable<UserInfoTemplate.BabyInfoDataTmp> patchBaby(@Body RequestBody body);
    @PUT("api/babies")
    Observable<UserInfoTemplate.BabyInfoDataTmp> putBaby(@Body RequestBody body);

    /**
     * The Java parameter channelid is sent under the query key cid.
     */
    @GET("/api/wechat/qrcode")
    Observable<QrCodeUrlTemplete> getWechatQrcode(@Query("cid") String channelid);

    @GET("/api/wechat/assistant/qrcode")
    Observable<WechatAssistQrcodeTemplate> getWechatAssistantQrcode();

    /**
     * With a Void result no body is converted, so the caller learns only success or failure.
     * createPassword further down sends to the same endpoint but parses a UserInfoTemplate.
     */
    @PATCH("api/users/password")
    Observable<Void> updatePassword(@Body RequestBody body);

    @POST("api/users/address")
    Observable<Void> postUserAddress(@Body RequestBody body);

    /**
     * The Java name _id is sent under the query key bid, the same key getCourseAnnounce uses.
     */
    @GET("api/users/homeannounce")
    Observable<ShareInfoTemplate> getHomeAnnounce(@Query("bid") String _id);

    @GET("/api/users/courseannounce")
    Observable<RecommendCoursePopTemplete> getCourseAnnounce(@Query("bid") String bid);

    @GET("api/users/home")
    Observable<HomeInfoTemplate> getHomeInfo();

    /**
     * page is an int, so it always appears in the URL, even as 0.
     */
    @GET("/api/pingpp/order/list")
    Observable<OrderListTemplate> getOrderList(@Query("page") int page);

    @GET("/api/pingpp/order/detail")
    Observable<OrderDetailTemplate> getOrderDetail(@Query("oid") String oid);

    /**
     * getOrderDetail, getLogistics and getRealObject are all keyed by the same oid query value,
     * and each parses a different model.
     */
    @GET("/api/pingpp/order/logistics")
    Observable<LogisticsTemplate> getLogistics(@Query("oid") String oid);

    @GET("/api/pingpp/realobject")
    Observable<RealObjectTemplate> getRealObject(@Query("oid") String oid);

    /**
     * An empty POST that carries neither a body nor parameters.
     */
    @POST("api/wechat/unbind")
    Observable<Void> unbindWechat();


    @POST("api/wechat/bind")
    Observable<Void> bindWechat(@Body RequestBody body);

    // Register users
    @POST("api/sms")
    Observable<UserInfoTemplate> sendSms(@Body VerifyCodeEntity verifyCodeEntity);

    /**
     * VerifyCodeEntity is serialized by the converter, unlike the RequestBody methods. sendSms
     * posts the same entity type to api/sms.
     */
    @POST("api/sms/password")
    Observable<UserInfoTemplate> putSmsPwd(@Body VerifyCodeEntity verifyCodeEntity);

    /**
     * The query keys are _id and bid, filled from id and bid in that order.
     */
    @GET("api/interaction")
    Observable<InteractLessonTemplate> getInteraction(@Query("_id") String id, @Query("bid") String bid);

    @GET("api/exam")
    Observable<MatchGameTemplate> getExam(@Query("bid") String bid, @Query("rid") String rid);


    /**
     * getSmsPasswordStatus and querySmsStatus are GETs with a Void result. The only outcome a
     * caller sees is completion or an error.
     */
    @GET("api/sms/password")
    Observable<Void> getSmsPasswordStatus(@Query("target") String target);


    @GET("api/sms")
    Observable<Void> querySmsStatus(@Query("target") String target);

    /**
     * The voice variants use the same target key as the text-message GETs above, on paths under
     * /api/voice.
     */
    @GET("/api/voice/sms/password")
    Observable<Void> sendVoiceSmsPassword(@Query("target") String target);

    @GET("/api/voice/sms")
    Observable<Void> sendVoiceSms(@Query("target") String target);

    // Shanyan login
    @POST("/api/shanyan/login")
    Observable<UserInfoTemplate> loginShanyan(@Body RequestBody body);

    @GET("/api/lessonreport")
    Observable<LessonReportTemplate> getLessonReport(@Query("bid") String bid, @Query("mc") String mc, @Query("ph") String ph);

    @GET("/api/lessons")
    Observable<LessonsTemplate> getLessons(@Query("lid") String lid, @Query("bid") String bid);

    @GET("/api/lesson/paid")
    Observable<LessonPaidTemplate> getLessonPaid(@Query("bid") String bid);

    /**
     * Three query keys. Any argument passed as null is left out of the URL instead of being sent
     * empty.
     */
    @GET("/api/lesson/roadmap")
    Observable<McTemplete> getLessonRoadmap(@Query("bid") String bid, @Query("typ") String typ, @Query("id") String id);

    @PUT("/api/check/meta")
    Observable<Void> putCheckMeta(@Body RequestBody body);

    @GET("/api/lessonreport/detail")
    Observable<LessonReportDetailTemplate> getLessonReportDetail(@Query("bid") String bid, @Query("typ") String typ, @Query("lv") String lv);

    @GET("/api/lesson/newreport")
    Observable<NewLessonReportTemplate> getNewLessonReport(@Query("bid") String bid, @Query("lid") String lid, @Query("subtaskid") String subtaskid);

    /**
     * Posting a lesson report returns GuavatarShareRewardTemplate, the same model
     * postSuperLessonReport returns.
     */
    @POST("/api/lesson/newreport")
    Observable<GuavatarShareRewardTemplate> postNewLessonReport(@Body RequestBody body);

    /**
     * The Java parameter postId is sent under the query key lv.
     */
    @GET("api/lesson/reviews")
    Observable<ReviewsTemplate> getLessonReviews(@Query("bid") String bid, @Query("lv") String postId);

    @GET("api/lottery")
    Observable<DuibaUrlTemplate> getLottery();

    /**
     * guadou is an int and is therefore always present. For example, channel "x", itemid "i", bid
     * null, couponid null and guadou 0 produce ?channel=x&itemid=i&guadou=0.
     */
    @GET("/api/pingpp/charge")
    Observable<PingPlusPlusChargeTemplete> getPingPPCharge(@Query("channel") String channel, @Query("itemid") String itemid, @Query("bid") String bid, @Query("couponid") String couponid, @Query("guadou") int guadou);

    /**
     * Same endpoint with only two keys. The Java parameter item is sent as itemid, so bid,
     * couponid and guadou are absent altogether.
     */
    @GET("/api/pingpp/charge")
    Observable<PingPlusPlusChargeTemplete> getPingPPChargeByItem(@Query("channel") String channel, @Query("itemid") String item);

    /**
     * Parses into the same CouponListTemplate as getCouponList, but is keyed by item and bid
     * rather than status and page.
     */
    @GET("/api/pingpp/coupon")
    Observable<CouponListTemplate> getPingPPCoupons(@Query("itemid") String itemid, @Query("bid") String bid);

    @GET("/api/coupon/list")
    Observable<CouponListTemplate> getCouponList(@Query("status") String status, @Query("page") int page, @Query("bid") String bid);

    @GET("/api/coupon/smart")
    Observable<CouponSmartTemplate> getSmartCoupon(@Query("bid") String bid);


    /**
     * The reply body, if any, is discarded because of the Void result.
     */
    @POST("api/pingpp/charge/result")
    Observable<Void> postChargeResult(@Body RequestBody body);


    // Events
    @PUT("api/events")
    Observable<Void> putEvents(@Body RequestBody body);
    /**
     * Bulk form of putEvents: the caller packs every event into the single RequestBody.
     */
    @PUT("api/events/bulk")
    Observable<Void> putEventsBulk(@Body RequestBody body);

    // Devices
    @GET("/api/users/devices")
    Observable<DevicesTemplete> getDevices();

    @POST("api/devices")
    Observable<Void> postDevice(@Body RequestBody body);

    /**
     * The device to remove travels as the deviceId query parameter. The reply is the generic
     * BaseTemplate wrapper holding a DeviceBean.
     */
    @DELETE("/api/users/devices")
    Observable<BaseTemplate<DeviceBean>> deleteDevice(@Query("deviceId") String deviceId);

    /**
     * getNativeGame, getGuavatarPackage and getGame all parse their responses into GameTemplete.
     */
    @GET("/api/game/native")
    Observable<GameTemplete> getNativeGame(@Query("id") String id);

    @GET("/api/guavatar/package")
    Observable<GameTemplete> getGuavatarPackage();

    @GET("/api/guavatar/meta")
    Observable<GuavatarMeta> getGuavatarMeta();

    @GET("api/game ")
    Observable<GameTemplete> getGame(@Query("id") String id);

    @GET("api/course/entry")
    Observable<CourseEntranceTemplete> getCourseEntry();

    /**
     * getCourseCategory further down calls this path with the same four parameters but parses a
     * CourseChannelModelTemplate.
     */
    @GET("api/course/entry/cat")
    Observable<CourseDetailTemplete> getCourseEntryByCategory(@Query("bid") String bid, @Query("channel") String channel,
                                                              @Query("page") int page, @Query("cat") String cat);


    @GET("api/storylesson/entry")
    Observable<QualityStoryLessonTemplete> getStoryLessonEntry();


    /**
     * Four methods share api/course/paidlist and each reads the list as a different model. The
     * first three forward course_cat as typ, while getRecommendCourses sends only page.
     */
    @GET("api/course/paidlist")
    Observable<InteractPaidTemplate> getInteractPaidCourses(@Query("page") int page, @Query("typ") String course_cat);

    @GET("api/course/paidlist")
    Observable<QualityStoryLessonTemplete> getQualityStoryCourses(@Query("page") int page, @Query("typ") String course_cat);

    @GET("api/course/paidlist")
    Observable<SystemCourseTemplate> getSystemCourses(@Query("page") int page, @Query("typ") String course_cat);

    @GET("api/course/paidlist")
    Observable<RecommendCourseTemplete> getRecommendCourses(@Query("page") int page);

    @GET("api/course/recommend")
    Observable<RecommendCourseTemplete> getRecommendCourse(@Query("bid") String bid);

    @GET("/api/course/showbundle")
    Observable<ShowBundleTemplate> getShowBundle(@Query("bid") String bid, @Query("typ") String typ);

    /**
     * bid and id together select the roadmap. The reply model comes from the module package rather
     * than the json templates.
     */
    @GET("/api/super/roadmap")
    Observable<SuperRoadMapItem> getSuperRoadmap(@Query("bid") String bid, @Query("id") String id);

    /**
     * putStoryOrder and getStoryOrder share a path and a model. The read is keyed by oid in the
     * query.
     */
    @PUT("api/pingpp/storylesson/order")
    Observable<StoryOrderTemplete> putStoryOrder(@Body RequestBody body);

    @POST("/api/roadmap/gift")
    Observable<PostBaseResult> postRoadmapGift(@Body RequestBody body);

    @GET("api/pingpp/storylesson/order")
    Observable<StoryOrderTemplete> getStoryOrder(@Query("oid") String oid);

    @POST("api/pingpp/storylesson/charge")
    Observable<PingPlusPlusChargeTemplete> postStoryLessonCharge(@Body RequestBody body);

    /**
     * Returns LessonProgressTemplate, the model also returned by updateLessonProgress,
     * postScLessonProgress, postScLessonProgress2 and submitProgress.
     */
    @POST("/api/lesson/singlelessonprogress")
    Observable<LessonProgressTemplate> postSingleLessonProgress(@Body RequestBody body);



    @GET("api/notifications")
    Observable<NotificationMessageTemplate> getNotifications(@Query("_id") String id);

    /**
     * The Java parameter roadmapId is sent under bid. getSpeak takes the same three keys on the
     * parent path api/speak.
     */
    @GET("api/speak/card")
    Observable<SpeakCardModelTemplete> getSpeakCard(@Query("rid") String rid, @Query("courseid") String courseId,
                                                    @Query("bid") String roadmapId);

    @GET("api/speak")
    Observable<SpeakModelTemplate> getSpeak(@Query("rid") String rid, @Query("courseid") String courseId,
                                            @Query("bid") String roadmapId);

    @GET("api/discover/channel")
    Observable<ForumSets> getChannelDiscover(@Query("channel") String channel, @Query("page") int page);


    /**
     * Same keys as getVideos minus bid.
     */
    @GET("api/videos/anonymous")
    Observable<VideoMetaDataTemplate> getAnonymousVideos(@Query("rid") String rid, @Query("channel") String channel);

    @GET("api/videos")
    Observable<VideoMetaDataTemplate> getVideos(@Query("bid") String roadmapId,
                                                @Query("rid") String rid,
                                                @Query("channel") String channel);

    /**
     * Same key mapping as getVideos, minus rid, on the list sub-path. Parses the set model.
     */
    @GET("api/videos/list")
    Observable<VideoDataSetsTemplate> getVideoList(@Query("bid") String roadmapId,
                                                   @Query("channel") String channel);
    // Audios
    @GET("api/audios")
    Observable<AudioDataTemplate> getAudios(@Query("bid") String roadmapId, @Query("rid") String rid, @Query("channel") String channel);

    /**
     * Same path as getAnonymousAudios. This method adds rid and parses a single AudioDataTemplate
     * instead of a set.
     */
    @GET("api/audios/anonymous")
    Observable<AudioDataTemplate> getAnonymousAudioItem(@Query("rid") String rid, @Query("channel") String channel);

    /**
     * Despite the get prefix this is a POST, and the batch is described entirely by the caller's
     * body.
     */
    @POST("api/audios/batch")
    Observable<AudioDataSetsTemplate> getAudiosBatch(@Body RequestBody body);

    @GET("api/audios/channel")
    Observable<AudioChannelTemplate> getAudioChannels();

    /**
     * Same path as getAudios but without rid, and parsed as the set model AudioDataSetsTemplate.
     */
    @GET("api/audios")
    Observable<AudioDataSetsTemplate> getAudioSets(@Query("bid") String roadmapId,
                                                   @Query("channel") String channel);

    @GET("api/audios/list")
    Observable<AudioDataSetsTemplate> getAudioList(@Query("bid") String roadmapId,
                                                   @Query("channel") String channel);

    @GET("api/audios/anonymous")
    Observable<AudioDataSetsTemplate> getAnonymousAudios(@Query("channel") String channel);

    /**
     * Favouriting and unfavouriting are separate PUT paths rather than one toggle, each with a
     * caller-built body.
     */
    @PUT("api/audios/fav")
    Observable<Void> favAudio(@Body RequestBody body);

    @PUT("api/audios/unfav")
    Observable<Void> unfavAudio(@Body RequestBody body);

    // Videos
    @PUT("api/videos/fav")
    Observable<Void> favVideo(@Body RequestBody body);

    @GET("api/videos/channel")
    Observable<VideoChannelTemplate> getVideoChannels();

    @PUT("api/videos/unfav")
    Observable<Void> unfavVideo(@Body RequestBody body);

    // Roadmap
    @GET("api/roadmap")
    Observable<BabyIntiationTemplete> getRoadmap(@Query("bid") String bid);

    /**
     * unlock is a String, so the flag goes out as text. Passing null for any of the four drops
     * that key.
     */
    @GET("api/roadmap/unit")
    Observable<UnitDataTemplate> getRoadmapUnit(@Query("bid") String bid, @Query("unitid") String unitId,
                                                @Query("courseid") String courseId, @Query("unlock") String unlock);

    /**
     * WeiKeEntity goes through the converter. The reply is the same UnitDataTemplate that
     * getRoadmapUnit and postUnitProgress return.
     */
    @POST("api/roadmap/weikestatus")
    Observable<UnitDataTemplate> postWeiKeStatus(@Body WeiKeEntity weiKeEntity);

    /**
     * ofst, start and end are longs and always sent, even as 0.
     */
    @GET("api/progress")
    Observable<MonthlyProgressTemplate> getMonthlyProgress(@Query("bid") String bid, @Query("ofst") long ofst,
                                                           @Query("start") long start, @Query("end") long end);

    // Discover
    @GET("api/discover/dailyposts")
    Observable<ForumSets> getDailyPosts(@Query("page") int page);

    /**
     * With encoded = true, ts is placed in the URL as given, so the caller must percent-encode it.
     * For example, 1%3A2 stays 1%3A2 instead of becoming 1%253A2, while a raw & would split the
     * query.
     */
    @GET("api/users/posts")
    Observable<ForumSets> getUserPosts(@Query(value = "ts", encoded = true) String ts, @Query("typ") String type, @Query("uid") String uid);

    @PUT("api/forums/posts")
    Observable<ForumNewlyCreateTemplate> putForumPost(@Body RequestBody body);

    /**
     * The Java parameter post_id is sent under the key _id.
     */
    @DELETE("api/forums/posts")
    Observable<Void> deleteForumPost(@Query("_id") String post_id);

    @PUT("api/forums/fav")
    Observable<Void> favForum(@Body RequestBody body);

    @PUT("api/forums/love")
    Observable<Void> loveForum(@Body RequestBody body);

    @PUT("api/forums/reply")
    Observable<ForumNewlyCreateTemplate> replyForum(@Body RequestBody body);

    /**
     * flr and inclusive are ints and always appear. sort and uid drop out when null.
     */
    @GET("api/forums/advposts")
    Observable<ForumDetailSets> getAdvPosts(@Query("_id") String _id,
                                            @Query("flr") int flr,
                                            @Query("inclusive") int inclusive,
                                            @Query("sort") String sort,
                                            @Query("uid") String uid);
    @GET("api/discover/channellist")
    Observable<HotSubjectTemplete> getChannelList(@Query("page") int page);

    @GET("api/discover")
    Observable<DailyDataTemplate> getDiscover(@Query("uid") String uid, @Query("bid") String bid);

    @GET("api/forums/boardlist")
    Observable<BoardListTemplate> getBoardList();

    /**
     * Only ts is pre-encoded. boardId is an int sent under boid on every call.
     */
    @GET("api/forums/boards")
    Observable<ForumSets> getForumBoards(@Query(value = "ts", encoded = true) String ts,
                                         @Query("boid") int boardId,
                                         @Query("typ") String type,
                                         @Query("tag") String tag);

    /**
     * type fills the path segment and is percent-encoded, so "a/b" is sent as a%2Fb in one
     * segment. key is pre-encoded like ts. The response stays an unparsed ResponseBody, which the
     * caller reads and closes.
     */
    @GET("api/{type}/search")
    Observable<ResponseBody> search(@Path("type") String type, @Query(value = "key", encoded = true) String key,
                                    @Query("_id") String id);

    @GET("api/globe/anonymous")
    Observable<GlobeTemplate> getAnonymousGlobe();
    /**
     * android_ver is an int, so it is always sent.
     */
    @GET("api/globe")
    Observable<GlobeTemplate> getGlobe(@Query("android_ch") String channel, @Query("android_ver") int version);
    /**
     * ofst is a String here, unlike the long ofst in getMonthlyProgress, and a null value omits
     * it.
     */
    @GET("api/users/anonymous")
    Observable<GlobeTemplate> getAnonymousUsers(@Query("bid") String bid, @Query("ofst") String ofst);

    /**
     * The Java parameter url_id is sent under the query key a.
     */
    @GET("api/es/url")
    Observable<YzData> getEsUrl(@Query("a") String url_id);

    @GET
    Call<ResponseBody> fetchUrl(@Url String url);

    @GET
    Observable<QiNiuTokenTemplate> fetchQiNiuToken(@Url String url);

    // HomeInfo
    @GET("/api/home")
    Observable<HomeTemplate> getHome(@Query("bid") String bid);

    /**
     * BaseTemplate is the generic wrapper used by many methods here. For this method its payload
     * type is CourseContents.
     */
    @GET("/api/lesson/details")
    Observable<BaseTemplate<CourseContents>> getLessonDetails(@Query("bid") String bid);

    @POST("/api/wechat/subscribe/msg")
    Observable<WechatSubscribeTemplete> subscribeWechatMsg(@Body RequestBody body);

    @GET("api/tvlogin/mobile")
    Observable<TVLoginModel> getTvLogin(@Query("code") String code);

    @GET("api/write")
    Observable<WriteTemplete> getWrite(@Query("rid") String rid);

    @POST("/{path}/stt")
    Observable<SpeechData> speechToText(@Path("path") String path, @Body RequestBody audio);

    @GET("api/pingpp/order")
    Observable<PingPPPayResult> getPingPPOrder(@Query("oid") String oid);

    @POST("api/storylesson/scan")
    Observable<ScanModelTemplete> scanStoryLesson(@Body RequestBody body);

    @POST("api/share/result")
    Observable<PostBaseResult> postShareResult(@Body RequestBody body);

    /**
     * getBundleGeneric and getBundleCourseIntro take the same id key and parse into the same
     * InteractLessonBundleTemplete.
     */
    @GET("/api/bundle/generic")
    Observable<InteractLessonBundleTemplete> getBundleGeneric(@Query("id") String id);

    @GET("/api/bundle/course/intro")
    Observable<InteractLessonBundleTemplete> getBundleCourseIntro(@Query("id") String id);

    /**
     * The Java parameter _id is sent under the key lessonid.
     */
    @GET("api/lesson/singlelesson")
    Observable<BaseTemplate<SingleLessonData>> getSingleLesson(@Query("bid") String bid, @Query("lessonid") String _id);

    @GET("api/item/intro")
    Observable<GoodsDetailTemplete> getGoodsIntro(@Query("itemid") String item_id, @Query("bid") String bid);

    /**
     * sub_task_id is sent as subtaskid. The response parses into the same SpeakCardModelTemplete
     * as getSpeakCard.
     */
    @GET("api/pronounce")
    Observable<SpeakCardModelTemplete> getPronounce(@Query("rid") String rid,
                                                    @Query("subtaskid") String sub_task_id, @Query("bid") String bid);

    @GET("/api/lesson/achievement")
    Observable<BaseTemplate<Achievement>> getAchievement(@Query("bid") String bidId);

    /**
     * Same BaseTemplate<GuaDouBundle> payload as getGuadouState, paged by an int that is always
     * sent.
     */
    @GET("/api/guadou/record")
    Observable<BaseTemplate<GuaDouBundle>> getGuadouRecord(@Query("page") int page);

    @GET("/api/youzan/accesstoken")
    Observable<YzTokenTemplate> getYouzanAccessToken();

    @POST("/api/global/log")
    Observable<Void> postGlobalLog(@Body RequestBody body);


    /**
     * POST and PUT on this path return different results: Void here, and OrderTemplete from
     * putWechatOrder.
     */
    @POST("/api/pingpp/wechat/order")
    Observable<Void> postWechatOrder(@Body RequestBody body);

    @PUT("/api/pingpp/wechat/order")
    Observable<OrderTemplete> putWechatOrder(@Body RequestBody body);

    @POST("/api/pingpp/realobject/address")
    Observable<Void> postRealObjectAddress(@Body RequestBody body);

    @POST("/api/pingpp/wechat/charge")
    Observable<PingPlusPlusChargeTemplete> postWechatCharge(@Body RequestBody body);

    @GET("/api/lesson/achievement/storybook")
    Observable<MineStoryBookTemplate> getStoryBookAchievement(@Query("bid") String bidId, @Query("page") int page);


    /**
     * The literal path matches REDEEM_PATH.
     */
    @POST("/api/lesson/redeem")
    Observable<RedeemTemplate> redeemLesson(@Body RequestBody body);

    /**
     * The literal path matches CLOCKIN_RECORD_PATH.
     */
    @POST("/api/clockin/record")
    Observable<ClockingRecordTemplete> postClockinRecord(@Body RequestBody body);

    /**
     * fields is sent as one String value under the fields key.
     */
    @GET("/api/guadou/state")
    Observable<BaseTemplate<GuaDouBundle>> getGuadouState(@Query("fields") String fields);

    @POST("/api/lesson/progress")
    Observable<LessonProgressTemplate> updateLessonProgress(@Body RequestBody body);
    @POST("/api/lesson/couponshare")
    Observable<Void> postCouponShare(@Body RequestBody body);

    @POST("/api/lotteryshare")
    Observable<Void> postLotteryShare(@Body RequestBody body);

    @POST("/api/track/event")
    Observable<Void> trackEvent(@Body RequestBody body);

    @POST("/api/pingpp/realobject/order")
    Observable<PostBaseResult> postRealObjectOrder(@Body RequestBody body);

    /**
     * page is an int and always present. bid drops out when null.
     */
    @GET("api/stories/list")
    Observable<ShelfContent> getStoriesList(@Query("bid") String bid, @Query("page") int page);

    @GET("api/stories")
    Observable<StoryResponse> getStory(@Query("_id") String _id);

    @GET("/api/stories/mystorybook")
    Observable<MineStoryBookTemplate> getMyStoryBook(@Query("bid") String bid, @Query("lessonid") String lessonId);

    @GET("/api/stories/storybook")
    Observable<PicBookTemplate> getPicBook(@Query("bid") String bid, @Query("storybookid") String storybookId);

    @GET("/api/course/curated")
    Observable<CourseRecommendTemplate> getCuratedCourses();

    /**
     * The key is lessonId in camel case, while getMyStoryBook and getSingleLesson use lessonid.
     * The server receives the exact spelling given.
     */
    @GET("/api/sc/lesson")
    Observable<BaseTemplate<CLesson>> getScLesson(@Query("bid") String bidId, @Query("lessonId") String lessonId, @Query("source") String source);

    /**
     * getScReport and getScLessonProgress send identical GETs to /api/sc/lesson/progress with the
     * same three keys. They differ only in the payload type inside BaseTemplate.
     */
    @GET("/api/sc/lesson/progress")
    Observable<BaseTemplate<CReport>> getScReport(
            @Query("bid") String bidId, @Query("lessonId") String lessonId, @Query("subLessonId") String subLessonId
    );


    /**
     * POSTs to the path the two GETs read. postScLessonProgress, in contrast, posts to
     * /api/super/lessonprogress.
     */
    @POST("/api/sc/lesson/progress")
    Observable<LessonProgressTemplate> postScLessonProgress2(@Body RequestBody body);

    @POST("/api/super/lessonprogress")
    Observable<LessonProgressTemplate> postScLessonProgress(@Body RequestBody body);
    @GET("/api/sc/lesson/progress")
    Observable<BaseTemplate<ScLessonProgressResult>> getScLessonProgress(
            @Query("bid") String bid, @Query("lessonId") String lessonId, @Query("subLessonId") String subLessonId
    );
    @GET("/api/super/review/lessondetail")
    Observable<BaseTemplate<UnitReviewData>> getSuperReviewLessonDetail(
            @Query("bid") String bidId, @Query("lid") String lid
    );
    /**
     * GET on the path postScLessonProgress posts to. Its keys are all lower case, lessonid and
     * sublessonid, unlike the sc endpoints.
     */
    @GET("/api/super/lessonprogress")
    Observable<SuperLessonProgressResult> getSuperLessonProgress(
            @Query("bid") String bid, @Query("lessonid") String lessonId, @Query("sublessonid") String subLessonId
    );
    @GET("/api/sc/album/list")
    Observable<AlbumTemplete> getAlbumList(@Query("page") int page);

    @GET("/api/sc/album")
    Observable<BaseTemplate<Album>> getAlbum(@Query("bid") String bidId, @Query("albumId") String albumId);

    @POST("/api/super/lessonreport")
    Observable<GuavatarShareRewardTemplate> postSuperLessonReport(@Body RequestBody body);

    @POST("/api/super/lesson/skip")
    Observable<SuperLessonSkipTemplate> skipSuperLesson(@Body RequestBody body);

    @GET("/api/super/preview/roadmap")
    Observable<BaseTemplate<PreviewCourse>> getSuperPreviewRoadmap(
            @Query("bid") String bidId, @Query("id") String id
    );

    /**
     * The lid key is filled from the parameter named id.
     */
    @GET("/api/super/lessondetail")
    Observable<SuperLessonTemplate> getSuperLessonDetail(@Query("lid") String id, @Query("bid") String bid);

    @GET("/api/super/admission/home")
    Observable<BaseTemplate<TestTemplate>> getAdmissionHome(@Query("bid") String bid);

    @GET("/api/super/admission/reports/list")
    Observable<BaseTemplate<ReportTemplate>> getAdmissionReports(@Query("bid") String bid);

    /**
     * The POST reply is wrapped in BaseTemplate around EntranceTestTemplate, a different payload
     * from the report list GET above.
     */
    @POST("/api/super/admission/reports")
    Observable<BaseTemplate<EntranceTestTemplate>> postAdmissionReport(@Body RequestBody body);

    /**
     * Returns a raw Gson JsonObject, so callers read fields by name with no model behind them. The
     * two switch methods below do the same.
     */
    @POST("/api/roadmap/share/status")
    Observable<JsonObject> postShareStatus(@Body RequestBody body);

    @POST("/api/super/roadmap/switch")
    Observable<JsonObject> switchSuperRoadmap(@Body RequestBody body);

    @POST("/api/lesson/roadmap/switch")
    Observable<JsonObject> switchLessonRoadmap(@Body RequestBody body);

    /**
     * This switch endpoint is relative to the base URL's path and parses into PostResult rather
     * than a JsonObject.
     */
    @POST("api/roadmap/switch")
    Observable<PostResult> switchRoadmap(@Body RequestBody body);

    @GET("api/flashcards/anonymous")
    Observable<FlashCardTemplate> getAnonymousFlashCards(@Query("rid") String rid);
    @GET("api/flashcards/channel")
    Observable<FlashCardChannelData> getFlashCardChannels();

    /**
     * submitProgress further down posts to this same path and reads the reply as
     * LessonProgressTemplate instead.
     */
    @POST("api/roadmap/unit/progress")
    Observable<UnitDataTemplate> postUnitProgress(@Body RequestBody body);

    // Forms the declared methods lack, under the names their callers use: a fixed query, no
    // query, another return type, or an endpoint with no declared method.
    @GET("api/users/tokens?typ=token")
    Observable<UserInfoTemplate> reAuth(@Query("p") String token, @Query("deviceId") String deviceId, @Query("u") String mobile);
    /**
     * Same PATCH as updatePassword, but the reply is parsed as UserInfoTemplate instead of being
     * discarded.
     */
    @PATCH("api/users/password")
    Observable<UserInfoTemplate> createPassword(@Body RequestBody body);
    /**
     * Same POST as postUnitProgress, with the reply parsed as LessonProgressTemplate rather than
     * UnitDataTemplate.
     */
    @POST("api/roadmap/unit/progress")
    Observable<LessonProgressTemplate> submitProgress(@Body RequestBody body);
    /**
     * Same four-key GET as getCourseEntryByCategory, parsed as CourseChannelModelTemplate.
     */
    @GET("api/course/entry/cat")
    Observable<CourseChannelModelTemplate> getCourseCategory(@Query("bid") String bid, @Query("channel") String channel,
                                                             @Query("page") int page, @Query("cat") String cat);

    // Parent groups (no declared endpoint; the group screens' own paths)
    @GET("api/groups")
    Observable<GroupInfoTemplate> getGroupInfo(@Query("uid") String uid, @Query("_id") String groupId);
    /**
     * createGroup uses PUT with a caller-built body, and modifyGroup uses PATCH with an entity.
     * Both reply with GroupInfoTemplate, the model getGroupInfo reads.
     */
    @PUT("api/groups")
    Observable<GroupInfoTemplate> createGroup(@Body RequestBody body);
    /**
     * ModifyGroupEntity is serialized by the converter rather than sent as raw bytes.
     */
    @PATCH("api/groups")
    Observable<GroupInfoTemplate> modifyGroup(@Body ModifyGroupEntity entity);
    /**
     * Member removal is a POST to a sub-path rather than a DELETE, so its parameters travel in the
     * body.
     */
    @POST("api/groups/members/remove")
    Observable<Void> deleteGroupMember(@Body RequestBody body);
    /**
     * Takes no parameters and parses into GroupAgeChTemplate.
     */
    @GET("api/groups/agechannels")
    Observable<GroupAgeChTemplate> getAgeChannels();

    // Orders (payment never completes here)
    @POST(PINGPP_CHARGE_PATH)
    Observable<PingPlusPlusChargeTemplete> requestChargeByPost(@Body RequestBody body);
}
