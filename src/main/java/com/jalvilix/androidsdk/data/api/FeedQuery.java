/*
 * Builds a paged feed request URL from a base URI, named parameters and field filters, fetches it
 * on a background AsyncTask and hands the parsed JSON to a FeedListener. Setters for parameters,
 * filters, keyword and sort are synchronized and refuse changes once fetchAsync has set the
 * requested flag, while start and count stay changeable. The listener gets -1 for start, count and
 * total whenever the request, the parse or the expected docs, numFound and start fields fail. A
 * successful fetchAsync moves start past the returned items, so calling it again fetches the next
 * page.
 */
package com.jalvilix.androidsdk.data.api;

import android.net.Uri;
import android.os.AsyncTask;

import com.jalvilix.androidsdk.util.JalvilixAsyncUtil;
import com.jalvilix.androidsdk.util.JalvilixNetwork;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.jalvilix.androidsdk.util.Duple;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedQuery {
    private static final String TAG = "ANVFeed";

    /**
     * Timestamp filters round their bound down to a multiple of this value, e.g. 1000 becomes 900
     * because 1000/300 is 3 and 3 times 300 is 900.
     */
    private static int TIMESTAMP_BUCKET = 300;

    /**
     * Set by fetchAsync and never cleared, so the guarded setters fail for the rest of this
     * object's life.
     */
    private boolean requested = false;
    private HashMap params;
    private ArrayList filters;
    private FeedListener listener;
    private URI baseUri;
    private int start;
    private int count;

    public interface FeedListener {
        void onFeedLoaded(JSONObject json, int start, int count, int total);
    }

    public FeedQuery(URI baseUri, FeedListener listener) {
        this.listener = listener;
        this.params = new HashMap();
        this.filters = new ArrayList();
        this.count = 100;
        this.start = 0;
        this.baseUri = baseUri;
    }

    public FeedQuery(String baseUri, FeedListener listener) throws URISyntaxException {
        this(new URI(baseUri), listener);
    }

    public synchronized boolean setParam(String name, String value) {
        if (requested) {
            AnvtLog.e(TAG, "Feed is already requested. Cannot change the parameters.");
            return false;
        } else {
            params.put(name, value);
            return true;
        }
    }

    public synchronized void setTimestampRange(long fromTimestamp, long toTimestamp) {
        // Integer division then multiplication floors the lower bound to the bucket; toTimestamp
        // is left as given, so the range can only widen downward.
        fromTimestamp /= TIMESTAMP_BUCKET;
        fromTimestamp *= TIMESTAMP_BUCKET;
        String range = String.format(Locale.US, "[%d TO %d]", fromTimestamp, toTimestamp);
        addFilter("c_ts_begin_l", range);
    }

    public synchronized void setTimestampBound(long timestamp, boolean upperBound) {
        // The same flooring applies even when this is the upper bound, which for non-negative
        // values can lower the cutoff by up to 299.
        timestamp /= TIMESTAMP_BUCKET;
        timestamp *= TIMESTAMP_BUCKET;
        // upperBound true yields [* TO t], matching up to t; false yields [t TO *].
        String range = upperBound ? String.format(Locale.US, "[* TO %d]", timestamp) : String.format(Locale.US, "[%d TO *]", timestamp);
        addFilter("c_ts_begin_l", range);
    }

    /**
     * Filters keep insertion order and duplicates are allowed; each becomes its own filters[]
     * query parameter as field:value.
     */
    public synchronized boolean addFilter(String field, String value) {
        if (requested) {
            AnvtLog.e(TAG, "Feed is already requested. Cannot change the parameters.");
            return false;
        } else {
            filters.add(new Duple(field, value));
            return true;
        }
    }

    public synchronized boolean setKeyword(String keyword) {
        if (requested) {
            AnvtLog.e(TAG, "Feed is already requested. Cannot change the parameters.");
            return false;
        } else {
            if (params.containsKey("q")) {
                AnvtLog.w(TAG, "Search keyword has already been set. Overwriting the old value.");
            }
            params.put("q", keyword);
            return true;
        }
    }

    public synchronized boolean setSort(String param, boolean isAscending) {
        if (requested) {
            AnvtLog.e(TAG, "Feed is already requested. Cannot change the parameters.");
            return false;
        } else {
            String dir = isAscending ? "asc" : "desc";
            // Stored as one value joining field and direction with a plus sign, e.g. title+asc.
            params.put("sort", param + "+" + dir);
            return true;
        }
    }

    /**
     * Not synchronized and not blocked by the requested flag, so paging can change count and start
     * after a fetch.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public synchronized void fetchAsync() {
        this.requested = true;
        // Only the scheme, authority and path of the base URI are kept; any query string or
        // fragment on it is dropped.
        Uri.Builder query = new Uri.Builder().scheme(baseUri.getScheme()).authority(baseUri.getAuthority()).path(baseUri.getPath());
        query.appendQueryParameter("start", start + "");
        query.appendQueryParameter("count", count + "");
        // HashMap iteration order is unspecified, so the order of these parameters in the URL can
        // vary.
        for (Object key : params.keySet()) {
            String k = (String) key;
            String v = (String) params.get(key);
            query.appendQueryParameter(k, v);
        }
        for (Object filter : filters) {
            Duple f = (Duple) filter;
            query.appendQueryParameter("filters[]", f.f1 + ":" + f.f2);
        }
        new FeedFetchTask().execute(query.build());
    }

    /**
     * Uses only baseUri, not params, filters, start or count, and leaves requested unset; the
     * listener is called before this method returns.
     */
    public void fetchItem(int itemId) {
        Uri.Builder query = new Uri.Builder().scheme(baseUri.getScheme()).authority(baseUri.getAuthority()).path(baseUri.getPath());
        query.appendPath("items");
        query.appendPath("" + itemId);

        String body = JalvilixAsyncUtil.asyncWget(query.build().toString(), 10000);

        if (body == null) {
            listener.onFeedLoaded(null, -1, -1, -1);
        } else {
            JSONObject json = null;

            try {
                json = new JSONObject(body);
            } catch (JSONException e) {
                AnvtLog.e(TAG, "Feed parsing has failed. " + e.getMessage());
                listener.onFeedLoaded(null, -1, -1, -1);
                return;
            }

            JSONArray items = json.optJSONArray("docs");
            int total = json.optInt("numFound", -1);
            int start = json.optInt("start", -1);
            // optInt returns -1 for a missing or non-numeric field, so a real value of -1 is also
            // treated as corrupt.
            if (items == null || total == -1 || start == -1) {
                AnvtLog.e(TAG, "Feed format is corrupt");
                listener.onFeedLoaded(json, -1, -1, -1);
            } else {

                int count = items.length();
                listener.onFeedLoaded(json, start, count, total);
            }
        }
    }

    private class FeedFetchTask extends AsyncTask<Uri, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected JSONObject doInBackground(Uri... uris) {
            // Only the first Uri is read; fetchAsync always passes exactly one.
            String uri = uris[0].toString();
            AnvtLog.d(TAG, "Fetching feed from: " + uri);

            // A null body or a parse error returns null, which deliverResult reports to the
            // listener as a failure.
            String body = JalvilixNetwork.wgetText(uri, 3);

            JSONObject json = null;
            if (body == null) {
                AnvtLog.e(TAG, "Connection has failed.");
                return null;
            }

            try {
                json = new JSONObject(body);
            } catch (JSONException e) {
                AnvtLog.e(TAG, "Unable to parse JSON: " + e.getMessage());
                AnvtLog.e(TAG, body);
                return null;
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            deliverResult(json);
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
            handleProgress(progress);
        }

        protected void deliverResult(JSONObject json) {
            if (json == null) {
                listener.onFeedLoaded(null, -1, -1, -1);
            } else {
                JSONArray items = json.optJSONArray("docs");
                int total = json.optInt("numFound", -1);
                int start = json.optInt("start", -1);
                if (items == null || total == -1 || start == -1) {
                    AnvtLog.e(TAG, "Feed format is corrupt");
                    listener.onFeedLoaded(json, -1, -1, -1);
                } else {
                    int count = items.length();
                    // Advances the shared start so the next fetchAsync asks for the following
                    // page, e.g. start 0 with 100 docs makes it 100; fetchItem never does this.
                    FeedQuery.this.start = start + count;
                    listener.onFeedLoaded(json, start, count, total);
                }
            }
        }

        protected void handleProgress(Void... progress) {
        }
    }
}
