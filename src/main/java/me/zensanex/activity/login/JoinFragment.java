/*
 * First signup screen. It shows the signup form from StartUpForms, and on next it validates the
 * form, then signs the user up with the form's JSON and the device id. After a successful signup
 * it stores the profile, loads the startup forms again and pushes CompleteProfileFragment when a
 * complete-profile form exists, or the explore screen otherwise, clearing the back stack first.
 * Validation errors, and failures that carry server errors, are shown in alert dialogs.
 */
package me.zensanex.activity.login;

import android.view.View;

import me.zensanex.R;
import me.zensanex.activity.explore.ExploreLoginFragment;
import me.zensanex.activity.navigation.NavigationFragmentActivity;
import me.zensanex.api.forms.Field;
import me.zensanex.api.forms.StartUpForms;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.core.DeviceUnique;
import me.zensanex.core.controller.ProfileController;
import me.zensanex.core.mixpanel.MixPanelAction;
import me.zensanex.core.mixpanel.MixpanelTracker;
import me.zensanex.core.thread.ZensanexThreadAuthorization;
import me.zensanex.core.utils.IThreadCallback;

public class JoinFragment extends SignUpAbstractFormFragment {

    public static JoinFragment newInstance() {
        return new JoinFragment();
    }

    public String getActionBarTitle() {
        return getString(R.string.join_zensanex);
    }

    public void initForm(StartUpForms forms) {
        this.form = forms.getSignUpForm();
    }

    public boolean canGoBack() {
        return true;
    }

    public View.OnClickListener getNextButtonClickListener() {
        return new View.OnClickListener() {
            public void onClick(View view) {
                // validate returns a field that failed, or null when all pass; on failure that
                // field's error text is shown and nothing is sent.
                Field changedField = JoinFragment.this.form.validate();
                if (changedField != null) {
                    JoinFragment.this.showSimpleAlertDialog(changedField.getErrorText());
                    return;
                }
                JoinFragment.this.showProgressDialog();
                ZensanexThreadAuthorization.signUp(JoinFragment.this.form.toJSONObject(), DeviceUnique.getId(JoinFragment.this.getActivity()), new IThreadCallback() {
                    public void onFinish(Object result, ZensanexResponseType message) {
                        JoinFragment.this.hideProgressDialog();
                        if (message == ZensanexResponseType.SUCCESS) {
                            // The signup is tracked in Mixpanel before the returned profile is
                            // stored; the cast expects SUCCESS to carry a ZensanexUserProfile.
                            MixpanelTracker.track(MixPanelAction.SignIn.toString());
                            ProfileController.sharedInstance().setProfile((ZensanexUserProfile) result);
                            // The forms are fetched again after signup to learn whether a
                            // complete-profile step follows; this asynchronous call can finish
                            // after the user has left.
                            StartUpForms.getInstance(new IThreadCallback() {
                                public void onFinish(Object startUpForms, ZensanexResponseType message) {
                                    // A null activity means the fragment is detached, and the
                                    // navigation calls below need it, so the callback stops here.
                                    if (JoinFragment.this.getActivity() == null) {
                                        return;
                                    }
                                    // If the forms cannot be loaded, nothing happens: the user
                                    // stays on this screen with the progress dialog already
                                    // closed.
                                    if (message == ZensanexResponseType.SUCCESS && (startUpForms instanceof StartUpForms)) {
                                        // The forms are not cleared on this branch, because
                                        // CompleteProfileFragment.initForm takes its form from
                                        // them.
                                        if (((StartUpForms) startUpForms).getCompleteProfileForm() != null) {
                                            JoinFragment.this.getActivity().getSupportFragmentManager().popBackStack(null, 1);
                                            ((NavigationFragmentActivity) JoinFragment.this.getActivity()).pushFragment(CompleteProfileFragment.newInstance());
                                            return;
                                        }
                                        // No complete-profile step is needed: the forms are
                                        // cleared and the user goes straight to explore, as on the
                                        // skip path of CompleteProfileFragment.
                                        StartUpForms.emptyStartUpForm();
                                        JoinFragment.this.getActivity().getSupportFragmentManager().popBackStack(null, 1);
                                        ((NavigationFragmentActivity) JoinFragment.this.getActivity()).pushFragment(ExploreLoginFragment.newInstance());
                                    }
                                }
                            });
                            return;
                        }
                        // Results other than SUCCESS and a FAIL carrying ZensanexErrors only close
                        // the progress dialog.
                        if (message == ZensanexResponseType.FAIL && (result instanceof ZensanexErrors)) {
                            JoinFragment.this.showSimpleAlertDialog((ZensanexErrors) result);
                        }
                    }
                });
            }
        };
    }

    public String getNextButtonText() {
        // Signup cannot be skipped, so the button always reads next.
        return getString(R.string.next);
    }
}
