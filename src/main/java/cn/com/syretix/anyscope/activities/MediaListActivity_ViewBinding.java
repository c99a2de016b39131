/*
 * Binds a MediaListActivity's views, click handlers and resources, then releases them on unbind.
 * The constructor finds each required view under a source view, casts it into the activity's
 * fields, and attaches debounced click listeners that forward to the activity's onClick. The list
 * gets an item-click listener that forwards to onItemClick, and drawables and strings are then
 * loaded from the source's context. The raw views are also kept in private fields so that unbind
 * can detach those listeners. Unbind may run once: it clears the target, and a second call throws
 * IllegalStateException.
 */
package cn.com.syretix.anyscope.activities;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.syretix.anyscope.R;

public class MediaListActivity_ViewBinding implements Unbinder {
  private MediaListActivity target;

  private View view2131296560;

  private View view2131296565;

  private View view2131296564;

  private View view2131296561;

  private View view2131296563;

  @UiThread
  public MediaListActivity_ViewBinding(MediaListActivity target) {
    // Uses the window's decor view as the lookup root, so each required id must exist somewhere in
    // the activity's content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MediaListActivity_ViewBinding(
          final MediaListActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent, and the description string names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.media_back_button, "field 'mBackButton' and method 'onClick'");
    target.mBackButton = Utils.castView(view, R.id.media_back_button, "field 'mBackButton'", ImageButton.class);
    // Keeps the raw view so unbind can still clear its listener after the activity's field has
    // been nulled.
    view2131296560 = view;
    // A debouncing listener drops clicks that arrive in quick succession, so a double tap reaches
    // onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All four buttons share one onClick, which has to tell them apart by the view passed in.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.media_select_button, "field 'mSelectButton' and method 'onClick'");
    target.mSelectButton = Utils.castView(view, R.id.media_select_button, "field 'mSelectButton'", ImageButton.class);
    view2131296565 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.media_select_all_button, "field 'mSelectAllButton' and method 'onClick'");
    target.mSelectAllButton = Utils.castView(view, R.id.media_select_all_button, "field 'mSelectAllButton'", ImageButton.class);
    view2131296564 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.media_delete_button, "field 'mDeleteButton' and method 'onClick'");
    target.mDeleteButton = Utils.castView(view, R.id.media_delete_button, "field 'mDeleteButton'", ImageButton.class);
    view2131296561 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // This text view gets no listener, so no raw view reference is kept for it.
    target.mSelectionTextView = Utils.findRequiredViewAsType(source, R.id.media_selection_textView, "field 'mSelectionTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.media_list_listView, "field 'mMediaListView' and method 'onItemClick'");
    target.mMediaListView = Utils.castView(view, R.id.media_list_listView, "field 'mMediaListView'", ListView.class);
    view2131296563 = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // Position and row id are forwarded unchanged to the activity.
        target.onItemClick(p0, p1, p2, p3);
      }
    });
    target.listEmptyTextView = Utils.findRequiredViewAsType(source, R.id.media_list_empty_textView, "field 'listEmptyTextView'", TextView.class);
    // Drawables and strings are resolved from the source view's context rather than the target
    // directly.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.selectAllNormalDrawble = ContextCompat.getDrawable(context, R.mipmap.media_selectall);
    target.selectAllHighlightDrawble = ContextCompat.getDrawable(context, R.mipmap.media_selectall_h);
    target.confirmMessage = res.getString(R.string.media_list_confirm_delete);
    target.deleteText = res.getString(R.string.media_list_delete_button);
    target.cancelText = res.getString(R.string.media_list_cancel_button);
  }

  @Override
  @CallSuper
  public void unbind() {
    MediaListActivity target = this.target;
    // Guards against a second unbind, which would otherwise dereference the nulled view fields
    // below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first marks the binding as spent before the listener cleanup runs.
    this.target = null;

    target.mBackButton = null;
    target.mSelectButton = null;
    target.mSelectAllButton = null;
    target.mDeleteButton = null;
    target.mSelectionTextView = null;
    target.mMediaListView = null;
    target.listEmptyTextView = null;

    // Detaching the listeners drops the anonymous classes' references to the target activity.
    view2131296560.setOnClickListener(null);
    view2131296560 = null;
    view2131296565.setOnClickListener(null);
    view2131296565 = null;
    view2131296564.setOnClickListener(null);
    view2131296564 = null;
    view2131296561.setOnClickListener(null);
    view2131296561 = null;
    ((AdapterView<?>) view2131296563).setOnItemClickListener(null);
    view2131296563 = null;
  }
}
