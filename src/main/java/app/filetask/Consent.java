package app.filetask;

/**
 * The user's consent to the app's terms, asked on the consent screen.
 */
public class Consent {
    public interface Callback {
        // True when the user agreed, or needs not be asked.
        void onResult(boolean accepted);
    }
}
