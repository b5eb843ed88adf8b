/*
 * Runs one recording task screen: the task's texts are shown according to the type of its first
 * text, the user records an answer, then may play it back, undo it or move on. The host activity
 * fills the screen through setTheme and setTask, and the screen calls back into that activity to
 * save the recording, advance its index, show the next task or continue its own exit animation.
 * Recording and playback go through an AudioHelper created in onCreateView, which reports back
 * through the IAudioEvent callbacks. The running and visible flags and the word counter are shared
 * by click handling, timers and animations, and setTheme and setTask touch views, so the view must
 * be inflated before either is called.
 */
package nl.obleza.sprekendnederland.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

import nl.obleza.sprekendnederland.R;
import nl.obleza.sprekendnederland.activity.app.theme.ThemeTasksActivity;
import nl.obleza.sprekendnederland.model.Task;
import nl.obleza.sprekendnederland.model.Theme;
import nl.obleza.sprekendnederland.util.audio.AudioHelper;
import nl.obleza.sprekendnederland.util.audio.IAudioEvent;
import nl.obleza.sprekendnederland.util.image.DownloadImageTask;
import nl.obleza.sprekendnederland.view.recordprogressview.ProgressView;
import nl.obleza.sprekendnederland.view.textview.CourgetteTextView;
import nl.obleza.sprekendnederland.view.textview.LatoLightTextView;

/**
 * Acts as the click listener for all four buttons and as the audio event listener, so every user
 * and audio event arrives in this one instance.
 */
public class TaskRecordingFragment extends TaskBaseFragment implements View.OnClickListener, IAudioEvent {

    private static final String TAG = TaskRecordingFragment.class.getName();
    /**
     * Compared against the type of a task's first text; they pick the prompt in loadTexts and the
     * extra behaviour in checkTask.
     */
    public static final String SENTENCE = "sentence";
    public static final String WORDS = "words";
    public static final String DESCRIBE = "describe";
    public static final String SPEECH = "speech";
    /**
     * True only while a playback started from the play button is being tracked;
     * runnableProgressUpdate stops rescheduling itself once it is false.
     */
    private boolean running = false;
    /**
     * Records whether the entrance animation has run: setTask plays the full showAnimation when
     * false and only the question animation when true, and hideAnimation clears it again.
     */
    private boolean visible = false;

    private AudioHelper audioHelper;
    private Theme theme;
    private Task task;

    private CourgetteTextView titleTextView;

    private LinearLayout questionContainer;

    private RelativeLayout recordButtonContainer;
    private RelativeLayout playButtonContainer;
    private RelativeLayout undoButtonContainer;
    private RelativeLayout nextButtonContainer;

    private Button recordButton;
    private Button playButton;

    private Button undoButton;
    private Button nextButton;

    private ProgressView recordProgressView;
    private ProgressView progressView;

    private RelativeLayout playContainer;

    private LatoLightTextView assignmentTextView;
    private TextView recordingTextView;
    private ImageView recordingImageView;

    /**
     * Type of the current task's first text, set by loadTexts and read again when recording starts
     * and when the question is hidden.
     */
    private String currentTextType;

    /**
     * Index into task.texts of the word now on screen during a words task; reset to 0 by
     * startWordsAnimation.
     */
    private int wordCounter;

    /**
     * Carries the word timer; removing its callbacks in onDestroy cancels a pending step.
     */
    private Handler wordTimerHandler = new Handler();

    /**
     * Advances a words task every 2000 ms: while a later text exists it shows it and reschedules
     * itself, and on the last one it ends the recording and re-enables the record button. With
     * five texts, word 0 appears at start, words 1 to 4 at 2, 4, 6 and 8 seconds, and the
     * recording stops at 10 seconds.
     */
    Runnable wordTimerRunnable = new Runnable() {

        public void run() {
            if (wordCounter < task.texts.size() - 1) {
                wordCounter++;
                showWord();
                wordTimerHandler.postDelayed(this, 2000);
            } else {
                recordingTextView.setText("Klaar met het inspreken van de vijf woorden.");
                recordButton.setEnabled(true);
                audioHelper.stopRecording();
                wordTimerHandler.removeCallbacks(wordTimerRunnable);
            }
        }
    };

    /**
     * Updates the playback bar about every 10 ms while running is true and the helper reports
     * playing; once either is false it stops rescheduling, so a later press of play must post it
     * again.
     */
    private Runnable runnableProgressUpdate = new Runnable() {
        public void run() {
            if (running) {
                if (audioHelper.isPlaying()) {
                    progressView.postDelayed(runnableProgressUpdate, 10);
                    updateProgress();
                }
            }
        }
    };

    /**
     * Creates a bare fragment; the theme and task arrive later through the setters rather than
     * through arguments.
     */
    public static TaskRecordingFragment newInstance() {
        TaskRecordingFragment fragment = new TaskRecordingFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, which the fragment framework does itself.
        View view = inflater.inflate(R.layout.fragment_theme_record, container, false);

        titleTextView = (CourgetteTextView) view.findViewById(R.id.fragment_theme_record_title);

        questionContainer = (LinearLayout) view.findViewById(R.id.fragment_theme_record_question_container);

        recordButtonContainer = (RelativeLayout) view.findViewById(R.id.fragment_theme_record_record_button_container);

        playContainer = (RelativeLayout) view.findViewById(R.id.fragment_theme_record_play_container);
        playButtonContainer = (RelativeLayout) view.findViewById(R.id.fragment_theme_record_play_button_container);

        recordButton = (Button) view.findViewById(R.id.fragment_theme_record_record_button);
        recordButton.setOnClickListener(this);

        recordProgressView = (ProgressView) view.findViewById(R.id.fragment_theme_record_record_progressbar);

        undoButtonContainer = (RelativeLayout) view.findViewById(R.id.fragment_theme_record_undo_button_container);
        undoButton = (Button) view.findViewById(R.id.fragment_theme_record_undo_button);
        undoButton.setOnClickListener(this);

        nextButtonContainer = (RelativeLayout) view.findViewById(R.id.fragment_theme_record_next_button_container);
        nextButton = (Button) view.findViewById(R.id.fragment_theme_record_next_button);
        nextButton.setOnClickListener(this);

        playButton = (Button) view.findViewById(R.id.fragment_theme_record_play_button);
        playButton.setOnClickListener(this);

        progressView = (ProgressView) view.findViewById(R.id.fragment_theme_record_play_progressbar);

        assignmentTextView = (LatoLightTextView) view.findViewById(R.id.fragment_theme_record_assignment_textview);
        recordingTextView = (TextView) view.findViewById(R.id.fragment_theme_record_textview);
        recordingImageView = (ImageView) view.findViewById(R.id.fragment_theme_record_imageview);

        // Starting state for the entrance: title and question transparent, question at half size
        // and the three button groups at zero scale, the values showAnimation and
        // showPlayContainerAnimation grow them from.
        titleTextView.setAlpha(0.0f);

        questionContainer.setAlpha(0.0f);
        questionContainer.setScaleY(0.5f);
        questionContainer.setScaleX(0.5f);

        recordButtonContainer.setScaleY(0.0f);
        recordButtonContainer.setScaleX(0.0f);

        undoButtonContainer.setScaleX(0.0f);
        undoButtonContainer.setScaleY(0.0f);

        nextButtonContainer.setScaleX(0.0f);
        nextButtonContainer.setScaleY(0.0f);
        // A new helper is made with each view, with this fragment as its listener for recording
        // and playback events.
        audioHelper = new AudioHelper(this);
        return view;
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
        // A recording, its word timer or a playback still running end with the screen.
        wordTimerHandler.removeCallbacks(wordTimerRunnable);
        audioHelper.stopRecording();
        audioHelper.stop();
        super.onDestroy();
    }

    public Theme getTheme() {
        return theme;
    }

    /**
     * Writes the theme name straight into the title, so it works only after onCreateView.
     */
    public void setTheme(Theme theme) {
        this.theme = theme;
        titleTextView.setText(theme.name);
    }

    public Task getTask() {
        return task;
    }

    /**
     * Loads the new task's prompts first, then animates the whole screen on first show or only the
     * question when the screen is already visible.
     */
    public void setTask(Task task) {
        this.task = task;
        loadTexts();
        if (!visible) {
            showAnimation();
        } else {
            showQuestionAnimation();
        }
    }

    /**
     * Resets the text and image area for the first text and picks the prompt by its type; an
     * unknown type leaves the previous prompt text in place. For a describe task the first text
     * names the image, which is downloaded now into the hidden image view so it can appear when
     * recording starts, after the old bitmap is cleared. Undo also calls this to restore the
     * pre-recording state. Fails if task.texts is empty.
     */
    protected void loadTexts() {
        currentTextType = task.texts.get(0).type;
        recordingTextView.setVisibility(View.VISIBLE);
        recordingImageView.setVisibility(View.GONE);
        if (currentTextType.equals(SENTENCE)) {
            assignmentTextView.setText("Start de opname en spreek de volgende zin in:");
            recordingTextView.setText(task.texts.get(0).text);
        } else if (currentTextType.equals(WORDS)) {
            assignmentTextView.setText("Start de opname en spreek de vijf woorden in:");
            recordingTextView.setText("Zodra de opname gestart wordt verschijnen er vijf woorden. Spreek deze in.");
        } else if (currentTextType.equals(DESCRIBE)) {
            recordingImageView.setImageBitmap(null);
            assignmentTextView.setText("Start de opname en beschrijf de afbeelding:");
            recordingTextView.setText("Zodra de opname gestart wordt verschijnt er een afbeelding. Beschrijf deze in 1 woord.");
            String imageurl = "https://app.example/images/" + task.texts.get(0).text;
            new DownloadImageTask(recordingImageView).execute(imageurl);
        } else if (currentTextType.equals(SPEECH)) {
            assignmentTextView.setText("Start de opname en omschrijf:");
            recordingTextView.setText(task.texts.get(0).text);
        }
    }

    /**
     * Runs as recording starts: a words task disables the record button until the word timer ends
     * the recording, and a describe task swaps the text for the downloaded image; sentence and
     * speech tasks need nothing more.
     */
    protected void checkTask() {
        if (currentTextType.equals(WORDS)) {
            recordButton.setEnabled(false);
            startWordsAnimation();
        } else if (currentTextType.equals(DESCRIBE)) {
            recordingTextView.setVisibility(View.GONE);
            recordingImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the first word at once and schedules the next step after 2000 ms; wordTimerRunnable
     * carries on from there.
     */
    protected void startWordsAnimation() {
        wordCounter = 0;
        showWord();
        wordTimerHandler.postDelayed(wordTimerRunnable, 2000);
    }

    protected void showWord() {
        recordingTextView.setText(task.texts.get(wordCounter).text);
    }

    /*
    Click listener
     */

    @Override
    public void onClick(View view) {
        // The record button's selected state is the recording toggle: selecting starts a recording
        // named from the task id, deselecting stops it, and onFinishedRecording deselects it
        // again.
        if (view.getId() == R.id.fragment_theme_record_record_button) {
            recordButton.setSelected(!recordButton.isSelected());
            if (recordButton.isSelected()) {
                audioHelper.startRecording(task.id + ".mp4");
                checkTask();
                recordProgressView.show();
                recordProgressView.startSpinning();
            } else {
                audioHelper.stopRecording();
            }
        }

        // Play toggles the same way; running is set before the first post so the progress loop
        // keeps going, and clearing it on stop ends the loop.
        if (view.getId() == R.id.fragment_theme_record_play_button) {
            playButton.setSelected(!playButton.isSelected());
            if (playButton.isSelected()) {
                audioHelper.play();
                progressView.show();
                running = true;
                progressView.post(runnableProgressUpdate);
            } else {
                running = false;
                audioHelper.stop();
                progressView.resetProgress();
            }
        }

        // Undo stops any playback, restores the current task's prompt and shrinks the undo and
        // next buttons, which brings the record button back when that animation ends.
        if (view.getId() == R.id.fragment_theme_record_undo_button) {
            running = false;
            audioHelper.stop();
            playButton.setSelected(false);
            loadTexts();
            hidePlayContainerAnimation();
        }

        // Next stops playback, hands the recorded file to the activity to save, asks it to advance
        // its index, then fades the question out; the next task is requested only when that fade
        // ends.
        if (view.getId() == R.id.fragment_theme_record_next_button) {
            running = false;
            audioHelper.stop();
            playButton.setSelected(false);
            File recording = audioHelper.getRecording();
            ThemeTasksActivity activity = (ThemeTasksActivity) getActivity();
            // The cast needs the host to be a ThemeTasksActivity.
            activity.saveRecording(task, recording);
            activity.increaseIndex();
            hideQuestionAnimation();
        }
    }

    @Override
    public void onFinishedPreparing() {
    }

    /**
     * Clears the record toggle and spinner, then swaps the record button for the play, undo and
     * next controls.
     */
    @Override
    public void onFinishedRecording() {
        recordButton.setSelected(false);
        recordProgressView.stopSpinning();
        recordProgressView.hide();
        showPlayContainerAnimation();
    }

    /**
     * Resets the play toggle and bar and clears running so the progress loop stops.
     */
    @Override
    public void onFinishedPlaying() {
        running = false;
        progressView.resetProgress();
        playButton.setSelected(false);
    }

    /**
     * Asks the host activity to show the next task; the host must be a ThemeTasksActivity.
     */
    protected void loadNextQuestion() {
        ThemeTasksActivity activity = (ThemeTasksActivity) getActivity();
        activity.showTask();
    }

    /**
     * Exit for a finished question: undo and next shrink while the question grows from 1.0 to 1.2
     * and fades out over 200 ms. When the set ends, a describe task's area goes back to text
     * before the next question is requested.
     */
    protected void hideQuestionAnimation() {
        hidePlayContainerAnimation();
        ValueAnimator scaleQuestion = ValueAnimator.ofFloat(1.0f, 1.2f);
        scaleQuestion.setDuration(200);
        scaleQuestion.setInterpolator(new AccelerateInterpolator());
        scaleQuestion.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                questionContainer.setScaleY((Float) valueAnimator.getAnimatedValue());
                questionContainer.setScaleX((Float) valueAnimator.getAnimatedValue());
            }
        });

        ObjectAnimator hideQuestion = ObjectAnimator.ofFloat(questionContainer, "alpha", 1.0f, 0.0f);
        hideQuestion.setDuration(200);
        hideQuestion.setInterpolator(new AccelerateInterpolator());

        AnimatorSet anim = new AnimatorSet();
        anim.play(scaleQuestion).with(hideQuestion);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (currentTextType.equals(DESCRIBE)) {
                    recordingTextView.setVisibility(View.VISIBLE);
                    recordingImageView.setVisibility(View.GONE);
                }
                loadNextQuestion();
            }
        });
        anim.start();
    }

    /**
     * Brings the question back from the faded 1.2 scale left by hideQuestionAnimation, restarting
     * it at half size and zero alpha over 300 ms.
     */
    protected void showQuestionAnimation() {
        ValueAnimator scaleQuestion = ValueAnimator.ofFloat(0.5f, 1.0f);
        scaleQuestion.setDuration(300);
        scaleQuestion.setInterpolator(new DecelerateInterpolator());
        scaleQuestion.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                questionContainer.setScaleY((Float) valueAnimator.getAnimatedValue());
                questionContainer.setScaleX((Float) valueAnimator.getAnimatedValue());
            }
        });

        ObjectAnimator showQuestion = ObjectAnimator.ofFloat(questionContainer, "alpha", 0.0f, 1.0f);
        showQuestion.setDuration(300);
        showQuestion.setInterpolator(new DecelerateInterpolator());

        AnimatorSet anim = new AnimatorSet();
        anim.play(scaleQuestion).with(showQuestion);
        anim.start();
    }

    /**
     * Hides the record button at once and grows undo and next from 0 to full size over 300 ms,
     * with the play container made visible first so the growth shows.
     */
    protected void showPlayContainerAnimation() {
        recordButtonContainer.setVisibility(View.INVISIBLE);
        playContainer.setVisibility(View.VISIBLE);
        ValueAnimator showButtons = ValueAnimator.ofFloat(0.0f, 1.0f);
        showButtons.setDuration(300);
        showButtons.setInterpolator(new DecelerateInterpolator());
        showButtons.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                undoButtonContainer.setScaleY((Float) valueAnimator.getAnimatedValue());
                undoButtonContainer.setScaleX((Float) valueAnimator.getAnimatedValue());
                nextButtonContainer.setScaleY((Float) valueAnimator.getAnimatedValue());
                nextButtonContainer.setScaleX((Float) valueAnimator.getAnimatedValue());
            }
        });
        AnimatorSet anim = new AnimatorSet();
        anim.play(showButtons);
        anim.start();
    }

    /**
     * Reverse of showPlayContainerAnimation in 100 ms; the record button returns and the play
     * container hides only once the buttons reach zero scale.
     */
    protected void hidePlayContainerAnimation() {
        ValueAnimator hideButtons = ValueAnimator.ofFloat(1.0f, 0.0f);
        hideButtons.setDuration(100);
        hideButtons.setInterpolator(new AccelerateInterpolator());
        hideButtons.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                undoButtonContainer.setScaleY((Float) valueAnimator.getAnimatedValue());
                undoButtonContainer.setScaleX((Float) valueAnimator.getAnimatedValue());
                nextButtonContainer.setScaleY((Float) valueAnimator.getAnimatedValue());
                nextButtonContainer.setScaleX((Float) valueAnimator.getAnimatedValue());
            }
        });
        AnimatorSet anim = new AnimatorSet();
        anim.play(hideButtons);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                recordButtonContainer.setVisibility(View.VISIBLE);
                playContainer.setVisibility(View.INVISIBLE);
            }
        });
        anim.start();
    }

    /**
     * First entrance: the title fades in over 300 ms, then the question grows from 0.5 and fades
     * in together, then the record button grows from zero, about 900 ms in all. The play button
     * container is set back to full size because hideAnimation shrinks it.
     */
    public void showAnimation() {
        visible = true;
        playButtonContainer.setScaleY(1.0f);
        playButtonContainer.setScaleX(1.0f);

        ObjectAnimator showTitle = ObjectAnimator.ofFloat(titleTextView, "alpha", 0.0f, 1.0f);
        showTitle.setDuration(300);
        showTitle.setInterpolator(new DecelerateInterpolator());

        ValueAnimator scaleQuestion = ValueAnimator.ofFloat(0.5f, 1.0f);
        scaleQuestion.setDuration(300);
        scaleQuestion.setInterpolator(new DecelerateInterpolator());
        scaleQuestion.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                questionContainer.setScaleY((Float) valueAnimator.getAnimatedValue());
                questionContainer.setScaleX((Float) valueAnimator.getAnimatedValue());
            }
        });

        ObjectAnimator showQuestion = ObjectAnimator.ofFloat(questionContainer, "alpha", 0.0f, 1.0f);
        showQuestion.setDuration(300);
        showQuestion.setInterpolator(new DecelerateInterpolator());

        ValueAnimator showRecordButton = ValueAnimator.ofFloat(0.0f, 1.0f);
        showRecordButton.setDuration(300);
        showRecordButton.setInterpolator(new AccelerateInterpolator());
        showRecordButton.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                recordButtonContainer.setScaleY((Float) valueAnimator.getAnimatedValue());
                recordButtonContainer.setScaleX((Float) valueAnimator.getAnimatedValue());
            }
        });

        AnimatorSet anim = new AnimatorSet();
        anim.play(showTitle);
        anim.play(scaleQuestion).with(showQuestion).after(showTitle);
        anim.play(showRecordButton).after(scaleQuestion);
        anim.start();
    }

    /**
     * Full exit of the screen; clearing visible makes the next setTask replay showAnimation. The
     * question joins only when it is fully shown, with alpha exactly 1.0; otherwise, as just after
     * hideQuestionAnimation, only the buttons and title go. When the set ends the activity
     * continues its own transition.
     */
    @Override
    public void hideAnimation() {
        visible = false;
        ValueAnimator scaleQuestion = ValueAnimator.ofFloat(1.0f, 1.2f);
        scaleQuestion.setDuration(200);
        scaleQuestion.setInterpolator(new AccelerateInterpolator());
        scaleQuestion.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                questionContainer.setScaleY((Float) valueAnimator.getAnimatedValue());
                questionContainer.setScaleX((Float) valueAnimator.getAnimatedValue());
            }
        });

        ObjectAnimator hideQuestion = ObjectAnimator.ofFloat(questionContainer, "alpha", 1.0f, 0.0f);
        hideQuestion.setDuration(200);
        hideQuestion.setInterpolator(new AccelerateInterpolator());

        // One value shrinks all four button groups together, so showAnimation and
        // showPlayContainerAnimation must restore their scales before they are seen again.
        ValueAnimator hideRecordButton = ValueAnimator.ofFloat(1.0f, 0.0f);
        hideRecordButton.setDuration(300);
        hideRecordButton.setInterpolator(new DecelerateInterpolator());
        hideRecordButton.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                recordButtonContainer.setScaleY((Float) valueAnimator.getAnimatedValue());
                recordButtonContainer.setScaleX((Float) valueAnimator.getAnimatedValue());
                undoButtonContainer.setScaleY((Float) valueAnimator.getAnimatedValue());
                undoButtonContainer.setScaleX((Float) valueAnimator.getAnimatedValue());
                nextButtonContainer.setScaleY((Float) valueAnimator.getAnimatedValue());
                nextButtonContainer.setScaleX((Float) valueAnimator.getAnimatedValue());
                playButtonContainer.setScaleY((Float) valueAnimator.getAnimatedValue());
                playButtonContainer.setScaleX((Float) valueAnimator.getAnimatedValue());
            }
        });

        ObjectAnimator hideTitle = ObjectAnimator.ofFloat(titleTextView, "alpha", 1.0f, 0.0f);
        hideTitle.setDuration(300);
        hideTitle.setInterpolator(new DecelerateInterpolator());

        AnimatorSet anim = new AnimatorSet();
        if (questionContainer.getAlpha() == 1.0f) {
            anim.play(scaleQuestion).with(hideQuestion).with(hideRecordButton).with(hideTitle);
        } else {
            anim.play(hideRecordButton).with(hideTitle);
        }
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
     * Copies the helper's playback progress into the bar on each tick of runnableProgressUpdate.
     */
    private void updateProgress() {
        float progress = audioHelper.getProgress();
        progressView.setProgress(progress);
    }
}
