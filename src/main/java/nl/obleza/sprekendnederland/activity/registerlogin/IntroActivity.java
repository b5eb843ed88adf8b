/*
 * Entry screen that either goes straight to MainActivity or runs login, register and password
 * reset. Once the service connects, a stored token opens MainActivity. Otherwise each button
 * checks the fields, shows the progress bar and calls the service. One receiver, registered for
 * all three command names between onStart and onStop, hides the bar and handles the reply.
 */
package nl.obleza.sprekendnederland.activity.registerlogin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import nl.elvemex.lib.api.response.Response;
import nl.elvemex.lib.util.DeviceInfo;
import nl.obleza.sprekendnederland.R;
import nl.obleza.sprekendnederland.activity.BaseActivity;
import nl.obleza.sprekendnederland.activity.app.MainActivity;
import nl.obleza.sprekendnederland.api.command.LoginCommand;
import nl.obleza.sprekendnederland.api.command.RegisterCommand;
import nl.obleza.sprekendnederland.api.command.ResetPasswordCommand;
import nl.obleza.sprekendnederland.view.edittext.ValidateEditText;

/**
 * Launcher. With a stored token it opens MainActivity at once; otherwise the user logs in,
 * registers or asks for a password reset with the e-mail and password fields.
 */
public class IntroActivity extends BaseActivity {

    private static final String TAG = IntroActivity.class.getName();

    private ValidateEditText emailEditText;
    private ValidateEditText passwordEditText;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        emailEditText = (ValidateEditText) findViewById(R.id.activity_intro_email_edittext);
        passwordEditText = (ValidateEditText) findViewById(R.id.activity_intro_password_edittext);
        progressBar = (ProgressBar) findViewById(R.id.activity_intro_progress_bar);

        // A tap outside the text fields anywhere in the layout hides the keyboard.
        setupUI(findViewById(android.R.id.content));
    }

    @Override
    protected void onStart() {
        super.onStart();
        doComScore("sprekendnederland.app.intro");

        IntentFilter apiManagerFilter = new IntentFilter();
        apiManagerFilter.addAction(LoginCommand.class.getName());
        apiManagerFilter.addAction(RegisterCommand.class.getName());
        apiManagerFilter.addAction(ResetPasswordCommand.class.getName());
        registerReceiver(apiManagerReceiver, apiManagerFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(apiManagerReceiver);
    }

    @Override
    protected void serviceDidConnect() {
        // The form is shown until the binding completes, so a signed-in user may see it briefly
        // before MainActivity opens.
        if (service.hasToken()) {
            openMain();
        }
    }

    public void onLoginTapped(View v) {
        // Both fields are validated, so both show their state.
        if (emailEditText.validate() & passwordEditText.validate()) {
            progressBar.setVisibility(View.VISIBLE);
            // The device id is sent only as its SHA-256 hash.
            service.loginUser(emailEditText.getText().toString(), passwordEditText.getText().toString(), DeviceInfo.hashedDeviceId(this));
        }
    }

    public void onRegisterTapped(View v) {
        if (emailEditText.validate() & passwordEditText.validate()) {
            progressBar.setVisibility(View.VISIBLE);
            service.registerUser(emailEditText.getText().toString(), passwordEditText.getText().toString(), DeviceInfo.hashedDeviceId(this));
        }
    }

    public void onResetPasswordTapped(View v) {
        // A reset needs only the e-mail, so the password field is neither checked nor sent.
        if (emailEditText.validate()) {
            progressBar.setVisibility(View.VISIBLE);
            service.resetPassword(emailEditText.getText().toString());
        }
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // Finishing removes the intro from the back stack, so Back in MainActivity does not return
        // here.
        finish();
    }

    private BroadcastReceiver apiManagerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Response response = intent.getExtras().getParcelable("response");

            // The bar is hidden for every reply, success or not, because any of the three requests
            // may have shown it.
            progressBar.setVisibility(View.GONE);

            // Only a successful login or register opens MainActivity; a successful reset just
            // shows the server's message. Every failure also shows its message, long enough to
            // read.
            if (response.getStatusCode() == 1 && !intent.getAction().equals(ResetPasswordCommand.class.getName())) {
                openMain();
            } else {
                Toast.makeText(IntroActivity.this, response.getStatusMessage(), Toast.LENGTH_LONG).show();
            }
        }
    };
}
