/*
 * Builds share text and starts sharing flows that send a post, topic or community message to
 * Facebook, Twitter, SMS, Tumblr or Instagram. share picks one flow by service. The SMS, Facebook,
 * Tumblr and Twitter flows first shorten a link through ZensanexThreadManager.generateTinyUrl, and
 * the Instagram flow does so after fetching a picture; each then builds its text with getShareText
 * inside the async callback and launches an external activity, web page or SDK dialog. Most flows
 * then report the share through socialShareRequest and call showTutorial. The Instagram, Tumblr
 * and Twitter flows show a progress dialog before the async work and dismiss it from their
 * callbacks.
 */
package me.zensanex.activity.community.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.community.share.ShareDialog.ShareDialogService;
import me.zensanex.activity.dialog.ProgressDialogFragment;
import me.zensanex.activity.feed.view.FeedViewFactory;
import me.zensanex.activity.popup.PopupAlertDialog;
import me.zensanex.activity.popup.PopupAlertDialogBuilder;
import me.zensanex.activity.tutorial.TutorialAction;
import me.zensanex.activity.tutorial.TutorialDialogFragment;
import me.zensanex.activity.tutorial.TutorialManager;
import me.zensanex.api.ZensanexProductionApi;
import me.zensanex.api.hub.ZensanexHub;
import me.zensanex.api.post.ZensanexPostMusic;
import me.zensanex.api.post.ZensanexPostPhoto;
import me.zensanex.api.post.ZensanexPostVideo;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.api.userProfile.UserRole;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Logger;
import me.zensanex.core.utils.Utils;

/**
 * Holds only static members and no instance state; whatever a flow needs across async steps is
 * captured by its anonymous callbacks as final locals.
 */
public class ShareHelper {
	/**
	 * Package used both to aim the Instagram send intent and to detect the app in
	 * isInstagramInstalled.
	 */
	private static final String INSTAGRAM_PACKAGE_NAME = "com.instagram.android";
    /**
     * Package targeted by the Tumblr send intent and matched exactly in isTumblrInstalled.
     */
    private static final String TUMBLR_PACKAGE_NAME = "com.tumblr";

    private static final String TAG = ShareHelper.class.getCanonicalName();
    
    /**
     * Entry point that sends the content to the chosen service. isShareFromFeed only changes the
     * Instagram caption; NONE just logs, and values not listed fall to default and do nothing.
     */
    public static void share(ShareDialogService service, FragmentActivity activity, ShareContent shareContent, boolean isShareFromFeed) {
    	switch (service) {
		case NONE:
			Logger.i(TAG, "NONE");
			break;
		case FACEBOOK:
            shareWithFB(activity, shareContent);
			break;
		case TWITTER:
            shareWithTwitterViaFabric(activity, shareContent);
			break;
		case SMS:
			shareWithSMS(activity, shareContent);
			break;
		case TUMBLR:
			shareWithTumblr(activity, shareContent);
			break;
		case INSTAGRAM:
			shareWithInstagram(activity, shareContent, isShareFromFeed);
			break;

		default:
			break;
		}
    }
    
    /**
     * Shares a picture to Instagram with a send intent. It waits on two async steps in order, a
     * bitmap fetch and then link shortening, and starts the chooser only when both report SUCCESS.
     */
    private static void shareWithInstagram(final FragmentActivity activity, final ShareContent content, final boolean isShareFromFeed) {
		// Shown before any work; every path that ends the flow dismisses it, either at the end or
		// inside a callback.
		final ProgressDialogFragment progress = ProgressDialogFragment.newInstance();
		progress.show(activity.getSupportFragmentManager(), "progress_dialog");
		
			// Created up front and made final so both nested callbacks can add the stream and text
			// extras to the same intent.
			final Intent shareIntent  = new Intent(Intent.ACTION_SEND);
		    shareIntent.setType("image/*");
		    shareIntent.setPackage(INSTAGRAM_PACKAGE_NAME);
		    String url = null;
		    
		    // Video posts share their thumbnail; other posts share their first image. A post with
		    // neither leaves url null and the flow ends at the else branch without sharing.
		    if (content.post.getInfo().getPostType().equalsIgnoreCase("video")) {
		    	url = content.post.getVideo().getThumbnailUrl();
			} else if (content.post.getImageList() != null && content.post.getImageList().size() > 0) {
				url = content.post.getImageList().get(0).getUrl();
			}
		    
		    if (url != null) {
		    	// Requests a 480 by 640 resized version of the picture; the same string is reused
		    	// as the disk cache key, so the fetch and the lookup must use it unchanged.
		    	final String watermarkedImageUrl = Utils.getUrlResized(activity, url, 480, 640, true, false);
		    	// The fetch is used for its side effect of placing the image in the image loader's
		    	// disk cache; the returned object is not read.
		    	ZensanexThreadManager.getBitmapImage(watermarkedImageUrl, new IThreadCallback() {
					
					@Override
					public void onFinish(Object object, ZensanexResponseType message) {
						if (message == ZensanexResponseType.SUCCESS) {
			                // Finds the file the fetch just cached, keyed by the exact URL given
			                // to getBitmapImage.
			                File imageFileStored = DiskCacheUtils.findInCache(watermarkedImageUrl, ApplicationLoader.getInstance().getImageLoader().getDiskCache());
			                
			                // When no cached file is found the intent is still sent, just without
			                // an image stream.
			                if (imageFileStored != null) {
			                	shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFileStored));
			                }
			                
			                // Shortens the post link before composing the caption; the shortened
			                // URL arrives as object.
			                ZensanexThreadManager.generateTinyUrl(content.getLinkToPost(), new IThreadCallback() {
								
								@Override
								public void onFinish(Object object, ZensanexResponseType message) {
									if (message == ZensanexResponseType.SUCCESS) {
										// From the feed the caption is share text, a newline, the
										// short URL, a space and the app hashtag; otherwise it is
										// only the post description and the short URL is not used.
										if (isShareFromFeed) {
											shareIntent.putExtra(Intent.EXTRA_TEXT, getShareText(activity, content) + "\n" + object + " " + activity.getString(R.string.zensanex_hashtag));
										} else {
											shareIntent.putExtra(Intent.EXTRA_TEXT, content.post.getInfo().getDescription());
										}
							            
							            progress.dismiss();
							            // Wraps the intent in a chooser, so the user still
							            // confirms the target even though the intent already names
							            // the Instagram package.
							            activity.startActivity(Intent.createChooser(shareIntent, "Send to"));
							            
							            socialShareRequest(ShareDialogService.INSTAGRAM, content);
							        	
							        	showTutorial(activity, null);
							        	trackSharing(content.post, ShareDialogService.INSTAGRAM.toString());
									} else {
										progress.dismiss();
									}
								}
							});
						} else if (message == ZensanexResponseType.FAIL) {
							Logger.e(TAG, "watermarked image was not found");
							progress.dismiss();
						}
					}
				});
		    } else {
		    	progress.dismiss();
		    }
	}

	/**
	 * Picks a localized template by content kind and returns it, with the post title appended for
	 * non celebrity authors. Returns an empty string when content or the hub is null, or when no
	 * case below matches.
	 */
	private static String getShareText(final FragmentActivity activity, ShareContent content) {
    	ZensanexHub hub = ApplicationLoader.getInstance().getHub();
    	String text = "";
    	
    	if (content != null && hub != null) {
    		// A topic or message takes the community branch; only plain posts go through the post
    		// type checks.
    		if (content.topic == null && content.message == null) {
    			if (content.post != null) {
    				boolean isCelebrity = content.post.getInfo().isCelebrity();
    				String title = "";
    				
    				// An empty title falls back to the description, so a post with no title but
    				// description "Guess who" and trivia type from a non celebrity gives the
    				// trivia template followed by "Guess who".
    				if (Utils.isEmpty(content.post.getInfo().getTitle())) {
    					title = content.post.getInfo().getDescription();
    				} else {
						title = content.post.getInfo().getTitle();
					}
    				
    				// Order of checks sets priority: a challenge wins over a premium post, premium
    				// (any non zero coins) over trivia, trivia over poll, and so on down to the
    				// feed view type checks.
    				if (content.post.getInfo().isChallenge()) {
    					text = activity.getString(R.string.social_share_text_challenge) + title;
	                } else if (content.post.getInfo().getCoins() != 0) {
	                    if (isCelebrity) {
	                    	text = activity.getString(R.string.social_share_text_premium_talent);
	                    } else {
	                    	text = activity.getString(R.string.social_share_text_premium_cm) + title;
	                    }
	                } else if (content.post.getInfo().isTrivia()) {
	                    if (isCelebrity) {
							text = activity.getString(R.string.social_share_text_trivia_talent);
						} else {
							text = activity.getString(R.string.social_share_text_trivia_cm) + title;
						}
	                } else if (content.post.getInfo().isPoll()) {
	                	if (isCelebrity) {
							text = activity.getString(R.string.social_share_text_poll_talent);
	                	} else {
	                		text = activity.getString(R.string.social_share_text_poll_cm) + title;
	                	}
	                } else if (content.post.getInfo().isPrediction()) {
	                	if (isCelebrity) {
							text = activity.getString(R.string.social_share_text_prediction_talent);
	                	} else {
	                		text = activity.getString(R.string.social_share_text_prediction_cm) + title;
	                	}
	                } else if (FeedViewFactory.getFeedViewType(content.post) == FeedViewFactory.FEED_TEXT_VIEW) {
	                	// text post
	                	if (isCelebrity) {
							text = activity.getString(R.string.social_share_text_text_talent);
	                	} else {
	                		text = activity.getString(R.string.social_share_text_text_cm) + title;
	                	}
	                } else if (FeedViewFactory.getFeedViewType(content.post) == FeedViewFactory.FEED_MUSIC_VIEW) {
	                	// music post
	                	if (isCelebrity) {
							text = activity.getString(R.string.social_share_text_music_talent);
	                	} else {
	                		text = activity.getString(R.string.social_share_text_music_cm) + title;
	                	}
	                } else if (FeedViewFactory.getFeedViewType(content.post) == FeedViewFactory.FEED_GALLERY_VIEW) {
	                	// photo or gallery post
	                	if (content.post.getImageList().size() == 1) {
	                		if (isCelebrity) {
								text = activity.getString(R.string.social_share_text_photo_talent);
		                	} else {
		                		text = activity.getString(R.string.social_share_text_photo_cm) + title;
		                	}
						} else {
							if (isCelebrity) {
								text = activity.getString(R.string.social_share_text_gallery_talent);
							} else {
								text = activity.getString(R.string.social_share_text_gallery_cm) + title;
							}
						}
	                } else if (FeedViewFactory.getFeedViewType(content.post) == FeedViewFactory.FEED_VIDEO_VIEW) {
	                	// video post
	                	if (isCelebrity) {
	                		text = activity.getString(R.string.social_share_text_video_talent);
	                	} else {
	                		text = activity.getString(R.string.social_share_text_video_cm) + title;
	                	}
	                }
    			}
    		} else {
    			// The author counts as celebrity when either the topic's or the message's author
    			// holds the CELEBRITY role; a missing author counts as not celebrity.
    			boolean isCelebrity = (content.topic != null && content.topic.getAuthor() != null && content.topic.getAuthor().getUserRole().contains(UserRole.ERoleType.CELEBRITY)) ||
    							   		(content.message != null && content.message.getAuthor() != null && content.message.getAuthor().getUserRole().contains(UserRole.ERoleType.CELEBRITY));
            		
                if (isCelebrity) {
                	text = activity.getString(R.string.social_share_text_community_talent);
                } else {
                	text = activity.getString(R.string.social_share_text_community_cm);
                }
    		}
    		
    		// Replaces every literal TALENT in the chosen template with the hub's name.
    		text = text.replace("TALENT", hub.getName());
		}
    	
    	return text;
    }

	/**
	 * Opens the SMS app with a prefilled body. The smsto URI has no number, so the user picks the
	 * recipient.
	 */
	private static void shareWithSMS(final FragmentActivity activity, final ShareContent content) {
	    Intent intent = new Intent(Intent.ACTION_VIEW);
	    intent.setData(Uri.parse("smsto:"));

	    // Shortens the post link, or the general share URL when the content has no post link.
	    ZensanexThreadManager.generateTinyUrl(content.getLinkToPost() != null ? content.getLinkToPost() : ShareContent.getShareUrl(), new IThreadCallback() {
			
			@Override
			public void onFinish(Object object, ZensanexResponseType message) {
			    // The response type is not checked, so whatever object the callback delivers is
			    // appended after a newline and a space.
			    try {
					intent.putExtra("sms_body", getShareText(activity, content) + "\n " + object);
					activity.startActivity(intent);
					trackSharing(content.post, ShareDialogService.SMS.toString());
			    } catch (ActivityNotFoundException ex) {
			        Toast.makeText(activity, "No sms client installed.", Toast.LENGTH_LONG).show();
			    }
			}
		});
	}

	/**
	 * Prepares a Facebook share dialog with link, name and picture, then rewrites name and link
	 * once the short URL arrives and presents the dialog from that callback.
	 */
	private static void shareWithFB(final FragmentActivity activity, final ShareContent content) {
        // The app share URL prefixed with http, used as the link for topics, photo posts and the
        // fallback case.
        final StringBuilder shareUrl = new StringBuilder();
        shareUrl.append("http://").append(ShareContent.getShareUrl());
        
		final FacebookDialog.ShareDialogBuilder dialogBuilder;
		String link = "";
        String picture = "";
        // Default picture size for the resize call, replaced only by real dimensions from a video
        // or a photo.
        int width = 480;
        int height = 640;

        if (content != null) {
            if (content.topic != null) {
            	if (content.topic.getCover() != null && content.topic.getCover().getUrl() != null) {
            		picture = content.topic.getCover().getUrl();
            	}
            	
            	link = shareUrl.toString();
            } else if (content.post != null) {
                // Premium means coins other than zero; premium posts never get a media link or
                // picture, ending in the fallback branch with the share URL and no hub image.
                boolean isPremium = content.post.getInfo() != null && content.post.getInfo().getCoins() != 0;
                
                // View type 1 takes the video's stream URL, thumbnail and dimensions; view type 4
                // below takes the music URL and image without changing the size.
                if (FeedViewFactory.getFeedViewType(content.post) == 1 && !isPremium) {
                	ZensanexPostVideo videoPost = content.post.getVideo();
                	
                	if (videoPost != null) {
						link = videoPost.getStreamUrl();
						picture = videoPost.getThumbnailUrl();
						width = videoPost.getWidth();
						height = videoPost.getHeight();
					}
				} else if (FeedViewFactory.getFeedViewType(content.post) == 4 && !isPremium) {
					ZensanexPostMusic musicPost = content.post.getMusic();
					
					if (musicPost != null) {
						link = musicPost.getUrl();
						picture = musicPost.getImgUrl();
					}
				} else {
					List<ZensanexPostPhoto> listImage = content.post.getImageList();
					
	                if (listImage != null && !listImage.isEmpty() && !isPremium) {
	                    picture = listImage.get(0).getUrl();
	                    width = listImage.get(0).getWidth();
						height = listImage.get(0).getHeight();
	                    link = shareUrl.toString();
	                } else {
	                	// Used when there are no images or the post is premium: the share URL as
	                	// link and, for non premium posts, the hub image or else its thumbnail as
	                	// picture.
	                	link = shareUrl.toString();
	                	
	                	ZensanexHub hub = ApplicationLoader.getInstance().getHub();
	                    if (hub != null && !isPremium) {
	                    	if (hub.getImageUrl() != null) {
								picture = hub.getImageUrl();
							} else if (hub.getThumbnailUrl() != null) {
								picture = hub.getThumbnailUrl();
							}
						}
                    }
				}
            }
        }

        dialogBuilder = new FacebookDialog.ShareDialogBuilder(activity);

        // Each builder field is set only when its value is non null and non empty, so empty
        // defaults are skipped.
        if (canComposeFb(link))
            dialogBuilder.setLink(link);
        
        final String text = getShareText(activity, content);

        if (canComposeFb(text))
        	dialogBuilder.setName(text);

        // The picture goes through the resize helper even when empty; the check below decides on
        // the resized result.
        picture = Utils.getUrlResized(activity, picture, width, height, true, false);
        
        if (canComposeFb(picture))
            dialogBuilder.setPicture(picture);

        // The post link, when present, replaces the link chosen above; it only affects what is
        // shortened, since the builder already holds the earlier link.
        if (content.getLinkToPost() != null) {
        	link = content.getLinkToPost();
        }

        // The shortened URL then overwrites both the name and the link set on the builder above.
        ZensanexThreadManager.generateTinyUrl(link, new IThreadCallback() {
			
			@Override
			public void onFinish(Object result, ZensanexResponseType message) {
				int textLength = text.length();
				// The result is cast to String without checking the response type.
				int linkLength = ((String) result).length();
				String finalText;
				
				// Keeps the name short: with text of 250 characters and a link of 20, 270 exceeds
				// 254, so the text is cut to 220 characters and becomes 220 plus " ... " plus 20,
				// 245 characters in all; otherwise text and link are joined by one space.
				if (textLength + linkLength > 254) {
					finalText = text.substring(0, 240 - linkLength) + " ... " + result;
				} else {
					finalText = text + " " + result;
				}
				
				dialogBuilder.setName(finalText);
				dialogBuilder.setLink((String) result);
				
				try {
					FacebookDialog shareDialog = dialogBuilder.build();
			        // The lifecycle helper exists only to track the pending dialog call; its
			        // status callback is left empty.
			        UiLifecycleHelper uiHelper = new UiLifecycleHelper(activity, new Session.StatusCallback() {
			        	
			            @Override
			            public void call(Session session, SessionState state, Exception exception) {}
			        });
					// When the installed Facebook app cannot present the share dialog a toast is
					// shown and the share is neither tracked nor reported.
					if (FacebookDialog.canPresentShareDialog(activity)) {
						 // Publish the post using the Share Dialog
			            uiHelper.trackPendingDialogCall(shareDialog.present());
			            
			            trackSharing(content.post, ShareDialogService.FACEBOOK.toString());
			        	
			        	socialShareRequest(ShareDialogService.FACEBOOK, content);
			        	
			        	showTutorial(activity, null);
					} else {
						 Toast.makeText(activity, activity.getString(R.string.cannot_share_to_fb), Toast.LENGTH_SHORT).show();
					}
				} catch (FacebookException e) {
					Logger.e(TAG, e.getMessage());
					PopupAlertDialogBuilder.show(PopupAlertDialog.SIMPLE_DIALOG_TYPE, activity.getString(R.string.share_with_facebook_error_title), activity.getString(R.string.share_with_facebook_error_msg), activity);
				}
			}
		});
	}

	@Deprecated
	private static void shareWithTwitter(final FragmentActivity activity, ShareContent content) {
	}
	
	/**
	 * Shares through Tumblr's web share page opened in a view intent. tumblrUrl holds the base
	 * address and any topic parameters, params holds post parameters, and the two are joined just
	 * before launch.
	 */
	private static void shareWithTumblr(final FragmentActivity activity, final ShareContent content) {
		final ProgressDialogFragment dialogFragment = ProgressDialogFragment.newInstance();
		dialogFragment.show(activity.getSupportFragmentManager(), "progress_dialog");
		
		// Offline: closes the progress dialog and shows a toast without starting the async work.
		if (Utils.isConnected(activity)) {
			ZensanexThreadManager.generateTinyUrl(content.getLinkToPost() != null ? content.getLinkToPost() : ShareContent.getShareUrl(), new IThreadCallback() {
				
				@Override
				public void onFinish(Object object, ZensanexResponseType message) {
					StringBuilder tumblrUrl = new StringBuilder();
					tumblrUrl.append("http://www.tumblr.com/share");
					
					boolean isImageAttached = false;
					StringBuilder params = new StringBuilder();
					
					if (content != null) {
						if (content.topic != null) {
							// A topic with a cover uses the photo endpoint with source and
							// caption; otherwise it sends the text and short link in s and ends
							// with an empty t parameter.
							if (content.topic.getCover() != null) {
								isImageAttached = true;
								tumblrUrl.append("/photo?")
								.append("source=")
								.append(encodeParams(content.topic.getCover().getUrl()))
								.append("&caption=")
								.append(encodeParams(getShareText(activity, content)));
							}
							
							if (!isImageAttached) {
								tumblrUrl.append("?s=")
								.append(encodeParams(getShareText(activity, content)))
								.append(encodeParams(" "))
								.append(encodeParams((String) object))
								.append("&v=3&t=");
							}
							
							// Appended to whichever parameter came last, so the share URL ends up
							// after the caption or in t.
							tumblrUrl.append(encodeParams(" "))
							.append(encodeParams(ShareContent.getShareUrl()));
						} else if (content.post != null) {
							// Premium posts skip the music and video branches and get no image in
							// the last branch, so they always use the s form.
							boolean isPremium = content.post.getInfo() != null && content.post.getInfo().getCoins() != 0;
							
							if (FeedViewFactory.getFeedViewType(content.post) == 4 && !isPremium) {
								ZensanexPostMusic musicPost = content.post.getMusic();
								
								if (musicPost != null) {
									// A music post with a cover image shares it as a photo with
									// the text and short link as caption; without one it sends
									// text and link in s.
									if (musicPost.getImgUrl() != null && !musicPost.getImgUrl().isEmpty()) {
										String watermarkedImageUrl = Utils.getUrlResized(activity, musicPost.getImgUrl(), 480, 640, true, false);
										
										params.append("/photo?")
										.append("source=")
										.append(encodeParams(watermarkedImageUrl));
										
										params.append("&caption=")
										.append(encodeParams(getShareText(activity, content)))
										.append(encodeParams(" "))
										.append(encodeParams((String) object));
										
										isImageAttached = true;
									} else {
										params.append("?s=")
										.append(encodeParams(getShareText(activity, content)));
										
										params.append(encodeParams(" "));
										params.append(encodeParams((String) object));
									}
								}
							} else if (FeedViewFactory.getFeedViewType(content.post) == 1 && !isPremium) {
								ZensanexPostVideo videoPost = content.post.getVideo();
								
								if (videoPost != null) {
									// A video with a thumbnail becomes a photo share; either way
									// the text and short link are added, as caption or as s.
									if (videoPost.getThumbnailUrl() != null && !videoPost.getThumbnailUrl().isEmpty()) {
										String watermarkedImageUrl = Utils.getUrlResized(activity, videoPost.getThumbnailUrl(), 480, 640, true, false);
										
										params.append("/photo?")
										.append("source=")
										.append(encodeParams(watermarkedImageUrl));
										
										isImageAttached = true;
									}
									
									if (isImageAttached) {
										params.append("&caption=")
										.append(encodeParams(getShareText(activity, content)))
										.append(encodeParams(" "))
										.append(encodeParams((String) object));
									} else {
										params.append("?s=")
										.append(encodeParams(getShareText(activity, content)))
										.append(encodeParams(" "))
										.append(encodeParams((String) object));
									}
								}
							} else {
								List<ZensanexPostPhoto> list = content.post.getImageList();
									
								if (list != null && !list.isEmpty() && !isPremium) {
									isImageAttached = true;
									
									// The first image is resized to its own width and height
									// rather than the fixed 480 by 640.
									String watermarkedImageUrl = Utils.getUrlResized(activity, list.get(0).getUrl(), list.get(0).getWidth(), list.get(0).getHeight(), true, false);
									
									params.append("/photo?")
									.append("source=")
									.append(encodeParams(watermarkedImageUrl))
									.append("&caption=");
								} else {
									params.append("?s=");
								}
								
								// Shared by both forms: after caption= or s= comes the encoded
								// text, a plus sign (the encoded space) and the encoded short
								// link.
								params.append(encodeParams(getShareText(activity, content)));
								
								params.append(encodeParams(" "));
								params.append(encodeParams((String) object));
							}
							
							// Posts shared without an image get a trailing v=3 and an empty u
							// parameter.
							if (!isImageAttached) {
								params.append("&v=3&u=");
							}
						}
					}
					
					// Dismissed before launching so the dialog does not stay over the browser.
					dialogFragment.dismiss();

					// A photo post gives, for example, the tumblr share address followed by
					// /photo?source=, the encoded image URL, &caption=, the encoded text, a plus
					// sign and the encoded short link.
					Intent defaultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tumblrUrl.append(params.toString()).toString()));
					activity.startActivity(defaultIntent);
					
					
					trackSharing(content.post, ShareDialogService.TUMBLR.toString());
					
					socialShareRequest(ShareDialogService.TUMBLR, content);
					
					showTutorial(activity, null);
				}
			});
		} else {
			dialogFragment.dismiss();
			Toast.makeText(activity, activity.getString(R.string.noConnectionNotifier), Toast.LENGTH_SHORT).show();
		}
	}
	
	/** 
	 * Returns true if Instagram is installed and false otherwise
	 * @param context
	 * @return
	 */
	public static boolean isInstagramInstalled(Context context) {
		// getPackageInfo throws NameNotFoundException when the package is absent, which turns the
		// default true into false.
		PackageManager packageManager = context.getPackageManager();
		boolean installed = true;
		
		try {
			packageManager.getPackageInfo(INSTAGRAM_PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		
		return installed;
	}
    
    @Deprecated
    private static boolean hasTwitter(Activity activity, Intent intent) {
        boolean found = false;
        final PackageManager packageManager = activity.getPackageManager();
        final List<ResolveInfo> list = packageManager.queryIntentActivities( intent, 0 );
        for ( final ResolveInfo info : list ) {
            if ( info.activityInfo.packageName.toLowerCase().startsWith( "com.twitter" ) ) {
                intent.setPackage(info.activityInfo.packageName);
                return true; 
            }
        }
        return found;
    }
    
    /**
     * URL encodes with UTF-8 form encoding, so a space becomes a plus sign; null becomes an empty
     * string. If the encoding were rejected, the input would be returned unencoded.
     */
    private static String encodeParams(String params) {
    	try {
    		if (params == null) {
    			params = "";
    		} else {
    			params = URLEncoder.encode(params, "UTF-8");
    		}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	return params;
    }


    /**
     * Guards each builder setter: true only for a non null, non empty string.
     */
    private static boolean canComposeFb(String content) {
        return ((content != null) && !content.isEmpty());

    }

    private static void trackSharing(ZensanexStreamPost zensanexStreamPost, String shareWay) {
	}
	/**
	 * Reports the share to the backend. The identifier is the post id for posts, the topic title
	 * for topics, and empty for anything else.
	 */
	private static void socialShareRequest(ShareDialogService shareService, ShareContent content) {
		String topicId = "";
		
		if (content.post != null) {
			topicId = content.post.getInfo().getId();
		} else if (content.topic != null) {
			if (content.topic.getTitle() != null) {
				topicId =  content.topic.getTitle();
			} else {
				topicId = "";
			}
		}
		
		// Sends the current hub id, the service converted by ShareDialog, the constant 1 and
		// whether the post is a community post; content without a post always sends false.
		ZensanexProductionApi.socialShare(ApplicationLoader.getInstance().getHubId(), topicId, 
				ShareDialog.convertShareService(shareService), 1, content.post != null && content.post.isCommunityPost());
	}

	/**
	 * Asks TutorialManager to show the PopupCoinShare tutorial after a share, passing the optional
	 * close listener through.
	 */
	private static void showTutorial(FragmentActivity activity, TutorialDialogFragment.OnCloseListener onDismissListener) {
		TutorialManager.getInstance().show(TutorialAction.PopupCoinShare.getAction(), activity, onDismissListener);
	}

    /**
     * Shares the given file attachment along with message and link content
     * @param context The source context to invoke the composer activity intent from
     * May not be null.
     * @param content Source to the msg and link to be shared as tweet message.
     * @param attachmentFile File to be attached to the tweet. Can be null if no file is being shared. 
     */
    private static void composeTweetWithFabric(final FragmentActivity context, final ShareContent content, final File attachmentFile) {
        // A second progress dialog, separate from the one the caller may have shown while fetching
        // the image.
        final ProgressDialogFragment progressDialogFragment = ProgressDialogFragment.newInstance();
        progressDialogFragment.show(context.getSupportFragmentManager(), "progress_dialog");

        // Only a SUCCESS response builds the tweet; any other response just dismisses the dialog.
        ZensanexThreadManager.generateTinyUrl(content.getLinkToPost(), new IThreadCallback() {

            @Override
            public void onFinish(Object object, ZensanexResponseType message) {
                if (message == ZensanexResponseType.SUCCESS) {
                    try {
                        TweetComposer.Builder builder = new TweetComposer.Builder(context)
                                .url(new URL((String) object))
                                .text(getShareText(context, content));

                        // The image is attached only when the file was actually written; a null
                        // file from a failed write leaves a text and link tweet.
                        if (attachmentFile != null && attachmentFile.exists()) {
                            builder.image(Uri.fromFile(attachmentFile));
                        }

                        // Tracking, the backend report and the tutorial all run before the
                        // composer is shown.
                        progressDialogFragment.dismiss();
                        trackSharing(content.post, ShareDialogService.TWITTER.toString());

                        socialShareRequest(ShareDialogService.TWITTER, content);

                        showTutorial(context, null);

                        //show tweet composer to the user
                        builder.show();

                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                } else {
                    progressDialogFragment.dismiss();
                }
            }
        });
    }

    /**
     * Shares a tweet message, attaching the post's first image or video thumbnail when there is one.
     *
     * @param context The UI context to be used to launch the compser from.
     * @param content Source ShareContent from community used to populate the tweet
     */
    private static void shareWithTwitterViaFabric(final FragmentActivity context, final ShareContent content) {
        // Offline shows a toast and skips the share entirely.
        if (Utils.isConnected(context)) {
            // Music posts and content without a post skip the image download and tweet text and
            // link only.
            if (FeedViewFactory.getFeedViewType(content.post) != FeedViewFactory.FEED_MUSIC_VIEW && content.post != null) {
                String attachmentUrl = null;

                // Prefers the first image; a video post with no images falls back to its
                // thumbnail.
                if (content.post.getImageList() != null && !content.post.getImageList().isEmpty()) {
                    attachmentUrl = content.post.getImageList().get(0).getUrl();
                } else if (FeedViewFactory.getFeedViewType(content.post) == FeedViewFactory.FEED_VIDEO_VIEW) {
                    attachmentUrl = content.post.getVideo().getThumbnailUrl();
                }
                
                attachmentUrl = Utils.getUrlResized(context, attachmentUrl, 480, 640, true, false);

                // Shown when loading starts and dismissed in each of the other three listener
                // callbacks.
                final ProgressDialogFragment progress = ProgressDialogFragment.newInstance();
                ApplicationLoader.getInstance().getImageLoader().loadImage(attachmentUrl, new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                progress.show(context.getSupportFragmentManager(), "progress_dialog");
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                // A failed download still composes the tweet, just without an
                                // attachment.
                                progress.dismiss();
                                composeTweetWithFabric(context, content, null);
                                if (failReason != null && failReason.getCause() != null)
                                    Log.e(TAG, "failed downloading image. Reason: " + failReason.getCause().getLocalizedMessage());
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                progress.dismiss();
                                // The downloaded bitmap is saved to a temporary JPEG so the
                                // composer can attach it by file URI.
                                composeTweetWithFabric(
                                        context,
                                        content,
                                        createTempBitmapFile(loadedImage));
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                // A cancelled load ends the flow with no tweet.
                                progress.dismiss();
                                Log.i(TAG, "loading of image canceled");
                            }
                        }
                );

            } else {
                composeTweetWithFabric(context, content, null);
            }
        } else {
            Toast.makeText(context, context.getString(R.string.noConnectionNotifier), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates a temporary file in external storage holding the bitmap as a JPEG
     * @param bitmap The bitmap object to be saved
     * @return the created file, or null if the bitmap is null or writing failed
     */
    private static File createTempBitmapFile(Bitmap bitmap) {
        // A null bitmap returns null straight away, as does any IOException while creating or
        // writing the file.
        if (bitmap != null) {
            try {
                // create a image temp file
                File file = File.createTempFile("temp", ".jpeg", Environment.getExternalStorageDirectory());
                OutputStream outputStream = new FileOutputStream(file);
                // compress the bitmap to be stored in the new file
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                // close the output stream
                outputStream.close();

                //return the file that used to save the bitmap
                return file;

            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "Failed to create temporary file for image");
            }

        }

        return null;
    }

    /**
     * Returns true if tumblr is installed, otherwise false
     * @param context The context used to query the installed applications
     * @return false if the context is null or tumblr is not installed
     */
    private static boolean isTumblrInstalled(Context context) {
        // Scans every installed application for an exact package name match; a null context
        // returns false without querying.
        boolean found = false;

        if (context != null) {
            final PackageManager pm = context.getPackageManager();
            final List<ApplicationInfo> installedApps = pm.getInstalledApplications(0);

            for (ApplicationInfo apps: installedApps) {
                if (TUMBLR_PACKAGE_NAME.equals(apps.packageName)) {
                    found =  true;
                    break;
                }
            }
        }
        return found;
    }
    
    /**
     * Base intent for the Tumblr app: a plain text send aimed at the Tumblr package, which the
     * flow below may switch to a multiple image send.
     */
    private static Intent generateBasicTumblrIntent() {
    	final Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setPackage(TUMBLR_PACKAGE_NAME);
        shareIntent.setType("text/plain");
        
        return shareIntent;
    }

    /**
     * Shares to the Tumblr app with an intent: the music cover, video thumbnail or first image is
     * chosen as attachment, and the subject and text carry the share text and the given short URL.
     */
    private static void startTumblrShareFlow(final String tinyUrl, final FragmentActivity context, final ShareContent content, final ProgressDialogFragment dialogFragment) {
        final Intent shareIntent = generateBasicTumblrIntent();
        String attachmentUrl = null;

        final ArrayList<Uri> attachmentList = new ArrayList<Uri>();

        if (FeedViewFactory.getFeedViewType(content.post) == FeedViewFactory.FEED_MUSIC_VIEW) {
        	ZensanexPostMusic musicPost = content.post.getMusic();
        	
        	if (!Utils.isEmpty(musicPost.getImgUrl())) {
        		attachmentUrl = musicPost.getImgUrl();
			}
        } else if (FeedViewFactory.getFeedViewType(content.post) == FeedViewFactory.FEED_VIDEO_VIEW) {
        	ZensanexPostVideo videoPost = content.post.getVideo();
        	
        	if (!Utils.isEmpty(videoPost.getThumbnailUrl())) {
        		attachmentUrl = videoPost.getThumbnailUrl();
			}
        } else if (content.post.getImageList() != null && content.post.getImageList().size() > 0) {
            attachmentUrl = content.post.getImageList().get(0).getUrl();
        }
        
        // With an attachment the intent is sent only after the image loads; failure and
        // cancellation only log, so the passed dialog stays shown and nothing is sent.
        if (!Utils.isEmpty(attachmentUrl)) {
	        ApplicationLoader.getInstance().getImageLoader().loadImage(attachmentUrl, new ImageLoadingListener() {
	
	            @Override
	            public void onLoadingStarted(String imageUri, View view) {
	                Log.e(TAG, "start loading image");
	            }
	
	            @Override
	            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	                Log.e(TAG, "Image download failed. Reason :"  + failReason.getCause().getLocalizedMessage());
	            }
	
	            @Override
	            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	                // The downloaded bitmap is written to a temporary JPEG and added as the one
	                // stream in the list.
	                attachmentList.add(Uri.fromFile(createTempBitmapFile(loadedImage)));
	
	                // Switches to a multiple send of images because EXTRA_STREAM is now given as a
	                // list.
	                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
	                shareIntent.setType("image/*");
	                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachmentList);
	                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getShareText(context, content));
	                shareIntent.putExtra(Intent.EXTRA_TEXT, tinyUrl);
	
	                dialogFragment.dismiss();
	                context.startActivity(shareIntent);
	            }
	
	            @Override
	            public void onLoadingCancelled(String imageUri, View view) {
	                Log.e(TAG, "Image download canceled");
	            }
	        });
        } else {
        	// Without an attachment the plain text intent is sent at once with subject and short
        	// URL.
        	shareIntent.putExtra(Intent.EXTRA_SUBJECT, getShareText(context, content));
        	shareIntent.putExtra(Intent.EXTRA_TEXT, tinyUrl);

            dialogFragment.dismiss();
            context.startActivity(shareIntent);
        }
    }
}
