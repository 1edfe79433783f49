/*
 * Robolectric UI tests of the hub's store, from the catalog through the product page to checkout
 * and orders, on a screen pinned to 360x640dp xhdpi so that every run gets the same layout. Each
 * test drives a Device that finds views by id or visible text, taps, types and settles, and that
 * gives null for a view that is not shown. The Device also exposes an in-process server whose
 * store (data, orders, quotes, users) the tests read and sometimes change directly. The helpers
 * catalog(), billInNorway() and coinOrderToThePickUpPoint() build the shared paths, and every test
 * starts from a freshly opened catalog.
 */
package me.zensanex.activity.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import me.zensanex.activity.challenges.ChallengesTest;
import start.Device;

/** The store of the hub, opened from the feed's action bar, and its checkout. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShopTest {

    /**
     * Casts the found view to TextView, so an absent view gives a NullPointerException and a view
     * of another kind gives a ClassCastException, either of which fails the test.
     */
    private static String text(Device device, String id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    /** Opens the catalog from the feed and waits for its products. */
    private static Device catalog() throws Exception {
        // Reuses the challenges test's helper, which opens the app and taps this button in the
        // feed.
        Device device = ChallengesTest.openFromFeed("feedStoreButton");
        // Products load asynchronously, so this settles up to five times until the T-shirt
        // appears. After five rounds it returns anyway, and a missing catalog then fails the
        // caller's asserts instead of hanging.
        for (int i = 0; i < 5 && device.find("Rivers Tour T-shirt") == null; i++) {
            device.settle();
        }
        return device;
    }

    private static List<JSONObject> orders(Device device) {
        // Orders are kept per user id. This gives null while u1 has placed none, which is what the
        // tests' assertNull(orders(device)) checks.
        return device.server.store.orders.get("u1");
    }

    /** Fills the billing address form for Norway and saves it; the checkout comes back. */
    private static void billInNorway(Device device) {
        // The order of steps matters: Country opens a picker, Norway selects in it, OK closes it,
        // and only then is the address saved, which returns to the checkout.
        device.tap("billingAddressContainer");
        device.type("Street", "Storgata 1");
        device.type("City", "Oslo");
        device.type("Postcode", "0155");
        device.type("Phone", "+47 22 33 44 55");
        device.tap("Country");
        device.tap("Norway");
        device.tap("OK");
        device.tap("Save Billing Address");
    }

    @Test
    public void j74TheCatalogShowsTheStoreInListAndGrid() throws Exception {
        Device device = catalog();
        assertEquals("Mia Store", text(device, "title"));
        assertNotNull(device.find("Rivers Tour T-shirt"));
        assertNotNull(device.find("Double coins for 1 hour"));
        assertEquals(View.VISIBLE, device.find("refreshLayoutList").getVisibility());

        ((ViewGroup) device.find("switchCatalogStyle")).getChildAt(1).performClick();
        device.settle();

        assertNull(device.find("refreshLayoutList"));
        assertNotNull(device.find("refreshLayoutGrid"));
    }

    /** Once the store has no tickets category any more, pulling to reload shows no tickets above the products. */
    @Test
    public void j74AReloadWithoutTicketsShowsNoTickets() throws Exception {
        Device device = catalog();
        assertNotNull(device.find("TicketsCategoryView:0"));
        // Drops the first category straight from the server data, which the test takes to be the
        // tickets category. The app sees the change only on the next load.
        device.server.store.data.getJSONArray("store_categories").remove(0);

        device.pull("refreshLayoutList");

        assertNotNull(device.find("Rivers Tour T-shirt"));
        assertNull(device.find("TicketsCategoryView:0"));
    }

    @Test
    public void j72AProductPageShowsPicturesOptionsPricesAndRelatedProducts() throws Exception {
        Device device = catalog();
        device.tap("Rivers Tour T-shirt");
        // The product has three pictures in the pager.
        assertEquals(3, ((ViewPager) device.find("viewPager")).getAdapter().getCount());
        assertEquals("$25.00", text(device, "productPrice"));
        assertNotNull(device.find("M"));

        // Tapping a related product opens that product's page. The T-shirt is then expected among
        // the poster's related products.
        device.tap("Signed poster");

        assertEquals("A poster signed by Mia.", text(device, "productShortDescription"));
        assertEquals("100", text(device, "productCoinsTitle"));
        assertNotNull(device.find("Rivers Tour T-shirt"));
    }

    /** The signed poster at checkout, billed in Norway, picked up at the Oslo show and paid with 100 coins. */
    private static Device coinOrderToThePickUpPoint() throws Exception {
        Device device = catalog();
        device.tap("Rivers Tour T-shirt");
        device.tap("Signed poster");
        device.tap("buy_now_button");
        billInNorway(device);
        device.tap("shippingMethodContainer");
        device.tap("At the Oslo show");
        device.tap("selectPaymentMethodButtonContainer");
        // Picks the coin option by its visible label.
        device.tap("Pay with * 100");
        // The payment choice is saved with this button even when paying in coins.
        device.tap("saveCCButton");
        return device;
    }

    @Test
    public void j73ACoinOrderShippedToAPickUpPoint() throws Exception {
        Device device = coinOrderToThePickUpPoint();
        assertEquals("Pay 100 Coins Now", text(device, "buttonPay"));

        device.tap("buttonPay");

        // First order of u1; the confirmation screen shows its order_id as the order number.
        JSONObject order = orders(device).get(0);
        assertEquals(order.getString("order_id"), text(device, "orderNumber"));
        assertEquals("pickup_oslo", order.getString("shipping_method"));
        assertEquals(100, order.getInt("coins"));
        JSONObject anna = device.server.store.user("u1");
        // Expects coins to equal 20 plus all_times_coins, with optInt giving 0 when that field is
        // absent, so a user without the field ends with 20 coins.
        assertEquals(120 - 100 + anna.optInt("all_times_coins"), anna.optInt("coins"));
    }

    /** A coin order that fails (the network is off) keeps its payment method, which opens again from its row. */
    @Test
    public void aFailedCoinOrderKeepsItsPaymentMethod() throws Exception {
        Device device = coinOrderToThePickUpPoint();
        // With the network off the pay request fails. OK dismisses the error dialog, and the
        // network comes back before the row is tapped.
        device.network(false);
        device.tap("buttonPay");
        device.tap("OK");
        device.network(true);

        device.tap("payWithCoinsLabel");

        // The view tree is the failure message, so a missing button shows what was on screen
        // instead.
        assertNotNull(device.tree(), device.find("saveCCButton"));
        assertNull(orders(device));
    }

    @Test
    public void j75AnAcceleratorIsNotBoughtWithoutGooglePlayBilling() throws Exception {
        Device device = catalog();
        device.tap("Double coins for 1 hour");
        // Dismisses however many OK dialogs are open over the accelerator page before paying.
        while (device.find("OK") != null) {
            device.tap("OK");
        }

        device.tap("buttonAcceleratorPay");
        // Without Google Play billing the purchase ends in the generic error. optLong gives 0 when
        // booster_until was never written.
        assertNotNull(device.find("An unknown error occurred. Please try again."));
        device.tap("OK");
        assertEquals(0, device.server.store.user("u1").optLong("booster_until"));

        // Marks an accelerator as active for 30 more minutes (30 * 60000 = 1,800,000 ms) directly
        // on the server, so the next attempt is refused before any order.
        device.server.store.user("u1").put("booster_until", System.currentTimeMillis() + 30 * 60000L);
        device.tap("buttonAcceleratorPay");
        assertNotNull(device.find("You already have an active accelerator."));
        assertNull(orders(device));
    }

    /** The checkout's routing: a virtual product skips shipping, and a total of 0 (paid in coins) skips payment. */
    @Test
    public void aVirtualCoinProductSkipsShippingAndPayment() throws Exception {
        Device device = catalog();
        device.tap("Rivers Tour T-shirt");
        device.tap("Wallpaper pack");
        device.tap("buy_now_button");
        billInNorway(device);
        // A virtual product shows neither a shipping row nor a payment row, so the pay button
        // follows the billing address.
        assertNull(device.find("shippingMethodContainer"));
        assertNull(device.find("paymentMethodContainer"));

        device.tap("buttonPay");

        assertEquals(50, orders(device).get(0).getInt("coins"));
        // The order's totals carry no shipping line.
        assertFalse(orders(device).get(0).getJSONObject("totals").has("shipping"));
        assertNotNull(device.find("orderNumber"));
    }

    /**
     * The checks before an order: options must be chosen, too few coins stop the purchase, a
     * coin-only product with a shipping fee forces both coins and a card, and an invalid card is
     * refused before any token or order.
     */
    @Test
    public void theCheckoutChecksOptionsCoinsAndTheCard() throws Exception {
        Device device = catalog();
        device.tap("Rivers Tour T-shirt");
        device.tap("buy_now_button");
        // The T-shirt has options (such as size M) that must be picked before buy now.
        assertNotNull(device.find("Please select the product options first."));
        device.tap("OK");
        device.tap("Wallpaper pack");
        device.tap("Tour hoodie");
        // The hoodie costs more coins than the user has. A null quote shows the check happened
        // before any quote was asked of the server.
        device.tap("buy_now_button");
        assertNotNull(device.find("Not Enough Coins"));
        assertNull(device.server.store.quotes.get("u1"));
        device.tap("okButton");
        // Back returns to the previous product page, where the sticker is expected among the
        // related products.
        device.back();

        assertNotNull(device.tree(), device.find("Fan club sticker"));
        device.tap("Fan club sticker");
        device.tap("buy_now_button");
        billInNorway(device);
        device.tap("shippingMethodContainer");
        device.tap("Standard");
        device.tap("selectPaymentMethodButtonContainer");
        CompoundButton coins = (CompoundButton) device.find("Pay with * 60");
        CompoundButton card = (CompoundButton) device.find("Pay with Credit Card");
        // Both methods checked and locked shows that the sticker needs coins for the product and a
        // card for the shipping fee.
        assertTrue(coins.isChecked() && !coins.isEnabled());
        assertTrue(card.isChecked() && !card.isEnabled());
        // A card number that the app is expected to refuse.
        device.type("Card number", "4242424242424241");
        device.type("CVC", "123");
        device.tap("MM/YY");
        ((NumberPicker) device.find("monthPicker")).setValue(11);
        ((NumberPicker) device.find("yearPicker")).setValue(4);
        device.tap("OK");
        device.tap("saveCCButton");

        assertNotNull(device.find("Credit card information is invalid. Please, check input"));
        // A quote now exists but holds neither the coin choice nor a card token, so the card was
        // refused before either was sent.
        assertFalse(device.server.store.quotes.get("u1").has("buy_for_coins"));
        assertFalse(device.server.store.quotes.get("u1").has("payment_token"));
        assertNull(orders(device));
    }

    /** A shipping address that the switch cannot save (the network is off) is told, and the checkout stays usable. */
    @Test
    public void aFailedSaveOfTheShippingSwitchIsShown() throws Exception {
        Device device = catalog();
        device.tap("Rivers Tour T-shirt");
        device.tap("Signed poster");
        device.tap("buy_now_button");
        billInNorway(device);
        // Unchecking the box opens the separate shipping address form. The second tap after saving
        // checks it again while still online.
        device.tap("billingForShippingCheckbox");
        device.tap("shippingAddressContainer");
        device.type("Street", "Karl Johans gate 2");
        device.type("City", "Oslo");
        device.type("Postcode", "0154");
        device.type("Phone", "+47 22 33 44 66");
        device.tap("Country");
        device.tap("Norway");
        device.tap("OK");
        device.tap("Save Shipping Address");
        device.tap("billingForShippingCheckbox");
        device.network(false);

        // Toggling the box has to save on the server. Offline that fails with this message, and a
        // second toggle after OK shows the checkout still responds.
        device.tap("billingForShippingCheckbox");
        assertNotNull(device.tree(), device.find("No internet connection. Check your network and try again."));
        device.tap("OK");
        device.tap("billingForShippingCheckbox");
        assertNotNull(device.tree(), device.find("No internet connection. Check your network and try again."));
    }
}
