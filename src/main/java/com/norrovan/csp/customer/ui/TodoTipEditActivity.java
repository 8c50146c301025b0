package com.norrovan.csp.customer.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.core.service.NetworkConnectivity;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.TodoTipItem;
import com.norrovan.csp.customer.model.TodoTipsViewModel;

/**
 * 待办提示编辑
 */
public class TodoTipEditActivity extends BaseActivity {
    private EditText _todoTipEditText;
    private TextView _todoTipLengthTextView;
    /**
     * The tip as received; saving unchanged text just closes the screen without a network call.
     */
    private String _originalTodoTip;
    private TodoTipsViewModel _todoTipsViewModel;
    private TodoTipItem _todoTipItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.todo_tip_edit_activity);
        initView();

        _todoTipsViewModel = new TodoTipsViewModel();
        _todoTipsViewModel.addObserver(this);

        _todoTipItem = (TodoTipItem) getIntent().getSerializableExtra("todoTipItem");
        // The watcher is already attached, so filling the saved tip also sets the counter; for
        // example, a 7-character tip shows 7/20.
        if (_todoTipItem != null) {
            _originalTodoTip = _todoTipItem.todoTips;
            if (!TextUtils.isEmpty(_originalTodoTip)) {
                _todoTipEditText.setText(_originalTodoTip);
                _todoTipEditText.setSelection(_originalTodoTip.length());
            }
        }
    }

    private void initView() {
        ((TextView) this.findViewById(R.id.common_edit_title)).setText(R.string.todoTipEditActivityTitle);

        ImageView backBtn = (ImageView) this.findViewById(R.id.common_edit_left_btn);
        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        TextView saveTextView = (TextView) this.findViewById(R.id.common_edit_right_btn);
        saveTextView.setText(this.getString(R.string.save));
        saveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTodoTip();
            }
        });

        _todoTipLengthTextView = (TextView) findViewById(R.id.todoTipLengthTextView);

        _todoTipEditText = (EditText) findViewById(R.id.todoTipEditText);
        _todoTipEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including setText, and only displays the length against
                // 20 without cutting the text.
                _todoTipLengthTextView.setText(s.length() + "/20");
            }
        });
        _todoTipEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    saveTodoTip();
                }

                // Returning false leaves the action unconsumed, so the keyboard's default done
                // handling still runs after saving starts.
                return false;
            }
        });

        showInputMethodWindow();
    }

    private void saveTodoTip() {
        // The trimmed text decides the outcome: blank input does nothing, text equal to the
        // original closes the screen, and with no connection an alert shows instead of a request.
        String todoTip = _todoTipEditText.getText().toString().trim();
        if (todoTip.length() > 0) {
            if (!todoTip.equals(_originalTodoTip)) {
                if (!NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
                    alert(getString(R.string.no_net_error));
                } else {
                    // The field text is sent without trimming, so leading and trailing spaces are
                    // kept.
                    _todoTipsViewModel.updateTodoTip(_todoTipItem.id, _todoTipEditText.getText().toString());
                }
            } else {
                this.finish();
            }
        }
    }

    @AsUISignal(name = "signal.TodoTipsViewModel.Update.Success")
    public void doSignalUpdateSuccess(UISignal signal) {
        // Signals of this name from other sources are ignored.
        if (signal.getSource() instanceof TodoTipsViewModel) {
            setResult(Activity.RESULT_OK);
            this.finish();
        }
    }


    @AsUISignal(name = "signal.ViewModel.FAILED")
    public void doSignalFailed(UISignal signal) {
        if (signal.getSource() instanceof TodoTipsViewModel) {
            // Failure closes without setting a result, so the caller receives the default
            // cancelled result.
            this.finish();
        }
    }


    private void showInputMethodWindow() {
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                showInput(_todoTipEditText);
            }
        };

        // Posting with a delay lets onCreate finish and the field be laid out before showInput
        // runs.
        handler.postDelayed(runnable, 100);
    }
}
