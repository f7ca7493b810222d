/*
 * A single shared click handler that takes the LolHero stored as the clicked view's tag and passes
 * it, with the view's context, to CommonUtils to open the hero screen.
 */
package com.cydatix.lolvideo.listener;

import android.view.View;

import com.cydatix.lolvideo.model.LolHero;
import com.cydatix.lolvideo.utils.CommonUtils;

public class OnHeroClick implements View.OnClickListener {
	private static OnHeroClick instance;

	public static final OnHeroClick getInstance() {
		if (instance == null) {
			instance = new OnHeroClick();
		}
		return instance;
	}

	private OnHeroClick() {

	}

	@Override
	public void onClick(View v) {
		CommonUtils.startViewHeroActivity(v.getContext(), (LolHero) v.getTag());
	}

}
