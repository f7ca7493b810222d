/*
 * Search results list that also takes new search intents while it is already open. Each request
 * URL is built from the query, the catalog id and the current paging.
 */
package com.cydatix.lolvideo.ui.activity;

import android.app.SearchManager;
import android.content.Intent;

import com.cydatix.lolvideo.Constants;
import com.cydatix.lolvideo.R;
import com.cydatix.lolvideo.model.Pagination;
import com.cydatix.lolvideo.utils.UrlUtils;

public class SearchActivity extends VideoUnitListActivity {
	private String lastQuery;
	private int catalogId = 0;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (!Intent.ACTION_SEARCH.equals(intent.getAction())) {
			return;
		}

		// Stores the intent so getDataUrl reads the new query; clearList restarts paging.
		setIntent(intent);

		// If the first-page URL for the new intent equals the last URL requested, the list is kept
		// and nothing is reloaded.
		if (lastQuery != null && lastQuery.equals(buildQueryString(intent, new Pagination()))) {
			return;
		}
		clearList();
		loadData(intent);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected String getDataUrl() {
		// Recorded so onNewIntent can spot a repeated query.
		lastQuery = buildQueryString(getIntent(), getPage());
		return lastQuery;
	}

	private String buildQueryString(Intent intent, Pagination pagination) {
		String query = intent.getStringExtra(SearchManager.QUERY);
		// When the intent has no catalog extra, the previous catalogId, starting at 0, is kept.
		// This runs on every call, including the comparison in onNewIntent.
		catalogId = intent.getIntExtra(Constants.CATALOG_ID, catalogId);
		return UrlUtils.buildQueryString(new String[]{ query }, 0L, catalogId, pagination.loaded,
				getResources().getInteger(R.integer.videoLoadPerPage));
	}

}
