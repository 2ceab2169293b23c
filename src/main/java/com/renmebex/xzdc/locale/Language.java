/*
 * Lets the user choose between English and Chinese and applies that choice. The radio buttons
 * start at the language LocaleHelper reports, and the save button stays disabled until the checked
 * button changes. Pressing save opens a dialog that cannot be cancelled, with its message and
 * button label in the chosen language. Only that dialog's button applies the change: it stores the
 * code through LocaleHelper and passes the same code to AppCompatDelegate as the application
 * locale list.
 */
package com.renmebex.xzdc.locale;

import androidx.core.os.LocaleListCompat;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.renmebex.xzdc.R;

public class Language extends AppCompatActivity {
    private static final String ENGLISH = "en";
    private static final String CHINESE = "zh";
    /**
     * Must match the key in LocaleHelper, and the "LANGUAGE" preferences file below must match the
     * file LocaleHelper reads, or a saved choice would never be read back.
     */
    private static final String SELECTED_LANGUAGE = "Locale.Helper.Selected.Language";
    private final String TAG = getClass().getSimpleName();
    Button saveLanguage;
    RadioGroup radioGroup;
    RadioButton english, chinese;
    String prefLang;

    /**
     * Writes the same file and key that LocaleHelper.persist writes, so a value saved here is the
     * one getLanguage returns.
     */
    private void setSaveLanguage(String language) {
        SharedPreferences sharedPreferences = getSharedPreferences("LANGUAGE", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SELECTED_LANGUAGE, language);
        editor.apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        saveLanguage = findViewById(R.id.saveLanguage);
        saveLanguage.setEnabled(false);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.baseline_arrow_back_24);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        radioGroup = findViewById(R.id.radioLanguage);
        english = findViewById(R.id.en);
        chinese = findViewById(R.id.zh);

        prefLang = LocaleHelper.getLanguage(this);
        // If the stored or device language is neither "en" nor "zh" (say "fr"), neither button is
        // checked and getCheckedRadioButtonId returns -1.
        if (prefLang.equals(ENGLISH)) {
            english.setChecked(true);
            chinese.setChecked(false);
        } else if (prefLang.equals(CHINESE)) {
            chinese.setChecked(true);
            english.setChecked(false);
        }

        // The listener only fires when the checked button actually changes, so tapping the button
        // that is already checked leaves save disabled.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            saveLanguage.setEnabled(true);
        });

        Log.d(TAG, "Checked Radio: " + radioGroup.getCheckedRadioButtonId());

        saveLanguage.setOnClickListener(view -> {
            Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_processing);

            Button dismiss = dialog.findViewById(R.id.dismiss);
            TextView text = dialog.findViewById(R.id.dialogText);

            // Read once, when save is pressed, and captured by the dismiss listener below. The
            // dialog text and the locale that gets applied therefore always agree, even if the
            // radio group were changed later.
            int checkedId = radioGroup.getCheckedRadioButtonId();
            if (checkedId == R.id.en) {
                text.setText("Please close and restart APP to apply language change.");
                dismiss.setText("OK");
            } else if (checkedId == R.id.zh) {
                text.setText("请关闭并重新启动APP以应用语言更改。");
                dismiss.setText("好的");
            }

            dismiss.setOnClickListener(view1 -> {
                if (checkedId == R.id.en) {
                    LocaleHelper.setLocale(Language.this, ENGLISH);
                    // forLanguageTags("en") produces a one-entry locale list, which
                    // AppCompatDelegate applies to the whole application.
                    AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(ENGLISH));
                } else if (checkedId == R.id.zh) {
                    LocaleHelper.setLocale(Language.this, CHINESE);
                    AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(CHINESE));
                }
                dialog.dismiss();
            });

            dialog.create();
            // With cancel disabled, neither back nor a tap outside can close the dialog, so the
            // language is applied only through the dismiss button.
            dialog.setCancelable(false);
            dialog.show();
        });
    }
}
