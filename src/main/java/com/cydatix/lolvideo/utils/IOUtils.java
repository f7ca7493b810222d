/*
 * Networking and file helpers: fetching JSON over HTTP GET, building Apache HTTP clients with
 * timeouts, reading Content-Length and Content-Type from a URL, and following one temporary
 * redirect by hand. It also formats byte counts, joins path segments and closes streams quietly.
 * Each HTTP helper creates its own client and shuts down its connection manager in a finally
 * block, so calls share no connection state. Failures are logged under TAG and reported as null or
 * 0 instead of being thrown.
 */
package com.cydatix.lolvideo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class IOUtils {
	
	private static final String TAG = "IO_UTILS";
	
	private static final String CONTENT_TYPE_HEADER = "Content-Type";
	private static final String CONTENT_LENGTH_HEADER = "Content-Length";
	private static final String LOCATION_HEADER = "Location";
	
	/**
	 * Holds the byte length and MIME type that getFileInfo reads from a URL's response headers.
	 */
	public static class FileInfo
	{
		public long size;
		public String mimeType;
		
		public FileInfo(long size, String mimeType)
		{
			this.size = size;
			this.mimeType = mimeType;
		}
	}
	
	private static final BigDecimal KILO_UNIT = new BigDecimal(1024);
	private static final String[] SIZE_UNITS = new String[]{" B", " KB", " MB", " GB", " TB"};
	
	public static JSONObject getJson(String url) throws ClientProtocolException, IOException, ParseException, JSONException
	{		
		// Connects within 3 seconds and waits up to 20 seconds between reads.
		HttpClient client = getHttpClient(3000,  20000);
		HttpGet req = new HttpGet(url);
		
		try
		{
			HttpResponse resp = client.execute(req);
			return new JSONObject(EntityUtils.toString(resp.getEntity()));
		}
		catch (Exception ex)
		{
			// Any failure, including a body that isn't JSON, is logged here and the method returns
			// null.
			Log.w(TAG, "could not load data from url : " + url + ". " + ex.getMessage());
		}
		finally
		{
			client.getConnectionManager().shutdown();
		}
		
		return null;
	}
	
	public static HttpClient getHttpClient(int connTimeout,  int soTimeout)
	{
		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connTimeout);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, soTimeout);
		
		return client;
	}
	
	public static void close(Closeable stream)
	{
		if (stream != null)
		{
			try
			{
				stream.close();
			}
			catch (IOException ex)
			{
				// ignore.
			}
		}
	}
	
	public static String buildPath(String...paths)
	{
		StringBuilder builder = new StringBuilder();

		if (paths != null)
		{
			for (int i = 0; i < paths.length; i++)
			{
				// Each segment gets a leading separator, so ("a", "b") gives "/a/b"; null or no
				// segments give "".
				builder.append(File.separator).append(paths[i]);
			}
		}

		return builder.toString();
	}

	public static  long getFileSize(String url)
	{
		long available = 0;
		
		try
		{
			URL urlToCheck = new URL(url);
			URLConnection conn = urlToCheck.openConnection();
			conn.setUseCaches(true);
			// Falls back to 0 when Content-Length is absent or not a valid int.
			available = conn.getHeaderFieldInt(CONTENT_LENGTH_HEADER, 0);
		}
		catch (MalformedURLException e)
		{
			Log.i(TAG, String.format("illegal url[%s]. %s", url, e.getMessage()));
		}
		catch (IOException e)
		{
			Log.e(TAG, "Throws io exception. " + e.getMessage());
		}
		
		return available;
	}
	
	public static String humanReadableSize(long bytes)
	{
		BigDecimal translated = new BigDecimal(bytes);
		
		for (String unit : SIZE_UNITS)
		{
			// Divides by 1024 until the value drops below 1024, then labels it with the unit
			// reached and rounds up to two decimals: 1536 becomes 1.5, printed "1.50 KB". Dividing
			// by a power of two always ends, so divide needs no MathContext.
			if (translated.compareTo(KILO_UNIT) < 0)
			{
				return translated.setScale(2, RoundingMode.CEILING).toPlainString() + unit;
			}
			else
			{
				translated = translated.divide(KILO_UNIT);
			}
		}
		
		return translated.setScale(2, RoundingMode.CEILING).toPlainString() + SIZE_UNITS[4];
	}
	
	public static int getKbSize(long bytes)
	{
		return new BigDecimal(bytes).divide(new BigDecimal(8192))
				.setScale(0, RoundingMode.CEILING).intValue();
	}
	
	public static String resolveRedirect(String url)
	{
		HttpParams httpParameters = new BasicHttpParams();
		// Redirects are turned off so the 302 response and its Location header are returned rather
		// than followed.
		HttpClientParams.setRedirecting(httpParameters, false);
		HttpClient httpClient =new DefaultHttpClient(httpParameters);
		HttpGet httpget = new HttpGet(url);
		
        // Pass local context as a parameter
        HttpContext context = new BasicHttpContext();
        
        try
		{
			HttpResponse response = httpClient.execute(httpget, context);
			Header[] locations = response.getHeaders(LOCATION_HEADER);
			String location = url;
			// Only a 302 swaps in the Location value. Any other status, including 301, returns the
			// original url, and so does a 302 without a Location header.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY)
			{
			    location = locations.length > 0 ? locations[0].getValue() : url;
			}
			
			return location;
		} 
		catch (ClientProtocolException e)
		{
			Log.e(TAG, "ClientProtocolException throws:" + e.getMessage());
		}
		catch (IOException e)
		{
			Log.e(TAG, "IOException throws:" + e.getMessage());
		}
		finally
		{
			// Releases the connection, whether or not the response was read.
			httpClient.getConnectionManager().shutdown();
		}
		
		return null;
	}
	
	public static FileInfo getFileInfo(String url)
	{
		FileInfo info = null;
		
		try
		{
			URL u = new URL(url);
			URLConnection conn = u.openConnection();
			// A missing Content-Length makes Long.valueOf throw; the catch below handles it and
			// leaves the result null.
			long available = Long.valueOf(conn.getHeaderField(CONTENT_LENGTH_HEADER));
			String mimeType = conn.getHeaderField(CONTENT_TYPE_HEADER);
			
			info = new FileInfo(available, mimeType);
		}
		catch (Exception e)
		{
			Log.e(TAG, "Exception throws:" + e.getMessage());
		}
		
		return info;
	}
	
	public static String getFileSuffix(String mimeType)
	{
		return ".mp4";
	}
	
	public static Bitmap getImageBitmap(File f)
	{
		// BitmapFactory returns null when the file can't be decoded.
		return BitmapFactory.decodeFile(f.getPath());
	}
}
