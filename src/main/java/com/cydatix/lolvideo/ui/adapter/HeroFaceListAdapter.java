/*
 * Shows heroes as grid rows on top of RowArrayAdapter, which splits the list into rows, gives each
 * cell an equal share of a base width and calls getPerView once per hero. Each cell is inflated
 * from the layout id given to the constructor and shows the hero name, face image and an optional
 * badge. It carries the hero as its tag and sends clicks to the shared OnHeroClick instance.
 */
package com.cydatix.lolvideo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cydatix.lolvideo.R;
import com.cydatix.lolvideo.listener.OnHeroClick;
import com.cydatix.lolvideo.model.LolHero;
import com.cydatix.lolvideo.utils.AndroidUtils;
import com.cydatix.lolvideo.utils.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HeroFaceListAdapter extends RowArrayAdapter<LolHero> {
    private Object mGroupId;
    private int mLayoutId;

    public HeroFaceListAdapter(Context context,int resId,List<LolHero> objects,int itemsPerRow,Object groupId)  {
        // A null hero list becomes an empty one, item height 0 makes cells wrap their content, and
        // true turns on equal-width cells.
        super(context,R.layout.video_snapshot,objects == null?new ArrayList<LolHero>():objects,itemsPerRow,getBaseWidth(context,itemsPerRow),0,true);

        loader = ImageLoader.getInstance();

        mGroupId = groupId;
        mLayoutId = resId;
    }
    
    /**
     * Example: a 1080 px window with 30 and 20 px paddings at 4 per row gives a base of 1030 px,
     * so 1030/4 = 257 px per cell.
     */
    private static int getBaseWidth(Context context,int itemsPerRow) {
    	int winWidth = ViewUtils.getWindowWidth(context);
    	return winWidth - context.getResources().getDimensionPixelSize(R.dimen.heroListPaddingLeft) - context.getResources().getDimensionPixelSize(R.dimen.heroPaddingLeft);
    }

    @Override
    protected View getPerView(int pos, View convertView, ViewGroup parent) {
        LolHero hero = getItem(pos);
        if(hero == null) {
            convertView = null;
        } else {
            LayoutInflater li =  AndroidUtils.getLayoutInflater(getContext());

            if(convertView == null) {
                convertView = li.inflate(mLayoutId, null);

            }

            ImageView heroType = (ImageView) convertView.findViewById(R.id.heroCatalog);
            // When both flags are set, the new badge wins over the free badge, and the badge is
            // hidden when neither is set.
            if(hero.isLatest() || hero.isFree()) {
                heroType.setImageResource(hero.isLatest()?R.drawable.hero_type_new:R.drawable.hero_type_free);
            }
            ViewUtils.setVisible(heroType,hero.isFree() || hero.isLatest());

            ViewUtils.loadText(R.id.heroName, convertView, hero.name);

            ImageView img = (ImageView) convertView.findViewById(R.id.heroFace);
            this.displayImage(hero.face1, hero.face, img, mGroupId);
            convertView.setTag(hero);
            convertView.setOnClickListener(OnHeroClick.getInstance());
        }

        return convertView;
    }

}
