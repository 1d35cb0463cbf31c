/*
 * Connects ComplaintsInfoFragment's eight view fields to views in its inflated layout and later
 * releases them. The constructor looks up each id in the source view with
 * Utils.findRequiredViewAsType, which checks that the view exists and has the given class; if
 * either check fails, the quoted field name appears in the error. unbind can run only once, and it
 * nulls every field the constructor set.
 */
package kz.norlania.businformator.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import kz.norlania.businformator.R;
import kz.norlania.businformator.widgets.roboto.RobotoBoldTextView;
import kz.norlania.businformator.widgets.roboto.RobotoTextView;

public class ComplaintsInfoFragment_ViewBinding implements Unbinder {
  private ComplaintsInfoFragment target;

  /**
   * The fragment's onCreateView reaches this constructor through ButterKnife.bind, so these fields
   * are ready before that method calls init.
   */
  public ComplaintsInfoFragment_ViewBinding(ComplaintsInfoFragment target, View source) {
    this.target = target;

    target.mTypeView = Utils.findRequiredViewAsType(source, R.id.view_complaints_info_type, "field 'mTypeView'", RobotoBoldTextView.class);
    target.mStatusView = Utils.findRequiredViewAsType(source, R.id.view_complaints_info_status, "field 'mStatusView'", RobotoTextView.class);
    target.mDateView = Utils.findRequiredViewAsType(source, R.id.view_complaints_info_date, "field 'mDateView'", RobotoTextView.class);
    target.mNumber = Utils.findRequiredViewAsType(source, R.id.view_complaints_info_number, "field 'mNumber'", RobotoBoldTextView.class);
    target.mText = Utils.findRequiredViewAsType(source, R.id.view_complaints_info_text, "field 'mText'", RobotoTextView.class);
    target.mAnswer = Utils.findRequiredViewAsType(source, R.id.view_complaints_info_answer, "field 'mAnswer'", RobotoTextView.class);
    target.mAnswerTitle = Utils.findRequiredViewAsType(source, R.id.view_complaints_info_answer_title, "field 'mAnswerTitle'", RobotoBoldTextView.class);
    target.mAnswerDate = Utils.findRequiredViewAsType(source, R.id.view_complaints_info_answer_data, "field 'mAnswerDate'", RobotoTextView.class);
  }

  @Override
  public void unbind() {
    ComplaintsInfoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is cleared before the fields are, so a repeated unbind fails fast on
    // the null check above instead of clearing the fields a second time.
    this.target = null;

    target.mTypeView = null;
    target.mStatusView = null;
    target.mDateView = null;
    target.mNumber = null;
    target.mText = null;
    target.mAnswer = null;
    target.mAnswerTitle = null;
    target.mAnswerDate = null;
  }
}
