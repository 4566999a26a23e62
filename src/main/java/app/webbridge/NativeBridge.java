/*
 * Receives calls from JavaScript in a WebView and turns them into native actions.
 * performAsyncTaskAndReturn switches on a function name and either handles the call inline (Braze
 * events and user attributes, Google sign-in, opening links) or hands it to the location and FCM
 * token handlers. Replies go back through sendAsyncResult, which builds a javascript: URL calling
 * window.handleAsyncTaskResult and runs it on the UI thread. The activity field must be set before
 * the page calls in. Only the token request and unknown names reply directly here; failures in the
 * Braze cases are printed and never reported to the page.
 */
package app.webbridge;

import runnables.JsEvalRunnable;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.JavascriptInterface;

import androidx.core.app.ActivityCompat;

import com.braze.Braze;
import com.braze.enums.Month;
import com.braze.enums.NotificationSubscriptionType;
import com.braze.models.outgoing.BrazeProperties;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInIntents;
import com.telmetec.telmetec.MainActivity;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

import tracking.BrazeHelper;

public final class NativeBridge {
    /**
     * Static, so every bridge instance shares it; each handleGetLocation call overwrites it, so
     * only the latest location request's id is kept.
     */
    public static String locationCallbackId;
    /**
     * Never assigned in this class, so it must be set before the page calls in, because the
     * handlers dereference it.
     */
    public MainActivity activity;

    /**
     * The identifier goes through JSONObject.quote and becomes an escaped JavaScript string, while
     * data is inserted raw and must already be a valid JavaScript expression. For identifier cb7
     * and data { 'token': "abc" }, the script is javascript:window.handleAsyncTaskResult({
     * identifier: "cb7", data: { 'token': "abc" } });. The single-quoted keys that callers use are
     * legal in a JavaScript object literal but not in JSON.
     */
    public final void sendAsyncResult(String identifier, String data) {
        String script = "javascript:window.handleAsyncTaskResult({ identifier: " + JSONObject.quote(identifier) + ", data: " + data + " });";
        JsEvalRunnable runnable = new JsEvalRunnable(this, script);
        // JavascriptInterface methods run on a WebView background thread, and the WebView must be
        // used from the main thread, so the runnable is posted there instead of running inline.
        activity.runOnUiThread(runnable);
    }

    /**
     * There are three outcomes. With fine-location permission and location services on, updates
     * are requested. With the permission but services off, the GPS settings dialog is shown.
     * Without the permission, fine and coarse location are requested under
     * LOCATION_PERMISSION_REQUEST, and the answer arrives in the activity's permission callback.
     * No reply is sent to the page from here.
     */
    @JavascriptInterface
    public void handleGetLocation(String callbackId) {
        // Saved first because no branch below replies, and the id is not passed to any of them.
        locationCallbackId = callbackId;
        MainActivity mainActivity = activity;
        // Only fine location is checked; coarse permission alone counts as not granted and leads
        // to the request below.
        if (ActivityCompat.checkSelfPermission(mainActivity, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            if (mainActivity.isLocationEnabled()) {
                mainActivity.requestLocationUpdates();
                return;
            } else {
                mainActivity.showGpsSettingsDialog();
                return;
            }
        }
        // Runtime permission requests exist from API 23 on; on lower versions this branch returns
        // without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(mainActivity, new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, MainActivity.LOCATION_PERMISSION_REQUEST);
        }
    }

    /**
     * Reads the token synchronously from the activity's helper and answers at once with an object
     * literal such as { 'token': "abc" }.
     */
    @JavascriptInterface
    public void handleGetTokenFCM(String callbackId) {
        String str = activity.util.getToken();
        sendAsyncResult(callbackId, "{ 'token': " + JSONObject.quote(str) + " }");
    }

    /**
     * callbackId labels any reply, nativeFunctionName picks the case, and argument is plain text
     * or a JSON string depending on the case. A null nativeFunctionName makes the string switch
     * throw NullPointerException before any case runs.
     */
    @JavascriptInterface
    public void performAsyncTaskAndReturn(String callbackId, String nativeFunctionName, String argument) {
        Log.w("DAT callbackId", callbackId);
        Log.w("DAT nativeFunctionName", nativeFunctionName);
        Log.w("DAT argument", argument);
        MainActivity mainActivity = activity;
        switch (nativeFunctionName) {
            // Required keys are read with getInt, getString and getDouble, which throw
            // JSONException when a key is missing or has the wrong type. The catch below then
            // skips the whole event, so no partial add_to_cart is logged.
            case "addToCartBraze":
                BrazeHelper brazeHelper = mainActivity.activityHelper;
                try {
                    JSONObject obj = BrazeHelper.parseJson(argument);
                    int branchId = obj.getInt("branch_id");
                    String branchName = obj.getString("branch_name");
                    String customerType = obj.getString("customer_type");
                    // external_id is optional: a missing key or JSON null gives 0, and 0 is left
                    // out of the properties, so {"external_id": null} and {"external_id": 0} both
                    // log the event without it.
                    int externalId = (obj.has("external_id") && !obj.isNull("external_id")) ? obj.getInt("external_id") : 0;
                    double itemDiscountedPrice = obj.getDouble("item_discounted_price");
                    String itemId = obj.getString("item_id");
                    double itemListPrice = obj.getDouble("item_list_price");
                    String orderSource = obj.getString("order_source");
                    String orderType = obj.getString("order_type");
                    String promotionId = obj.getString("promotion_id");

                    BrazeProperties brazeProperties = new BrazeProperties();
                    brazeProperties.addProperty("branch_id", branchId);
                    brazeProperties.addProperty("branch_name", branchName);
                    brazeProperties.addProperty("customer_type", customerType);
                    if (externalId != 0) brazeProperties.addProperty("external_id", externalId);
                    brazeProperties.addProperty("item_discounted_price", itemDiscountedPrice);
                    brazeProperties.addProperty("item_id", itemId);
                    brazeProperties.addProperty("item_list_price", itemListPrice);
                    brazeProperties.addProperty("order_source", orderSource);
                    brazeProperties.addProperty("order_type", orderType);
                    brazeProperties.addProperty("promotion_id", promotionId);

                    Braze.getInstance(brazeHelper.activity).logCustomEvent("add_to_cart", brazeProperties);
                } catch (Exception e) {
                    System.out.println("Exception addToCartBraze");
                    e.printStackTrace();
                }
                break;
            // Follows the add_to_cart pattern, but items and promotions must be JSON arrays and
            // are added as arrays, and an order total takes the place of the per-item prices.
            case "beginCheckoutBraze":
                BrazeHelper brazeHelper2 = mainActivity.activityHelper;
                try {
                    JSONObject obj = BrazeHelper.parseJson(argument);
                    int branchId = obj.getInt("branch_id");
                    String branchName = obj.getString("branch_name");
                    String customerType = obj.getString("customer_type");
                    int externalId = (obj.has("external_id") && !obj.isNull("external_id")) ? obj.getInt("external_id") : 0;
                    JSONArray items = obj.getJSONArray("items");
                    String orderSource = obj.getString("order_source");
                    String orderType = obj.getString("order_type");
                    JSONArray promotions = obj.getJSONArray("promotions");
                    double totalOrderAmount = obj.getDouble("total_order_amount");

                    BrazeProperties props = new BrazeProperties();
                    props.addProperty("branch_id", branchId);
                    props.addProperty("branch_name", branchName);
                    props.addProperty("customer_type", customerType);
                    if (externalId != 0) props.addProperty("external_id", externalId);
                    props.addProperty("items", items);
                    props.addProperty("order_source", orderSource);
                    props.addProperty("order_type", orderType);
                    props.addProperty("promotions", promotions);
                    props.addProperty("total_order_amount", totalOrderAmount);

                    Braze.getInstance(brazeHelper2.activity).logCustomEvent("begin_checkout", props);
                } catch (Exception e) {
                    System.out.println("Exception beginCheckoutBraze");
                    e.printStackTrace();
                }
                break;
            case "getLocation":
                handleGetLocation(callbackId);
                break;
            case "getTokenFCM":
                handleGetTokenFCM(callbackId);
                break;
            // "facebook" is accepted but does nothing. "google" acts only when the activity has
            // useGoogleSignIn set, and any other value just breaks. A null argument throws
            // NullPointerException from equals.
            case "loginSocial":
                if (argument.equals("facebook")) {
                } else if (argument.equals("google") && mainActivity.useGoogleSignIn) {
                    GoogleSignInClient signInClient = mainActivity.googleClient;
                    // The task carries the callback id, Firebase auth and the activity, and it is
                    // registered on the activity before the launch, so it already exists while
                    // sign-in runs.
                    GoogleLoginTask task = new GoogleLoginTask();
                    task.firebaseAuth = mainActivity.firebaseAuth;
                    task.callbackId = callbackId;
                    task.activity = mainActivity;
                    mainActivity.googleLoginTask = task;
                    // The implementation code is shifted down by one for the switch, and a code of
                    // 0 throws NullPointerException, so no intent is launched.
                    int action = signInClient.getImplementation();
                    int actionIndex = action - 1;
                    if (action == 0) throw null;
                    GoogleSignInOptions options = signInClient.getApiOptions();
                    Context context = signInClient.getApplicationContext();
                    // The sign-in intent depends on which implementation the client resolved
                    Intent intent;
                    // Code 3 gives index 2, a sign-in intent with action APPAUTH_SIGN_IN. Code 4
                    // gives index 3, the plain sign-in intent. Codes 1, 2 or any other code take
                    // the default and get action NO_IMPL.
                    switch (actionIndex) {
                        case 2:
                            SignInIntents.LOGGER.d("getFallbackSignInIntent()");
                            intent = SignInIntents.getSignInIntent(context, options);
                            intent.setAction("com.google.android.gms.auth.APPAUTH_SIGN_IN");
                            break;
                        case 3:
                            intent = SignInIntents.getSignInIntent(context, options);
                            break;
                        default:
                            SignInIntents.LOGGER.d("getNoImplementationSignInIntent()");
                            intent = SignInIntents.getSignInIntent(context, options);
                            intent.setAction("com.google.android.gms.auth.NO_IMPL");
                            break;
                    }
                    mainActivity.googleSignInLauncher.launch(intent);
                }
                break;
            // The argument is parsed as a URI and given to ACTION_VIEW so the system picks an app.
            // Any failure, such as no app for the scheme or a null argument, is swallowed without
            // logging or a reply.
            case "openExternalLinks":
                try {
                    Uri uri = Uri.parse(argument);
                    mainActivity.startActivity(new Intent("android.intent.action.VIEW", uri));
                } catch (Exception ignored) {
                }
                break;
            // This case logs a Braze purchase rather than a custom event: product_id, price and
            // quantity are top-level keys, and the descriptive properties come from the nested
            // purchaseProperties object.
            case "purchaseBraze":
                BrazeHelper brazeHelper3 = mainActivity.activityHelper;
                try {
                    JSONObject obj = BrazeHelper.parseJson(argument);
                    String productId = obj.getString("product_id");
                    // BigDecimal.valueOf uses the double's shortest decimal string, so a price of
                    // 12.5 becomes exactly 12.5, not a long binary expansion.
                    BigDecimal price = BigDecimal.valueOf(obj.getDouble("price"));
                    // optString returns an empty string when currencyCode is absent, so a missing
                    // currency does not abort the purchase the way a missing price does.
                    String currencyCode = obj.optString("currencyCode");
                    int quantity = obj.getInt("quantity");

                    JSONObject purchaseProps = obj.getJSONObject("purchaseProperties");
                    int branchId = purchaseProps.getInt("branch_id");
                    String branchName = purchaseProps.getString("branch_name");
                    String customerType = purchaseProps.getString("customer_type");
                    // external_id is looked up on the outer object, not on purchaseProperties, and
                    // follows the same rule that 0 means omit.
                    int externalId = (obj.has("external_id") && !obj.isNull("external_id")) ? obj.getInt("external_id") : 0;
                    JSONArray items = purchaseProps.getJSONArray("items");
                    String orderSource = purchaseProps.getString("order_source");
                    String orderType = purchaseProps.getString("order_type");
                    JSONArray promotions = purchaseProps.getJSONArray("promotions");

                    BrazeProperties props = new BrazeProperties();
                    props.addProperty("branch_id", branchId);
                    props.addProperty("branch_name", branchName);
                    props.addProperty("customer_type", customerType);
                    if (externalId != 0) props.addProperty("external_id", externalId);
                    props.addProperty("items", items);
                    props.addProperty("order_source", orderSource);
                    props.addProperty("order_type", orderType);
                    props.addProperty("promotions", promotions);

                    Braze.getInstance(brazeHelper3.activity).logPurchase(productId, currencyCode, price, quantity, props);
                } catch (Exception e) {
                    System.out.println("Exception purchaseBraze");
                    e.printStackTrace();
                }
                break;
            // Here external_id is required and always added, even when it is 0, because it is read
            // with getInt and no omission check follows.
            case "registrationCompleteBraze":
                BrazeHelper brazeHelper4 = mainActivity.activityHelper;
                try {
                    JSONObject obj = BrazeHelper.parseJson(argument);
                    int externalId = obj.getInt("external_id");
                    String regSource = obj.getString("registration_source");

                    BrazeProperties props = new BrazeProperties();
                    props.addProperty("external_id", externalId);
                    props.addProperty("registration_source", regSource);

                    Braze.getInstance(brazeHelper4.activity).logCustomEvent("registration_complete", props);
                } catch (Exception e) {
                    System.out.println("Exception registrationCompleteBraze");
                    e.printStackTrace();
                }
                break;
            // The four subscription cases ignore argument and only set the current Braze user's
            // email or push subscription to SUBSCRIBED or UNSUBSCRIBED.
            case "suscribeEmailNotificationsBraze":
                BrazeHelper brazeHelper5 = mainActivity.activityHelper;
                try {
                    Braze.getInstance(brazeHelper5.activity).getCurrentUser().setEmailNotificationSubscriptionType(NotificationSubscriptionType.SUBSCRIBED);
                } catch (Exception e) {
                    System.out.println("Exception in suscribeEmailNotificationsBraze");
                    e.printStackTrace();
                }
                break;
            case "suscribePushNotificationsBraze":
                BrazeHelper brazeHelper6 = mainActivity.activityHelper;
                try {
                    Braze.getInstance(brazeHelper6.activity).getCurrentUser().setPushNotificationSubscriptionType(NotificationSubscriptionType.SUBSCRIBED);
                } catch (Exception e) {
                    System.out.println("Exception in suscribePushNotificationsBraze");
                    e.printStackTrace();
                }
                break;
            case "unsuscribeEmailNotificationsBraze":
                BrazeHelper brazeHelper7 = mainActivity.activityHelper;
                try {
                    Braze.getInstance(brazeHelper7.activity).getCurrentUser().setEmailNotificationSubscriptionType(NotificationSubscriptionType.UNSUBSCRIBED);
                } catch (Exception e) {
                    System.out.println("Exception in unsuscribeEmailNotificationsBraze");
                    e.printStackTrace();
                }
                break;
            case "unsuscribePushNotificationsBraze":
                BrazeHelper brazeHelper8 = mainActivity.activityHelper;
                try {
                    Braze.getInstance(brazeHelper8.activity).getCurrentUser().setPushNotificationSubscriptionType(NotificationSubscriptionType.UNSUBSCRIBED);
                } catch (Exception e) {
                    System.out.println("Exception in unsuscribePushNotificationsBraze");
                    e.printStackTrace();
                }
                break;
            // changeUser is called only when the id differs from the current user's, so sending
            // the same id again changes nothing. Any exception, including one from the comparison,
            // leaves the user unchanged.
            case "updateBrazeUserID":
                MainActivity activityContext = mainActivity.activityHelper.activity;
                try {
                    if (!Braze.getInstance(activityContext).getCurrentUser().getUserId().equals(argument)) {
                        Braze.getInstance(activityContext).changeUser(argument);
                        Log.d("LOG", "Nuevo user ID en braze");
                    } else {
                        Log.d("LOG", "User ID ya esta actualizado en braze");
                    }
                } catch (Exception e) {
                    System.out.println("Exception updateBrazeUserID");
                    e.printStackTrace();
                }
                break;
            // Expects year, month and day separated by hyphens: "1990-07-15" yields 1990, 7 and
            // 15, and any extra trailing parts are ignored.
            case "updateUserBirthDateBraze":
                BrazeHelper brazeHelper9 = mainActivity.activityHelper;
                try {
                    int[] intArray;
                    try {
                        intArray = new int[3];
                        String[] strArray = argument.split("-");
                        intArray[0] = Integer.parseInt(strArray[0]);
                        intArray[1] = Integer.parseInt(strArray[1]);
                        intArray[2] = Integer.parseInt(strArray[2]);
                    } catch (Exception e) {
                        System.out.println("Exception parseDate");
                        e.printStackTrace();
                        intArray = null;
                    }
                    int year = intArray[0];
                    int month = intArray[1];
                    int day = intArray[2];
                    // The month is shifted to a zero-based index for Month.getMonth, so 7 becomes
                    // 6.
                    Braze.getInstance(brazeHelper9.activity).getCurrentUser().setDateOfBirth(year, Month.getMonth(month - 1), day);
                } catch (Exception e) {
                    System.out.println("Exception in updateUserBirthDateBraze");
                    e.printStackTrace();
                }
                break;
            case "updateUserCommentsBraze":
                BrazeHelper brazeHelper10 = mainActivity.activityHelper;
                try {
                    // Splits on commas without trimming: "a, b" stores "a" and " b", and
                    // String.split drops trailing empty pieces.
                    String[] strArray = argument.split(",");
                    Braze.getInstance(brazeHelper10.activity).getCurrentUser().setCustomAttributeArray("comments", strArray);
                } catch (Exception e) {
                    System.out.println("Exception in updateUserCommentsBraze");
                    e.printStackTrace();
                }
                break;
            // The raw argument is stored as the email here, and as the phone number in the next
            // case, with no checking.
            case "updateUserEmailBraze":
                BrazeHelper brazeHelper11 = mainActivity.activityHelper;
                try {
                    Braze.getInstance(brazeHelper11.activity).getCurrentUser().setEmail(argument);
                } catch (Exception e) {
                    System.out.println("Exception in updateUserEmailBraze");
                    e.printStackTrace();
                }
                break;
            case "updateUserPhoneBraze":
                BrazeHelper brazeHelper12 = mainActivity.activityHelper;
                try {
                    Braze.getInstance(brazeHelper12.activity).getCurrentUser().setPhoneNumber(argument);
                } catch (Exception e) {
                    System.out.println("Exception in updateUserPhoneBraze");
                    e.printStackTrace();
                }
                break;
            // All three name keys are required, read with new JSONObject rather than
            // BrazeHelper.parseJson. The surnames are joined with a space only when surname2 is
            // non-empty, so X with an empty second surname gives last name X, and X plus Y gives X
            // Y.
            case "updateUsernameBraze":
                MainActivity ctx = mainActivity.activityHelper.activity;
                try {
                    JSONObject obj = new JSONObject(argument);
                    String firstName = obj.getString("name");
                    String surname1 = obj.getString("surname1");
                    String surname2 = obj.getString("surname2");
                    String lastName = surname1;
                    if (!surname2.isEmpty()) {
                        lastName = surname1 + " " + surname2;
                    }
                    Braze.getInstance(ctx).getCurrentUser().setFirstName(firstName);
                    Braze.getInstance(ctx).getCurrentUser().setLastName(lastName);
                } catch (Exception e) {
                    System.out.println("Exception in updateUsernameBraze");
                    e.printStackTrace();
                }
                break;
            // Unknown names are the only case in the switch that replies directly, with the
            // literal { 'error': 'Unknown function' }.
            default:
                sendAsyncResult(callbackId, "{ 'error': 'Unknown function' }");
                break;
        }
    }
}
