/*
 * Robolectric tests of the Buy Pro flow on NewMainActivity. tapBuyPro clicks the menu item, drains
 * the main looper and returns the newest dialog, which the tests inspect for feature rows, price
 * items or the Pro panel. Products are planted by reflection straight into the billing singleton's
 * productDetailsList. Each product is a ProductDetails built from JSON through its non-public
 * String constructor. The purchase result is checked through the lines logged under the analytics
 * tag, and Pro status is switched with the KEY_USER_PRO shared preference.
 */
package com.ixnevia.tsaverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.DownloadOptionsDialog;
import app.ui.PriceItemView;
import app.ui.SubscriptionDialog;

import com.android.billingclient.api.ProductDetails;
import com.ixnevia.billing.PurchasesBillingMananger;
import com.ixnevia.tsaverapp.ui.NewMainActivity;
import com.ixnevia.tsaverapp.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/** The Buy Pro button, SubscriptionDialog, the purchase flow and what Pro unlocks. */
@RunWith(RobolectricTestRunner.class)
public class GoProTest {
    private NewMainActivity activity;

    @Before
    public void setUp() throws Exception {
        setProducts(null); // the billing singleton outlives a test
        // The activity is built after the reset, so it never sees products left over from another
        // test.
        activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();
    }

    @Test
    public void freeUserSeesTheFeatureRows() {
        Dialog dialog = tapBuyPro();
        assertTrue(dialog instanceof SubscriptionDialog);
        assertTrue(dialog.isShowing()); // shown again once billing answers, even with no products
        // A free user is expected to see exactly three feature rows in the description list.
        assertEquals(3, ((ViewGroup) dialog.findViewById(R.id.descViewList)).getChildCount());
    }

    @Test
    public void productsShowTheirPricesAndATapStartsThePurchase() throws Exception {
        // Listed weekly first, then monthly; the assertions below expect the price items in this
        // same order.
        setProducts(Arrays.asList(product("basic_pro_7_days_subscription_2023", "$0.99"),
                product("basic_pro_month_subscription_2023", "$2.99")));
        Dialog dialog = tapBuyPro();
        ViewGroup items = dialog.findViewById(R.id.llBuyPriceItems);
        assertEquals(View.VISIBLE, items.getVisibility());
        assertEquals(2, items.getChildCount());
        // Child 1 is the second product, the monthly one.
        PriceItemView monthly = (PriceItemView) items.getChildAt(1);
        assertEquals(activity.getString(R.string.monthly_basic_pro), text(monthly, R.id.tvTitle));
        assertEquals("$2.99", text(monthly, R.id.tvPrice));
        assertEquals("$0.99", text(items.getChildAt(0), R.id.tvPrice));

        monthly.performClick();
        // Drains the work the click queued on the main looper before the log is read.
        shadowOf(Looper.getMainLooper()).idle();
        boolean playAnswered = false; // the purchase flow ran and Play's error answer came back
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TikSaveAnalytics")) {
            // Whole messages are compared: logEvent with parameters writes the name, a space and
            // the map, which would not match.
            playAnswered |= item.msg.equals("billing_user_error");
        }
        assertTrue(playAnswered);
        // A purchase that ends in an error must leave the user free.
        assertFalse(PurchasesBillingMananger.Companion.getSPurchasesBillingMananger().isProUser());
    }

    @Test
    public void proUserSeesTheProPanelAndHdOption() {
        // Written straight to preferences; the dialog built next is expected to pick it up.
        Utils.Companion.setSharedBool(activity, "KEY_USER_PRO", true);
        Dialog dialog = tapBuyPro();
        View proPanel = dialog.findViewById(R.id.llYouAreProUser);
        assertEquals(View.VISIBLE, proPanel.getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.llBuyPriceItems).getVisibility());

        proPanel.performClick();
        // The Pro panel opens a VIEW intent whose data names the subscriptions page and this
        // package.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString().contains("subscriptions"));
        assertTrue(intent.getDataString().contains(activity.getPackageName()));

        assertEquals(View.VISIBLE, hdOption());
        // Clearing the flag hides the HD row in a newly built options dialog, so the dialog reads
        // Pro status when it is created.
        Utils.Companion.setSharedBool(activity, "KEY_USER_PRO", false);
        assertEquals(View.GONE, hdOption());
    }

    private Dialog tapBuyPro() {
        activity.findViewById(R.id.menu_buy_pro).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private int hdOption() {
        // Every button gets a no-op listener, because only the visibility of the HD row is read.
        View.OnClickListener none = v -> { };
        Dialog options = new DownloadOptionsDialog(activity, activity, none, none, none, none);
        options.show();
        return options.findViewById(R.id.tvDownloadHdVideo).getVisibility();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * priceAmountMicros is the same for every product; only formattedPrice varies, and the price
     * views are expected to show it.
     */
    private static ProductDetails product(String id, String price) throws Exception {
        String json = "{\"productId\":\"" + id + "\",\"type\":\"subs\",\"title\":\"Pro\",\"name\":\"Pro\","
                + "\"description\":\"\",\"subscriptionOfferDetails\":[{\"offerIdToken\":\"tok\",\"basePlanId\":\"p\","
                + "\"offerTags\":[],\"pricingPhases\":[{\"priceAmountMicros\":990000,\"priceCurrencyCode\":\"USD\","
                + "\"formattedPrice\":\"" + price + "\",\"billingPeriod\":\"P1W\",\"recurrenceMode\":1}]}]}";
        // Reflection reaches the non-public constructor that parses this JSON string.
        Constructor<ProductDetails> c = ProductDetails.class.getDeclaredConstructor(String.class);
        c.setAccessible(true);
        return c.newInstance(json);
    }

    /**
     * Passing null empties the list, as setUp does before each test.
     */
    private static void setProducts(List<ProductDetails> list) throws Exception {
        Field f = PurchasesBillingMananger.class.getDeclaredField("productDetailsList");
        f.setAccessible(true);
        f.set(PurchasesBillingMananger.Companion.getSPurchasesBillingMananger(), list);
    }
}
