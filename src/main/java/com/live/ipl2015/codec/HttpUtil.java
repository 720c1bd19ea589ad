/*
 * Fetches a URL with a GET request and returns the response body as text, unzipping it when the
 * server reports gzip content encoding. fetchText joins lines with nothing between them and
 * returns the body only if it contains the _success__ marker, which it removes. fetchLines joins
 * lines with the platform separator and returns the body as is. Both methods share the static url,
 * connection and buffer fields, which each call overwrites, and both return an empty string when
 * opening or connecting fails.
 */
package com.live.ipl2015.codec;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class HttpUtil 
{
	static URL url;
	static HttpURLConnection connection;
	static String	charset="UTF-8";
	static StringBuilder buffer;
	
	public static String fetchText(String uripath)
	{
        
        try {
        	url = new URL(uripath);  
        	connection=(HttpURLConnection) url.openConnection();
        	
	            connection.setDoOutput(false);
	            connection.setRequestMethod("GET");
	            connection.setRequestProperty("Accept-Charset", charset);
	            connection.setRequestProperty("Accept-Encoding","gzip");
	            connection.setRequestProperty("Cache-Control", "no-cache");
	            connection.setRequestProperty("Cache-Control", "no-store");
	            connection.setConnectTimeout(3000000);
	            connection.connect();
 
        } catch (Exception ex) {
        	return "";
        }

		buffer = new StringBuilder();
		
	    BufferedReader br = null;
	    String line;

	    try
	    {
	    	InputStream responseStream=null;
	    	// Only an exact "gzip" Content-Encoding header triggers decompression; a missing
	    	// header makes getContentEncoding return null, which the constant-first equals
	    	// handles.
	    	if ("gzip".equals(connection.getContentEncoding())) {
	    		responseStream = new GZIPInputStream(connection.getInputStream());
	    	} else {
	    		responseStream = connection.getInputStream();
	    	}
	    	
	  	  	// InputStreamReader without a charset decodes with the platform default, whatever
	  	  	// Accept-Charset asked for.
	  	  	br = new BufferedReader(new InputStreamReader(responseStream));
	
		    while ((line = br.readLine()) != null)
		    {
		    	// readLine drops line breaks, so lines "a" and "b" become "ab".
		    	buffer.append(line);	        
		    }
	    }
		catch (Exception e)
		{
	    }
		finally
	    {
			connection.disconnect();
	    	
	    }	    
	    
		String data = buffer.toString();
		
	    // A read error is swallowed above, so this check runs on whatever was read: "ok_success__"
	    // gives "ok", and a body without the marker gives an empty string.
	    if(data.contains("_success__"))
	    {
	    	return data.replace("_success__", "");
	    }
	    else
	    {
	    	return "";
	    }
	}
	public static String fetchLines(String uripath)
	{
        
        try {
        	url = new URL(uripath);  
        	connection=(HttpURLConnection) url.openConnection();
        	
	            connection.setDoOutput(false);
	            connection.setRequestMethod("GET");
	            connection.setRequestProperty("Accept-Charset", charset);
	            connection.setRequestProperty("Accept-Encoding","gzip");
	            connection.setConnectTimeout(3000000);
	            connection.connect();
 
        } catch (Exception ex) {
        	return "";
        }

		buffer = new StringBuilder();
		
	    BufferedReader br = null;
	    String line;
	    

	    try
	    {
	    	InputStream responseStream=null;
	    	if ("gzip".equals(connection.getContentEncoding())) {
	    		responseStream = new GZIPInputStream(connection.getInputStream());
	    	} else {
	    		responseStream = connection.getInputStream();
	    	}
	    	
	  	  	br = new BufferedReader(new InputStreamReader(responseStream));
	  	  	
	  	  	String newLine = System.getProperty("line.separator");
	  	  	boolean afterFirstLine = false;
		    
	  	  	// Join lines with the platform line separator
	  	  	while ((line = br.readLine()) != null)
		    {
	  	  		// afterFirstLine keeps a separator off the front: lines "a" and "b" give "a",
	  	  		// separator, "b".
	  	  		buffer.append(afterFirstLine ? newLine : "").append(line);
	  	  		afterFirstLine = true;
		    	  	        
		    }
	    }
		catch (Exception e)
		{
	    }
		finally
	    {
			connection.disconnect();
	    	
	    }	    
	    
		
		// Unlike fetchText there is no marker check, and a failure mid-read returns the lines read
		// so far.
		return buffer.toString();
	}	
}
