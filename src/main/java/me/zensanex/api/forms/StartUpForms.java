/*
 * Loads the welcome, sign-up and complete-profile forms once from the login-forms endpoint and
 * caches them in a static instance. getInstance answers through a callback: at once with the
 * cached instance, or after the network call completes. emptyStartUpForm drops the cache so the
 * next getInstance fetches again.
 */
package me.zensanex.api.forms;

import me.zensanex.api.ZensanexProductionApi;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.core.utils.IThreadCallback;

import org.json.JSONObject;

public class StartUpForms {
    private StartUpForm welcomeForm;
    private StartUpForm signUpForm;
    private StartUpForm completeProfileForm;
    /**
     * Shared by all callers; null until the first successful load and after emptyStartUpForm.
     */
    private static StartUpForms startUpForms;

    /**
     * Each form stays null when landing_info or its own key is missing.
     */
    private StartUpForms(JSONObject jsonObject) {
        JSONObject bufferObject;
        if (jsonObject.has("landing_info")) {
            bufferObject = jsonObject.optJSONObject("landing_info");
            if (bufferObject.has("welcome_form")) {
                welcomeForm = new StartUpForm(bufferObject.optJSONObject("welcome_form"));
            }
            if (bufferObject.has("signup_form")) {
                signUpForm = new StartUpForm(bufferObject.optJSONObject("signup_form"));
            }
            if (bufferObject.has("complete_profile_form")) {
                completeProfileForm = new StartUpForm(bufferObject.optJSONObject("complete_profile_form"));
            }
        }
    }

    /**
     * Only SUCCESS with a JSON object builds and caches the forms; FAIL and NO_CONNECTION are
     * passed on with null, and any other outcome never reaches the callback. Calls made before the
     * first response each start their own request.
     */
    public static void getInstance(final IThreadCallback callback) {
        if (startUpForms == null) {
            ZensanexProductionApi.getLoginForms(new IThreadCallback() {
                @Override
                public void onFinish(Object objectObject, ZensanexResponseType type) {
                    if (type == ZensanexResponseType.SUCCESS && objectObject instanceof JSONObject) {
                        startUpForms = new StartUpForms((JSONObject) objectObject);
                        callback.onFinish(startUpForms, ZensanexResponseType.SUCCESS);
                    } else if (type == ZensanexResponseType.FAIL) {
                        callback.onFinish(null, ZensanexResponseType.FAIL);
                    } else if (type == ZensanexResponseType.NO_CONNECTION) {
                        callback.onFinish(null, ZensanexResponseType.NO_CONNECTION);
                    }
                }
            });
        } else {
            callback.onFinish(startUpForms, ZensanexResponseType.SUCCESS);
        }
    }

    public StartUpForm getWelcomeForm() {
        return welcomeForm;
    }

    public StartUpForm getSignUpForm() {
        return signUpForm;
    }

    public StartUpForm getCompleteProfileForm() {
        return completeProfileForm;
    }

    public static void emptyStartUpForm() {
        startUpForms = null;
    }

}
