/*
 * Loads the user's viewing history from the local database one page at a time, newest first, and
 * stores the total count on the page state before each query.
 */
package com.cydatix.lolvideo.ui.fragment;

import com.cydatix.lolvideo.R;
import com.cydatix.lolvideo.dao.DaoSession;
import com.cydatix.lolvideo.dao.MyHistDao;
import com.cydatix.lolvideo.model.MyHist;
import com.cydatix.lolvideo.model.Pagination;
import com.cydatix.lolvideo.ui.adapter.DataArrayAdapter;
import com.cydatix.lolvideo.ui.adapter.MyHistListAdapter;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class MyHistListFragment extends LocalVideoListFragment<MyHist> {

	private ArrayList<MyHist> emptyList = new ArrayList<MyHist>();

	@Override
	public List<MyHist> loadData(DaoSession daoSession) {
		// Without an activity the page size can't be read from resources, so the shared empty list
		// is returned.
		if (getActivity() == null) return emptyList;
		MyHistDao histDao = daoSession.getMyHistDao();
		Pagination pg = getPage();
		pg.total = histDao.count();
		// Skips the rows already loaded and takes at most one page: with 20 loaded and a per-page
		// value of 10 it reads rows 21 to 30.
		QueryBuilder<MyHist> builder = histDao.queryBuilder().offset((int) pg.loaded)
				.limit(getResources().getInteger(R.integer.videoLoadPerPage))
				.orderDesc(MyHistDao.Properties.Time);
		// A count query runs first, so a page with no rows returns the shared empty list without
		// fetching.
		return builder.buildCount().count() < 1 ? emptyList : builder.build().list();
	}
	
	@Override
	long getLastId(MyHist last) {
		return last.getId();
	}

	@Override
	DataArrayAdapter<MyHist> createAdapter() {
		// The adapter starts from the shared empty list, and loadData supplies the rows.
		return new MyHistListAdapter(getActivity(), R.layout.local_video, emptyList);
	}
}
