package com.alvetro.niuwa.logic.network.json;

/**
 * What a share pop-up shows and shares: the shared page (title, summary, picture, link, ids for
 * the share record) and the pop-up's look (top picture, texts, colours and button styles as
 * resource ids, 0 for the default).
 */
public class ShareInfoTemplete {
    public String mTitle;
    public String mAbstract;
    public String mThumbUrl;
    public String mShareUrl;
    public String mPid;
    public int mType;
    public String mCat;
    public String mAge;
    public String mSource;
    public int mShareType;

    public String title;
    public String subTitle;
    public String topImgUrl;
    public int topImgIcon;
    public int topImgIconPlaceHolder;
    public float mRatio;
    public String mSignleBtnTxtStr;
    public int mTitleTxtColor;
    public int mShareBtnTxtColor;
    public int mShareBtnStyle;
    public int mWeiXinIcon;
    public int bottomStyle;
}
