/*
 * Base activity for screens with a top menu bar made of a left button, a right button, a title
 * view and two splitter images. Its setContentView override looks these views up and then calls
 * the initMenus hook, so subclasses switch buttons on in initMenus once the layout exists. The
 * search button swaps the bar's children for a lazily built SearchView; the original children are
 * kept in menuItemList and put back when the search closes.
 */
package com.cydatix.lolvideo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.actionbarsherlock.widget.SearchView.OnCloseListener;
import com.cydatix.lolvideo.R;
import com.cydatix.lolvideo.utils.AndroidUtils;
import com.cydatix.lolvideo.utils.ViewUtils;

import java.util.ArrayList;

public class MainActivity extends BaseActivity {
	private ImageButton leftButton;
	private ImageButton rightButton;
	private ImageView leftSplitter;
	private ImageView rightSplitter;
	private View title;
	private ViewGroup menuBar;
	private ArrayList<View> menuItemList = new ArrayList<View>();
	private SearchView searchView;

	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only on first creation.
		AndroidUtils.initMacAddress(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void setContentView(int layout) {
		super.setContentView(layout);
		leftButton = (ImageButton) findViewById(R.id.menuLeft);
		rightButton = (ImageButton) findViewById(R.id.menuRight);
		title = findViewById(R.id.menuTitle);
		leftSplitter = (ImageView) findViewById(R.id.leftSplitter);
		rightSplitter = (ImageView) findViewById(R.id.rightSplitter);
		menuBar = (ViewGroup) findViewById(R.id.menuBar);

		// Called after the lookups so overrides of initMenus can use the bar views.
		initMenus();
	}

	protected void initMenus() {
	}

	protected void enableLeft(int buttonDrawable, OnClickListener listener) {
		// Layouts without these views get no left button, and the call does nothing.
		if (leftButton == null || leftSplitter == null) {
			return;
		}
		leftButton.setOnClickListener(listener);
		leftButton.setImageResource(buttonDrawable);
		leftButton.setVisibility(View.VISIBLE);
		leftSplitter.setVisibility(View.VISIBLE);
	}

	protected void enablePersonalCenter() {
		enableLeft(R.drawable.btn_pc_selector, new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, PersonalCenterActivity.class);
				// SINGLE_TOP reuses the personal center if it is already on top instead of
				// stacking a second copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
	}

	protected void saveMenuBar() {
		// Appends to menuItemList, which restoreMenuBar empties after putting the views back.
		for (int i = 0; i < menuBar.getChildCount(); i++) {
			menuItemList.add(menuBar.getChildAt(i));
		}
	}

	protected void restoreMenuBar() {
		// Detaches the search view first, because a view can be added to only one parent at a
		// time.
		menuBar.removeAllViews();
		for (int i = 0; i < menuItemList.size(); i++) {
			menuBar.addView(menuItemList.get(i));
		}
		// Cleared so the next save starts from an empty list.
		menuItemList.clear();
	}

	protected void replaceMenuView(View view) {
		menuBar.removeAllViews();
		menuBar.addView(view);
	}

	protected void enableBack() {
		enableLeft(R.drawable.btn_back_selector, new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	protected void enableSearch() {
		enableRight(R.drawable.btn_search_selector, new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveMenuBar();
				// The SearchView is built on the first click only and reused on later clicks.
				if (searchView == null) {
					searchView = new SearchView(v.getContext());
					searchView.setLayoutParams(ViewUtils.fullSizeLayout());
					// Not iconified, so the text field is shown expanded at once.
					searchView.setIconified(false);
					searchView.setQueryHint(getString(R.string.searchHints));
					searchView.setSubmitButtonEnabled(true);
					searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
						public void onFocusChange(View view, boolean hasFocus) {
							ViewUtils.toggleInputMethod(view, hasFocus);
						}
					});

					searchView.setOnCloseListener(new OnCloseListener() {
						@Override
						public boolean onClose() {
							ViewUtils.toggleInputMethod(searchView, false);
							restoreMenuBar();
							// Returning true marks the close as handled, so SearchView does not
							// run its own close handling; the bar is restored instead.
							return true;
						}
					});

					searchView.setSearchableInfo(AndroidUtils.getSearchableInfo(v.getContext(), getComponentName()));
				}
				// replaceMenuView removes the saved children from the bar, which lets
				// restoreMenuBar add them back later.
				replaceMenuView(searchView);
				searchView.requestFocus();
				ViewUtils.toggleInputMethod(searchView, true);
			}
		});
	}

	protected void enableRight(int buttonDrawable, OnClickListener listener) {
		if (rightButton == null || rightSplitter == null) {
			return;
		}
		rightButton.setOnClickListener(listener);
		rightButton.setImageResource(buttonDrawable);
		rightButton.setVisibility(View.VISIBLE);
		rightSplitter.setVisibility(View.VISIBLE);
	}

	protected void changeRightSelectState(boolean selected) {
		rightButton.setSelected(selected);
	}

	protected boolean isRightSelected() {
		return rightButton.isSelected();
	}

	protected void disableLeft() {
		leftButton.setVisibility(View.INVISIBLE);
		leftSplitter.setVisibility(View.INVISIBLE);
	}

	protected void disableRight() {
		rightButton.setVisibility(View.INVISIBLE);
		rightSplitter.setVisibility(View.INVISIBLE);
	}

	protected void setViewTitle(int resId) {
		// resId must be a drawable for an image title and a string for a text title; any other
		// title view is left unchanged.
		if (title instanceof ImageView) {
			((ImageView) title).setImageResource(resId);
		} else if (title instanceof TextView) {
			((TextView) title).setText(resId);
		}
	}

	protected View getTitleView() {
		return title;
	}

	protected void setTitleView(View view) {
		ViewUtils.replaceView(title, view);
		// Updated after the swap so setViewTitle and getTitleView act on the new view.
		title = view;
	}
}
