/*
 * Converts server JSON arrays into app model lists and reads optional strings from JSON and
 * Parcels, turning empty and "null" text into null. It also starts the download service and the
 * detail screens through intents. It hands out the application's DaoSession and LRU JSON caches,
 * and returns null when the application is not a LolVideoApplication; the cache getters also
 * return null on debuggable builds. Most converters build a fresh list, and a missing required
 * field throws JSONException. convert2CatalogVideoList instead fills the video lists of catalogs
 * built by convert2CatalogList.
 */
package com.cydatix.lolvideo.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.cydatix.lolvideo.LolVideoApplication;
import com.cydatix.lolvideo.cache.LiveInTime;
import com.cydatix.lolvideo.dao.DaoSession;
import com.cydatix.lolvideo.model.Announcer;
import com.cydatix.lolvideo.model.Bulletin;
import com.cydatix.lolvideo.model.CacheVideo;
import com.cydatix.lolvideo.model.LolHero;
import com.cydatix.lolvideo.model.RecordFilter;
import com.cydatix.lolvideo.model.VideoCatalog;
import com.cydatix.lolvideo.model.VideoUnit;
import com.cydatix.lolvideo.service.DownloadVideoService;
import com.cydatix.lolvideo.ui.activity.AnnouncerDetailActivity;
import com.cydatix.lolvideo.ui.activity.HeroDetailActivity;

import java.text.NumberFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CommonUtils {
	
	public static String formatNumber(int number)
	{
		return NumberFormat.getInstance().format(number);
	}
	
	public static boolean isAssignable(Class<?> c1, Class<?> c2)
	{
		// True when either class is a supertype of the other, so argument order doesn't matter:
		// (String, Object) and (Object, String) both give true. Any null gives false.
		return c1 != null && c2 != null && (c1.isAssignableFrom(c2) || c2.isAssignableFrom(c1)); 
	}

	public static boolean isAssignable(Object obj, Class<?> clazz)
	{
		// A null object gives false, because its class is passed on as null.
		return isAssignable(obj == null ? null : obj.getClass(), clazz);
	}
	
	public static DaoSession getDaoSession(Application application)
	{
		return application instanceof LolVideoApplication ? ((LolVideoApplication) application).daoSession : null;
	}
	
	public static void startDownloadIntent(CacheVideo cache, Context context)
	{
		if (context != null && cache != null)
		{
			Intent downloadIntent = new Intent(context, DownloadVideoService.class);
			// Only the cache id is passed.
			downloadIntent.putExtra(DownloadVideoService.EXTRA_VIDEO_ID, cache.getId());
			context.startService(downloadIntent);
		}
	}
	
	public static LruCache<String, LiveInTime<JSONObject>> getMainCache(Activity act)
	{
		LolVideoApplication app = getApplication(act);
		// Returns null on a debuggable build, and also when the application is missing or of
		// another type, so callers must handle a null cache. The three getters below follow the
		// same rule.
		return !AndroidUtils.isDebug(act) && app != null ? app.mainCache : null;
	}
	
	public static LruCache<String, LiveInTime<JSONObject>> getVideoCache(Activity act)
	{
		LolVideoApplication app = getApplication(act);
		return !AndroidUtils.isDebug(act) && app != null ? app.videoCache : null;
	}
	
	public static LruCache<String, LiveInTime<JSONObject>> getSearchCache(Activity act)
	{
		LolVideoApplication app = getApplication(act);
		return !AndroidUtils.isDebug(act) && app != null ? app.searchCache : null;
	}
	
	public static LruCache<String, LiveInTime<JSONObject>> getCommentsCache(Activity act)
	{
		LolVideoApplication app = getApplication(act);
		return !AndroidUtils.isDebug(act) && app != null ? app.commentsCache : null;
	}
	
	public static String getFileNameFromUrl(String url)
	{
		String fileName = null;
		
		if (url == null)
		{
			fileName = null;
		}
		else
		{
			String[] segs = url.split("/");
			fileName = segs[segs.length -1];
		}
		
		return fileName;
	}
	
	public static ArrayList<Bulletin> convert2BulletinList(JSONArray array) throws JSONException
	{
		ArrayList<Bulletin> results = new ArrayList<Bulletin>();
		
		for (int i = 0; i < array.length(); i++)
		{
			JSONObject obj = array.getJSONObject(i);
			// Only the first snapshot goes through UrlUtils.getImageUrl; snapshot1 and snapshot2
			// are kept as sent. Text fields read through readString become null when absent, but a
			// missing video_unit_id throws JSONException and aborts the whole list.
			results.add(new Bulletin(UrlUtils.getImageUrl(readString(obj, "snapshot")), readString(obj, "snapshot1"), readString(obj, "snapshot2"), readString(obj, "title"), null, obj.getInt("video_unit_id")));
		}
		
		return results;
	}
	
	public static ArrayList<LolHero> convert2HeroList(JSONArray array) throws JSONException
	{
		ArrayList<LolHero> results = new ArrayList<LolHero>();
		
		for (int i = 0; i < array.length(); i++)
		{
			JSONObject obj = array.getJSONObject(i);
			// id and flag are required. The text fields are optional, and only face goes through
			// UrlUtils.getImageUrl.
			results.add(new LolHero(obj.getLong("id"), readString(obj, "name"), readString(obj, "nick"), UrlUtils.getImageUrl(readString(obj, "face")), readString(obj, "face1"), readString(obj, "face2"), obj.getInt("flag")));
		}
		
		return results;
	}
	
	public static ArrayList<RecordFilter> convert2FiltersList(JSONArray array) throws JSONException
	{
		ArrayList<RecordFilter> results = new ArrayList<RecordFilter>();
		
		for (int i = 0; i < array.length(); i++)
		{
			JSONObject obj = array.getJSONObject(i);
			results.add(new RecordFilter(obj.getInt("id"), readString(obj, "type"), readString(obj, "name")));
		}
		
		return results;
	}
	
	public static ArrayList<Announcer> convert2AnnouncerList(JSONArray array) throws JSONException
	{
		ArrayList<Announcer> results = new ArrayList<Announcer>();
		
		for (int i = 0; i < array.length(); i++)
		{
			JSONObject obj = array.getJSONObject(i);
			results.add(new Announcer(obj.getLong("id"), readString(obj, "name"), UrlUtils.getImageUrl(readString(obj, "face")), readString(obj, "face1"), readString(obj, "face2")));
		}
		
		return results;
	}
	
	public static ArrayList<VideoCatalog> convert2CatalogVideoList(ArrayList<VideoCatalog> cats, JSONArray videos) throws JSONException
	{
		for (int i = 0; i < videos.length(); i++)
		{
			JSONObject video = videos.getJSONObject(i);
			int catalogId = video.getInt("video_catalog_id");
			// A video is added to every catalog whose id equals its video_catalog_id, and a video
			// with no matching catalog is dropped. Fields here use getString, so a missing field
			// throws and a JSON null stays as the text "null".
			for (VideoCatalog cat : cats)
			{
				if (cat.id == catalogId)
				{
					cat.videos.add(new VideoUnit(video.getInt("id"), UrlUtils.getImageUrl(video.getString("snapshot")), video.getString("snapshot1"), video.getString("snapshot2"), video.getString("title"), video.getLong("updated_at"), video.getInt("hits"), video.getInt("comments")));
				}
			}
		}
		
		// Returns the same list that was passed in, now with videos added to its catalogs.
		return cats;
	}
	
	public static ArrayList<VideoUnit> convertVideoData(JSONArray jsonArray) throws JSONException
	{
		ArrayList<VideoUnit> videos = new ArrayList<VideoUnit>();
		for (int i = 0; i < jsonArray.length(); i++)
		{
			JSONObject obj = jsonArray.getJSONObject(i);
			videos.add(new VideoUnit(obj.getInt("id"), UrlUtils.getImageUrl(readString(obj, "snapshot")), readString(obj, "snapshot1"), readString(obj, "snapshot2"), readString(obj, "title"), obj.getLong("updated_at"), obj.getInt("hits"), obj.getInt("comments")));
		}
		return videos;
	}
	
	public static ArrayList<VideoCatalog> convert2CatalogList(JSONArray array) throws JSONException
	{
		ArrayList<VideoCatalog> result = new ArrayList<VideoCatalog>();
		
		for (int i = 0; i < array.length(); i++)
		{
			JSONObject row = array.getJSONObject(i);
			// id and name are required; code is optional and may end up null.
			VideoCatalog cat = new VideoCatalog(row.getInt("id"), row.getString("name"));
			cat.code = readString(row, "code");
			result.add(cat);
		}
		
		return result;
	}
	
	private static LolVideoApplication getApplication(Activity act)
	{
		// Null when act is null or when its application is not a LolVideoApplication.
		return act != null && act.getApplication() instanceof LolVideoApplication ? (LolVideoApplication) act.getApplication() : null;
	}
	
	public static void startViewHeroActivity(Context ctx, LolHero hero)
	{
		Intent intent = new Intent(ctx, HeroDetailActivity.class);
		intent.putExtra(HeroDetailActivity.EXTRA_HERO, hero);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		ctx.startActivity(intent);
	}
	
	public static void startViewAnnouncerActivity(Context ctx, Announcer announcer)
	{
		Intent intent = new Intent(ctx, AnnouncerDetailActivity.class);
		intent.putExtra(AnnouncerDetailActivity.EXTRA_ANNOUNCER, announcer);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		ctx.startActivity(intent);
	}
	
	public static String readString(Parcel in)
	{
		String val = in.readString();
		// Both empty text and the literal "null" are read back as null.
		if (TextUtils.isEmpty(val) || val.equals("null"))
		{
			val = null;
		}
		
		return val;
	}
	
	public static String readString(JSONObject json, String name) throws JSONException
	{
		String value = null;
		if (json.has(name))
		{
			value = json.getString(name);
		}
		// A missing key, an empty value and a JSON null (which getString renders as "null") all
		// give null.
		return (TextUtils.isEmpty(value) || value.equals("null")) ? null : value;
	}
	
	public static ArrayList<RecordFilter> getTypesOfFilters(ArrayList<RecordFilter> filters, String code)
	{
		// With an empty code the input list itself is returned, not a copy. Otherwise a new list
		// holds only the filters whose type equals code, in input order.
		ArrayList<RecordFilter> types = filters;
		if (filters == null)
		{
			types = null;
		}
		else if (!ValidationUtils.isEmpty(code))
		{
			types = new ArrayList<RecordFilter>();
			for (RecordFilter filter : filters)
			{
				if (code.equals(filter.type))
				{
					types.add(filter);
				}
			}
		}
		
		return types;
	}
}
