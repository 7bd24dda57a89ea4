/*
 * Base fragment for the story screens that takes the host activity as its close and story-opening
 * callbacks, sends clicks from registered views to one onClick that subclasses must supply, and
 * offers a one-shot first-layout hook. onAttach fills the two callback fields only when the
 * activity implements the matching interface. listenForGlobalLayout registers the fragment on one
 * view's tree observer. The next onGlobalLayout runs onDidLayOutFirstTime, then unregisters and
 * clears that view, so the hook fires once per call. The other helpers reach the host activity and
 * application or open a URL.
 */
package com.alvetro.niuwa.module.story.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.module.story.StoryBaseActivity;
import com.alvetro.niuwa.module.story.data.Analytics;
import com.alvetro.niuwa.module.story.data.internal.StoryInfo;
import com.alvetro.niuwa.module.story.helpers.CompatibilityHelper;

public abstract class ReadBaseFragment extends Fragment implements View.OnClickListener,
    ViewTreeObserver.OnGlobalLayoutListener {
  /**
   * Holds the view whose layout is awaited. It is non-null only between listenForGlobalLayout and
   * the next onGlobalLayout.
   */
  private View mGlobalLayoutListenView;
  /**
   * Both callbacks are set in onAttach and stay null when the host activity does not implement the
   * interface, so subclasses must null-check them before calling.
   */
  protected StoryOpener mStoryOpener;
  protected OnCloseTouchedListener mCloseTouchedListener;

  public interface OnCloseTouchedListener {
    public void onCloseTouched(Fragment fromFragment);
  }

  public interface StoryOpener {
    public void openStory(StoryInfo storyInfo, Analytics.StorySelectLocation selectLocation,
                          String updateTypeStoryId);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    if (activity instanceof OnCloseTouchedListener) {
      mCloseTouchedListener = (OnCloseTouchedListener)activity;
    }
    if (activity instanceof StoryOpener) {
      mStoryOpener = (StoryOpener)activity;
    }
  }

  /**
   * Accepts one pending view at a time. Passing the same view again does nothing, and passing a
   * different view while one is still pending throws. After onGlobalLayout has fired, any view may
   * be passed again.
   */
  protected void listenForGlobalLayout(View viewToListenTo) {
    if (mGlobalLayoutListenView == viewToListenTo) {
      return;
    }
    if (mGlobalLayoutListenView != null) {
      throw new RuntimeException("listenForGlobalLayout was already called on another view");
    }
    mGlobalLayoutListenView = viewToListenTo;
    mGlobalLayoutListenView.getViewTreeObserver().addOnGlobalLayoutListener(this);
  }

  /**
   * Called automatically the first time onGlobalLayout is called after listenForGlobalLayout
   * was called with the view it was called with.
   */
  protected void onDidLayOutFirstTime() {
    // no-op by default
  }

  /**
   * Final, so the one-shot behaviour cannot be overridden. The subclass hook runs first, then the
   * listener is removed and the field cleared, so later layout passes do not call back.
   */
  @Override
  public final void onGlobalLayout() {
    onDidLayOutFirstTime();

    if (mGlobalLayoutListenView == null) {
      throw new RuntimeException("onGlobalLayout() was called even though mGlobalLayoutListenView" +
          " is unset.");
    }

    CompatibilityHelper.removeGlobalLayoutListener(this, mGlobalLayoutListenView);
    mGlobalLayoutListenView = null;
  }

  /**
   * Every view registered with makeThisOnClickListener sends its clicks here. A subclass that
   * registers views must override this without calling super, or each click throws.
   */
  @Override
  public void onClick(View view) {
    throw new RuntimeException(
        "Must override FarFariaFragment.onClick (and don't call super.onClick in the override" +
            " method!)");
  }

  /**
   * Convenience wrapper for rootView.findViewById, with a nice, strict exception-throwing
   * mechanism and makeThisOnClickListener.
   */
  protected void makeThisOnClickListener(ViewGroup rootView, int id, boolean strict) {
    View view = rootView.findViewById(id);
    // With strict false a missing id is silently skipped. With strict true it throws and names the
    // id.
    if (view == null) {
      if (strict) {
        throw new RuntimeException("View does not exist. Id: " + id);
      } else {
        return;
      }
    }
    makeThisOnClickListener(view, strict);
  }

  /**
   * Strict by default, so a wrong id fails at once instead of leaving a dead button.
   */
  protected void makeThisOnClickListener(ViewGroup rootView, int id) {
    makeThisOnClickListener(rootView, id, true);
  }

  protected void makeThisOnClickListener(View view, boolean strict) {
    if (view == null) {
      if (strict) {
        throw new RuntimeException("Null view passed to makeThisOnClickListener.");
      } else {
        return;
      }
    }
    view.setOnClickListener(this);
  }

  protected void makeThisOnClickListener(View view) {
    makeThisOnClickListener(view, true);
  }

  protected void hideView(View view) {
    if (view != null) {
      view.setVisibility(View.GONE);
    }
  }

  @Nullable
  protected MyApplication getMyApplication() {
    // Returns null while the fragment is detached. When attached, the cast assumes the app's
    // Application class is MyApplication.
    Activity activity = getActivity();
    return activity != null ? (MyApplication) activity.getApplication() : null;
  }

  @Nullable
  protected StoryBaseActivity getReaderBaseActivity() {
    // Null when detached. The cast throws ClassCastException if the host is any other activity
    // type.
    return (StoryBaseActivity)getActivity();
  }

  /**
   * Requires an attached fragment, since getActivity() is used without a check. startActivity
   * throws ActivityNotFoundException when no app handles the URL.
   */
  protected void goToUrl(String url) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(url));
    getActivity().startActivity(intent);
  }
}
