/*
 * Lays out adapter items in horizontal rows, each filled until the next item no longer fits the
 * measured width. In expandable mode, loading first fills a "more row" that ends with a button.
 * Each press of that button, through the default listener, calls showNext, which appends a set
 * number of rows to the container. When not expandable, loading skips the more row and fills the
 * container with every item at once. mNextPosition is the adapter cursor shared by both fills, so
 * the container carries on where the more row stopped. resetList hides views rather than removing
 * them, so later fills can reuse them. Item clicks first toggle a single selection and then reach
 * the caller's listener.
 */
package com.cydatix.lolvideo.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cydatix.lolvideo.R;
import com.cydatix.lolvideo.utils.Logger;
import com.cydatix.lolvideo.utils.ViewUtils;

public class MoreListView extends LinearLayout {
  
  private static final String TAG = MoreListView.class.getName();
  private ViewGroup mMoreRow;
  private ViewGroup mContainer;
  private ListAdapter mAdapter;
  /**
   * Snapshot of the adapter count, taken in resetList. Fills stop here even if the adapter grows
   * afterwards.
   */
  private int mItemCount = 0;
  /**
   * Next adapter position not yet placed. resetList sets it back to 0 and every placed item moves
   * it on by one.
   */
  private int mNextPosition = 0;
  private boolean mExpandable = true;
  private OnMoreClickListener mOnMoreClick;
  private View.OnClickListener mOnItemClick;
  private TextView mNoRecord;
  /**
   * Number of rows that showNext() appends per call. It comes from attribute index 2 and defaults
   * to 1.
   */
  private int mRowsPerExpand;
  private int mItemWidth; // WRAP_CONTENT if not available
  private int mItemHeight; // WRAP_CONTENT if not available
  private Button mMoreButton;
  private int mNextRow = 0;
  /**
   * Content widths, that is measured width minus horizontal padding. They are computed once in the
   * constructor.
   */
  private int mContainerWidth;
  private int mMoreRowWidth;
  private View mLastSelected;
  
  public MoreListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.setOrientation(LinearLayout.VERTICAL);
    inflate(context, R.layout.more_list, this);
    
    mMoreButton = (Button) findViewById(R.id.moreButton);
    mContainer = (ViewGroup) findViewById(R.id.container);
    mMoreRow = (ViewGroup) findViewById(R.id.moreRow);
    mOnMoreClick = mDefaultMoreClick;
    mNoRecord = (TextView) findViewById(R.id.moreListNoRecord);
    // Indices into the MoreListView styleable: 0 expandable, 1 button text, 2 rows per expand, 3-4
    // button size, 5-6 container size, 7-8 more-row size, 9-10 item size.
    TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MoreListView,
        0, 0);
        
    try {
      mExpandable = attributes.getBoolean(0, true);
      mRowsPerExpand = attributes.getInt(2, 1);
      mItemWidth = attributes.getDimensionPixelSize(9, LayoutParams.WRAP_CONTENT);
      mItemHeight = attributes.getDimensionPixelSize(10, LayoutParams.WRAP_CONTENT);
      if (mExpandable) {
        initMoreButton(mMoreButton, context, attributes);
      }
      initLayouts(attributes);
    } finally {
      attributes.recycle();
    }
    // The view has not been laid out yet, so the widths are measured against the window width
    // passed as an EXACTLY spec.
    Point winSize = ViewUtils.getWindowSize(context);
    int widthSpec = MeasureSpec.makeMeasureSpec(winSize.x, MeasureSpec.EXACTLY);
    mContainerWidth = getWidthOf(mContainer, widthSpec);
    mMoreRowWidth = getWidthOf(mMoreRow, widthSpec);
  }
  
  public MoreListView(Context context) {
    this(context, null);
  }
  
  /**
   * Uses the laid-out width if it has one, and otherwise measures. For example, a view measuring
   * 1080 with 16px padding on each side yields 1048.
   */
  private int getWidthOf(View view, int widthSpec) {
    int w = view.getWidth();
    if (w == 0) {
      view.measure(widthSpec, MeasureSpec.UNSPECIFIED);
      w = view.getMeasuredWidth();
    }
    return w - (view.getPaddingLeft() + view.getPaddingRight());
  }
  
  private void initLayouts(TypedArray a) {
    loadDimension(mContainer, a, 5, 6);
    loadDimension(mMoreRow, a, 7, 8);
    loadDimension(mMoreButton, a, 3, 4);
  }
  
  /**
   * A missing attribute keeps the existing layout value. The UNSPECIFIED measure gives the view a
   * measured width, which the more button needs so that calculateMoreRowAvailableWidth counts it.
   */
  private void loadDimension(View view, TypedArray a, int widthId, int heightId) {
    ViewGroup.LayoutParams lp = view.getLayoutParams();
    lp.width = a.getDimensionPixelOffset(widthId, lp.width);
    lp.height = a.getDimensionPixelOffset(heightId, lp.height);
    view.setLayoutParams(lp);// don't miss layout params
    view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
  }
  
  public void setRowsPerExpand(int rowsPerExpand) {
    this.mRowsPerExpand = rowsPerExpand;
  }
  
  public boolean isExpandable() {
    return mExpandable;
  }
  
  public void setOnMoreClickListener(OnMoreClickListener onMoreClick) {
    this.mOnMoreClick = onMoreClick;
  }
  
  public void setOnItemClickListener(View.OnClickListener onItemClick) {
    this.mOnItemClick = onItemClick;
  }
  
  public void setExpandable(boolean expandable) {
    if (mExpandable != expandable) {
      // Stored first, so the reset and the reload follow the new mode.
      this.mExpandable = expandable;
      resetList();
      loadData();
    }
  }
  
  /**
   * A null adapter only resets the list. The no-record text shows and nothing is loaded.
   */
  public void setAdapter(ListAdapter adapter) {
    this.mAdapter = adapter;
    this.resetList();
    if (adapter != null) {
      this.loadData();
      requestLayout();
    }
  }
  
  /**
   * Fills the more row with as many items as fit into its width.
   */
  public void fillMoreRow() {
    // Walks the adapter from position 0, offering existing more-row children at the same index as
    // convert views, never the button. It stops at the first item wider than the remaining space.
    // Example: a 600px row with a shown 200px button leaves 400, so 150px items fit twice (400,
    // then 250, then 100) and the third ends the loop.
    if (mAdapter != null && mExpandable) {
      int avail = calculateMoreRowAvailableWidth();
      int margined = mMoreRow.getChildCount();
      for (int i = 0; i < mAdapter.getCount(); i++) {
        View reuse = null;
        if (margined > i) {
          reuse = mMoreRow.getChildAt(i);
        }
        if (reuse == mMoreButton) {// no convert view now
          reuse = null;
        }
        View more = mAdapter.getView(i, reuse, mMoreRow);
        if (more != null) {
          more = setItemLayoutParams(more);
          int moreItemWidth = calculateItemViewWidth(more);
          if (moreItemWidth <= avail) {
            more.setTag(mAdapter.getItem(i));
            more.setOnClickListener(mPreservedOnItemClick);
            mNextPosition++;
            if (more.getParent() == null) {
              // Inserting at one less than the current child count keeps new items ahead of the
              // last child. With only the button present the item goes to index 0, and the next
              // one goes to index 1, still before the button.
              mMoreRow.addView(more, Math.max(margined - 1, 0));
            }
            // A reused item was hidden by resetMoreRow.
            ViewUtils.setVisible(more, true);
            // Shows the button while the more-row items, which are all children except the button,
            // are fewer than the adapter items.
            ViewUtils.setVisible(mMoreButton, (mMoreRow.getChildCount() - 1) < mItemCount);
            avail -= moreItemWidth;
            margined++;
          } else {
            Logger.debug(TAG,
                "There's not enough space for this view in the more row, wanted : %d > available: %d",
                moreItemWidth, avail);
            break;
          }
        }
      }
    }
  }
  
  private int calculateItemViewWidth(View more) {
    int moreItemWidth;
    // Any value below 1, such as WRAP_CONTENT or MATCH_PARENT, means no fixed item width, so the
    // view is measured without constraint instead.
    if (mItemWidth < 1) {
      more.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
      moreItemWidth = more.getMeasuredWidth();
    } else {
      moreItemWidth = mItemWidth;
    }
    return moreItemWidth;
  }
  
  /**
   * Rows are LinearLayouts, so items always get LinearLayout.LayoutParams. Foreign params are
   * copied into that type, keeping their width and height.
   */
  private View setItemLayoutParams(View more) {
    ViewGroup.LayoutParams vlp = more.getLayoutParams();
    if (vlp == null) {
      more.setLayoutParams(genDefaultLayoutParams());
    } else {
      if (!isValidLayoutParams(vlp)) {
        more.setLayoutParams(genLayoutParams(vlp));
      } else {
        more.setLayoutParams(vlp);
      }
    }
    return more;
  }
  
  private int calculateMoreRowAvailableWidth() {
    if (mMoreRow != null) {
      // This sums the shown children, the button included; items hidden by a reset take no
      // room. Each must have been measured, or it counts as 0.
      int margined = 0;
      for (int i = 0; i < mMoreRow.getChildCount(); i++) {
        View child = mMoreRow.getChildAt(i);
        if (child.getVisibility() != View.GONE) {
          margined += child.getMeasuredWidth();
        }
      }
      return this.mMoreRowWidth - margined;
    }
    return 0;
  }
  
  /**
   * Falls back to the configured item size, which is WRAP_CONTENT on either axis when the
   * attribute is absent.
   */
  private ViewGroup.LayoutParams genDefaultLayoutParams() {
    return new LinearLayout.LayoutParams(mItemWidth != LayoutParams.WRAP_CONTENT ? mItemWidth
        : LayoutParams.WRAP_CONTENT,
        mItemHeight != LayoutParams.WRAP_CONTENT ? mItemHeight : LayoutParams.WRAP_CONTENT);
  }
  
  private ViewGroup.LayoutParams genLayoutParams(ViewGroup.LayoutParams lp) {
    return new LinearLayout.LayoutParams(lp);
  }
  
  private boolean isValidLayoutParams(ViewGroup.LayoutParams lp) {
    return (lp instanceof LinearLayout.LayoutParams);
  }
  
  /**
   * <p>
   * Hides all views added to this list and recounts the adapter items.
   * </p>
   */
  public void resetList() {
    // Every container child is treated as a LinearLayout row. Rows and their items are hidden, not
    // removed, so getRow and the fills can bring them back.
    for (int i = 0; i < mContainer.getChildCount(); i++) {
      LinearLayout child = (LinearLayout) mContainer.getChildAt(i);
      for (int j = 0; j < child.getChildCount(); j++) {
        ViewUtils.hide(child.getChildAt(j));
      }
      ViewUtils.hide(child);
    }
    if (mExpandable) {
      resetMoreRow();
    }
    mNextPosition = 0;
    // Recounted here, so after an adapter change the fills see the new count only once resetList
    // has run.
    mItemCount = mAdapter == null ? 0 : mAdapter.getCount();
    ViewUtils.setVisible(mNoRecord, mItemCount == 0);
    // The more row shows only when expandable and at least one item exists.
    boolean hideMore = mItemCount <= 0 || !mExpandable;
    ViewUtils.setVisible(mMoreRow, !hideMore);
  }
  
  /**
   * Hides the items before the button and stops when it reaches the button. The button itself
   * keeps its visibility.
   */
  public void resetMoreRow() {
    // toggle it's visual only
    for (int i = 0; i < mMoreRow.getChildCount(); i++) {
      View child = mMoreRow.getChildAt(i);
      if (child == mMoreButton) {
        break;
      }
      ViewUtils.hide(child);
    }
  }
  
  private void initMoreButton(Button more, Context context, TypedArray a) {
    // Attribute index 1 holds the button text. When it is absent, the defaultMoreText string is
    // used.
    String textVal = a.getString(1);
    if (textVal == null) {
      textVal = context.getString(R.string.defaultMoreText);
    }
    more.setText(textVal);
    more.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // The listener defaults to the one that calls showNext. Setting it to null makes the
        // button do nothing.
        if (mOnMoreClick != null) {
          mOnMoreClick.onMoreClick(v);
        }
      }
    });
  }
  
  protected void loadData() {
    fillMoreRow();
    if (!mExpandable) {// Show it now
      // Not expandable here, so loadAll is true and fillRows is ignored: every remaining item is
      // placed.
      fillContainer(1, !mExpandable);
    }
  }
  
  /**
   * Places items from mNextPosition left to right. When an item does not fit, the current row is
   * attached and counted as filled. The method returns after fillRows rows unless loadAll is set.
   * Example: container 1000, items 300, fillRows 1. Three items leave 100, the fourth needs 300 >
   * 100, so the row is attached and the method returns with the fourth item still unplaced.
   */
  private void fillContainer(int fillRows, boolean loadAll) {
    if (mAdapter == null || mAdapter.getCount() == 0) {
      return;
    }
    int containerAvail = mContainerWidth;
    int filledRow = 0;
    LinearLayout row = getRow(mNextRow);
    for (int i = mNextPosition; i < mItemCount; i++) {
      View reuse = null;
      if (row.getChildCount() > i) {
        reuse = row.getChildAt(i);
      }
      View item = mAdapter.getView(i, reuse, mContainer);
      if (item != null) {
        item = setItemLayoutParams(item);
        int itemWidth = calculateItemViewWidth(item);
        if (containerAvail < itemWidth) {
          containerAvail = mContainerWidth;
          mContainer.addView(row);
          mNextRow++;
          filledRow++;
          if (filledRow < fillRows || loadAll) {
            row = getRow(mNextRow);
          } else {
            return;
          }
        }
        // The adapter item is stored as the view's tag, so click listeners can read it from the
        // clicked view.
        item.setTag(mAdapter.getItem(i));
        item.setOnClickListener(mPreservedOnItemClick);
        mNextPosition++;
        containerAvail -= itemWidth;
        if (item.getParent() == null) {
          row.addView(item);
        }
        ViewUtils.setVisible(item, true);
      }
    }
    // Attaches the final, partly filled row if it is newly created.
    if (row.getParent() == null) {
      mContainer.addView(row);
      mNextRow++;
    }
    // Once every item is placed, there is nothing left for the button to reveal.
    if (mItemCount <= mNextPosition) {
      ViewUtils.hide(mMoreButton);
    }
  }
  
  /**
   * Reuses the container child at this index and makes it visible again after a reset. Otherwise
   * it creates a horizontal row that is not attached yet, and the caller adds it.
   */
  private LinearLayout getRow(int index) {
    LinearLayout row = (LinearLayout) mContainer.getChildAt(index);
    if (row == null) {
      row = new LinearLayout(getContext());
      row.setOrientation(LinearLayout.HORIZONTAL);
    } else {
      row.setVisibility(View.VISIBLE);
    }
    return row;
  }
  
  public void showNext() {
    showNext(mRowsPerExpand);
  }
  
  /**
   * Inside this branch mExpandable is true, so loadAll is false and exactly nextRows rows are
   * added. Otherwise the toast says nothing more can be shown.
   */
  public void showNext(int nextRows) {
    if (mExpandable && mNextPosition < mItemCount) {
      fillContainer(nextRows, !mExpandable);
    } else {
      Logger.debug(TAG, "We'd already shown all items.");
      Toast.makeText(getContext(), R.string.noMoreFilter, Toast.LENGTH_SHORT).show();
    }
  }
  
  /**
   * Selection is toggled before the caller's listener runs, so that listener already sees the
   * updated selected state.
   */
  private final View.OnClickListener mPreservedOnItemClick = new View.OnClickListener() {
    
    @Override
    public void onClick(View v) {
      if (v != null) {
        selectItem(v);
      }
      if (mOnItemClick != null) {
        mOnItemClick.onClick(v);
      }
    }
  };
  
  public void clearSelectedItem() {
    if (mLastSelected != null) {
      mLastSelected.setSelected(false);
    }
  }
  
  /**
   * Keeps at most one view selected. Selecting B while A is selected clears A and marks B.
   */
  public void selectItem(View v) {
    if (v != null) {
      boolean again = v.isSelected();
      clearSelectedItem();
      // Clicking the selected view again deselects it.
      if (again) {
        mLastSelected = null;
      } else {
        v.setSelected(true);
        mLastSelected = v;
      }
    }
  }
  
  private final OnMoreClickListener mDefaultMoreClick = new OnMoreClickListener() {
    @Override
    public void onMoreClick(View v) {
      showNext();
    }
  };
  
  public static interface OnMoreClickListener {
    public void onMoreClick(View v);
  }
}
