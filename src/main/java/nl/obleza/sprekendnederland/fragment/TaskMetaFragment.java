/*
 * Shows one survey question at a time and swaps in one of four answer widgets (yes/no pair,
 * slider, location picker or option picker), chosen by the question's component string. The
 * hosting ThemeTasksActivity calls setTheme and setTask, which fill in the views, pick the widget
 * and animate the question in. Next and Skip report to the activity, advance its index and animate
 * the question out; the activity is then asked to show the following task. The Next button appears
 * only once checkNextButton finds a usable answer, and option and location choices come back from
 * dialogs through listener callbacks that replace the selection lists.
 */
package nl.obleza.sprekendnederland.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

import nl.obleza.sprekendnederland.R;
import nl.obleza.sprekendnederland.activity.app.theme.ThemeTasksActivity;
import nl.obleza.sprekendnederland.model.Answer;
import nl.obleza.sprekendnederland.model.Location;
import nl.obleza.sprekendnederland.model.Message;
import nl.obleza.sprekendnederland.model.Option;
import nl.obleza.sprekendnederland.model.Task;
import nl.obleza.sprekendnederland.model.Theme;
import nl.obleza.sprekendnederland.view.textview.CourgetteTextView;
import nl.obleza.sprekendnederland.view.textview.LatoLightTextView;

public class TaskMetaFragment
	extends TaskBaseFragment
	implements View.OnClickListener, LocationFragmentListener, OptionSelectFragmentListener, SeekBar.OnSeekBarChangeListener {

	private static final String TAG = TaskMetaFragment.class.getName();

	private Theme theme;
	private Task task;

	public static final int OPTION_FRAGMENT = 1;
	public static final int MAP_FRAGMENT = 2;

	private RelativeLayout sliderComponentContainer;
	private RelativeLayout yesnoComponentContainer;
	private RelativeLayout locationComponentContainer;
	private RelativeLayout selectComponentContainer;

	private LatoLightTextView questionTextView;
	private CourgetteTextView titleTextView;
	private LatoLightTextView aboutyouTextView;

	private LinearLayout questionContainer;

	private Button yesButton;
	private Button noButton;
	private Button helpButton;
	private Button nextButton;
	private Button skipButton;

	private Button openOptionsButton;
	private Button openMapButton;

	private SeekBar slider;
	private LatoLightTextView minLabel;
	private LatoLightTextView maxLabel;
	private RelativeLayout sliderValueContainer;
	private TextView sliderValueTextView;

	/**
	 * Whether the value bubble appears above the slider thumb while dragging; loadComponent sets
	 * it false only for a 1 to 7 range.
	 */
	private Boolean showLabel = false;

	private TextView selectedLocationsTextView;
	private TextView selectedOptionsTextView;

	/**
	 * Both lists are replaced rather than cleared: on view creation, in loadComponent and in the
	 * dialog callbacks.
	 */
	private ArrayList<Location> selectedLocations = new ArrayList<Location>();
	private ArrayList<Option> selectedOptions = new ArrayList<Option>();

	/**
	 * Set true as soon as showAnimation starts and false in hideAnimation; setTask uses it to
	 * decide whether the title must fade in before the question.
	 */
	private boolean visible = false;

	public static TaskMetaFragment newInstance() {
		TaskMetaFragment fragment = new TaskMetaFragment();
		return fragment;
	}

	public TaskMetaFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_theme_meta, container, false);

		// Fresh lists so that a recreated view starts with no selections.
		selectedOptions = new ArrayList<Option>();
		selectedLocations = new ArrayList<Location>();

		titleTextView = (CourgetteTextView) view.findViewById(R.id.fragment_theme_meta_title);

		aboutyouTextView = (LatoLightTextView) view.findViewById(R.id.fragment_theme_meta_about_you_textView);
		questionContainer = (LinearLayout) view.findViewById(R.id.fragment_theme_meta_question_container);

		questionTextView = (LatoLightTextView) view.findViewById(R.id.fragment_theme_meta_question_textview);

		helpButton = (Button) view.findViewById(R.id.fragment_theme_meta_help_button);
		helpButton.setOnClickListener(this);
		// INVISIBLE rather than GONE keeps the button's space in the layout; setTask reveals it
		// when the question has a description.
		helpButton.setVisibility(View.INVISIBLE);

		nextButton = (Button) view.findViewById(R.id.fragment_theme_meta_next_button);
		nextButton.setOnClickListener(this);
		// Hidden until checkNextButton finds an answer, which happens only after the question has
		// animated in.
		nextButton.setVisibility(View.INVISIBLE);

		skipButton = (Button) view.findViewById(R.id.fragment_theme_meta_skip_button);
		skipButton.setOnClickListener(this);

		sliderComponentContainer = (RelativeLayout) view.findViewById(R.id.fragment_theme_meta_component_slider_container);
		yesnoComponentContainer = (RelativeLayout) view.findViewById(R.id.fragment_theme_meta_component_yesno_container);
		locationComponentContainer = (RelativeLayout) view.findViewById(R.id.fragment_theme_meta_component_location_container);
		selectComponentContainer = (RelativeLayout) view.findViewById(R.id.fragment_theme_meta_component_select_container);

		slider = (SeekBar) view.findViewById(R.id.fragment_theme_meta_component_slider_seekbar);
		slider.setOnSeekBarChangeListener(this);
		minLabel = (LatoLightTextView) view.findViewById(R.id.fragment_theme_meta_component_slider_min_label);
		maxLabel = (LatoLightTextView) view.findViewById(R.id.fragment_theme_meta_component_slider_max_label);

		sliderValueContainer = (RelativeLayout) view.findViewById(R.id.fragment_theme_meta_component_slider_value_container);
		sliderValueTextView = (TextView) view.findViewById(R.id.fragment_theme_meta_component_slider_value_textview);

		yesButton = (Button) view.findViewById(R.id.fragment_theme_meta_component_yes_button);
		yesButton.setOnClickListener(this);

		noButton = (Button) view.findViewById(R.id.fragment_theme_meta_component_no_button);
		noButton.setOnClickListener(this);

		selectedOptionsTextView = (TextView) view.findViewById(R.id.fragment_theme_meta_component_select_selected_options_textview);
		openOptionsButton = (Button) view.findViewById(R.id.fragment_theme_meta_component_select_open_options_button);
		openOptionsButton.setOnClickListener(this);

		selectedLocationsTextView = (TextView) view.findViewById(R.id.fragment_theme_meta_component_location_selected_textview);
		openMapButton = (Button) view.findViewById(R.id.fragment_theme_meta_component_location_open_map_button);
		openMapButton.setOnClickListener(this);

		// These start values match the from-values of showAnimation and showQuestionAnimation
		// (alpha 0, scale 0.5), so the first fade-in does not jump.
		titleTextView.setAlpha(0);
		questionContainer.setAlpha(0);
		questionContainer.setScaleY(0.5f);
		questionContainer.setScaleX(0.5f);

		// Every widget stays hidden until loadComponent shows the one the task asks for.
		sliderComponentContainer.setVisibility(View.GONE);
		yesnoComponentContainer.setVisibility(View.GONE);
		locationComponentContainer.setVisibility(View.GONE);
		selectComponentContainer.setVisibility(View.GONE);

		return view;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		sliderValueContainer.setVisibility(View.GONE);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// The bubble is positioned before it is shown, so it never appears at a stale spot.
		updateLabelPosition();
		if(showLabel) {
			sliderValueContainer.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Each progress step is one unit above minValue; for example, with minValue 0 and progress
		// 42 the bubble reads "42".
		double value = task.question.minValue + progress * 1;
		sliderValueTextView.setText(""+(int) value);
		updateLabelPosition();
	}

	/**
	 * Places the value bubble 20dp above the slider's top edge, using window coordinates, and
	 * centres it horizontally over the thumb. The thumb x is progress divided by the range, times
	 * the slider width, plus the slider's left edge. For example, a slider at x=40 and 400 wide,
	 * with range 0 to 100 and progress 25, gives a thumb at 140; a bubble 60 wide then starts at
	 * 110. It reads task.question, so a task must be set first.
	 */
	protected void updateLabelPosition() {
		float yOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				20,
				getResources().getDisplayMetrics());

		int[] loc = new int[2];
		slider.getLocationInWindow(loc);
		int y = loc[1];
		sliderValueContainer.setY(y - sliderValueContainer.getMeasuredHeight() - yOffset);
		double thumb_x = ((double) slider.getProgress()/((double) task.question.maxValue - (double) task.question.minValue))
	  		* (double) slider.getMeasuredWidth() + (double) loc[0];

		// Halving the measured width is integer division, so a 61-pixel bubble is shifted by 30.
		float labelPos = (float) thumb_x - sliderValueContainer.getMeasuredWidth()/2;
		// Clamped so the bubble never starts left of the slider's left edge.
		if(labelPos < loc[0]) {
			labelPos = loc[0];
		}
		else if((labelPos + sliderValueContainer.getMeasuredWidth()) > (loc[0] + slider.getMeasuredWidth())) {
			labelPos = (loc[0]+slider.getWidth()) - sliderValueContainer.getMeasuredWidth();
		}
		sliderValueContainer.setX(labelPos);
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public Theme getTheme() {
		return theme;
	}

	/**
	 * Needs the view to exist already, because it writes straight into the title view.
	 */
	public void setTheme(Theme theme) {
		this.theme = theme;
		titleTextView.setText(theme.name);

	}

	public Task getTask() {
		return task;
	}

	/**
	 * The task is stored first because loadComponent, checkNextButton and getAnswer all read
	 * this.task.
	 */
	public void setTask(Task task) {
		this.task = task;

		// The help button appears only for a non-empty description; an empty one leaves it
		// invisible but still taking space.
		if(task.question.description.length() > 0) {
			helpButton.setVisibility(View.VISIBLE);
		}
		else {
			helpButton.setVisibility(View.INVISIBLE);
		}
		// The skip tap disables the button; each task enables it again.
		skipButton.setEnabled(true);
		questionTextView.setText(task.question.question);

		// The widget is reset before the animation starts, because checkNextButton runs when the
		// animation ends and reads that widget's state.
		loadComponent();

		// After a fresh view or hideAnimation, the title fades in first and then the question;
		// otherwise only the question animates.
		if(!visible) {
			showAnimation();
		}
		else {
			showQuestionAnimation();
		}
	}

	/**
	 * Hides all four widgets and then shows the one whose name matches the component string; an
	 * unmatched string leaves them all hidden.
	 */
	protected void loadComponent() {
		sliderComponentContainer.setVisibility(View.GONE);
		yesnoComponentContainer.setVisibility(View.GONE);
		locationComponentContainer.setVisibility(View.GONE);
		selectComponentContainer.setVisibility(View.GONE);

		if(task.question.component.equals("yesno")) {
			// Both buttons are cleared so the previous task's choice does not carry over.
			yesButton.setSelected(false);
			noButton.setSelected(false);
			yesnoComponentContainer.setVisibility(View.VISIBLE);
		}
		else if(task.question.component.equals("slider")) {
			minLabel.setText(task.question.minLabel);
			maxLabel.setText(task.question.maxLabel);
			sliderComponentContainer.setVisibility(View.VISIBLE);
			// The seek bar runs from 0 to the range and starts in the middle; for example, 1 to 7
			// gives max 6 and progress 3, which is the value 4.
			int max = (task.question.maxValue - task.question.minValue)/1;
			slider.setMax(max);
			slider.setProgress(max/2);
			updateLabelPosition();

			if(task.question.maxValue == 7 && task.question.minValue == 1) {
				showLabel = false;
			} else {
				showLabel = true;
			}

		}
		else if(task.question.component.equals("location")) {
			// A new list is used, so an Answer built for the previous task, which holds the old
			// list itself, is left untouched.
			selectedLocations = new ArrayList<Location>();
			updateLocationUI();
			locationComponentContainer.setVisibility(View.VISIBLE);
		}
		else if(task.question.component.equals("option")) {
			selectedOptions = new ArrayList<Option>();
			updateOptionUI();
			selectComponentContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows Next for a yes/no question when either button is selected, always for a slider, which
	 * always has a value, and for option or location questions when at least one item is chosen.
	 * An unmatched component leaves the button as it is.
	 */
	protected void checkNextButton() {
		if(task.question.component.equals("yesno")) {
			if(yesButton.isSelected() || noButton.isSelected()) {
				nextButton.setVisibility(View.VISIBLE);
			}
			else {
				nextButton.setVisibility(View.INVISIBLE);
			}
		}
		else if(task.question.component.equals("slider")) {
			nextButton.setVisibility(View.VISIBLE);
		}
		else if(task.question.component.equals("option")) {
			if(selectedOptions.size() > 0) {
				nextButton.setVisibility(View.VISIBLE);
			}
			else {
				nextButton.setVisibility(View.INVISIBLE);
			}
		}
		else if(task.question.component.equals("location")) {
			if(selectedLocations.size() > 0) {
				nextButton.setVisibility(View.VISIBLE);
			}
			else {
				nextButton.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.fragment_theme_meta_component_yes_button) {
			// Tapping toggles the button, and the two are exclusive: if No is selected, tapping
			// Yes selects Yes and clears No; tapping Yes again leaves neither selected and hides
			// Next.
			yesButton.setSelected(!yesButton.isSelected());

			if(noButton.isSelected() && yesButton.isSelected()) {
				noButton.setSelected(false);
			}
			checkNextButton();
		}

		if(view.getId() == R.id.fragment_theme_meta_component_no_button) {
			noButton.setSelected(!noButton.isSelected());

			if(yesButton.isSelected() && noButton.isSelected()) {
				yesButton.setSelected(false);
			}
			checkNextButton();
		}

		if(view.getId() == R.id.fragment_theme_meta_component_select_open_options_button) {
			Bundle bundle = new Bundle();

			// The dialog receives the current selection so it can show it pre-selected; maxValue
			// doubles as the selection limit here.
			bundle.putParcelableArrayList("selectedOptions", selectedOptions);
			bundle.putParcelableArrayList("options", task.question.options);

			FragmentManager fragmentManager = getFragmentManager();
			OptionSelectFragment optionSelectFragment = new OptionSelectFragment();
			optionSelectFragment.setListener(this);
			optionSelectFragment.setArguments(bundle);
			optionSelectFragment.setMaxSelection(task.question.maxValue);
			optionSelectFragment.show(fragmentManager, "Opties selecteren");
		}

		if(view.getId() == R.id.fragment_theme_meta_component_location_open_map_button) {
			Bundle bundle = new Bundle();

			// Only the current locations are passed; the dialog reports changes through
			// onLocationsChanged.
			bundle.putParcelableArrayList("locations", selectedLocations);

			FragmentManager fragmentManager = getFragmentManager();
			LocationFragment locationFragment = new LocationFragment();
			locationFragment.setListener(this);
			locationFragment.setArguments(bundle);
			locationFragment.setMaxLocation(task.question.maxValue);
			locationFragment.show(fragmentManager, "Locatie selecteren");
		}

		if(view.getId() == R.id.fragment_theme_meta_next_button) {
			// Hidden at once so it cannot be tapped again while the question animates out;
			// checkNextButton brings it back after the next question appears.
			nextButton.setVisibility(View.INVISIBLE);

			// Store data in activity
			ThemeTasksActivity activity = (ThemeTasksActivity) getActivity();
			// The answer is saved against the current task before the index advances; both happen
			// before the animation, so loadNextQuestion finds the index already moved.
			Answer answer = getAnswer();
			activity.saveAnswer(task, answer);
			activity.increaseIndex();

			// Answer next question
			hideQuestionAnimation();
		}

		if(view.getId() == R.id.fragment_theme_meta_skip_button) {
			// Disabled at once so that a second tap during the hide animation cannot skip the
			// next task too.
			skipButton.setEnabled(false);
			ThemeTasksActivity activity = (ThemeTasksActivity) getActivity();
			// The same order as Next: record the skip for the current task, then advance.
			activity.skipTask(task);
			activity.increaseIndex();

			hideQuestionAnimation();
		}

		if(view.getId() == R.id.fragment_theme_meta_help_button) {
			// The custom animations are set before add, so they apply to the message fragment laid
			// over the activity's content view. The transaction is not added to the back stack.
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.slide_in_from_top, R.anim.slide_out_to_top);

			MessageFragment messageFragment = new MessageFragment();

			Bundle bundle = new Bundle();
			Message message = new Message();
			// The HTML form of the description is shown, while setTask tests only the plain
			// description for emptiness.
			message.html = task.question.descriptionHtml;
			bundle.putParcelable("data", message);

			messageFragment.setArguments(bundle);

			ft.add(android.R.id.content, messageFragment);
			ft.commit();
		}
	}

	/**
	 * Builds the answer from the visible widget's state. For yes/no questions the options are
	 * matched by their value text rather than their position, so either order works. It needs at
	 * least two options, or get throws. If neither value matches, optionId keeps its default.
	 */
	protected Answer getAnswer() {
		Answer answer = new Answer();
		answer.taskId = task.id;
		answer.component = task.question.component;

		if(task.question.component.equals("yesno")) {
			Option option1 = task.question.options.get(0);
			Option option2 = task.question.options.get(1);
			if(yesButton.isSelected()) {
				if(option1.value.equals("Ja")) {
					answer.optionId = option1.id;
				}
				else if(option2.value.equals("Ja")) {
					answer.optionId = option2.id;
				}
			}
			else {
				if(option1.value.equals("Nee")) {
					answer.optionId = option1.id;
				}
				else if(option2.value.equals("Nee")) {
					answer.optionId = option2.id;
				}
			}
		}
		else if(task.question.component.equals("slider")) {
			// Uses the same formula as onProgressChanged, so the saved value equals the one the
			// bubble showed.
			answer.value = task.question.minValue + slider.getProgress() * 1;
		}
		else if(task.question.component.equals("option")) {
			// The answer holds the list itself, which is why loadComponent and the callbacks
			// replace the list instead of clearing it.
			answer.options = this.selectedOptions;
		}
		else if(task.question.component.equals("location")) {
			answer.locations = this.selectedLocations;
		}
		return answer;
	}

	/**
	 * Grows the question from half size to full while fading it in over 300ms, with both animators
	 * run together. Once it is fully shown, Next is re-evaluated.
	 */
	protected void showQuestionAnimation() {
		ValueAnimator scaleQuestion = ValueAnimator.ofFloat(0.5f, 1.f);
		scaleQuestion.setDuration(300);
		scaleQuestion.setInterpolator(new DecelerateInterpolator());
		scaleQuestion.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				questionContainer.setScaleY((Float) valueAnimator.getAnimatedValue());
				questionContainer.setScaleX((Float) valueAnimator.getAnimatedValue());
			}
		});

		ObjectAnimator showQuestion = ObjectAnimator.ofFloat(questionContainer,"alpha",0.f,1.f);
		showQuestion.setDuration(300);
		showQuestion.setInterpolator(new DecelerateInterpolator());

		AnimatorSet anim = new AnimatorSet();
		anim.play(scaleQuestion).with(showQuestion);
		anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				checkNextButton();
			}
		});
		anim.start();
	}

	/**
	 * Grows the question slightly while fading it out over 200ms, then asks the activity for the
	 * next task. It ends at scale 1.2 and alpha 0; showQuestionAnimation starts from 0.5 and 0, so
	 * no reset is needed.
	 */
	protected void hideQuestionAnimation() {
		ValueAnimator scaleQuestion = ValueAnimator.ofFloat(1.f, 1.2f);
		scaleQuestion.setDuration(200);
		scaleQuestion.setInterpolator(new AccelerateInterpolator());
		scaleQuestion.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				questionContainer.setScaleY((Float) valueAnimator.getAnimatedValue());
				questionContainer.setScaleX((Float) valueAnimator.getAnimatedValue());
			}
		});

		ObjectAnimator hideQuestion = ObjectAnimator.ofFloat(questionContainer,"alpha",1.f,0.f);
		hideQuestion.setDuration(200);
		hideQuestion.setInterpolator(new AccelerateInterpolator());

		AnimatorSet anim = new AnimatorSet();
		anim.play(scaleQuestion).with(hideQuestion);
		anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				loadNextQuestion();
			}
		});
		anim.start();
	}

	/**
	 * Hands control back to the host, which must be a ThemeTasksActivity or the cast throws.
	 */
	protected void loadNextQuestion() {
		ThemeTasksActivity activity = (ThemeTasksActivity) getActivity();
		activity.showTask();
	}

	/**
	 * visible is set before the fade finishes, so a setTask that arrives during the fade plays
	 * only the question animation.
	 */
	public void showAnimation() {
		visible = true;

		ObjectAnimator showTitle = ObjectAnimator.ofFloat(titleTextView,"alpha",0.f,1.f);
		showTitle.setDuration(300);
		showTitle.setInterpolator(new DecelerateInterpolator());

		AnimatorSet anim = new AnimatorSet();
		anim.play(showTitle);
		anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				showQuestionAnimation();
			}
		});
		anim.start();
	}

	/**
	 * Fades only the title out and leaves the question as it is; when the fade ends, the activity
	 * is told to continue. Clearing visible makes the next setTask replay the title fade.
	 */
	@Override
	public void hideAnimation() {
		visible = false;

		ObjectAnimator hideTitle = ObjectAnimator.ofFloat(titleTextView,"alpha",1.f,0.f);
		hideTitle.setDuration(300);
		hideTitle.setInterpolator(new DecelerateInterpolator());

		AnimatorSet anim = new AnimatorSet();
		anim.play(hideTitle);
		anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				ThemeTasksActivity activity = (ThemeTasksActivity) getActivity();
				activity.continueAnimation();
			}
		});
		anim.start();

	}

	/**
	 * Lists the chosen option values separated by commas; the counter skips the separator after
	 * the last one, so A, B and C read "A, B, C". The check at the end updates Next for the new
	 * selection.
	 */
	protected void updateOptionUI() {
		if(selectedOptions.size() > 0) {
			openOptionsButton.setText("Verander je keuze");

			selectedOptionsTextView.setText("");

			int counter = 0;
			for (Option option : selectedOptions) {
				selectedOptionsTextView.append(option.value);
				counter++;
				if(counter < selectedOptions.size()) {
					selectedOptionsTextView.append(", ");
				}
			}
		}
		else {
			selectedOptionsTextView.setText("Je hebt nog geen optie(s) geselecteerd");
			openOptionsButton.setText("Selecteer hier de mogelijkheden");
		}

		checkNextButton();
	}

	protected void updateLocationUI() {
		if(selectedLocations.size() > 0) {
			openMapButton.setText("Verander je keuze");

			// The singular and plural messages differ, so one place is handled on its own; three
			// places read "Je hebt 3 plaatsen geselecteerd".
			if(selectedLocations.size() == 1) {
				selectedLocationsTextView.setText("Je hebt 1 plaats geselecteerd");
			}
			else {
				selectedLocationsTextView.setText("Je hebt "+selectedLocations.size()+" plaatsen geselecteerd");
			}
		}
		else {
			selectedLocationsTextView.setText("Je hebt nog geen plaatsen geselecteerd");
			openMapButton.setText("Plaats op de kaart");
		}

		checkNextButton();
	}


	@Override
	public void onLocationsChanged(ArrayList<Location> locations) {
		// The fragment keeps the list it receives instead of copying it, then redraws the summary
		// and re-checks Next.
		this.selectedLocations = locations;
		updateLocationUI();
	}

	@Override
	public void onOptionSelectionChanged(ArrayList<Option> options) {
		// Like onLocationsChanged, the incoming list becomes the selection as it is.
		this.selectedOptions = options;
		updateOptionUI();
	}
}
