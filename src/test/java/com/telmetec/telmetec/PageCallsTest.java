/*
 * Tests the calls the page makes through the Pizzagest and NativeBridge interfaces. These cover
 * plain getters, answers sent back to the page, links opened outside, Braze events and user
 * fields, and bad input that must be printed without stopping the app. Braze's uploads are
 * redirected to a local HTTP server. Its request bodies are collected so the tests can look for
 * expected fragments in what the SDK sent.
 */
package com.telmetec.telmetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.braze.Braze;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import app.webbridge.NativeBridge;
import com.telmetec.telmetec.Web.WebAppInterface;

@RunWith(RobolectricTestRunner.class)
public class PageCallsTest {
    private MainActivity activity;
    private WebAppInterface pizzagest;
    private NativeBridge bridge;
    private HttpServer braze;
    /**
     * StringBuffer is synchronized, so the server's handler thread can append while the test
     * thread reads.
     */
    private final StringBuffer sentToBraze = new StringBuffer();

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the endpoint below.
        braze = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        braze.createContext("/", exchange -> {
            sentToBraze.append(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Every request gets 200 with the two-byte body "{}", so every upload succeeds.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        braze.start();
        String local = "127.0.0.1:" + braze.getAddress().getPort();
        // Set before the activity starts, so every Braze endpoint keeps its path but goes over
        // plain http to the local server.
        Braze.setEndpointProvider(uri -> uri.buildUpon().scheme("http").encodedAuthority(local).build());

        activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        pizzagest = (WebAppInterface) shadowOf(activity.myWebView).getJavascriptInterface("Pizzagest");
        bridge = (NativeBridge) shadowOf(activity.myWebView).getJavascriptInterface("NativeBridge");
    }

    @After
    public void stop() {
        braze.stop(0);
    }

    private String answer() {
        return shadowOf(activity.myWebView).getLastLoadedUrl();
    }

    /**
     * Polls at most 200 rounds of 50 ms, about 10 s, until every fragment has been sent. It asks
     * Braze to flush on rounds 0, 10, 20 and so on. Whitespace is stripped from the sent text, so
     * fragments are written without it; "2 pizzas" is checked as "2pizzas". A missing fragment
     * fails and shows what was sent.
     */
    private void awaitBraze(String... expected) throws InterruptedException {
        String sent = "";
        for (int i = 0; i < 200 && !containsAll(sent, expected); i++) {
            if (i % 10 == 0) Braze.getInstance(activity).requestImmediateDataFlush();
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            sent = sentToBraze.toString().replaceAll("\\s", "");
        }
        for (String part : expected) {
            assertTrue(part + " not in " + sent, sent.contains(part));
        }
    }

    private static boolean containsAll(String text, String... parts) {
        for (String part : parts) {
            if (!text.contains(part)) return false;
        }
        return true;
    }

    @Test
    public void pizzagestAnswersTokenVersionAndPlatform() {
        assertFalse(pizzagest.getToken().isEmpty());
        assertEquals(activity.util.getToken(), pizzagest.getToken());
        assertEquals("2.003", pizzagest.getVersion());
        assertTrue(pizzagest.isAndroid());
    }

    @Test
    public void tokenAndUnknownFunctionsAnswerThePage() {
        bridge.performAsyncTaskAndReturn("cb1", "getTokenFCM", "");
        assertEquals("javascript:window.handleAsyncTaskResult({ identifier: \"cb1\", data: { 'token': \""
                + activity.util.getToken() + "\" } });", answer());

        bridge.performAsyncTaskAndReturn("cb9", "noSuchFunction", "x");
        // An unknown function still gets an answer, the 'Unknown function' error under its own id
        // cb9.
        assertEquals("javascript:window.handleAsyncTaskResult({ identifier: \"cb9\", data: { 'error': 'Unknown function' } });", answer());
    }

    @Test
    public void linksAndStorePageOpenOutside() {
        // Even a link on the site opens outside, as an ACTION_VIEW intent carrying that URL.
        bridge.performAsyncTaskAndReturn("cb", "openExternalLinks", "https://orders.example/menu");
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("https://orders.example/menu"), link.getData());

        pizzagest.openAppStore("com.telmetec.telmetec");
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.telmetec.telmetec"), store.getData());
    }

    @Test
    public void brazeGetsTheEventsAndTheUser() throws Exception {
        bridge.performAsyncTaskAndReturn("cb", "updateBrazeUserID", "u42");
        // The user id is read from the SDK's current user at once; no upload is needed.
        assertEquals("u42", Braze.getInstance(activity).getCurrentUser().getUserId());

        String branch = "\"branch_id\":3,\"branch_name\":\"Centro\",\"customer_type\":\"new\",";
        String items = "\"items\":[{\"id\":\"p1\"}],\"order_source\":\"app\",\"order_type\":\"delivery\",\"promotions\":[\"2x1\"]";
        // order is branch, then external_id 42, then items. It is the property set that both
        // begin_checkout and the purchase are expected to upload.
        String order = branch + "\"external_id\":42," + items;
        bridge.performAsyncTaskAndReturn("cb", "addToCartBraze", "{\"branch_id\":3,\"branch_name\":\"Centro\",\"customer_type\":\"new\","
                + "\"item_discounted_price\":8.5,\"item_id\":\"p1\",\"item_list_price\":10,\"order_source\":\"app\","
                + "\"order_type\":\"delivery\",\"promotion_id\":\"2x1\"}");
        bridge.performAsyncTaskAndReturn("cb", "beginCheckoutBraze", "{" + order + ",\"total_order_amount\":21.5}");
        // purchaseProperties lacks external_id, yet the expected "pr" below is the full order. So
        // the top-level external_id 42 must be placed between the branch and item fields.
        // product_id, currencyCode, price and quantity are expected as pid, c, p and q.
        bridge.performAsyncTaskAndReturn("cb", "purchaseBraze", "{\"product_id\":\"order-7\",\"price\":21.5,\"currencyCode\":\"EUR\","
                + "\"quantity\":1,\"external_id\":42,\"purchaseProperties\":{" + branch + items + "}}");
        bridge.performAsyncTaskAndReturn("cb", "registrationCompleteBraze", "{\"external_id\":42,\"registration_source\":\"web\"}");
        pizzagest.EventTracking("pizza", true, "https://orders.example/menu");
        pizzagest.OrderEvent("https://orders.example/order/7", "t7", "7", "2 pizzas");
        bridge.performAsyncTaskAndReturn("cb", "updateUserEmailBraze", "ana@orders.example");
        bridge.performAsyncTaskAndReturn("cb", "updateUserPhoneBraze", "600111222");
        bridge.performAsyncTaskAndReturn("cb", "updateUsernameBraze", "{\"name\":\"Ana\",\"surname1\":\"Ruiz\",\"surname2\":\"Gil\"}");
        bridge.performAsyncTaskAndReturn("cb", "updateUserBirthDateBraze", "1990-12-17");
        // The comma-separated text is expected as the custom attribute "comments" with two values,
        // checked without spaces as "noonion" and "extracheese".
        bridge.performAsyncTaskAndReturn("cb", "updateUserCommentsBraze", "no onion,extra cheese");
        bridge.performAsyncTaskAndReturn("cb", "suscribeEmailNotificationsBraze", "");
        bridge.performAsyncTaskAndReturn("cb", "unsuscribePushNotificationsBraze", "");
        // Fragments use the upload's short keys: n for an event name and p for its properties.
        // Slashes in URLs arrive escaped as \/.
        awaitBraze("\"n\":\"add_to_cart\",\"p\":{\"branch_id\":3,\"branch_name\":\"Centro\",\"customer_type\":\"new\",\"item_discounted_price\":8.5,"
                        + "\"item_id\":\"p1\",\"item_list_price\":10,\"order_source\":\"app\",\"order_type\":\"delivery\",\"promotion_id\":\"2x1\"}",
                "\"n\":\"begin_checkout\",\"p\":{" + order + ",\"total_order_amount\":21.5}",
                "\"pid\":\"order-7\",\"c\":\"EUR\",\"p\":21.5,\"q\":1,\"pr\":{" + order + "}",
                "\"n\":\"registration_complete\",\"p\":{\"external_id\":42,\"registration_source\":\"web\"}",
                "\"n\":\"EventTracking\",\"p\":{\"product\":\"pizza\",\"isMainScreen\":true,\"url\":\"https:\\/\\/orders.example\\/menu\"}",
                "\"n\":\"OrderEvent\",\"p\":{\"full_url\":\"https:\\/\\/orders.example\\/order\\/7\",\"token\":\"t7\",\"order\":\"7\",\"resume_order\":\"2pizzas\"}",
                "\"email\":\"ana@orders.example\"", "\"phone\":\"600111222\"", "\"first_name\":\"Ana\"", "\"last_name\":\"RuizGil\"",
                "\"dob\":\"1990-12-17\"", "\"key\":\"comments\",\"value\":[\"noonion\",\"extracheese\"]",
                "\"email_subscribe\":\"subscribed\"", "\"push_subscribe\":\"unsubscribed\"");

        // The leading quote in each fragment below keeps "subscribed" from matching inside
        // "unsubscribed". So the text already collected from the first batch cannot pass this
        // check.
        bridge.performAsyncTaskAndReturn("cb", "unsuscribeEmailNotificationsBraze", "");
        bridge.performAsyncTaskAndReturn("cb", "suscribePushNotificationsBraze", "");
        awaitBraze("\"email_subscribe\":\"unsubscribed\"", "\"push_subscribe\":\"subscribed\"");
    }

    @Test
    public void badJsonLogsItsCaseAndTheAppGoesOn() {
        // The bridge reports these failures by printing, so System.out is captured. The finally
        // block restores it even if a call throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            // The cart input lacks most fields, and a day/month/year date does not parse. Each
            // must print its case instead of throwing.
            bridge.performAsyncTaskAndReturn("cb", "addToCartBraze", "{\"branch_id\":3}");
            bridge.performAsyncTaskAndReturn("cb", "updateUserBirthDateBraze", "17/05/1990");
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("Exception addToCartBraze"));
        assertTrue(printed.toString().contains("Exception parseDate"));
        assertTrue(printed.toString().contains("Exception in updateUserBirthDateBraze"));

        // A later call still answering the page shows the bridge kept working after the failures.
        bridge.performAsyncTaskAndReturn("cb2", "getTokenFCM", "");
        assertTrue(answer().contains("identifier: \"cb2\""));
    }
}
