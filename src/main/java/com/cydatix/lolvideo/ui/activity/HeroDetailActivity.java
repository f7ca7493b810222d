/*
 * Shows the video list of one hero, passed as a parcelable extra, on the paged list screen of its
 * parent classes. The title carries the hero's name, and each page request carries the hero's id,
 * the number of videos already loaded and the per-page resource value. An intent whose action is
 * this class name swaps in the new hero and reloads from the start.
 */
package com.cydatix.lolvideo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.cydatix.lolvideo.R;
import com.cydatix.lolvideo.model.LolHero;
import com.cydatix.lolvideo.model.Pagination;
import com.cydatix.lolvideo.utils.UrlUtils;

public class HeroDetailActivity extends VideoUnitListActivity {
	
	public static final String EXTRA_HERO = "hero";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		handleNewIntent(intent);
	}

	@Override
	protected void setListContentView() {
		setContentView(R.layout.hero_video_list);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		String name = HeroDetailActivity.class.getName();
		if (intent == null || name.equals(intent.getAction())) {
			setIntent(intent);
			handleNewIntent(intent);
			// The list and its paging start again for the new hero.
			clearList();
			loadData(intent);
		}
	}

	private void handleNewIntent(Intent intent) {
		LolHero hero = intent.getParcelableExtra(EXTRA_HERO);
		// The title is set only when the extra holds a hero; getDataUrl reads hero.id without this
		// check.
		if (hero != null) setHeroTitle(hero.name);
	}
	
	private void setHeroTitle(String name) {
		TextView title = (TextView) getTitleView();
		String titleValue = getString(R.string.heroVideoTitle, name);
		title.setText(titleValue);
	}
	
	@Override
	protected String getDataUrl() {
		Intent intent = getIntent();
		LolHero hero = intent.getParcelableExtra(EXTRA_HERO);
		
		Pagination page = getPage();
		return UrlUtils.getHeroUrl(hero.id, page.loaded, 
				getResources().getInteger(R.integer.videoLoadPerPage));
	}

}
