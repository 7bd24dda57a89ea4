package com.alvetro.niuwa.module.babyintiation.helper;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.util.RxUtils;
import com.alvetro.niuwa.logic.imageoptions.ImageOptionsProvider;
import com.alvetro.niuwa.logic.login.UserManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Preload Helper
 *
 */
public class PreloadHelper {
    private static final String TAG = PreloadHelper.class.getSimpleName();

    /**
     * Holder idiom: the JVM initializes InstanceHolder on the first getInstance call, so the
     * helper and its image size are built once, lazily, without explicit locking.
     */
    private static class InstanceHolder {
        static PreloadHelper instance = new PreloadHelper();
    }

    public static PreloadHelper getInstance() {
        return InstanceHolder.instance;
    }

    private PreloadHelper() {
        initialize();
    }

    /**
     * Collects the preload subscriptions so shutDown can unsubscribe them together; clear leaves
     * the composite usable for a later startPreLoad.
     */
    protected final CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    /**
     * Height over width of the preload target; for example, a 1080 px wide screen gives 1080 ×
     * 0.4375 = 472.5, truncated to 472 px.
     */
    public static final float HEIGHT_WIDTH_RATIO = 0.4375f;
    private ImageSize imageSize;
    int width, height;

    private void initialize() {
        RxUtils.getOrCreateCompositeSubscription(mCompositeSubscription);
        calculateSize();
    }

    private void calculateSize() {
        width = DeviceUtil.getScreenWidth();
        height = (int) (width * HEIGHT_WIDTH_RATIO);
        // The guard keeps the first ImageSize, while width and height are overwritten if this runs
        // again.
        if (imageSize == null) {
            imageSize = new ImageSize(width, height);
        }
    }

    public void shutDown () {
        mCompositeSubscription.clear();
    }

    /**
     * Resource ids of 70 templates, used when the user is not flagged as one to two; index 0 holds
     * template 01.
     */
    private static int [] sBgImgsInt = {
        R.drawable.map_template_01, R.drawable.map_template_02, R.drawable.map_template_03,
        R.drawable.map_template_04,  R.drawable.map_template_05,  R.drawable.map_template_06,
        R.drawable.map_template_07,  R.drawable.map_template_08,  R.drawable.map_template_09,
        R.drawable.map_template_10, R.drawable.map_template_11,  R.drawable.map_template_12,
        R.drawable.map_template_13,  R.drawable.map_template_14,  R.drawable.map_template_15,
        R.drawable.map_template_16, R.drawable.map_template_17,  R.drawable.map_template_18,
        R.drawable.map_template_19,  R.drawable.map_template_20,  R.drawable.map_template_21,
        R.drawable.map_template_22, R.drawable.map_template_23,  R.drawable.map_template_24,
        R.drawable.map_template_25,  R.drawable.map_template_26,  R.drawable.map_template_27,
        R.drawable.map_template_28, R.drawable.map_template_29,  R.drawable.map_template_30,
        R.drawable.map_template_31,  R.drawable.map_template_32,  R.drawable.map_template_33,
        R.drawable.map_template_34, R.drawable.map_template_35,  R.drawable.map_template_36,
        R.drawable.map_template_37,  R.drawable.map_template_38,  R.drawable.map_template_39,
        R.drawable.map_template_40, R.drawable.map_template_41,  R.drawable.map_template_42,
        R.drawable.map_template_43,  R.drawable.map_template_44,  R.drawable.map_template_45,
        R.drawable.map_template_46, R.drawable.map_template_47,  R.drawable.map_template_48,
        R.drawable.map_template_49,  R.drawable.map_template_50,  R.drawable.map_template_51,
        R.drawable.map_template_52, R.drawable.map_template_53,  R.drawable.map_template_54,
        R.drawable.map_template_55,  R.drawable.map_template_56,  R.drawable.map_template_57,
        R.drawable.map_template_58, R.drawable.map_template_59,  R.drawable.map_template_60,
        R.drawable.map_template_61, R.drawable.map_template_62,  R.drawable.map_template_63,
        R.drawable.map_template_64, R.drawable.map_template_65,  R.drawable.map_template_66,
        R.drawable.map_template_67,  R.drawable.map_template_68,  R.drawable.map_template_69,
        R.drawable.map_template_70 };

    /**
     * Resource ids of 53 backgrounds, used when isAgeOneToTwo is true.
     */
    private static int [] anotherBgImgsInt = {
        R.drawable.map_a_01,R.drawable.map_a_02,R.drawable.map_a_03,R.drawable.map_a_04,
        R.drawable.map_a_05, R.drawable.map_a_06,R.drawable.map_a_07,R.drawable.map_a_08,
        R.drawable.map_a_09,R.drawable.map_a_10,R.drawable.map_a_11,R.drawable.map_a_12,
        R.drawable.map_a_13, R.drawable.map_a_14,R.drawable.map_a_15,R.drawable.map_a_16,
        R.drawable.map_a_17,R.drawable.map_a_18,R.drawable.map_a_19,R.drawable.map_a_20,
        R.drawable.map_a_21, R.drawable.map_a_22,R.drawable.map_a_23,R.drawable.map_a_24,
        R.drawable.map_a_25,R.drawable.map_a_26,R.drawable.map_a_27,R.drawable.map_a_28,
        R.drawable.map_a_29, R.drawable.map_a_30,R.drawable.map_a_31,R.drawable.map_a_32,
        R.drawable.map_a_33,R.drawable.map_a_34,R.drawable.map_a_35,R.drawable.map_a_36,
        R.drawable.map_a_37, R.drawable.map_a_38,R.drawable.map_a_39,R.drawable.map_a_40,
        R.drawable.map_a_41, R.drawable.map_a_42,R.drawable.map_a_43,R.drawable.map_a_44,
        R.drawable.map_a_45,R.drawable.map_a_46,R.drawable.map_a_47,R.drawable.map_a_48,
        R.drawable.map_a_49,R.drawable.map_a_50,R.drawable.map_a_51,R.drawable.map_a_52,
        R.drawable.map_a_53
    };

    /**
     * The list is picked by the age flag at call time, so the valid index range is 0–52 or 0–69;
     * anything outside it throws ArrayIndexOutOfBoundsException.
     */
    public int getResIdByIndex(final int index) {
        if(UserManager.getInstance().isAgeOneToTwo()) {
            return anotherBgImgsInt[index];
        } else {
            return sBgImgsInt[index];
        }
    }

    /**
     * With subscribeOn(io), both the emission and the subscriber's loadImage calls run off the
     * main thread; adding the subscription lets shutDown stop the remaining items.
     */
    public void startPreLoad() {
        mCompositeSubscription.add(getObservable()
                .subscribeOn(Schedulers.io())
                .subscribe(getObserver()));
    }

    /**
     * Boxed copy of the currently chosen id list, rebuilt on every getObservable call.
     */
    private List<Integer> array;

    private Observable getObservable() {
        if(UserManager.getInstance().isAgeOneToTwo()) {
            // ArrayUtils.toObject boxes int[] into Integer[], so Arrays.asList yields a
            // List<Integer> that Observable.from emits one id at a time.
            array = Arrays.asList(ArrayUtils.toObject(anotherBgImgsInt));
        } else {
            array = Arrays.asList(ArrayUtils.toObject(sBgImgsInt));
        }

       return Observable.from(array).map(new Func1<Integer, String>() {

            @Override
            public String call(Integer integer) {
                String url = null;
                // A zero id maps to a null URL, which is still passed on to onNext.
                if(integer != 0) {
                    JlglLog.logDebug(TAG, "integer != 0, and return.");
                    url = "drawable://" + integer;
                }
                return url;
            }
        });
    }

    private Subscriber<String> getObserver() {
        return new Subscriber<String>() {

            @Override
            public void onCompleted() {
                JlglLog.logWarn(TAG, "onCompleted.");
            }

            @Override
            public void onError(Throwable e) {
                JlglLog.logWarnWithThrowable(TAG, "onError.", e);
            }

            @Override
            public void onNext(String url) {
                JlglLog.logDebug(TAG, "onNext url = %s", url);
                // With a null listener nothing here receives the bitmap, so the only effect is
                // whatever caching the shared display options enable; the ImageSize lets the
                // loader decode near screen size instead of full resolution.
                ImageLoader.getInstance().loadImage(url, imageSize, ImageOptionsProvider.getInstance().getDisplayImageOptions(), null);
            }
        };
    }
}
