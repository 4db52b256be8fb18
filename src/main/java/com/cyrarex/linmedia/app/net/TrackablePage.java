/*
 * Describes a page's analytics fields. TrackingRunner wraps a page as a Runnable whose run passes
 * it to CompositeAnalytics.trackLinPage, so tracking can be posted or deferred.
 */
package com.cyrarex.linmedia.app.net;

public interface TrackablePage {
    String getPageName();
    String getContentId();
    String getTitle();
    String getGAScreenName();
    String getPageType();

    void trackWhenAvailable();
    public class TrackingRunner implements Runnable {
        TrackablePage page;
        public TrackingRunner(TrackablePage tpage) {
            page = tpage;
        }
        public void run() {
            CompositeAnalytics.trackLinPage(page);
        }
    }
}
