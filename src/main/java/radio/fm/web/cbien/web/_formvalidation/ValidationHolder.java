/*
 * Pairs a TextInputLayout with its error text, both fixed by the constructor, and reaches the
 * field's EditText through that layout.
 */
package radio.fm.web.cbien.web._formvalidation;

import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

/**
 * A failed field: its TextInputLayout and the error message to show on it.
 */
public class ValidationHolder {

    private TextInputLayout mTextInputLayout;
    private String mErrMsg;

    public ValidationHolder(TextInputLayout textInputLayout, String errMsg) {
        mTextInputLayout = textInputLayout;
        mErrMsg = errMsg;
    }

    public TextInputLayout getTextInputLayout() {
        return mTextInputLayout;
    }

    public String getErrMsg() {
        return mErrMsg;
    }

    /**
     * Goes through the layout on each call, so a null layout throws here and a layout that wraps
     * no EditText gives null.
     */
    public EditText getEditText() {
        return mTextInputLayout.getEditText();
    }
}
