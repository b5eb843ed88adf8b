package nl.obleza.sprekendnederland.fragment;

import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import nl.elvemex.lib.api.response.Response;
import nl.obleza.sprekendnederland.R;
import nl.obleza.sprekendnederland.activity.app.BonusActivity;
import nl.obleza.sprekendnederland.activity.app.ProfileActivity;
import nl.obleza.sprekendnederland.activity.app.theme.ThemeStartActivity;
import nl.obleza.sprekendnederland.activity.app.theme.ThemeTasksActivity;
import nl.obleza.sprekendnederland.activity.registerlogin.FinalizeActivity;
import nl.obleza.sprekendnederland.activity.registerlogin.IntroActivity;
import nl.obleza.sprekendnederland.api.command.GetCurrentThemeCommand;
import nl.obleza.sprekendnederland.api.command.GetMessageCommand;
import nl.obleza.sprekendnederland.api.command.LogoutCommand;
import nl.obleza.sprekendnederland.model.Message;
import nl.obleza.sprekendnederland.model.Theme;
import nl.obleza.sprekendnederland.view.faceanimation.FaceAnimationView;

/**
 * Dashboard Fragment.
 */
public class DashboardFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = DashboardFragment.class.getName();

    // Widgets
    private ProgressBar progressBar;
    private TextView themeNameTextView;
    private Button themeButton;
    private Button messageButton;
    private FaceAnimationView faceAnimation;

    // Variables
    private Theme theme;
    private Message message;

    /**
     * Creates the fragment without arguments. All data arrives later through broadcasts.
     */
    public static DashboardFragment newInstance() {
        DashboardFragment fragment = new DashboardFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the view for this fragment
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);

        // Find the widgets
        progressBar = (ProgressBar) view.findViewById(R.id.fragment_dashboard_progressbar);
        themeNameTextView = (TextView) view.findViewById(R.id.fragment_dashboard_theme_name_textview);
        themeButton = (Button) view.findViewById(R.id.fragment_dashboard_theme_button);
        messageButton = (Button) view.findViewById(R.id.fragment_dashboard_message_button);
        faceAnimation = (FaceAnimationView) view.findViewById(R.id.fragment_dashboard_theme_face);
        Button bonusButton = (Button) view.findViewById(R.id.fragment_dashboard_bonus_button);
        Button profileButton = (Button) view.findViewById(R.id.fragment_dashboard_profile_button);

        // Set the listeners
        themeButton.setOnClickListener(this);
        messageButton.setOnClickListener(this);
        bonusButton.setOnClickListener(this);
        profileButton.setOnClickListener(this);

        // Set the state
        themeButton.setVisibility(View.GONE);
        // The theme name and button stay hidden until a current-theme broadcast fills them in.
        themeNameTextView.setVisibility(View.GONE);

        // Enable subpixel text positioning
        themeNameTextView.setPaintFlags(themeNameTextView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        themeButton.setPaintFlags(themeButton.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        messageButton.setPaintFlags(messageButton.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        bonusButton.setPaintFlags(bonusButton.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        profileButton.setPaintFlags(profileButton.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);

        // A page view is recorded each time the view is created, not on each resume.
        doComScore("sprekendnederland.app.home");

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Listen to broadcasts from the Api Manager
        IntentFilter apiManagerFilter = new IntentFilter();
        // The action names are the commands' class names, so the broadcasts must be sent with
        // exactly these strings.
        apiManagerFilter.addAction(LogoutCommand.class.getName());
        apiManagerFilter.addAction(GetCurrentThemeCommand.class.getName());
        apiManagerFilter.addAction(GetMessageCommand.class.getName());
        // The receiver is registered here and unregistered in onPause, so the UI is updated only
        // while the fragment is resumed. The two calls must stay paired, because unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        getActivity().registerReceiver(apiManagerReceiver, apiManagerFilter);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stop listening to broadcasts
        getActivity().unregisterReceiver(apiManagerReceiver);
    }

    /**
     * Both loads answer through broadcasts to apiManagerReceiver. A response that arrives while
     * the fragment is paused is not received here.
     */
    @Override
    protected void serviceDidConnect() {
        // Load the data
        service.getCurrentTheme();
        service.getMessage();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fragment_dashboard_theme_button) {
            // The theme button becomes visible only after a broadcast has set theme. Zero progress
            // opens the start screen, and any other value opens the task list.
            if (theme.progress == 0.0) {
                Intent intent = new Intent(getActivity(), ThemeStartActivity.class);
                intent.putExtra("theme", theme);
                startActivity(intent);

                // Disable the animation
                getActivity().overridePendingTransition(0, 0);
            } else {
                Intent intent = new Intent(getActivity(), ThemeTasksActivity.class);
                intent.putExtra("theme", theme);
                startActivity(intent);

                // Disable the animation
                getActivity().overridePendingTransition(0, 0);
            }
        } else if (view.getId() == R.id.fragment_dashboard_message_button) {
            // Add the fragment
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_from_top, R.anim.slide_out_to_top);
            MessageFragment messageFragment = new MessageFragment();
            Bundle bundle = new Bundle();
            // message is the last value set by a GetMessageCommand broadcast.
            bundle.putParcelable("data", message);
            messageFragment.setArguments(bundle);
            // The fragment is added on top of the activity's content root, covering the dashboard
            // rather than replacing it.
            ft.add(android.R.id.content, messageFragment);
            ft.commit();
        } else if (view.getId() == R.id.fragment_dashboard_bonus_button) {
            Intent intent = new Intent(getActivity(), BonusActivity.class);

            // Enable the animation
            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            startActivity(intent);
        } else if (view.getId() == R.id.fragment_dashboard_profile_button) {
            Intent intent = new Intent(getActivity(), ProfileActivity.class);

            // Enable the animation
            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            startActivity(intent);
        }
    }

    /**
     * Handles the responses of the three commands below. Status code 1 means success; any other
     * code shows the status message. On 401, the task is cleared and the intro screen is opened.
     */
    private BroadcastReceiver apiManagerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get the response
            Bundle extras = intent.getExtras();
            // Every broadcast is expected to carry its result under "response", with any payload
            // under "data".
            Response response = extras.getParcelable("response");

            // Update the UI
            progressBar.setVisibility(View.GONE);

            // Check if there was an error
            if (response.getStatusCode() != 1) {
                // Show an error message
                Toast.makeText(getActivity(), response.getStatusMessage(), Toast.LENGTH_SHORT).show();

                // Redirect to the intro screen for unauthorized requests
                if (response.getStatusCode() == 401) {
                    Intent finishedIntent = new Intent(getActivity(), IntroActivity.class);
                    // NEW_TASK with CLEAR_TASK removes all existing activities, so Back cannot
                    // return to the dashboard.
                    finishedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    startActivity(finishedIntent);
                }

                // A failed reply holds no theme or message to show.
                return;
            }

            // Check for the broadcast
            if (intent.getAction().equals(GetCurrentThemeCommand.class.getName())) {
                theme = extras.getParcelable("data");

                // Show the data and buttons
                if (theme.progress == 0) {
                    themeButton.setText(getResources().getString(R.string.dashboard_start_button));
                } else {
                    themeButton.setText(getResources().getString(R.string.dashboard_continue_button));
                }
                themeNameTextView.setText(theme.name);
                themeButton.setVisibility(View.VISIBLE);
                themeNameTextView.setVisibility(View.VISIBLE);

                // Set the image and animation
                faceAnimation.setFaceImage(theme.image);
                faceAnimation.showAnimation();

                // Check if the theme is finalized yet
                if (!theme.finalized) {
                    Intent finishedIntent = new Intent(getActivity(), FinalizeActivity.class);

                    // Enable the animation
                    getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    startActivity(finishedIntent);
                }
            } else if (intent.getAction().equals(GetMessageCommand.class.getName())) {
                message = extras.getParcelable("data");

                // Update the message button
                messageButton.setText(message.title);
                messageButton.setVisibility(View.VISIBLE);
            } else if (intent.getAction().equals(LogoutCommand.class.getName())){
                // Logout goes to the intro screen only on success. Failures have already shown
                // their message above.
                if (response.getStatusCode() == 1) {
                    Intent finishedIntent = new Intent(getActivity(), IntroActivity.class);
                    finishedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(finishedIntent);
                    getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            }
        }
    };
}
