/*
 * Collects feedback text of at most 350 characters, shows how many characters remain, and submits
 * the trimmed text through SuggestViewModel. The activity registers as an observer of the view
 * model. Its AsUISignal methods react to the FAILED and FINISHED signals by name, and both dismiss
 * the loading dialog that submitting showed. Blank or whitespace-only text is rejected with an
 * alert before any request is made.
 */
package com.norrovan.csp.customer.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.model.SuggestViewModel;
import com.norrovan.csp.customer.utils.Utils;

public class SuggestionActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = "SuggestionActivity";
	private TextView right;
	private ImageView _backButton;
	private EditText content_et;
	private TextView content_count;
	/**
	 * This one value sets both the input length filter and the remaining-count display, so the two
	 * stay consistent.
	 */
	private static final int MAXCHAR = 350;
	private RelativeLayout suggestion_title;
	private SuggestViewModel tool;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggestion_activity);
		tool = new SuggestViewModel(this);
		// Registering must happen before any submit, or the annotated signal handlers never run
		// and the loading dialog stays up.
		tool.addObserver(this);
		// The loading dialog is created once and reused for every submit.
		dialog = Utils.createLoadingDialog(this, true);
		initViews();
		refreshActivityTheme();
	}

	private void refreshActivityTheme() {
	}

	private void initViews() {
		suggestion_title = (RelativeLayout) findViewById(R.id.suggestion_title);
		right = (TextView) findViewById(R.id.common_edit_right_btn);
		right.setText(getResources().getString(R.string.send));
		right.setOnClickListener(this);
		_backButton = (ImageView) findViewById(R.id.common_edit_left_btn);
		_backButton.setOnClickListener(this);
		TextView mCommonEditTitle = (TextView) findViewById(R.id.common_edit_title);
		mCommonEditTitle
				.setText(getResources().getString(R.string.suggestion));
		content_count = (TextView) findViewById(R.id.content_count);
		content_et = (EditText) this.findViewById(R.id.content_et);
		content_et
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						MAXCHAR) });
		content_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The count uses the untrimmed text, so 20 typed characters shows 330. It only
				// updates on a change, so the initial value comes from the layout.
				content_count.setText(""
						+ (MAXCHAR - content_et.getText().toString().length()));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@AsUISignal(name = "signal.ViewModel.FAILED")
	public void doSignalFailed(UISignal signal) {
		// After a failure the activity stays open with the text intact, so the user can send it
		// again.
		dialog.dismiss();
		alert(tool.getErrorMessage());

	}

	@AsUISignal(name = "signal.ViewModel.FINISHED")
	public void doSignalFinished(UISignal signal) {
		dialog.dismiss();
		// After success a confirmation is shown and the screen closes.
		alert(getResources().getString(R.string.suggest_tips));
		finish();

	}

	private void doSuggestion() {
		dialog.show();
		// onClick has already checked that the trimmed text is not empty.
		tool.submitSuggestion(content_et.getText().toString().trim());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_edit_left_btn:
			finish();
			break;
		case R.id.common_edit_right_btn:
			// Text made only of whitespace counts as empty and is not sent.
			if (isEmpty(content_et.getText().toString().trim())) {
				alert(getResources().getString(R.string.content_empty));
			} else {
				doSuggestion();
			}

			break;
		default:
			break;
		}
	}
}
