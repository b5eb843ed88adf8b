/*
 * Introduces a theme: a face in a scaled container bounces in, then the title, play button and
 * intro text appear one after another. The theme comes from the optional "theme" extra or, when
 * that is absent, from a getCurrentTheme request answered through apiManagerReceiver. Either way
 * the title is set and showAnimation runs only after serviceDidConnect. Tapping play runs
 * hideAnimation, which enlarges and fades everything, then finishes this activity and starts
 * ThemeIntroActivity with the theme.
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
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import nl.elvemex.lib.api.response.Response;
import nl.obleza.sprekendnederland.R;
import nl.obleza.sprekendnederland.activity.BaseActivity;
import nl.obleza.sprekendnederland.api.command.GetCurrentThemeCommand;
import nl.obleza.sprekendnederland.model.Theme;
import nl.obleza.sprekendnederland.view.faceanimation.FaceAnimationView;
import nl.obleza.sprekendnederland.view.textview.CourgetteTextView;
import nl.obleza.sprekendnederland.view.textview.LatoLightTextView;

public class ThemeStartActivity extends BaseActivity {
	
	private static final String TAG = ThemeStartActivity.class.getName();
	
	private RelativeLayout animationContainer;
	private FaceAnimationView faceAnimationView;
	private CourgetteTextView titleTextView;
	private Button playButton;
	private LatoLightTextView introTextView;
	/**
	 * Null until set from the intent or from a successful GetCurrentThemeCommand reply;
	 * showAnimation and ThemeIntroActivity both read it.
	 */
	private Theme theme;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme_start);
		
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// ThemeGoldmemberActivity's Next button starts this activity with no extras, which leaves
		// theme null here.
		if(extras != null && extras.containsKey("theme")){
			theme = getIntent().getExtras().getParcelable("theme");
		}
		
		animationContainer = (RelativeLayout)findViewById(R.id.activity_start_animation_container);
		faceAnimationView = (FaceAnimationView)findViewById(R.id.activity_category_start_face);
		titleTextView = (CourgetteTextView)findViewById(R.id.activity_category_start_title);
		playButton = (Button)findViewById(R.id.activity_category_start_play_button);
		introTextView = (LatoLightTextView)findViewById(R.id.activity_category_start_intro_text);

		// These starting values match the first frames of showAnimation: container at 0.9 scale,
		// title and intro invisible, play button shrunk to nothing.
		animationContainer.setScaleX(.9f);
		animationContainer.setScaleY(.9f);
		
		titleTextView.setAlpha(0f);
		
		playButton.setScaleX(0f);
		playButton.setScaleY(0f);
		
		introTextView.setAlpha(0f);

		setupUI(findViewById(android.R.id.content));
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		doComScore("sprekendnederland.app.theme.start");
		
		IntentFilter apiManagerFilter = new IntentFilter();
		apiManagerFilter.addAction(GetCurrentThemeCommand.class.getName());
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
			registerReceiver(apiManagerReceiver, apiManagerFilter, Context.RECEIVER_NOT_EXPORTED);
		}
		else {
			registerReceiver(apiManagerReceiver, apiManagerFilter);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void serviceDidConnect() {
		// With a theme already known no request is made; otherwise the reply broadcast performs
		// the same two steps in apiManagerReceiver.
		if(theme != null){
			titleTextView.setText(theme.name);
			showAnimation();
		}
		else {
			service.getCurrentTheme();
		}
	}


	/**
	 * Tapped on the play button
	 * @param v The button view.
	 */
	public void onStartTapped(View v) {
		hideAnimation();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(apiManagerReceiver);
	}
	
	/**
	 * Show the animation effect of the view.
	 */
	public void showAnimation(){
		
		// Makes the face fully opaque before its image is set, whatever alpha it last held.
		faceAnimationView.setAlpha(1);
		faceAnimationView.setFaceImage(theme.image);
		
		// The container overshoots from 0.9 to 1.2 in 100 ms, then settles back to 1 in the next
		// 100 ms. The scale is applied by hand in update listeners so one value drives both axes.
		ValueAnimator scaleUp = ValueAnimator.ofFloat(.9f, 1.2f);
		scaleUp.setDuration(100);
		scaleUp.setInterpolator(new DecelerateInterpolator());
		scaleUp.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				animationContainer.setScaleY((Float) valueAnimator.getAnimatedValue());
				animationContainer.setScaleX((Float) valueAnimator.getAnimatedValue());
			}
		});
		
		ValueAnimator scaleDown = ValueAnimator.ofFloat(1.2f, 1f);
		scaleDown.setDuration(100);
		scaleDown.setInterpolator(new DecelerateInterpolator());
		scaleDown.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				animationContainer.setScaleY((Float) valueAnimator.getAnimatedValue());
				animationContainer.setScaleX((Float) valueAnimator.getAnimatedValue());
			}
		});
		// The face's own animation starts only once the bounce has settled at scale 1, about 200
		// ms in.
		scaleDown.addListener(new AnimatorListenerAdapter(){
			@Override
			public void onAnimationEnd(Animator animation) {
				faceAnimationView.showAnimation();
			}
		});
		
		ObjectAnimator showTitleTextView = ObjectAnimator.ofFloat(titleTextView, "alpha", 0f, 1f);
		showTitleTextView.setDuration(300);
		showTitleTextView.setInterpolator(new DecelerateInterpolator());
		
		// The play button grows from scale 0 to 1 rather than fading, matching the zero scale set
		// in onCreate.
		ValueAnimator showPlayButton = ValueAnimator.ofFloat(0f, 1f);
		showPlayButton.setDuration(300);
		showPlayButton.setInterpolator(new DecelerateInterpolator());
		showPlayButton.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				playButton.setScaleY((Float) valueAnimator.getAnimatedValue());
				playButton.setScaleX((Float) valueAnimator.getAnimatedValue());
			}
		});
		
		ObjectAnimator showIntroTextView = ObjectAnimator.ofFloat(introTextView, "alpha", 0f, 1f);
		showIntroTextView.setDuration(300);
		showIntroTextView.setInterpolator(new DecelerateInterpolator());
		
		
		// Each after() chains onto the step before, so everything runs in order: 100 + 100 + 300 +
		// 300 + 300 = 1100 ms until the intro text is fully shown.
		AnimatorSet anim = new AnimatorSet();
		anim.play(scaleUp);
		anim.play(scaleDown).after(scaleUp);
		anim.play(showTitleTextView).after(scaleDown);
		anim.play(showPlayButton).after(showTitleTextView);
		anim.play(showIntroTextView).after(showPlayButton);
		anim.start();
	}
	
	public void hideAnimation(){

		// The exit first dips the container from 1 to 0.9 over 100 ms, before it grows.
		ValueAnimator scaleDown = ValueAnimator.ofFloat(1f, .9f);
		scaleDown.setDuration(100);
		scaleDown.setInterpolator(new DecelerateInterpolator());
		scaleDown.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				animationContainer.setScaleY((Float) valueAnimator.getAnimatedValue());
				animationContainer.setScaleX((Float) valueAnimator.getAnimatedValue());
			}
		});
		
		// Over the next 300 ms the container swells from 0.9 to 2.4 times its size.
		ValueAnimator scaleUp = ValueAnimator.ofFloat(.9f, 2.4f);
		scaleUp.setDuration(300);
		scaleUp.setInterpolator(new DecelerateInterpolator());
		scaleUp.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				animationContainer.setScaleY((Float) valueAnimator.getAnimatedValue());
				animationContainer.setScaleX((Float) valueAnimator.getAnimatedValue());
			}
		});
		
		// One ValueAnimator feeds the same alpha to all four views, keeping their fades exactly in
		// step.
		ValueAnimator hideElements = ValueAnimator.ofFloat(1f, 0f);
		hideElements.setDuration(300);
		hideElements.setInterpolator(new DecelerateInterpolator());
		hideElements.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				faceAnimationView.setAlpha((Float) valueAnimator.getAnimatedValue());
				titleTextView.setAlpha((Float) valueAnimator.getAnimatedValue());
				playButton.setAlpha((Float) valueAnimator.getAnimatedValue());
				introTextView.setAlpha((Float) valueAnimator.getAnimatedValue());
			}
		});
		
		AnimatorSet anim = new AnimatorSet();
		anim.play(scaleDown);
		// with() starts hideElements together with scaleUp, and after() holds both until scaleDown
		// ends, so the set lasts 100 + 300 = 400 ms.
		anim.play(scaleUp).with(hideElements).after(scaleDown);
		anim.addListener(new AnimatorListenerAdapter(){
			@Override
			public void onAnimationEnd(Animator animation) {
				finish();

				Intent intent = new Intent(ThemeStartActivity.this, ThemeIntroActivity.class);
				// ThemeIntroActivity reads this extra without a null check, so theme must be set
				// by the time play is tapped.
				intent.putExtra("theme", theme);
				startActivity(intent);
				
				overridePendingTransition(0, 0);
			}
		});
		anim.start();
	}
	
	private BroadcastReceiver apiManagerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			Response response = extras.getParcelable("response");
			
			// Status 1 is the only code treated as success.
			if(response.getStatusCode() != 1){
				Toast.makeText(ThemeStartActivity.this, response.getStatusMessage(), Toast.LENGTH_SHORT).show();
				// A failed reply holds no theme to show.
				return;
			}
			
			// The filter from onStart holds only this action, so every broadcast this receiver
			// gets passes the check.
			if(intent.getAction().equals(GetCurrentThemeCommand.class.getName())){
				theme = extras.getParcelable("data");
				
				// The title is filled while still at alpha 0, and showAnimation fades it in.
				titleTextView.setText(theme.name);
				showAnimation();
			}
		}
	};

}
