/*
 * Checks two rules the account screens depend on: how ValidateEditText shows its state for
 * IntroActivity's e-mail and password fields, and how BaseCommand reads the token and status from
 * a reply. The first test binds the service before building the activity. The second feeds a
 * BaseCommand hand-made responses.
 */
package nl.obleza.sprekendnederland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.elvemex.lib.api.response.Response;
import nl.obleza.sprekendnederland.activity.registerlogin.IntroActivity;
import nl.obleza.sprekendnederland.api.command.BaseCommand;
import nl.obleza.sprekendnederland.host.AppHost;
import nl.obleza.sprekendnederland.view.edittext.ValidateEditText;

/**
 * The rules the account jobs rest on: the validating field and the token handling of every reply.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    /**
     * Visibility of one child of the field, looked up by id, used to tell which state marks the
     * field is showing.
     */
    private static int visibility(ValidateEditText field, int id) {
        return field.findViewById(id).getVisibility();
    }

    @Test
    public void validateEditTextAppliesTheRuleOfItsInputType() throws Exception {
        // Binds the service so the activity's bindService gets a binder, which Robolectric alone
        // would not hand on.
        AppHost.startService();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ValidateEditText email = intro.findViewById(R.id.activity_intro_email_edittext);
        ValidateEditText password = intro.findViewById(R.id.activity_intro_password_edittext);
        EditText emailText = email.findViewById(R.id.element_validate_edit_text_edittext);
        EditText passwordText = password.findViewById(R.id.element_validate_edit_text_edittext);

        // Empty: invalid, but neutral
        assertFalse(email.validate());
        assertEquals(View.GONE, visibility(email, R.id.element_validate_edit_text_validation_button));
        assertEquals(View.INVISIBLE, visibility(email, R.id.element_validate_edit_text_valid_imageview));

        // An address with no domain fails and shows the validation button. Tapping that button
        // opens the error group with the invalid e-mail text, and the close button hides it again.
        emailText.setText("spreker@");
        assertFalse(email.validate());
        assertEquals(View.VISIBLE, visibility(email, R.id.element_validate_edit_text_validation_button));
        email.findViewById(R.id.element_validate_edit_text_validation_button).performClick();
        assertEquals(View.VISIBLE, visibility(email, R.id.element_validate_edit_text_error_viewgroup));
        assertEquals(intro.getString(R.string.validation_invalid_email),
                ((TextView) email.findViewById(R.id.element_validate_edit_text_error_textview)).getText().toString());
        email.findViewById(R.id.element_validate_edit_text_error_close_button).performClick();
        assertEquals(View.GONE, visibility(email, R.id.element_validate_edit_text_error_viewgroup));

        emailText.setText("spreker@example.nl");
        assertTrue(email.validate());
        assertEquals(View.VISIBLE, visibility(email, R.id.element_validate_edit_text_valid_imageview));

        // Five characters fail and six pass, which puts the password rule's boundary at six
        // characters.
        passwordText.setText("abcde");
        assertFalse(password.validate());
        assertEquals(intro.getString(R.string.validation_invalid_password),
                ((TextView) password.findViewById(R.id.element_validate_edit_text_error_textview)).getText().toString());
        passwordText.setText("abcdef");
        assertTrue(password.validate());

        // Leaving the field validates it; an edit clears the error look until then
        passwordText.setText("abc");
        assertEquals(View.GONE, visibility(password, R.id.element_validate_edit_text_validation_button));
        // Moving focus from the password field to the e-mail field makes the password field lose
        // focus. That runs its validation and brings the button back.
        passwordText.requestFocus();
        emailText.requestFocus();
        assertFalse(password.isValid());
        assertEquals(View.VISIBLE, visibility(password, R.id.element_validate_edit_text_validation_button));
    }

    @Test
    public void baseCommandStoresKeepsAndDropsTheToken() {
        Context context = RuntimeEnvironment.getApplication();
        BaseCommand command = new BaseCommand();
        command.setContext(context);
        // The command is started with an empty callback, and the replies below are fed to
        // onRequestFinished by hand rather than fetched.
        command.execute((c, response, data) -> { });

        // A reply carrying a token stores it and moves statusCode and message from the JSON body
        // onto the Response, replacing the HTTP 200 and OK.
        Response reply = new Response(200, "OK", "{\"statusCode\": 1, \"message\": \"Welkom\", \"token\": \"t1\"}");
        command.onRequestFinished(reply, null);
        assertEquals("t1", command.getToken());
        assertEquals(1, reply.getStatusCode());
        assertEquals("Welkom", reply.getStatusMessage());

        // An empty token in a later reply leaves the stored t1 in place.
        command.onRequestFinished(new Response(200, "OK", "{\"statusCode\": 1, \"message\": \"\", \"token\": \"\"}"), null);
        assertEquals("t1", command.getToken());

        // Status 401 in the body drops the stored token.
        command.onRequestFinished(new Response(200, "OK", "{\"statusCode\": 401, \"message\": \"Verlopen\"}"), null);
        assertFalse(command.hasToken());
    }
}
