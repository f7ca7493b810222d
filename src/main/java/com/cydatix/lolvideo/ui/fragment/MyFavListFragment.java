/*
 * Loads the user's favourite videos from the local database one page at a time, newest first, and
 * stores the total count on the page state before each query.
 */
package com.cydatix.lolvideo.ui.fragment;

import com.cydatix.lolvideo.R;
import com.cydatix.lolvideo.dao.DaoSession;
import com.cydatix.lolvideo.dao.MyFavDao;
import com.cydatix.lolvideo.model.MyFav;
import com.cydatix.lolvideo.model.Pagination;
import com.cydatix.lolvideo.ui.adapter.DataArrayAdapter;
import com.cydatix.lolvideo.ui.adapter.MyFavListAdapter;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class MyFavListFragment extends LocalVideoListFragment<MyFav> {

	private ArrayList<MyFav> emptyList = new ArrayList<MyFav>();

	@Override
	public List<MyFav> loadData(DaoSession daoSession) {
		// Without an activity the page size can't be read from resources, so the shared empty list
		// is returned.
		if (getActivity() == null) return emptyList;
		MyFavDao favDao = daoSession.getMyFavDao();
		Pagination pg = getPage();
		pg.total = favDao.count();
		// Skips the rows already loaded and takes at most one page: with 20 loaded and a per-page
		// value of 10 it reads rows 21 to 30.
		QueryBuilder<MyFav> builder = favDao.queryBuilder().offset((int) pg.loaded)
				.limit(getResources().getInteger(R.integer.videoLoadPerPage))
				.orderDesc(MyFavDao.Properties.Time);
		// A count query runs first, so a page with no rows returns the shared empty list without
		// fetching.
		return builder.buildCount().count() < 1 ? emptyList : builder.build().list();
	}
	
	@Override
	long getLastId(MyFav last) {
		return last.getId();
	}

	@Override
	DataArrayAdapter<MyFav> createAdapter() {
		// The adapter starts from the shared empty list, and loadData supplies the rows.
		return new MyFavListAdapter(getActivity(), R.layout.local_video, emptyList);
	}
}
