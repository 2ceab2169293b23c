/*
 * Tests Login's three sign-in paths against the test backend. The paths are email and password
 * typed into the form, Google through a credential service registered with Robolectric's service
 * manager, and WeChat through a package installed on the shadow package manager, whose answer is
 * handed to WXEntryActivity. Success is checked by the Landing intent started, the user record on
 * the server, and the LOGIN and PHOTO preferences. Refusals are checked by the latest toast, by
 * the overlay going GONE and by the login button taking taps again.
 */
package com.renmebex.xzdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.credentials.ICredentialManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import com.renmebex.xzdc.models.RegisterRequest;
import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.util.Utils;
import com.renmebex.xzdc.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import signin.GoogleSignInService;

/** Jobs 3-5: log in with email and password, with Google and with WeChat, and the refusals they show. */
public class LoginTest extends AppTestBase {

    static void register(String email) throws Exception {
        // Called for its effect before the request is sent; its result is not used here.
        backend();
        // Every account registers with the shared PASSWORD, so only the email differs between
        // tests.
        APIClient.getUserService().registerUser(new RegisterRequest("Lee Mei", email, PASSWORD, "91234567", "SG", "XZDC")).execute();
    }

    static Login typeAndLogIn(Login login, String email, String password) {
        ((EditText) login.findViewById(R.id.logEmail)).setText(email);
        ((EditText) login.findViewById(R.id.logPassword)).setText(password);
        // The click itself runs at once, but the server's reply comes later, so callers wait for
        // its effects.
        login.findViewById(R.id.loginButton).performClick();
        return login;
    }

    @Test
    public void theRightDetailsReachLandingWithTheUser() throws Exception {
        register("login-ok@example.com");
        Login login = typeAndLogIn(Robolectric.buildActivity(Login.class).setup().get(), "login-ok@example.com", PASSWORD);
        waitFor("Landing", () -> shadowOf(login).peekNextStartedActivity() != null);

        // get consumes the started intent, unlike the peek in the wait above.
        Intent landing = shadowOf(login).getNextStartedActivity();
        assertEquals(Landing.class.getName(), landing.getComponent().getClassName());
        assertEquals(context().getString(R.string.success_login), ShadowToast.getTextOfLatestToast());
        String id = backend.userId("login-ok@example.com");
        // The User parcelable passed to Landing and the user_id saved in the LOGIN preferences
        // must both match the id the server holds for this email.
        assertEquals(id, ((User) landing.getParcelableExtra("user")).getUser_id());
        assertEquals(id, context().getSharedPreferences("LOGIN", 0).getString("user_id", null));
        assertEquals(true, backend.user(id).get("logged_in"));
        // Landing is opened with that same intent, to show that it sends this new account on to
        // Welcome.
        Landing router = Robolectric.buildActivity(Landing.class, landing).setup().get();
        assertEquals(Welcome.class.getName(), shadowOf(router).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyFieldsWrongPasswordAndUnknownEmailAreRefused() throws Exception {
        register("login-wrong@example.com");
        // An empty password is refused at once, before any request, so the toast is checked
        // without waiting.
        Login login = typeAndLogIn(Robolectric.buildActivity(Login.class).setup().get(), "login-wrong@example.com", "");
        assertEquals(context().getString(R.string.error_empty_field), ShadowToast.getTextOfLatestToast());

        // The same screen is reused, and each refusal is awaited by its own toast text because the
        // reply comes later.
        typeAndLogIn(login, "login-wrong@example.com", "Wrong1234");
        waitFor("the refusal", () -> context().getString(R.string.incorrect_details).equals(ShadowToast.getTextOfLatestToast()));
        typeAndLogIn(login, "login-nobody@example.com", PASSWORD);
        waitFor("the refusal", () -> context().getString(R.string.user_not_exists).equals(ShadowToast.getTextOfLatestToast()));
        // No refusal may start another activity.
        assertTrue(shadowOf(login).peekNextStartedActivity() == null);
    }

    /** The Google button's own inner button takes the tap. */
    static void tapGoogle(Login login) {
        ((ViewGroup) login.findViewById(R.id.google_sign_in_button)).getChildAt(0).performClick();
    }

    @Test
    public void googleSignInRegistersTheNewAccountAndReachesLanding() {
        backend();
        // Registers GoogleSignInService as the binder behind CREDENTIAL_SERVICE, so the credential
        // manager's calls reach it in this test.
        ShadowServiceManager.addBinderService(Context.CREDENTIAL_SERVICE, ICredentialManager.class, new GoogleSignInService());
        String photo = backend.url() + "app/img/google/ann.png";
        // The sign-in returns the account given here (id, email, given and family name, photo
        // url), so the server record below expects the displayname Ann Tan.
        GoogleSignInService.account("104400000000000000001", "login-google@gmail.example", "Ann", "Tan", photo);
        // A country must be stored first; with none, the Google button refuses with
        // fetch_location_error, as the last Google test shows.
        Utils.setCountryCodeSharedPref(context(), "Singapore", "SG");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        tapGoogle(login);
        waitFor("Landing", () -> shadowOf(login).peekNextStartedActivity() != null);

        assertEquals(Landing.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        Map<String, Object> user = backend.user(backend.userId("login-google@gmail.example"));
        assertEquals("GOOGLE", user.get("account_type"));
        assertEquals("Ann Tan", user.get("displayname"));
        assertEquals(photo, user.get("photo"));
        assertEquals("GOOGLE", context().getSharedPreferences("LOGIN", 0).getString("account", null));
        assertEquals(photo, context().getSharedPreferences("PHOTO", 0).getString("photo", null));
    }

    @Test
    public void withoutAGoogleAccountSignInFailsAndTheScreenComesBack() {
        ShadowServiceManager.addBinderService(Context.CREDENTIAL_SERVICE, ICredentialManager.class, new GoogleSignInService());
        // With every field null there is no account to pick, so the sign-in fails.
        GoogleSignInService.account(null, null, null, null, null);
        Utils.setCountryCodeSharedPref(context(), "Singapore", "SG");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        tapGoogle(login);
        waitFor("the error", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Sign-in failed"));
        // One more second on the clock lets the delayed work after the error run before the
        // overlay's visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, login.findViewById(R.id.overlay).getVisibility());
        assertTrue(login.findViewById(R.id.loginButton).isEnabled());
    }

    @Test
    public void googleSignInIsRefusedInChinaAndWithoutARegion() {
        // No country has been stored in this test, so the tap is refused at once with
        // fetch_location_error.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        tapGoogle(login);
        assertEquals(context().getString(R.string.fetch_location_error), ShadowToast.getTextOfLatestToast());

        // With CN stored, a newly built Login hides the Google button, and a tap on it still shows
        // the no-country-support toast.
        Utils.setCountryCodeSharedPref(context(), "China", "CN");
        Login china = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals(View.GONE, china.findViewById(R.id.google_sign_in_button).getVisibility());
        tapGoogle(china);
        assertEquals(context().getString(R.string.info_no_country_support), ShadowToast.getTextOfLatestToast());
    }

    /** WeChat's public signing certificate, which the SDK checks before it counts WeChat as installed. */
    private static final String WECHAT_CERTIFICATE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302" +
            "383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355" +
            "040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564" +
            "313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f" +
            "706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a17" +
            "0d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f" +
            "6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f" +
            "6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e742047" +
            "75616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e06035504" +
            "03130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb13" +
            "23670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859" +
            "e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c37355" +
            "0ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c" +
            "8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad" +
            "341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93e" +
            "ce5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    /**
     * WeChat on the device (the host's stand-in): the package with WeChat's certificate, naming the
     * activity that takes payments in the meta-data the SDK reads.
     */
    static void installWeChat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[] {new Signature(WECHAT_CERTIFICATE)};
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        // installPackage on the shadow package manager makes com.tencent.mm appear installed for
        // this test only.
        shadowOf(context().getPackageManager()).installPackage(wechat);
    }

    /**
     * With WeChat on the device, taps the WeChat button (the SDK opens WeChat), delivers WeChat's
     * answer to WXEntryActivity as WeChat would and comes back to Login.
     */
    static Login answerInWeChat(int errCode, String code) {
        backend();
        installWeChat();
        ActivityController<Login> controller = Robolectric.buildActivity(Login.class).setup();
        controller.get().findViewById(R.id.wechat_login).performClick();
        // The tap must start an activity in the com.tencent.mm package. Consuming that intent here
        // means the tests' later peeks see only what follows.
        assertEquals("com.tencent.mm", shadowOf(controller.get()).getNextStartedActivity().getComponent().getPackageName());
        // Login is paused and stopped as when another app comes to the front, and it is restarted
        // after the answer, matching the real round trip.
        controller.pause().stop();

        SendAuth.Resp answer = new SendAuth.Resp();
        answer.errCode = errCode;
        answer.code = code;
        // WXEntryActivity is only created, not resumed, and onResp is called with the built
        // answer.
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(answer);
        return controller.restart().resume().get();
    }

    @Test
    public void weChatsAnswerCarriesLoginThroughOAuthToLanding() {
        Login login = answerInWeChat(BaseResp.ErrCode.ERR_OK, "login-wechat-code");
        waitFor("Landing", () -> shadowOf(login).peekNextStartedActivity() != null);

        assertEquals(Landing.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The open_id saved during sign-in is read back; the user record is looked up by the
        // user_id saved beside it.
        String open = context().getSharedPreferences("LOGIN", 0).getString("open_id", null);
        Map<String, Object> user = backend.user(context().getSharedPreferences("LOGIN", 0).getString("user_id", null));
        assertEquals("WECHAT", user.get("account_type"));
        // open_id must be set, and the saved photo url must point at the backend.
        assertTrue(open != null && context().getSharedPreferences("PHOTO", 0).getString("photo", "").startsWith(backend.url()));
    }

    @Test
    public void cancellingInWeChatGivesTheLoginScreenBack() {
        // A cancelled answer carries no code.
        Login login = answerInWeChat(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, login.findViewById(R.id.overlay).getVisibility());
        // After the cancel, WXEntryActivity.code stays null and nothing is started.
        assertTrue(WXEntryActivity.code == null && shadowOf(login).peekNextStartedActivity() == null);
    }

    @Test
    public void withoutWeChatTheUserIsAskedToInstallIt() {
        // No WeChat package is installed here, so the tap shows the install_wx toast instead of
        // leaving the app.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.wechat_login).performClick();
        assertEquals(context().getString(R.string.install_wx), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedTokenOrCurrencyStepGivesTheScreenBack() throws Exception {
        register("login-down@example.com");
        // failNext makes the next createJWT.php request answer 500, and the toast then quotes that
        // status.
        backend.failNext("createJWT.php", 500);
        Login login = typeAndLogIn(Robolectric.buildActivity(Login.class).setup().get(), "login-down@example.com", PASSWORD);
        shownAndUncovered("Create JWT Failure: 500", login, R.id.overlay);
        // After the failure the login button must take taps again.
        assertTrue(login.findViewById(R.id.loginButton).isEnabled());

        // failingEach runs the block with retrieveUserCurrency.php failing. The message is awaited
        // by its prefix, since the status follows it.
        failingEach("retrieveUserCurrency.php", () -> {
            typeAndLogIn(login, "login-down@example.com", PASSWORD);
            waitFor("the message", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Retrieve User Currency Failure"));
        });
        shownAndUncovered("Retrieve User Currency Failure: 500", login, R.id.overlay);
        // No failure may start Landing.
        assertTrue(shadowOf(login).peekNextStartedActivity() == null);
    }

    /** WeChat's token endpoint refuses the code (as it does an expired one) with errcode and errmsg. */
    @Test
    public void aRefusedWeChatCodeGivesTheScreenBack() {
        // The empty code goes through; the refusal must end on the generic unknown_error text,
        // with nothing started.
        Login login = answerInWeChat(BaseResp.ErrCode.ERR_OK, "");
        shownAndUncovered(context().getString(R.string.unknown_error), login, R.id.overlay);
        assertTrue(shadowOf(login).peekNextStartedActivity() == null);
    }
}
