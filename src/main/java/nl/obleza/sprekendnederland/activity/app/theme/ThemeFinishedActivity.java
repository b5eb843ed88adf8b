/*
 * Ends a theme: it waits until the service has no running commands, then grows a face animation
 * over the screen and fades in a title and two buttons, with texts chosen by whether the theme's
 * progress had already reached 1. Readiness is checked when the service connects, when the window
 * gains focus and on each save-answer, save-recording or skip-task broadcast, and isShown lets the
 * animation run once. Afterwards, if progress was below 1 and this finish brings the finished
 * themes up to the total, the screen moves on to ThemeGoldmemberActivity. Otherwise the buttons
 * play the hide animation and finish, the next button also opening ThemeStartActivity.
 */
package nl.obleza.sprekendnederland.activity.app.theme;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import nl.obleza.sprekendnederland.R;
import nl.obleza.sprekendnederland.activity.BaseActivity;
import nl.obleza.sprekendnederland.api.command.SaveAnswerCommand;
import nl.obleza.sprekendnederland.api.command.SaveRecordingCommand;
import nl.obleza.sprekendnederland.api.command.SkipTaskCommand;
import nl.obleza.sprekendnederland.model.Theme;
import nl.obleza.sprekendnederland.view.faceanimation.FaceAnimationView;
import nl.obleza.sprekendnederland.view.textview.CourgetteTextView;

public class ThemeFinishedActivity extends BaseActivity {

    private static final String TAG = ThemeFinishedActivity.class.getName();

    private Theme theme;
    private LinearLayout checkingAnswers;

    private RelativeLayout animationContainer;
    private FaceAnimationView faceAnimationView;
    private CourgetteTextView titleTextView;
    private Button nextButton;
    private Button dashboardButton;
    /**
     * True when the theme's progress was already 1 or more on arrival; it then skips the
     * total-progress check after the show animation.
     */
    private Boolean isGoldMember;
    /**
     * Set by showAnimation and used by hideAnimation as the scale it shrinks from.
     */
    private float scaleBackground;
    /**
     * Set only by onNextTapped and read when the hide animation ends to decide whether
     * ThemeStartActivity opens.
     */
    private Boolean openNextCategory = false;
    /**
     * Guards showAnimation so the several triggers of checkAllRequestsFinished start it once.
     */
    private Boolean isShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isShown = false;
        Intent intent = getIntent();

        Bundle extras = intent.getExtras();
        if (extras != null) {
            if ( extras.containsKey("theme")) {
                theme = getIntent().getExtras().getParcelable("theme");
            }
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_finished);

        checkingAnswers = (LinearLayout) findViewById(R.id.activity_category_finished_checking_answers);

        animationContainer = (RelativeLayout) findViewById(R.id.activity_category_finished_animation_container);
        faceAnimationView = (FaceAnimationView) findViewById(R.id.activity_category_finished_face);
        titleTextView = (CourgetteTextView) findViewById(R.id.activity_category_finished_title_textview);
        nextButton = (Button) findViewById(R.id.activity_category_finished_next_button);
        dashboardButton = (Button) findViewById(R.id.activity_category_finished_dashboard_button);

        // A progress below 1.00, e.g. 0.8, means an ordinary finish offering the next theme; 1.0
        // or more means an extra round, offering another one.
        if (theme.progressObject.themeProgress < 1.00) {
            isGoldMember = false;
            titleTextView.setText("We zijn klaar met " + theme.name.toLowerCase());
            nextButton.setText("Ga verder met het volgende thema");

        } else {
            isGoldMember = true;
            titleTextView.setText("Je hebt een extra set opdrachten gedaan. Super!");
            nextButton.setText("Nog een ronde");
        }

        // Both start hidden; checkAllRequestsFinished shows the checking indicator while commands
        // still run and the container once they are done.
        checkingAnswers.setVisibility(View.INVISIBLE);
        animationContainer.setVisibility(View.INVISIBLE);

        // Alpha starts at 0 so the fade-ins in showAnimation, which run from 0 to 1, start from
        // what is on screen.
        titleTextView.setAlpha(.0f);
        nextButton.setAlpha(.0f);
        dashboardButton.setAlpha(.0f);

        setupUI(findViewById(android.R.id.content));
    }

    @Override
    protected void onStart() {
        super.onStart();
        doComScore("sprekendnederland.app.theme.finished");

        // Open filter
        IntentFilter apiManagerFilter = new IntentFilter();
        apiManagerFilter.addAction(SaveAnswerCommand.class.getName());
        apiManagerFilter.addAction(SaveRecordingCommand.class.getName());
        apiManagerFilter.addAction(SkipTaskCommand.class.getName());
        // Each save or skip result triggers a recount of running commands, so the animation starts
        // when the last of them completes.
        registerReceiver(apiManagerReceiver, apiManagerFilter);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void serviceDidConnect() {
        // The first point where the running-command count can be asked; if nothing is pending, the
        // animation starts right away.
        checkAllRequestsFinished();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus){
            // A further trigger on gaining focus; isShown keeps it from replaying the animation.
            checkAllRequestsFinished();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(apiManagerReceiver);
    }

    public void showAnimation() {
        animationContainer.setVisibility(View.VISIBLE);
        faceAnimationView.setAlpha(1.0f);
        faceAnimationView.setFaceImage(theme.image);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        int screenHeight = size.y;

        // The container's 10dp side in pixels. The scale is twice the longer screen side divided
        // by this, e.g. 1920px tall at density 3: 10dp = 30px, 3840 / 30 = 128.
        float containerSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

        if (screenHeight > screenWidth) {
            scaleBackground = (screenHeight * 2) / containerSizePx;
        } else {
            scaleBackground = (screenWidth * 2) / containerSizePx;
        }

        // Grows the container from its own size (scale 1) to scaleBackground over 400 ms, writing
        // the same value to both axes so it stays in proportion.
        final ValueAnimator showAnimationContainer = ValueAnimator.ofFloat(1, scaleBackground);
        showAnimationContainer.setDuration(400);
        showAnimationContainer.setInterpolator(new DecelerateInterpolator());
        showAnimationContainer.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                animationContainer.setScaleY((Float) valueAnimator.getAnimatedValue());
                animationContainer.setScaleX((Float) valueAnimator.getAnimatedValue());
            }
        });
        showAnimationContainer.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The face animation starts only once the container has finished growing.
                faceAnimationView.showAnimation();
            }
        });

        ObjectAnimator showTitleTextView = ObjectAnimator.ofFloat(titleTextView, "alpha", 0, 1);
        showTitleTextView.setDuration(300);
        showTitleTextView.setStartDelay(100);
        showTitleTextView.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator showNextButton = ObjectAnimator.ofFloat(nextButton, "alpha", 0, 1);
        showNextButton.setDuration(300);
        showNextButton.setStartDelay(200);
        showNextButton.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator showDashboardButton = ObjectAnimator.ofFloat(dashboardButton, "alpha", 0, 1);
        showDashboardButton.setDuration(300);
        showDashboardButton.setStartDelay(300);
        showDashboardButton.setInterpolator(new DecelerateInterpolator());

        AnimatorSet anim = new AnimatorSet();
        anim.play(showAnimationContainer);
        // The three fades start after the container, staggered by their delays: the title at 100
        // ms, the next button at 200 ms and the dashboard button at 300 ms, each lasting 300 ms,
        // so the whole set ends about 1000 ms after starting.
        anim.play(showTitleTextView).with(showDashboardButton).with(showNextButton).after(showAnimationContainer);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // An extra round never leads to ThemeGoldmemberActivity; only a finish that
                // started below full progress is checked.
                if (!isGoldMember) {
                    updateThemeProgress();
                }
            }
        });
        anim.start();
    }

    public void hideAnimation() {

        // Shrinks the container from scaleBackground to 0 in 200 ms, after the four 200 ms fades,
        // so the hide takes about 400 ms.
        final ValueAnimator hideAnimationContainer = ValueAnimator.ofFloat(scaleBackground, 0);
        hideAnimationContainer.setDuration(200);
        hideAnimationContainer.setInterpolator(new DecelerateInterpolator());
        hideAnimationContainer.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                animationContainer.setScaleY((Float) valueAnimator.getAnimatedValue());
                animationContainer.setScaleX((Float) valueAnimator.getAnimatedValue());
            }
        });

        ObjectAnimator hideFaceView = ObjectAnimator.ofFloat(faceAnimationView, "alpha", 1, 0);
        hideFaceView.setDuration(200);
        hideFaceView.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator hideTitleTextView = ObjectAnimator.ofFloat(titleTextView, "alpha", 1, 0);
        hideTitleTextView.setDuration(200);
        hideTitleTextView.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator hideNextButton = ObjectAnimator.ofFloat(nextButton, "alpha", 1, 0);
        hideNextButton.setDuration(200);
        hideNextButton.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator hideDashboardButton = ObjectAnimator.ofFloat(dashboardButton, "alpha", 1, 0);
        hideDashboardButton.setDuration(200);
        hideDashboardButton.setInterpolator(new DecelerateInterpolator());

        AnimatorSet anim = new AnimatorSet();
        anim.play(hideTitleTextView).with(hideDashboardButton).with(hideNextButton).with(hideFaceView);
        anim.play(hideAnimationContainer).after(hideTitleTextView);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A second tap's animation ends after the first has left the screen.
                if (isFinishing()) {
                    return;
                }
                // The screen is finished before ThemeStartActivity starts, so it is not left
                // behind it, and overridePendingTransition(0, 0) turns off the default transition.
                finish();

                if (openNextCategory) {
                    Intent intent = new Intent(ThemeFinishedActivity.this, ThemeStartActivity.class);
                    startActivity(intent);
                }

                overridePendingTransition(0, 0);
            }
        });
        anim.start();
    }

    protected void updateThemeProgress() {
        // Counts one more theme than the progress object holds, e.g. 4 finished of 5 gives (4 + 1)
        // / 5 = 1.0 and opens ThemeGoldmemberActivity, while 3 of 5 gives 0.8 and the screen
        // stays. Float division with totalThemes 0 gives Infinity, which also passes the check.
        int finishedThemes = theme.progressObject.finishedThemes + 1;
        int totalThemes = theme.progressObject.totalThemes;

        Float themeProgress = (float)finishedThemes / (float)totalThemes;

        if (themeProgress >= 1) {
            openGoldmember();
        }
    }

    protected void openGoldmember() {

        // Fades out the same four views as hideAnimation but leaves the container scaled up, then
        // swaps this screen for ThemeGoldmemberActivity without a transition.
        ObjectAnimator hideFaceView = ObjectAnimator.ofFloat(faceAnimationView, "alpha", 1, 0);
        hideFaceView.setDuration(200);
        hideFaceView.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator hideTitleTextView = ObjectAnimator.ofFloat(titleTextView, "alpha", 1, 0);
        hideTitleTextView.setDuration(200);
        hideTitleTextView.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator hideNextButton = ObjectAnimator.ofFloat(nextButton, "alpha", 1, 0);
        hideNextButton.setDuration(200);
        hideNextButton.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator hideDashboardButton = ObjectAnimator.ofFloat(dashboardButton, "alpha", 1, 0);
        hideDashboardButton.setDuration(200);
        hideDashboardButton.setInterpolator(new DecelerateInterpolator());

        AnimatorSet anim = new AnimatorSet();
        anim.play(hideTitleTextView).with(hideDashboardButton).with(hideNextButton).with(hideFaceView);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finish();

                Intent intent = new Intent(ThemeFinishedActivity.this, ThemeGoldmemberActivity.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
            }
        });
        anim.start();
    }

    public void onDashboardTapped(View v) {

        hideAnimation();
    }

    public void onNextTapped(View v) {

        // Must be set before hideAnimation, whose end listener reads it.
        openNextCategory = true;
        hideAnimation();
    }

    // BroadcastReceivers
    private BroadcastReceiver apiManagerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast's content is not read; any of the three actions just triggers a
            // recount.
            checkAllRequestsFinished();
        }
    };

    protected void checkAllRequestsFinished() {
        // Zero running commands means the service has finished every pending request, such as
        // saving answers and recordings.
        int runningCommands = service.nrOfRunningCommands();
        if (runningCommands == 0) {
            if (!isShown) {
                isShown = true;
                checkingAnswers.setVisibility(View.INVISIBLE);
                showAnimation();
            }
        } else {
            // While commands still run the checking indicator stays up and the animation waits for
            // a later trigger.
            checkingAnswers.setVisibility(View.VISIBLE);
        }
    }
}
