/*
 * Receives the view and its result each time ValidateEditText validates.
 */
package nl.obleza.sprekendnederland.view.edittext;

import android.view.View;

public interface IValidateEditTextWatcher {

    public void onValidationChange(View view, boolean isValid);
}
