/*
 * Shows the app's about screen: a toolbar back arrow, fixed version and build labels, and three
 * tappable policy links. onCreate reads the current language through LocaleHelper and picks the
 * English or Chinese link set. It wraps each localized label in an anchor tag, parses it with
 * HtmlCompat and installs LinkMovementMethod so the anchors open when tapped. All the work happens
 * once, in onCreate.
 */
package com.renmebex.xzdc;

import static android.text.Html.FROM_HTML_MODE_LEGACY;

import android.os.Bundle;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renmebex.xzdc.locale.LocaleHelper;

public class About extends AppCompatActivity {

    private final String TAG = this.getClass().getSimpleName();

    TextView privacyPolicy, userAccept, termsService, currVersion;
    Toolbar toolbar;
    /**
     * Parsed HTML for the three link views, assigned once in onCreate and used only as the text
     * those views show.
     */
    Spanned privacy, userPolicy, terms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        String currLang = LocaleHelper.getLanguage(About.this);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        // The default action bar is hidden so the layout's toolbar is the only bar; the null check
        // covers themes that provide none.
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        privacyPolicy = findViewById(R.id.privacy_policy);
        termsService = findViewById(R.id.terms_service);
        userAccept = findViewById(R.id.user_agree);
        currVersion = findViewById(R.id.version_num);
        TextView buildCode = findViewById(R.id.build_num);

        // Version and build labels are literal values, so they change only when this code is
        // edited; the build view reads "Build 42".
        currVersion.setText("2.8.3");
        buildCode.setText(new StringBuilder().append("Build ").append(42).toString());

        String privPolicyEN = "<a href='https://policies.example/policy/en/index.html'>";
        String privPolicyZH = "<a href='https://policies.example/policy/zh/index.html'>";
        String userPolicyEN = "<a href='https://policies.example/policy/en/user-en.html'>";
        String userPolicyZH = "<a href='https://policies.example/policy/zh/user-zh.html/'>";
        String termsPolicyEN = "<a href='https://policies.example/policy/en/terms-en.html'>";
        String termsPolicyZH = "<a href='https://policies.example/policy/zh/terms-zh.html'>";

        String privacyLink, userPolicyLink, termsPolicyLink;

        // Only the exact code "en" selects the English pages; every other language value falls
        // through to the Chinese link set.
        if (currLang.equals("en")) {
            // Opening anchor, then the localized label, then "</a>" form one complete anchor
            // element that HtmlCompat turns into a link span.
            privacyLink = privPolicyEN.concat(getString(R.string.privacy_policy) + "</a>");
            userPolicyLink = userPolicyEN.concat(getString(R.string.policy_of_user_1) + "</a>");
            termsPolicyLink = termsPolicyEN.concat(getString(R.string.term_of_service) + "</a>");
        }
        else {
            privacyLink = privPolicyZH.concat(getString(R.string.privacy_policy) + "</a>");
            userPolicyLink = userPolicyZH.concat(getString(R.string.policy_of_user_1) + "</a>");
            termsPolicyLink = termsPolicyZH.concat(getString(R.string.term_of_service) + "</a>");
        }

        privacy = androidx.core.text.HtmlCompat.fromHtml(privacyLink, FROM_HTML_MODE_LEGACY);
        // LinkMovementMethod makes the link span react to taps; without it the label looks like a
        // link but tapping does nothing.
        privacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        privacyPolicy.setText(privacy);

        userPolicy = androidx.core.text.HtmlCompat.fromHtml(userPolicyLink, FROM_HTML_MODE_LEGACY);
        userAccept.setMovementMethod(LinkMovementMethod.getInstance());
        userAccept.setText(userPolicy);

        terms = androidx.core.text.HtmlCompat.fromHtml(termsPolicyLink, FROM_HTML_MODE_LEGACY);
        termsService.setMovementMethod(LinkMovementMethod.getInstance());
        termsService.setText(terms);
    }
}
