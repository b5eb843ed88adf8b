/*
 * Checks form input; a null e-mail is rejected before the Android address pattern is applied.
 */
package nl.elvemex.lib.util;

import android.util.Patterns;

/**
 * Input checks for forms.
 */
public class ValidationHelper {
    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
