/*
 * Answers each credential request at once from static fields that every instance shares, so a call
 * to account changes what every later sign-in gets.
 */
package signin;

import android.credentials.Credential;
import android.credentials.CredentialOption;
import android.credentials.GetCredentialException;
import android.credentials.GetCredentialRequest;
import android.credentials.GetCredentialResponse;
import android.credentials.ICredentialManager;
import android.credentials.IGetCredentialCallback;
import android.net.Uri;
import android.os.ICancellationSignal;
import android.os.RemoteException;
import android.util.Base64;

import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the device's credential service ("credential", reached by androidx.credentials on
 * API 34+) with Google's sign-in provider behind it, written for this project. Google's account
 * picker is not rebuilt: a request for a Google ID token is answered at once with the one account
 * set by {@link #account}, as a credential of GoogleIdTokenCredential's type and Bundle. Its ID
 * token has the JWT shape "header.payload.signature" (base64url JSON payload with sub, email,
 * given_name, family_name, picture) and is not signed, since Google can't be reached. With no
 * account (sub null), or for any other request, no credential is found. A test registers it as the
 * "credential" system service.
 */
public class GoogleSignInService extends ICredentialManager.Default {

    private static String sub = "104467890123456789012", email = "ann.tan@gmail.example", givenName = "Ann",
            familyName = "Tan", picture = null;

    /** The Google account the next sign-in hands out (none when sub is null); picture may be null. */
    public static void account(String sub, String email, String givenName, String familyName, String picture) {
        GoogleSignInService.sub = sub;
        GoogleSignInService.email = email;
        GoogleSignInService.givenName = givenName;
        GoogleSignInService.familyName = familyName;
        GoogleSignInService.picture = picture;
    }

    @Override
    public ICancellationSignal executeGetCredential(GetCredentialRequest request, IGetCredentialCallback callback,
                                                    String callingPackage) throws RemoteException {
        for (CredentialOption option : request.getCredentialOptions()) {
            // Only the option's type is read, so anything else the option's Bundle carries, such
            // as a nonce or a server client ID, is ignored.
            if (sub != null && GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(option.getType())) {
                GoogleIdTokenCredential google = new GoogleIdTokenCredential(email, idToken(),
                        givenName + " " + familyName, familyName, givenName,
                        picture == null ? null : Uri.parse(picture), null);
                callback.onResponse(new GetCredentialResponse(new Credential(google.getType(), google.getData())));
                // No cancellation signal is returned, so a cancel from the caller has nothing to
                // reach.
                return null;
            }
        }
        callback.onError(GetCredentialException.TYPE_NO_CREDENTIAL, "No credentials available");
        return null;
    }

    private static String idToken() {
        try {
            // Unlike a real Google ID token, this payload has no aud, iat or nonce claim.
            JSONObject payload = new JSONObject().put("iss", "https://accounts.google.com").put("sub", sub)
                    .put("email", email).put("email_verified", true).put("given_name", givenName)
                    .put("family_name", familyName).put("picture", picture == null ? JSONObject.NULL : picture)
                    .put("exp", System.currentTimeMillis() / 1000 + 3600);
            return base64("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + base64(payload.toString()) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
