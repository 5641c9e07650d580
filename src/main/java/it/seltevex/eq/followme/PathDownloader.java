/*
 * Fetches a route between two map points from the Google Directions JSON service and flattens it
 * into an ordered GeoPoint list. getPath sends the request and reads the body, parseRoute walks
 * the first leg of the first route, and decodePoints expands each step's encoded polyline into
 * that same list. The leg's distance text is left behind in a static field for getDistance.
 */
package it.seltevex.eq.followme;

import android.content.Context;

import com.google.android.maps.GeoPoint;

import it.seltevex.eq.utils.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PathDownloader {
	/**
	 * Shared by all instances and callers; only updated when a parse finds a leg distance text,
	 * and never reset when a later request fails.
	 */
	static String distance = "";
	
	public PathDownloader() {
		super();
	}

	/**
	 * Returns null on any URL, network or parse failure, an empty list when the service finds no
	 * route, otherwise the route points; it blocks on network I/O while it runs.
	 */
	public static ArrayList<GeoPoint> getPath(Context con, GeoPoint src, GeoPoint dest) {
		URL url;
		StringBuilder urlString = new StringBuilder();
		urlString.append("http://maps.googleapis.com/maps/api/directions/json?");
		urlString.append("&origin=");// from
		// GeoPoint holds microdegrees, so dividing by 1E6 gives decimal degrees: 12345678 becomes
		// 12.345678.
		urlString.append(Double.toString(src.getLatitudeE6() / 1.0E6));
		urlString.append(",");
		urlString.append(Double.toString(src.getLongitudeE6() / 1.0E6));
		urlString.append("&destination=");// to
		urlString.append(Double.toString(dest.getLatitudeE6() / 1.0E6));
		urlString.append(",");
		urlString.append(Double.toString(dest.getLongitudeE6() / 1.0E6));
		urlString.append("&sensor=false");
		Logger.log("URL="+urlString.toString());
		try {
			url = new URL(urlString.toString());
		} catch (Exception e) {return null;}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(180*1000);
			conn.setRequestMethod("GET");
			conn.setDoOutput(false);
			conn.setDoInput(true);
			conn.connect();
			
			BufferedReader in=new BufferedReader(new InputStreamReader(conn.getInputStream()));
		    String inputLine;
		    StringBuilder json = new StringBuilder();
		    // Lines are joined without separators, which JSON tolerates, to hand parseRoute one
		    // string.
		    while ((inputLine = in.readLine()) != null) 
		        json.append(inputLine);
		    return parseRoute(json.toString());
		} catch (Exception e) {
			Logger.log("Errore nel download del percorso: " + e);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		return null;
	}
	
	/**
	 * Statuses other than OK and ZERO_RESULTS, an empty route, leg or step list, or any JSON error
	 * all yield null.
	 */
	private static ArrayList<GeoPoint> parseRoute(String result) {
		JSONObject jObject = null;
		try {
			jObject = new JSONObject(result);
		} catch (JSONException e) {
			return null;
		}
		ArrayList<GeoPoint> res=null;
		try {
			String status=jObject.getString("status");
			if(status.equals("OK")){
				JSONArray routes = jObject.getJSONArray("routes");
				if (routes.length()<=0) //momentaneamente non ci sono tragitti
					return null;
					
				JSONArray legs = routes.getJSONObject(0).getJSONArray("legs");
				if (legs.length()<=0) //momentaneamente non ci sono tragitti
					return null;
				
				// Receives the leg's distance value despite its name; the default keeps polyline
				// decoding on when that value is missing, and exactly "0" turns it off.
				String duration="100";
				try{
					distance=legs.getJSONObject(0).getJSONObject("distance").getString("text");
					setDistance(distance);
					duration=legs.getJSONObject(0).getJSONObject("distance").getString("value");
				}
				catch(Exception e) {}
				
				JSONArray steps = legs.getJSONObject(0).getJSONArray("steps");
				if (steps.length()>0)
					res=new ArrayList<GeoPoint>();
			
				// Each step adds its start point, then its decoded polyline points, then its end
				// point, so the list follows the route in order.
				for(int i = 0; i < steps.length(); i++) {
					JSONObject step=steps.getJSONObject(i);			
					String latitude = step.getJSONObject("start_location").getString("lat");// lat
					String longitude =  step.getJSONObject("start_location").getString("lng");// lng
					GeoPoint point = new GeoPoint ((int)(Double.parseDouble(latitude)*1E6),(int)(Double.parseDouble(longitude)*1E6));
					res.add(point);
					
					if(!duration.equalsIgnoreCase("0")){
						// A missing or malformed polyline is ignored, so the step still
						// contributes its start and end points.
						try {
							String codeLine=step.getJSONObject("polyline").getString("points");
							decodePoints(codeLine,res);
							}catch(Exception ex) {}
					}
					
					latitude = step.getJSONObject("end_location").getString("lat");// lat
					longitude =  step.getJSONObject("end_location").getString("lng");// lng
					point = new GeoPoint ((int)(Double.parseDouble(latitude)*1E6),(int)(Double.parseDouble(longitude)*1E6));
					res.add(point);
				}
			}
			else if (status.equals("ZERO_RESULTS")){
				// An empty, non-null list lets callers tell "no route" apart from a failure, which
				// returns null.
				res=new ArrayList<GeoPoint>();
				try {
					res.clear();
					return res;
				} 
				catch(Exception e) {res=null; return res;}
			}
		} 
		catch(Exception e) {res=null; return res;}
			
		return res;	
	}

	public String getDistance() {
		return distance;
	}
	
	public static void setDistance(String dist) {
		distance=dist;
	}

	public static ArrayList<GeoPoint> decodePoints
	(final String encodedPoints, final ArrayList<GeoPoint> segmentPoints)
	{
		
		int index = 0;
		int lat = 0;
		int lng = 0;
		
		try
		{
			while (index < encodedPoints.length())
			{
				int shift = 0;
				int result = 0;
				
				while (true)
				{
					// Each char minus 63 gives a chunk whose low 5 bits are data, least
					// significant first, and whose 0x20 bit means more chunks follow; for 'A'
					// (65), b is 2, so the loop ends with result 2.
					final int b = encodedPoints.charAt(index++) - 63;
					result |= (b & 0x1f ) << shift;
					shift += 5;
					
					if (b < 0x20)
					{
						break;
					}
				}
				
				// The value is a delta added to the running total; its low bit is the sign, so
				// result 2 adds 1 and result 1 adds ~0, that is -1.
				lat += (result & 1 ) != 0 ? ~(result >> 1) : result >> 1;
				
				shift = 0;
				result = 0;
				
				while (true)
				{
					final int b = encodedPoints.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
					
					if (b < 0x20)
					{
						break;
					}
				}
				
				lng += (result & 1 ) != 0 ? ~(result >> 1) : result >> 1;
				// Decoded values are in 1E5 degree units, so multiplying by 10 gives the
				// microdegrees GeoPoint expects.
				segmentPoints.add(new GeoPoint(lat *  10, lng *  10));
			}
		}
		catch (Exception e)
		{
			// A truncated string makes charAt throw here; points decoded before that stay in the
			// list.
			e.printStackTrace();
		}
		
		return segmentPoints;
	}
	/**
	 * One level per character, each its code minus 63, so 'A' gives 2 and an empty string gives an
	 * empty array.
	 */
	public static int[] decodeZoomLevels(final String encodedZoomLevels)
	{
		final int[] zoomLevels = new int[encodedZoomLevels.length()];
		
		int i = 0;
		
		for( char c : encodedZoomLevels.toCharArray() ) {
			zoomLevels[ i++ ] = c - 63;
		}
		return zoomLevels;
	}


}
