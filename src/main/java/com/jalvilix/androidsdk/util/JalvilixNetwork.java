package com.jalvilix.androidsdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.jalvilix.androidsdk.integration.JalvilixSDK;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * An interface class to facilitate http access from Jalvilix.
 */
public class JalvilixNetwork {
	public final static String USERAGENT_X = "X-Jalvilix-User-Agent";
	private final static String TAG = "Util.JalvilixNetwork";
	/**
	 * Read from the system property at class load. It can be null, and it is still set as a header
	 * on every request.
	 */
	public static String userAgent = System.getProperty("http.agent");
	public static String userAgentX = getDefaultUserAgent();
	public static String proxyServerUserAgent = getDefaultUserAgent();	
	private static CookieStore cookieStore = null;

	/**
	 * Do a generic HTTP GET
	 * 
	 * @param urlName
	 *            - The input URL.
	 * @param numMaxTry
	 *            - The maximum number of tries before failing.
	 * @return If the download was successful, this function returns the text of
	 *         the downloaded file. If the download failed, this function returns
	 *         NULL.
	 */
	public static String wgetText(String urlName, int numMaxTry) {
			return	wgetText(urlName, numMaxTry, 10000, 10000);
	}
	
	public static String wgetText(String urlName, int numMaxTry, int soTimeout, int cnnTimeout) {
		return wgetText(urlName, numMaxTry, soTimeout, cnnTimeout, userAgent);
		}

	public static String wgetText(String urlName, int numMaxTry, int soTimeout,
			int cnnTimeout, String headerUserAgent) {
		List<NameValuePair> headerValues = new ArrayList<NameValuePair>();
		headerValues.add(new BasicNameValuePair("User-Agent",
				headerUserAgent));
		return wgetText(urlName, numMaxTry, soTimeout, cnnTimeout, headerValues);
	}
	
	/**
	 * Send a key-value pair request in order to get the URL contents
	 * 
	 * @param urlName
	 *            - The input URL.
	 * @param numMaxTry
	 *            - The maximum number of tries before failing.
	 * @param headerValues
	 *            - list of key-value pairs to set the HTTP header from.
	 * @return If the download was successful, this function returns the text of
	 *         the downloaded file. If the download failed, this function returns
	 *         NULL.
	 */
	public static String wgetText(String urlName, int numMaxTry, int soTimeout,
			int cnnTimeout, List headerValues) {
		InputStream in = null;
		BufferedReader reader = null;

		String line;
		StringBuffer buf = new StringBuffer();

		// A null tuple covers a bad URL, numMaxTry below 1, network failures and HTTP 400 or
		// higher.
		Tuple tuple = getInputStream(urlName, numMaxTry, true, soTimeout,
				cnnTimeout, headerValues);

		if (tuple == null)
			return null;

		in = (InputStream) tuple.x;

		try {
			reader = new BufferedReader(new InputStreamReader(in));
			// readLine drops line terminators and each line gets "\n" back. For example, "a\r\nb"
			// becomes "a\nb\n". An empty body returns "", not null.
			while ((line = reader.readLine()) != null)
				buf.append(line + "\n");
			return buf.toString();
		} catch (IOException e) {
			AnvtLog.e(TAG, "fetchURLAsText() IO exception while reading content: "
					+ e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {
				}
		}

		return null;
	}

	/**
	 * Do a generic HTTP GET.
	 * 
	 * @param urlName
	 *            - The input URL.
	 * @param fout
	 *            - The file used to save the data.
	 * @return True if the file was successfully downloaded, or false otherwise.
	 */
	public static boolean wgetDataToFile(String urlName, File fout) {
		// A null agent adds no override, so the static userAgent is sent.
		return wgetDataToFile(urlName, fout, 10000, 10000, null);
	}

	public static boolean wgetDataToFile(String urlName, File fout, int soTimeout, int cnnTimeou, String headerUserAgent) {
		// Three tries and no cookie saving, so this download never changes the shared cookie
		// store.
		InputStream in = getInputStreamWithAgent(urlName, 3, false, soTimeout, cnnTimeou, headerUserAgent);

		if (in != null) {
			byte[] buf;

			try {
				// 1024 * 2096 = 2,146,304 bytes, allocated fresh on every call.
				buf = new byte[(int) (1024 * 2096)];
			} catch (OutOfMemoryError re) {
				AnvtLog.e(TAG, "The application is out of memory.");

				// Game over.
				return false;
			}

			try {
				OutputStream out = new FileOutputStream(fout);
				int len;
				while ((len = in.read(buf)) != -1) {
					if (len > 0) {
						out.write(buf, 0, len);
					}
				}

				out.close();
			} catch(FileNotFoundException e)
            {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
				e.printStackTrace();
				return false;
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
					// A return inside finally replaces the earlier result, so a failed close of
					// the input turns a completed download into false.
					return false;
				}
			}

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Generic HTTP POST. Send a generic POST request to a server in order
	 * to get content from a specific URL indicated by urlName.
	 * 
	 * @param urlName
	 *            - The input URL.
	 * @param inputPostData
	 *            - The data to insert in the body of the POST.
	 * @return If the posting was successful, this function returns the text of
	 *         the downloaded file. If the download failed, this function returns
	 *         NULL.
	 */
	public static String wpostString(String urlName, String inputPostData) {
		return wpostString(urlName, inputPostData,
				"application/x-www-form-urlencoded");
	}

	public static String wpostString(String urlName, String inputPostData,
			String contentType) {
		List<NameValuePair> headerValues = new ArrayList<NameValuePair>();
		headerValues.add(new BasicNameValuePair("Content-Type", contentType));
		return wpostString(urlName, inputPostData, headerValues);
	}
	
	/**
	 * Send a key-value pair request in order to get the URL contents
	 * 
	 * @param urlName
	 *            - The input URL.
	 * @param inputPostData
	 *            - The data to insert in the body of the POST.
	 * @param headerValues
	 *            - list of key-value pairs to set the HTTP header from.
	 * @return If the posting was successful, this function returns the text of
	 *         the downloaded file. If the download failed, this function returns
	 *         NULL.
	 */
	public static String wpostString(String urlName, String inputPostData,
			List headerValues) {
		String line;
		StringBuffer buf;
		String resp = null;

		InputStream in = postForStream(urlName, inputPostData, headerValues,
				true);

		if (in != null) {
			buf = new StringBuffer();

			BufferedReader reader;

			try {
				reader = new BufferedReader(new InputStreamReader(in));

				while ((line = reader.readLine()) != null) {
					buf.append(line + "\n");
				}

				reader.close();

				resp = buf.toString();
			} catch (IOException e) {
				AnvtLog.e(TAG,
						"fetchURLAsText() IO exception while reading content: "
								+ e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return resp;
	}

	// //////////////////////////
	// Input Stream Downloading
	// //////////////////////////

	/**
	 * Generic HTTP GET. Download the contents of a URL into an InputStream.
	 * 
	 * @param urlName
	 *            - The input URL.
	 * @return An InputStream to the buffered response of the HTTP socket.
	 */
	public static InputStream getInputStream(String urlName) {
		return getInputStream(urlName, 3, true, 10000, 10000);
	}

	/**
	 * Send a key-value pair request in order to get the URL contents
	 * 
	 * @param urlName
	 *            - The input URL.
	 * @param headerUserAgent
	 *            - defined user agent for the http HEADER  .
	 * @return InputStream to the buffered response of the HTTP socket.
	 */

	public static InputStream getInputStream(String urlName,
			String headerUserAgent) {
		return getInputStreamWithAgent(urlName, 3, true, 10000,
				10000, headerUserAgent);
	}
	
	/**
	 * Generic HTTP GET.
	 * 
	 * @param urlName
	 *            - The input URL.
	 * @param soTimeout
	 *            - Socket timeout.
	 * @param cnnTimeout
	 *            - Connection timeout.
	 * @return The downloaded bytes, or NULL if the download failed.
	 */
	public static byte[] wgetByteArray(String urlName, int soTimeout, int cnnTimeout) {
		InputStream in = getInputStream(urlName,3, false, soTimeout, cnnTimeout);
		if (in == null) {
			return null;
		}

	    ByteArrayOutputStream out = new ByteArrayOutputStream();
	    
	    byte[] buf = new byte[2048];
	    
	    try {
			for (int n; -1 != (n = in.read(buf));) {
			    out.write(buf, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	    return out.toByteArray();
	}


	/**
	 * Send a key-value pair request in order to get the URL contents
	 * 
	 * @param urlName
	 *            - The input URL.
	 * @param numMaxTry
	 *            - The maximum number of tries before failing.
	 * @param saveCookies
	 *            - true if cookies should be saved
	 * @param cnnTimeout
	 *            - Connection timeout.
	 * @param soTimeout
	 *            - Socket timeout.
	 * @return InputStream to the response, or NULL if the request failed.
	 */
	public static InputStream getInputStream(String urlName, int numMaxTry,
			boolean saveCookies, int soTimeout, int cnnTimeout) {
		return getInputStreamWithAgent(urlName,numMaxTry,saveCookies,soTimeout,cnnTimeout,userAgent);
	}
	
	private static InputStream getInputStreamWithAgent(String urlName, int numMaxTry,
			boolean saveCookies, int soTimeout, int cnnTimeout, String headerUserAgent) {
		List<NameValuePair> headerValues = new ArrayList<NameValuePair>();
		if (headerUserAgent != null) {
			headerValues.add(new BasicNameValuePair("User-Agent",
					headerUserAgent));
		}
		Tuple tuple = getInputStream(urlName, numMaxTry, saveCookies, soTimeout, cnnTimeout, headerValues);
		return tuple == null ? null : (InputStream) tuple.x;
	}

	
	/**
	 * Generic getInputStream for start HTTP requests. GET requests are HTTP
	 * requests that pass all their information via a URL. This function handles
	 * attaching header information, sending the request, and receiving a
	 * response from the server.
	 * 
	 * @param urlName
	 *            - The input URL.
	 * @param numMaxTry
	 *            - The maximum number of tries before failing.
	 * @param saveCookies
	 *            - true if cookies should be saved
	 * @param cnnTimeout
	 *            - Connection timeout.
	 * @param soTimeout
	 *            - Socket timeout.
	 * @param headerValues
	 *            - list of key-value pairs to set in the HTTP header from.
	 * @return If the GET was successful, this function returns a Tuple
	 *         [InputStream, HttpResponse]. If it failed, this function returns NULL.
	 */
	public static Tuple getInputStream(String urlName, int numMaxTry,
			boolean saveCookies, int soTimeout, int cnnTimeout,
			List headerValues) {

		// Callers must ask for at least one try.
		if (numMaxTry < 1) {
			AnvtLog.e(TAG, "Zero or less numMaxTry?? " + numMaxTry);
			return null;
		}
		// Only checks the prefix, so both http and https pass.
		if (!urlName.startsWith("http")) {
			AnvtLog.e(TAG, "Bad URL: no http: " + urlName);
			return null;
		}
	
		DefaultHttpClient httpClient = null;
		HttpResponse response = null;
        HttpGet getMethod = null;
        HttpParams httpParameters = new BasicHttpParams();
        // The client is told not to follow redirects so the loop below can read each Location
        // header itself, resolve it against the current URL and send the next request with the
        // same headers and cookie store.
        httpParameters.setParameter("http.protocol.handle-redirects", false);
        if (cnnTimeout > 0) HttpConnectionParams.setConnectionTimeout(httpParameters, cnnTimeout);
        if (soTimeout > 0) HttpConnectionParams.setSoTimeout(httpParameters, soTimeout);
        int i = 0;
        List<String> visited = new ArrayList<String>();
        // Redirects are followed without counting as a try; only unknown hosts are retried
        while (i < numMaxTry) {
        	try {
				URI uri = null;
				try {
					uri = new URI(urlName);
					// java.net.URI leaves the host null for some authorities it will not parse as
					// a server host, so the host is copied from java.net.URL's parse of the same
					// string.
					uri = fixUriHost(uri, urlName);
				} catch (URISyntaxException e) {
					return null;
				}
				// A fresh client is built per attempt, and only the static cookie store links
				// attempts.
				httpClient = new DefaultHttpClient(httpParameters);
				
                if (cookieStore != null) {
                    httpClient.setCookieStore(cookieStore);
                }
				getMethod = new HttpGet(uri);
				getMethod.setHeader("Accept-Encoding", "gzip");
				// These defaults go first because setHeader replaces any header with the same
				// name. A User-Agent in headerValues therefore overrides the static userAgent.
				getMethod.setHeader("User-Agent", userAgent);
				getMethod.setHeader(USERAGENT_X, userAgentX);
				if (headerValues != null) {
					for (Iterator i2 = headerValues.iterator(); i2.hasNext();) {
						NameValuePair nvp = (NameValuePair) i2.next();
						getMethod.setHeader(nvp.getName(), nvp.getValue());
					}
				}
				response = httpClient.execute(getMethod);
				Header header = response.getFirstHeader("location");
				// The cookie store is static and shared by every request in this class. It is
				// saved before the redirect check, so cookies set by each intermediate hop carry
				// into the next hop and into later calls.
				if (saveCookies) {
					cookieStore = httpClient.getCookieStore();
				}
				if (header == null) {
					break;
				}
				// A redirect replaces urlName but does not advance i, so every hop of a redirect
				// chain gets a new attempt without using up numMaxTry.
				String newURL = resolveRedirect(urlName, header.getValue());
				if (newURL == null) {
					AnvtLog.e(TAG, "Unable to redirect request. "
							+ header.getValue());
					return null;
				}
				visited.add(urlName);
				if (visited.contains(newURL)) {
					AnvtLog.e(TAG, "Redirect cycle at: " + newURL);
					return null;
				}
				urlName = newURL;
			} catch (IllegalArgumentException e) {
				AnvtLog.e(TAG, "Invalid address: " + urlName);
				return null;
			} catch (UnknownHostException e) {
				AnvtLog.e(TAG, "Request has failed: " + e.getMessage());
				// Sleep for 500ms b/w each retry
				if (i < numMaxTry) {
					UtilityFunctions.sleep(500);
					AnvtLog.d(TAG, "Retrying...");
					i++;
					continue;
				} else {
					return null;
				}
			} catch (SocketTimeoutException e) {
				AnvtLog.e(TAG, "Socket timed out while downloading: " + urlName);
				e.printStackTrace();
				return null;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return null;
			} catch (IllegalStateException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			
		}
		// Reached with a null response only if no try ever completed.
		if (response == null || httpClient == null) {
			return null;
		}
		InputStream in = null;
		try {
			HttpEntity entity = response.getEntity();
			int statusCode = response.getStatusLine().getStatusCode();
			// Only status codes of 400 and above count as failures. A 3xx without a Location
			// header falls through, and its body is returned like a 200.
			if (statusCode >= 400) {
				AnvtLog.d(TAG, "Request has failed: HTTP " + statusCode + " from: " + urlName);
				return null;
			}
			if (entity != null) {
				InputStream content = entity.getContent();
				Header header = response.getFirstHeader("Content-Encoding");

				// Gzip was requested in Accept-Encoding, and DefaultHttpClient does not decompress
				// it, so the stream is unwrapped here when the server says it sent gzip.
				if ((header != null)
						&& (header.getValue().equalsIgnoreCase("gzip"))) {
					in = new GZIPInputStream(content);

				} else {
					in = content;
				}
				// x holds the possibly unzipped body stream, and the response travels with it so
				// callers can read status and headers. The caller owns the stream and must close
				// it.
				return new Tuple(in, response);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Generic POST.
	 * 
	 * @param urlName
	 *            - The input URL.
	 * @param data
	 *            - The data to insert in the body of the POST.
	 * @param headerValues
	 *            - list of key-value pairs to set the HTTP header from.
	 * @param saveCookies
	 *            - true if cookies should be saved
	 * @return If the POST request was successful, this function returns a
	 *         InputStream to the buffered response of the HTTP socket. If the
	 *         request failed, this function returns NULL.
	 */
	private static InputStream postForStream(String urlName, String data,
			List headerValues, boolean saveCookies) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		if (cookieStore != null) {
			httpClient.setCookieStore(cookieStore);
		}
		HttpPost postMethod = new HttpPost(urlName);
		postMethod.setHeader("User-Agent", userAgent);
		postMethod.setHeader(USERAGENT_X, userAgentX);

		// headerValues must not be null here, unlike in the GET path.
		for (Iterator i2 = headerValues.iterator(); i2.hasNext();) {
			NameValuePair nvp = (NameValuePair) i2.next();
			postMethod.setHeader(nvp.getName(), nvp.getValue());
		}

		HttpEntity entity = null;
		try {
			// The body is always sent as UTF-8, whatever charset the Content-Type header names.
			entity = new StringEntity(data, "UTF-8");
		} catch (UnsupportedCharsetException e) {
			e.printStackTrace();
			return null;
		}
		postMethod.setEntity(entity);

		InputStream in = executeForStream(httpClient, postMethod);
		if (saveCookies) {
			cookieStore = httpClient.getCookieStore();
		}
		return in;
	}

	/**
	 * Fills in the host of a URI that has none, taking it from the URL string.
	 * 
	 * @param url - the original URL
	 * @return the same URI, with its host set if it was missing
	 */
	private static URI fixUriHost(URI uri, String url){		
		try {
			if(null==uri.getHost()){
				// Sets the private host field of the URI by reflection. Any reflection or URL
				// failure is only logged, and the URI comes back unchanged with a null host.
				Field f = URI.class.getDeclaredField("host");
				f.setAccessible(true);
				f.set(uri, new URL(url).getHost());
			}
		} catch (IllegalArgumentException e) {
			AnvtLog.d(TAG,"Currupted URI class \n"+ Log.getStackTraceString(e));
		} catch (IllegalAccessException e) {
			AnvtLog.d(TAG,"Currupted URI class \n"+ Log.getStackTraceString(e));
		} catch (NoSuchFieldException e) {
			AnvtLog.d(TAG,"Currupted URI class \n"+ Log.getStackTraceString(e));
		} catch (MalformedURLException e) {
			AnvtLog.d(TAG,"Currupted URL \n"+ Log.getStackTraceString(e));
		}
		return uri;
	}
	
	/**
	 * Resolves a redirect location against the original URL.
	 * 
	 * @return the resolved URL, or null if it cannot be built
	 */
	private static String resolveRedirect(String url, String relativePath) {
		String newUrl = null;
		try {
			if (relativePath.startsWith("/")) {
				URL orignalUrl = new URL(url);
				URL newUrlObj = new URL(orignalUrl.getProtocol(),
						orignalUrl.getHost(), orignalUrl.getPort(), relativePath);
				newUrl = newUrlObj.toString();
			} else if (relativePath.startsWith(".")) {
				URL orignalUrl = new URL(url);
				URL newUrlObj = new URL(orignalUrl.getProtocol(),
						orignalUrl.getHost(), orignalUrl.getPort(), orignalUrl.getPath() + "/"
								+ relativePath);
				newUrl = newUrlObj.toString();
			} else {
				// Any other value must be an absolute URL, otherwise null is returned.
				newUrl = new URL(relativePath).toString();
			}
		} catch (MalformedURLException e) {
			// Couldn't resolve it, just return null
		}
		return newUrl;
	}

	/**
	 * Executes the http method provided and returns the remote contents as an
	 * InputStream to the buffered response of the HTTP socket.
	 */
	private static InputStream executeForStream(DefaultHttpClient client,
			HttpUriRequest method) {
		InputStream in = null;
		if (client == null) {
			AnvtLog.e(TAG, "Null http client?");
		} else {
			try {
				// Status 400 or above yields null, as does a missing entity. The stream is
				// returned raw, without gzip handling.
				HttpResponse response = client.execute(method);
				if (response != null) {
					HttpEntity entity = response.getEntity();
					int statusCode = response.getStatusLine().getStatusCode();
					if (statusCode >= 400) {
						AnvtLog.d(TAG, "Request has failed: HTTP " + statusCode
								+ " from: " + method.getRequestLine());
					} else if (entity != null) {
						in = entity.getContent();
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return in;
	}

	/**
	 * Issues HEAD requests, following Location headers by hand, and returns the status code of the
	 * first response without one. Returns -1 on a bad URI, an unresolvable redirect, a redirect
	 * cycle or an I/O error. There is no retry and no cap on hops.
	 */
	public static Integer getHead(String url) {
		DefaultHttpClient httpClient = null;
		HttpResponse response = null;
		try {
		    HttpParams httpParameters = new BasicHttpParams();
		    httpParameters.setParameter("http.protocol.handle-redirects", false);
		    
		    httpClient = new DefaultHttpClient(httpParameters);
		        
	        if (cookieStore != null) {
	            httpClient.setCookieStore(cookieStore);
	        }
	        
				List<String> visited = new ArrayList<String>();
				while (true) {
					URI uri = null;
					try {
						uri = new URI(url);
						uri = fixUriHost(uri, url);
					} catch (URISyntaxException e) {
						e.printStackTrace();
						return -1;
					}
					HttpHead getMethod = new HttpHead(uri);
					getMethod.setHeader("Accept-Encoding", "gzip");
					getMethod.setHeader("User-Agent", userAgent);
					getMethod.setHeader(USERAGENT_X, userAgentX);	
					response = httpClient.execute(getMethod);
					Header header = response.getFirstHeader("location");
					if (header == null) {
						return response.getStatusLine().getStatusCode();
					}
					String newURL = resolveRedirect(url, header.getValue());
					if (newURL == null) {
						AnvtLog.e(TAG, "Unable to redirect request. "
								+ header.getValue());
						return -1;
					}
					visited.add(url);
					if (visited.contains(newURL)) {
						AnvtLog.e(TAG, "Redirect cycle at: " + newURL);
						return -1;
					}
					url = newURL;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return -1;
		
	}


	/**
	 * Gets a human readable version of the user agent (Identifies the SDK
	 * application)
	 * 
	 * @return A string ID user agent
	 */
	public static String getDefaultUserAgent() {		
		// Produces "<SDK version> (Linux; Android <release>; <model>) " with a trailing space. It
		// runs during class loading for userAgentX and proxyServerUserAgent.
		return JalvilixSDK.getSDKVersionLong() + " (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ") ";
	}
	
	/**
	 * Encode a string according to URI rules
	 * 
	 * @param url
	 *            - A string that should be encoded Return - String according to
	 *            URI rules
	 */
	public static String encodeURI(String url) {
		// Get a general URI
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String authority = uri.getAuthority();
		String path = uri.getPath();
		String query = uri.getQuery();
		String fragment = uri.getFragment();

		try {
			// Init general URI with the encoding method
			URI encoder = new URI(scheme, authority, path, query, fragment);
			url = encoder.toString();
		} catch (URISyntaxException e1) {
			AnvtLog.d(TAG, "Unable to encode string, return original address");
			e1.printStackTrace();
		}

		return url;
	}

	/**
	 * Check if device is in state of data connection or not
	 **/
	public static boolean checkInternetConnection(Context context) {
		AnvtLog.d(TAG, "JalvilixSDK::checkInternetConnection: ");
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection at all. "Connecting" also counts as connected.
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null
				&& activeNetInfo.isConnectedOrConnecting()) {

			return true;
		}
		return false;
	}
	
	/**
	 * @return Network type
	 */
	public static int getConnectionType(Context context) {

		AnvtLog.d(TAG, "JalvilixSDK::getConnectionType: ");
		return UtilityFunctions.getNetworkType(context);
	}

	/**
	 * Generic HTTP POST. Send a generic Form request to a server in order to get
	 * content from a specific URL indicated by urlName.
	 * 
	 * @param urlName
	 *            - The input URL.
	 * @param postList
	 *            - The data as a List of NameValuePair for the body of the POST.
	 * @param userAgent
	 *            - The value sent as the Content-Type header
	 * @param saveCookies
	 *            - true if cookies should be saved
	 */
	private InputStream postFormForStream(String urlName,
			List postList, String userAgent, boolean saveCookies) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		if (cookieStore != null) {
			httpClient.setCookieStore(cookieStore);
		}
		HttpPost postMethod = new HttpPost(urlName);
		// The userAgent parameter is sent as Content-Type, while this.userAgent is the static
		// User-Agent field.
		postMethod.setHeader("Content-Type", userAgent);
		postMethod.setHeader("User-Agent", this.userAgent);
		postMethod.setHeader(USERAGENT_X, userAgentX);

		UrlEncodedFormEntity entity = null;
		try {
			// Form pairs are encoded by UrlEncodedFormEntity with its default charset.
			entity = new UrlEncodedFormEntity(postList);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		postMethod.setEntity(entity);

		InputStream in = executeForStream(httpClient, postMethod);
		if (saveCookies) {
			cookieStore = httpClient.getCookieStore();
		}
		return in;
	}
}
