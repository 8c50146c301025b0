/*
 * Text field element of the form: it builds its row once in the constructor, returns it from
 * createView and shows the model's value on refresh. It offers switches for the required mark,
 * multi-line input, a clear button and a read-only text mode. The model is read by key through
 * getModel(); a missing model or value shows as empty text. FieldView keeps the title, the
 * editable value, a TextView twin of the value and the clear button together, so one controller
 * call changes them in step.
 */
package com.norrovan.csp.widgets.flexform.controllers;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.widgets.flexform.FormElementController;

/**
 * A text field of the form: required mark, the field (title above the value) and an indicator
 * arrow for fields that open a chooser. The field view is the EditText's grandparent and the
 * element's view its great-grandparent.
 */
public class EditTextController extends FormElementController {

    /**
     * Title above an EditText, with a TextView that can replace the EditText to show the value as
     * links, and an optional clear button.
     */
    public static class FieldView extends LinearLayout {
        private final TextView title;
        private final EditText editText;
        private final TextView textView;
        private final ImageView clearButton;
        /**
         * Off by default, so the clear button stays hidden until setShowClearButton(true).
         */
        private boolean showClearButton;

        FieldView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            title = new TextView(context);
            // Size in the platform's default unit, scaled pixels.
            title.setTextSize(12);
            addView(title);
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            editText = new EditText(context);
            // No background and no padding, so the value lines up under the title instead of
            // sitting in a boxed field.
            editText.setBackgroundDrawable(null);
            editText.setPadding(0, 0, 0, 0);
            // Zero width with weight 1 lets whichever of editText and textView is visible take the
            // space left of the clear button.
            row.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            textView = new TextView(context);
            textView.setVisibility(GONE);
            row.addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            clearButton = new ImageView(context);
            clearButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            clearButton.setVisibility(GONE);
            clearButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing fires the text watcher, which hides the button again.
                    editText.setText("");
                }
            });
            row.addView(clearButton);
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Re-evaluated on each text change and each focus change, the two inputs of
                    // the visibility rule.
                    updateClearButton();
                }
            });
            editText.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    updateClearButton();
                }
            });
        }

        /** The clear button shows while the field has focus and text. */
        private void updateClearButton() {
            clearButton.setVisibility(showClearButton && editText.hasFocus() && editText.length() > 0 ? VISIBLE : GONE);
        }

        public EditText getEditText() {
            return editText;
        }

        public TextView getTextView() {
            return textView;
        }

        public void setTitle(String text) {
            title.setText(text);
        }

        public void setTitleColor(int color) {
            title.setTextColor(color);
        }

        public void setHint(String hint) {
            editText.setHint(hint);
        }

        public void setHintTextColor(int color) {
            editText.setHintTextColor(color);
        }

        public void setTextColor(int color) {
            editText.setTextColor(color);
            // Both views get the colour, so switching text mode keeps the value's colour.
            textView.setTextColor(color);
        }

        public void setInputType(int type) {
            editText.setInputType(type);
        }

        public void setSingleLine(boolean singleLine) {
            editText.setSingleLine(singleLine);
        }

        public void setShowClearButton(boolean show) {
            showClearButton = show;
            updateClearButton();
        }
    }

    private final LinearLayout root;
    private final TextView requiredMark;
    private final FieldView fieldView;
    private final ImageView indicator;

    public EditTextController(Context ctx, String key, String title) {
        super(ctx, key);
        root = new LinearLayout(ctx);
        root.setGravity(Gravity.CENTER_VERTICAL);
        // 10dp horizontal and 5dp vertical padding: at density 2 that is 20px and 10px.
        int padding = (int) (10 * ctx.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding / 2, padding, padding / 2);
        requiredMark = new TextView(ctx);
        requiredMark.setText("*");
        requiredMark.setTextColor(Color.RED);
        requiredMark.setVisibility(View.GONE);
        // Added first and gone until showRequiredMark, so the field starts at the left padding.
        root.addView(requiredMark);
        fieldView = new FieldView(ctx);
        fieldView.setTitle(title);
        // Zero width with weight 1 makes the field fill the row between the required mark and the
        // indicator.
        root.addView(fieldView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        indicator = new ImageView(ctx);
        indicator.setImageResource(R.drawable.cm_arrow_right);
        // Hidden until a caller shows it through getIndicatorView().
        indicator.setVisibility(View.GONE);
        root.addView(indicator);
    }

    @Override
    protected View createView() {
        // Always the same root built in the constructor, so the views and their listeners survive
        // any number of calls.
        return root;
    }

    public FieldView getFieldView() {
        return fieldView;
    }

    /**
     * Returns the same FieldView as getFieldView().
     */
    public FieldView getInputView() {
        return fieldView;
    }

    public View getIndicatorView() {
        return indicator;
    }

    public void showRequiredMark() {
        requiredMark.setVisibility(View.VISIBLE);
    }

    public void hideRequiredMark() {
        requiredMark.setVisibility(View.GONE);
    }

    public void setMultiLine(boolean multiLine) {
        // Applied to both views, so text mode wraps the same way as the editor.
        fieldView.getEditText().setSingleLine(!multiLine);
        fieldView.getTextView().setSingleLine(!multiLine);
    }

    /** Text mode shows the value in the TextView, where links can be tapped, instead of the EditText. */
    public void setTextMode(boolean textMode) {
        fieldView.getEditText().setVisibility(textMode ? View.GONE : View.VISIBLE);
        fieldView.getTextView().setVisibility(textMode ? View.VISIBLE : View.GONE);
    }

    /** Shows the model's value of this field. */
    @Override
    public void refresh() {
        Object value = getModel() == null ? null : getModel().getValue(getKey());
        String text = value == null ? "" : value.toString();
        // Setting equal text again is skipped, which avoids firing the text watchers and resetting
        // the cursor when the value has not changed.
        if (!text.equals(fieldView.getEditText().getText().toString())) {
            fieldView.getEditText().setText(text);
        }
        // The TextView is always updated, so text mode shows the current value.
        fieldView.getTextView().setText(text);
    }
}
