/*
 * Renders the home page's hot-video tab: a rolling bulletin pager with one indicator dot per
 * bulletin and a title line, hero and announcer face grids, and sections for the teach, master and
 * relax catalogs. The constructor supplies the first data, and onCreateView builds every section
 * from it. A pull-to-refresh starts LoadRemoteDataTask; onDataLoaded replaces bulletins and
 * catalogs from the JSON, and updateUI re-renders the pager and catalog sections while reusing
 * existing views. The host HomePageActivity advances the pager through onRoll and is paused while
 * the pager is not idle. Each navigation away from the tab calls the exit listener first.
 */
package com.cydatix.lolvideo.ui.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cydatix.lolvideo.Constants;
import com.cydatix.lolvideo.R;
import com.cydatix.lolvideo.listener.OnExitListener;
import com.cydatix.lolvideo.listener.OnLoadRemoteDataListener;
import com.cydatix.lolvideo.listener.OnVideoClick;
import com.cydatix.lolvideo.model.Announcer;
import com.cydatix.lolvideo.model.Bulletin;
import com.cydatix.lolvideo.model.LolHero;
import com.cydatix.lolvideo.model.VideoCatalog;
import com.cydatix.lolvideo.task.LoadRemoteDataTask;
import com.cydatix.lolvideo.ui.activity.HomePageActivity;
import com.cydatix.lolvideo.ui.activity.VideoDetailActivity;
import com.cydatix.lolvideo.ui.adapter.AdPagerAdapter;
import com.cydatix.lolvideo.ui.adapter.InfinitePagerAdapter;
import com.cydatix.lolvideo.utils.CommonUtils;
import com.cydatix.lolvideo.utils.UrlUtils;
import com.cydatix.lolvideo.utils.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HotVideoListFragment extends Fragment implements OnLoadRemoteDataListener<Void>, View.OnTouchListener, PullToRefreshBase.OnRefreshListener<ScrollView>, ViewPager.OnPageChangeListener, HomePageActivity.OnAdRollingListener {
	private static final String TAG = HotVideoListFragment.class.getName();
	private ViewPager adPager;
	private AdPagerAdapter adAdapter;
	private InfinitePagerAdapter infiniteAdapter;
	private LinearLayout bulletinRadio;
	private TextView bulletinTitle;
	private LinearLayout catalogLayout;
	private PullToRefreshScrollView scrollView;
	
	private int groupId;
	private ArrayList<Bulletin> bulletins;
	private ImageLoader loader;
	private Handler handler = new Handler();
	private GestureDetector gestureDetector;
	private View view;
	private ArrayList<VideoCatalog> catalogs;
	private int bulletinHeight;
	private OnExitListener onExit;

	/**
	 * The tag holds an index into the full catalog list, set by loadCatalog or loadMoreClick. That
	 * index is used directly as the page of the activity's main pager, and a view with no tag is
	 * ignored.
	 */
	private View.OnClickListener onMoreLinkClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ViewPager pager = (ViewPager) getActivity().findViewById(R.id.mainPager);
			Integer index = (Integer)v.getTag();
			if(index != null) {
				pager.setCurrentItem(index.intValue());
			}
			
		}
	};
	
	private ArrayList<LolHero> heros;
	private View.OnClickListener onHeroClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			callOnExit();

			CommonUtils.startViewHeroActivity(getActivity(), (LolHero)v.getTag());
		}
	};
	private ArrayList<Announcer> announcers;
	private View.OnClickListener onAnnouncerClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			callOnExit();
			
			CommonUtils.startViewAnnouncerActivity(getActivity(), (Announcer)v.getTag());
		}
	};

	/**
	 * The lists are stored as given. bulletinHeight becomes the ad pager's height, and groupId is
	 * passed on to every adapter and layout helper.
	 */
	public HotVideoListFragment(ArrayList<Bulletin> bulletins, ArrayList<VideoCatalog> catalogs, ArrayList<LolHero> heros, ArrayList<Announcer> announcers, int bulletinHeight, int groupId, OnExitListener exit) {
		this.bulletins = bulletins;
		this.catalogs = catalogs;
		this.heros = heros;
		this.announcers = announcers;
		this.loader = ImageLoader.getInstance();
		this.bulletinHeight = bulletinHeight;
		this.groupId = groupId;
		this.onExit = exit;
	}
	
	/**
	 * Uses empty lists, a zero pager height and no exit listener. callOnExit tolerates the missing
	 * listener.
	 */
	public HotVideoListFragment() {
		this(new ArrayList<Bulletin>(), 
				new ArrayList<VideoCatalog>(),
				new ArrayList<LolHero>(),
				new ArrayList<Announcer>(),
				0, 0, null); 
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
		HomePageActivity act = (HomePageActivity)getActivity();
		// An empty bulletin list is reported as a network problem. In that case this fragment does
		// not register itself for auto-rolling.
		if(bulletins == null || bulletins.isEmpty()) {
			Toast.makeText(getActivity(), R.string.networkNotAvailable, Toast.LENGTH_SHORT).show();
		} else {
			act.setOnAdRolling(this);
		}
		gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if(!(bulletins == null || bulletins.isEmpty())) {
					// The pager's item is mapped through the infinite adapter back to an index in
					// bulletins before the video id is read.
					Bulletin bulletin = bulletins.get(infiniteAdapter.getVirtualPosition(adPager.getCurrentItem()));
					viewVideoDetail(bulletin.videoId);
				}
				return true;
			}
		});
		
		// This must run before loadAdPager, because loadAdPager looks up bulletinTitle inside
		// view.
		view = inflater.inflate(R.layout.hot_video_list, null);
		catalogLayout = (LinearLayout)view.findViewById(R.id.catalogList);
		scrollView = (PullToRefreshScrollView)view.findViewById(R.id.pullToRefreshView);
		scrollView.setOnRefreshListener(this);
		bulletinRadio = (LinearLayout)view.findViewById(R.id.bulletinRadio);
		adPager = (ViewPager)view.findViewById(R.id.adPager);
		adPager.setOnTouchListener(this);
		adPager.setOnPageChangeListener(this);
		
		// Height comes from the constructor, so the no-arg path yields a pager of zero height.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, bulletinHeight);
		adPager.setLayoutParams(params);
		
		loadAdPager(adPager, bulletins);
		loadHeroList(inflater, heros);
		loadAnnouncerList(inflater, announcers);
		
		loadCatalogs(inflater, this.catalogLayout, this.catalogs);
		
		return view;
	}
	
	/**
	 * Existing child sections are reused by position, and new ones are added only past the current
	 * child count. loadIndex counts only the accepted catalogs, while i stays the position in the
	 * full list. For example, catalogs [heros, teach, master] fill children 0 and 1 with tags 1
	 * and 2.
	 */
	private void loadCatalogs(LayoutInflater inflater, LinearLayout container, ArrayList<VideoCatalog> catalogs) {
		if(catalogs != null) {
			int loadIndex = 0;
			for(int i = 0; i < catalogs.size(); i++) {
				VideoCatalog catalog = catalogs.get(i);
				if(!(VideoCatalog.CODE_TEACH_VIDEO.equalsIgnoreCase(catalog.code) || VideoCatalog.CODE_MASTER_VIDEO.equalsIgnoreCase(catalog.code) || VideoCatalog.CODE_RELAX_VIDEO.equalsIgnoreCase(catalog.code))) {
					continue;
				}
				View converted = null;
				if(container.getChildCount() > loadIndex) {
					converted = container.getChildAt(loadIndex);
				} 
				loadIndex++;
				
				if(converted != null) {
					loadCatalog(converted, inflater, catalog, i);
				} else {
					container.addView(loadCatalog(null, inflater, catalog, i));
				}
			}
			// Sections left over from a longer earlier list are removed.
			container.removeViews(loadIndex, container.getChildCount() - loadIndex);
		}
	}

	/**
	 * Inflates a section only when none is passed in to reuse. The tag is the catalog's position
	 * in the full list, so the title tile can open that page of the main pager.
	 */
	private View loadCatalog(View converted, LayoutInflater inflater, VideoCatalog catalog, int tag) {
		
		LinearLayout container = (LinearLayout)converted;
		if(container == null) {
			container = (LinearLayout)inflater.inflate(R.layout.video_catalog, null);
		}
		
		TextView title = (TextView)container.findViewById(R.id.catalogTitle);
		title.setText(catalog.name);
		
		LinearLayout snapshotLayout = (LinearLayout)container.findViewById(R.id.videoSnapshotListLayout);
		// Old snapshots are cleared first so that a reused section is not laid out twice.
		snapshotLayout.removeAllViewsInLayout();
		ViewUtils.layoutSnapshots(getActivity(), inflater, catalog.videos, loader, snapshotLayout, OnVideoClick.getInstance(), groupId, 
				getResources().getInteger(R.integer.videoSnapshotPerRow), getResources().getInteger(R.integer.videoSnapshotRows));
		
		View titleTile = container.findViewById(R.id.catalogTitleTile);
		titleTile.setTag(tag);
		titleTile.setOnClickListener(onMoreLinkClick);
		return container;
	}

	/**
	 * Matches codes case-insensitively and returns the first hit. It returns 0 when nothing
	 * matches, when catalogs is null, or when code is empty, which looks the same as a match at
	 * index 0.
	 */
	private int findIndexInCatalogs(String code) {
		if(catalogs != null && !TextUtils.isEmpty(code)) {
			for(int i = 0; i < catalogs.size(); i++) {
				VideoCatalog cat = catalogs.get(i);
				if(code.equalsIgnoreCase(cat.code)) {
					return i;
				}
			}
		}
		return 0;
	}

	/**
	 * The URL is built from the hotVideoSize and facePerRow resources. Results come back through
	 * onDataLoaded, onDataLoadFailed and updateUI on this fragment.
	 */
	private void loadData() {
		Resources res = getResources();
		new LoadRemoteDataTask<Void>(this, UrlUtils.getMainVideosUrl(res.getInteger(R.integer.hotVideoSize), res.getInteger(R.integer.facePerRow)), 
				handler, CommonUtils.getMainCache(getActivity())).execute();
	}

	/**
	 * With no heroes, the title tile gets no click handler and the section stays as inflated.
	 */
	private void loadHeroList(LayoutInflater inflater, ArrayList<LolHero> heroList) {
		if(heros != null && !heros.isEmpty()) {
			loadMoreClick(view, R.id.heroTitleTile, VideoCatalog.CODE_HEROS);
			LinearLayout container = (LinearLayout)view.findViewById(R.id.heroListLayout);
			ViewUtils.layoutHeros(getActivity(), heros, loader, container, onHeroClick, groupId, getResources().getInteger(R.integer.facePerRow));
		} else {
			Log.w(TAG, "No hero data loaded");
		}
	}
	
	private void loadAnnouncerList(LayoutInflater inflater, ArrayList<Announcer> announcerList) {
		if(announcerList != null && !announcerList.isEmpty()) {
			// As with heroes, the tile opens the main-pager page whose catalog code matches.
			loadMoreClick(view, R.id.announcersTitleTile, VideoCatalog.CODE_ANNOUNCERS);
			LinearLayout container = (LinearLayout)view.findViewById(R.id.announcerListLayout);
			ViewUtils.layoutAnnouncers(getActivity(), announcers, loader, container, onAnnouncerClick, groupId, getResources().getInteger(R.integer.facePerRow));
		} else {
			Log.w(TAG, "No announcer data loaded");
		}
	}

	private void loadMoreClick(View v, int resId, String code) {
		View titleTile = v.findViewById(resId);
		titleTile.setOnClickListener(onMoreLinkClick);
		titleTile.setTag(findIndexInCatalogs(code));
	}

	/**
	 * The exit listener runs before the detail activity starts. The id travels as the
	 * Constants.VIDEO_ID extra.
	 */
	private void viewVideoDetail(long id) {
		callOnExit();
		
		Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
		intent.putExtra(Constants.VIDEO_ID, id);
		startActivity(intent);
	}
	
	private void callOnExit() {
		if(onExit != null) {
			onExit.onExit();
		}
	}
	
	/**
	 * Null data returns before any view work. The adapters are created once on the first call, and
	 * later calls only push new data into the existing AdPagerAdapter.
	 */
	private void loadAdPager(ViewPager pager, ArrayList<Bulletin> data) {
		if(data == null) {
			return;
		}

		bulletinTitle = (TextView)view.findViewById(R.id.bulletinTitle);
		if(adAdapter == null) {
			adAdapter = new AdPagerAdapter(getFragmentManager(), data, groupId);
			infiniteAdapter = new InfinitePagerAdapter(adAdapter);
			pager.setAdapter(infiniteAdapter);
		} else {
			adAdapter.setData(data);
		}
		
		// One indicator per bulletin is rebuilt every time; the shown page's one is selected and its title set.
		bulletinRadio.removeAllViewsInLayout();
		for(int i = 0; i < data.size(); i++) {
			ImageView radio = (ImageView)getLayoutInflater(null).inflate(R.layout.bulletin_radio, null);
			radio.setTag(i);
			bulletinRadio.addView(radio);
		}
		
		// Called directly so that the title and the selected dot match the current item after the
		// dots are rebuilt.
		onPageSelected(pager.getCurrentItem());
	}

	/**
	 * Selects only the dot whose child index equals id and clears every other one.
	 */
	private void selectRadio(Integer id) {
		for(int i = 0; i < bulletinRadio.getChildCount(); i++) {
			ImageView img = (ImageView)bulletinRadio.getChildAt(i);
			img.setSelected(id.equals(i));
		}
	}

	@Override
	public Void onDataLoaded(JSONObject data) throws JSONException {
		if(data.has("bulletins")) {
			this.bulletins = CommonUtils.convert2BulletinList(data.getJSONArray("bulletins"));
		}
		if(data.has("catalogs") && data.has("videos")) {
			this.catalogs = CommonUtils.convert2CatalogList(data.getJSONArray("catalogs"));
			CommonUtils.convert2CatalogVideoList(this.catalogs, data.getJSONArray("videos"));
		}
		return null;
	}

	@Override
	public void onDataLoadFailed() {
		Log.e(TAG, "parse json data with error");
	}

	@Override
	public void updateUI(Void unused) {
		// Only the pager and the catalog sections are redrawn. The hero and announcer grids keep
		// their first layout.
		loadAdPager(adPager, this.bulletins);
		loadCatalogs(getLayoutInflater(null), catalogLayout, this.catalogs);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Both pagers ask their parents not to intercept, so a swipe on the ad pager is not taken
		// by the main pager. Taps are decided by the gesture detector.
		ViewPager pager = (ViewPager) getActivity().findViewById(R.id.mainPager);
		pager.requestDisallowInterceptTouchEvent(true);
		adPager.requestDisallowInterceptTouchEvent(true);
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		Log.i(TAG, "Refreshing....");
		loadData();
		// The refresh indicator is closed right after the task starts, without waiting for its
		// result.
		refreshView.onRefreshComplete(); 
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		// Auto-rolling in the host is paused whenever the ad pager is dragging or settling, and
		// resumes at SCROLL_STATE_IDLE.
		if(getActivity() instanceof HomePageActivity) {
			((HomePageActivity)getActivity()).setPaused(state != ViewPager.SCROLL_STATE_IDLE);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// NOP
	}

	@Override
	public void onPageSelected(int pos) {
		if(!bulletins.isEmpty()) {
			// Maps the pager's position to a bulletin index, then updates the title and the dot.
			int vPos = infiniteAdapter.getVirtualPosition(pos);
			Bulletin bulletin = bulletins.get(vPos);
			if(bulletin != null) {
				bulletinTitle.setText(bulletin.title);
				selectRadio(vPos);
			}
		}		
	}

	@Override
	public void onRoll() {
		int pos = adPager.getCurrentItem();
		adPager.setCurrentItem(pos + 1, true);
		// The dot is selected at once from position pos + 1, without waiting for onPageSelected.
		selectRadio(infiniteAdapter.getVirtualPosition(pos + 1));
	}	
}
