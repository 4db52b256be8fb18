/*
 * Static helpers shared across the app: relative-time and date formatting, string decoding, link
 * parsing for categories and push notifications, dp and pixel conversion, view id generation,
 * image and animated GIF loading, MD5 hex hashing, and launching web, video and email screens.
 * Navigation goes through LinMediaApplication.navigateTo or activity intents. The class holds no
 * state except the atomic counter behind generateViewId, and its private constructor prevents
 * instances.
 */
package com.cyrarex.linmedia.app.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.cyrarex.linmedia.app.LinMediaApplication;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.event.DisplayErrorEvent;
import com.cyrarex.linmedia.app.model.MenuItemModel;
import com.cyrarex.linmedia.app.model.SimplifiedMenuItemModel;
import com.cyrarex.linmedia.app.navigation.Screen;
import com.cyrarex.linmedia.app.net.ImageCache;
import com.cyrarex.linmedia.app.video.JalvilixVideoPlayer;
import com.cyrarex.linmedia.app.video.exoplayer.ExoPlayerActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public class Utilities {
    public static final int MILLIS_PER_SECOND = 1000;
    public static final int SECONDS_PER_MINUTE = 60;
    public static final int MINUTES_PER_HOUR = 60;
    public static final int HOURS_PER_DAY = 24;
    /**
     * Zero-based indices into a push link split on "/", and the segment counts that make a link
     * carry a category (5 or more) or a story (exactly 6).
     */
    public static final int PUSH_LINK_CATEGORY_POSITION = 4;
    public static final int PUSH_LINK_STORY_POSITION = 5;
    public static final int NUM_PUSH_LINK_ELEMENTS_CATEGORY = 5;
    public static final int NUM_PUSH_LINK_ELEMENTS_STORY = 6;

    /**
     * Fewest segments getCategoryIdFromLink needs so that a second-to-last segment exists.
     */
    public static final int MIN_NUM_LINK_ELEMENTS = 2;

    public static final String LINK_DELIMITER = "/";

    private static final String TAG = Utilities.class.getCanonicalName();

    private Utilities() {
    }

    /**
     * currentTime is taken in milliseconds and reduced to seconds, while timeInMillis is
     * subtracted as is, that is, as seconds. E.g. currentTime 1,000,000,000 and timeInMillis
     * 992,800: 1,000,000 - 992,800 = 7,200 s = 120 min, hours = 2, giving "2 " plus the hours
     * string. Under a minute, including a time in the future, gives the now string; 24 hours or
     * more gives whole days.
     */
    public static String timeDifferenceInMins(long currentTime, long timeInMillis, Context context) {
        long modCurrentTime = currentTime / MILLIS_PER_SECOND;
        long difference = (modCurrentTime - timeInMillis) / SECONDS_PER_MINUTE;
        String content;
        if (difference < 1) {
            content = context.getString(R.string.now);
        } else {
            long hours = difference / MINUTES_PER_HOUR;
            if (hours >= 1) {
                if (hours >= HOURS_PER_DAY) {
                    long days = hours / HOURS_PER_DAY;
                    content = days + " " + context.getString(R.string.days);
                } else {
                    content = hours + " " + context.getString(R.string.hours);
                }
            } else {
                content = difference + " " + context.getString(R.string.minutes);
            }
        }
        return content;
    }

    /**
     * Returns null when dateString does not match originalFormat; on success lowercase am/pm
     * markers are upper-cased, e.g. "3:05 pm" becomes "3:05 PM". Both formats use the default
     * locale.
     */
    public static String getReformattedDate(String dateString, String originalFormat, String newFormat) {
        // Variable intially null to simplify return when there's an error
        String formattedDate = null;
        SimpleDateFormat format1 = new SimpleDateFormat(originalFormat);
        SimpleDateFormat format2 = new SimpleDateFormat(newFormat);
        try {
            Date date = format1.parse(dateString.trim());
            formattedDate = format2.format(date);
        } catch (ParseException pe) {
            Log.e(TAG, "Error parsing date '" + dateString + "'", pe);
        }
        if (formattedDate != null) {
            formattedDate = formattedDate.replace("pm", "PM").replace("am", "AM");
        }
        return formattedDate;
    }

    /**
     * URL-decodes as UTF-8 (so '+' becomes a space), then strips HTML markup and entities. If a
     * step throws, the value reached before it is returned, e.g. the input unchanged when its
     * percent-encoding is malformed.
     */
    public static String decodeString(String preDecodedString) {
        String string = preDecodedString;
        try {
            string = URLDecoder.decode(string, "UTF-8");
            string = Html.fromHtml(string).toString();
        } catch (Exception e) {
            Log.e(TAG, "Exception URL-decoding string +'" + preDecodedString + "'", e);
        }
        return string;
    }

    /**
     * Only URLs starting with "http" (which also covers https) open in the in-app web view;
     * anything else is silently ignored.
     */
    public static void launchWebsite(MenuItemModel link) {
        String url = link.getLink();
        if (url.startsWith("http")) {
            LinMediaApplication.navigateTo(Screen.WEB_VIEW(url, link.getCategoryId()));
        }
    }

    public static void launchWebsite(String url) {
        if (url.startsWith("http")) {
            LinMediaApplication.navigateTo(Screen.WEB_VIEW(url, null));
        }
    }

    public static void hideKeyboard(Activity activity) {
        // There is nothing to hide without a focused view, and the input manager needs that view's
        // window token.
        if (activity.getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * An empty or null videoUrl posts an error event instead of starting the player.
     */
    public static void openVideo(Context context, String videoUrl, String videoTitle, String storyUrl) {
        if (TextUtils.isEmpty(videoUrl)) {
            // Should not happen...
            LinMediaApplication.postEvent(new DisplayErrorEvent(R.string.error, R.string.video_url_unset_error));
        } else {
            Intent mpdIntent = new Intent(context, ExoPlayerActivity.class)
                    .setData(Uri.parse(videoUrl))
                    .putExtra("video_title", videoTitle)
                    .putExtra("content_id", "A Title Goes Here")
                    .putExtra("content_type", 2)
                    .putExtra("provider", "") // left blank
                    .putExtra("source_article", storyUrl);
            Log.d(TAG, "Starting video view activity");
            context.startActivity(mpdIntent);
        }
    }

    /**
     * The stream URL travels in the "channel" extra.
     */
    public static void openJalvilixVideo(Context context, String videoUrl, String videoTitle) {
        Intent intent = new Intent(context, JalvilixVideoPlayer.class);
        Bundle mBundle = new Bundle();
        mBundle.putString("channel", videoUrl);
        mBundle.putString("title", videoTitle);
        intent.putExtras(mBundle);
        context.startActivity(intent);
    }

    /**
     * The compare-and-set loop lets several threads call this: a thread that loses the race
     * re-reads and retries. It returns the current value and stores the next, starting at 0xFFFF;
     * after 0x00FFFFFF the next value is 1.
     */
    public static int generateViewId() {
        for (;;) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * Declared after generateViewId but initialised with the class, before any call.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(0xFFFF);

    /**
     * px = dp × densityDpi / 160, rounded; e.g. 16 dp at 480 dpi gives 48. A null context yields
     * 0.
     */
    public static int convertDpToPixel(float dp, Context context){
        if (context == null)
            return 0;

        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return Math.round(px);
    }

    /**
     * Inverse of convertDpToPixel, without rounding; a null context falls back to the application
     * context, and the pixels come back unchanged if none is available.
     */
    public static float convertPixelsToDp(float px, Context context){
        Context appContext = context;
        if (appContext == null)
            appContext = LinMediaApplication.getInstance().getApplicationContext();

        if (appContext != null) {
            Resources resources = appContext.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            return px / ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        }
        else
            return px;
    }

    /**
     * Builds a mailto intent, adds each extra only when it is not blank, and shows it through a
     * chooser. Returns false, after a toast, only when no activity can handle it.
     */
    public static boolean sendEmail(Activity hostingActivity, String subject, String body, String address) {
        boolean emailLauncherFound = true;
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto",address, null));

        if ((address != null) && (address.trim().length() > 0))
            intent.putExtra(Intent.EXTRA_EMAIL, address);
        if ((subject != null) && (subject.trim().length() > 0))
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if ((body != null) && (body.trim().length() > 0))
            intent.putExtra(Intent.EXTRA_TEXT, body);

        try {
            hostingActivity.startActivity(Intent.createChooser(intent, "Send Email"));
        }
        catch (ActivityNotFoundException e) {
            Toast.makeText(hostingActivity, "No Email client found", Toast.LENGTH_LONG).show();
            Log.e(TAG, "No activity found to send email", e);
            emailLauncherFound = false;
        }
        return emailLauncherFound;
    }

    /**
     * Splits on "/" (split drops trailing empty segments) and takes the last segment, or the
     * second-to-last when isCurrentCategory is set. E.g. "news/local/sports" gives "sports", or
     * "local" for the current category. A null or single-segment link gives null.
     */
    public static String getCategoryIdFromLink(String link, boolean isCurrentCategory) {

        String categoryId = null;

        if (link != null) {
            String splitLink[] = link.split(LINK_DELIMITER);

            if (splitLink.length >= MIN_NUM_LINK_ELEMENTS) {
                int categoryIndex = isCurrentCategory ? 2 : 1;
                categoryId = splitLink[splitLink.length - categoryIndex];
            }
        }

        return categoryId;
    }

    /**
     * Each link navigation the WebView offers to this client is handed to launchWebsite and
     * reported as handled, so the WebView does not load it itself; non-http URLs go nowhere.
     */
    public static WebViewClient getRedirectingClient(Context context){
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Utilities.launchWebsite(url);
                return true;
            }
        };
    }

    public static SimplifiedMenuItemModel getDataFromPushNotificationLink(String link) {
        SimplifiedMenuItemModel item = null;

        if(link != null) {
            String splitLink[] = link.split(LINK_DELIMITER);

            int length = splitLink.length;
            String categoryId = null;
            String storyId = null;

            if (length >= NUM_PUSH_LINK_ELEMENTS_CATEGORY) {
                categoryId = splitLink[PUSH_LINK_CATEGORY_POSITION];
            }
            if (length == NUM_PUSH_LINK_ELEMENTS_STORY) {
                storyId = splitLink[PUSH_LINK_STORY_POSITION];
            }

            if (!TextUtils.isEmpty(categoryId)) {
                // storyId may be null but categoryId cannot be
                String localStoryId = (!TextUtils.isEmpty(categoryId)) ?
                        storyId : null;
                item = new SimplifiedMenuItemModel(categoryId, localStoryId);
            }
        }

        return item;
    }

    /* Loads an image, or an animated gif when the url ends in .gif */
    public static void loadImageOrGif(ImageView view, String url) {
        loadImageOrGifInternal(view, url, ImageCache.getDefaultImageLoader());
    }

    public static void loadImageOrGifCacheFree(ImageView view, String url) {
        loadImageOrGifInternal(view, url, ImageCache.getCacheFreeLoader());
    }

    /**
     * A URL counts as a GIF only when the text after its last dot is exactly ".gif",
     * case-sensitive and with nothing following. GIFs are fetched by hand: the connection is
     * configured on the calling thread, then opened and decoded in an AsyncTask, and the drawable
     * is set and started back on the UI thread. Other images go through the given Volley loader
     * with a placeholder and an error drawable.
     */
    private static void loadImageOrGifInternal(final ImageView imageView, final String url, ImageLoader nonGifLoader) {
        if ((url.lastIndexOf('.') >= 0) && url.substring(url.lastIndexOf('.')).equals(".gif")) {
            final HttpURLConnection finalConn;
            try {
                final URL mURL = new URL(url);
                HttpURLConnection conn =
                        (HttpURLConnection) mURL.openConnection();

                // Read timeout 15 s, connect timeout 25 s.
                conn.setReadTimeout(15000 /* milliseconds */);
                conn.setConnectTimeout(25000 /* milliseconds */);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.setUseCaches(true);
                finalConn = conn;
            }
            catch (IOException e) {
                Log.e(TAG, "Error preparing to load gif from the network", e);
                return;
            }
            new AsyncTask<Void, Void, AnimationDrawable>() {
                @Override
                protected AnimationDrawable doInBackground(Void... unused) {
                    GifAnimationDrawable gifAnimationDrawable = null;

                    try {
                        finalConn.connect();
                        InputStream inputStream = finalConn.getInputStream();
                        gifAnimationDrawable = new GifAnimationDrawable(inputStream, true);
                    }
                    catch (IOException e) {
                        Log.e(TAG, "Error loading gif drawable", e);
                    }

                    return gifAnimationDrawable;
                }

                @Override
                protected void onPostExecute(AnimationDrawable animationDrawables) {
                    // Null when connecting, reading or decoding failed; the view then keeps its
                    // current image.
                    if (animationDrawables != null) {
                        imageView.setImageDrawable(animationDrawables);
                        animationDrawables.start();
                    }
                    // Else, something went wrong, but no need to do anything else
                }
            }.execute();
        }
        else {
            ImageLoader.ImageContainer newContainer =
                    nonGifLoader.get(url,
                            ImageLoader.getImageListener(imageView,
                                    R.drawable.nav_more_tap_icn,
                                    R.drawable.lm_cancel_icn));
            // A cached image is available from the container at once; otherwise the listener
            // updates the view when the request completes.
            Bitmap bitmap = newContainer.getBitmap();
            imageView.setImageBitmap(bitmap);
        }
    }

   /**
    * Hex string of the MD5 of s's bytes in the platform default charset, two lowercase digits per
    * byte, 32 characters in all. Masking with 0xFF turns a negative byte such as -1 into 255
    * ("ff"), and padding turns 0x0A's "a" into "0a". Returns an empty string if MD5 is
    * unavailable.
    */
   public static final String EncryptToMD5(String s) {
        MessageDigest digest;
        String result = "";

        try {
            digest = MessageDigest.getInstance("MD5");

            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            result = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

}
