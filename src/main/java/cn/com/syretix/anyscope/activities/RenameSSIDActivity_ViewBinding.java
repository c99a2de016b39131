/*
 * Binds RenameSSIDActivity's views, listeners and strings in the Butter Knife style. The
 * constructor looks up each view by id under a source view and assigns it to a field of the
 * activity. It attaches debounced click listeners to the cancel and save buttons, which both
 * forward to target.onClick. It adds a TextWatcher to the new-SSID field that forwards only
 * afterTextChanged, and reads a fixed set of string resources into the activity's fields. unbind()
 * undoes the view and listener part and may run only once per binding.
 */
package cn.com.syretix.anyscope.activities;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.syretix.anyscope.R;

public class RenameSSIDActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind sets it to null and uses that as its "already cleared" marker.
   */
  private RenameSSIDActivity target;

  /**
   * The cancel button view, kept so unbind can remove its click listener.
   */
  private View view2131427432;

  /**
   * The save button view, kept for the same reason.
   */
  private View view2131427433;

  /**
   * The new-SSID edit text, kept so its text watcher can be removed.
   */
  private View view2131427434;

  /**
   * Stored so unbind removes the same watcher instance that was added.
   */
  private TextWatcher view2131427434TextWatcher;

  @UiThread
  public RenameSSIDActivity_ViewBinding(RenameSSIDActivity target) {
    // Binds against the window's decor view, so the activity's layout must already be set when
    // this runs, or the required-view lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RenameSSIDActivity_ViewBinding(final RenameSSIDActivity target, View source) {
    this.target = target;

    View view;
    // The description string is what Butter Knife puts in its error when the id is absent from the
    // source view.
    view = Utils.findRequiredView(source, R.id.rename_ssid_cancel_button, "field 'cancelButton' and method 'onClick'");
    target.cancelButton = Utils.castView(view, R.id.rename_ssid_cancel_button, "field 'cancelButton'", Button.class);
    view2131427432 = view;
    // Both buttons call the same target.onClick, so that method has to tell them apart by the view
    // it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rename_ssid_save_button, "field 'saveButton' and method 'onClick'");
    target.saveButton = Utils.castView(view, R.id.rename_ssid_save_button, "field 'saveButton'", Button.class);
    view2131427433 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Looked up without a listener, so no view reference is kept for unbind.
    target.currentSSIDEditText = Utils.findRequiredViewAsType(source, R.id.rename_ssid_current_ssid_editText, "field 'currentSSIDEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.rename_ssid_new_ssid_editText, "field 'newEditSSIDText' and method 'afterTextChanged'");
    target.newEditSSIDText = Utils.castView(view, R.id.rename_ssid_new_ssid_editText, "field 'newEditSSIDText'", EditText.class);
    view2131427434 = view;
    // Only afterTextChanged reaches the activity; the other two callbacks do nothing.
    view2131427434TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.afterTextChanged(p0);
      }
    };
    ((TextView) view).addTextChangedListener(view2131427434TextWatcher);
    // The strings are read once, at bind time, from the source view's context and stay in the
    // activity's fields until it sets them again.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.hudInformationText = res.getString(R.string.rename_hud_collecting_information);
    target.hudApplyingChangeText = res.getString(R.string.rename_hud_applying_change);
    target.alertChangeAnotherSsidText = res.getString(R.string.rename_alert_change_another_ssid);
    target.errorGetInfoText = res.getString(R.string.rename_error_get_info);
    target.errorSetSsidText = res.getString(R.string.rename_error_set_ssid);
    target.errorResetText = res.getString(R.string.rename_error_reset);
    target.alertGetInfoFailText = res.getString(R.string.rename_alert_get_info_fail);
    target.mbNoticeTitle = res.getString(R.string.rename_message_box_notice_title);
    target.mbNoticeMessage = res.getString(R.string.rename_message_box_notice_message);
    target.mbNoticeConfirmTitle = res.getString(R.string.rename_message_box_notice_confirm_title);
    target.mbNotice2Title = res.getString(R.string.rename_message_box_notice2_title);
    target.mbNotice2Message = res.getString(R.string.rename_message_box_notice2_message);
    target.mbNotice2PosTitle = res.getString(R.string.rename_message_box_notice2_positive_title);
    target.mbNotice2NegTitle = res.getString(R.string.rename_message_box_notice2_negative_title);
    target.mbNotice3Title = res.getString(R.string.rename_message_box_notice3_title);
    target.mbNotice3Message = res.getString(R.string.rename_message_box_notice3_message);
    target.mbNotice3ConfirmTitle = res.getString(R.string.rename_message_box_notice3_confirm_title);
    target.alertSetSsidFailText = res.getString(R.string.rename_alert_set_ssid_fail);
    target.mbResetTitle = res.getString(R.string.rename_message_box_reset_title);
    target.mbResetMessage = res.getString(R.string.rename_message_box_reset_message);
    target.mbResetPosTitle = res.getString(R.string.rename_message_box_positive_title);
    target.mbResetNegTitle = res.getString(R.string.rename_message_box_negative_title);
    target.alertResetFailText = res.getString(R.string.rename_alert_reset_fail);
  }

  @Override
  @CallSuper
  public void unbind() {
    RenameSSIDActivity target = this.target;
    // A second unbind on the same binding throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so the binding counts as unbound even though the view fields are reset
    // afterwards.
    this.target = null;

    target.cancelButton = null;
    target.saveButton = null;
    target.currentSSIDEditText = null;
    target.newEditSSIDText = null;

    // Detaching the listeners drops the anonymous classes that hold the activity, so the views no
    // longer reference it.
    view2131427432.setOnClickListener(null);
    view2131427432 = null;
    view2131427433.setOnClickListener(null);
    view2131427433 = null;
    ((TextView) view2131427434).removeTextChangedListener(view2131427434TextWatcher);
    view2131427434TextWatcher = null;
    view2131427434 = null;
  }
}
