/*
 * Shows the user's profile in a list and offers logout, talking to the service through broadcasts.
 * When the service connects it asks for the profile. The receiver is registered from onStart to
 * onStop for the profile and logout command actions. It reads a parcelled Response, hides the
 * progress bar and on success either hands the profile to the adapter or clears the task and opens
 * the intro screen. Logout hides the list and shows the progress bar until its broadcast comes
 * back.
 */
package nl.obleza.sprekendnederland.activity.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import nl.elvemex.lib.api.response.Response;
import nl.elvemex.lib.util.DeviceInfo;
import nl.obleza.sprekendnederland.R;
import nl.obleza.sprekendnederland.activity.BaseActivity;
import nl.obleza.sprekendnederland.activity.registerlogin.IntroActivity;
import nl.obleza.sprekendnederland.adapter.ProfileAdapter;
import nl.obleza.sprekendnederland.api.command.GetProfileCommand;
import nl.obleza.sprekendnederland.api.command.LogoutCommand;
import nl.obleza.sprekendnederland.model.Feedback;
import nl.obleza.sprekendnederland.model.Profile;

public class ProfileActivity extends BaseActivity {

    private static final String TAG = ProfileActivity.class.getName();

    private ListView listView;
    private ProgressBar progressBar;
    private ProfileAdapter adapter;
    private Profile profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        listView = (ListView)findViewById(R.id.activity_profile_listview);
        progressBar = (ProgressBar)findViewById(R.id.activity_profile_progress_bar);

        // The adapter gets this activity as well as the application context.
        adapter = new ProfileAdapter(getApplicationContext(), this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        doComScore("sprekendnederland.app.profile");

        IntentFilter apiManagerFilter = new IntentFilter();
        apiManagerFilter.addAction(GetProfileCommand.class.getName());
        apiManagerFilter.addAction(LogoutCommand.class.getName());
        // Actions are the command class names, so only results of these two commands reach the
        // receiver; results that arrive after onStop are not seen.
        registerReceiver(apiManagerReceiver, apiManagerFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(apiManagerReceiver);
    }

    @Override
    protected void serviceDidConnect() {
        // The profile request can only go out once the service is bound, so it is made here rather
        // than in onCreate.
        service.getProfile();
    }

    // ApiManager Receiver
    private BroadcastReceiver apiManagerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            Response response;
            // The sender puts the Response under the key response and, for the profile, the model
            // under data.
            response = extras.getParcelable("response");

            // Hidden on every result, success or not, since either ends the wait started by
            // onLogoutTapped.
            progressBar.setVisibility(View.GONE);

            // Status code 1 counts as success. On any other code the list is shown again
            // (onLogoutTapped hid it), the server message is toasted and the user stays here.
            if (response.getStatusCode() != 1) {
                listView.setVisibility(View.VISIBLE);

                Toast.makeText(ProfileActivity.this, response.getStatusMessage(), Toast.LENGTH_SHORT).show();
                return;
            }

            if (intent.getAction().equals(GetProfileCommand.class.getName())) {
                Profile profile = extras.getParcelable("data");

                // An empty feedback list gets one placeholder entry, with id 0, count 0, an empty
                // question and a waiting message, so the adapter has a row that tells the user no
                // ratings have arrived yet.
                if (profile.feedback.size() == 0) {

                    Feedback feedback = new Feedback();
                    feedback.id = 0;
                    feedback.feedbackIcon = "zonnebril";
                    feedback.feedback = "Je bent nog niet beoordeeld. Speel verder of wacht even, dan komen de beoordelingen vanzelf binnen!";
                    feedback.question = "";
                    feedback.count = 0;

                    profile.feedback.add(feedback);
                }
                adapter.setProfile(profile);
                adapter.notifyDataSetChanged();
            } else if (intent.getAction().equals(LogoutCommand.class.getName())) {
                // Restart to intro activity
                Intent finishedIntent = new Intent(ProfileActivity.this, IntroActivity.class);
                // NEW_TASK with CLEAR_TASK drops every activity of the task, so Back from the
                // intro screen cannot return to the logged-out profile or main screen.
                finishedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(finishedIntent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }
    };

    public void onLogoutTapped(View v) {
        // The list stays hidden until the logout broadcast arrives; on failure the receiver shows
        // it again.
        listView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        service.logoutUser(DeviceInfo.hashedDeviceId(this));
    }

    @Override
    public void onBackPressed() {
        // Both calls end this screen with a fade instead of the default transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

}
