/*
 * Callbacks a captcha grid fires when solved or when an empty cell is touched.
 */
package me.zensanex.activity.views.captcha;

public interface CaptchaListener {
	void onComplete();
	void onError();
}
