/*
 * Runs the task screen for one theme. Tasks come either as an intent extra or, after the service
 * connects, in a broadcast answering a tasks request. Then showAnimation expands and recolors the
 * background, and showTask shows the task at index in whichever of three preloaded fragments
 * matches its type. When the next task needs another fragment, or is a question on another
 * recording, the visible fragment's hideAnimation runs instead; continueAnimation later hides that
 * fragment, clears currentFragment and tries again. Once index passes the end of the list,
 * hideAnimation collapses the background and opens ThemeFinishedActivity.
 */
package nl.obleza.sprekendnederland.activity.app.theme;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;

import nl.elvemex.lib.api.response.Response;
import nl.obleza.sprekendnederland.R;
import nl.obleza.sprekendnederland.activity.BaseActivity;
import nl.obleza.sprekendnederland.api.command.GetTasksCommand;
import nl.obleza.sprekendnederland.fragment.TaskBaseFragment;
import nl.obleza.sprekendnederland.fragment.TaskMetaFragment;
import nl.obleza.sprekendnederland.fragment.TaskQuestionFragment;
import nl.obleza.sprekendnederland.fragment.TaskRecordingFragment;
import nl.obleza.sprekendnederland.model.Answer;
import nl.obleza.sprekendnederland.model.Task;
import nl.obleza.sprekendnederland.model.TasksArrayList;
import nl.obleza.sprekendnederland.model.Theme;

public class ThemeTasksActivity extends BaseActivity {
    private static final String TAG = ThemeTasksActivity.class.getName();

    /**
     * Sets a minimum of one minute between GPS updates, and a distance of zero so any movement
     * counts.
     */
    private static final int LOCATION_REFRESH_TIME = 60000;
    private static final int LOCATION_REFRESH_DISTANCE = 0;

    // Variables
    private Theme theme;
    /**
     * Stays null until tasks arrive by intent or broadcast. index is the position of the task
     * being shown.
     */
    private TasksArrayList tasks;
    private int index;
    /**
     * Holds the recording id of the last question shown, or -1 before any. It lets consecutive
     * questions on one recording stay in the question fragment without hiding it.
     */
    private int previousRecordingId = -1;
    private int skipRecordingId = -1;
    /**
     * Boxed, so null means no location fix yet; saveRecording checks for this.
     */
    private Double longitude;
    private Double latitude;
    private LocationManager mLocationManager;
    private boolean serviceConnected = false;
    private boolean requestTasks = false;

    // Layouts
    private RelativeLayout backgroundAnimationLayout;
    private FrameLayout containerLayout;

    // Fragments
    private TaskBaseFragment currentFragment;
    private FragmentManager fragmentManager;
    private TaskRecordingFragment recordFragment;
    private TaskQuestionFragment questionFragment;
    private TaskMetaFragment metaFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_theme_tasks);

        // Assumes the intent has extras. tasks may be null here; serviceDidConnect then fetches
        // them.
        theme = getIntent().getExtras().getParcelable("theme");
        tasks = getIntent().getExtras().getParcelable("tasks");
        index = 0;

        backgroundAnimationLayout = (RelativeLayout) findViewById(R.id.activity_theme_tasks_background_animation_layout);
        containerLayout = (FrameLayout) findViewById(R.id.activity_theme_tasks_container_layout);

        fragmentManager = getFragmentManager();
        recordFragment = (TaskRecordingFragment) getFragmentManager().findFragmentById(R.id.fragment_theme_record);
        questionFragment = (TaskQuestionFragment) getFragmentManager().findFragmentById(R.id.fragment_theme_question);
        metaFragment = (TaskMetaFragment) getFragmentManager().findFragmentById(R.id.fragment_theme_meta);

        // Hide all nonactive fragments in this activity
        fragmentManager.beginTransaction().hide(recordFragment).commit();
        fragmentManager.beginTransaction().hide(questionFragment).commit();
        fragmentManager.beginTransaction().hide(metaFragment).commit();

        // Keeps the container transparent until showAnimation fades it in after the background
        // expands.
        containerLayout.setAlpha(0);

        setupUI(findViewById(android.R.id.content));

        // Get Location
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Without fine-location permission no updates are requested, so the coordinates stay null
        // and recordings are saved without them.
        if (checkLocationPermission()) {
            mLocationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, LOCATION_REFRESH_TIME,
                    LOCATION_REFRESH_DISTANCE, mLocationListener);
        }
    }

    private boolean checkLocationPermission() {
        String permission = "android.permission.ACCESS_FINE_LOCATION";
        int res = this.getApplicationContext().checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    protected void onStart() {
        super.onStart();

        doComScore("sprekendnederland.app.theme.task");

        // Listens only for the tasks command's action. It is registered in onStart and
        // unregistered in onStop, so replies that arrive while stopped are missed. On API 33 and
        // later, RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        IntentFilter apiManagerFilter = new IntentFilter();
        apiManagerFilter.addAction(GetTasksCommand.class.getName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(apiManagerReceiver, apiManagerFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(apiManagerReceiver, apiManagerFilter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void serviceDidConnect() {
        serviceConnected = true;
        if(tasks != null) {
            // Start showing tasks
            showAnimation();
        } else {
            requestTasks = true;
            if(serviceConnected) {
                service.getTasks();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        unregisterReceiver(apiManagerReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The GPS updates requested in onCreate end with the screen.
        mLocationManager.removeUpdates(mLocationListener);
    }

    /**
     * Keeps only the latest fix, which saveRecording reads when the user saves.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {

            latitude = location.getLatitude();
            longitude = location.getLongitude();

            Log.d(TAG, "LOCATION: " + String.valueOf(latitude) + " - " + String.valueOf(longitude));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) { }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    /**
     * Example: the question fragment shows recording 7 and the next task is a question on
     * recording 9. Since 7 differs from 9, hideAnimation runs and this returns. After
     * continueAnimation clears currentFragment, the next call sets previousRecordingId to 9 and
     * shows the task. Past the end of the list, only a visible fragment is hidden; if there is
     * none, nothing happens.
     */
    public void showTask() {
        if(tasks.size() > index) {
            Task task = tasks.get(index);
            if(task.type.equals("text")) {
                if(currentFragment != null && currentFragment != recordFragment) {
                    currentFragment.hideAnimation();
                    return;
                }

                currentFragment = recordFragment;
                recordFragment.setTheme(theme);
                recordFragment.setTask(task);
            } else if (task.type.equals("question")) {
                if(currentFragment != null) {
                    if(currentFragment != questionFragment) {
                        currentFragment.hideAnimation();
                        return;
                    }

                    // A question on the same recording reuses the visible fragment, which just
                    // gets the new task.
                    if(previousRecordingId != task.recording.id) {
                        currentFragment.hideAnimation();
                        return;
                    }
                }

                previousRecordingId = task.recording.id;
                currentFragment = questionFragment;
                questionFragment.setTheme(theme);
                questionFragment.setTask(task);
            } else if (task.type.equals("meta")) {
                if(currentFragment != null && currentFragment != metaFragment) {
                    currentFragment.hideAnimation();
                    return;
                }

                currentFragment = metaFragment;
                metaFragment.setTheme(theme);
                metaFragment.setTask(task);
            }

            // Show in this activity
            fragmentManager.beginTransaction().show(currentFragment).commit();
        } else if (currentFragment != null) {
            currentFragment.hideAnimation();
        }
    }

    /**
     * Hides the current fragment at once and clears it, so the following showTask passes its
     * fragment-change checks. With no tasks left, the screen closes through hideAnimation instead.
     */
    public void continueAnimation() {
        if(currentFragment != null) {
            fragmentManager.beginTransaction().hide(currentFragment).commit();
            currentFragment = null;
        }

        if(tasks.size() > index) {
            showTask();
        } else {
            hideAnimation();
        }
    }

    /**
     * Only moves the position; nothing is shown until showTask, continueAnimation or
     * skipSameRecordings runs.
     */
    public void increaseIndex() {
        index++;
    }

    public void saveRecording(Task task, File recording) {
        // Coordinates are sent only when both are known; otherwise the overload without location
        // is used.
        if(longitude != null && latitude != null) {
            service.saveRecording(task, recording, longitude, latitude);
        } else {
            service.saveRecording(task, recording);
        }
    }

    public void saveAnswer(Task task, Answer answer) {
        service.saveAnswer(task, answer);
    }

    public void skipTask(Task task) {
        service.skipTask(task);
    }

    public void reportInappropriateRecording(Task task) {
        service.reportInappropriateRecording(task);
        // The reported recording's remaining questions are skipped so it is not played again.
        skipSameRecordings(task.recording.id);
    }

    /**
     * Moves past every directly following question on the given recording. Example: the task at
     * index 2 is reported on recording 5, tasks 3 and 4 are questions on 5, and task 5 is meta.
     * The recursion stops at index 5 and showTask handles the meta task. Any other task type stops
     * the skipping. The recursion depth equals the length of the run.
     */
    protected void skipSameRecordings(int recordingId) {
        increaseIndex();

        if(tasks.size() > index) {
            Task task = tasks.get(index);
            if(task.type.equals("question")) {
                if(task.recording.id == recordingId) {
                    skipSameRecordings(recordingId);
                } else {
                    showTask();
                }
            } else {
                showTask();
            }
        } else {
            hideAnimation();
        }
    }

    public void showAnimation() {
        // Expand background layout
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
        final int newTopMargin = (int)px;
        final Integer colorFrom = getResources().getColor(R.color.red);
        final Integer colorTo = getResources().getColor(R.color.blue);

        // The margin and color animators run together for 500 ms, and the 100 ms container fade
        // starts when the margin animator ends. The listener is on the whole set, so showTask runs
        // only after the fade.
        ValueAnimator margin = ValueAnimator.ofInt(0, newTopMargin);
        margin.setDuration(500);
        margin.setInterpolator(new DecelerateInterpolator());
        margin.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Sets both top and bottom margins from one value, so the band shrinks equally
                // from each side.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backgroundAnimationLayout.getLayoutParams();
                Integer value = (Integer) valueAnimator.getAnimatedValue();
                params.topMargin = value;
                params.bottomMargin = value;
                backgroundAnimationLayout.setLayoutParams(params);
            }
        });

        // ArgbEvaluator blends each color channel separately; plain int interpolation of packed
        // colors would pass through unrelated hues.
        ValueAnimator color = ValueAnimator.ofInt(colorFrom, colorTo);
        color.setEvaluator(new ArgbEvaluator());
        color.setDuration(500);
        color.setInterpolator(new DecelerateInterpolator());
        color.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                backgroundAnimationLayout.setBackgroundColor((Integer)valueAnimator.getAnimatedValue());
            }
        });

        ObjectAnimator showFragmentContainer = ObjectAnimator.ofFloat(containerLayout, "alpha", 0f, 1f);
        showFragmentContainer.setDuration(100);
        showFragmentContainer.setInterpolator(new DecelerateInterpolator());

        AnimatorSet anim = new AnimatorSet();
        anim.play(margin).with(color);
        anim.play(showFragmentContainer).after(margin);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                showTask();
            }
        });
        anim.start();
    }

    public void hideAnimation() {
        // Close background layout
        ValueAnimator hideAnimationContainer = ValueAnimator.ofFloat(1f, 0f);
        hideAnimationContainer.setDuration(300);
        hideAnimationContainer.setInterpolator(new AccelerateInterpolator());
        hideAnimationContainer.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                backgroundAnimationLayout.setScaleY((Float) valueAnimator.getAnimatedValue());
            }
        });

        // Adds a 300 ms pause after the collapse.
        ValueAnimator wait = ValueAnimator.ofFloat(1f, 0f);
        wait.setDuration(300);

        // The set ends after the collapse plus the pause, 600 ms in all, and only then does the
        // end listener run.
        AnimatorSet anim = new AnimatorSet();
        anim.play(hideAnimationContainer);
        anim.play(wait).after(hideAnimationContainer);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Finishes this screen and starts the finished screen with the same theme.
                // overridePendingTransition(0, 0) turns off the default transition so the
                // collapsed background leads straight into it.
                finish();

                Intent intent = new Intent(ThemeTasksActivity.this, ThemeFinishedActivity.class);
                intent.putExtra("theme", theme);
                startActivity(intent);
                ThemeTasksActivity.this.overridePendingTransition(0, 0);
            }
        });
        anim.start();
    }

    private BroadcastReceiver apiManagerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Expects a parcelable "response" in every broadcast this receiver gets; the status
            // check runs before the action is looked at.
            Bundle extras = intent.getExtras();
            Response response = extras.getParcelable("response");
            // A status other than 1 shows a toast, and a failed reply holds no tasks to show.
            if (response.getStatusCode() != 1) {
                Toast.makeText(ThemeTasksActivity.this, response.getStatusMessage(), Toast.LENGTH_SHORT).show();
                return;
            }

            // Replaces the task list with the reply's "data" and starts the show sequence from the
            // current index.
            if (intent.getAction().equals(GetTasksCommand.class.getName())) {
                tasks = extras.getParcelable("data");
                showAnimation();
            }
        }
    };
}
