/*
 * Gathers the app's background and network operations behind one set of static entry points. Each
 * method forwards its arguments, often reordered, to a feature helper (media, hub, user profile,
 * stream, friends, chat, bites, shop, community) or to TutorialImpl. Results come back through an
 * IThreadCallback rather than a return value, and many methods also return the loopj RequestHandle
 * of the underlying request. The only state the class holds is a main-looper Handler, which
 * performCallback uses so that a result can be delivered on the UI thread from any thread.
 */
package me.zensanex.core.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;

import com.loopj.android.http.RequestHandle;

import java.util.Date;
import java.util.List;

import me.zensanex.api.ZensanexProductionApi;
import me.zensanex.api.forms.Form;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.shop.ZensanexProduct;
import me.zensanex.api.shop.PaymentMethod;
import me.zensanex.api.shop.ShippingMethodRate;
import me.zensanex.api.social.ZensanexSocialInviteType;
import me.zensanex.api.stream.ZensanexStream;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.core.database.TutorialImpl;
import me.zensanex.core.utils.IThreadCallback;

public class ZensanexThreadManager {

    /**
     * Created once when the class loads and bound to the main looper, so every Runnable posted to
     * it runs on the UI thread, in posting order, whatever thread posted it.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Private so the class serves only as a holder of static forwarding methods.
     */
    private ZensanexThreadManager() {
    }

    /**
     * Hands the Runnable to ZensanexThreadPoolExecutor instead of starting a new Thread. Nothing
     * is returned, so the Runnable must signal its own completion, for example through
     * performCallback.
     */
    public static void runThread(Runnable runnableThread) {
        ZensanexThreadPoolExecutor.execute(runnableThread);
    }

    /**
     * Both image methods return nothing, so the bitmap or downloaded image arrives only through
     * the callback. The media helper takes the callback first and the resource id second.
     */
    public static void getBitmapImage(String resourceId, IThreadCallback callback) {
        ZensanexThreadMedia.getBitmap(callback, resourceId);
    }

    public static void getOriginalImage(String resourceId, IThreadCallback callback) {
        ZensanexThreadMedia.downloadImage(callback, resourceId);
    }

    public static void getZensanexHub(String hubId, IThreadCallback callback) {
        ZensanexThreadHub.getZensanexHub(callback, hubId);
    }

    /**
     * No user id is passed because the helper loads the current user's profile. To look a user up
     * by name, use getServerUserProfileByUserName, which also returns a RequestHandle.
     */
    public static void getUserProfile(IThreadCallback getUserProfileCallback) {
        ZensanexThreadUserProfile.getCurrentUserProfile(getUserProfileCallback);
    }

    /**
     * Forwards all fifteen parameters in their original order, with the callback moved to the
     * front. Adding a profile field means changing this signature and the helper's in step. The
     * boolean flags are passed straight through, so their effect is decided by the helper.
     */
    public static void editProfile(String userName, String fName, String lName,
                                   String gender, String email, Date dateOfBirth,
                                   String bio, String fLocation, boolean isHubPrivate,
                                   boolean receiveNotification, boolean resetTutorials,
                                   boolean deleteAvatar, boolean resetWallpaper,
                                   String avatarResourceID, IThreadCallback editProfileCallback) {
        ZensanexThreadUserProfile.editProfile(editProfileCallback, userName, fName, lName, gender, email,
                dateOfBirth, bio, fLocation, isHubPrivate, receiveNotification, resetTutorials,
                deleteAvatar, resetWallpaper, avatarResourceID);
    }

    /**
     * The returned RequestHandle can be kept by the caller to cancel the request. fDate and count
     * are passed through unchanged.
     */
    public static RequestHandle getServerActivities(String userId, Date fDate, int count,
                                                    IThreadCallback getActivitiesCallback) {
        return ZensanexThreadUserProfile.getServerActivities(getActivitiesCallback, userId, fDate, count);
    }

    public static RequestHandle changePassword(String password, String confimation,
                                               IThreadCallback changePasswordCallback) {
        return ZensanexThreadUserProfile.changePassword(changePasswordCallback, password, confimation);
    }

    /**
     * Unlike most wrappers here, this helper takes the callback last, after the access token.
     */
    public static RequestHandle getLinkedAccounts(String accessToken,
                                                  IThreadCallback getLinkedAccountsCallback) {
        return ZensanexThreadUserProfile.getLinkedAccounts(accessToken, getLinkedAccountsCallback);
    }

    /**
     * Has no callback and no handle, so the caller gets no signal of success or failure through
     * this path.
     */
    public static void unlinkAccount(String serviceId) {
        ZensanexThreadUserProfile.unlinkAccount(serviceId);
    }

    /**
     * Always passes ZensanexResponseType.SUCCESS to the helper, whatever the caller needs. The
     * parameter named getLinkedAccountsCallback is the callback for this delete.
     */
    public static void deletePost(ZensanexStreamPost fPost, IThreadCallback getLinkedAccountsCallback) {
        ZensanexThreadStream.deletePost(getLinkedAccountsCallback, fPost, ZensanexResponseType.SUCCESS);
    }

    /**
     * Passes the Editable objects themselves for email, user name and password; no String is taken
     * from them here.
     */
    public static void signUp(Editable email, Editable userName, Editable password,
                              String ref, String adId, IThreadCallback signUpCallback) {
        ZensanexThreadAuthorization.signUp(signUpCallback, email, userName, password, ref, adId);
    }

    public static void logOut(IThreadCallback logOutCallback) {
        ZensanexThreadAuthorization.logOut(logOutCallback);
    }

    /**
     * The parameter named logOutCallback receives the forgot-password result.
     */
    public static void forgotPassword(String email, IThreadCallback logOutCallback) {
        ZensanexThreadAuthorization.forgotPassword(logOutCallback, email);
    }

    /**
     * The Context and the isRemoteLogin flag pass through unchanged, and the helper decides how
     * they are used.
     */
    public static void getServerHubList(IThreadCallback downloadHubList, Context context,
                                        boolean isRemoteLogin) {
        ZensanexThreadHub.getServerHubList(downloadHubList, context, isRemoteLogin);
    }

    public static void getServerCelebritiesList(IThreadCallback downloadCelebrities) {
        ZensanexThreadCelebrity.getServerCelebritiesList(downloadCelebrities);
    }

    /**
     * nextPage, maksTws and limit are forwarded in order. The returned handle lets a caller cancel
     * a stream load it no longer needs.
     */
    public static RequestHandle getServerStream(String nextPage, Date maksTws, int limit,
                                                IThreadCallback downloadStreamListener) {
        return ZensanexThreadStream.getServerStream(downloadStreamListener, nextPage, maksTws, limit);
    }

    /**
     * The argument order is swapped on the way: this method takes the hub id and then the post id,
     * but the helper receives the post id first. Keep this in mind when editing either signature
     * or adding call sites.
     */
    public static RequestHandle getServerPost(String postHubId, String postId,
                                              IThreadCallback downLoadPostListener) {
        return ZensanexThreadStream.getServerPost(downLoadPostListener, postId, postHubId);
    }

    public static RequestHandle createBackEndPosts(String hubId, ZensanexStream zensanexStreamPost,
                                                   IThreadCallback createBackendPostsCallback) {
        return ZensanexThreadStream.createBackEndPosts(createBackendPostsCallback, hubId, zensanexStreamPost);
    }

    /**
     * Takes a list of post ids and returns a single handle. deletePost above takes one
     * ZensanexStreamPost and returns nothing.
     */
    public static RequestHandle deleteBackendPosts(List<String> postIdList,
                                                   IThreadCallback deleteBackendPostsCallback) {
        return ZensanexThreadStream.deleteBackendPosts(deleteBackendPostsCallback, postIdList);
    }

    public static RequestHandle getServerUserProfileByUserName(
            IThreadCallback getServerUserProfileByUserNameCallback, String userName) {
        return ZensanexThreadUserProfile.getServerUserProfileByUsername(
                getServerUserProfileByUserNameCallback, userName);
    }

    /**
     * This friends helper takes the callback last, while several others in the same helper take it
     * first, so check each signature before changing a call.
     */
    public static RequestHandle getServerMyFriends(String nextPage, int offset,
                                                   IThreadCallback getServerMyFriendsCallback) {
        return ZensanexThreadFriends.getServerMyFriends(nextPage, offset, getServerMyFriendsCallback);
    }

    public static RequestHandle getServerFollowers(String nextPage, int offsetValue,
                                                   int friendsFilter,
                                                   IThreadCallback getServerFollowersCallback) {
        return ZensanexThreadFriends.getServerFollowers(nextPage, offsetValue, friendsFilter,
                getServerFollowersCallback);
    }

    public static RequestHandle getServerFriendsForHub(IThreadCallback getServerFollowersCallback) {
        return ZensanexThreadFriends.getServerFriendsForHub(getServerFollowersCallback);
    }

    public static RequestHandle acceptFriendServer(String hubId, List<String> userIds,
                                                   IThreadCallback acceptFriendServerCallback) {
        return ZensanexThreadFriends.acceptFriendServer(acceptFriendServerCallback, hubId, userIds);
    }

    public static RequestHandle deleteFriendServer(String hubId, List<String> userIds,
                                                   IThreadCallback deleteFriendServerCallback) {
        return ZensanexThreadFriends.deleteFriendServer(deleteFriendServerCallback, hubId, userIds);
    }

    public static RequestHandle inviteServerFriend(List<String> inviteUsers, String hubId,
                                                   IThreadCallback inviteServerFriendCallback) {
        return ZensanexThreadFriends.inviteServerFriend(inviteServerFriendCallback, inviteUsers, hubId);
    }

    /**
     * The service ids, the hub id and the invite type keep their order, and the callback moves to
     * the front. The helper method is named externalInvite.
     */
    public static RequestHandle externalInviteFriend(List<String> externalServiceIds, String hubId,
                                                     ZensanexSocialInviteType zensanexSocialInviteType,
                                                     IThreadCallback externalInviteFriendCallBack) {
        return ZensanexThreadFriends.externalInvite(externalInviteFriendCallBack, externalServiceIds,
                hubId, zensanexSocialInviteType);
    }

    public static RequestHandle searchUsers(String name, String socialService,
                                            IThreadCallback searchUsersCallback) {
        return ZensanexThreadFriends.searchUsers(searchUsersCallback, name, socialService);
    }

    public static RequestHandle searchSuggestedUser(String query, int limit,
                                                    IThreadCallback searchUsersCallback) {
        return ZensanexThreadFriends.searchSuggestedUsers(searchUsersCallback, query, limit);
    }

    /**
     * Convenience overload that uses ZensanexThreadFriends.DEFAULT_FRIENDS_LIMIT with offset 0,
     * which is the first page. Call the three-argument form to page further.
     */
    public static RequestHandle suggestedFriends(IThreadCallback suggestedFriendsCallback) {
        return suggestedFriends(ZensanexThreadFriends.DEFAULT_FRIENDS_LIMIT, 0, suggestedFriendsCallback);
    }

    public static RequestHandle suggestedFriends(int limit, int offset,
                                                 IThreadCallback suggestedFriendsCallback) {
        return ZensanexThreadFriends.suggestedFriends(limit, offset, suggestedFriendsCallback);
    }

    public static RequestHandle congratulateFriend(List<String> usersIds,
                                                   IThreadCallback congratulateFriendCallback) {
        return ZensanexThreadFriends.congratulateFriend(congratulateFriendCallback, usersIds);
    }

    public static RequestHandle getBadgeInfo(String badgeId, int badgeCoinCost,
                                             IThreadCallback badgeInfoCallback) {
        return ZensanexThreadFriends.getBadgeInfo(badgeInfoCallback, badgeId, badgeCoinCost);
    }

    /**
     * The ids, readAll and eraseAlreadyRead are passed through unchanged. deleteAllNotifies below
     * takes the same two flags without an id list.
     */
    public static RequestHandle putServerNotifies(List<String> ids, boolean readAll,
                                                  boolean eraseAlreadyRead,
                                                  IThreadCallback putServerNotifiesCallback) {
        return ZensanexThreadUserProfile.putServerNotifies(putServerNotifiesCallback, ids,
                readAll, eraseAlreadyRead);
    }

    public static RequestHandle deleteAllNotifies(boolean readAll, boolean eraseAlreadyRead,
                                                  IThreadCallback deleteAllNotifiesCallback) {
        return ZensanexThreadUserProfile.deleteAllNotifies(deleteAllNotifiesCallback, readAll,
                eraseAlreadyRead);
    }

// Media

    public static RequestHandle importFbAvatar(IThreadCallback importFacebookAvatarCallback) {
        // Returns a handle, as the single-path upload below does. The list overload returns
        // nothing, so it cannot be cancelled through this class.
        return ZensanexThreadMedia.importFbAvatar(importFacebookAvatarCallback);
    }

    public static RequestHandle uploadBackEndResource(String resourceType, String resourcePath,
                                                      IThreadCallback uploadBackEndResource) {
        return ZensanexThreadMedia.uploadBackEndResource(uploadBackEndResource, resourceType,
                resourcePath);
    }

    /**
     * The overload is chosen by parameter type: a List of paths goes to uploadBackEndResources,
     * and a single String goes to uploadBackEndResource. A bare null literal for the paths matches
     * both overloads and will not compile unless it is cast.
     */
    public static void uploadBackEndResource(String resourceType, List<String> resourcePaths,
                                             IThreadCallback uploadBackEndResource) {
        ZensanexThreadMedia.uploadBackEndResources(uploadBackEndResource, resourceType,
                resourcePaths);
    }

    public static void uploadBackEndVideoThumbnail(String resourceType, String resourcePath,
                                                   IThreadCallback uploadBackEndResource) {
        ZensanexThreadMedia.uploadBackEndVideoThumbnail(uploadBackEndResource, resourceType,
                resourcePath);
    }

    /**
     * The int type is passed straight through, and its meaning is defined by the media helper.
     */
    public static void getVideoThumbnail(String fileName, int type,
                                         IThreadCallback getThumbnailCallback) {
        ZensanexThreadMedia.getVideoThumbnail(getThumbnailCallback, fileName, type);
    }

// Bites

    public static void onPostVote(String hubId, String postId, int optionNumber, Date voteTime,
                                  IThreadCallback onPostVote) {
        // Each Bites call returns nothing and reports its outcome only through the callback.
        // voteTime is supplied by the caller rather than taken here.
        ZensanexThreadBites.onPostVote(onPostVote, hubId, postId, optionNumber, voteTime);
    }

    public static void onTriviaTimeSpent(String postId, IThreadCallback onPostTriviaTimeSpent) {
        ZensanexThreadBites.onPostTriviaTimeSpent(onPostTriviaTimeSpent, postId);
    }

    public static void onPostOpen(String postId, IThreadCallback onpostOpen) {
        ZensanexThreadBites.onPostOpen(onpostOpen, postId);
    }

    public static void onPostVoteStat(String postId, IThreadCallback onPostVoteStat) {
        ZensanexThreadBites.onPostVoteStat(onPostVoteStat, postId);
    }

// Chat

    public static RequestHandle getServerChatList(String channelListId,
                                                  IThreadCallback getServerChatList) {
        return ZensanexThreadChat.getServerChatList(channelListId, getServerChatList);
    }

    /**
     * All six values are passed in the same order with the callback last. How messageLimit and
     * showBefore are used is up to the chat helper.
     */
    public static RequestHandle getServerChatHistory(String channelId, String localId,
                                                     int messageLimit, boolean showBefore,
                                                     String localChannelId,
                                                     IThreadCallback getServerChatHistory) {
        return ZensanexThreadChat.getServerChatHistory(channelId, localId, messageLimit, showBefore,
                localChannelId, getServerChatHistory);
    }

    public static RequestHandle createChat(List<String> users, IThreadCallback createChat) {
        return ZensanexThreadChat.createChat(users, createChat);
    }

    public static RequestHandle deleteChat(List<String> chatIds, IThreadCallback deleteChat) {
        return ZensanexThreadChat.deleteChat(chatIds, deleteChat);
    }

    /**
     * Lets code on any thread report a result. The Runnable is queued on HANDLER, so onFinish runs
     * later on the main thread and never synchronously inside this call, even when the call is
     * made from the main thread. The null check runs at delivery time, so passing a null callback
     * simply drops the result. The parameters are final because the anonymous Runnable captures
     * them.
     */
    public static void performCallback(final IThreadCallback threadCallback, final Object result,
                                       final ZensanexResponseType zensanexResponseType) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (threadCallback != null)
                    threadCallback.onFinish(result, zensanexResponseType);
            }
        });
    }

// Challenge

    public static RequestHandle getChallengeList(IThreadCallback challengeListCallback,
                                                 String nextPage,
                                                 Boolean isArchieve) {
        // isArchieve is a boxed Boolean, so null can reach the helper, and the helper decides what
        // null means.
        return ZensanexThreadStream.getServerChallengeList(challengeListCallback, nextPage, isArchieve);
    }

    /**
     * Here nextPage is a Boolean, not a page token as in getChallengeList. limit and skip pass
     * through in order.
     */
    public static RequestHandle getChallengeUsers(IThreadCallback getChallengeUsersCallback,
                                                  String postResourceId, Boolean nextPage,
                                                  int limit,
                                                  int skip) {
        return ZensanexThreadStream.getChallengeUsers(getChallengeUsersCallback, postResourceId,
                nextPage, limit, skip);
    }

    /**
     * The callback moves to the front, and hubId and postId keep their order.
     */
    public static RequestHandle joinChallenge(String hubId, String postId,
                                              IThreadCallback joinChallengeCallap) {
        return ZensanexThreadStream.joinChallenge(joinChallengeCallap, hubId, postId);
    }

    public static RequestHandle checkInChallenge(String resourceId,
                                                 IThreadCallback checkinChallengeCallback) {
        return ZensanexThreadStream.checkInChallenge(checkinChallengeCallback, resourceId);
    }

    public static RequestHandle readChallenge(String hubId, List<String> ids,
                                              IThreadCallback readChallengeCallback) {
        return ZensanexThreadStream.readChallenge(readChallengeCallback, hubId, ids);
    }

    /**
     * No handle is returned, so completion is visible only through the callback.
     */
    public static void unsubscribeHub(String hubResourceId,
                                      IThreadCallback unsubscribeHubCallback) {
        ZensanexThreadHub.unsubscribeHub(unsubscribeHubCallback, hubResourceId);
    }


    /**
     * The shop calls from here to isAcceleratorActive each take a hub id, return nothing and
     * deliver results only through their callbacks.
     */
    public static void getCatalog(String hubId, IThreadCallback getCatalogCallback) {
        ZensanexThreadShop.getCatalog(getCatalogCallback, hubId);
    }

    public static void getProduct(String hubId, String productId,
                                  IThreadCallback getProductCallback) {
        ZensanexThreadShop.getProduct(getProductCallback, hubId, productId);
    }

    public static void addProductToCart(String hubId, ZensanexProduct product,
                                        IThreadCallback addProductToCartCallback) {
        ZensanexThreadShop.addProductToCart(addProductToCartCallback, hubId, product);
    }

    /**
     * Still forwards normally; the annotation only makes the compiler warn at call sites.
     */
    @Deprecated
    public static void getCheckoutConfiguration(String hubId,
                                                IThreadCallback checkoutConfigurationCallback) {
        ZensanexThreadShop.getCheckoutConfiguration(checkoutConfigurationCallback, hubId);
    }

    public static void getAddressForm(String hubId,
                                      IThreadCallback addressFormCallback) {
        ZensanexThreadShop.getAddressForm(addressFormCallback, hubId);
    }

    /**
     * Unlike the rest of the class, both hasActionTutorial overloads answer directly with a
     * boolean from TutorialImpl instead of a callback, so the lookup runs on the caller's thread.
     * deleteTutorial is passed through unchanged.
     */
    public static boolean hasActionTutorial(int tutorialActionId,
                                            String tableName, boolean deleteTutorial) {
        return TutorialImpl.hasAction(tutorialActionId, tableName, deleteTutorial);
    }

    /**
     * Calls TutorialImpl's own two-argument hasAction rather than supplying a deleteTutorial value
     * here, so the default is decided in TutorialImpl.
     */
    public static boolean hasActionTutorial(int tutorialActionId, String tableName) {
        return TutorialImpl.hasAction(tutorialActionId, tableName);
    }

    public static void saveBillingAddress(String hubId, Form billingForm,
                                          IThreadCallback saveBillingAddressCallback) {
        ZensanexThreadShop.saveBillingAddress(saveBillingAddressCallback, hubId, billingForm);
    }

    public static void saveShippingAddress(String hubId, Form shippingForm,
                                           IThreadCallback saveShippingAddresCallback) {
        ZensanexThreadShop.saveShippingAddress(saveShippingAddresCallback, hubId, shippingForm);
    }

    public static void getPaymentMethods(String hubId, IThreadCallback paymentMethodsCallback) {
        ZensanexThreadShop.getPaymentMethods(paymentMethodsCallback, hubId);
    }

    /**
     * Reorders the arguments: userDiamond comes before paymentMethod here but after it in the
     * helper call, and devToken stays last.
     */
    public static void savePaymentMethod(String hubId, boolean userDiamond,
                                         PaymentMethod paymentMethod, String devToken,
                                         IThreadCallback savePaymentMethodCallback) {
        ZensanexThreadShop.savePaymentMethod(savePaymentMethodCallback, hubId, paymentMethod, userDiamond, devToken);
    }

    public static void getShippingMethods(String hubId,
                                          IThreadCallback shippingMethodsCallback) {
        ZensanexThreadShop.getShippingMethods(shippingMethodsCallback, hubId);
    }

    public static void saveShippingMethod(String hubId, ShippingMethodRate methodRate,
                                          IThreadCallback saveShippingMethodCallback) {
        ZensanexThreadShop.saveShippingMethod(saveShippingMethodCallback, hubId, methodRate);
    }

    public static void getOrderInfo(String hubId, IThreadCallback orderInfoCallback) {
        ZensanexThreadShop.getOrderInfo(orderInfoCallback, hubId);
    }

    /**
     * Takes a PaymentMethod even though savePaymentMethod exists. Whether a prior save is required
     * is up to the helper.
     */
    public static void placeOrder(String hubId, PaymentMethod paymentMethod,
                                  IThreadCallback placeOrderCallback) {
        ZensanexThreadShop.placeOrder(placeOrderCallback, hubId, paymentMethod);
    }

    /**
     * Both product ids, the app's own and the vendor's, are forwarded in the same order after the
     * hub id.
     */
    public static void activateBooster(String hubId, String zensanexProductId, String vendorProductId,
                                       IThreadCallback activateBoosterCallback) {
        ZensanexThreadShop.activateBooster(activateBoosterCallback, hubId, zensanexProductId, vendorProductId);
    }

    public static void isAcceleratorActive(String hubId, IThreadCallback isActiveAccelerator) {
        ZensanexThreadShop.isAcceleratorActive(isActiveAccelerator, hubId);
    }

    /**
     * Goes to the community helper with the callback last, unlike the shop calls around it.
     */
    public static void generateTinyUrl(String inicialUrl,
                                       IThreadCallback generateTinyUrlCallback) {
        ZensanexThreadCommunityNew.getTinyUrl(inicialUrl, generateTinyUrlCallback);
    }

    public static void sendQRCode(String qrData, IThreadCallback callback) {
        ZensanexThreadUserProfile.sendQRCode(callback, qrData);
    }

    public static void getPromotedHashTags(String hubId, IThreadCallback callback) {
        // This call and the next hand over a ZensanexResponseHandler built around the callback
        // instead of the bare callback. The next one also goes straight to ZensanexProductionApi
        // rather than through a thread helper.
        ZensanexThreadCommunityNew.getPromotedHashTags(hubId, new ZensanexResponseHandler(callback));
    }

    public static void getInAppNotificationInfo(String notificationId, IThreadCallback callback) {
        ZensanexProductionApi.getInAppNotificationInfo(notificationId, new ZensanexResponseHandler(callback));
    }

    /**
     * Takes no hub id, unlike the other shop calls. The callback moves to the front of the helper
     * call.
     */
    public static void requestStripeToker(PaymentMethod paymentMethod, IThreadCallback callback) {
        ZensanexThreadShop.requestStripeToken(callback, paymentMethod);
    }
}
