/*
 * List activity that puts a summary text above the list showing the total number of results. The
 * total is taken from the current page each time updateUI runs.
 */
package com.cydatix.lolvideo.ui.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cydatix.lolvideo.R;
import com.cydatix.lolvideo.model.IdentifiableModel;

import java.text.NumberFormat;
import java.util.ArrayList;

public abstract class SummaryListActivity<T extends IdentifiableModel> extends
		DataListActivity<T> {
	private TextView summary;

	@Override
	protected View onCreateHeader(LayoutInflater inflater) {
		summary = (TextView) inflater.inflate(R.layout.list_summary, null);
		// Shows a count of 0 until the first update arrives.
		summary.setText(getString(R.string.searchSummary, "0"));
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(
						R.dimen.listSummaryHeight));
		summary.setLayoutParams(lp);

		// The list layout is sized to fill its frame, and the summary keeps a fixed height above
		// it.
		View listLayout = findViewById(R.id.listLayout);
		lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		listLayout.setLayoutParams(lp);

		return summary;
	}

	@Override
	public void updateUI(ArrayList<T> dataList) {
		super.updateUI(dataList);
		// Runs after the base update so the count matches the page total.
		updateCount(getPage().total);
	}

	private void updateCount(long count) {
		// The number is formatted for the default locale, so in a US locale 12345 is shown as
		// "12,345". onCreateHeader must have run first, because it creates summary.
		summary.setText(getString(R.string.searchSummary,
				NumberFormat.getInstance().format(count)));
	}
}
