/*
 * Binds ContactUsView to its inflated layout. The constructor resolves each required view by id,
 * assigns the radio buttons, detail panels and containers to the view's fields, and attaches
 * debouncing click listeners that forward to the view's handlers. Every view that gets a listener
 * is also kept in a field here so unbind can remove it. unbind nulls the target's fields, then
 * detaches and forgets the views with listeners, and it can run only once per binding.
 */
package com.miladex.main.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import app.cybrook.trackview.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ContactUsView_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; whether it is null is the only record of whether
   * unbind has already run.
   */
  private ContactUsView target;

  /**
   * These seven fields hold the views the listeners were set on, so unbind can clear them without
   * looking them up again.
   */
  private View subscriptionView;

  private View issueView;

  private View howToView;

  private View suggestionsView;

  private View othersView;

  private View manualView;

  private View faqView;

  /**
   * A missing id or a view of the wrong class makes the lookup throw here, with the field or
   * method from the message string named in the error.
   */
  public ContactUsView_ViewBinding(final ContactUsView target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.subscription, "field '_subscription' and method 'onRadioButtonClicked'");
    target._subscription = Utils.castView(view, R.id.subscription, "field '_subscription'", RadioButton.class);
    subscriptionView = view;
    // All five radio buttons go to the same onRadioButtonClicked, which tells them apart by the
    // clicked view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRadioButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.issue, "field '_issue' and method 'onRadioButtonClicked'");
    target._issue = Utils.castView(view, R.id.issue, "field '_issue'", RadioButton.class);
    issueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRadioButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.how_to, "field '_howTo' and method 'onRadioButtonClicked'");
    target._howTo = Utils.castView(view, R.id.how_to, "field '_howTo'", RadioButton.class);
    howToView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRadioButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.suggestions, "field '_suggestions' and method 'onRadioButtonClicked'");
    target._suggestions = Utils.castView(view, R.id.suggestions, "field '_suggestions'", RadioButton.class);
    suggestionsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRadioButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.others, "field '_others' and method 'onRadioButtonClicked'");
    target._others = Utils.castView(view, R.id.others, "field '_others'", RadioButton.class);
    othersView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRadioButtonClicked(p0);
      }
    });
    // Panels and containers get no listeners; the containers later receive the rows that the view
    // adds.
    target._subscriptionDetails = Utils.findRequiredViewAsType(source, R.id.subscription_issues, "field '_subscriptionDetails'", LinearLayout.class);
    target._subscriptionDetailsContainer = Utils.findRequiredViewAsType(source, R.id.subscription_issues_container, "field '_subscriptionDetailsContainer'", LinearLayout.class);
    target._issueDetails = Utils.findRequiredViewAsType(source, R.id.login_issues, "field '_issueDetails'", LinearLayout.class);
    target._issueDetailsContainer = Utils.findRequiredViewAsType(source, R.id.login_issues_container, "field '_issueDetailsContainer'", LinearLayout.class);
    target._howToDetails = Utils.findRequiredViewAsType(source, R.id.how_to_details, "field '_howToDetails'", LinearLayout.class);
    target._howToDetailsContainer = Utils.findRequiredViewAsType(source, R.id.how_to_details_container, "field '_howToDetailsContainer'", LinearLayout.class);
    // The FAQ and manual entries are bound only for clicks, so the target has no field for them
    // and only this binding holds the views.
    view = Utils.findRequiredView(source, R.id.online_faq, "method 'onFaqClicked'");
    faqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFaqClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.online_manual, "method 'onManualClicked'");
    manualView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onManualClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ContactUsView target = this.target;
    // Reading the field into a local and nulling it first makes a second call fail here instead of
    // touching cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._subscription = null;
    target._issue = null;
    target._howTo = null;
    target._suggestions = null;
    target._others = null;
    target._subscriptionDetails = null;
    target._subscriptionDetailsContainer = null;
    target._issueDetails = null;
    target._issueDetailsContainer = null;
    target._howToDetails = null;
    target._howToDetailsContainer = null;

    // Removing the listeners drops the references to the target that the anonymous listeners hold.
    subscriptionView.setOnClickListener(null);
    subscriptionView = null;
    issueView.setOnClickListener(null);
    issueView = null;
    howToView.setOnClickListener(null);
    howToView = null;
    suggestionsView.setOnClickListener(null);
    suggestionsView = null;
    othersView.setOnClickListener(null);
    othersView = null;
    faqView.setOnClickListener(null);
    faqView = null;
    manualView.setOnClickListener(null);
    manualView = null;
  }
}
