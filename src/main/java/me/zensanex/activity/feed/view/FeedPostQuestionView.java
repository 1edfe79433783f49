/*
 * Renders a feed post with a trivia object as a question card: the question text, an optional
 * full-width image, a round timer badge with a countdown label, and a list of answers. bindData
 * reads the post type and the trivia flags into fields. It counts a stored answer index other than
 * -1 as a vote, then takes one of four paths: poll, quick prediction, timed prediction or trivia.
 * The timed paths either draw a finished state at once or start a TimerManager countdown whose
 * completion calls timeUp. The flags that bindData sets drive the later state methods, so bindData
 * must run before timeUp, updateToFinishState or onParentScroll.
 */
package me.zensanex.activity.feed.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Date;

import me.zensanex.R;
import me.zensanex.activity.communityold.datasource.DataSourceCallback;
import me.zensanex.activity.feed.datasource.PostColorScheme;
import me.zensanex.activity.feed.listener.FeedPostImageClickListener;
import me.zensanex.activity.feed.view.question.FeedPostAnswerContainerView;
import me.zensanex.activity.feed.view.question.FeedQuestionTimerView;
import me.zensanex.activity.views.urlimageview.ProgressWebImageView;
import me.zensanex.api.post.ZensanexPostPhoto;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.api.stream.ZensanexStreamPostTrivia;
import me.zensanex.api.stream.ZensanexStreamPostTriviaOption;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.ICallback;
import me.zensanex.core.ITimerCallback;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.TimerManager;
import me.zensanex.core.mixpanel.MixPanelAction;
import me.zensanex.core.mixpanel.MixpanelTracker;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.utils.Logger;
import me.zensanex.core.utils.Utils;

public class FeedPostQuestionView extends FeedPostTextView implements ITimerCallback {

	/**
	 * Receives answer taps relayed from the answer container, with this question view passed as
	 * the first argument.
	 */
	public interface FeedPostQuestionViewListener {
		void onAnswerClick(FeedPostQuestionView view, FeedPostAnswerContainerView.FeedPostAnswerView answerView, ZensanexStreamPostTriviaOption answer);
	}

	/**
	 * Relays container taps to the outer listener; a tap that arrives while no outer listener is
	 * set is dropped.
	 */
	private FeedPostAnswerContainerView.FeedPostAnswerContainerViewListener answerContainerViewListener = new FeedPostAnswerContainerView.FeedPostAnswerContainerViewListener() {
		@Override
		public void onAnswerClick(FeedPostAnswerContainerView.FeedPostAnswerView view, ZensanexStreamPostTriviaOption answer) {
			if (onFeedPostQuestionViewListener != null)
				onFeedPostQuestionViewListener.onAnswerClick(FeedPostQuestionView.this, view, answer);
		}
	};

	private FeedPostQuestionViewListener onFeedPostQuestionViewListener;
	private FeedPostImageClickListener onImageViewListener;
	/**
	 * Mode flags rewritten on each bind of a post with trivia: isTrivia and isPrediction come from
	 * the post type string, isPoll and isQuick from the trivia object.
	 */
	private boolean isTrivia;
	private boolean isVoted;
	private boolean isPoll;
	private boolean isPrediction;
	private boolean isQuick;
	/**
	 * Reset to false on each bind with trivia and set true once time runs out; together with
	 * isVoted it stops onParentScroll from reporting the post.
	 */
	private boolean isExpired;
	private ProgressBar progressBar;
	private ProgressWebImageView imageView;
	private FeedQuestionTimerView timerView;
	private TextView timerTextView;
	private FeedPostAnswerContainerView answerContainerView;
	/**
	 * Read once here; onParentScroll compares the computed bottom of the question text against it.
	 */
	private int screenHeight;

	public FeedPostQuestionView(Context context) {
		super(context);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		imageView = (ProgressWebImageView) findViewById(R.id.imageView);
		timerView = (FeedQuestionTimerView) findViewById(R.id.timerView);
		timerTextView = (TextView) findViewById(R.id.timerTextView);
		answerContainerView = (FeedPostAnswerContainerView) findViewById(R.id.answerContainer);
		answerContainerView.setFeedPostAnswerContainerViewListener(answerContainerViewListener);
		screenHeight = ScreenUtils.getScreenHeight();
		timerTextView.setTypeface(Fonts.helveticaNeueMedium);
		// Stretches the image to the full screen width; its height is set per post in bindData.
		ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();
		imageParams.width = ScreenUtils.getScreenWidth();
		imageView.setLayoutParams(imageParams);
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Image clicks report gallery index 0 because only the first image of a post is
				// shown.
				if (onImageViewListener != null)
					onImageViewListener.onGalleryItemClickListener(FeedPostQuestionView.this, v, 0);
			}
		});
	}

	@Override
	public void bindData(ZensanexStreamPost post) {
		super.bindData(post);
		if (textView != null) {
			// The cast requires textView's parent to be a RelativeLayout; the added rule centers
			// the question text horizontally.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) textView.getLayoutParams();
			if (lp != null) {
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			}
		}
		// Posts without trivia skip all question handling and only get the image setup below.
		ZensanexStreamPostTrivia trivia = post.getTrivia();
		if (trivia != null) {
			isExpired = false;
			isPrediction = post.getInfo().getType().equals("prediction");
			isTrivia = post.getInfo().getType().equals("trivia");
			isPoll = trivia.isPoll();
			isQuick = trivia.isQuick();
			answerContainerView.setIsFeedType(isFeedType);
			answerContainerView.bind(post);
			// Polls and quick predictions get no countdown here; setQuestionType shows the
			// question badge, or the answered badge once voted.
			if (isPoll) {
				isVoted = trivia.getBites() != null && trivia.getBites().getAnswerIndex() != -1;
				setQuestionType();
			} else {
				if (isPrediction) {
					if (isQuick) {
						isVoted = trivia.getBites() != null && trivia.getBites().getAnswerIndex() != -1;
						setQuestionType();
					} else {
						isVoted = trivia.getBites() != null && trivia.getBites().getAnswerIndex() != -1;
						setPredictionBehavior(post);
					}
				} else if (isTrivia) {
					isVoted = trivia.getBites() != null && trivia.getBites().getAnswerIndex() != -1;
					setTriviaBehavior(post);
				}
			}
		}
		// Only the first image is shown; getMediaHeight scales its height so it keeps its aspect
		// ratio at screen width.
		if (post.getImageList() != null && !post.getImageList().isEmpty()) {
			ZensanexPostPhoto photo = post.getFirstImage();
			imageView.getLayoutParams().height = getMediaHeight(photo);
			imageView.setUrl(photo.getUrl());
			imageView.setVisibility(View.VISIBLE);
		} else {
			imageView.setVisibility(View.GONE);
		}
	}

	@Override
	public void applyColorScheme(PostColorScheme colorScheme, boolean isCelebrity) {
		// The card background is always white, whatever the scheme; the author strip gets
		// Colors.getColor() only for celebrity posts and color 0 otherwise.
		background.setBackgroundColor(Color.WHITE);
		if (authorView != null)
			authorView.setBackgroundColor(isCelebrity ? Colors.getColor() : 0);
		if (socialView != null)
			socialView.applyColorScheme(colorScheme, false);
		if (timeView != null)
			timeView.setTextColor(getResources().getColor(R.color.feed_time_text_color));
	}

	/**
	 * Works in whole seconds. With a stored start time, the remaining time is the countdown minus
	 * the elapsed time, so a countdown of 30 started 12 s ago leaves 18. With no start time but a
	 * positive countdown, the start is stamped now on the trivia object itself, and a later rebind
	 * of the same object measures elapsed time from this first display.
	 */
	private void setTriviaBehavior(final ZensanexStreamPost streamPost) {
		long startTimeStamp;
		long countdown;
		if (streamPost.getTrivia().getTimeStarted() != null) {
			startTimeStamp = streamPost.getTrivia().getTimeStarted().getTime() / 1_000;
			countdown = streamPost.getTrivia().getCountdown() - (new Date().getTime() - streamPost.getTrivia().getTimeStarted().getTime()) / 1_000;
		} else if (streamPost.getTrivia().getCountdown() > 0) {
			streamPost.getTrivia().setTimeStarted(new Date());
			startTimeStamp = streamPost.getTrivia().getTimeStarted().getTime() / 1_000;
			countdown = streamPost.getTrivia().getCountdown();
		} else {
			countdown = 0;
			startTimeStamp = 0;
			// With both values at 0, endDate below falls at epoch zero, so the finished branch
			// shows the time-up state.
			isExpired = true;
		}
		// End instant = start + full countdown. A past end or an existing vote goes straight to
		// the finished state, which marks the user's answer if voted and otherwise passes -1.
		Date endDate = new Date(startTimeStamp * 1_000L + streamPost.getTrivia().getCountdown() * 1_000L);
		if (endDate.before(new Date()) || isVoted) {
			int answerIndex = -1;
			if (isVoted) {
				setQuestionType();
				answerIndex = streamPost.getTrivia().getBites().getAnswerIndex();
			} else
				setTimeIsUpType();
			setAnswerContainerFinishState(answerIndex, streamPost.getTrivia().getCorrectAnswerIndex());
		} else {
			// The seconds are truncated, so the remaining time can reach 0 while the end instant
			// is not yet past; that case is shown as time up.
			if (countdown <= 0) {
				setTimeIsUpType();
				setAnswerContainerFinishState(-1, streamPost.getTrivia().getCorrectAnswerIndex());
			} else {
				setProgressState();
				setTimeProgress(post.getInfo().getId(), countdown, startTimeStamp > 0 ? (byte) ((float) countdown / (float) startTimeStamp * 100) : 0);
				// The countdown is keyed by post id, and its onFinish switches the card to the
				// finished state through timeUp.
				TimerManager.schedule(FeedPostQuestionView.this, post.getInfo().getId(), startTimeStamp, countdown, new ICallback() {
					@Override
					public void onFinish() {
						timeUp(streamPost);
					}
				});
			}
		}
	}

	private void setPredictionBehavior(final ZensanexStreamPost streamPost) {
		// totalTimeSpent is the number of seconds from publication to the deadline, and countdown
		// is the number of seconds from now to the deadline. For example, a post published 100 s
		// before a deadline that is now 40 s away gives 100 and 40, and a progress of 40 percent.
		long totalTimeSpent = (streamPost.getTrivia().getCountdownDate().getTime() - post.getInfo().getPublishDate().getTime()) / 1_000;
		long countdown = (streamPost.getTrivia().getCountdownDate().getTime() - new Date().getTime()) / 1_000;
		// The prediction counts as finished if TimerManager has marked the trivia's post id as
		// finished or the deadline has passed; -1 is used when no bites object exists.
		if (TimerManager.isFinishTimer(streamPost.getTrivia().getPostId()) || countdown <= 0) {
			int answerIndex = -1;
			if (streamPost.getTrivia().getBites() != null)
				answerIndex = streamPost.getTrivia().getBites().getAnswerIndex();
			if (isVoted)
				setQuestionType();
			else
				setTimeIsUpType();
			setAnswerContainerFinishState(answerIndex, streamPost.getTrivia().getCorrectAnswerIndex());
		} else {
			setProgressState();
			// While the countdown still runs, a vote already shows the chosen answer and the
			// correct answer next to the live timer.
			if (isVoted)
				setAnswerContainerFinishState(streamPost.getTrivia().getBites().getAnswerIndex(), streamPost.getTrivia().getCorrectAnswerIndex());
			if (countdown > 0) {
				setTimeProgress(post.getInfo().getId(), countdown, totalTimeSpent > 0 ? (byte) ((float) countdown / (float) totalTimeSpent * 100) : 0);
				TimerManager.schedule(this, post.getInfo().getId(), totalTimeSpent, countdown, new ICallback() {
					@Override
					public void onFinish() {
						timeUp(streamPost);
					}
				});
			} else {
				timeUp(streamPost);
			}
		}
	}

	@Override
	public int layoutId() {
		return R.layout.feed_post_question_layout;
	}

	public void setOnFeedPostQuestionViewListener(FeedPostQuestionViewListener listener) {
		this.onFeedPostQuestionViewListener = listener;
	}

	@Override
	public void setTimeProgress(String postId, long timeLeft, byte progressInPercent) {
		// Ticks for a post id other than the bound post's are dropped, so a view rebound to
		// another post never shows a foreign countdown; ticks with no time left change nothing.
		if (!Utils.isEmpty(postId) && postId.equals(post.getInfo().getId())) {
			if (timeLeft > 0) {
				String timeText = me.zensanex.core.Utils.getBitesTimer(timeLeft);
				checkTextSize(timeText);
				timerTextView.setText(timeText);
				setProgressState();
			}
		}
	}

	public void timeUp(ZensanexStreamPost streamPost) {
		updateToFinishState(streamPost, true);
	}

	/**
	 * isAutoFinish true means the timer expired: the answers are shown with no selection (-1) and
	 * the card is marked expired. false means the user answered: the card is marked voted and the
	 * trivia's timer is finished in TimerManager. That path reads getBites().getAnswerIndex(), so
	 * bites must already hold the chosen answer.
	 */
	public void updateToFinishState(ZensanexStreamPost streamPost, boolean isAutoFinish) {
		Logger.i("Question", "updateToFinishState");
		if (isAutoFinish) {
			if (isPoll) {
				setQuestionType();
				setAnswerContainerFinishState(-1, streamPost.getTrivia().getCorrectAnswerIndex());
			} else if (isPrediction) {
				if (isQuick) {
					setQuestionType();
					setAnswerContainerFinishState(-1, streamPost.getTrivia().getCorrectAnswerIndex());
				} else {
					// Timed predictions show the answered badge if a vote exists and the time-up
					// badge otherwise.
					changePrediction(streamPost);
				}
			} else if (isTrivia) {
				setTimeIsUpType();
				setAnswerContainerFinishState(-1, streamPost.getTrivia().getCorrectAnswerIndex());
			}
			isExpired = true;
		} else {
			isVoted = true;
			MixpanelTracker.addPostDetails(post);
			if (isPoll) {
				TimerManager.finishTimer(streamPost.getTrivia().getPostId());
				setQuestionType();
				MixpanelTracker.track(MixPanelAction.AnswerPoll.toString());
			} else if (isPrediction) {
				if (isQuick) {
					TimerManager.finishTimer(streamPost.getTrivia().getPostId());
					setQuestionType();
				}
			} else if (isTrivia) {
				TimerManager.finishTimer(streamPost.getTrivia().getPostId());
				setQuestionType();
				// A trivia answer that differs from the correct index triggers a 500 ms vibration.
				if (streamPost.getTrivia().getBites().getAnswerIndex() != streamPost.getTrivia().getCorrectAnswerIndex()) {
					((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
				}
			}
			setAnswerContainerFinishState(streamPost.getTrivia().getBites().getAnswerIndex(), streamPost.getTrivia().getCorrectAnswerIndex());
		}
	}

	private void changePrediction(ZensanexStreamPost streamPost) {
		Logger.i("Question", "changePrediction");
		if (isVoted)
			setQuestionType();
		else
			setTimeIsUpType();
		setAnswerContainerFinishState(streamPost.getTrivia().getBites() != null ? streamPost.getTrivia().getBites().getAnswerIndex() : -1, streamPost.getTrivia().getCorrectAnswerIndex());
	}

	private void setAnswerContainerFinishState(int selectedAnswerIndex, int correctAnswerIndex) {
		Logger.i("Question", "setAnswerContainerFinishState. answerIndex: " + selectedAnswerIndex + ", correctIndex: " + correctAnswerIndex);
		// Index -1 means no answer was chosen; the container's onTimeSpent is then called with an
		// empty callback before the finish state is drawn.
		if (selectedAnswerIndex == -1)
			answerContainerView.onTimeSpent(post, new DataSourceCallback() {
				@Override
				public void onLoadFinish(ZensanexErrors errorResponse) {
				}
			});
		answerContainerView.setFinishState(selectedAnswerIndex, correctAnswerIndex, true);
	}

	public void setQuestionWrongAnswerType() {
		Logger.i("Question", "setQuestionWrongAnswerType");
		timerView.setBackgroundColorOfRound(getResources().getColor(R.color.question_answer_wrong));
		timerView.setShowWrongAnswerMark(true);
	}

	public void setQuestionType() {
		Logger.i("Question", "setQuestionType");
		// Unvoted cards show the question mark without the timer mark and hide the countdown
		// label; voted cards go to setAnsweredState.
		if (!isVoted) {
			timerView.setShowQuestionMark(true);
			timerView.setShowQuestionTimerMark(false);
			timerTextView.setVisibility(View.INVISIBLE);
		} else setAnsweredState();
	}

	public void setTimeIsUpType() {
		Logger.i("Question", "setTimeIsUpType");
		timerView.setAllCheckmarksInvisible();
		timerView.setBackgroundColorOfRound(Colors.getColor());
		// setTextSize without a unit uses sp, so the time-up label is 10 sp and may wrap onto
		// several lines.
		timerTextView.setTextSize(10);
		timerTextView.setSingleLine(false);
		timerTextView.setText(R.string.question_timeout);
		timerTextView.setVisibility(View.VISIBLE);
	}

	public void setProgressState() {
		Logger.i("Question", "setProgressState");
		timerView.setAllCheckmarksInvisible();
		timerTextView.setVisibility(View.VISIBLE);
		// Puts the countdown back on a single line after setTimeIsUpType allowed wrapping.
		timerTextView.setSingleLine(true);
	}

	public void setAnsweredState() {
		Logger.i("Question", "setAnsweredState");
		timerView.setAllCheckmarksInvisible();
		timerView.setBackgroundColorOfRound(Colors.getColor());
		ZensanexStreamPostTrivia trivia;
		if (post.getTrivia() != null) {
			trivia = post.getTrivia();
			if (trivia != null && isVoted) {
				// Trivia badges show correctness through trivia.isCorrectAnswered, in the correct
				// or wrong color; predictions and polls show a check mark in the theme color.
				if (isTrivia) {
					if (trivia.isCorrectAnswered()) {
						timerView.setShowCorrectAnswerMark(true);
						timerView.setShowWrongAnswerMark(false);
						timerView.setBackgroundColorOfRound(getResources().getColor(R.color.question_answer_correct));
					} else {
						timerView.setShowCorrectAnswerMark(false);
						timerView.setShowWrongAnswerMark(true);
						timerView.setBackgroundColorOfRound(getResources().getColor(R.color.question_answer_wrong));
					}
				} else if (isPrediction) {
					if (isVoted) {
						timerView.setShowCorrectAnswerMark(true);
						timerView.setBackgroundColorOfRound(Colors.getColor());
					} else timerView.setShowQuestionMark(true);
				} else if (isPoll) {
					timerView.setBackgroundColorOfRound(Colors.getColor());
					if (isVoted)
						timerView.setShowCorrectAnswerMark(true);
					else timerView.setShowQuestionMark(true);
				}
			}
		}
		timerTextView.setVisibility(View.INVISIBLE);
	}

	public void setIsFeedType(boolean isFeedType) {
		this.isFeedType = isFeedType;
	}

	private void checkTextSize(String timeText) {
		if (timeText.length() > 3) {
			timerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		} else {
			timerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		}
	}

	@Override
	public void onParentScroll() {
		super.onParentScroll();
		// Reports the question as opened only once: the first time it is unvoted, not expired, and
		// its text bottom lies on screen. The viewed flag on the trivia blocks any repeats.
		if (!isVoted && !isExpired && !post.getTrivia().isViewed()) {
			// Estimated bottom of the question text, e.g. top 900 + author 120 + text top 40 +
			// height 80 = 1140, which is reported on a 1920-pixel screen.
			int textViewHeight = getTop() + authorView.getHeight() + textView.getTop() + textView.getHeight();
			if (textViewHeight > 0 && textViewHeight < screenHeight) {
				ZensanexThreadManager.onPostOpen(post.getInfo().getId(), null);
				post.getTrivia().setViewed(true);
			}
		}
	}

	private int getMediaHeight(ZensanexPostPhoto photo) {
		// A photo with no positive width gets a square of screen width.
		if (photo.getWidth() <= 0) {
			return ScreenUtils.getScreenWidth();
		}
		// The height follows the aspect ratio, e.g. an 800x600 photo on a 1080-pixel screen scales
		// by 1.35 to 810.
		float scale = ((float) ScreenUtils.getScreenWidth()) / ((float) photo.getWidth());
		return (int) (photo.getHeight() * scale);
	}

	public void setOnImageViewListener(FeedPostImageClickListener listener) {
		this.onImageViewListener = listener;
	}
}
