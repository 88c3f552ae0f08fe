// Stands in for the Facebook and Twitter sign-in services, which are not part of the app and cannot be
// had here. It signs in no one on its own: it returns the social id and email kept for that network in
// the "socialsignin" settings of this machine (keys "<network>.id" and "<network>.email", e.g.
// "Facebook.id"), and cancels (returns null) when no id is kept.
package socialsignin;

import android.content.Context;
import android.content.SharedPreferences;

import com.galbevel.tracemusic.core.login.LoginType;

public class SocialSignIn {

    private final String id;
    private final String email;

    private SocialSignIn(String id, String email) {
        this.id = id;
        this.email = email;
    }

    /**
     * The signed-in account of that network, or null when the user cancelled.
     */
    public static SocialSignIn signIn(Context context, LoginType network) {
        SharedPreferences settings = context.getSharedPreferences("socialsignin", Context.MODE_PRIVATE);
        String id = settings.getString(network.name() + ".id", null);
        return id == null ? null : new SocialSignIn(id, settings.getString(network.name() + ".email", ""));
    }

    public String getId() {
        return id;
    }

    /**
     * Empty when the network did not share the email.
     */
    public String getEmail() {
        return email;
    }
}
