/*
 * Shows a purchase bar for a bundle, with a title, content text, an image and a purchase button
 * whose click routes to the bundle's url. The layout is picked once, at construction, from the
 * purchaseType attribute. show() then fills the views from an IxBundle, or hides the bar when
 * given null. The bar consumes every touch, so nothing beneath it receives taps.
 */
package com.alvetro.niuwa.module.interact.course.bundle;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.logic.network.json.IxBundle;

import rx.functions.Action1;

public class InteractBundlePurchaseView extends RelativeLayout {

    /**
     * Fixed for the life of the view; any non-zero value selects the SKU layout instead.
     */
    private final int purchaseType;

    private TextView mPurchase;
    private TextView mContent;
    private TextView mTitle;
    private ImageView mImage;

    /**
     * Last bundle passed to show(). The purchase click reads its url at click time, and does
     * nothing until a bundle has been set.
     */
    private IxBundle mIxBundle;

    public InteractBundlePurchaseView(Context context) {
        this(context, null);
    }

    public InteractBundlePurchaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InteractBundlePurchaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PurchaseView);
        // PurchaseView's purchaseType picks the layout. When it is unset it reads 0, which
        // gives the interact layout.
        purchaseType = typedArray.getInteger(R.styleable.PurchaseView_purchaseType, 0);

        typedArray.recycle();
        initView(context);
    }

    private void initView(Context context) {
        // Together with onTouchEvent returning true, this makes the bar take touches instead of
        // letting them fall through.
        setClickable(true);
        if(purchaseType == 0) {
            View.inflate(context, R.layout.layout_interact_bundle_purchase, this);
        } else {
            View.inflate(context, R.layout.layout_sku_bundle_purchase, this);
        }
        // Both layouts are expected to define these four ids, since show() writes to each view
        // without a null check.
        mPurchase = findViewById(R.id.purchase);
        mTitle = findViewById(R.id.title);
        mContent = findViewById(R.id.content);
        mImage = findViewById(R.id.image);
        // The bundle is read when the click happens, so a later show() changes where the button
        // routes.
        ClickManager.bindClick(mPurchase, new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                if (mIxBundle != null) {
                    UrlRouter.route(getContext(), mIxBundle.url);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch, so taps on empty parts of the bar never reach views underneath.
        return true;
    }

    public void show(IxBundle ixBundle) {
        if (ixBundle != null) {
            mIxBundle = ixBundle;
            setVisibility(VISIBLE);
            mPurchase.setText(mIxBundle.button);
            mContent.setText(mIxBundle.content);
            mTitle.setText(mIxBundle.title);
            Glide.with(getContext()).load(mIxBundle.img).dontAnimate().into(mImage);
        } else {
            // INVISIBLE keeps the bar's space in the layout. mIxBundle keeps its previous value,
            // so the button still routes there if the bar is shown again.
            setVisibility(INVISIBLE);
        }
    }
}
