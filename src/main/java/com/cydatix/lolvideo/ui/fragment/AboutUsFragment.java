/*
 * Builds the about screen. Two rows work as an accordion that opens and closes their content
 * sections, one row opens a bundled HTML page in WebViewActivity, and a button starts a version
 * check task. The open section is tracked in selectedExp and expandedView. The shared
 * ExpandAnimation reads expandedView while it runs, and toggle always closes the open section
 * first, so at most one section is open at a time.
 */
package com.cydatix.lolvideo.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.cydatix.lolvideo.R;
import com.cydatix.lolvideo.task.CheckVersionTask;
import com.cydatix.lolvideo.ui.activity.WebViewActivity;

public class AboutUsFragment extends Fragment {
	
	/**
	 * The selected indicator and the content view of the open section; both are null when nothing
	 * is open.
	 */
	private View selectedExp, expandedView;
	private View productIntdRow, productIntdExp, prodIntdContent;
	private View contactUsRow, contactUsExp, contactUsContent;
	private View usageProtoRow,checkVersionBtn;
	
	/**
	 * One animation instance is reused for every expansion, and its target height is set again
	 * before each start.
	 */
	private ExpandAnimation expandAnim;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.about_us, null);
		productIntdExp = view.findViewById(R.id.productIntdExp);
		contactUsExp = view.findViewById(R.id.contactUsExp);
		
		prodIntdContent = view.findViewById(R.id.prodIntdContent);
		contactUsContent = view.findViewById(R.id.contactUsContent);
		
		productIntdRow = view.findViewById(R.id.productIntdRow);
		contactUsRow = view.findViewById(R.id.contactUsRow);
		usageProtoRow = view.findViewById(R.id.usageProtoRow);
		checkVersionBtn = view.findViewById(R.id.checkUpdateBtn);
		expandAnim = new ExpandAnimation();
		expandAnim.setDuration(100);
		
		productIntdRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle(productIntdExp, prodIntdContent);
			}
		});
		contactUsRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle(contactUsExp, contactUsContent);
			}
		});
		
		this.usageProtoRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    Intent intent = new Intent(getActivity(), WebViewActivity.class);
			    intent.setData(Uri.parse("file:///android_asset/html/about_us.html"));
			    startActivity(intent);
			}
		});
		
		checkVersionBtn.setOnClickListener(new View.OnClickListener() {
		    
            @Override
            public void onClick(View v) {
                CheckVersionTask task = new CheckVersionTask(getActivity(), true);
                task.execute();
            }
        });
		
		return view;
	}
	
	/**
	 * Skips null views, because on the first toggle nothing is open yet and both state fields are
	 * null.
	 */
	private void collapse(View exp, View content) {
		if (exp != null) {
			exp.setSelected(false);
		}
		if (content != null)
			content.setVisibility(View.GONE);
	}
	
	/**
	 * Always collapses the open section first. If the tapped section was the open one, the state
	 * is cleared and everything stays closed; otherwise the new section opens. For example, with
	 * the product intro open, tapping contact closes the intro and opens contact, and tapping
	 * contact again leaves both closed.
	 */
	private void toggle(View exp, View content) {
		collapse(selectedExp, expandedView);
		if (this.selectedExp == exp || expandedView == content) {
			this.selectedExp = null;
			this.expandedView = null;
		} else {
			this.selectedExp = exp;
			this.expandedView = content;
			this.selectedExp.setSelected(true);
			
			// Measured at its parent's width with an open height, which gives the content's own height.
			expandedView.measure(View.MeasureSpec.makeMeasureSpec(((View) expandedView.getParent()).getWidth(), View.MeasureSpec.EXACTLY), 
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			// The height is set to 0 before the view becomes visible, so the view grows from
			// nothing instead of appearing at full size for one frame.
			expandedView.getLayoutParams().height = 0;
			expandedView.setVisibility(View.VISIBLE);
			// The measured natural height becomes the final height for the animation.
			expandAnim.setTgtHeight(expandedView.getMeasuredHeight());
			expandedView.startAnimation(expandAnim);
		}
	}
	
	/**
	 * Grows expandedView from 0 to tgtHeight along a quadratic curve, so it starts slowly and
	 * speeds up.
	 */
	private class ExpandAnimation extends Animation {
		
		private int tgtHeight;
		
		public void setTgtHeight(int tgtHeight) {
			this.tgtHeight = tgtHeight;
		}
		
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// With a target of 200 px, the height is 50 px at time 0.5. At time 1 it switches to
			// WRAP_CONTENT, so later changes to the content can still resize the view.
			expandedView.getLayoutParams().height = (interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (tgtHeight * interpolatedTime * interpolatedTime)) ;
			expandedView.requestLayout();
		}

		/**
		 * Returns true because each step changes the view's layout height, not only how it is
		 * drawn.
		 */
		@Override
		public boolean willChangeBounds() {
			return true;
		}
		
	}
}
