/*
 * Shows one listening task at a time: the user plays a recording, then answers its question with a
 * yes/no pair, a slider or a map-based location pick, and the answer goes to the hosting
 * ThemeTasksActivity. The activity calls setTheme and setTask once the view exists. setTask fills
 * in the question, picks the answer widget in loadComponent and starts either the full entry
 * animation or only the question animation. Playback runs through AudioHelper, whose callbacks
 * move the player up and reveal the question, while a Runnable that reposts itself feeds the
 * progress view. The running and visible flags and the selected locations list are state shared by
 * these paths, and checkNextButton decides when the next button may appear.
 */
package nl.obleza.sprekendnederland.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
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
import nl.obleza.sprekendnederland.model.Option;
import nl.obleza.sprekendnederland.model.Task;
import nl.obleza.sprekendnederland.model.Theme;
import nl.obleza.sprekendnederland.util.audio.AudioHelper;
import nl.obleza.sprekendnederland.util.audio.IAudioEvent;
import nl.obleza.sprekendnederland.view.recordprogressview.ProgressView;
import nl.obleza.sprekendnederland.view.textview.CourgetteTextView;
import nl.obleza.sprekendnederland.view.textview.LatoLightTextView;

/**
 * Acts as its own click, seek bar, location and audio listener, so every event lands in methods of
 * this one instance.
 */
public class TaskQuestionFragment extends TaskBaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, LocationFragmentListener, IAudioEvent {
    public static final int OPTION_FRAGMENT = 1;
    public static final int MAP_FRAGMENT = 2;
    private static final String TAG = TaskQuestionFragment.class.getName();
    private RelativeLayout playbackContainer;
    private RelativeLayout helpContainer;
    private RelativeLayout sliderComponentContainer, yesnoComponentContainer, locationComponentContainer;
    private LinearLayout questionContainer;

    private LatoLightTextView listenAndJudgeTextView;
    private LatoLightTextView listenTextView;
    private LatoLightTextView playStatusTextView;
    private LatoLightTextView questionTextView;
    private CourgetteTextView titleTextView;
    /**
     * Y of the playback container before it slides up to the listen text; animatePlayBackContainer
     * saves it and hideAnimation restores it.
     */
    private float centerPositionPlayBack;
    private Task task;
    private Theme theme;
    private ProgressView playProgressView;
    private Button playButton, inappropriateButton, nextButton;
    private AudioHelper audioHelper;
    /**
     * Whether the floating value label shows while the slider is dragged; loadComponent sets it
     * for each slider task.
     */
    private Boolean showLabel = false;
    private RelativeLayout sliderValueContainer;
    private TextView sliderValueTextView;
    private SeekBar slider;
    private LatoLightTextView minLabel, maxLabel;
    private Button yesButton, noButton, openMapButton;
    private TextView selectedLocationsTextView;
    /**
     * Locations chosen on the map for a location question; loadComponent replaces it with an empty
     * list for each task, and onLocationsChanged replaces it with the map's result.
     */
    private ArrayList<Location> selectedLocations = new ArrayList<Location>();

    /**
     * True from a play tap until playback is stopped or finishes; the progress Runnable checks it
     * to end its loop.
     */
    private boolean running = false;
    /**
     * True from the entry animation until hideAnimation; setTask uses it to choose between the
     * full entry animation and only the question animation.
     */
    private boolean visible = false;


    /**
     * Polls the audio progress about every 10 ms through the progress view's message queue. It
     * posts itself again before updating, and stops rescheduling once running is cleared or
     * AudioHelper no longer reports playing, so a stop or finish ends the loop within one tick.
     */
    private Runnable runnableProgressUpdate = new Runnable() {
        @Override
        public void run() {
            if (!running || !audioHelper.isPlaying()) {
                return;
            }
            playProgressView.postDelayed(runnableProgressUpdate, 10);
            updateProgress();
        }
    };

    public static TaskQuestionFragment newInstance() {
        TaskQuestionFragment fragment = new TaskQuestionFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Every field found below belongs to this view; setTheme and setTask write to these
        // fields, so neither may be called before this method has run.
        View view = inflater.inflate(R.layout.fragment_theme_question, container, false);

        titleTextView = (CourgetteTextView) view.findViewById(R.id.fragment_theme_question_title);
        listenAndJudgeTextView = (LatoLightTextView) view.findViewById(R.id.fragment_theme_question_listen_judge_textview);
        playbackContainer = (RelativeLayout) view.findViewById(R.id.fragment_theme_question_playback_container);
        playProgressView = (ProgressView) view.findViewById(R.id.fragment_theme_question_play_progressbar);
        playButton = (Button) view.findViewById(R.id.fragment_theme_question_play_button);
        inappropriateButton = (Button) view.findViewById(R.id.fragment_theme_question_inappropriate_button);
        playStatusTextView = (LatoLightTextView) view.findViewById(R.id.fragment_theme_question_status_textview);
        listenTextView = (LatoLightTextView) view.findViewById(R.id.fragment_theme_question_listen_textView);
        helpContainer = (RelativeLayout) view.findViewById(R.id.fragment_theme_question_help_container);
        questionContainer = (LinearLayout) view.findViewById(R.id.fragment_theme_question_question_container);
        questionTextView = (LatoLightTextView) view.findViewById(R.id.fragment_theme_question_question_textview);

        playButton.setOnClickListener(this);
        inappropriateButton.setOnClickListener(this);

        nextButton = (Button) view.findViewById(R.id.fragment_theme_question_next_button);
        nextButton.setOnClickListener(this);
        nextButton.setVisibility(View.INVISIBLE);


        sliderComponentContainer = (RelativeLayout) view.findViewById(R.id.fragment_theme_question_component_slider_container);
        yesnoComponentContainer = (RelativeLayout) view.findViewById(R.id.fragment_theme_question_component_yesno_container);
        locationComponentContainer = (RelativeLayout) view.findViewById(R.id.fragment_theme_question_component_location_container);

        slider = (SeekBar) view.findViewById(R.id.fragment_theme_question_component_slider_seekbar);
        slider.setOnSeekBarChangeListener(this);
        minLabel = (LatoLightTextView) view.findViewById(R.id.fragment_theme_question_component_slider_min_label);
        maxLabel = (LatoLightTextView) view.findViewById(R.id.fragment_theme_question_component_slider_max_label);

        sliderValueContainer = (RelativeLayout) view.findViewById(R.id.fragment_theme_question_component_slider_value_container);
        sliderValueTextView = (TextView) view.findViewById(R.id.fragment_theme_question_component_slider_value_textview);

        yesButton = (Button) view.findViewById(R.id.fragment_theme_question_component_yes_button);
        yesButton.setOnClickListener(this);

        noButton = (Button) view.findViewById(R.id.fragment_theme_question_component_no_button);
        noButton.setOnClickListener(this);

        selectedLocationsTextView = (TextView) view.findViewById(R.id.fragment_theme_question_component_location_selected_textview);
        openMapButton = (Button) view.findViewById(R.id.fragment_theme_question_component_location_open_map_button);
        openMapButton.setOnClickListener(this);


        // Header, player and help start fully transparent so showAnimation can fade them in; the
        // question box also starts at half size, matching the 0.5 start of showQuestionAnimation.
        titleTextView.setAlpha(0);
        listenAndJudgeTextView.setAlpha(0);
        listenTextView.setAlpha(0);
        helpContainer.setAlpha(0);

        playbackContainer.setAlpha(0);
        questionContainer.setAlpha(0);
        questionContainer.setScaleY(0.5f);
        questionContainer.setScaleX(0.5f);


        // The fragment passes itself as the IAudioEvent, so the helper can call back
        // onFinishedPreparing and onFinishedPlaying here.
        audioHelper = new AudioHelper(this);
        return view;
    }


    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The label hides whenever dragging ends, whatever showLabel says.
        sliderValueContainer.setVisibility(View.GONE);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The position is updated before the label becomes visible, so it does not first appear at
        // an old place.
        updateLabelPosition();
        if (showLabel) {
            sliderValueContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Seek bar progress runs from 0 to maxValue minus minValue, so adding minValue gives the
        // shown value; with minValue 1 and progress 3 the label reads 4. fromUser is ignored, so
        // the text also follows programmatic changes such as the midpoint set in loadComponent.
        double value = task.question.minValue + (progress * 1);
        sliderValueTextView.setText("" + (int) value);


        updateLabelPosition();
    }

    /**
     * Places the floating value label above the slider thumb in window coordinates. Its bottom
     * sits 20 dp above the slider's top, and it is centred on the thumb, then clamped so it stays
     * within the slider's horizontal span.
     */
    protected void updateLabelPosition() {
        float yOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());

        int[] loc = new int[2];
        slider.getLocationInWindow(loc);

        int y = loc[1];


        sliderValueContainer.setY(y - sliderValueContainer.getMeasuredHeight() - yOffset);


        // Thumb x is the progress fraction of the range times the slider width, plus the slider's
        // left edge; progress 50 in a 0 to 100 range, on a 600 px slider at x 40, gives 340.
        double thumb_x = ((double) slider.getProgress() / (task.question.maxValue
                - task.question.minValue)) * slider.getMeasuredWidth()
                + loc[0];

        // Centres the label on the thumb: an 80 px label with the thumb at 340 starts at 300.
        float labelPos = (float)thumb_x - (sliderValueContainer.getMeasuredWidth()/2);

        // Near either end a centred label would stick out, so it is pinned flush to the slider's
        // left or right edge.
        if (labelPos < (loc[0])) { //left boundary
            labelPos = loc[0];
        } else if ((labelPos + sliderValueContainer.getMeasuredWidth()) > loc[0] + slider.getMeasuredWidth()) { //right boundary
            labelPos = loc[0] + slider.getWidth() - sliderValueContainer.getMeasuredWidth();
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

    @Override
    public void onDestroy() {
        // A playback still running ends with the screen.
        audioHelper.stop();
        super.onDestroy();
    }

    public Theme getTheme() {
        return theme;
    }

    /**
     * Needs the view to exist, since the title text view is written directly.
     */
    public void setTheme(Theme theme) {
        this.theme = theme;
        titleTextView.setText(theme.name);
    }

    public Task getTask() {
        return task;
    }

    /**
     * The activity calls this for each new task, and the view must already exist. The question
     * text and widget are set before any animation starts, so they are in place when the question
     * fades in.
     */
    public void setTask(Task task) {
        this.task = task;

        questionTextView.setText(task.question.question);
        loadComponent();


        // On the first task after the view appears, or after hideAnimation, the whole screen fades
        // in and the question waits for playback to be prepared; otherwise the player is already
        // in place and only the question box animates in.
        if (!visible) {
            showAnimation();
        } else {
            showQuestionAnimation();
        }
    }

    /**
     * Hides all three answer widgets, then shows and resets only the one named by the question's
     * component; a component that matches none of the three leaves all of them hidden.
     */
    protected void loadComponent() {
        sliderComponentContainer.setVisibility(View.GONE);
        yesnoComponentContainer.setVisibility(View.GONE);
        locationComponentContainer.setVisibility(View.GONE);

        if (task.question.component.equals("yesno")) {
            yesButton.setSelected(false);
            noButton.setSelected(false);
            yesnoComponentContainer.setVisibility(View.VISIBLE);
        } else if (task.question.component.equals("slider")) {
            minLabel.setText(task.question.minLabel);
            maxLabel.setText(task.question.maxLabel);

            sliderComponentContainer.setVisibility(View.VISIBLE);
            // The slider range is the span from min to max in steps of one, and the thumb starts
            // at the midpoint by integer division: for 1 to 7 the max is 6 and the progress 3,
            // which onProgressChanged shows as 4.
            int max = (task.question.maxValue - task.question.minValue)/1;
            slider.setMax(max);
            slider.setProgress(max/2); //default is in the middle
            updateLabelPosition();

            if (task.question.maxValue == 7 && task.question.minValue == 1) {
                // for this value we don't show the label while the user is sliding
                showLabel = false;
            } else {
                showLabel = true;
            }
        } else if (task.question.component.equals("location")) {
            // A new empty list rather than clearing the old one, so a list already stored in a
            // saved Answer keeps its entries.
            selectedLocations = new ArrayList<Location>();
            updateLocationUI();
            locationComponentContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the next button only when the current widget holds an answer: one yes/no button
     * selected, or at least one location. A slider always has a value, so the button is always
     * shown for it, and any other component leaves the button as it is.
     */
    protected void checkNextButton() {
        if (task.question.component.equals("yesno")) {
            if (!yesButton.isSelected() && !noButton.isSelected()) {
                nextButton.setVisibility(View.INVISIBLE);
            } else {
                nextButton.setVisibility(View.VISIBLE);
            }
        } else if (task.question.component.equals("slider")) {
            updateLabelPosition();
            nextButton.setVisibility(View.VISIBLE);
        } else if (task.question.component.equals("location")) {

            if (selectedLocations.size() > 0) {
                nextButton.setVisibility(View.VISIBLE);
            } else {
                nextButton.setVisibility(View.INVISIBLE);
            }

        }
    }
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fragment_theme_question_play_button) { // play / stop the playback
            // The play button's selected state serves as the play/stop toggle: selected means a
            // playback was requested.
            playButton.setSelected(!playButton.isSelected());
            if (playButton.isSelected()) {
                // The status stays on loading until onFinishedPreparing changes it; running is set
                // before the first post so that the Runnable's first check passes that flag.
                playStatusTextView.setText("Laden");
                playProgressView.show();
                audioHelper.playWithUrl("https://audio.example/recordings/" + task.recording.file);
                running = true;
                playProgressView.post(runnableProgressUpdate);
            } else {
                // Clearing running first ends the progress loop at its next tick, before the
                // helper is stopped and the bar reset.
                running = false;
                audioHelper.stop();
                playStatusTextView.setText("Afspelen");
                playProgressView.resetProgress();
            }
        }

        if (view.getId() == R.id.fragment_theme_question_inappropriate_button) { // report as inappropriate
            // Asks for confirmation; only the positive button reports the recording.
            AlertDialog.Builder inappropriateAlert = new AlertDialog.Builder(getActivity());
            inappropriateAlert.setTitle("Als ongepast melden.");
            inappropriateAlert.setMessage("Weet u zeker dat u dit fragment als ongepast wilt melden?");
            inappropriateAlert.setCancelable(true);

            inappropriateAlert.setPositiveButton("Ja",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // Passing true fades the question out without loading the next task
                            // here, leaving what follows to reportInappropriateRecording in the
                            // activity.
                            hideQuestionAnimation(true);
                            ThemeTasksActivity activity = (ThemeTasksActivity) getActivity();
                            activity.reportInappropriateRecording(task);
                            dialog.cancel();
                        }
                    });

            inappropriateAlert.setNegativeButton("Nee",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = inappropriateAlert.create();
            alert.show();
        }

        if (view.getId() == R.id.fragment_theme_question_component_yes_button) {
            // Each tap flips the tapped button and sets the other to its opposite, so from the
            // first tap on exactly one is selected; tapping yes twice leaves only no selected.
            yesButton.setSelected(!yesButton.isSelected());
            noButton.setSelected(!yesButton.isSelected());
            checkNextButton();
        }

        if (view.getId() == R.id.fragment_theme_question_component_no_button) {
            noButton.setSelected(!noButton.isSelected());
            yesButton.setSelected(!noButton.isSelected());
            checkNextButton();
        }

        if (view.getId() == R.id.fragment_theme_question_component_location_open_map_button) {
            // The current choice goes to the map dialog under the "locations" key, with maxValue
            // passed to setMaxLocation; the dialog reports back through onLocationsChanged.
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("locations", selectedLocations);

            FragmentManager fragmentManager = getFragmentManager();
            LocationFragment locationFragment = new LocationFragment();
            locationFragment.setListener(this);
            locationFragment.setArguments(bundle);
            locationFragment.setMaxLocation(task.question.maxValue);
            locationFragment.show(fragmentManager, "Locatie selecteren");
        }

        if (view.getId() == R.id.fragment_theme_question_next_button) {
            // Hiding it at once keeps it from being tapped again while the question fades out.
            nextButton.setVisibility(View.INVISIBLE);
            // The playback ends with its task, and play starts the next one afresh.
            audioHelper.stop();
            // Resets the play button, status and bar the same way a finished playback does.
            onFinishedPlaying();
            ThemeTasksActivity activity = (ThemeTasksActivity) getActivity();

            // The answer is read from the widgets before hideQuestionAnimation leads to the next
            // task being loaded, which resets them.
            Answer answer = getAnswer();
            activity.saveAnswer(task, answer);
            activity.increaseIndex();
            hideQuestionAnimation();
        }

    }

    /**
     * Builds an Answer from the current task's widget. For yesno it needs at least two options and
     * maps the selected button to whichever of the first two options has the value "Ja" or "Nee";
     * if neither matches, optionId keeps its default. When yes is not selected the "Nee" branch is
     * taken.
     */
    protected Answer getAnswer() {

        Answer answer = new Answer();
        answer.taskId = task.id;
        answer.component = task.question.component;


        if (task.question.component.equals("yesno")) {
            Option option1 = task.question.options.get(0);
            Option option2 = task.question.options.get(1);

            if (yesButton.isSelected()) {
                if (option1.value.equals("Ja")) {
                    answer.optionId = option1.id;
                } else if (option2.value.equals("Ja")) {
                    answer.optionId = option2.id;
                }
            } else {
                if (option1.value.equals("Nee")) {
                    answer.optionId = option1.id;
                } else if (option2.value.equals("Nee")) {
                    answer.optionId = option2.id;
                }
            }
        } else if (task.question.component.equals("slider")) {
            // Same mapping as the label: minValue 1 with progress 3 stores 4.
            answer.value = task.question.minValue + (slider.getProgress() * 1);
        } else if (task.question.component.equals("option")) {
            // option answers carry no extra data here
        } else if (task.question.component.equals("location")) {
            // Stores the list object itself, not a copy.
            answer.locations = selectedLocations;
        }
        return answer;
    }

    @Override
    public void onFinishedPreparing() {
        // Preparation is done, so the button now stops playback; this call is what moves the
        // player up and then shows the question.
        playStatusTextView.setText("Stoppen");
        animatePlayBackContainer();
    }

    @Override
    public void onFinishedRecording() {

    }

    @Override
    public void onFinishedPlaying() {
        running = false;
        playProgressView.resetProgress();
        playStatusTextView.setText("Afspelen");
        playButton.setSelected(false);
    }

    /**
     * Slides the player from its centred position up to where the listen text sits, fades out that
     * text and the help, then reveals the question. When the player is already at that height
     * nothing runs, so the question is not animated again.
     */
    protected void animatePlayBackContainer() {

        if (playbackContainer.getY() != listenTextView.getY()) {
            // Saved so hideAnimation can put the player back in the centre for the next screen.
            centerPositionPlayBack = playbackContainer.getY();


            ObjectAnimator hideListenText = ObjectAnimator.ofFloat(listenTextView, "alpha", 1.0f, 0.0f);
            hideListenText.setDuration(300);
            hideListenText.setInterpolator(new DecelerateInterpolator());

            ObjectAnimator hideHelp = ObjectAnimator.ofFloat(helpContainer, "alpha", 1.0f, 0.0f);
            hideHelp.setDuration(300);
            hideHelp.setInterpolator(new DecelerateInterpolator());

            // A ValueAnimator with an update listener sets Y on every frame. The move lasts 700 ms
            // against 300 ms for the fades, and the set ends after the longest one.
            ValueAnimator movePlayback = ValueAnimator.ofFloat(playbackContainer.getY(), listenTextView.getY());
            movePlayback.setDuration(700);
            movePlayback.setInterpolator(new DecelerateInterpolator());
            movePlayback.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    playbackContainer.setY((float) valueAnimator.getAnimatedValue());
                }
            });


            AnimatorSet anim = new AnimatorSet();
            anim.play(hideListenText).with(hideHelp).with(movePlayback);
            anim.addListener(new AnimatorListenerAdapter() {
                                 @Override
                                 public void onAnimationEnd(Animator animation) {
                                     showQuestionAnimation();

                                 }
                             }
            );
            anim.start();
        }
    }

    /**
     * Fades in the title, judge label, listen text, player and help with start delays stepping by
     * 100 ms, so they appear one after another and the set ends after 700 ms. The question box is
     * not part of it.
     */
    public void showAnimation() {
        visible = true;
        ObjectAnimator showTitle = ObjectAnimator.ofFloat(titleTextView, "alpha", 0.0f, 1.0f);
        showTitle.setDuration(300);
        showTitle.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator showJudgeLabel = ObjectAnimator.ofFloat(listenAndJudgeTextView, "alpha", 0.0f, 1.0f);
        showJudgeLabel.setDuration(300);
        showJudgeLabel.setStartDelay(100);
        showJudgeLabel.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator showListenText = ObjectAnimator.ofFloat(listenTextView, "alpha", 0.0f, 1.0f);
        showListenText.setDuration(300);
        showListenText.setStartDelay(200);
        showListenText.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator showPlayback = ObjectAnimator.ofFloat(playbackContainer, "alpha", 0.0f, 1.0f);
        showPlayback.setDuration(300);
        showPlayback.setStartDelay(300);
        showPlayback.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator showHelp = ObjectAnimator.ofFloat(helpContainer, "alpha", 0.0f, 1.0f);
        showHelp.setDuration(300);
        showHelp.setStartDelay(400);
        showHelp.setInterpolator(new DecelerateInterpolator());


        AnimatorSet anim = new AnimatorSet();
        anim.play(showTitle).with(showJudgeLabel).with(showListenText).with(showPlayback).with(showHelp);
        anim.addListener(new AnimatorListenerAdapter() {
                             @Override
                             public void onAnimationEnd(Animator animation) {
                             }
                         }
        );
        anim.start();
    }

    @Override
    public void hideAnimation() {
        visible = false;
        audioHelper.stop();
        onFinishedPlaying();
        ObjectAnimator hidePlayback = ObjectAnimator.ofFloat(playbackContainer, "alpha", 1.0f, 0.0f);
        hidePlayback.setDuration(300);
        hidePlayback.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator hideJudgeLabel = ObjectAnimator.ofFloat(listenAndJudgeTextView, "alpha", 1.0f, 0.0f);
        hideJudgeLabel.setDuration(300);
        hideJudgeLabel.setStartDelay(200);
        hideJudgeLabel.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator hideTitle = ObjectAnimator.ofFloat(titleTextView, "alpha", 1.0f, 0.0f);
        hideTitle.setDuration(300);
        hideTitle.setStartDelay(400);
        hideTitle.setInterpolator(new DecelerateInterpolator());

        AnimatorSet anim = new AnimatorSet();
        anim.play(hidePlayback).with(hideJudgeLabel).with(hideTitle);
        anim.addListener(new AnimatorListenerAdapter() {
                             @Override
                             public void onAnimationEnd(Animator animation) {
                                 playbackContainer.setY(centerPositionPlayBack);

                                 ThemeTasksActivity activity = (ThemeTasksActivity) getActivity();
                                 activity.continueAnimation();
                             }
                         }
        );
        anim.start();
    }

    /**
     * Grows the question box from half size to full and fades it in over 300 ms. Both animators
     * give explicit start values, so this works the same after hideQuestionAnimation has left the
     * box at 1.2 scale and transparent. The next button is checked only once the box is fully
     * shown.
     */
    protected void showQuestionAnimation() {

        ValueAnimator scaleQuestion = ValueAnimator.ofFloat(0.5f, 1);
        scaleQuestion.setDuration(300);
        scaleQuestion.setInterpolator(new DecelerateInterpolator());
        scaleQuestion.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                questionContainer.setScaleY((float) valueAnimator.getAnimatedValue());
                questionContainer.setScaleX((float) valueAnimator.getAnimatedValue());
            }
        });

        ObjectAnimator showQuestion = ObjectAnimator.ofFloat(questionContainer, "alpha", 0.0f, 1.0f);
        showQuestion.setDuration(300);
        showQuestion.setInterpolator(new DecelerateInterpolator());

        AnimatorSet anim = new AnimatorSet();
        anim.play(scaleQuestion).with(showQuestion); // play both animations at the same time
        anim.addListener(new AnimatorListenerAdapter() {
                             @Override
                             public void onAnimationEnd(Animator animation) {

                                 checkNextButton();
                             }
                         }
        );
        anim.start();
    }

    protected void hideQuestionAnimation() {
        hideQuestionAnimation(false);
    }


    /**
     * Grows the question box slightly, to 1.2, while fading it out over 200 ms. With
     * skipLoadingQuestion false it then asks the activity for the next task; with true it only
     * hides the box.
     */
    protected void hideQuestionAnimation(final Boolean skipLoadingQuestion) {

        ValueAnimator scaleQuestion = ValueAnimator.ofFloat(1, 1.2f);
        scaleQuestion.setDuration(200);
        scaleQuestion.setInterpolator(new AccelerateInterpolator());
        scaleQuestion.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                questionContainer.setScaleY((float) valueAnimator.getAnimatedValue());
                questionContainer.setScaleX((float) valueAnimator.getAnimatedValue());
            }
        });


        ObjectAnimator hideQuestion = ObjectAnimator.ofFloat(questionContainer, "alpha", 1.0f, 0.0f);
        hideQuestion.setDuration(200);
        hideQuestion.setInterpolator(new AccelerateInterpolator());

        AnimatorSet anim = new AnimatorSet();
        anim.play(scaleQuestion).with(hideQuestion); // play both animations at the same time
        anim.addListener(new AnimatorListenerAdapter() {
                             @Override
                             public void onAnimationEnd(Animator animation) {

                                 if (!skipLoadingQuestion) {
                                     loadNextQuestion();
                                 }
                             }
                         }
        );
        anim.start();
    }



    protected void loadNextQuestion() {
        ThemeTasksActivity activity = (ThemeTasksActivity) getActivity();
        activity.showTask();
    }

    private void updateProgress() {

        // Reads the helper's current progress and passes it unchanged to the progress view.
        float progress = audioHelper.getProgress();
        playProgressView.setProgress(progress);
    }


    /**
     * The button and status text follow the list size: with one place the singular sentence is
     * used, with three it reads "Je hebt 3 plaatsen geselecteerd", and an empty list asks the user
     * to place one. The next button is rechecked last so it matches the new count.
     */
    protected void updateLocationUI() {

        if (selectedLocations.size() > 0) {
            openMapButton.setText("Verander je keuze");

            if (selectedLocations.size() == 1) {
                selectedLocationsTextView.setText("Je hebt 1 plaats geselecteerd");
            } else {
                selectedLocationsTextView.setText("Je hebt " + selectedLocations.size() +  " plaatsen geselecteerd");
            }

        } else {
            selectedLocationsTextView.setText("Je hebt nog geen plaatsen geselecteerd");
            openMapButton.setText("Plaats op de kaart");
        }


        checkNextButton();
    }

    @Override
    public void onLocationsChanged(ArrayList<Location> locations) {
        // Takes the list returned by the map dialog in place of the current one, then refreshes
        // the text and the next button.
        selectedLocations = locations;
        updateLocationUI();
    }
}
