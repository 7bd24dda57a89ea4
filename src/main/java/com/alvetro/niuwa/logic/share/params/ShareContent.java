/*
 * A mutable holder of share data. A caller fills it through chained setters and hands it to
 * SharePlatform.setContent. The platform classes read it when share() runs. contentType picks the
 * share type and how text is built. Whether url is empty chooses between a generated preview link
 * and the caller's own link. The wx fields feed WeChat mini-program shares. itemId, variant,
 * channel, detail, scene, contentId, reportTag and reportSource are passed to ShareReporter by
 * trackShare. Nothing is validated: unset int fields stay 0 and unset strings stay null.
 */
package com.alvetro.niuwa.logic.share.params;

public class ShareContent {


    private String wxPath;
    /**
     * Read only when the share type resolves to 11, which comes from contentType 15.
     */
    private int wxMiniProgramType;
    private String wxUserName;
    private String itemId;
    /**
     * Drives SharePlatform: 2 gives share type 6, 14 and 16 give 2, and 15 gives 11 and also skips
     * the thumbnail rewrite; any other value, including the default 0, gives 4.
     */
    private int contentType;
    /**
     * Used only when url is non-empty; otherwise defaultImageUrl is taken instead.
     */
    private String imageUrl;
    private String title;
    /**
     * Becomes the share text when url is set, and for content types -1, 6 and 9, where 6 and 9 are
     * cut to 60 chars; WeiboShare sends it as text directly.
     */
    private String summary;
    private String detail;
    private String extraInfo;
    private String defaultImageUrl;
    /**
     * A null or empty value makes SharePlatform build a preview link from contentType, itemId and
     * contentId, and also switches the text and image to the generated ones.
     */
    private String url;
    /**
     * Passed as the last argument to ShareTextFactory.buildShareText and to the share reporter.
     */
    private int variant;
    /**
     * MomentsImageShare, for share type 2, treats a value containing "http" as a remote URL and
     * anything else as a local file path.
     */
    private String imagePath;
    private String contentId;
    private String channel;
    private String scene;
    /**
     * MomentsShare maps 1 to 4 to distinct Source labels; any other value sends no Source.
     */
    private int sourceType;
    private boolean wxWithShareTicket;
    private String reportTag;
    private String reportSource;

    public String getReportSource() {
        return reportSource;
    }

    /**
     * Each setter returns this, so calls chain, e.g. new ShareContent().setTitle(t).setUrl(u).
     */
    public ShareContent setReportSource(String reportSource) {
        this.reportSource = reportSource;
        return this;
    }

    public String getReportTag() {
        return reportTag;
    }

    public ShareContent setReportTag(String reportTag) {
        this.reportTag = reportTag;
        return this;
    }


    public boolean isWxWithShareTicket() {
        return wxWithShareTicket;
    }

    public ShareContent setWxWithShareTicket(boolean wxWithShareTicket) {
        this.wxWithShareTicket = wxWithShareTicket;
        return this;
    }

    public int getWxMiniProgramType() {
        return wxMiniProgramType;
    }

    public ShareContent setWxMiniProgramType(int wxMiniProgramType) {
        this.wxMiniProgramType = wxMiniProgramType;
        return this;
    }

    public String getWxUserName() {
        return wxUserName;
    }

    public ShareContent setWxUserName(String wxUserName) {
        this.wxUserName = wxUserName;
        return this;
    }

    public String getWxPath() {
        return wxPath;
    }

    public ShareContent setWxPath(String wxPath) {
        this.wxPath = wxPath;
        return this;
    }

    public String getImagePath() {
        return imagePath;
    }

    public ShareContent setImagePath(String imagePath) {
        this.imagePath = imagePath;
        return this;
    }

    public String getContentId() {
        return contentId;
    }

    public ShareContent setContentId(String contentId) {
        this.contentId = contentId;
        return this;
    }


    public String getScene() {
        return scene;
    }

    public ShareContent setScene(String scene) {
        this.scene = scene;
        return this;
    }

    public int getSourceType() {
        return sourceType;
    }

    public ShareContent setSourceType(int sourceType) {
        this.sourceType = sourceType;
        return this;
    }

    public String getChannel() {
        return channel;
    }

    public ShareContent setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public String getDetail() {
        return detail;
    }

    public ShareContent setDetail(String detail) {
        this.detail = detail;
        return this;
    }

    public int getVariant() {
        return variant;
    }

    public ShareContent setVariant(int variant) {
        this.variant = variant;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public ShareContent setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getSummary() {
        return summary;
    }

    public ShareContent setSummary(String summary) {
        this.summary = summary;
        return this;
    }

    public String getDefaultImageUrl() {
        return defaultImageUrl;
    }

    public ShareContent setDefaultImageUrl(String defaultImageUrl) {
        this.defaultImageUrl = defaultImageUrl;
        return this;
    }

    public String getItemId() {
        return itemId;
    }

    public ShareContent setItemId(String itemId) {
        this.itemId = itemId;
        return this;
    }

    public int getContentType() {
        return contentType;
    }

    public ShareContent setContentType(int contentType) {
        this.contentType = contentType;
        return this;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public ShareContent setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public ShareContent setUrl(String url) {
        this.url = url;
        return this;
    }


    public String getImageUrl() {
        return imageUrl;
    }

    public ShareContent setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }
}
