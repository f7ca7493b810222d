/*
 * Shared helpers for the app's screens: filling text views, formatting dates, measuring the
 * window, laying out rows of video snapshots, laying out single rows of hero or announcer cells,
 * and loading images with a fallback url. The layout methods build each cell through
 * loadVideoListView or their own inflation, then pass image work to the loadImage overloads. All
 * of those overloads end in the six-argument loadImage, which chooses between a primary and a
 * fallback url. Window sizes come from one shared Point, and each date format is a single instance
 * shared by every caller.
 */
package com.cydatix.lolvideo.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydatix.lolvideo.Constants;
import com.cydatix.lolvideo.R;
import com.cydatix.lolvideo.listener.OnLoadImageFailed;
import com.cydatix.lolvideo.model.Announcer;
import com.cydatix.lolvideo.model.LolHero;
import com.cydatix.lolvideo.model.VideoUnit;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public final class ViewUtils {

    private static final String MIME_HTML = "text/html";

    /**
     * Shows a short toast when run, so it can be posted to a Handler or to runOnUiThread; run()
     * needs a thread with a Looper because Toast.makeText does.
     */
    public static class ToastRunnable implements Runnable {
        private Context ctx;
        private String msg;

        public ToastRunnable(Context ctx, String msg) {
            this.ctx = ctx;
            this.msg = msg;
        }

        /**
         * Resolves the string resource now, at construction, not when the toast is shown.
         */
        public ToastRunnable(Context ctx, int msgResId) {
            this(ctx, ctx.getString(msgResId));
        }

        @Override
        public void run() {
            Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passed as the base URL in loadHtml; relative links in the loaded HTML resolve against it.
     */
    private static final String URL_NOT_REAL = "notreal/";


    /**
     * The short format leaves the month unpadded, pads the day to two digits and has no year; the
     * full format uses 24-hour time.
     */
    private static final SimpleDateFormat FULL_DATETIME_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    private static final SimpleDateFormat SHORT_DATE_FORMAT = new SimpleDateFormat("M/dd");

    /**
     * Reused by getWindowSize, so every caller gets the same object, and a later call overwrites
     * the values an earlier caller kept.
     */
    private static final Point POINT = new Point();


    /**
     * FLAG_FORCE_NOT_FULLSCREEN would override FLAG_FULLSCREEN, so it is cleared first;
     * exitFullScreen does the reverse.
     */
    public static final void fullwin(Window win) {
        win.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static Point getWindowSize(WindowManager mgr) {
        final Display disp = mgr.getDefaultDisplay();
        // Newer releases fill the shared point through Display.getSize; older ones use the
        // deprecated getWidth and getHeight instead.
        if (AndroidUtils.isVerGteHoneyComb()) {
            disp.getSize(POINT);
        } else {
            POINT.x = disp.getWidth();
            POINT.y = disp.getHeight();
        }
        return POINT;
    }

    public static TextView loadText(int viewId, View parent, int strResId) {
        return loadText(viewId, parent, parent.getContext().getString(strResId));
    }

    /**
     * A missing view is skipped and null is returned. The Activity overloads below cast and call
     * directly, so they throw NullPointerException when the id is absent.
     */
    public static TextView loadText(int viewId, View parent, String value) {
        TextView view = (TextView) parent.findViewById(viewId);
        if (view != null) {
            view.setText(value);
        }
        return view;
    }

    public static void loadTextAsHtml(int viewId, View parent, String value) {
        ((TextView) parent.findViewById(viewId)).setText(Html.fromHtml(value));
    }

    public static void loadText(int viewId, Activity ctx, String value) {
        ((TextView) ctx.findViewById(viewId)).setText(value);
    }

    public static void loadTextAsHtml(int viewId, Activity ctx, String value) {
        ((TextView) ctx.findViewById(viewId)).setText(Html.fromHtml(value));
    }

    public static String formatDate(long date) {
        return SHORT_DATE_FORMAT.format(new Date(date));
    }

    public static String formatDate(Date date) {
        return SHORT_DATE_FORMAT.format(date);
    }

    public static String formatDateTime(long date) {
        return FULL_DATETIME_FORMAT.format(new Date(date));
    }

    /**
     * Returns null, and logs a warning, when the text does not match "yyyy/MM/dd HH:mm:ss".
     */
    public static Date parseDateTime(String dateTimeStr) {
        try {
            return FULL_DATETIME_FORMAT.parse(dateTimeStr);
        } catch (ParseException e) {
            Logger.warn(ViewUtils.class.getName(), "Could not parse %s to date time", dateTimeStr);
        }
        return null;
    }

    public static String formatDateTime(Date date) {
        return FULL_DATETIME_FORMAT.format(date);
    }

    public static void loadHtml(WebView view, String html) {
        view.loadDataWithBaseURL(URL_NOT_REAL, html, MIME_HTML, Constants.CHARSET_UTF8, null);
    }

    public static View simpleTextView(Context ctx, String text) {
        TextView textView = new TextView(ctx);
        textView.setText(text);
        return textView;
    }

    /**
     * With a non-null container, the new view is attached to it and LayoutInflater returns the
     * container itself, not the new view. With null, the bare view is returned.
     */
    public static View inflate(int layoutResId, ViewGroup container, Context ctx) {
        LayoutInflater inflater = AndroidUtils.getLayoutInflater(ctx);
        return inflater.inflate(layoutResId, container);
    }

    /**
     * Fits the source inside the target box and keeps its aspect ratio. For 400x300 into 200x200
     * the ratios are 0.5 and 0.667; the smaller wins, giving 200x150 after truncation to int.
     */
    public static Point scaleTo(int origWidth, int origHeight, int toWidth, int toHeight) {
        double ratio = calScaleRatio(origWidth, origHeight, toWidth, toHeight);
        return new Point((int) (origWidth * ratio), (int) (origHeight * ratio));
    }

    public static double calScaleRatio(int origWidth, int origHeight, int toWidth, int toHeight) {
        return Math.min((toWidth + 0.0) / origWidth, (toHeight + 0.0) / origHeight);
    }

    /**
     * Inflated without a parent, so the root's XML layout params are dropped and callers such as
     * layoutSnapshots set their own. The view's tag holds the VideoUnit for the click listener,
     * while the tag argument is used only for image loading.
     */
    public static View loadVideoListView(VideoUnit video, ImageLoader imageLoader, LayoutInflater inflater,
                                         Context ctx, View.OnClickListener onVideoClickListener, Object tag) {
        View view = inflater.inflate(R.layout.video_snapshot, null);

        loadText(R.id.videoTitle, view, video.title);
        loadText(R.id.browseCount, view, ctx.getString(R.string.browseCount, CommonUtils.formatNumber(video.hits)));
        loadText(R.id.uploadDate, view, ctx.getString(R.string.updatedAt, formatDate(video.updatedAt)));

        ImageView img = (ImageView) view.findViewById(R.id.videoSnapshot);
        loadImage(video, img, tag);

        view.setTag(video);
        view.setOnClickListener(onVideoClickListener);

        return view;
    }

    /**
     * Hides the noRecord view when the activity has one; an activity without it is left alone.
     */
    public static void loadingGone(Activity act) {
        View view = act.findViewById(R.id.noRecord);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public static void exitFullScreen(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Adds rows of up to perRowItems snapshots to container until the list ends or, when rowsToAdd
     * is positive, until that many rows have been added. For example, 7 videos at 2 per row give
     * rows of 2, 2, 2 and 1. A null activity returns null and leaves the container untouched.
     */
    public static View layoutSnapshots(Activity ctx, LayoutInflater inflater, List<VideoUnit> videos,
                                       ImageLoader imageLoader, LinearLayout container, View.OnClickListener onVideoClickListener, Object tag, int perRowItems, int rowsToAdd) {
        if (ctx == null) {
            return null;
        }

        int rows = 0;

        final int winWidth = getWindowWidth(ctx);
        final int paddingRight = ctx.getResources().getDimensionPixelSize(R.dimen.videoSnapshotPaddingRight);
        // Cell width is the shorter window side less twice the right padding, halved and rounded
        // up: 1080 with 10px padding gives ceil(1060 / 2.0) = 530. Weight 1 lets the cells in a
        // row share any leftover space, and every cell gets this one params object.
        int width = (int) Math.ceil((winWidth - 2 * paddingRight) / 2.0);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

        for (int i = 0; i < videos.size(); i += perRowItems) {
            final LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.row_layout, null);
            for (int j = 0; j < perRowItems; j++) {
                if (i + j >= videos.size()) {
                    break;
                }

                VideoUnit video = videos.get(i + j);
                View view = loadVideoListView(video, imageLoader, inflater, ctx, onVideoClickListener, tag);
                view.setLayoutParams(layoutParams);
                ll.addView(view);
            }
            container.addView(ll);

            // The pre-increment counts the row just added, so a rowsToAdd of 1 stops after the
            // first row.
            if (rowsToAdd > 0 && ++rows >= rowsToAdd) {
                return container;
            }
        }

        return container;
    }

    /**
     * Fills container as a single row of at most itemsPerRow hero cells. Existing children are
     * reused by position, and a cell is inflated only for a slot that has none, so the same row
     * can be filled again with a new list. Each slot past the list's size removes one surplus
     * cell, so at most itemsPerRow minus size cells are removed.
     */
    public static View layoutHeros(Activity act, List<LolHero> heros, ImageLoader imageLoader, LinearLayout container, View.OnClickListener onHeroClickListener, Object tag, int itemsPerRow) {
        if (act == null || heros == null) {
            return null;
        }

        final LayoutInflater inflater = act.getLayoutInflater();
        final int size = heros.size();

        final int winWidth = getWindowWidth(act);
        final int paddingLeft = act.getResources().getDimensionPixelSize(R.dimen.heroPaddingLeft);
        // Integer division drops any remainder: (1080 - 20) / 4 gives 265 per cell.
        final int calWidth = winWidth - paddingLeft;
        final int width = calWidth / itemsPerRow;
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);

        for (int i = 0; i < itemsPerRow; i++) {
            View convertedCell = (container.getChildCount() > i) ? container.getChildAt(i) : null;
            if (i >= size) {
                // Removing shifts the later cells down, so the leftover cell is always at size.
                if (container.getChildCount() > size) {
                    container.removeViewAt(size);
                }
            } else {
                final LolHero hero = heros.get(i);
                View view = convertedCell != null ? convertedCell : inflater.inflate(R.layout.hero_face, null);
                loadText(R.id.heroName, view, hero.name);
                ImageView heroType = (ImageView) view.findViewById(R.id.heroCatalog);
                // The badge image is set only for free or newest heroes, and newest wins when both
                // are true. Otherwise the badge is hidden but keeps whatever image a reused cell
                // had.
                if (hero.isFree() || hero.isLatest()) {
                    heroType.setImageResource(hero.isLatest() ? R.drawable.hero_type_new : R.drawable.hero_type_free);
                }
                setVisible(heroType, hero.isFree() || hero.isLatest());

                ImageView img = (ImageView) view.findViewById(R.id.heroFace);

                // face1 is tried first, with face as the fallback.
                loadImage(hero.face1, hero.face, img, tag);

                view.setTag(hero);
                view.setOnClickListener(onHeroClickListener);

                // Reused cells are already in the container, and adding them again would throw.
                // Params are set after adding so they replace the defaults that addView supplied.
                if (convertedCell == null) {
                    container.addView(view);
                }

                view.setLayoutParams(layoutParams);
            }
        }

        return container;
    }

    /**
     * Same reuse and removal scheme as layoutHeros, for announcer cells without a badge; width
     * uses the hero padding dimension.
     */
    public static View layoutAnnouncers(Activity act, List<Announcer> announcers, ImageLoader imageLoader, LinearLayout container, View.OnClickListener onAnnouncerClickListener, Object tag, int itemsPerRow) {
        if (act == null || announcers == null) {
            return null;
        }

        final LayoutInflater inflater = act.getLayoutInflater();
        final int size = announcers.size();

        final int winWidth = getWindowWidth(act);
        final int paddingLeft = act.getResources().getDimensionPixelSize(R.dimen.heroPaddingLeft);
        final int calWidth = winWidth - paddingLeft;
        final int width = calWidth / itemsPerRow;
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);

        for (int i = 0; i < itemsPerRow; i++) {
            View convertedCell = (container.getChildCount() > i) ? container.getChildAt(i) : null;
            if (i >= size) {
                // Removing shifts the later cells down, so the leftover cell is always at size.
                if (container.getChildCount() > size) {
                    container.removeViewAt(size);
                }
            } else {
                Announcer announcer = announcers.get(i);
                View view = convertedCell != null ? convertedCell : inflater.inflate(R.layout.announcer_face, null);
                loadText(R.id.announcerName, view, announcer.name);

                ImageView img = (ImageView) view.findViewById(R.id.announcerFace);

                loadImage(announcer.face1, announcer.face, img, tag);

                view.setTag(announcer);
                view.setOnClickListener(onAnnouncerClickListener);

                if (convertedCell == null) {
                    container.addView(view);
                }

                view.setLayoutParams(layoutParams);
            }
        }

        return container;
    }

    public static LinearLayout.LayoutParams fullSizeLayout() {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
    }

    public static View hide(View view) {
        return setVisible(view, false);
    }

    public static View show(View view) {
        return setVisible(view, true);
    }

    /**
     * Hidden means GONE, so the view gives up its space in the layout; a null view is ignored and
     * returned as null.
     */
    public static View setVisible(View view, boolean isVisible) {
        if (view != null) {
            view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
        return view;
    }

    /**
     * The new view takes the old one's index in the same parent, which keeps sibling order, but it
     * keeps its own layout params. The old view must have a ViewGroup parent and the new view must
     * have none, or the calls throw.
     */
    public static void replaceView(View oldView, View newView) {
        if (oldView != null && newView != null) {
            final ViewGroup parent = (ViewGroup) oldView.getParent();
            final int idx = parent.indexOfChild(oldView);
            parent.removeView(oldView);
            parent.addView(newView, idx);
        }
    }

    /**
     * Showing passes view.findFocus(), which is null when nothing inside view has focus. Hiding
     * uses the window token, so it works whatever holds focus. HIDE_NOT_ALWAYS leaves open a
     * keyboard that was shown with SHOW_FORCED.
     */
    public static void toggleInputMethod(View view, boolean show) {
        if (view == null) {
            return;
        }

        final InputMethodManager mgr = AndroidUtils.getInputMethodManager(view.getContext());
        if (mgr == null) {
            return;
        }

        if (show) {
            mgr.showSoftInput(view.findFocus(), InputMethodManager.SHOW_IMPLICIT);
        } else {
            mgr.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void loadImage(VideoUnit video, ImageView snapshot, Object tag) {
        loadImage(ImageLoader.getInstance(), video, snapshot, null, tag);
    }

    public static void loadImage(VideoUnit video, ImageView snapshot, ImageLoadingListener listener, Object tag) {
        loadImage(ImageLoader.getInstance(), video, snapshot, listener, tag);
    }

    public static void loadImage(VideoUnit video, ImageView snapshot) {
        loadImage(ImageLoader.getInstance(), video, snapshot, null, null);
    }

    public static void loadImage(VideoUnit video, ImageView snapshot, ImageLoadingListener listener) {
        loadImage(ImageLoader.getInstance(), video, snapshot, listener, null);
    }

    /**
     * snapshot1 is the primary image and snapshot the fallback. When both are empty, or video is
     * null, the ImageView is not touched, so a reused view keeps its previous picture.
     */
    public static void loadImage(ImageLoader imageLoader, VideoUnit video, ImageView snapshot, ImageLoadingListener listener, Object tag) {
        if (video == null || (TextUtils.isEmpty(video.snapshot) && TextUtils.isEmpty(video.snapshot1))) {
            // do nothing
        } else {
            loadImage(imageLoader, video.snapshot1, video.snapshot, snapshot, listener, tag);
        }
    }

    public static void loadImage(String image1, String image2, ImageView snapshot, Object tag) {
        loadImage(ImageLoader.getInstance(), image1, image2, snapshot, tag);
    }

    public static void loadImage(ImageLoader imageLoader, String image1, String image2, ImageView snapshot, Object tag) {
        loadImage(imageLoader, image1, image2, snapshot, null, tag);
    }

    /**
     * With both urls, image1 is loaded and an OnLoadImageFailed built from image2, tag and
     * listener is attached to the request. With only one url, that url loads plainly and listener
     * and tag go unused. With neither, nothing happens.
     */
    public static void loadImage(ImageLoader imageLoader, String image1, String image2, ImageView snapshot, ImageLoadingListener listener, Object tag) {
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
        }

        if (!TextUtils.isEmpty(image1) && !TextUtils.isEmpty(image2)) {
            imageLoader.displayImage(image1, snapshot, new OnLoadImageFailed(image2, tag, listener));
        } else if (!TextUtils.isEmpty(image1) || !TextUtils.isEmpty(image2)) {
            imageLoader.displayImage(TextUtils.isEmpty(image1) ? image2 : image1, snapshot);
        }
    }

    /**
     * INVISIBLE counts as hidden here, so it turns into VISIBLE.
     */
    public static void toggleShowHide(View view) {
        if (view != null) {
            view.setVisibility(view.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    public static Point getWindowSize(Context context) {
        return getWindowSize(AndroidUtils.getWindowManager(context));
    }

    /**
     * Takes the shorter side, so the width is the same in portrait and landscape: 1080x1920 gives
     * 1080 either way.
     */
    public static int getWindowWidth(Context context) {
        Point point = getWindowSize(AndroidUtils.getWindowManager(context));
        return Math.min(point.x, point.y);
    }

    /**
     * layoutParams is used only when the view has no params yet. Existing params of another type
     * are rebuilt through layoutParamClass's constructor that takes MarginLayoutParams. If that
     * constructor is missing, or the current params are not margin params, the exception is logged
     * and the current params are set back unchanged.
     */
    public static void setViewLayoutParams(View v, Class<? extends ViewGroup.LayoutParams> layoutParamClass, LinearLayout.LayoutParams layoutParams) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp == null) {
            lp = layoutParams;
        } else {
            boolean canAssign = layoutParamClass.isInstance(lp);
            if (!canAssign) {
                try {
                    lp = layoutParamClass.getDeclaredConstructor(ViewGroup.MarginLayoutParams.class).newInstance(lp);
                } catch (Exception e) {
                    Logger.warn("ViewUtils", "Could not set layout params for view due to exception >> %s", e.getMessage());
                }
            }
        }
        v.setLayoutParams(lp);
    }


}
