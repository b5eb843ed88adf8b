/*
 * A compound input field that inflates its own layout around an EditText and shows whether the
 * entry is a valid e-mail address or a password of at least six characters. The view listens to
 * its own EditText: typing resets the field to the neutral look, and losing focus or pressing the
 * keyboard's done action runs validate. validate stores the result, sets the background, error
 * button and check mark, and reports to the registered watcher. The error button opens an error
 * panel showing the last message, and the panel's close button hides it.
 */
package nl.obleza.sprekendnederland.view.edittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import nl.elvemex.lib.util.ValidationHelper;
import nl.obleza.sprekendnederland.R;

public class ValidateEditText extends RelativeLayout implements View.OnFocusChangeListener, TextView.OnEditorActionListener, TextWatcher {

    private static final String TAG = ValidateEditText.class.getName();

    private LayoutInflater inflater = null;

    private EditText edittext;
    private TextView errorTextView;
    private Button validationButton, closeButton;
    private ViewGroup errorLayout;
    private ImageView validImageView;

    private IValidateEditTextWatcher watcher;

    private Context context;

    /**
     * Holds the result of the last validate run; it starts false, and isValid reads it back
     * without validating again.
     */
    private boolean isValid;

    public ValidateEditText(Context context) {
        super(context);
        this.context = context;
        init(null);
    }

    public ValidateEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(attrs);
    }

    public ValidateEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(attrs);
    }

    /**
     * Init this view.
     * @param attrs AttributeSet
     */
    private void init(AttributeSet attrs) {
        isValid = false;

        inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot set to true makes this RelativeLayout the parent, so the
        // findViewById calls below search the inflated children.
        inflater.inflate(R.layout.view_validate_edit_text, this, true);

        edittext = (EditText) findViewById(R.id.element_validate_edit_text_edittext);
        validationButton = (Button) findViewById(R.id.element_validate_edit_text_validation_button);
        closeButton = (Button) findViewById(R.id.element_validate_edit_text_error_close_button);
        errorLayout = (ViewGroup) findViewById(R.id.element_validate_edit_text_error_viewgroup);
        errorTextView = (TextView) findViewById(R.id.element_validate_edit_text_error_textview);
        validImageView = (ImageView) findViewById(R.id.element_validate_edit_text_valid_imageview);
        edittext.setPaintFlags(edittext.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        errorTextView.setPaintFlags(errorTextView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);

        if(attrs != null) {
            // Reads hint, text and inputType from the XML tag; the TypedArray is recycled once
            // read, as the framework requires.
            TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.ValidateEditText);

            String hint = attributes.getString(R.styleable.ValidateEditText_android_hint);
            String text = attributes.getString(R.styleable.ValidateEditText_android_text);
            // A missing inputType gives plain text. That matches neither rule in validate().
            int inputType = attributes.getInt(R.styleable.ValidateEditText_android_inputType, InputType.TYPE_CLASS_TEXT);

            edittext.setHint(hint);
            edittext.setText(text);
            edittext.setInputType(inputType);

            attributes.recycle();
        }

        edittext.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Light.ttf"));
        // Listeners are attached after the initial text is set, so that setText does not reach
        // onTextChanged.
        edittext.addTextChangedListener(this);
        edittext.setOnFocusChangeListener(this);
        edittext.setOnEditorActionListener(this);

        validationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The panel shows whichever message the last validate run put into the error text.
                errorLayout.setVisibility(View.VISIBLE);
            }
        });

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                errorLayout.setVisibility(View.GONE);
            }
        });

        // Initial text is checked at once, but no watcher can be registered yet, so this first
        // result is stored and reported to nobody.
        if(edittext.getText().length()!=0) validate();
    }

    public void setWatcher(IValidateEditTextWatcher watcher) {
        this.watcher = watcher;
    }

    /**
     * Validate this edittext.
     * @return true if the input is valid
     */
    public boolean validate() {

        // Empty input counts as neutral rather than as an error: default background, no error
        // button, and a check mark that is hidden but keeps its space.
        if(edittext.getText().length() == 0) {
            isValid = false;
            edittext.setBackgroundResource(R.drawable.background_edittext_default);
            validationButton.setVisibility(View.GONE);
            validImageView.setVisibility(View.INVISIBLE);
        } else {
            // The input type must equal this combination exactly; an added flag, such as a
            // capitalisation flag, makes the value match neither branch.
            if(edittext.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)) {
                isValid = ValidationHelper.isValidEmail(edittext.getText().toString());
                errorTextView.setText(getResources().getString(R.string.validation_invalid_email));
            } else if(edittext.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                // At least six characters are required: "abcde" fails and "abcdef" passes.
                isValid = edittext.getText().length() > 5;
                errorTextView.setText(getResources().getString(R.string.validation_invalid_password));
            }

            //set appropriate views
            validationButton.setVisibility(isValid ? View.GONE : View.VISIBLE);
            validImageView.setVisibility(isValid ? View.VISIBLE : View.GONE);
            edittext.setBackgroundResource(isValid ? R.drawable.background_edittext_valid : R.drawable.background_edittext_error);
        }

        // The watcher hears every run, including repeats with an unchanged result.
        if(watcher != null) {
            watcher.onValidationChange(this, isValid);
        }

        return isValid;
    }

    public Editable getText() {
        return edittext.getText();
    }

    public boolean isValid() {
        return isValid;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Editing drops the error look until the next validate, while isValid itself keeps its
        // last value.
        edittext.setBackgroundResource(R.drawable.background_edittext_default);
        validationButton.setVisibility(View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Only losing focus triggers a check; gaining focus does not.
        if(!hasFocus) {
            validate();
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if(actionId == EditorInfo.IME_ACTION_DONE) {
            validate();
        }

        // Returning false leaves the event unconsumed, so the keyboard still carries out its
        // default handling of the done action.
        return false;
    }
}
