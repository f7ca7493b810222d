/*
 * Provides a vertical layout whose inflated content group is shown or hidden by tapping an
 * expander view. setExpanded records the requested state and routes to expand or collapse. Those
 * two methods act only when the container's visibility actually has to change, and they wrap the
 * show or hide between the listener's before and after callbacks. The content can be filled from a
 * layout resource or swapped for another group, and later expand and collapse calls act on
 * whatever group is current.
 */
package com.cydatix.lolvideo.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.cydatix.lolvideo.R;
import com.cydatix.lolvideo.utils.AndroidUtils;
import com.cydatix.lolvideo.utils.ViewUtils;

public class ExpandableView extends LinearLayout {

    /**
     * Only setExpanded writes this flag. Calling expand or collapse directly changes the container
     * but leaves the flag as it was.
     */
    private boolean expanded = false;
    private View expander;
    private ViewGroup container;
    private OnExpandListener expandListener;

    public ExpandableView(Context context, AttributeSet attrs) {
        super(context, attrs);

        AndroidUtils.getLayoutInflater(context).inflate(R.layout.expandable_view, this, true);

        expander = findViewById(R.id.expander);
        container = (ViewGroup) findViewById(R.id.container);

        expander.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles from the container's real visibility rather than from the stored flag,
                // so a tap always reverses what is on screen.
                setExpanded(container.getVisibility() != View.VISIBLE);
            }
        });

        // Index 0 of the ExpandableView styleable is the initial expanded state, defaulting to
        // collapsed. No listener can be set yet, so this first call fires no callbacks.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ExpandableView, 0, 0);
        try {
            setExpanded(attributes.getBoolean(0, false));
        } finally {
            // The TypedArray is recycled in finally so it is released even if reading the
            // attribute throws.
            attributes.recycle();
        }
    }

    public ExpandableView(Context context) {
        this(context, null);
    }

    public boolean getExpanded() {
        return this.expanded;
    }

    public void setExpanded(boolean isExpanded) {
        expanded = isExpanded;
        if (isExpanded) {
            expand();
        } else {
            collapse();
        }
    }

    /**
     * Does nothing when the container is already not visible. In that case neither beforeCollapse
     * nor onCollapsed is called.
     */
    public void collapse() {
        if (container != null) {
            if (container.getVisibility() == View.VISIBLE) {
                if (expandListener != null) {
                    expandListener.beforeCollapse();
                }
                ViewUtils.hide(container);
                if (expandListener != null) {
                    expandListener.onCollapsed();
                }
            }

        }
    }

    /**
     * Mirrors collapse. The callbacks fire only when the container goes from not visible to
     * visible.
     */
    public void expand() {
        if (container != null) {
            if (container.getVisibility() != View.VISIBLE) {
                if (expandListener != null) {
                    expandListener.beforeExpand();
                }
                ViewUtils.show(container);
                if (expandListener != null) {
                    expandListener.onExpanded();
                }
            }
        }
    }

    public void setOnExpandListener(OnExpandListener listener) {
        this.expandListener = listener;
    }

    /**
     * With attachToRoot true, LayoutInflater returns the root it was given, so container keeps
     * pointing at the same group and the inflated views become its children.
     */
    public void setContentView(int resId) {
        if (container != null) {
            LayoutInflater inflater = AndroidUtils.getLayoutInflater(getContext());
            container = (ViewGroup) inflater.inflate(resId, container, true);
        }
    }

    public void setContentView(ViewGroup view) {
        if (container != null) {
            // The new group takes the old container's place in the layout.
            ViewUtils.replaceView(container, view);
            container = view;
        }
    }

    /**
     * The animation is only attached to the container. It is not started here.
     */
    public void setContainerAnimation(Animation anim) {
        if (container != null) {
            container.setAnimation(anim);
        }
    }

    public ViewGroup getContainer() {
        return this.container;
    }

    /**
     * Each before callback runs just ahead of the visibility change and each on callback just
     * after it, and only when the state really flips.
     */
    public static interface OnExpandListener {
        public void onExpanded();

        public void onCollapsed();

        public void beforeExpand();

        public void beforeCollapse();
    }
}
