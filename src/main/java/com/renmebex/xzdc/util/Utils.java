/*
 * Static helpers that turn server responses into User and UserCurrency objects, cache them and
 * other flags in private SharedPreferences files, and read them back with fixed defaults. A chain
 * of OkHttp calls finds the device's public IP address and then its country, and stores both in
 * the "LOCATION" file that getCurrency and the logging call read later. Retrofit calls refresh
 * purchase, redeemer and level values in the "USER" file. UI helpers cover toasts, fades,
 * scroll-driven button visibility, keyboard hiding and random view animations. The static fields
 * rand, animationList, networkCallback and colourMap are shared by every caller, so each call can
 * overwrite what the previous one left there.
 */
package com.renmebex.xzdc.util;

import J3.AnimationGroup1;
import J3.AnimationGroup2;
import J3.AnimationGroup3;
import J3.AnimationGroup4;
import J3.AnimationGroup5;
import J3.AnimationGroup6;
import J3.AnimationGroup7;
import J3.AnimationHolder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renmebex.xzdc.R;
import com.renmebex.xzdc.fragments.TaskListDialog;
import com.renmebex.xzdc.locale.LocaleHelper;
import com.renmebex.xzdc.models.Country;
import com.renmebex.xzdc.models.TaskItem;
import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.models.UserCurrency;
import com.renmebex.xzdc.retrofit.APIClient;
import com.shashank.sony.fancytoastlib.FancyToast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so callers never create an instance; state lives either in the static
 * fields below or in SharedPreferences files named "USER", "LOGIN", "LOCATION", "PURCHASES" and
 * others.
 */
public class Utils {
    static final String TAG = "Utils";

    /**
     * Integer codes shared with other classes; callers compare against these exact numeric values,
     * so changing one changes behaviour wherever it is compared.
     */
    public static final int TOPUP = 1;
    public static final int DEDUCT = 2;
    public static final int LOGOUT = 333;
    public static final int EDIT_RESULT = 555;
    public static final int SAVE_RESULT = 666;
    public static final int DELETE_RESULT = 999;
    public static final int DENIED_RESULT = 222;
    public static final int CANCEL_RESULT = 111;
    public static final int SUCCESS_RESULT = 888;
    public static final int QUIZ_RESULT = 878;
    public static final int VIDEO_PRICE = 1;
    public static final int VIDEO_RESULT = 210;

    /**
     * Shared non-secure generator used only by getRandomItem; the ID, salt and nonce generators
     * below each create their own SecureRandom instead.
     */
    static Random rand = new Random();

    /**
     * Rebuilt on every setRandomAnimation call, so after a call it only holds animations bound to
     * the most recent view.
     */
    static ArrayList<AnimationHolder> animationList = new ArrayList<>();
    /**
     * Holds the one callback currently registered by checkConnection, so the next call can
     * unregister it before registering a new one.
     */
    static ConnectivityManager.NetworkCallback networkCallback;
    static ArrayList<YoYo> yoyoAnimList = new ArrayList<>();

    /**
     * Maps index 0 to 10 onto ARGB hex strings; it is only searched by value in setStation, so the
     * keys themselves are not read here.
     */
    static HashMap<Integer, String> colourMap = new HashMap<>();

    /**
     * Fills the map of station colours (hex strings) by index.
     * Used for setting station
     */
    public static void createHexStationList(){
        // put replaces the value under an existing key, so calling this repeatedly still leaves
        // exactly 11 entries. Values are lower-case 8-digit strings with a full-alpha prefix, and
        // matching in setStation is exact, so "#FFFECA16" would not match "#fffeca16".
        colourMap.put(0, "#fffeca16");
        colourMap.put(1, "#ffe60058");
        colourMap.put(2, "#fff28900");
        colourMap.put(3, "#ffffed03");
        colourMap.put(4, "#ff88bd23");
        colourMap.put(5, "#fff5b1c9");
        colourMap.put(6, "#ffb65e20");
        colourMap.put(7, "#ffc2d6e7");
        colourMap.put(8, "#ffef7db0");
        colourMap.put(9, "#ff39a5de");
        colourMap.put(10, "#ff9899cb");
    }

    /**
     * Setting station card
     * @param hex: Station colour that is selected from the list
     * @param taskItems: List of task items
     * @param stationLevel: Station level value from user profile
     * @param pos: Position of the clicked recyclerview item
     * @param listener: Callback instance
     * @return: TaskListDialog fragment, or null if the colour is not a station colour.
     */
    public static TaskListDialog setStation(String hex, List<TaskItem> taskItems, int stationLevel, int pos, TaskListDialog.Listener listener){
        // Refills the colour map on every call, which costs little because the puts are
        // idempotent. taskItems.get(pos) only runs when the colour matches, so an out-of-range pos
        // throws IndexOutOfBoundsException only in that case. Example: hex "#ff39a5de" is the
        // value at index 9, so a dialog for item pos is returned; "#ff000000" is not in the map
        // and gives null.
        createHexStationList();
        // containsValue scans all 11 values in turn, so the lookup compares against colours rather
        // than indexes.
        if(colourMap.containsValue(hex)){
            return TaskListDialog.newInstance(taskItems.get(pos), pos, listener);
        }
        return null;
    }

    /**
     * Get random animation out of all of them
     * @param view: View of the Plus View
     * @return: Random animation from AnimatorSet
     */
    public static AnimationHolder setRandomAnimation(View view){

        // Each entry gets its own new AnimatorSet on the given view. The list is a static field,
        // emptied first so that the random pick covers only this view's animations.
        animationList.clear();
        animationList.add(new AnimationHolder().animate(AnimationGroup1.INSTANCE.animation1(view, new AnimatorSet())));
        animationList.add(new AnimationHolder().animate(AnimationGroup1.INSTANCE.animation2(view, new AnimatorSet())));
        animationList.add(new AnimationHolder().animate(AnimationGroup1.INSTANCE.animation6(view, new AnimatorSet())));
        animationList.add(new AnimationHolder().animate(AnimationGroup1.INSTANCE.animation4(view, new AnimatorSet())));
        animationList.add(new AnimationHolder().animate(AnimationGroup1.INSTANCE.animation5(view, new AnimatorSet())));
        animationList.add(new AnimationHolder().animate(AnimationGroup1.INSTANCE.animation3(view, new AnimatorSet())));

        animationList.add(new AnimationHolder().animate(AnimationGroup2.INSTANCE.animation2(view, new AnimatorSet())));
        animationList.add(new AnimationHolder().animate(AnimationGroup2.INSTANCE.animation5(view, new AnimatorSet())));
        animationList.add(new AnimationHolder().animate(AnimationGroup2.INSTANCE.animation3(view, new AnimatorSet())));
        animationList.add(new AnimationHolder().animate(AnimationGroup2.INSTANCE.animation4(view, new AnimatorSet())));
        animationList.add(new AnimationHolder().animate(AnimationGroup2.INSTANCE.animation1(view, new AnimatorSet())));

        animationList.add(new AnimationHolder().animate(AnimationGroup3.INSTANCE.animation1(view, new AnimatorSet())));
        animationList.add(new AnimationHolder().animate(AnimationGroup3.INSTANCE.animation3(view, new AnimatorSet())));
        animationList.add(new AnimationHolder().animate(AnimationGroup3.INSTANCE.animation4(view, new AnimatorSet())));
        animationList.add(new AnimationHolder().animate(AnimationGroup3.INSTANCE.animation2(view, new AnimatorSet())));
        animationList.add(new AnimationHolder().animate(AnimationGroup3.INSTANCE.animation5(view, new AnimatorSet())));

        animationList.add(new AnimationHolder().animate(AnimationGroup4.INSTANCE.animation1(view, new AnimatorSet())));
        animationList.add(new AnimationHolder().animate(AnimationGroup4.INSTANCE.animation2(view, new AnimatorSet())));

        animationList.add(new AnimationHolder().animate(AnimationGroup5.INSTANCE.animation1(view, new AnimatorSet())));
        animationList.add(new AnimationHolder().animate(AnimationGroup5.INSTANCE.animation2(view, new AnimatorSet())));
        animationList.add(new AnimationHolder().animate(AnimationGroup5.INSTANCE.animation3(view, new AnimatorSet())));
        animationList.add(new AnimationHolder().animate(AnimationGroup5.INSTANCE.animation4(view, new AnimatorSet())));
        animationList.add(new AnimationHolder().animate(AnimationGroup5.INSTANCE.animation5(view, new AnimatorSet())));

        animationList.add(new AnimationHolder().animate(AnimationGroup6.INSTANCE.animation1(view, new AnimatorSet())));
        animationList.add(new AnimationHolder().animate(AnimationGroup6.INSTANCE.animation4(view, new AnimatorSet())));
        animationList.add(new AnimationHolder().animate(AnimationGroup6.INSTANCE.animation2(view, new AnimatorSet())));
        animationList.add(new AnimationHolder().animate(AnimationGroup6.INSTANCE.animation3(view, new AnimatorSet())));

        animationList.add(new AnimationHolder().animate(AnimationGroup7.INSTANCE.animation4(view, new AnimatorSet())));
        animationList.add(new AnimationHolder().animate(AnimationGroup7.INSTANCE.animation3(view, new AnimatorSet())));
        animationList.add(new AnimationHolder().animate(AnimationGroup7.INSTANCE.animation5(view, new AnimatorSet())));
        animationList.add(new AnimationHolder().animate(AnimationGroup7.INSTANCE.animation2(view, new AnimatorSet())));
        animationList.add(new AnimationHolder().animate(AnimationGroup7.INSTANCE.animation1(view, new AnimatorSet())));

        // All 32 AnimatorSets are built on each call even though only one is returned; each has a
        // 1 in 32 chance, and the order of the adds does not change the odds.
        return getRandomItem(animationList);
    }

    public static YoYo.YoYoString setRandomYoYo(View view) {
        return null;
    }

    /**
     * nextInt(size) yields an index from 0 to size-1, so a 32-element list gives 0..31; an empty
     * list makes nextInt(0) throw IllegalArgumentException.
     */
    public static <T> T getRandomItem(List<T> list){
        return list.get(rand.nextInt(list.size()));
    }

    /**
     * isLoading is used directly as a visibility constant. VISIBLE hides the plus icon and
     * container and starts the loading animation via Glide. Any other value makes the plus icon
     * INVISIBLE, which keeps its layout space, and shows the container. The loading icon then gets
     * isLoading itself, so passing GONE or INVISIBLE hides it.
     */
    public static void loadingImageViewIcon(ImageView plusIconIV, ImageView container, ImageView loadingIcon, int isLoading){
        if(isLoading == View.VISIBLE){
            plusIconIV.setVisibility(View.GONE);
            container.setVisibility(View.GONE);
            Glide.with(loadingIcon.getContext()).load(R.drawable.loading_anim).into(loadingIcon);
        }else {
            plusIconIV.setVisibility(View.INVISIBLE);
            container.setVisibility(View.VISIBLE);
        }
        loadingIcon.setVisibility(isLoading);
    }

    /**
     * Returns null when the body is null, so callers must check before using the result. Otherwise
     * the seven fields are copied into a new UserCurrency. body() returns the same parsed object
     * on each call, so the repeated calls read one response.
     */
    public static UserCurrency loadUserCurrencyFromServer(retrofit2.Response<UserCurrency> response){
        UserCurrency currency = null;
        if(response.body() != null){
            String RecordID = response.body().getRecordID();
            String UserID = response.body().getUserID();
            int KeysXZ = response.body().getKeyXZ();
            int XZGanX = response.body().getGanEnergy();
            int Flower = response.body().getFlower();
            int Treasure = response.body().getTreasure();
            int HappyCode = response.body().getHappyCode();
            currency = new UserCurrency(RecordID, UserID, KeysXZ, XZGanX, Flower, Treasure, HappyCode);
            Log.d(TAG, "loadUserCurrencyFromServer: SUCCESS!");
        }
        return currency;
    }
    /**
     * Writes into the shared "USER" file alongside the user details. apply() updates the in-memory
     * values at once and writes to disk later. The user ID is not written here;
     * loadUserCurrencyFromSharedPref takes it from the "user_id" key that saveUserDetails stores.
     */
    @SuppressLint("CommitPref")
    public static void saveUserCurrencyToSharedPref(Context context, UserCurrency currency){
        SharedPreferences.Editor editor = context.getSharedPreferences("USER", Context.MODE_PRIVATE).edit();
        editor.putString("record_id", currency.getRecordID());
        editor.putInt("xz_key", currency.getKeyXZ());
        editor.putInt("xz_gan", currency.getGanEnergy());
        editor.putInt("xz_flower", currency.getFlower());
        editor.putInt("xz_treasure", currency.getTreasure());
        editor.putInt("xz_happy", currency.getHappyCode());
        editor.apply();
        Log.d(TAG, "saveUserCurrencyToSharedPref: SAVED!");
    }
    /**
     * The presence of "xz_key" marks a saved currency. Without it the method returns null, which
     * is the case after clearSharedPreferences empties "USER". Numeric fields default to 0 and the
     * string IDs to null.
     */
    public static UserCurrency loadUserCurrencyFromSharedPref(Context context){
        UserCurrency currency;
        SharedPreferences pref = context.getSharedPreferences("USER", Context.MODE_PRIVATE);
        if(!pref.contains("xz_key")){
            return null;
        }
        String RecordID = pref.getString("record_id", null);
        String UserID = pref.getString("user_id", null);
        int KeysXZ = pref.getInt("xz_key", 0);
        int XZGanX = pref.getInt("xz_gan", 0);
        int Flower = pref.getInt("xz_flower", 0);
        int Treasure = pref.getInt("xz_treasure", 0);
        int HappyCode = pref.getInt("xz_happy", 0);
        currency = new UserCurrency(RecordID, UserID, KeysXZ, XZGanX, Flower, Treasure, HappyCode);
        return currency;
    }
    /**
     * Returns 0 both when no currency has been saved and when the saved key count really is 0; the
     * two cases cannot be told apart here.
     */
    public static int getKeysRecord(Context context){
        return context.getSharedPreferences("USER", Context.MODE_PRIVATE).getInt("xz_key", 0);
    }
    /**
     * Returns null when the body is null. The constructor takes its arguments in a different order
     * from the getter calls above (country before email, referral before notice and so on).
     * Because several arguments are Strings or ints, swapping two of them would still compile, so
     * any edit must follow the User constructor's parameter order.
     */
    public static User loadUserData(Response<User> response){
        User saveData = null;
        if(response.body() != null){
            String userId = response.body().getUser_id();
            String fullName = response.body().getFullname();
            String tel = response.body().getTelephone();
            String dob = response.body().getBirthdate();
            int gender = response.body().getGender();
            String email = response.body().getEmail();
            String displayName = response.body().getDisplayname();
            String country = response.body().getCountry();
            String account_type = response.body().getAccount_type();
            int account_level = response.body().getAccount_level();
            int station_level = response.body().getStation_level();
            int gan_level = response.body().getGan_level();
            int notice = response.body().getNotice();
            int verifiedEmail = response.body().getVerified_email();
            String wechat_id = response.body().getWechat_id();
            int newUser = response.body().getNew_user();
            String referral = response.body().getReferral();

            saveData = new User(userId, fullName, country, email, displayName,
                    gender, dob, tel,
                    wechat_id, account_type, account_level, station_level, gan_level, referral, notice, verifiedEmail, newUser);

            Log.d(TAG,"loadUserData: SUCCESS!");
            Log.d(TAG,"loadUserData: Referral Code " + referral);
        }
        return saveData;
    }

    /**
     * The "user_id" key marks saved details; if it is missing, null is returned. Missing strings
     * become null and missing ints become 0, except gender, which defaults to 1 as it also does in
     * getUserDataIntFromShared.
     */
    public static User loadUserDataFromSharedPref(Context context){
        User user;
        SharedPreferences pref = context.getSharedPreferences("USER", Context.MODE_PRIVATE);
        if(!pref.contains("user_id")){
            return null;
        }
        String userId = pref.getString("user_id", null);
        String fullName = pref.getString("fullname", null);
        String email = pref.getString("email", null);
        String displayName = pref.getString("displayname", null);
        int gender = pref.getInt("gender", 1);
        String tel = pref.getString("phone", null);
        String dob = pref.getString("birthdate", null);
        String wechat_id = pref.getString("wechat_id", null);
        String country = pref.getString("country", null);
        String accountType = pref.getString("account_type", null);
        int verifiedEmail = pref.getInt("verified_email", 0);
        int accountLevel = pref.getInt("account_level", 0);
        int stationLevel = pref.getInt("station_level", 0);
        int ganLevel = pref.getInt("gan_level", 0);
        int newUser = pref.getInt("new_user", 0);
        String referral = pref.getString("referral", null);
        int notice = pref.getInt("notice", 0);
        user = new User(userId, fullName, country, email, displayName, gender, dob, tel,
                wechat_id, accountType, accountLevel, stationLevel, ganLevel, referral, notice, verifiedEmail, newUser);
        return user;
    }

    /**
     * The keys here must match those read by loadUserDataFromSharedPref, getUserDataFromShared,
     * getUserDataIntFromShared and refreshUserLevels, so renaming one means renaming it in all of
     * them. On Android, putString with a null value removes the key. A null user ID therefore
     * deletes "user_id", and loadUserDataFromSharedPref then returns null.
     */
    public static void saveUserDetails(Context context, User saveData){
        SharedPreferences.Editor editor = context.getSharedPreferences("USER", Context.MODE_PRIVATE).edit();
        // Save in shared preferences
        editor.putString("user_id", saveData.getUser_id());
        editor.putString("fullname", saveData.getFullname());
        editor.putString("email", saveData.getEmail());
        editor.putString("displayname", saveData.getDisplayname());
        editor.putInt("gender", saveData.getGender());
        editor.putString("phone", saveData.getTelephone());
        editor.putString("birthdate", saveData.getBirthdate());
        editor.putString("wechat_id", saveData.getWechat_id());
        editor.putString("country", saveData.getCountry());
        editor.putString("account_type", saveData.getAccount_type());
        editor.putInt("verified_email", saveData.getVerified_email());
        editor.putInt("account_level", saveData.getAccount_level());
        editor.putInt("station_level", saveData.getStation_level());
        editor.putInt("gan_level", saveData.getGan_level());
        editor.putInt("new_user", saveData.getNew_user());
        editor.putString("referral", saveData.getReferral());
        editor.putInt("notice", saveData.getNotice());
        editor.apply();
        Log.d(TAG,"saveUserDetails: SAVED!");
        Log.d(TAG, "saveUserDetails: Referral Code " + saveData.getReferral());
    }
    /**
     * Defaults to 1 when "gan_level" is missing, whereas loadUserDataFromSharedPref reads the same
     * missing key as 0, so the two paths disagree until a value has been saved.
     */
    public static int loadUserGanLevelFromSharedPref(Context context){
        SharedPreferences pref = context.getSharedPreferences("USER", Context.MODE_PRIVATE);
        return pref.getInt("gan_level", 1);
    }
    /**
     * Only the exact language string "zh" selects the Chinese asset; any other value, including a
     * longer tag, falls back to the English file. Both assets must exist and parse, because a null
     * from loadJsonObjectFromAsset is dereferenced directly. A missing "countries", "name" or
     * "code" key throws JSONException to the caller.
     */
    public static ArrayList<Country> getCountriesList(Context context) throws JSONException {
        ArrayList<Country> countriesList = new ArrayList<>();
        JSONObject object;
        String language = LocaleHelper.getLanguage(context);
        if(language.equals("zh")){
            object = loadJsonObjectFromAsset(context,"zh_world.json");
        }else{
            object = loadJsonObjectFromAsset(context,"en_world.json");
        }
        JSONArray array = object.getJSONArray("countries");
        // Builds one Country per array element in the asset's order, so the list keeps whatever
        // ordering the file has.
        for (int i =0;i<array.length();i++){
            Country country = new Country();
            String name = array.getJSONObject(i).getString("name");
            String code = array.getJSONObject(i).getString("code");
            country.setCountryName(name);
            country.setCode(code);
            countriesList.add(country);
        }
        Log.d(TAG, "COUNTRIES LIST SIZE: " + countriesList.size());
        return countriesList;
    }

    /**
     * Catches every exception from reading or parsing, logs it under "JsonUtils" and returns null.
     * A missing file and malformed JSON therefore look the same to the caller.
     */
    public static JSONObject loadJsonObjectFromAsset(Context context, String file_name){
        try {
            String jsonString = loadStringFromAsset(context,file_name);
            return new JSONObject(jsonString);
        }
        catch (Exception e) {
            Log.e("JsonUtils", e.toString());
        }
        return null;
    }

    /**
     * Sizes the buffer from available() and fills it with a single read call, then decodes the
     * bytes as UTF-8. Exceptions propagate to loadJsonObjectFromAsset, which catches them.
     */
    private static String loadStringFromAsset(Context context, String file_name) throws Exception {
        AssetManager assetManager = context.getApplicationContext().getAssets();
        InputStream is = assetManager.open(file_name);

        int size = is.available();

        byte[] buffer = new byte[size];
        is.read(buffer);
        is.close();

        return new String(buffer, StandardCharsets.UTF_8);
    }


    /**
     * Plain short-duration toast; must be called where a Toast can be shown, such as the main
     * thread.
     */
    public static void makeToast(Context context, String string){
        Toast.makeText(context,string,Toast.LENGTH_SHORT).show();
    }
    /**
     * Returns the simple class name of the context; for an activity class Foo this is "Foo", which
     * gives log tags per screen.
     */
    public static String getTag(Context context){
        return context.getClass().getSimpleName();
    }

    /**
     * These FancyToast wrappers differ only in the type constant; all use the short duration and
     * pass false as the last flag.
     */
    public static void makeFancySuccessToast(Context context, String msg){
        FancyToast.makeText(context,msg,FancyToast.LENGTH_SHORT,FancyToast.SUCCESS,false).show();
    }
    public static void makeFancyToast(Context context, String msg){
        FancyToast.makeText(context,msg,FancyToast.LENGTH_SHORT,FancyToast.DEFAULT,false).show();
    }
    public static void makeFancyWarningToast(Context context, String msg){
        FancyToast.makeText(context,msg,FancyToast.LENGTH_SHORT,FancyToast.WARNING,false).show();
    }
    public static void makeFancyInfoToast(Context context, String msg){
        FancyToast.makeText(context,msg,FancyToast.LENGTH_SHORT,FancyToast.INFO,false).show();
    }
    /**
     * The loading variant is shown with the CONFUSING style rather than a dedicated loading style.
     */
    public static void makeFancyLoadingToast(Context context, String msg){
        FancyToast.makeText(context,msg,FancyToast.LENGTH_SHORT,FancyToast.CONFUSING,false).show();
    }
    public static void makeFancyErrorToast(Context context, String msg){
        FancyToast.makeText(context,msg,FancyToast.LENGTH_SHORT,FancyToast.ERROR,false).show();
    }

    /**
     * Stores the value under key and increments the counter kept under "value". The counter rises
     * even when key was already saved, so saving the same key twice counts twice. Example: on
     * empty prefs, saving "a" and then "b" leaves value at 2. A caller key named "value" would
     * clash with the counter.
     */
    @SuppressLint("CommitPref")
    public static void savePurchaseKey(Context context, String key, String value){
        SharedPreferences pref = context.getSharedPreferences("PURCHASES", Context.MODE_PRIVATE);
        pref.edit().putString(key, value).apply();
        int val = pref.getInt("value", 0);
        pref.edit().putInt("value", val+1).apply();
    }
    /**
     * Removes key, then decrements the counter. When the counter is 0 or 1 it is removed instead
     * of decremented, so it never goes below zero. Example: value 2 becomes 1, and value 1 removes
     * the counter. Removing a key that was never saved still lowers the counter.
     */
    @SuppressLint("CommitPref")
    public static void deletePurchaseKey(Context context, String key){
        SharedPreferences pref = context.getSharedPreferences("PURCHASES", Context.MODE_PRIVATE);
        pref.edit().remove(key).apply();
        int val = pref.getInt("value", 0);
        if(val < 2){
            pref.edit().remove("value").apply();
            return;
        }
        pref.edit().putInt("value", val-1).apply();
    }
    /**
     * Returns null when nothing is stored under key.
     */
    public static String getPurchaseKey(Context context, String key){
        SharedPreferences pref = context.getSharedPreferences("PURCHASES", Context.MODE_PRIVATE);
        return pref.getString(key, null);
    }
    /**
     * Picks 30 characters uniformly from a 62-character alphabet with SecureRandom, so every
     * result has length 30 and about 5.95 bits of randomness per character.
     */
    public static String generateRandomString(){
        final String alphaNumeric = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890abcdefghijklmnopqrstuvwxyz";
        final int N = alphaNumeric.length();
        StringBuilder sb = new StringBuilder();
        SecureRandom rand = new SecureRandom();
        while(sb.length() < 30){
            int i = rand.nextInt(N);
            sb.append(alphaNumeric.charAt(i));
        }
        return sb.toString();
    }
    /**
     * 32 random bytes encode to 44 Base64 characters, one of which is '=' padding; NO_WRAP keeps
     * the result on one line with no trailing newline.
     */
    public static String generateNonce(){
        byte[] nonceBytes = new byte[32];
        SecureRandom sr = new SecureRandom();
        sr.nextBytes(nonceBytes);
        return Base64.encodeToString(nonceBytes, Base64.NO_WRAP);
    }
    /**
     * Clears eight files, including "USER" and "PURCHASES", so every load from prefs above returns
     * null afterwards. The "LOCATION" file is not cleared, so the cached IP address and country
     * survive. apply() empties the in-memory maps immediately, even before the disk writes finish.
     */
    public static void clearSharedPreferences(Context context){
        SharedPreferences.Editor editor1 = context.getSharedPreferences("LOGIN", Context.MODE_PRIVATE).edit();
        editor1.clear();
        editor1.apply();
        SharedPreferences.Editor editor2 = context.getSharedPreferences("PHOTO", Context.MODE_PRIVATE).edit();
        editor2.clear();
        editor2.apply();
        SharedPreferences.Editor editor3 = context.getSharedPreferences("NOTICE", Context.MODE_PRIVATE).edit();
        editor3.clear();
        editor3.apply();
        SharedPreferences.Editor editor4 = context.getSharedPreferences("USER", Context.MODE_PRIVATE).edit();
        editor4.clear();
        editor4.apply();
        SharedPreferences.Editor editor5 = context.getSharedPreferences("GAN", Context.MODE_PRIVATE).edit();
        editor5.clear();
        editor5.apply();
        SharedPreferences.Editor editor6 = context.getSharedPreferences("TASK", Context.MODE_PRIVATE).edit();
        editor6.clear();
        editor6.apply();
        SharedPreferences.Editor editor7 = context.getSharedPreferences("PURCHASES", Context.MODE_PRIVATE).edit();
        editor7.clear();
        editor7.apply();
        SharedPreferences.Editor editor8 = context.getSharedPreferences("VIDEO_TIMERS", Context.MODE_PRIVATE).edit();
        editor8.clear();
        editor8.apply();
        Log.d(TAG, "clearSharedPreferences: CLEARED!");
    }
    /**
     * A null capabilities object, such as when there is no active network, gives false. Only
     * Wi-Fi, cellular or ethernet transports count. The check looks at the transport type only,
     * not at whether the network actually reaches the internet.
     */
    public static boolean isNetworkAvailable(Context ctx){
        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities cap = manager.getNetworkCapabilities(manager.getActiveNetwork());
        if (cap != null) {
            return cap.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    cap.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    cap.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
        }
        return false;
    }

    /**
     * Registers for any network with internet capability over Wi-Fi or cellular; listing two
     * transport types means a network with either one matches. The callback stays registered until
     * a later call of this method unregisters it, and it keeps a reference to context until then.
     */
    public static void checkConnection(View view, Context context) {
        ConnectivityManager connMgr = context.getSystemService(ConnectivityManager.class);
        // The callback of an earlier call is released, so one screen's call replaces the last.
        if (networkCallback != null) connMgr.unregisterNetworkCallback(networkCallback);
        NetworkRequest networkRequest = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .build();
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                // Runs each time a matching network becomes available, including right after
                // registration when one already exists, so a success toast can appear immediately.
                super.onAvailable(network);
                Utils.makeFancySuccessToast(context, "You have network connection.");
            }

            @Override
            public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
                super.onCapabilitiesChanged(network, networkCapabilities);
                final boolean unmetered = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
            }

            @Override
            public void onLost(@NonNull Network network) {
                super.onLost(network);
                // Runs when a matched network is lost; with several matching networks, losing one
                // shows the error toast even if another is still up.
                Utils.makeFancyErrorToast(context, "Please check your network connection.");
            }
        };
        connMgr.requestNetwork(networkRequest, networkCallback);

    }

    /**
     * When showing, alpha is reset to 0 so the fade starts from invisible and rises to toAlpha.
     * When hiding, toAlpha is ignored and alpha falls to 0. The view is made VISIBLE first so the
     * fade can be seen, and the target visibility is applied only when the animation ends.
     * Example: GONE with 300 ms fades to 0 over 300 ms, then sets GONE. The view must contain an
     * ImageView with id iv_loading, since the lookup result is cast and used directly.
     */
    public static void animateView(View view, final int toVisibility, float toAlpha, int duration) {
        boolean show = toVisibility == View.VISIBLE;
        if (show) {
            view.setAlpha(0);
        }
        if(view.getContext().getApplicationContext() != null) {
            Glide.with(view.getContext().getApplicationContext()).load(R.drawable.loading_anim).into((ImageView) view.findViewById(R.id.iv_loading));
        }
        view.setVisibility(View.VISIBLE);
        // setListener replaces any earlier listener on this view's animator, so only the latest
        // call's end action runs.
        view.animate()
                .setDuration(duration)
                .alpha(show ? toAlpha : 0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(toVisibility);
                    }
                });
    }

    /**
     * Adds a new scroll listener on every call, so calling this twice for the same list attaches
     * two. Scrolling down (positive dy) shows the button at once. Scrolling up or coming to rest
     * posts a hide 2000 ms later. Posted hides are never cancelled, so a hide posted earlier still
     * runs after a later show.
     */
    public static void scrollingBackToTop(RecyclerView recyclerView, FloatingActionButton backTop) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Handler() binds to the calling thread's looper; scroll callbacks arrive on the
                // main thread, so the delayed hide runs there too.
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    new Handler().postDelayed(() -> {
                        backTop.setVisibility(View.INVISIBLE);
                    }, 2000);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy < 0) {
                    new Handler().postDelayed(() -> {
                        backTop.setVisibility(View.INVISIBLE);
                    }, 2000);
                } else if (dy > 0) {
                    backTop.setVisibility(View.VISIBLE);
                }
            }

        });
    }
    /**
     * Finds the public IP address of the device as reported by an external lookup service, not an
     * address of a local interface. Results come back on OkHttp's background threads and are
     * written to the "LOCATION" file.
     */
    public static void getLocalIpAddress(Context context) {
        OkHttpClient okHttpClient;
        Request request;
        request = new Request.Builder()
                .url("https://api.ipify.org/?format=json")
                .build();
        // A new client is built per call; the same instance is captured by the failure callback
        // and reused for the fallback request.
        okHttpClient = new OkHttpClient.Builder().build();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                // An HTTP error status still arrives here, not in onFailure. The body is read
                // without checking the status, so a non-JSON error page ends in the JSONException
                // branch and nothing is stored.
                String ipAddress;
                String ipAddressStr = response.body().string();
                Log.e(TAG, "Request success:" + ipAddressStr);
                try {
                    JSONObject jsonObject = new JSONObject(ipAddressStr);
                    ipAddress = jsonObject.getString("ip");
                    Log.e(TAG, "IP Address: " + ipAddress);
                    // After storing the address, getLocation is chained with it, so the country
                    // lookup only runs after this primary service succeeds.
                    if(context.getApplicationContext() != null) {
                        SharedPreferences.Editor editor = context.getSharedPreferences("LOCATION", Context.MODE_PRIVATE).edit();
                        editor.putString("ip_address", ipAddress);
                        editor.apply();
                    }
                    getLocation(context, ipAddress);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(okhttp3.Call call, IOException t) {
                // Reached only on transport errors such as no connection or a timeout. This path
                // then queries a second service, which reports the address and country together,
                // so getLocation is not called.
                Log.e(TAG, "Request failed:" + t.getMessage());
                // Fall back to a second lookup service
                Request fallbackRequest = new Request.Builder()
                        .url("https://www.trackip.net/ip?json")
                        .build();
                okHttpClient.newCall(fallbackRequest).enqueue(new okhttp3.Callback() {
                    @Override
                    public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                        String ipAddress;
                        String country;
                        String ipAddressStr = response.body().string();
                        Log.e(TAG, "Request success:" + ipAddressStr);
                        try {
                            JSONObject jsonObject = new JSONObject(ipAddressStr);
                            // This service uses the capitalised keys "IP" and "Country"; a missing
                            // key throws JSONException, is printed, and leaves "LOCATION"
                            // unchanged.
                            ipAddress = jsonObject.getString("IP");
                            country = jsonObject.getString("Country");
                            Log.e(TAG, "IP Address: " + ipAddress);
                            Log.e(TAG, "Country: " + country);
                            if(context.getApplicationContext() != null) {
                                SharedPreferences.Editor editor = context.getSharedPreferences("LOCATION", Context.MODE_PRIVATE).edit();
                                editor.putString("ip_address", ipAddress);
                                // The country value is stored exactly as received. getCurrency
                                // matches exact upper-case codes such as "SG", so any other form
                                // maps to USD.
                                editor.putString("country_code", country);
                                editor.apply();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(okhttp3.Call call, IOException t) {
                        Log.e(TAG, "Request failed:" + t.getMessage());
                    }
                });
            }
        });
    }

    /**
     * The IP is appended to the URL without encoding, so it is expected to be a plain dotted or
     * colon address. Success overwrites "location" and "country_code", replacing any value set
     * earlier by the fallback lookup or by setCountryCodeSharedPref.
     */
    public static void getLocation(Context context, String ip) {
        OkHttpClient okHttpClient;
        Request request;
        okHttpClient = new OkHttpClient.Builder().build();
        String url = "https://api.iplocation.net/?ip=" + ip;
        request = new Request.Builder()
                .url(url)
                .build();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                String location;
                String countryCode;
                String locationStr = response.body().string();
                Log.e(TAG, "Request success:" + locationStr);
                try {
                    JSONObject jsonObject = new JSONObject(locationStr);
                    location = jsonObject.getString("country_name");
                    countryCode = jsonObject.getString("country_code2");
                    Log.e(TAG, "Location: " + location);
                    Log.e(TAG, "Country Code: " + countryCode);
                    if(context.getApplicationContext() != null) {
                        SharedPreferences.Editor editor = context.getSharedPreferences("LOCATION", Context.MODE_PRIVATE).edit();
                        editor.putString("location", location);
                        editor.putString("country_code", countryCode);
                        editor.apply();
                    }
                    // apply() has already updated the in-memory prefs, so reading the code back
                    // right away returns the value just stored.
                    Log.d(TAG, "onResponse: " + context.getString(R.string.country_code_commit) + Utils.getCountryCodeSharedPref(context));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(okhttp3.Call call, IOException t) {
                Log.e("HomeFragment", "Request failed:" + t.getMessage());
            }
        });
    }
    /**
     * Writes the same two keys the lookups write; whichever write happens last wins, so a later IP
     * lookup can replace values set here.
     */
    public static void setCountryCodeSharedPref(Context context, String location, String country_code){
        SharedPreferences.Editor editor = context.getSharedPreferences("LOCATION", Context.MODE_PRIVATE).edit();
        editor.putString("location", location);
        editor.putString("country_code", country_code);
        editor.apply();
    }

    /**
     * Returns null until a lookup or setCountryCodeSharedPref has stored a code.
     */
    public static String getCountryCodeSharedPref(Context context){
        SharedPreferences editor = context.getSharedPreferences("LOCATION", Context.MODE_PRIVATE);
        return  editor.getString("country_code", null);
    }
    /**
     * Maps a stored country code to a currency code; matching is exact and case-sensitive.
     * Example: "BN" and "SG" give "SGD", "MY" gives "MYR", while "US", "sg" or no stored code give
     * "USD".
     */
    public static String getCurrency(Context context){
        String countryCode = getCountryCodeSharedPref(context);
        if (countryCode == null) {
            return "USD";
        }
        switch(countryCode){
            case "BN":
            case "SG":
                return "SGD";
            case "CN":
                return "CNY";
            case "HK":
                return "HKD";
            case "MY":
                return "MYR";
            default:
                return "USD";
        }
    }
    public static String getLocationSharedPref(Context context){
        SharedPreferences editor = context.getSharedPreferences("LOCATION", Context.MODE_PRIVATE);
        return  editor.getString("location", null);
    }
    /**
     * Returns null until one of the IP lookups has succeeded; the logging call below reads this
     * value.
     */
    public static String getIPAddSharedPref(Context context){
        SharedPreferences editor = context.getSharedPreferences("LOCATION", Context.MODE_PRIVATE);
        return  editor.getString("ip_address", null);
    }
    /**
     * Returns the token stored under "jwt" in the "LOGIN" file, or null after
     * clearSharedPreferences or before it has been saved.
     */
    public static String getTokenFromShared(Context context){
        SharedPreferences editor = context.getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        return  editor.getString("jwt", null);
    }
    public static String getUserIdFromShared(Context context){
        SharedPreferences editor = context.getSharedPreferences("USER", Context.MODE_PRIVATE);
        return  editor.getString("user_id", null);
    }
    /**
     * Only four type strings are recognised, each mapped to a key written by saveUserDetails; one
     * of them reads a key with an "_id" suffix. Any other type, or a missing key, gives null.
     */
    public static String getUserDataFromShared(Context context, String type){
        SharedPreferences pref = context.getSharedPreferences("USER", Context.MODE_PRIVATE);
        switch(type){
            case "email":
                return pref.getString("email", null);
            case "phone":
                return pref.getString("phone", null);
            case "wechat":
                return pref.getString("wechat_id", null);
            case "fullname":
                return pref.getString("fullname", null);
        }
        return null;
    }
    /**
     * Missing account_level, gan_level and gender default to 1, while station_level and
     * verified_email default to 0. An unknown type returns 0, which looks the same as a stored 0.
     * The account_level default here is 1 but 0 in loadUserDataFromSharedPref.
     */
    public static int getUserDataIntFromShared(Context context, String type){
        SharedPreferences pref = context.getSharedPreferences("USER", Context.MODE_PRIVATE);
        switch(type){
            case "account_level":
                return pref.getInt("account_level", 1);
            case "station_level":
                return pref.getInt("station_level", 0);
            case "gan_level":
                return pref.getInt("gan_level", 1);
            case "verified_email":
                return pref.getInt("verified_email", 0);
            case "gender":
                return pref.getInt("gender", 1);
        }
        return 0;
    }
    /**
     * Uses the window token of the given view, so the view must be attached to a window for the
     * keyboard to be dismissed.
     */
    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Epoch milliseconds followed by a 10-character random suffix. While the millisecond count
     * keeps the same number of digits, string order follows creation time, and two orders made in
     * the same millisecond differ only by the suffix.
     */
    public static String generateOrderNumber(){
        return String.valueOf(System.currentTimeMillis()) + generateID();
    }
    /**
     * 10 characters from a 36-symbol upper-case and digit alphabet, giving 36^10 (about 3.66e15)
     * possible IDs.
     */
    public static String generateID(){
        final String alphaNumeric = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        final int N = alphaNumeric.length();
        StringBuilder sb = new StringBuilder();
        SecureRandom rand = new SecureRandom();
        while(sb.length() < 10){
            int i = rand.nextInt(N);
            sb.append(alphaNumeric.charAt(i));
        }
        return sb.toString();
    }
    /**
     * Same alphabet as generateID but 20 characters long, giving 36^20 combinations.
     */
    public static String getSaltString() {
        final String alphaNumeric = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        final int N = alphaNumeric.length();
        StringBuilder sb = new StringBuilder();
        SecureRandom rand = new SecureRandom();
        while(sb.length()<20){
            int i = rand.nextInt(N);
            sb.append(alphaNumeric.charAt(i));
        }
        return sb.toString();
    }
    /**
     * Reads versionName from this app's own package info; NameNotFoundException is printed and
     * null returned.
     */
    private static String getAppVersion(Context context){
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parses the input as UTC and formats it with the same pattern in the device's default time
     * zone, because the output format has no zone set. Example: "... 10:00:00" on a device set to
     * UTC+8 becomes "... 18:00:00". Unparseable input returns null.
     */
    public static String formatExpiryDate(String dateTime){
        String time = null;
        SimpleDateFormat source = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        source.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat desired = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            Date date = source.parse(dateTime);
            time = desired.format(date);
            Log.d(TAG, "onCreate: Expire: " + time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Thin delegate so callers can get the language without depending on LocaleHelper directly.
     */
    public static String getLanguage(Context context) {
        return LocaleHelper.getLanguage(context);
    }

    /**
     * Defaults to false when the flag has never been saved or after clearSharedPreferences.
     */
    public static boolean getUserPurchaseRecord(Context context) {
        return context.getSharedPreferences("USER", Context.MODE_PRIVATE).getBoolean("purchase", false);
    }
    // Save result from server
    public static void saveUserPurchaseRecordToSharedPref(Context context, boolean b) {
        // Overwrites the cached "purchase" flag; the value is read back by getUserPurchaseRecord.
        SharedPreferences pref = context.getSharedPreferences("USER", Context.MODE_PRIVATE);
        pref.edit().putBoolean("purchase", b).apply();
    }
    /**
     * Stores the "redeemer" flag in "USER", so clearSharedPreferences resets it to false along
     * with the other user data.
     */
    public static void setUserRedeemerFlag(Context context, boolean bool) {
        SharedPreferences pref = context.getSharedPreferences("USER", Context.MODE_PRIVATE);
        pref.edit().putBoolean("redeemer", bool).apply();
    }
    public static boolean getUserRedeemerFlag(Context context) {
        return context.getSharedPreferences("USER", Context.MODE_PRIVATE).getBoolean("redeemer", false);
    }
    // Method to check user whether made a purchase or not
    public static void checkUserPurchaseRecord(Context context, String user_id, String token){
        // Only a successful response with a non-null body updates the flag, and only the exact
        // text "true" sets it; "TRUE" or a quoted string store false. Non-2xx responses leave the
        // previous flag unchanged, and a failure shows an error toast instead.
        Call<String> responseCall = APIClient.getUserService().checkUserPurchaseRecord(user_id, token);
        APIClient.enqueueWithRetry(responseCall, new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                if(response.isSuccessful()){
                    if (response.body() != null) {
                        Log.d(TAG, "onResponse: Check User Purchase Call: " + response.body());
                        Utils.saveUserPurchaseRecordToSharedPref(context, response.body().equals("true"));
                    }
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e(TAG, "onFailure: Check User Purchase Call", t);
                Utils.makeFancyErrorToast(context, "ERROR 500 PURCHASES");
            }
        });
    }
    public static void checkUserRedeemer(Context context, String user_id, String token){
        // Follows the same rules as checkUserPurchaseRecord: an exact "true" body sets the
        // redeemer flag, any other successful body clears it, and non-2xx responses change
        // nothing.
        Call<String> responseCall = APIClient.getUserService().checkUserRedeemer(user_id, token);
        APIClient.enqueueWithRetry(responseCall, new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                if(response.isSuccessful()){
                    if (response.body() != null) {
                        Log.d(TAG, "onResponse: Check User Redeemer Call: " + response.body());
                        Utils.setUserRedeemerFlag(context, response.body().equals("true"));
                    }
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e(TAG, "onFailure: Check User Redeemer Call", t);
                Utils.makeFancyErrorToast(context, "ERROR 500 REDEEM");
            }
        });
    }
    public static void sendWeChatLogging(Context context, String code, String openID){
        // Sends the cached IP address and location, which are null if no IP lookup has completed
        // yet, together with two fixed string arguments and the given code and open ID. The reply
        // is only logged and nothing is stored.
        String ip_address = getIPAddSharedPref(context);
        String location = getLocationSharedPref(context);
        Call<String> responseCall = APIClient.getUserService().sendWeChatLogging("WGluZ1poaURldmVsb3BtZW50Q2VudHJl", "QXElwgZspRF0xL3fCJO3A0X8vN7a", ip_address, location, code, openID);
        APIClient.enqueueWithRetry(responseCall, new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                if(response.isSuccessful()){
                    if (response.body() != null) {
                        if(response.body().equals("true")){
                            Log.d(TAG, "onResponse: WeChat Logging TRUE");
                        }else{
                            Log.d(TAG, "onResponse: WeChat Logging FALSE");
                        }
                    }
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e(TAG, "onFailure: WeChat Logging", t);
            }
        });
    }
    public static void phoneLogging(Context context, String action, String phone){
        String ip_address = getIPAddSharedPref(context);
        String location = getLocationSharedPref(context);
    }
    public static void refreshUserLevels(Context context){
        // Reads the token and user ID from prefs at call time, so it must run after login has
        // saved both.
        Call<ResponseBody> responseCall = APIClient.getUserService().getUserLevels(Utils.getTokenFromShared(context), Utils.getUserIdFromShared(context));
        APIClient.enqueueWithRetry(responseCall, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                // Expects a JSON object with integer "account", "station" and "gan" fields, stored
                // as account_level, station_level and gan_level. If any field is missing,
                // JSONException is thrown before apply(), so none of the three is saved and the
                // 400 toast appears. Non-2xx responses change nothing.
                if(response.isSuccessful()){
                    if (response.body() != null) {
                        try {
                            JSONObject json = new JSONObject(response.body().string());
                            SharedPreferences.Editor editor = context.getSharedPreferences("USER", Context.MODE_PRIVATE).edit();
                            editor.putInt("account_level", json.getInt("account"));
                            editor.putInt("station_level", json.getInt("station"));
                            editor.putInt("gan_level", json.getInt("gan"));
                            editor.apply();
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                            Log.e(TAG, "onResponse: JSON failure",e);
                            Utils.makeFancyErrorToast(context, "ERROR 400 USER LVL UPDATE");
                        }

                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, "ERROR 500 USER LVL UPDATE", t);
                Utils.makeFancyErrorToast(context, "ERROR 500 USER LVL UPDATE");
            }
        });
    }
    public static void retrofitLogging(String message){
    }
}
