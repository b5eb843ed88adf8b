/*
 * Shows a screen with a title, a description and two buttons that fade in whenever its window
 * gains focus and fade out before the activity closes itself. onCreate makes the views
 * transparent, and onWindowFocusChanged runs showAnimation. Either button runs hideAnimation,
 * whose end listener finishes the activity. The openNextCategory flag, set only by onNextTapped,
 * decides in that listener whether ThemeStartActivity is launched as well.
 */
package nl.obleza.sprekendnederland.activity.app.theme;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;

import nl.obleza.sprekendnederland.R;
import nl.obleza.sprekendnederland.activity.BaseActivity;
import nl.obleza.sprekendnederland.model.Theme;
import nl.obleza.sprekendnederland.view.textview.CourgetteTextView;

public class ThemeGoldmemberActivity extends BaseActivity {
	
	private static final String TAG = ThemeGoldmemberActivity.class.getName();
	
	private CourgetteTextView titleTextView;
	private TextView descriptionTextView;
	private Button nextButton;
	private Button dashboardButton;
	private Theme theme;
	/**
	 * Read only when the fade-out ends, so it must be set before hideAnimation starts; nothing in
	 * this class sets it back to false.
	 */
	private Boolean openNextCategory = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// The "theme" extra is optional: with no extras or no such key the field stays null.
		if(extras != null && extras.containsKey("theme")){
			theme = getIntent().getExtras().getParcelable("theme");
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme_goldmember);
		
		titleTextView = (CourgetteTextView)findViewById(R.id.activity_theme_goldmember_title_textview);
		descriptionTextView = (TextView)findViewById(R.id.activity_theme_goldmember_description_textview);
		nextButton = (Button)findViewById(R.id.activity_theme_goldmember_next_button);
		dashboardButton = (Button)findViewById(R.id.activity_theme_goldmember_dashboard_button);

		// All four views start transparent so that showAnimation's 0-to-1 fades begin from an
		// invisible screen.
		titleTextView.setAlpha(0f);
		descriptionTextView.setAlpha(0f);
		nextButton.setAlpha(0f);
		dashboardButton.setAlpha(0f);
		
		setupUI(findViewById(android.R.id.content));
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		doComScore("sprekendnederland.app.theme.goldmember");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// Focus returns each time another window gives it back, so the fade-in replays, restarting
		// at alpha 0 because ofFloat is given explicit start values.
		if(hasFocus){
			showAnimation();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	public void showAnimation(){
		
		// Each fade lasts 300 ms, and the start delays of 100, 200, 300 and 400 ms stagger title,
		// description, Next and Dashboard, so the last fade ends at 400 + 300 = 700 ms.
		ObjectAnimator showTitleTextView = ObjectAnimator.ofFloat(titleTextView, "alpha", 0f, 1f);
		showTitleTextView.setDuration(300);
		showTitleTextView.setStartDelay(100);
		showTitleTextView.setInterpolator(new DecelerateInterpolator());
		
		ObjectAnimator showDescriptionTextView = ObjectAnimator.ofFloat(descriptionTextView, "alpha", 0f, 1f);
		showDescriptionTextView.setDuration(300);
		showDescriptionTextView.setStartDelay(200);
		showDescriptionTextView.setInterpolator(new DecelerateInterpolator());
		
		ObjectAnimator showNextButton = ObjectAnimator.ofFloat(nextButton, "alpha", 0f, 1f);
		showNextButton.setDuration(300);
		showNextButton.setStartDelay(300);
		showNextButton.setInterpolator(new DecelerateInterpolator());
		
		ObjectAnimator showDashboardButton = ObjectAnimator.ofFloat(dashboardButton, "alpha", 0f, 1f);
		showDashboardButton.setDuration(300);
		showDashboardButton.setStartDelay(400);
		showDashboardButton.setInterpolator(new DecelerateInterpolator());
		
		// animate
		AnimatorSet anim = new AnimatorSet();
		// with() starts all four at once, so the order listed here has no effect; the visible
		// order comes only from the start delays.
		anim.play(showTitleTextView).with(showDescriptionTextView).with(showDashboardButton).with(showNextButton);
		anim.start();

	}
	
	public void hideAnimation(){
		
		// Hiding uses no delays: all four views fade from 1 to 0 together over 200 ms.
		ObjectAnimator hideTitleTextView = ObjectAnimator.ofFloat(titleTextView, "alpha", 1f, 0f);
		hideTitleTextView.setDuration(200);
		hideTitleTextView.setInterpolator(new DecelerateInterpolator());
		
		ObjectAnimator hideDescriptionTextView = ObjectAnimator.ofFloat(descriptionTextView, "alpha", 1f, 0f);
		hideDescriptionTextView.setDuration(200);
		hideDescriptionTextView.setInterpolator(new DecelerateInterpolator());
		
		ObjectAnimator hideNextButton = ObjectAnimator.ofFloat(nextButton, "alpha", 1f, 0f);
		hideNextButton.setDuration(200);
		hideNextButton.setInterpolator(new DecelerateInterpolator());
		
		ObjectAnimator hideDashboardButton = ObjectAnimator.ofFloat(dashboardButton, "alpha", 1f, 0f);
		hideDashboardButton.setDuration(200);
		hideDashboardButton.setInterpolator(new DecelerateInterpolator());
		
		// animate
		AnimatorSet anim = new AnimatorSet();
		anim.play(hideTitleTextView).with(hideDashboardButton).with(hideNextButton).with(hideDescriptionTextView);
		anim.addListener(new AnimatorListenerAdapter(){
			@Override
			public void onAnimationEnd(Animator animation) {
				// A second tap's animation ends after the first has left the screen.
				if(isFinishing()){
					return;
				}
				finish();
				
				// No "theme" extra is passed, so ThemeStartActivity requests the current theme
				// from the service instead.
				if(openNextCategory){
					Intent intent = new Intent(ThemeGoldmemberActivity.this, ThemeStartActivity.class);
					startActivity(intent);
				}
				
				// Zero resource ids cancel the default window transition, leaving the fades as the
				// only visible change.
				overridePendingTransition(0, 0);
			}
		});
		anim.start();
		
	}
	
	public void onDashboardTapped(View v) {
		hideAnimation();
	}
	
	public void onNextTapped(View v) {
		// Set before hideAnimation so the end listener, about 200 ms later, sees it.
		openNextCategory = true;
		hideAnimation();
	}

}
