/*
 * Plays a theme's intro video while the theme's tasks are fetched, then lets the user continue to
 * ThemeTasksActivity. The required "theme" extra supplies the video name. When the base class
 * reports the service connected, getTasks is requested. The reply comes back as a broadcast to
 * apiManagerReceiver, which stores the tasks and fades in the continue button. Tapping the button
 * fades it out, finishes this activity and starts ThemeTasksActivity with the theme and tasks.
 */
package nl.obleza.sprekendnederland.activity.app.theme;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.Toast;
import android.widget.VideoView;

import nl.elvemex.lib.api.response.Response;
import nl.obleza.sprekendnederland.R;
import nl.obleza.sprekendnederland.activity.BaseActivity;
import nl.obleza.sprekendnederland.api.command.GetTasksCommand;
import nl.obleza.sprekendnederland.model.TasksArrayList;
import nl.obleza.sprekendnederland.model.Theme;

public class ThemeIntroActivity extends BaseActivity {
	
	private static final String TAG = ThemeIntroActivity.class.getName();
	
	private Button continueButton;
	private VideoView videoView;
	private Theme theme;
	/**
	 * Null until the GetTasksCommand broadcast arrives; hideAnimation passes whatever it holds at
	 * that moment.
	 */
	private TasksArrayList tasks;
	
	private BroadcastReceiver apiManagerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			Response response = extras.getParcelable("response");
			
			// A status other than 1 only adds a toast: handling goes on, so the "data" extra is
			// still read and the button still appears.
			if(response.getStatusCode() != 1){
				Toast.makeText(ThemeIntroActivity.this, response.getStatusMessage(), Toast.LENGTH_SHORT).show();
			}
			
			if(intent.getAction().equals(GetTasksCommand.class.getName())){
				tasks = extras.getParcelable("data");
				showAnimation();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme_intro);
		
		// Not checked for null: the intent must carry a "theme" extra, as ThemeStartActivity's
		// hideAnimation supplies.
		theme = getIntent().getExtras().getParcelable("theme");
		
		videoView = (VideoView)findViewById(R.id.activity_theme_video_view);
		videoView.setVideoPath("https://media.example/videos/" + theme.video);
		// Places the video surface above the window so it is drawn over the activity's other
		// content.
		videoView.setZOrderOnTop(true);
		videoView.start();
		
		continueButton = (Button)findViewById(R.id.activity_category_intro_continue_button);
		continueButton.setAlpha(0f);
		
		setupUI(findViewById(android.R.id.content));
	}

	@Override
	protected void onStart() {
		super.onStart();
		doComScore("sprekendnederland.app.theme.videointro");
		
		IntentFilter apiManagerFilter = new IntentFilter();
		apiManagerFilter.addAction(GetTasksCommand.class.getName());
		// The RECEIVER_NOT_EXPORTED flag exists from API 33 and keeps other apps' broadcasts from
		// this receiver; older versions use the two-argument form.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
			registerReceiver(apiManagerReceiver, apiManagerFilter, Context.RECEIVER_NOT_EXPORTED);
		}
		else {
			registerReceiver(apiManagerReceiver, apiManagerFilter);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with the registration in onStart, so replies that arrive while the activity is
		// stopped are not delivered here.
		unregisterReceiver(apiManagerReceiver);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void serviceDidConnect() {
		service.getTasks();
	}
	
	public void onContinueTapped(View v) {
		hideAnimation();
	}
	
	public void showAnimation(){
		ObjectAnimator showContinueButton = ObjectAnimator.ofFloat(continueButton, "alpha", 0f, 1f);
		showContinueButton.setDuration(200);
		showContinueButton.setInterpolator(new DecelerateInterpolator());
		
		// animate
		AnimatorSet anim = new AnimatorSet();
		anim.play(showContinueButton);
		anim.start();
	}
	
	public void hideAnimation(){
		ObjectAnimator hideContinueButton = ObjectAnimator.ofFloat(continueButton, "alpha", 1f, 0f);
		hideContinueButton.setDuration(200);
		hideContinueButton.setInterpolator(new DecelerateInterpolator());
		
		// animate
		AnimatorSet anim = new AnimatorSet();
		anim.play(hideContinueButton);
		anim.addListener(new AnimatorListenerAdapter(){
			@Override
			public void onAnimationEnd(Animator animation) {
				finish();
				
				Intent intent = new Intent(ThemeIntroActivity.this, ThemeTasksActivity.class);
				intent.putExtra("theme", theme);
				// The cast selects the Parcelable overload of putExtra, so ThemeTasksActivity
				// reads the tasks back as a Parcelable.
				intent.putExtra("tasks", (Parcelable) tasks);
				startActivity(intent);
				
				overridePendingTransition(0, 0);
			}
		});
		anim.start();
	}

}
