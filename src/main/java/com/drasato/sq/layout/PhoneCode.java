package com.drasato.sq.layout;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasato.sq.R;
import com.drasato.sq.callback.SimpleCallback;

/**
 * Entry of the {@link #CODE_LENGTH}-digit SMS code: one box per digit over a hidden input
 * (R.id.et_code). The listener hears when the code is complete and when it is no longer.
 */
public class PhoneCode extends RelativeLayout {

    public static final int CODE_LENGTH = 6;

    /**
     * The screens implement the two events under different names; each event calls every name
     * it has.
     */
    public interface OnInputListener {
        /** All digits typed (also onInputComplete). */
        default void onInput(String code) {
        }

        default void onInputComplete(String code) {
        }

        /** A complete code lost a digit or was cleared (also onCleared / onInputCleared). */
        default void onClear() {
        }

        default void onCleared() {
        }

        default void onInputCleared() {
        }
    }

    private final EditText input;
    private final TextView[] boxes = new TextView[CODE_LENGTH];
    private OnInputListener onInputListener;
    private SimpleCallback doneCallback;
    private SimpleCallback focusedCallback;
    private boolean complete = false;

    public PhoneCode(Context context) {
        this(context, null);
    }

    public PhoneCode(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_phone_code, this, true);
        input = (EditText) findViewById(R.id.et_code);
        int[] ids = {R.id.tv_code1, R.id.tv_code2, R.id.tv_code3, R.id.tv_code4, R.id.tv_code5, R.id.tv_code6};
        for (int i = 0; i < CODE_LENGTH; i++) {
            boxes[i] = (TextView) findViewById(ids[i]);
        }
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onCodeChanged(s.toString());
            }
        });
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE && doneCallback != null) {
                    doneCallback.onDone();
                    return true;
                }
                return false;
            }
        });
        input.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && focusedCallback != null) {
                    focusedCallback.onDone();
                }
            }
        });
    }

    private void onCodeChanged(String code) {
        for (int i = 0; i < CODE_LENGTH; i++) {
            boxes[i].setText(i < code.length() ? String.valueOf(code.charAt(i)) : "");
            boxes[i].setSelected(i == code.length());
        }
        if (onInputListener == null) {
            return;
        }
        if (code.length() == CODE_LENGTH) {
            complete = true;
            onInputListener.onInput(code);
            onInputListener.onInputComplete(code);
        } else if (complete) {
            complete = false;
            onInputListener.onClear();
            onInputListener.onCleared();
            onInputListener.onInputCleared();
        }
    }

    public void setOnInputListener(OnInputListener listener) {
        this.onInputListener = listener;
    }

    /** Called when the keyboard's done key is pressed in the code. */
    public void setCallBack(SimpleCallback callback) {
        this.doneCallback = callback;
    }

    /** Called when the code input gets the focus. */
    public void setIsFocusedCallback(SimpleCallback callback) {
        this.focusedCallback = callback;
    }

    /** Empties the code (a complete one reports the clearing). */
    public void clearInput() {
        input.setText("");
    }
}
