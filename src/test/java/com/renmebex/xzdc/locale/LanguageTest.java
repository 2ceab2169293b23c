/*
 * Checks the language screen, reached both from Login's link and from Settings' language card.
 * Save stays disabled while the current language is picked and is enabled by a different one.
 * Saving Chinese shows the restart dialog, stores "zh" in the LANGUAGE preferences and sets
 * AppCompat's application locales. A Login built after Robolectric's qualifiers take that locale
 * then shows Chinese text.
 */
package com.renmebex.xzdc.locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.renmebex.xzdc.AppTestBase;
import com.renmebex.xzdc.Login;
import com.renmebex.xzdc.R;
import com.renmebex.xzdc.Settings;

/** Job 10: change the app language, from Login's link or Settings' language card. */
public class LanguageTest extends AppTestBase {

    /**
     * Application locales set through AppCompatDelegate are process-wide, so they are reset to the
     * empty list after each test; otherwise later tests would start in Chinese.
     */
    @After
    public void resetLocales() {
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList());
    }

    @Test
    public void saveIsEnabledByAChangeAndStoresTheLanguage() {
        backend();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.changeLanguage).performClick();
        // Only the target of Login's link is checked here; the screen under test is the one
        // Settings starts.
        assertEquals(Language.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        Settings settings = Robolectric.buildActivity(Settings.class, new Intent(context(), Settings.class)
                .putExtra("user", signIn("language@settings.test"))).setup().get();
        settings.findViewById(R.id.languageCard).performClick();
        Language language = Robolectric.buildActivity(Language.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        Button save = language.findViewById(R.id.saveLanguage);

        language.findViewById(R.id.en).performClick(); // already the language: no change
        assertFalse(save.isEnabled());
        language.findViewById(R.id.zh).performClick();
        assertTrue(save.isEnabled());
        save.performClick();
        // The dialog text is expected already in Chinese, one line for the message and one for the
        // button.
        assertEquals("请关闭并重新启动APP以应用语言更改。\n好的\n", dialogScreen());
        ShadowDialog.getLatestDialog().findViewById(R.id.dismiss).performClick();
        // Both places the choice is kept are checked: the preference key under LANGUAGE and
        // AppCompat's locale list.
        assertEquals("zh", context().getSharedPreferences("LANGUAGE", 0).getString("Locale.Helper.Selected.Language", null));
        assertEquals("zh", AppCompatDelegate.getApplicationLocales().toLanguageTags());
        // The app started again, with the app language the system applies to it.
        RuntimeEnvironment.setQualifiers("+" + AppCompatDelegate.getApplicationLocales().toLanguageTags());
        // The "+" form adds the locale tag to Robolectric's current qualifiers, so this Login
        // resolves its resources in zh and its forgot-password text shows in Chinese.
        Login after = Robolectric.buildActivity(Login.class).setup().get();
        assertTrue(screen(after), screen(after).contains("忘记密码？"));
    }
}
