/*
 * Adds a summary header above a data list that shows the total record count, starting at 0 and
 * updated after every load.
 */
package com.cydatix.lolvideo.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cydatix.lolvideo.R;
import com.cydatix.lolvideo.model.IdentifiableModel;

import java.text.NumberFormat;
import java.util.ArrayList;

public abstract class SummaryListFragment<T extends IdentifiableModel> extends DataListFragment<T> {

	private TextView summary;
	
	@Override
	protected View onCreateHeader(LayoutInflater inflater, ViewGroup container) {
		summary = (TextView) inflater.inflate(R.layout.list_summary, null);
		// The count starts as 0 until the first load reports a total.
		summary.setText(getString(R.string.searchSummary,"0"));
		summary.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(R.dimen.listSummaryHeight)));
		return summary;
	}
	
	@Override
	public void updateUI(ArrayList<T> data) {
		super.updateUI(data);
		// Shows page.total, which the loading code sets, rather than the size of this batch.
		updateCount(getPage().total);
	}
	
	private void updateCount(long count) {
		// Skips the update while the fragment is detached, since getString needs a context, or
		// before the header exists; the count is grouped for the default locale, so 12345 shows as
		// 12,345 in English.
		if (isAdded() && summary != null) {
			summary.setText(getString(R.string.searchSummary, NumberFormat.getInstance().format(count)));
		}
	}
}
