/*
 * Exercises the station API client from Rapi.Companion.invoke() against the station stub. The
 * tests cover how NetEndpoint answers once, continuous and mostRecent requests from the network or
 * the NetworkCache, and how time to live forces a refetch. They also check how stories and
 * navigation are parsed, and that clearing a source's requests drops answers still in flight.
 * Requests are counted from the stub's received log, and answers are caught in AtomicReferences
 * filled by a Kotlin callback.
 */
package com.cyrarex.linmedia.app.rnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyrarex.linmedia.app.AppTestSupport;
import com.cyrarex.linmedia.app.LinMediaApplication;
import com.cyrarex.linmedia.app.User;
import com.cyrarex.linmedia.app.model.HeadlinesModel;
import com.cyrarex.linmedia.app.model.MenuItemModel;
import com.cyrarex.linmedia.app.model.NavigationFlatModel;
import com.cyrarex.linmedia.app.model.storyblog.ArticleInterface;
import com.cyrarex.linmedia.app.model.storyblog.MultiStoryModel;
import com.cyrarex.linmedia.app.model.storyblog.SingleStoryModel;
import com.cyrarex.linmedia.app.rnet.endpoint.GenericEndpoint;
import com.cyrarex.linmedia.app.rnet.endpoint.NetEndpoint;
import com.cyrarex.linmedia.app.util.UserDatabase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import kotlin.Unit;
import stubs.StationStub;
import stubs.StubServerRule;
import stubs.StubServers;
import stubs.StubTestRunner;

@RunWith(StubTestRunner.class)
public class RapiTest {

    @Rule
    public StubServerRule stubs = new StubServerRule();

    /**
     * Every request in a test is made for this one source; the last test cancels through it.
     */
    private final RapiSource source = new SimpleSource();

    @Test
    public void aCategoryComesFromTheNetworkOnceThenFromTheCacheWhileItsTimeToLiveHolds() throws Exception {
        Rapi rapi = Rapi.Companion.invoke();
        NetEndpoint<HeadlinesModel> category = rapi.category("3421");
        // Drops any cached copy, so the first answer has to come from the network.
        category.clearCacheEntry();

        HeadlinesModel fetched = answer(category, false);
        assertEquals(1L, requests());
        // Every request the station stub received came over a secure connection.
        assertTrue(StubServers.received(StationStub.HOST).stream().allMatch(r -> r.secure));
        assertEquals("water_main_break", fetched.getStoryList().get(0).getGuid());
        for (MultiStoryModel story : fetched.getStoryList()) {
            assertEquals(3421, story.getCategoryId());
        }

        // Cached: once and continuous answer at once without the network; mostRecent asks again.
        assertEquals(5, answerNow(rapi.category("3421"), false).getStoryList().size());
        assertEquals(3421, answerNow(rapi.category("3421"), true).getStoryList().get(4).getCategoryId());
        assertEquals(1L, requests());
        // mostRecent goes to the network even with a fresh cache entry, raising the count from 1
        // to 2.
        answer(rapi.category("3421"), null);
        assertEquals(2L, requests());

        // The cache outlives a new start, which opens the app's user database and then the cache.
        answer(new GenericEndpoint<>(category.getUrl(), 300, 300, new NetworkCache(), HeadlinesModel.class), null);
        // Opens the user database before the cache is checked, in the order a new start would use.
        new UserDatabase(LinMediaApplication.getInstance()).getWritableDatabase();
        assertTrue(new NetworkCache().urlInCache(category.getUrl()));

        // An entry whose time to live is over is fetched again.
        NetEndpoint<HeadlinesModel> shortLived = new GenericEndpoint<>(category.getUrl(), 0, 0, new NetworkCache(), HeadlinesModel.class);
        answer(shortLived, null);
        answer(shortLived, false);
        assertEquals(5L, requests());
    }

    @Test
    public void anArticleAndTheNavigationAreReadFromTheStation() throws Exception {
        Rapi rapi = Rapi.Companion.invoke();
        NetEndpoint<ArticleInterface> article = rapi.story("3421", "council_budget_vote");
        article.clearCacheEntry();
        SingleStoryModel story = (SingleStoryModel) answer(article, false);
        assertEquals("Council passes the city budget", story.getHeadline());
        assertEquals(3421, story.getCategoryId());

        rapi.getNavigation().clearCacheEntry();
        NavigationFlatModel navigation = answer(rapi.getNavigation(), false);
        List<String> names = navigation.getNavigation().stream().map(MenuItemModel::getCategoryName).collect(Collectors.toList());
        assertEquals("Local News", names.get(0));
        assertEquals(List.of("About", "Settings"), names.subList(names.size() - 2, names.size()));
        // The station's default zip is the user's zip by this point.
        assertEquals("62701", User.getZipCode());
    }

    @Test
    public void aSourceThatClearsItsRequestsGetsNoLateAnswer() throws Exception {
        AtomicReference<HeadlinesModel> answer = new AtomicReference<>();
        ask(Rapi.Companion.invoke().category("3421"), null, answer);
        // Cleared before the looper has run, so no answer has been delivered yet.
        source.clearRequests();
        AppTestSupport.runLooperFor(2);
        // Still null after the looper has run, so the late answer was dropped.
        assertNull(answer.get());
    }

    /** once (false), continuous (true) or mostRecent (null); waits for the answer. */
    private <T> T answer(NetEndpoint<T> endpoint, Boolean continuous) throws InterruptedException {
        AtomicReference<T> answer = new AtomicReference<>();
        ask(endpoint, continuous, answer);
        // Each round runs the main looper's tasks due within 50 ms and then sleeps 50 ms in real
        // time; after 200 rounds, about 10 s of sleeping, the assertion below fails.
        for (int i = 0; i < 200 && answer.get() == null; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue("no answer from " + endpoint.getUrl(), answer.get() != null);
        return answer.get();
    }

    /** An answer given at once, as the cache gives it. */
    private <T> T answerNow(NetEndpoint<T> endpoint, boolean continuous) {
        AtomicReference<T> answer = new AtomicReference<>();
        ask(endpoint, continuous, answer);
        assertTrue("not answered from the cache: " + endpoint.getUrl(), answer.get() != null);
        return answer.get();
    }

    private <T> void ask(NetEndpoint<T> endpoint, Boolean continuous, AtomicReference<T> answer) {
        // Boolean has three states here: null selects mostRecent, and it is checked first so that
        // the unboxing on the next branch cannot throw.
        if (continuous == null) {
            endpoint.mostRecent(source, answered(answer), null);
        } else if (continuous) {
            endpoint.continuous(source, answered(answer), null);
        } else {
            endpoint.once(source, answered(answer), null);
        }
    }

    /**
     * Adapts a Java lambda to Kotlin's Function1, which must return Unit.INSTANCE.
     */
    private static <T> kotlin.jvm.functions.Function1<T, Unit> answered(AtomicReference<T> answer) {
        return value -> {
            answer.set(value);
            return Unit.INSTANCE;
        };
    }

    /** The station's answers for category 3421. */
    private static long requests() {
        // Only paths ending in "/get/3421" count, so requests for navigation or other categories
        // are left out.
        return StubServers.received(StationStub.HOST).stream().filter(r -> r.uri.getPath().endsWith("/get/3421")).count();
    }
}
