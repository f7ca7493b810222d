/*
 * Collects string values for the named fields of a JSON object. Fields that can't be read are
 * logged and skipped, so the array may be shorter than fields and positions may not line up.
 * Returns null when obj or fields is null.
 */
package com.cydatix.lolvideo.utils;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {

	private static final String TAG = JsonUtils.class.getName();
	
	public static String[] getStrings(JSONObject obj, String... fields)
	{
		String[] result = null;
		
		if (obj != null && fields != null)
		{
			ArrayList<String> values = new ArrayList<String>();
			
			for (String field : fields)
			{
				try
				{
					values.add(obj.getString(field));
				}
				catch (JSONException e)
				{
					Log.i(TAG, 
							String.format("Error getting field [%s] from json object [%s]. Original error: %s", field, obj, e.getMessage()));
				}
			}
			
			result = values.toArray(new String[]{});
		}
		
		return result;
	}
}
