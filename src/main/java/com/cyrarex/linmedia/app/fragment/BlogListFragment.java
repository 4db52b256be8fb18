/*
 * Lists the blog entries of one category with ad rows mixed in. The category id and name travel in
 * the arguments bundle and are copied into fields in onStart. Each onResume requests the entries,
 * then the primary navigation to find the category's ad zone, then stores the list, builds the
 * ad-wrapped adapter and runs any queued tracking runners. trackWhenAvailable queues a runner
 * until the entries have loaded, after which it tracks the page directly. Tapping an entry fetches
 * its detail and opens its link in a web view.
 */
package com.cyrarex.linmedia.app.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrarex.linmedia.app.LinMediaApplication;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.adapter.AdListAdapter;
import com.cyrarex.linmedia.app.adapter.StoryArrayAdapter;
import com.cyrarex.linmedia.app.ads.AdHelper;
import com.cyrarex.linmedia.app.model.NavigationFlatModel;
import com.cyrarex.linmedia.app.model.storyblog.ArticleInterface;
import com.cyrarex.linmedia.app.model.storyblog.BlogModel;
import com.cyrarex.linmedia.app.model.storyblog.BlogResponseModel;
import com.cyrarex.linmedia.app.navigation.Screen;
import com.cyrarex.linmedia.app.net.ApiAccess;
import com.cyrarex.linmedia.app.net.Callback;
import com.cyrarex.linmedia.app.net.CompositeAnalytics;
import com.cyrarex.linmedia.app.net.ImageCache;
import com.cyrarex.linmedia.app.net.TrackablePage;

import java.util.ArrayList;

public class BlogListFragment extends LinFragment implements TrackablePage {

    /**
     * Argument keys written by newInstance and read back in onStart.
     */
    private static final String ARG_CATEGORY_ID = "category_code";
    private static final String ARG_CATEGORY_NAME = "category_name";
    private static final String TAG = BlogListFragment.class.getCanonicalName();
    /**
     * Null until onStart copies it from the arguments.
     */
    private String categoryId;

    private TextView categoryNameTextView;
    private String categoryName;

    private ListView storyListView;

    private BlogResponseModel blogList;
    /**
     * Tracking runners queued by trackWhenAvailable while blogList is still null; they run once
     * entries have loaded.
     */
    private ArrayList<TrackingRunner> dataListeners = new ArrayList<TrackablePage.TrackingRunner>();
    private static final String GA_SCREEN_NAME = "Blog list";

    /**
     * Leaves the category name null.
     */
    public static BlogListFragment newInstance(String categoryId) {
        return newInstance(categoryId, null);
    }

    /**
     * Stores the id and name in the arguments bundle, so they can be read back in onStart.
     */
    public static BlogListFragment newInstance(String categoryId, String categoryName) {
        BlogListFragment fragment = new BlogListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CATEGORY_ID, categoryId);
        args.putString(ARG_CATEGORY_NAME, categoryName);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only inflates the layout and finds its views; the list is filled after the network calls
     * finish.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.blog_list_landing, container, false);
        storyListView = layout.findViewById(R.id.blogs_list);
        categoryNameTextView = layout.findViewById(R.id.category_name);

        return layout;
    }

    /**
     * Reloads on every resume, so coming back to the screen fetches the entries again.
     */
    public void onResume() {
        super.onResume();
        refreshBlogEntries();
    }

    private void refreshBlogEntries() {
        // The two requests are nested: the navigation data is fetched only after the entries
        // arrive, and nothing is shown until both have returned.
        ApiAccess.getBlogEntries(this, categoryId, new Callback<BlogResponseModel>() {
            @Override
            public void run(final BlogResponseModel blogData) {
                ApiAccess.getPrimaryNavigation(BlogListFragment.this, new Callback<NavigationFlatModel>() {
                    @Override
                    public void run(NavigationFlatModel data) {
                        // The ad zone comes from this category's entry in the navigation data.
                        String adZone = data.getCategoryById(categoryId).getAdZone();

                        // blogList must be set before setUpStories, which reads it for the header
                        // and the adapter.
                        BlogListFragment.this.blogList = blogData;
                        setUpStories(adZone);

                        // Runs the queued runners only now, because trackWhenAvailable deferred
                        // them until blogList was non-null.
                        for (TrackingRunner tr : dataListeners) {
                            tr.run();
                        }
                    }
                });
            }
        });
    }

    /**
     * @return an AdListAdapter wrapping the blog entries, with the first ad at position 1.
     */
    private BaseAdapter getAdapter(String adZone) {
        // Wraps the entries of the current blogList; the adapter is rebuilt on every refresh.
        final StoryArrayAdapter blogAdapter = new StoryArrayAdapter(getActivity(), R.layout.story_list_cell, blogList.getBlogs(), ImageCache.getDefaultImageLoader(), true);

        // With categoryId 42 and adZone news this gives /<pub id>/<station
        // id>/mobileapp/news/42/detail.
        String adUnitId = AdHelper.getAdUnitIdNew(categoryId, adZone, AdHelper.ViewType.DETAIL);
        AdListAdapter adAdapter = new AdListAdapter(getActivity(), blogAdapter, adUnitId, "blogs", 0, AdHelper.ViewType.LANDING);
        adAdapter.setFirstAdPosition(1);
        return adAdapter;
    }

    /**
     * Sets the category header and replaces the list's adapter and click handler with new ones on
     * each refresh.
     */
    private void setUpStories(String adZone) {
        categoryNameTextView.setText(blogList.getName());

        BaseAdapter arrayAdapter = getAdapter(adZone);
        storyListView.setAdapter(arrayAdapter);

        storyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The list has ad rows between the posts, so the tapped row's post comes from the
                // adapter; an ad row (no post) is logged instead of opened.
                Object item = adapterView.getItemAtPosition(position);
                if (item instanceof BlogModel) {
                    BlogModel bm = (BlogModel) item;
                    // The "" + concatenation turns the category id into the String the request
                    // takes.
                    ApiAccess.getArticleDetail(BlogListFragment.this, "" + bm.getCategoryId(), bm.getGuid(),
                            new Callback<ArticleInterface>() {
                                @Override
                                public void run(com.cyrarex.linmedia.app.model.storyblog.ArticleInterface data) {
                                    try {
                                        // The detail result is cast to BlogModel to reach getLink;
                                        // any other type ends in the ClassCastException log below.
                                        com.cyrarex.linmedia.app.model.storyblog.BlogModel detailedModel = (com.cyrarex.linmedia.app.model.storyblog.BlogModel) data;
                                        String url = detailedModel.getLink();
                                        // Opens the entry's link in the web view screen, passing
                                        // this list's category id and name and the page name
                                        // blog:detail.
                                        LinMediaApplication.navigateTo(Screen.WEB_VIEW(url, categoryId, null, 0, null, categoryName, "blog:detail"));
                                    } catch (ClassCastException cce) {
                                        Log.e(TAG, "Unexpected class while populating blog list", cce);
                                    }
                                }
                            });
                } else {
                    // The exception is passed only so the log carries a stack trace; it is not
                    // thrown.
                    Log.e(TAG, "Attempted to click on an invalid item in the list! size: " + blogList.getBlogs().size() + " item: " + position, new IllegalArgumentException("Invalid item index"));
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The null check makes the arguments read only once. getArguments is dereferenced here, so
        // the fragment must be created through newInstance, which sets them.
        if (categoryId == null) {
            categoryId = getArguments().getString(ARG_CATEGORY_ID);
            categoryName = getArguments().getString(ARG_CATEGORY_NAME);
        }
    }

    @Override
    public String getPageName() {
        // For categoryName Politics this returns Politics:landing.
        return categoryName + ":landing";
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getContentId() {
        return categoryId;
    }

    @Override
    public void trackWhenAvailable() {
        // Before the entries load there is nothing to report, so a runner is queued for
        // refreshBlogEntries to run later.
        if (blogList == null) {
            dataListeners.add(new TrackingRunner(this));
        } else {
            CompositeAnalytics.trackLinPage(this);
        }
    }

    @Override
    public String getPageType() {
        return "blog_index";
    }

    @Override
    public String getGAScreenName() {
        return GA_SCREEN_NAME;
    }
}
