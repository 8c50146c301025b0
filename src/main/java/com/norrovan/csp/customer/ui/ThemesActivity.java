/*
 * Lets the user choose between the "default" and "newyear" themes through ThemeManager. The button
 * for the active theme is disabled and marked as in use, and the other stays enabled. Picking a
 * theme stores it, swaps the two button states, and then finishes every activity above
 * NewPortalActivity so the user lands back on the portal. When the screen opens, the button states
 * come from the stored theme name.
 */
package com.norrovan.csp.customer.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.ui.main.NewPortalActivity;
import com.norrovan.csp.themes.ThemeManager;

import java.util.List;

public class ThemesActivity extends BaseActivity {

	private static final String TAG = "ThemesActivity";

	private RelativeLayout _navigation_header_layout;
	private TextView mCommonEditTitle;
	private ImageView mCommonEditLeftBtn;
	private Button _defaultThemeButton;
	private Button _newyearThemeButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.themes_activity);
		_navigation_header_layout = (RelativeLayout) findViewById(R.id.navigation_header_layout);

		mCommonEditTitle = (TextView) findViewById(R.id.common_edit_title);
		mCommonEditTitle.setText("主题切换");
		mCommonEditLeftBtn = (ImageView) findViewById(R.id.common_edit_left_btn);

		// INVISIBLE hides the header's right button but keeps its space in the layout.
		findViewById(R.id.common_edit_right_btn).setVisibility(View.INVISIBLE);
		mCommonEditLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "click back_btn");
				finish();
			}
		});

		_defaultThemeButton = (Button) findViewById(R.id.defaultThemeButton);
		_defaultThemeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The order is: store the theme, update both buttons, then unwind the stack. After
				// goNewPortal this activity is finished.
				ThemeManager.getInstance().setTheme("default");

				setButtonStateAndTitle(_defaultThemeButton, false);
				setButtonStateAndTitle(_newyearThemeButton, true);

				refreshActivity();
				goNewPortal();
			}
		});

		_newyearThemeButton = (Button) findViewById(R.id.newyearThemeButton);
		_newyearThemeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ThemeManager.getInstance().setTheme("newyear");

				setButtonStateAndTitle(_defaultThemeButton, true);
				setButtonStateAndTitle(_newyearThemeButton, false);

				refreshActivity();
				goNewPortal();
			}
		});

		// The name is compared case-insensitively. A name matching neither theme leaves both
		// buttons as the layout defines them.
		String themeName = ThemeManager.getInstance().getThemeName();
		if(themeName.equalsIgnoreCase("default")) {
			setButtonStateAndTitle(_defaultThemeButton, false);
			setButtonStateAndTitle(_newyearThemeButton, true);
		} else if(themeName.equalsIgnoreCase("newyear")) {
			setButtonStateAndTitle(_defaultThemeButton, true);
			setButtonStateAndTitle(_newyearThemeButton, false);
		}

		refreshActivity();
	}

	/**
	 * Enabled means the theme can be picked and gets the green background with an apply label.
	 * Disabled marks the active theme with a grey background.
	 */
	private void setButtonStateAndTitle(final Button button, boolean isEnable){
		button.setEnabled(isEnable);
		if(isEnable) {
			button.setBackgroundColor(Color.parseColor("#55D1B1"));
			button.setText("应用");
		} else {
			button.setBackgroundColor(Color.parseColor("#BACBD9"));
			button.setText("使用中");
		}
	}

	private void refreshActivity() {
	}

	// Finishes every activity above the portal so it is shown again.
	private void goNewPortal() {
		// Walks from the top of the stack down. Each activity above the nearest NewPortalActivity is
		// removed from the shared list and finished. If there is no portal, every activity is
		// closed, this one included.
		List<Activity> acts = ActivityManger.getInstance().getActivityList();
		int size = acts.size();
		// For example, with the list [A, Portal, B, this], the loop removes and finishes this and
		// then B, and stops at Portal. Walking downward keeps the lower indices valid after each
		// remove.
		for (int i = size - 1; i >= 0; i--) {
			Activity act = acts.get(i);
			if (act instanceof NewPortalActivity) {
				break;
			}
			acts.remove(i);
			act.finish();
		}
	}
}
