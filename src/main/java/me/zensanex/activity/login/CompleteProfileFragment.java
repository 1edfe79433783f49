/*
 * Last, optional step of signup, built on the shared signup form fragment: it shows the
 * complete-profile form from StartUpForms with a next or skip button and reports that it cannot go
 * back. Pressing the button either sends the edited fields to the profile API or, when nothing was
 * edited, moves straight on. Both paths clear the startup forms, empty the back stack and push the
 * explore screen, but the edited path does so only after the server answers with SUCCESS and a
 * profile.
 */
package me.zensanex.activity.login;

import android.view.View;

import me.zensanex.R;
import me.zensanex.activity.explore.ExploreLoginFragment;
import me.zensanex.activity.navigation.NavigationFragmentActivity;
import me.zensanex.api.ZensanexProductionApi;
import me.zensanex.api.forms.StartUpForms;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.core.controller.ProfileController;
import me.zensanex.core.utils.IThreadCallback;

public class CompleteProfileFragment extends SignUpAbstractFormFragment {

    public static CompleteProfileFragment newInstance() {
        return new CompleteProfileFragment();
    }

    public String getActionBarTitle() {
        return getString(R.string.complete_your_profile);
    }

    public void initForm(StartUpForms forms) {
        this.form = forms.getCompleteProfileForm();
    }

    public boolean canGoBack() {
        return false;
    }

    public View.OnClickListener getNextButtonClickListener() {
        return new View.OnClickListener() {
            public void onClick(View view) {
                // Only an edited form is sent to the server; an untouched form takes the skip path
                // below with no request.
                if (CompleteProfileFragment.this.form.isEdited()) {
                    CompleteProfileFragment.this.showProgressDialog();
                    ZensanexProductionApi.editProfile(CompleteProfileFragment.this.form.toJSONObject(), new IThreadCallback() {
                        public void onFinish(Object o, ZensanexResponseType message) {
                            CompleteProfileFragment.this.hideProgressDialog();
                            // On any other result only the progress dialog is closed and the user
                            // stays on the form with the forms left in place.
                            if (message == ZensanexResponseType.SUCCESS && (o instanceof ZensanexUserProfile)) {
                                // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE; with a null
                                // name it pops every back stack entry, so the explore screen
                                // pushed afterwards has no signup screens beneath it.
                                CompleteProfileFragment.this.getActivity().getSupportFragmentManager().popBackStack(null, 1);
                                ProfileController.sharedInstance().setProfile((ZensanexUserProfile) o);
                                StartUpForms.emptyStartUpForm();
                                ((NavigationFragmentActivity) CompleteProfileFragment.this.getActivity()).pushFragment(ExploreLoginFragment.newInstance());
                            }
                        }
                    });
                    return;
                }
                // Same order as the success path, with no profile to store.
                StartUpForms.emptyStartUpForm();
                CompleteProfileFragment.this.getActivity().getSupportFragmentManager().popBackStack(null, 1);
                ((NavigationFragmentActivity) CompleteProfileFragment.this.getActivity()).pushFragment(ExploreLoginFragment.newInstance());
            }
        };
    }

    public String getNextButtonText() {
        // A form rebuilt after an edit (e.g. back from the photo picker) keeps "next".
        return getString(this.form.isEdited() ? R.string.next : R.string.skip);
    }

    public void onFormChanged() {
        super.onFormChanged();
        // Any change relabels the button from skip to next, matching the click handler, which
        // sends the form once it is edited.
        nextButtonView.setText(getResources().getString(R.string.next));
    }
}
