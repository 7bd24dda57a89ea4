/*
 * Base class for each share target. A subclass sets platform and shareParams in its constructor; a
 * caller sets content and a listener, then calls share(). share() runs prepareParams, which
 * resolves shareType from the content type, lets prepareContent fill url, text, title, summary and
 * the image fields, and then rewrites the image url into a thumbnail. Subclasses call
 * super.share() first and then copy these fields into shareParams. trackShare sends the content to
 * ShareReporter, and unlockUnit posts the current baby id to the server; both are separate from
 * share().
 */
package com.alvetro.niuwa.logic.share.platform;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.google.gson.JsonObject;
import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.json.UnitUnlockEntity;
import com.alvetro.niuwa.logic.network.request.RequestBodies;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.CourseEvent;
import com.alvetro.niuwa.logic.share.ShareTextFactory;
import com.alvetro.niuwa.logic.share.ShareUrlBuilder;
import com.alvetro.niuwa.logic.share.params.ShareContent;
import com.alvetro.niuwa.logic.share.report.ShareReporter;

import okhttp3.RequestBody;

import rx.schedulers.Schedulers;

public abstract class SharePlatform {

    protected String text;
    protected String url;
    /**
     * One of 2, 4, 6 or 11, set by resolveShareType on every share().
     */
    protected int shareType;
    protected String imageUrl;
    protected String imagePath;
    protected String summary;
    protected Platform platform;
    protected Platform.ShareParams shareParams;
    protected ShareContent content;
    protected String title;

    public ShareContent getContent() {
        return content;
    }

    /**
     * Must be set before share() or trackShare, which read it without a null check.
     */
    public SharePlatform setContent(ShareContent content) {
        this.content = content;
        return this;
    }



    // Maps the content type to a ShareSDK share type (11: WeChat mini program)
    protected void resolveShareType() {
        // The default 4 also covers content types not listed below, e.g. -1, 6 or 10.
        shareType = 4;
        switch (content.getContentType()) {
            case 0:
            case 1:
            case 3:
            case 4:
            case 5:
            case 7:
            case 8:
            case 9:
                shareType = 4;
                break;
            case 2:
                shareType = 6;
                break;
            case 14:
            case 16:
                shareType = 2;
                break;
            case 15:
                shareType = 11;
                break;
            default:
                break;
        }
    }

    protected void prepareParams() {
        resolveShareType();
        prepareContent();
        // Must run after prepareContent, because it rewrites the imageUrl set there.
        applyThumbnail();
    }

    protected void prepareContent() {
        // Without a caller url, the default image, a preview link built from the type and ids, and
        // generated text are used; otherwise the caller's url, image and summary are taken as they
        // are.
        if (TextUtils.isEmpty(content.getUrl())) {
            imageUrl = content.getDefaultImageUrl();
            url = ShareUrlBuilder.buildPreviewUrl(content.getContentType(), content.getItemId(), content.getContentId());
            text = buildText();
        } else {
            imageUrl = content.getImageUrl();
            url = content.getUrl();
            text = content.getSummary();

        }
        // Runs after url is set, because types 6 and 12 feed url into the generated title.
        title = buildTitle();
        summary = content.getSummary();
        imagePath = content.getImagePath();
    }

    private String buildText() {
        // Type -1 returns the summary, or "" when it is null. Types 6 and 9 return at most the
        // first 60 chars of the summary, so a 75-char summary keeps chars 0 to 59. Other types go
        // to ShareTextFactory with the url just built.
        switch (content.getContentType()) {
            case -1:
                return content.getSummary() != null ? content.getSummary() : "";
            case 6:
            case 9:
                String msg = content.getSummary();
                if (TextUtils.isEmpty(msg)) return "";
                if (msg.length() > 60) {
                    return msg.substring(0, 60);
                }
                return msg;
            default:
                return ShareTextFactory.buildShareText(content.getTitle(), content.getSummary(), url, content.getContentType(), content.getVariant());
        }
    }

    private String buildTitle() {
        // The nickname is fetched for every type but used only by type 8.
        String babyName = UserManager.getInstance().getBabyNickname();
        switch (content.getContentType()) {
            case 8:
                return String.format("我和%s读完英语绘本%s!", babyName, content.getTitle());
            case 6:
            case 12:
                return ShareTextFactory.buildShareText(content.getTitle(), content.getSummary(), url, content.getContentType(), content.getVariant());
            default:
                return content.getTitle();
        }

    }

    protected void applyThumbnail() {
        // Type 15 resolves to share type 11, so its image url is left untouched.
        if (content != null && content.getContentType() == 15) {
            return;
        }

        // Only matching urls are rewritten to request a 100x100 thumbnail. The parameter is
        // appended after "?", or after "&" when the url already has a query. An existing size,
        // such as 300x200, is replaced with 100x100.
        if (!TextUtils.isEmpty(imageUrl) && imageUrl.contains("qiniu")) {
            if (!TextUtils.isEmpty(imageUrl) && imageUrl.contains("qiniu")) {
                if (imageUrl.indexOf("imageMogr2/thumbnail/") == -1) {
                    imageUrl += (imageUrl.contains("?") ? ("&imageMogr2/thumbnail/" + 100 + "x" + 100) : ("?imageMogr2/thumbnail/" + 100 + "x" + 100));
                } else {
                    imageUrl = imageUrl.replaceAll("imageMogr2/thumbnail/[0-9]+x[0-9]+", "imageMogr2/thumbnail/" + 100 + "x" + 100);
                }

            }
        }
    }

    /**
     * Only prepares fields; subclasses call this first and then send shareParams.
     */
    public void share() {
        prepareParams();
    }

    public abstract SharePlatform setListener(PlatformActionListener listener);


    protected void setImage() {
        // With no image url, the bundled logo bitmap is decoded from resources, so the share still
        // carries an image.
        if (TextUtils.isEmpty(imageUrl)) {
            Bitmap logoBitmap = BitmapFactory.decodeResource(MyApplication.getContext().getResources(), R.drawable.shared_logo);
            shareParams.setImageData(logoBitmap);
        } else {
            shareParams.setImageUrl(imageUrl);
        }
    }

    public void trackShare() {
        ShareReporter.reportShareComplete(content.getItemId(), content.getContentType(), content.getVariant(), content.getChannel(),
                content.getDetail(), content.getTitle(), content.getScene(), content.getContentId(), content.getReportTag(), content.getReportSource());
    }

    public void unlockUnit() {
        UserManager userManager = UserManager.getInstance();
        String bid = userManager.getCurrentBabyId();
        // Returns without a request when no current baby is selected.
        if (TextUtils.isEmpty(bid)) return;
        // Held only locally; onNext unsubscribes it after the first reply.
        final rx.subscriptions.CompositeSubscription subscription = new rx.subscriptions.CompositeSubscription();
        UnitUnlockEntity entity = new UnitUnlockEntity(bid);
        String json = JsonUtil.toJson(entity);
        RequestBody body = RequestBodies.createJsonBody(json);
        subscription.add(ApiClient.getInstance()
                .getApiService()
                .postShareStatus(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<JsonObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        JlglLog.logDebug("SharePlatFormBase", e.toString());
                    }

                    @Override
                    public void onNext(JsonObject o) {
                        // CourseEvent 4130 is posted only on a reply; errors are just logged.
                        subscription.unsubscribe();
                        EventBus.getInstance().post(new CourseEvent(4130));
                    }

                }));

    }
}
