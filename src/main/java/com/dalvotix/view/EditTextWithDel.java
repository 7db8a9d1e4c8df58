/*
 * Wraps an EditText with a clear button and a show/hide password toggle, set up by a type read
 * from XML attributes. The type picks the input kind and length limit in setConfig and the check
 * used by validateInput. That check runs with fromUser true on every text change and with false
 * when focus is lost. Each result is stored, can be read back through getValidate and is reported
 * to the EditTextListener when one is set. Password fields show the eye toggle and never the clear
 * button.
 */
package com.dalvotix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.karaoke.boomsing.R;
import com.dalvotix.StyleableRes;
import com.dalvotix.utils.InputValidator;

public class EditTextWithDel extends RelativeLayout {

    private EditText editText;
    private ImageView deleteButton;
    private ImageView eyeButton;
    private RelativeLayout container;
    private boolean required = false;
    private EditTextListener listener;
    private boolean passwordHidden = true;
    private boolean valid = false;
    private CharSequence type;
    public interface EditTextListener{
        void onValid(boolean fromUser);
        void onInvalid(boolean fromUser);
    }
    public EditTextWithDel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.edittextwithdel, this);
        editText  = (EditText)findViewById(R.id.edit);
        deleteButton = (ImageView)findViewById(R.id.del);
        eyeButton = (ImageView)findViewById(R.id.eye);
        container = (RelativeLayout)findViewById(R.id.textEditContain);

        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged, which sets the button GONE and validates
                // the empty value; the next line then leaves it INVISIBLE.
                editText.setText("");
                deleteButton.setVisibility(INVISIBLE);
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only whether the raw text is empty decides the button. Validation uses the
                // trimmed value, so a field of spaces shows the button but counts as empty when
                // the field is required.
                if(s.toString().isEmpty()){
                    deleteButton.setVisibility(GONE);
                } else {
                    if(!type.equals("password")) {
                        deleteButton.setVisibility(VISIBLE);
                    }
                }
                validateInput(true);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    validateInput(false);
                }
            }
        });
        eyeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // passwordHidden starts true to match the masking the constructor applies to
                // password fields. Each click flips it and swaps both the icon and the
                // transformation method.
                if(passwordHidden) {
                    passwordHidden = false;
                    eyeButton.setImageDrawable(getResources().getDrawable(R.drawable.eye_able));
                    editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordHidden = true;
                    eyeButton.setImageDrawable(getResources().getDrawable(R.drawable.eye_disable));
                    editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

                // Keep the cursor at the end after switching the transformation
                CharSequence charSequence = editText.getText();
                if(charSequence instanceof Spannable){
                    Spannable spannable = (Spannable)charSequence;
                    Selection.setSelection(spannable, charSequence.length());
                }
            }
        });
        // Reads the styleable entries by index: 0 as required, 1 as type, 2 as hint and 3 as a
        // no-border flag.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableRes.StyleableAttrs.EditTextWithDel);
        if(typedArray != null){
            String hint = typedArray.getString(2);
            type = typedArray.getString(1);
            // A missing type becomes an empty string, which setConfig ignores and validateInput
            // treats as always valid.
            if(type == null) type = "";
            if(type!=null) setConfig(type);
            editText.setHint(hint);
            boolean noBorder = typedArray.getBoolean(3, false);
            if(noBorder){
                container.setBackground(getResources().getDrawable(R.drawable.textedit_noborder_shape));
            }
            if (type!=null && type.equals("password")){
                eyeButton.setVisibility(VISIBLE);
                editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            required = typedArray.getBoolean(0, false);
            typedArray.recycle();
        }
    }
    public EditTextWithDel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public EditTextWithDel(Context context){
        this(context, null);
    }
    /**
     * Any type other than mobile, captcha or password leaves the input type and filters as they
     * are; nickname, for example, gets no length limit here.
     */
    public void setConfig(CharSequence type){
        if(type.equals("mobile")){
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
            // LengthFilter cuts off typed or pasted text beyond 13 characters.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
        } else if(type.equals("captcha")){
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        } else if(type.equals("password")){
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }
    public void validateInput(boolean fromUser){
        String content = getValue();
        // With no type, every value is valid, even an empty one in a required field.
        if(type == null ||type.equals("")){
            valid = true;
        } else {
            if(required) {
                // Uses the trimmed content, so a field of only spaces fails the required check and
                // is reported at once, skipping the type check.
                valid = !content.isEmpty();
                if (!valid) {
                    notifyResult(valid, fromUser);
                    return;
                }
            }
            // For a type outside the four listed, valid keeps its previous value, or the true set
            // by the required check when there is content.
            if(type.equals("mobile")){
                valid = InputValidator.isValidId(content);
            } else if(type.equals("password")){
                valid = InputValidator.isValidPassword(content);
            } else if(type.equals("captcha")){
                valid = InputValidator.isValidCode(content);
            } else if(type.equals("nickname")){
                valid = InputValidator.isValidTitle(content);
            }
        }
        notifyResult(valid, fromUser);
    }
    private void notifyResult(boolean valid, boolean fromUser){
        if(valid){
            if(listener != null)
                listener.onValid(fromUser);
        } else {
            if(listener != null)
                listener.onInvalid(fromUser);
        }
    }
    /**
     * Returns the last stored result without running validateInput again, so it stays false until
     * the first change or focus loss.
     */
    public boolean getValidate(){
        return valid;
    }
    public void setEditTextListener(EditTextListener listener){
        this.listener = listener;
    }
    /**
     * Trims surrounding whitespace, so callers and validation both see the value without leading
     * or trailing spaces.
     */
    public String getValue(){
        return editText.getText().toString().trim();
    }
    public void setValue(String value){
        editText.setText(value);
    }
    public EditText getEdit(){
        return editText;
    }
}
