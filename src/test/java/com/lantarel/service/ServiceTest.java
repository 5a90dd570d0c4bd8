/*
 * Drives ServiceImpl and AsyncHttpCall against the backend replacement that AppTestRunner keeps
 * running in this JVM. Results are checked in the JSON answers, the stored preferences, the
 * database and the fields of RestException. Backend.methods() lets a test act on the backend
 * directly, for example to expire a session. The overview search answers through a callback on the
 * main looper, so that test runs the looper itself until an answer arrives.
 */
package com.lantarel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.lantarel.AppTestRunner;
import com.lantarel.db.DBAdapter;
import com.lantarel.model.GroupSearchRequest;
import com.lantarel.model.Login;
import com.lantarel.model.Response;
import com.lantarel.model.SearchResponse;
import com.lantarel.model.group.Result;
import com.lantarel.util.SearchPref;
import com.lantarel.util.UserPreference;
import com.lantarel.util.Util;
import com.rv.restclient.RestException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.Backend;

/** The app's network layer against the backend replacement. */
@RunWith(AppTestRunner.class)
public class ServiceTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own ServiceImpl over the
     * application context.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final ServiceImpl service = new ServiceImpl(context);

    @Test
    public void logInChecksThePassword() throws Exception {
        Login login = new Login();
        login.email = "anna@example.org";
        login.password = "forest1";
        JSONObject user = new JSONObject(service.loginWithEmail(login)).getJSONObject("result");
        assertEquals(1001, user.getInt("id"));
        assertNotNull(user.getJSONObject("verification").getString("identifier"));
        // ShadowLog gathers the Log calls made during the test, and no message may contain the
        // plain password.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse("the password is logged", item.msg.contains("forest1"));
        }

        login.password = "wrong";
        try {
            service.loginWithEmail(login);
            fail("a wrong password logs in");
        } catch (RestException e) {
            // On refusal the backend's own message reaches the caller as the RestException
            // message.
            assertEquals("Wrong user or password", e.getMessage());
        }
    }

    @Test
    public void anExpiredSessionIsRenewedAndTheCallRetried() throws Exception {
        // The first call leaves a session token in UserPreference, and the backend is then told to
        // expire that token.
        service.getRoute(Collections.singletonList(102), "en");
        String expired = UserPreference.getSessionToken(context);
        Backend.methods().expire(expired);

        // Route 101 still comes back, so the call renewed the session and was repeated; the stored
        // token is now a different one.
        assertEquals("101", service.getRoute(Collections.singletonList(101), "en").id);
        assertNotEquals(expired, UserPreference.getSessionToken(context));
    }

    @Test
    public void aSearchReturnsOnlyTheRoutesThatMatchItsFilter() {
        // These preferences feed Util.getSearchSettingsObject: route type 2 and a minimum score of
        // 4.
        SearchPref.setTypeId(context, 2);
        SearchPref.setMinScore(context, 4);
        final List<Long> found = new ArrayList<>();
        new AsyncHttpCall(context, new ApiManager.APIResponse() {
            @Override
            public void onCompleted(Response response, int requestCode) {
                // The answer to the overview call is cast unchecked to a list of SearchResponse.
                for (SearchResponse route : (List<SearchResponse>) response.getApiResponse()) {
                    found.add(route.id);
                }
            }

            @Override
            public void onError(Response response, int requestCode) {
                fail(response.getErrorMessage());
            }

            @Override
            public void onBegin(int requestCode) {
            }
        }).getRouteOverView(Util.getSearchSettingsObject(context, new LatLng(50.6, 4.2), new LatLng(50.95, 4.6)));
        // This runs at most 100 rounds of running the main looper's posted tasks and then sleeping
        // 50 ms, about 5 s in all, and stops as soon as the callback has added an id.
        for (int i = 0; i < 100 && found.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        // walking routes (hiking, city walks) of four stars and more (a score from 0.7): not the private one, nor the city walk of 0.6
        assertEquals(List.of(101L, 104L), found);
    }

    @Test
    public void aGroupIsFoundByANameBeyondLatin1() throws Exception {
        Login login = new Login();
        login.email = "anna@example.org";
        login.password = "forest1";
        // Logs in first, with the same account as logInChecksThePassword.
        service.loginWithEmail(login);
        GroupSearchRequest request = new GroupSearchRequest();
        request.setSearchCategory(1);
        // The query holds letters outside Latin-1, so the group is found only if the name reaches
        // the backend intact.
        request.setSearchQuery("přátelé");
        List<Result> found = service.searchGroups(request).getResult();
        assertEquals(1, found.size());
        assertEquals(504L, (long) found.get(0).getId());
    }

    @Test
    public void aContentCodeIsStoredAndAnUnknownOneRefused() throws Exception {
        // A known code stores the backend's answer, and DBAdapter reads back its user list.
        service.setContentCode("CARLA2024");
        assertEquals(List.of(1003), new DBAdapter(context).getContentCodeResponse().users);

        try {
            service.setContentCode("NOSUCH");
            fail("an unknown content code is taken");
        } catch (RestException e) {
            // The refused code yields 4000. That is not an HTTP status, so it is the error code
            // the server answered with.
            assertEquals(4000, e.getHttpStatusCode());
        }
    }

    /**
     * On interruption the thread's interrupt flag is set again rather than lost.
     */
    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
