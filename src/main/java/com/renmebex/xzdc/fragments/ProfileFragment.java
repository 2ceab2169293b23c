/*
 * Profile screen hosted by the Home activity. It reads the user's details and currency counts
 * cached in the "USER" preferences and shows the name, a level bar and four currency totals, plus
 * the saved status and photo. Each card opens another screen and passes the cached User as the
 * "user" extra. One ActivityResultLauncher serves two results: a picked image (RESULT_OK with a
 * "path" Uri), which is shown and stored, and Settings' Utils.LOGOUT, which returns to Login. On
 * each resume, the "GAN" preference "done" equal to 1 triggers a server fetch of fresh currency
 * that is saved, redrawn, and then clears the flag.
 */
package com.renmebex.xzdc.fragments;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import com.renmebex.xzdc.Achievements;
import com.renmebex.xzdc.HappinessCode;
import com.renmebex.xzdc.Home;
import com.renmebex.xzdc.ImagePicker;
import com.renmebex.xzdc.Login;
import com.renmebex.xzdc.ProfileInfo;
import com.renmebex.xzdc.R;
import com.renmebex.xzdc.Settings;
import com.renmebex.xzdc.lists.DiaryList;
import com.renmebex.xzdc.lists.FavouritesList;
import com.renmebex.xzdc.lists.LikesList;
import com.renmebex.xzdc.lists.NotesList;
import com.renmebex.xzdc.lists.TransactionsList;
import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.models.UserCurrency;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.util.Utils;

public class ProfileFragment extends Fragment {

    public static final int REQUEST_IMAGE = 100;

    TextView
        displayName,
        userStatus,
        userLevel,
        totalFlower,
        totalGanEnergy,
        totalKeys,
        totalTreasure;

    LinearLayout
        userStatusLayout,
        notesLayout;

    ProgressBar progressLevel;

    CardView
        profile,
        achievements,
        happyCode,
        transactions,
        notes,
        likes,
        favourites,
        diary,
        settings;

    View progressOverlay;

    /**
     * sharedPref is reassigned to whichever preference file the current method needs ("USER",
     * "PHOTO" and so on), so its value only reflects the last call. ganPref holds the "GAN" file
     * opened in onResume and is reused later by the network callback to reset the flag.
     */
    SharedPreferences sharedPref, ganPref;
    SharedPreferences.Editor editor;
    User user;
    UserCurrency currency;
    /**
     * Set only in onAttach, and only when the host is Home. Nearly every method reads preferences
     * and starts activities through this field.
     */
    FragmentActivity activity;
    /**
     * Registered once and shared by the image picker and Settings, so the single callback has to
     * tell the two results apart by their result codes.
     */
    ActivityResultLauncher<Intent> launcher;

    ImageView profilePhoto, imgPlus;

    private final boolean shouldRefreshOnResume = false;
    private final String TAG = this.getClass().getSimpleName();

    // Default Constructor Required for Fragment
    public ProfileFragment(){

        // registerForActivityResult must be called while the fragment is being initialized, before
        // it is created, which is why it runs in the constructor rather than in onCreateView.
        this.launcher = registerForActivityResult(
                new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // A picker result counts only with RESULT_OK and a non-null data Intent; a
                        // cancelled pick falls through with nothing changed.
                        if (result.getResultCode() == Activity.RESULT_OK
                                && result.getData() != null) {

                            // Get the path from the intent
                            Uri uri = result.getData().getParcelableExtra("path");

                            Log.i(TAG, "onActivityResult: Path "+uri);
                            // The photo is shown first and then its path is persisted under
                            // "PHOTO", so onCreateView can restore it the next time the view is
                            // built.
                            loadProfile(uri.toString());
                            writeSharedPreferences(uri.toString());
                        }

                        // This is checked independently of the image branch. When Settings returns
                        // Utils.LOGOUT, the host activity is replaced by Login and finished, so
                        // pressing back does not return to the profile.
                        if(result.getResultCode() == Utils.LOGOUT){
                            // Back to Login activity
                            Intent logoutIntent = new Intent(activity, Login.class);
                            activity.startActivity(logoutIntent);
                            activity.finish();
                        }
                    }
                }
        );
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that is not Home leaves activity null.
        if(context instanceof Home){
            activity = (FragmentActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);

        // Get the TextViews
        totalFlower       = rootView.findViewById(R.id.total_flower);
        totalGanEnergy    = rootView.findViewById(R.id.total_gan_energy);
        totalKeys         = rootView.findViewById(R.id.total_key);
        totalTreasure     = rootView.findViewById(R.id.total_treasure);
        displayName       = rootView.findViewById(R.id.display_name);
        profilePhoto      = rootView.findViewById(R.id.profile_photo);
        userStatus        = rootView.findViewById(R.id.user_status);
        userStatusLayout  = rootView.findViewById(R.id.user_status_layout);
        userLevel         = rootView.findViewById(R.id.user_level);
        progressLevel     = rootView.findViewById(R.id.progress_level);

        settings    = rootView.findViewById(R.id.settings_profile);
        diary       = rootView.findViewById(R.id.diary);
        notes       = rootView.findViewById(R.id.notes);
        profile     = rootView.findViewById(R.id.profile);
        likes       = rootView.findViewById(R.id.likes);
        favourites  = rootView.findViewById(R.id.favourites);
        achievements = rootView.findViewById(R.id.achievements);
        happyCode   = rootView.findViewById(R.id.happiness_code);
        progressOverlay = rootView.findViewById(R.id.progress_overlay);
        transactions = rootView.findViewById(R.id.transactions);

        // Initial Load from Shared Preferences
        user = loadUserInfo();
        currency = loadUserCurrency();

        // Update UI
        updateProfileUI(user, currency);

        // Get user status from shared preferences
        sharedPref = activity.getSharedPreferences("USER", Context.MODE_PRIVATE);
        String status = sharedPref.getString("status", null);

        if(status != null){
            userStatus.setText(status);
        }

        // Get the photo path from shared preferences
        sharedPref = activity.getSharedPreferences("PHOTO", Context.MODE_PRIVATE);
        // A null path means no photo has been picked yet, so the placeholder drawable is shown
        // instead.
        String path = sharedPref.getString("photo", null);

        // Put image to the profile photo
        if(path == null){
            loadProfileDefault();
        }else{
            Log.d(TAG, "onCreateView: Photo from shared preferences");
            loadProfile(path);
        }

        // Click listener for user status, this will update user status
        userStatusLayout.setOnClickListener(view -> {
            // The same content_edit_profile layout is reused for a one-field edit dialog, here
            // retitled for the status.
            final Dialog updateProfileDialog =
                    new Dialog(activity);
            updateProfileDialog.setContentView(R.layout.content_edit_profile);

            TextView titleDialog = updateProfileDialog.findViewById(R.id.dialog_title);
            EditText updatedValue = updateProfileDialog.findViewById(R.id.updated_value);
            Button btnSave = updateProfileDialog.findViewById(R.id.btn_save_changes);
            Button btnCancel= updateProfileDialog.findViewById(R.id.btn_cancel_changes);

            titleDialog.setText(R.string.set_status);
            updatedValue.setEnabled(true);

            // The field is prefilled with the current status only when there is one, so an empty
            // status leaves the field blank rather than an empty string.
            if(!userStatus.getText().toString().isEmpty()){
                updatedValue.setText(userStatus.getText().toString()); // Current value of field
            }

            btnSave.setOnClickListener(v -> {
                // Save the user status to shared preferences
                sharedPref = activity.getSharedPreferences("USER", Context.MODE_PRIVATE);
                // The value is trimmed both when it is saved and when it is displayed, so "  busy
                // " is stored and shown as "busy". apply writes to disk asynchronously.
                sharedPref.edit().putString("status", updatedValue.getText().toString().trim()).apply();

                // Update the TextView for UI
                userStatus.setText(updatedValue.getText().toString().trim());
                updateProfileDialog.dismiss();
            });

            // Cancel closes the dialog without touching preferences or the label.
            btnCancel.setOnClickListener(v -> updateProfileDialog.cancel());

            updateProfileDialog.show();
            
        });

        // Tapping the photo offers the camera or the gallery; the launcher's callback shows and stores it
        profilePhoto.setOnClickListener(view -> showImagePickerOptions());

        // Click listener for user profile details
        profile.setOnClickListener(view -> {

            // Create an Intent to ProfileInfo Activity
            Intent profileInfo = new Intent(activity, ProfileInfo.class);
            // The cached User goes in as an extra, which requires User to be Parcelable or
            // Serializable. The receiving screens therefore get a snapshot taken when the view was
            // built or last refreshed.
            profileInfo.putExtra("user", user);
            activity.startActivity(profileInfo);
        });

        // Click listener for Diary / writing entries that is private to the user
        diary.setOnClickListener(view -> {

            // Create an Intent to DiaryList Activity
            Intent diaryList = new Intent(getActivity(), DiaryList.class);
            diaryList.putExtra("user", user);
            activity.startActivity(diaryList);
        });

        // Click listener for Notes / messages / thoughts sharing to public
        notes.setOnClickListener(view -> {

            // Create an Intent to NotesList Activity
            Intent notesList = new Intent(activity, NotesList.class);
            notesList.putExtra("user", user);
            activity.startActivity(notesList);
        });

        // Click listener for Likes activity
        likes.setOnClickListener(view -> {

            // Create an Intent to LikesList Activity
            Intent likesList = new Intent(activity, LikesList.class);
            likesList.putExtra("user", user);
            activity.startActivity(likesList);
        });

        // Click listener for Favourites activity
        favourites.setOnClickListener(view -> {

            // Create an Intent to FavouritesList Activity
            Intent favouritesList = new Intent(activity, FavouritesList.class);
            favouritesList.putExtra("user", user);
            activity.startActivity(favouritesList);
        });

        // Click listener for achievements activity
        achievements.setOnClickListener(view -> {

            // Create an Intent to Achievements Activity
            Intent achieve = new Intent(activity, Achievements.class);
            achieve.putExtra("user", user);
            activity.startActivity(achieve);
        });

        // Click listener for Happiness Code activity
        happyCode.setOnClickListener(view -> {

            // Create an Intent to HappinessCode Activity
            Intent happinessCodeIntent = new Intent(activity, HappinessCode.class);
            happinessCodeIntent.putExtra("user", user);
            activity.startActivity(happinessCodeIntent);
        });

        // Click listener for User Transactions activity
        transactions.setOnClickListener(view -> {

            // Create an Intent to TransactionsList Activity
            Intent transactionsIntent = new Intent(activity, TransactionsList.class);
            transactionsIntent.putExtra("user", user);
            activity.startActivity(transactionsIntent);
        });

        // Click listener for Settings activity
        settings.setOnClickListener(view -> {

            // Create an Intent to Settings Activity
            Intent settingsIntent = new Intent(activity, Settings.class);
            settingsIntent.putExtra("user", user);
            // Settings goes through the launcher rather than startActivity, so its Utils.LOGOUT
            // result can reach the logout branch in the constructor's callback.
            launcher.launch(settingsIntent);
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Get the token
        String token = Utils.getTokenFromShared(activity);

        // Check on Shared Preferences if done adding GAN energy
        ganPref = activity.getSharedPreferences("GAN", Context.MODE_PRIVATE);
        // "done" defaults to 0. Only the exact value 1 triggers a server refresh, and the success
        // path resets it.
        int done = ganPref.getInt("done", 0);

        Log.d(TAG, "onResume: DONE "+done);

        if(done == 1) {
            // The overlay fades in to full opacity over 200 ms, and each outcome of
            // retrieveUserCurrency hides it again.
            Utils.animateView(progressOverlay, View.VISIBLE, 1f, 200);

            // Retrieve latest user currency
            retrieveUserCurrency(user.getUser_id(), token);
        }

        // Update UI
        currency = loadUserCurrency();
        user = loadUserInfo();
        updateProfileUI(user, currency);
    }

    private void launchCameraIntent() {
        Intent intent = new Intent(activity, ImagePicker.class);
        // Option 0 is the camera and 1 the gallery. Both lock a 1:1 aspect ratio, but only the
        // camera path also caps the bitmap at 1000 by 1000.
        intent.putExtra("image_picker_option", 0);

        // setting aspect ratio
        intent.putExtra("lock_aspect_ratio", true);
        intent.putExtra("aspect_ratio_x", 1); // 16x9, 1x1, 3:4, 3:2
        intent.putExtra("aspect_ratio_Y", 1);

        // setting maximum bitmap width and height
        intent.putExtra("set_bitmap_max_width_height", true);
        intent.putExtra("max_width", 1000);
        intent.putExtra("max_height", 1000);

        // The result comes back to the constructor's callback, which reads the "path" extra.
        launcher.launch(intent);
    }

    private void launchGalleryIntent() {
        Intent intent = new Intent(activity, ImagePicker.class);
        intent.putExtra("image_picker_option", 1);

        // setting aspect ratio
        intent.putExtra("lock_aspect_ratio", true);
        intent.putExtra("aspect_ratio_x", 1); // 16x9, 1x1, 3:4, 3:2
        intent.putExtra("aspect_ratio_Y", 1);

        // The gallery request sends no maximum width or height extras.
        launcher.launch(intent);
    }

    private void loadProfile(String path) {
        Log.d(TAG, "Image cache path: " + path);

        // Load the image to the profile photo
        com.bumptech.glide.Glide.with(this).load(path)
                .skipMemoryCache(true)
                .placeholder(R.drawable.icon_placeholder)
                .error(R.drawable.icon_placeholder)
                .into(profilePhoto);
    }

    private void loadProfileDefault() {
        com.bumptech.glide.Glide.with(this)
                .load(R.drawable.icon_placeholder)
                .into(profilePhoto);
    }

    /**
     * Every count defaults to 0 when missing. The user id comes from the current user field rather
     * than preferences, so user must already be set. The happy count is read here even though
     * updateProfileUI does not display it.
     */
    private UserCurrency loadUserCurrency(){
        sharedPref = activity.getSharedPreferences("USER", Context.MODE_PRIVATE);
        String record_id = sharedPref.getString("record_id", null);
        String user_id = user.getUser_id();
        int xz_key = sharedPref.getInt("xz_key", 0);
        int xz_gan = sharedPref.getInt("xz_gan", 0);
        int xz_flower = sharedPref.getInt("xz_flower", 0);
        int xz_treasure = sharedPref.getInt("xz_treasure", 0);
        int xz_happy = sharedPref.getInt("xz_happy", 0);

        return new UserCurrency(record_id, user_id, xz_key, xz_gan, xz_flower, xz_treasure, xz_happy);
    }

    /**
     * Gender defaults to 1, other numbers to 0, and strings to null. The arguments follow User's
     * constructor order, where country comes before email even though email is read first here.
     */
    private User loadUserInfo(){
        sharedPref = activity.getSharedPreferences("USER", Context.MODE_PRIVATE);
        String user_id = sharedPref.getString("user_id", null);
        String fullname = sharedPref.getString("fullname", null);
        String email = sharedPref.getString("email", null);
        String displayname = sharedPref.getString("displayname", null);
        String country = sharedPref.getString("country", null);
        String account_type = sharedPref.getString("account_type", null);
        int gender = sharedPref.getInt("gender", 1);
        String birthdate = sharedPref.getString("birthdate", null);
        String phone = sharedPref.getString("phone", null);
        String wechatID = sharedPref.getString("wechat_id", null);
        int verified_email = sharedPref.getInt("verified_email", 0);
        int account_level = sharedPref.getInt("account_level", 0);
        int station_level = sharedPref.getInt("station_level", 0);
        int gan_level = sharedPref.getInt("gan_level", 0);
        String referral = sharedPref.getString("referral", null);
        int new_user = sharedPref.getInt("new_user", 0);

        return new User(user_id, fullname, country, email, displayname,
                gender, birthdate, phone, wechatID, account_type,
                account_level, station_level, gan_level, referral,
                verified_email, new_user);
    }

    private void retrieveUserCurrency(String userID, String token){
        Call<UserCurrency> currencyCall = APIClient.getUserService().retrieveUserCurrency(userID, token);

        // The call goes through APIClient.enqueueWithRetry instead of enqueue, so retries are
        // handled there before these callbacks fire.
        APIClient.enqueueWithRetry(currencyCall, new Callback<UserCurrency>() {
            @Override
            public void onResponse(Call<UserCurrency> call, Response<UserCurrency> response) {

                if(response.isSuccessful()){
                    if(response.body() != null){

                        // Utils.loadUserCurrencyFromServer turns the response into a UserCurrency;
                        // a null result takes the error-toast branch below.
                        currency = Utils.loadUserCurrencyFromServer(response);

                        if(currency != null){
                            // Update Shared Preferences with new values of the user currency
                            Utils.saveUserCurrencyToSharedPref(activity, currency);

                            // Update our local variable
                            currency = loadUserCurrency();
                            user = loadUserInfo();

                            // Update UI again
                            updateProfileUI(user, currency);

                            // Set done to 0
                            ganPref.edit().putInt("done", 0).apply();
                        }
                        else{
                            // User currency object is null
                            Utils.makeFancyErrorToast(activity, "Error: User Data Null");
                            Log.d(TAG, "onResponse: User Currency Data Null");
                        }

                        // The overlay is hidden both after a good result and after a null
                        // conversion.
                        Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                    }
                    else{

                        Toast.makeText(activity, "Error on Retrieve User response body.", Toast.LENGTH_SHORT)
                                .show();
                        Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                        Log.d(TAG, "onResponse: User Currency Null Body");
                    }
                }
                else{
                    // Non-2xx responses are wrapped in an HttpException and routed to onFailure,
                    // so a single path shows the toast, logs the error and hides the overlay.
                    onFailure(call, new HttpException(response));
                }
            }

            @Override
            public void onFailure(Call<UserCurrency> call, Throwable t) {

                Toast.makeText(activity, "Retrieve User Currency Failure: "+t.getMessage(), Toast.LENGTH_SHORT).show();
                Log.e(TAG, "Retrieve User Currency Failure: "+t.getMessage());
                Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
            }
        });
    }

    private void showImagePickerOptions() {
        // ImagePicker shows the camera or gallery choice, and the matching launch method sends its
        // request through the shared launcher.
        ImagePicker.showImagePickerOptions(activity, new ImagePicker.PickerOptionListener() {
            @Override
            public void onTakeCameraSelected() {
                launchCameraIntent();
            }

            @Override
            public void onChooseGallerySelected() {
                launchGalleryIntent();
            }
        });
    }

    private void updateProfileUI(User user, UserCurrency currency){
        // Fill the profile info fields

        // Set the display name
        displayName.setText(user.getDisplayname());

        // Level related
        // Every 1 Level, the progress bar will increase by 10
        progressLevel.setProgress(user.getAccount_level() * 10);

        // Set the text for Level progress
        userLevel.setText("Lv."+user.getAccount_level());

        // Set the display name
        displayName.setText(user.getDisplayname());

        // Currency Related
        totalTreasure.setText(String.valueOf(currency.getTreasure()));

        totalKeys.setText(String.valueOf(currency.getKeyXZ()));

        totalFlower.setText(String.valueOf(currency.getFlower()));

        totalGanEnergy.setText(String.valueOf(currency.getGanEnergy()));
    }

    /**
     * Stores the image path under "photo" in the "PHOTO" file, the same key onCreateView reads to
     * restore the picture.
     */
    private void writeSharedPreferences(String path){
        sharedPref = activity.getSharedPreferences("PHOTO", Context.MODE_PRIVATE);
        editor = sharedPref.edit();
        editor.putString("photo", path);
        editor.apply();
        Log.d(TAG, "writeSharedPreferences: SAVED!");
    }

    /**
     * Empties five preference files in turn: LOGIN, PHOTO, NOTICE, USER and GAN. Each apply is
     * asynchronous and independent of the others.
     */
    private void clearSharedPreferences(){
        sharedPref = activity.getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        editor = sharedPref.edit();
        editor.clear();
        editor.apply();

        sharedPref = activity.getSharedPreferences("PHOTO", Context.MODE_PRIVATE);
        editor = sharedPref.edit();
        editor.clear();
        editor.apply();

        sharedPref = activity.getSharedPreferences("NOTICE", Context.MODE_PRIVATE);
        editor = sharedPref.edit();
        editor.clear();
        editor.apply();

        sharedPref = activity.getSharedPreferences("USER", Context.MODE_PRIVATE);
        editor = sharedPref.edit();
        editor.clear();
        editor.apply();

        sharedPref = activity.getSharedPreferences("GAN", Context.MODE_PRIVATE);
        editor = sharedPref.edit();
        editor.clear();
        editor.apply();

        Log.d(TAG, "clearSharedPreferences: CLEARED!");
    }

    @Override
    public void onStop() {
        // Only defers to the framework; no state is saved or released here.
        super.onStop();
    }
}
