/*
 * Shows the signed-in user's profile and opens an editor for whichever field is tapped. onCreate
 * fills the fields from the "user" parcelable in the intent. Each card launches its editor through
 * the shared editInfo launcher, passing the current user object. A RESULT_OK reply sets
 * reloadInfo; the next onResume then rereads every field from the "USER" shared preferences,
 * updates both the text views and the user object, and clears the flag. Later editor launches
 * therefore carry the edited values.
 */
package com.renmebex.xzdc;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.renmebex.xzdc.models.User;

public class ProfileInfo extends androidx.appcompat.app.AppCompatActivity {
    private final String TAG= this.getClass().getSimpleName();
    Toolbar toolbar;
    User user;
    CardView fullname, displayname, gender, wechatid, birthdate, country;
    TextView fullnameT, displaynameT, genderT, wechatidT, birthdateT, countryT;

    private static final int EDIT_CODE= 10001;
    /**
     * Set by onEditInfoResult and consumed by onResume; while it is false, the views are taken to
     * match the user object.
     */
    private boolean reloadInfo= false;
    /**
     * Registered as a field, so it exists before the activity starts, as the Activity Result API
     * requires; every card uses it, so one callback handles the results from all editors.
     */
    androidx.activity.result.ActivityResultLauncher editInfo= registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), result-> onEditInfoResult(this, result));

    /**
     * Static, so it reaches the instance through profileInfo; any code other than RESULT_OK, such
     * as a cancelled edit, leaves reloadInfo unchanged.
     */
    public static void onEditInfoResult(ProfileInfo profileInfo, androidx.activity.result.ActivityResult result){
        if(result.getResultCode()== Activity.RESULT_OK){
            profileInfo.reloadInfo= true;
            Log.d(profileInfo.TAG, "onActivityResult: Called");
        }
    }

    //Reload Info
    private void reloadProfileInfo(){
        // Reads the values the editors stored in the "USER" preferences; a missing string comes
        // back null and shows blank.
        SharedPreferences sharedPreferences= getSharedPreferences("USER",MODE_PRIVATE);
        String mUserName=sharedPreferences.getString("fullname",null);
        String displayname=sharedPreferences.getString("displayname",null);
        String wechatID=sharedPreferences.getString("wechat_id",null);
        String countryUser=sharedPreferences.getString("country",null);
        String birthDate=sharedPreferences.getString("birthdate",null);
        // A gender of 1 shows male and any other value shows female; a missing key defaults to 1,
        // so it shows male.
        int gender=sharedPreferences.getInt("gender", 1);
        //Set
        fullnameT.setText(mUserName);
        displaynameT.setText(displayname);
        wechatidT.setText(wechatID);
        countryT.setText(countryUser);
        birthdateT.setText(birthDate);
        if(gender==1){
            genderT.setText(R.string.profile_male);
        }else{
            genderT.setText(R.string.profile_female);
        }
        //Change at the user state
        user.setFullname(mUserName);
        user.setDisplayname(displayname);
        user.setWechat_id(wechatID);
        user.setCountry(countryUser);
        user.setBirthdate(birthDate);
        user.setGender(gender);
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_edit_profile_info);

        //Cardview
        fullname=findViewById(R.id.edit_full_name);
        displayname=findViewById(R.id.edit_display_name);
        gender=findViewById(R.id.edit_gender);
        wechatid=findViewById(R.id.edit_phone);
        birthdate=findViewById(R.id.edit_date_birth);
        country=findViewById(R.id.edit_country);
        //TextView
        fullnameT=findViewById(R.id.txt_full_name);
        displaynameT=findViewById(R.id.txt_display_name);
        genderT=findViewById(R.id.txt_gender);
        wechatidT=findViewById(R.id.txt_phone);
        birthdateT=findViewById(R.id.txt_date_birth);
        countryT=findViewById(R.id.txt_country);

        toolbar=findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(view -> finish());
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        Intent bundle= getIntent();
        // The intent must carry a "user" parcelable, since it is dereferenced right away with no
        // check.
        user= bundle.getParcelableExtra("user");

        Log.i(TAG,  "FName: "+user.getFullname());
        fullnameT.setText(user.getFullname());
        Log.i(TAG, "Display: "+user.getDisplayname());
        displaynameT.setText(user.getDisplayname());
        Log.i(TAG, "WeChat ID: "+user.getWechat_id());
        wechatidT.setText(user.getWechat_id());
        Log.i(TAG, "EditGender: "+user.getGender());
        if(user.getGender()==1){
            genderT.setText(R.string.profile_male);
        }else{
            genderT.setText(R.string.profile_female);
        }
        Log.i(TAG, "DOB: "+user.getBirthdate());
        birthdateT.setText(user.getBirthdate());
        Log.i(TAG, "Country: "+user.getCountry());
        countryT.setText(user.getCountry());

        fullname.setOnClickListener(view -> {
            Intent intent= new Intent(ProfileInfo.this, EditInfo.class);
            intent.putExtra("user", user);
            // The "edit" extra tells the shared EditInfo screen which text field to change:
            // FULLNAME, DISPLAYNAME or WECHAT.
            intent.putExtra("edit","FULLNAME");
            editInfo.launch(intent);
        });
        displayname.setOnClickListener(view -> {
            Intent intent= new Intent(ProfileInfo.this, EditInfo.class);
            intent.putExtra("user", user);
            intent.putExtra("edit","DISPLAYNAME");
            editInfo.launch(intent);
        });
        wechatid.setOnClickListener(view -> {
            Intent intent= new Intent(ProfileInfo.this, EditInfo.class);
            intent.putExtra("user", user);
            intent.putExtra("edit","WECHAT");
            editInfo.launch(intent);
        });
        // Gender, birthdate and country each open their own editor, so no "edit" extra is set for
        // them.
        gender.setOnClickListener(view -> {
            Intent intent= new Intent(ProfileInfo.this, EditGender.class);
            intent.putExtra("user", user);
            editInfo.launch(intent);
        });
        birthdate.setOnClickListener(view -> {
            Intent intent= new Intent(ProfileInfo.this, EditBirthdate.class);
            intent.putExtra("user", user);
            editInfo.launch(intent);
        });
        country.setOnClickListener(view -> {
            Intent intent= new Intent(ProfileInfo.this, EditCountry.class);
            intent.putExtra("user", user);
            editInfo.launch(intent);
        });
    }

    @Override
    protected void onResume(){
        super.onResume();
        if(reloadInfo){
            reloadProfileInfo();
        }
        // Cleared on every resume, so a reload runs once per successful edit and ordinary resumes
        // skip it.
        reloadInfo= false;
    }
}
