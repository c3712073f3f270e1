/*
 * Tests the push service by handing it intents as a notification would, using a push whose two
 * buttons post to a local server. Each test checks what was posted, which notifications remain,
 * the stored counter and whether the splash screen opened. The two notifications posted in setUp
 * show which one the service cancels.
 */
package com.Renrivo.android.slitte.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.RemoteInput;

import com.Renrivo.android.slitte.SlitteSplashScreenActivity;
import com.Renrivo.android.slitte.network.NetworkHelperTest;
import com.Renrivo.android.slitte.network.NetworkHelperTest.Request;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PushProcessorServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final BlockingQueue<Request> requests = new LinkedBlockingQueue<>();
    private HttpServer server;
    private String push;

    @Before
    public void setUp() throws Exception {
        server = NetworkHelperTest.serve(requests);
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        // category "reply" is in the shipped settings: button 1 opens the app, button 2 (activeMode false) does not
        push = "{\"pushId\":7,\"aps\":{\"category\":\"reply\"},\"tp1\":{\"tappId\":\"t1\",\"actions\":["
                + "{\"buttonId\":1,\"url\":\"" + url + "/b1\"},{\"buttonId\":2,\"url\":\"" + url + "/b2\"}]}}";
        // Id 7 matches the push's pushId; the other notification is cancelled only once the
        // counter reaches zero.
        notifications.notify(7, new Notification());
        notifications.notify(6515, new Notification());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private Intent intent(int actionType, int buttonId, String reply) {
        Intent intent = new Intent(app, PushProcessorService.class).putExtra("jsonPush", push).putExtra("buttonId", buttonId);
        // An actionType of 0 leaves the extra out, and the tests treat that as the default action.
        if (actionType > 0)
            intent.putExtra("actionType", actionType);
        if (reply != null) {
            Bundle results = new Bundle();
            results.putString("DIRECT_REPLY_KEY", reply);
            // Puts the reply text where RemoteInput would after a direct reply, under
            // DIRECT_REPLY_KEY.
            RemoteInput.addResultsToIntent(new RemoteInput[]{new RemoteInput.Builder("DIRECT_REPLY_KEY").build()}, intent, results);
        }
        return intent;
    }

    private void handle(Intent intent) {
        // handleIntent runs the service's work on the test thread, so state is ready when it
        // returns; the posted request may still need a poll.
        Robolectric.buildIntentService(PushProcessorService.class, intent).create().handleIntent();
    }

    private int counter() {
        return preferences.getInt("PREF_NOTIFICATION_COUNTER", 0);
    }

    private Intent openedApp() {
        // Opening the app means starting the splash screen with the notification action and the
        // unchanged push JSON.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SlitteSplashScreenActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION", started.getAction());
        assertEquals(push, started.getStringExtra("jsonPush"));
        return started;
    }

    @Test
    public void defaultActionClearsCounterAndOpensApp() {
        // An absent actionType and 1 both count as the default action; the counter is reset to 3
        // before each, so clearing it to 0 is seen both times.
        for (int actionType : new int[]{0, 1}) {
            preferences.edit().putInt("PREF_NOTIFICATION_COUNTER", 3).commit();
            handle(intent(actionType, 1, null));
            openedApp();
            assertEquals(0, counter());
        }
    }

    @Test
    public void backgroundActionPostsEventAndCancelsNotification() throws Exception {
        preferences.edit().putInt("PREF_NOTIFICATION_COUNTER", 2).commit();
        // Type 2 is a background action on button 2, which does not open the app.
        handle(intent(2, 2, null));
        Request request = requests.poll(5, TimeUnit.SECONDS);
        assertEquals("/b2", request.path());
        JsonObject event = JsonParser.parseString(request.body()).getAsJsonObject();
        // The event's actionId is the button's id, 2, and the event carries the category from the
        // settings and the whole push.
        assertEquals(2, event.get("actionId").getAsInt());
        assertEquals("reply", event.getAsJsonObject("category").get("name").getAsString());
        assertEquals(7, event.getAsJsonObject("push").get("pushId").getAsInt());
        assertNull(shadowOf(notifications).getNotification(7));
        assertNotNull(shadowOf(notifications).getNotification(6515));
        // The counter drops by one, from 2 to 1, while the other notification stays.
        assertEquals(1, counter());

        handle(intent(2, 2, null));
        assertNotNull(requests.poll(5, TimeUnit.SECONDS));
        // At 0, the remaining notification is cancelled too.
        assertNull(shadowOf(notifications).getNotification(6515));
        assertEquals(0, counter());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void replyActionFollowsButtonActiveMode() throws Exception {
        // Type 3 is a direct reply. Button 2 has activeMode false, so the reply is posted and the
        // notification cancelled without opening the app.
        handle(intent(3, 2, "hello"));
        assertEquals("hello", JsonParser.parseString(requests.poll(5, TimeUnit.SECONDS).body()).getAsJsonObject().get("value").getAsString());
        assertNull(shadowOf(notifications).getNotification(7));
        assertNull(shadowOf(app).getNextStartedActivity());

        handle(intent(3, 1, "hello"));
        assertEquals("/b1", requests.poll(5, TimeUnit.SECONDS).path());
        // Button 1 keeps the default activeMode of true, so after posting, the app opens with the
        // reply text in its extras.
        assertEquals("hello", openedApp().getStringExtra("DIRECT_REPLY_KEY"));
    }

    @Test
    public void pushWithTappIdIsKeptForThatTapp() {
        handle(intent(1, 1, null));
        handle(intent(1, 2, null));
        // Both handled pushes, whatever the button, end up in the array kept for tapp t1.
        String kept = preferences.getString("PREF_GROUPED_PUSH_MESSAGES_t1", "[]");
        assertEquals(2, JsonParser.parseString(kept).getAsJsonArray().size());
        assertTrue(kept.contains("\"actionId\":2"));
    }
}
