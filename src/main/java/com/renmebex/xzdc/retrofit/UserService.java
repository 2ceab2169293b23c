/*
 * Declares the app's HTTP contract with its backend as a Retrofit service interface, where each
 * method names a server script under public/, the HTTP verb, and the fields that script receives.
 * Nearly every method is form-encoded, so each @Field argument becomes one key=value pair in the
 * request body; registerUser alone sends a serialized object. Most user-scoped calls send the pair
 * token_jwt and user_id. Logging and unlock calls send app_id and app_key instead, and catalogue
 * calls send only language. Replies arrive in three shapes: typed models decoded by the Retrofit
 * instance's converters, a plain String, or a raw ResponseBody the caller parses itself.
 */
package com.renmebex.xzdc.retrofit;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.PUT;

import com.renmebex.xzdc.models.ApsaraVOD;
import com.renmebex.xzdc.models.Chapter;
import com.renmebex.xzdc.models.Diary;
import com.renmebex.xzdc.models.Favourite;
import com.renmebex.xzdc.models.GanAction;
import com.renmebex.xzdc.models.GanHistory;
import com.renmebex.xzdc.models.GanQuestions;
import com.renmebex.xzdc.models.HappyCode;
import com.renmebex.xzdc.models.Like;
import com.renmebex.xzdc.models.Media;
import com.renmebex.xzdc.models.Note;
import com.renmebex.xzdc.models.Question;
import com.renmebex.xzdc.models.RegisterRequest;
import com.renmebex.xzdc.models.SliderItem;
import com.renmebex.xzdc.models.TaskItem;
import com.renmebex.xzdc.models.TopUpTransaction;
import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.models.UserCurrency;
import com.renmebex.xzdc.models.Wisdom;
import com.renmebex.xzdc.models.XingZhiTransaction;

import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Retrofit builds the implementation at runtime from these annotations, typically through
 * Retrofit.create, so adding an endpoint means adding one annotated method here. Each method
 * returns a Call that sends nothing until execute or enqueue runs it. A Call runs only once, so a
 * retry needs clone. Paths have no leading slash, so they resolve against the base URL's path
 * rather than the host root. Some scripts back several methods: validateJWT.php serves both
 * validateJWT and verifySavedLogin, which decode the reply differently, and unlockAccount.php
 * serves three unlock methods. A raw ResponseBody must be closed by the caller after reading.
 */
public interface UserService { //Interface for different user network services

    @POST("public/registerUser.php")
    Call<User> registerUser(@Body RegisterRequest registerRequest);
    //Register

    @FormUrlEncoded
    @POST("public/resendActivate.php")
    Call<ResponseBody> resendActivate(@Field("email") String email);
    //Resend email activation

    @FormUrlEncoded
    @PUT("public/updateUserBirthdate.php")
    Call<ResponseBody> updateUserBirthdate(@Field("user_id") String userID, @Field("token_jwt") String token, @Field("birthdate") String birthdate);
    //Update birthdate

    @FormUrlEncoded
    @PUT("public/updateUserGender.php")
    Call<ResponseBody> updateUserGender(@Field("user_id") String userID, @Field("token_jwt") String token, @Field("gender") int gender);
    //Update gender

    @FormUrlEncoded
    @PUT("public/updateUserPhone.php")
    Call<ResponseBody> updateUserPhone(@Field("token_jwt") String token, @Field("user_id") String userID, @Field("phone") String phone);
    //Update phone

    @FormUrlEncoded
    @PUT("public/updateUserCountry.php")
    Call<String> updateUserCountry(@Field("user_id") String userID, @Field("country") String country);
    //Update country

    @FormUrlEncoded
    @POST("public/updateUserInfoFull.php")
    Call<ResponseBody> updateUserInfoFull(@Field("token_jwt") String token, @Field("user_id") String userID, @Field("fullname") String fullname, @Field("displayname") String displayname, @Field("birthdate") String birthdate, @Field("phone") String phone, @Field("country") String country, @Field("wechat_id") String wechatID, @Field("gender") int gender);
    //Update all info

    @FormUrlEncoded
    @PUT("public/updateUserInfo.php")
    Call<String> updateUserInfo(@Field("user_id") String userID, @Field("token_jwt") String token, @Field("info") String info, @Field("info_type") String infoType);
    //Update general info

    @FormUrlEncoded
    @POST("public/accountRecovery.php")
    Call<ResponseBody> recoverAccount(@Field("email") String email);
    //Send recovery password email

    @FormUrlEncoded
    @POST("public/resetPass.php")
    Call<ResponseBody> resetPassword(@Field("user_id") String userID, @Field("new") String new_pass);
    //Request to reset password

    @FormUrlEncoded
    @POST("public/checkVerificationCode.php")
    Call<ResponseBody> checkCode(@Field("user_id") String userID, @Field("code") String code);
    //Check for the verification code

    @FormUrlEncoded
    @POST("public/verifyPass.php")
    Call<ResponseBody> verifyPassword(@Field("token_jwt") String token, @Field("user_id") String userID, @Field("current") String current_pass);
    //Verify the validity of the given password

    @FormUrlEncoded
    @POST("public/updatePass.php")
    Call<ResponseBody> updatePassword(@Field("token_jwt") String token, @Field("user_id") String userID, @Field("new") String new_pass);
    //Update existing password in the database

    @FormUrlEncoded
    @POST("public/updateUserEmail.php")
    Call<ResponseBody> updateUserEmail(@Field("token_jwt") String token, @Field("user_id") String userID, @Field("email") String email);
    //Update user email

    @FormUrlEncoded
    @POST("public/loginUser2.php")
    Call<User> loginUser(@Field("account_type") String accountType, @Field("user_id") String userID, @Field("email") String email, @Field("password") String password);
    //Login user

    @FormUrlEncoded
    @PUT("public/logoutUser.php")
    Call<String> logoutUser(@Field("user_id") String userID, @Field("token_jwt") String token);
    //Logout user

    @FormUrlEncoded
    @POST("public/updateUserLevel.php")
    Call<ResponseBody> updateUserLevel(@Field("token_jwt") String token, @Field("user_id") String userID, @Field("station_level") int stationLevel, @Field("account_level") int accountLevel);
    //Update user station and account levels

    @FormUrlEncoded
    @POST("public/getUserLevels.php")
    Call<ResponseBody> getUserLevels(@Field("token_jwt") String token, @Field("user_id") String userID);
    //Get user station and account levels

    @FormUrlEncoded
    @POST("public/validateJWT.php")
    Call<ResponseBody> validateJWT(@Field("token_jwt") String token);
    //Validate JWT

    @FormUrlEncoded
    @POST("public/createJWT.php")
    Call<User> createJWT(@Field("app_id") String appID, @Field("app_key") String appKey, @Field("user_id") String userID);
    //Create JWT using user ID

    @FormUrlEncoded
    @POST("public/retrieveUser.php")
    Call<User> retrieveUser(@Field("user_id") String userID, @Field("token_jwt") String token);
    //Retrieve User account from server

    @FormUrlEncoded
    @POST("public/retrieveNotesByUser.php")
    Call<List<Note>> retrieveNotesByUser(@Field("token_jwt") String token, @Field("user_id") String userID);
    //Retrieve all notes by user

    @FormUrlEncoded
    @POST("public/retrieveNotes.php")
    Call<List<Note>> retrieveUserNotes(@Field("token_jwt") String token, @Field("user_id") String userID, @Field("start_date") String startDate, @Field("end_date") String endDate);//get all user notes between startDate and endDate
    //Retrieve notes by date range
    
    @FormUrlEncoded
    @POST("public/retrieveNotesByDate.php")
    Call<List<Note>> retrieveUserNotesByDate(@Field("token_jwt") String token, @Field("user_id") String userID, @Field("date") String date);//get all user notes in specific date
    //Retrieve notes by specific date

    @FormUrlEncoded
    @POST("public/updateUserNote.php")
    Call<String> updateUserNote(@Field("token_jwt") String token, @Field("user_id") String userID, @Field("note_id") String noteID, @Field("title") String title, @Field("content") String content, @Field("date") String date);
    //Update existing note

    @FormUrlEncoded
    @POST("public/addUserNote.php")
    Call<String> addUserNote(@Field("user_id") String userID, @Field("note_id") String noteID, @Field("title") String title, @Field("content") String content, @Field("date") String date);
    //Add new note into user account

    @FormUrlEncoded
    @POST("public/deleteUserNote.php")
    Call<String> deleteUserNote(@Field("token_jwt") String token, @Field("user_id") String userID, @Field("note_id") String noteID);
    //Delete note from user account

    @FormUrlEncoded
    @POST("public/addUserDiary.php")
    Call<String> addUserDiary(@Field("user_id") String userID, @Field("diary_id") String diaryID, @Field("title") String title, @Field("content") String content, @Field("date") String date);
    //Add new diary into user account

    @FormUrlEncoded
    @POST("public/addUserDiaryFromMedia.php")
    Call<String> addUserDiaryFromMedia(@Field("user_id") String userID, @Field("diary_id") String diaryID, @Field("title") String title, @Field("content") String content, @Field("date") String date);
    //Add new diary from media into user account

    @FormUrlEncoded
    @POST("public/updateUserDiary.php")
    Call<String> updateUserDiary(@Field("token_jwt") String token, @Field("user_id") String userID, @Field("diary_id") String diaryID, @Field("title") String title, @Field("content") String content, @Field("date") String date);
    //Update existing diary

    @FormUrlEncoded
    @POST("public/deleteUserDiary.php")
    Call<String> deleteUserDiary(@Field("token_jwt") String token, @Field("user_id") String userID, @Field("diary_id") String diaryID);
    //Delete diary from user account

    @FormUrlEncoded
    @POST("public/getSliderImage.php")
    Call<List<SliderItem>> getSliderImage(@Field("language") String language);
    //Get image slider list

    @FormUrlEncoded
    @POST("public/getThumbnail.php")
    Call<ResponseBody> downloadThumbnail(@Field("filename") String filename);
    //Download image

    @FormUrlEncoded
    @POST("public/getURLThumbnail.php")
    Call<String> getURLThumbnail(@Field("mediaID") String mediaID);
    //Get thumbnail URL

    @FormUrlEncoded
    @POST("public/authWeChat.php")
    Call<JSONObject> authWeChat(@Field("token_jwt") String token);
    //Authenticate WeChat

    @FormUrlEncoded
    @POST("public/wxpay/createOrder.php")
    Call<ResponseBody> createWXOrder(@Field("token_jwt") String token, @Field("user_id") String userID, @Field("body") String body, @Field("open_id") String openID, @Field("out_trade_no") String outTradeNo, @Field("total_fee") int totalFee, @Field("quantity") int quantity, @Field("pay_currency") String payCurrency);
    //Create WeChat payment order

    @FormUrlEncoded
    @POST("public/wxpay/closeOrder.php")
    Call<String> cancelWXOrder(@Field("token_jwt") String token, @Field("user_id") String userID, @Field("out_trade_no") String outTradeNo);
    //Cancel WeChat payment order


    @FormUrlEncoded
    @POST("public/gkash/createGKOrder.php")
    Call<String> createGKOrder(@Field("token_jwt") String token, @Field("user_id") String userID, @Field("body") String body, @Field("v_cartid") String v_cartid, @Field("v_amount") int v_amount, @Field("quantity") int quantity, @Field("v_currency") String v_currency);
    //Create GKash payment order

    @FormUrlEncoded
    @POST("public/gkash/closeGKOrder.php")
    Call<String> cancelGKOrder(@Field("token_jwt") String token, @Field("user_id") String userID, @Field("out_trade_no") String outTradeNo);
    //Cancel GKash payment order

    @FormUrlEncoded
    @POST("public/retrievePaymentPurchaseList.php")
    Call<List<TopUpTransaction>> retrievePaymentPurchaseList(@Field("token_jwt") String token, @Field("user_id") String userID);
    //get all user purchase history

    @FormUrlEncoded
    @POST("public/retrievePaymentPurchaseRecordByOrder.php")
    Call<ResponseBody> retrievePaymentRecord(@Field("token_jwt") String token, @Field("user_id") String userID, @Field("out_trade_no") String outTradeNo);
    //get single purchase record by out trade no

    @FormUrlEncoded
    @POST("public/getUserLike.php")
    Call<ResponseBody> getLikeStatus(@Field("user_id") String userID, @Field("media_id") String mediaID, @Field("media_type") String mediaType);
    //Get for a specific media item whether the user has liked it or not

    @FormUrlEncoded
    @POST("public/getUserFavourite.php")
    Call<ResponseBody> getFavouriteStatus(@Field("user_id") String userID, @Field("media_id") String mediaID, @Field("media_type") String mediaType);
    //Get for a specific media item whether the user has favoured it or not

    @FormUrlEncoded
    @POST("public/updateUserLike.php")
    Call<ResponseBody> updateLikeStatus(@Field("user_id") String userID, @Field("media_id") String mediaID, @Field("media_type") String mediaType);
    //Toggle the current status to either like or unlike

    @FormUrlEncoded
    @POST("public/updateUserFavourite.php")
    Call<ResponseBody> updateFavouriteStatus(@Field("user_id") String userID, @Field("media_id") String mediaID, @Field("media_type") String mediaType);
    //Toggle the current status to either favourite or unfavourite

    @FormUrlEncoded
    @POST("public/getUserLikeList.php")
    Call<List<Like>> getUserLikeList(@Field("language") String language, @Field("user_id") String userID);

    @FormUrlEncoded
    @POST("public/getUserFavouriteList.php")
    Call<List<Favourite>> getUserFavouriteList(@Field("language") String language, @Field("user_id") String userID);
    //Get all the Favourite video list

    @FormUrlEncoded
    @POST("public/retrieveDiaryList.php")
    Call<List<Diary>> retrieveDiaryList(@Field("token_jwt") String token, @Field("user_id") String userID);
    //Retrieve all diaries

    @FormUrlEncoded
    @POST("public/retrieveWelcomeMessage.php")
    Call<String> retrieveWelcomeMessage(@Field("language") String language);
    //Retrieve welcome message

    @FormUrlEncoded
    @POST("public/retrieveChapterList.php")
    Call<List<Chapter>> retrieveChapterList(@Field("language") String language);
    //Retrieve list of chapters

    @FormUrlEncoded
    @POST("public/retrieveEbookList.php")
    Call<List<Chapter>> retrieveEbookList(@Field("language") String language);
    //Retrieve list of ebook chapters

    @FormUrlEncoded
    @POST("public/retrieveAudioList.php")
    Call<List<Chapter>> retrieveAudioList(@Field("language") String language);
    //Retrieve list of audio chapters

    @FormUrlEncoded
    @POST("public/retrieveVideoList.php")
    Call<List<Chapter>> retrieveVideoList(@Field("language") String language);
    //Retrieve list of video chapters

    @FormUrlEncoded
    @POST("public/retrieveShortVideoList.php")
    Call<List<Media>> retrieveShortVideoList(@Field("language") String language);
    //Retrieve list of short videos

    @FormUrlEncoded
    @POST("public/retrieveVideoListByChapter.php")
    Call<List<Media>> retrieveVideoListByChapter(@Field("language") String language, @Field("chapter_id") String chapterID);
    //Retrieve detailed list of videos from a chapter

    @FormUrlEncoded
    @POST("public/checkLoginStatus.php")
    Call<String> checkLoginStatus(@Field("user_id") String userID);
    //Check for login status

    @FormUrlEncoded
    @POST("public/updateLoginStatus.php")
    Call<String> updateLoginStatus(@Field("user_id") String userID);
    //Activate login status

    @FormUrlEncoded
    @PUT("public/insertPurchases.php")
    Call<ResponseBody> insertPurchaseRecord(@Field("token_jwt") String token, @Field("user_id") String userID, @Field("media_id") String mediaID, @Field("purchase_id") String purchaseID, @Field("amount") double amount);
    //Insert new purchase record

    @FormUrlEncoded
    @POST("public/checkPurchases.php")
    Call<ResponseBody> checkPurchaseRecord(@Field("token_jwt") String token, @Field("user_id") String userID, @Field("media_id") String mediaID, @Field("purchase_key") String purchaseID);
    //Check existing purchase record

    @FormUrlEncoded
    @POST("public/updateViewCount.php")
    Call<String> updateViewCount(@Field("media_type") String mediaType, @Field("media_id") String mediaID);
    //Update media view count

    @FormUrlEncoded
    @POST("public/retrofitLogging.php")
    Call<String> retrofitLogging(@Field("app_id") String appID, @Field("app_key") String appKey, @Field("message") String message);

    /**
     * This method, retrofitLogging above it and phoneLogging below it form the logging group. None
     * of them sends token_jwt; each carries app_id and app_key beside its payload. Here the
     * payload is ip_address, location, input_type and input, all free-form strings gathered by the
     * caller. Retrofit form-encodes them, so spaces or non-ASCII text in input reach the script
     * intact. The reply is a plain String that this interface leaves uninterpreted, so a caller
     * that only records an event can enqueue the Call and ignore the result.
     */
    @FormUrlEncoded
    @POST("public/wechatLogging.php")
    Call<String> sendWeChatLogging(@Field("app_id") String appID, @Field("app_key") String appKey, @Field("ip_address") String ipAddress, @Field("location") String location, @Field("input_type") String inputType, @Field("input") String input);

    /**
     * Has the same shape as the logging call above, but is tied to an account. user_id and message
     * replace input_type and input, while ip_address and location stay. Because Retrofit drops a
     * null String field, a call made before any user is known still sends a well-formed body, just
     * without the user_id key. How that case is handled is decided by phoneLogging.php, not here.
     */
    @FormUrlEncoded
    @POST("public/phoneLogging.php")
    Call<String> phoneLogging(@Field("app_id") String appID, @Field("app_key") String appKey, @Field("ip_address") String ipAddress, @Field("location") String location, @Field("user_id") String userID, @Field("message") String message);

    /**
     * Works at account level: it sends only token_jwt and user_id. checkPurchaseRecord above
     * instead targets one media_id and purchase_key, and returns a raw ResponseBody. This variant
     * hands back a String, so the caller parses whatever status text the script returns. The two
     * share a description, but their field sets show they ask different questions, so they cannot
     * stand in for each other.
     */
    @FormUrlEncoded
    @POST("public/checkUserPurchaseRecord.php")
    Call<String> checkUserPurchaseRecord(@Field("token_jwt") String token, @Field("user_id") String userID);
    //Check existing purchase record

    @FormUrlEncoded
    @POST("public/checkUserRedeemer.php")
    Call<String> checkUserRedeemer(@Field("token_jwt") String token, @Field("user_id") String userID);
    //Check user redeemer status

    @FormUrlEncoded
    @POST("public/unlockAccount.php")
    Call<String> submitUnlockUnknown(@Field("app_id") String appID, @Field("app_key") String appKey, @Field("name") String name, @Field("email") String email, @Field("phone") String phone, @Field("wechat") String wechat, @Field("unlock_type") String unlockType);

    /**
     * All three unlock methods post to the same unlockAccount.php: submitUnlockUnknown above, this
     * one, and submitUnlockWechat below. They differ only in which fields they send, and this one
     * sends just email beside app_id and app_key. Because the script is shared, the unlock_type
     * string passed by the caller is the one explicit marker of which field set arrived. Keep it
     * consistent with the method chosen, since Retrofit does not check that pairing. A new unlock
     * route means another method with its own field set, not a new path.
     */
    @FormUrlEncoded
    @POST("public/unlockAccount.php")
    Call<String> submitUnlockGoogleXZDC(@Field("app_id") String appID, @Field("app_key") String appKey, @Field("email") String email, @Field("unlock_type") String unlockType);

    /**
     * The third unlock variant sends wechat_name and wechat_id instead of contact details. The key
     * spelling differs across this interface: it is wechat_id here and in updateUserInfoFull, but
     * plain wechat in submitUnlockUnknown. A change on the server side must match the exact key
     * each method sends.
     */
    @FormUrlEncoded
    @POST("public/unlockAccount.php")
    Call<String> submitUnlockWechat(@Field("app_id") String appID, @Field("app_key") String appKey, @Field("wechat_name") String wechatName, @Field("wechat_id") String wechatID, @Field("unlock_type") String unlockType);

    /**
     * Sends a user's feedback message. contact_type is an int, so Retrofit writes it into the form
     * body as decimal text and it can never be omitted the way a null String field is.
     * contact_title and contact_message are free text and are form-encoded, so line breaks and
     * non-ASCII characters survive the trip. The Java parameters are named token_jwt and user_id
     * like their keys, unlike the camelCase names elsewhere, but that naming affects nothing on
     * the wire.
     */
    @FormUrlEncoded
    @POST("public/insertContactUs.php")
    Call<String> submitFeedback(@Field("token_jwt") String token_jwt, @Field("user_id") String user_id, @Field("contact_type") int contactType, @Field("contact_title") String contactTitle, @Field("contact_message") String contactMessage);

    /**
     * Returns the XZ purchase history as a list of XingZhiTransaction models.
     * retrievePaymentPurchaseList above decodes TopUpTransaction instead. Both send the same
     * token_jwt and user_id pair, so calling the wrong one still compiles and sends a valid
     * request. The two differ only in the script they reach and in the model each reply is decoded
     * into.
     */
    @FormUrlEncoded
    @POST("public/retrieveXZPurchaseList.php")
    Call<List<XingZhiTransaction>> retrieveXZPurchaseList(@Field("token_jwt") String token_jwt, @Field("user_id") String user_id);

    /**
     * Records one XZ purchase of a media item. amount is an int, so fractional values cannot be
     * sent, unlike the double amount in insertPurchaseRecord. payment_date is a String: the caller
     * formats the date before the call, and this interface never checks its format. media_title
     * and media_type travel alongside media_id in the same body, and a null String among them is
     * dropped from the form rather than sent empty.
     */
    @FormUrlEncoded
    @POST("public/insertXZPurchase.php")
    Call<String> insertXZPurchaseRecord(@Field("token_jwt") String token_jwt, @Field("user_id") String user_id, @Field("media_id") String media_id, @Field("media_title") String media_title, @Field("media_type") String media_type, @Field("amount") int amount, @Field("payment_date") String payment_date);

    /**
     * Takes exactly the same arguments as insertXZPurchaseRecord above and differs only in the
     * script it posts to. Because the signatures match, the compiler cannot catch a call to the
     * wrong variant; the method name at the call site is all that selects the server behaviour.
     * getXZPurchaseKey and verifyXZPurchaseKey further down are separate requests, and nothing in
     * this interface links their results to this one.
     */
    @FormUrlEncoded
    @POST("public/insertXZPurchaseWithKey.php")
    Call<String> insertXZPurchaseRecordWithKey(@Field("token_jwt") String token_jwt, @Field("user_id") String user_id, @Field("media_id") String media_id, @Field("media_title") String media_title, @Field("media_type") String media_type, @Field("amount") int amount, @Field("payment_date") String payment_date);

    /**
     * Fetches the user's currency decoded into a UserCurrency model. deductKeysRecord and
     * topUpKeysRecord further down change the balance but return only a String, so a caller that
     * needs the new value afterwards issues this request again. Here user_id comes before
     * token_jwt, the reverse of most methods. Because fields are keyed by name this changes
     * nothing on the wire, but the compiler would not notice the two adjacent String arguments
     * swapped at a call site.
     */
    @FormUrlEncoded
    @POST("public/retrieveUserCurrency.php")
    Call<UserCurrency> retrieveUserCurrency(@Field("user_id") String userID, @Field("token_jwt") String token);
    //Retrieve user currency

    @FormUrlEncoded
    @POST("public/getGanQuestions.php")
    Call<GanQuestions> retrieveGanQuestions(@Field("token_jwt") String token, @Field("user_id") String userID, @Field("language") String language);
    //Retrieve the question set

    @FormUrlEncoded
    @POST("public/updateDailyGanLevel.php")
    Call<ResponseBody> updateDailyGanLevel(@Field("token_jwt") String token, @Field("user_id") String userID, @Field("positive") int positive, @Field("negative") int negative, @Field("date") String date);
    //Update user negative or positive score for a specific date

    @FormUrlEncoded
    @POST("public/processReferral.php")
    Call<String> processReferralCode(@Field("token_jwt") String token, @Field("user_id") String userID, @Field("code") String code);
    //Process referral code

    @FormUrlEncoded
    @POST("public/updateReferralReward.php")
    Call<String> updateReferralReward(@Field("token_jwt") String token, @Field("user_id") String userID);
    //Update referral reward

    @FormUrlEncoded
    @POST("public/retrieveNotice.php")
    Call<String> retrieveNotice(@Field("language") String language);
    //Get system notification

    @FormUrlEncoded
    @POST("public/getNoticeView.php")
    Call<String> getNoticeView(@Field("user_id") String user_id, @Field("token_jwt") String token_jwt);
    //Check whether the user has viewed the current system notification

    @FormUrlEncoded
    @PUT("public/updateNoticeView.php")
    Call<String> updateNoticeView(@Field("user_id") String user_id, @Field("token_jwt") String token_jwt);
    //Insert view into database

    @FormUrlEncoded
    @POST("public/getVideoByID.php")
    Call<Media> getVideoByID(@Field("language") String language, @Field("video_id") String videoID);
    //Retrieve video object by ID

    @FormUrlEncoded
    @POST("public/openVideo.php")
    Call<ApsaraVOD> openVideo(@Field("token_jwt") String token, @Field("region") String region, @Field("videoID") String videoID, @Field("ali_id") String ali_id, @Field("ali_sec") String ali_sec);
    //Obtain video streaming information from Alicloud VOD

    @FormUrlEncoded
    @POST("public/openVideo2.php")
    Call<ApsaraVOD> openVideo2(@Field("token_jwt") String token, @Field("region") String region, @Field("videoID") String videoID);
    //Obtain video streaming information from Alicloud VOD

    @FormUrlEncoded
    @POST("public/openAudio.php")
    Call<ApsaraVOD> openAudio(@Field("token_jwt") String token, @Field("audioID") String audioID, @Field("ali_id") String ali_id, @Field("ali_sec") String ali_sec);
    //Obtain audio streaming information from Alicloud VOD

    @FormUrlEncoded
    @POST("public/retrieveTaskList.php")
    Call<List<TaskItem>> retrieveTaskList(@Field("language") String language);
    //Retrieve the task list

    @FormUrlEncoded
    @POST("public/getVideoListMain.php")
    Call<List<Media>> getLatestVideoList(@Field("language") String language, @Field("limit") int limit);
    //Retrieve a certain number of the most recently added video

    @FormUrlEncoded
    @POST("public/getShortVideoListMain.php")
    Call<List<Media>> getLatestShortVideoList(@Field("language") String language, @Field("limit") int limit);
    //Retrieve a certain number of the most recently added short videos

    @FormUrlEncoded
    @POST("public/getAudioListMain.php")
    Call<List<Media>> getLatestAudioList(@Field("language") String language, @Field("limit") int limit);
    //Retrieve a certain number of the most recently added audios

    @FormUrlEncoded
    @POST("public/retrieveWisdom.php")
    Call<Wisdom> retrieveWisdom(@Field("language") String language, @Field("emotion") String emotion);
    //Retrieve a wisdom quote according to the emotion

    @FormUrlEncoded
    @POST("public/retrieveHappyCode.php")
    Call<ResponseBody> getHappyCode(@Field("token_jwt") String token_jwt, @Field("user_id") String user_id, @Field("account_level") int account_level);
    //Get the current Happy Code

    @FormUrlEncoded
    @POST("public/retrieveHappyCodeList.php")
    Call<List<HappyCode>> getHappyCodeList(@Field("token_jwt") String token_jwt, @Field("user_id") String user_id, @Field("account_level") int account_level, @Field("language") String language);
    //Get the list of Happy Codes for the user's account level

    @FormUrlEncoded
    @POST("public/getGanHistory.php")
    Call<List<GanHistory>> getGanHistory(@Field("token_jwt") String token_jwt, @Field("user_id") String user_id, @Field("start_date") String start_date, @Field("end_date") String end_date);
    //Retrieve the history of user Gan level

    @FormUrlEncoded
    @POST("public/getRefillEnergyList.php")
    Call<List<GanAction>> getRefillEnergyList(@Field("language") String language);
    //Retrieve the refill energy list

    @FormUrlEncoded
    @POST("public/retrieveTreasureBox.php")
    Call<ResponseBody> getTreasureBox(@Field("token_jwt") String token_jwt, @Field("user_id") String user_id, @Field("station_level") int station_level, @Field("account_level") int account_level);
    //Retrieve treasure box (if any)

    @FormUrlEncoded
    @POST("public/updateTreasureBox.php")
    Call<String> updateTreasureBoxRecord(@Field("token_jwt") String token_jwt, @Field("user_id") String user_id);
    //Update the treasure box record

    @FormUrlEncoded
    @POST("public/validateGoogleToken.php")
    Call<User> validateGoogleToken(@Field("token_google") String token_google);
    //Validate Google login token

    @FormUrlEncoded
    @POST("public/validateJWT.php")
    Call<User> verifySavedLogin(@Field("token_jwt") String token_jwt);
    //Validate user login credentials from a saved login credential

    @FormUrlEncoded
    @POST("public/deductKeys.php")
    Call<String> deductKeysRecord(@Field("token_jwt") String token_jwt, @Field("user_id") String user_id, @Field("amount") int amount);
    //Deduct keys from user's balance

    @FormUrlEncoded
    @POST("public/topUpKeys.php")
    Call<String> topUpKeysRecord(@Field("token_jwt") String token_jwt, @Field("user_id") String user_id, @Field("amount") int amount);
    //Add keys to user's balance

    @FormUrlEncoded
    @POST("public/getXZPurchaseKey.php")
    Call<String> getXZPurchaseKey(@Field("app_id") String app_id, @Field("app_key") String app_key, @Field("token_jwt") String token_jwt, @Field("user_id") String user_id, @Field("purchase_id") String purchase_id, @Field("media_id") String media_id);
    //Get purchase key

    @FormUrlEncoded
    @POST("public/verifyXZPurchaseKey.php")
    Call<ResponseBody> verifyXZPurchaseKey(@Field("app_id") String app_id, @Field("app_key") String app_key, @Field("token_jwt") String token_jwt, @Field("user_id") String user_id, @Field("purchase_key") String purchase_key);
    //Verify purchase key

    @FormUrlEncoded
    @POST("public/checkGanTestPassedRecord.php")
    Call<ResponseBody> checkGanTestPassedRecord(@Field("token_jwt") String token_jwt, @Field("user_id") String user_id);
    //Check if user has passed the Gan Test

    @FormUrlEncoded
    @POST("public/retrieveQuestionSet.php")
    Call<List<Question>> retrieveQuestionSet(@Field("language") String language, @Field("token_jwt") String token_jwt, @Field("user_id") String user_id, @Field("filename") String filename);
}
