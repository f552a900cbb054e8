/*
 * Drives InAppBilling the way the native engine does. Each test builds a command bundle with an
 * integer "type" and string extras, passes it to InAppBilling.getData, and then waits for the
 * reply bundles that ShadowInAppBilling collects. Before each test, the billing statics, the
 * GMPHelper singleton and its caches, and GMPUtils are reset, the catalog is installed, and a
 * BillingServer is created whose URL the shadow is given. Afterwards the server stops and the
 * saved Device statics are put back. Work finishes on the main looper or on other threads, so
 * await polls a check while idling the looper, and reply, dialog and cancel are built on it.
 */
package com.solsatra.android.ANMP.GloftHOHM.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.solsatra.android.ANMP.GloftHOHM.GLUtils.Device;
import com.solsatra.android.ANMP.GloftHOHM.GLUtils.SUtils;
import com.solsatra.android.ANMP.GloftHOHM.GameLaunch;
import com.solsatra.android.ANMP.GloftHOHM.MainActivity;
import com.solsatra.android.ANMP.GloftHOHM.R;
import com.solsatra.android.ANMP.GloftHOHM.billing.common.StringEncrypter;
import com.solsatra.android.ANMP.GloftHOHM.iab.common.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

/** The engine's billing commands, played through InAppBilling.getData as the engine sends them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class InAppBillingTest {
    /**
     * Three entries: gems_100 (managed 0, subscription 0), no_ads (managed 1) and vip_month
     * (subscription 1), each with one "gp" billing method. Tests own or buy by store_sku and build
     * payloads with the matching store_data, for example payload("d2", "1", "0") for
     * com.game.noads.
     */
    static final String CATALOG = "{\"items\":["
            + "{\"entry_id\":\"gems_100\",\"item\":\"gems\",\"managed\":\"0\",\"subscription\":\"0\",\"billing_methods\":[{\"type\":\"gp\",\"store_sku\":\"com.game.gems100\",\"store_data\":\"d1\"}]},"
            + "{\"entry_id\":\"no_ads\",\"item\":\"noads\",\"managed\":\"1\",\"subscription\":\"0\",\"billing_methods\":[{\"type\":\"gp\",\"store_sku\":\"com.game.noads\",\"store_data\":\"d2\"}]},"
            + "{\"entry_id\":\"vip_month\",\"item\":\"vip\",\"managed\":\"0\",\"subscription\":\"1\",\"billing_methods\":[{\"type\":\"gp\",\"store_sku\":\"com.game.vip\",\"store_data\":\"d3\"}]}]}";

    /**
     * Static fields of Device as they were before the test, handed back to GameLaunch.restore in
     * stopServer so one test's changes do not reach the next.
     */
    private Map<Field, Object> device;
    private BillingServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity game;
    /**
     * Replies already handed out by reply. A later wait for the same type skips these and returns
     * the next bundle, so two calls to reply(2) give two different purchases.
     */
    private final List<Bundle> seen = new ArrayList<Bundle>();

    @Before
    public void freshProcess() throws Exception {
        // Captured first, before GameLaunch.freshProcess runs, so that restore gets the values
        // from before the reset.
        device = GameLaunch.statics(Device.class);
        GameLaunch.freshProcess();
        // These statics outlive a test within one JVM, so each is set back to its unset value. -1
        // is the state that startGameAndBilling waits to see replaced.
        InAppBilling.instance = null;
        InAppBilling.pendingStatus = -1;
        InAppBilling.status = -1;
        InAppBilling.appExidV = null;
        // The helper's singleton and its private cache and pending keys are reached by reflection.
        // Clearing them keeps one test's purchases out of the next.
        setStatic(GMPHelper.class, "instance", null);
        ((Map<?, ?>) getStatic(GMPHelper.class, "purchaseCache")).clear();
        ((Collection<?>) getStatic(GMPHelper.class, "pendingKeys")).clear();
        GMPUtils.reset();
        ShadowInAppBilling.reset();
        ShadowInAppBilling.catalog = CATALOG;
        server = new BillingServer("org.example.memedit");
        // The billing shadow fetches the block list from this per-test server, which stopServer
        // shuts down.
        ShadowInAppBilling.serverUrl = server.url();
    }

    @After
    public void stopServer() throws Exception {
        // stopServer stops whichever server is current, including the replacement built by
        // blockListWithBadSignatureBlocksBuying.
        server.stop();
        GameLaunch.restore(device);
    }

    /**
     * Command 0 starts the service and sets up against the store (and the plugin's resume
     * reaches the helper, which queries again); command 1 queries owned items and subscriptions.
     */
    @Test
    public void startAndSetUpQueryOwnedItems() throws Exception {
        // Billing is made available before the start, so setup against the store ends with
        // pendingStatus 0.
        GMPUtils.getInstance().setBillingAvailable(true);
        startGameAndBilling();
        assertEquals(0, InAppBilling.pendingStatus);
        assertTrue(GMPUtils.getInstance().queries().containsAll(Arrays.asList("inapp", "subs")));
        // Setup queried both "inapp" and "subs". The pause/resume cycle must add exactly one more
        // query: the size before plus 1.
        int asked = GMPUtils.getInstance().queries().size();
        controller.pause().resume();
        assertEquals(asked + 1, GMPUtils.getInstance().queries().size());

        // Matches no_ads: store_data d2, managed 1, not a subscription.
        GMPUtils.getInstance().own("com.game.noads", "inapp", payload("d2", "1", "0"));
        engine(1);
        // Owned items come back as a type 6 reply with result 2. The entry id and store product
        // are byte arrays, read through text.
        Bundle owned = reply(6);
        assertEquals(2, owned.getInt("result"));
        assertEquals("no_ads", text(owned, "item"));
        assertEquals("com.game.noads", text(owned, "product"));
    }

    /** Store unpaid: cannot-connect dialog; Cancel reports -2 with -1008 (no block list) or -1005; Retry sets up again. */
    @Test
    public void buyWithUnpaidStoreShowsCannotConnect() throws Exception {
        // Billing is never made available here, so the store counts as unpaid.
        game = GameLaunch.start().get();
        engine(0);
        engine(2, "item", "gems_100");
        // This first Cancel comes before the block list has loaded and gives -1008. After
        // awaitBlockList, the same Cancel gives -1005.
        Bundle failed = cancel(dialog(R.string.cannot_connect_title));
        assertEquals(-2, failed.getInt("result"));
        assertEquals(-1008, failed.getInt("error"));

        awaitBlockList();
        engine(2, "item", "gems_100");
        assertEquals(-1005, cancel(dialog(R.string.cannot_connect_title)).getInt("error"));

        engine(2, "item", "gems_100");
        Dialog again = dialog(R.string.cannot_connect_title);
        // Availability is switched on before Retry (btId3), so the new setup reaches status 0. The
        // next type 2 reply carries result -3 and the store's user-cancelled code.
        GMPUtils.getInstance().setBillingAvailable(true);
        again.findViewById(R.id.btId3).performClick();
        assertEquals(0, InAppBilling.pendingStatus);
        Bundle cancelled = reply(2);
        assertEquals(-3, cancelled.getInt("result"));
        assertEquals(GMPUtils.BILLING_RESPONSE_RESULT_USER_CANCELED, cancelled.getInt("error"));
    }

    /** A store that sells: the purchase flow (request 1357) ends in a delivered reply with the order and product. */
    @Test
    public void buyWithSellingStoreDeliversThePurchase() throws Exception {
        GMPUtils.getInstance().setBillingAvailable(true);
        GMPUtils.getInstance().setSelling(true);
        startGameAndBilling();
        engine(2, "item", "gems_100");
        // Takes started activities off the queue until one has request code 1357. A non-matching
        // one is consumed and the lambda returns null, so polling goes on; an empty queue also
        // returns null.
        ShadowActivity.IntentForResult store = await(() -> {
            ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
            return started == null || started.requestCode == 1357 ? started : null;
        });
        assertEquals(1357, store.requestCode);
        assertEquals(GMPUtils.PURCHASE_SCREEN, store.intent.getAction());
        // RESULT_OK with an empty intent completes the purchase. The delivered order reads
        // "GPA.0000-1|com.game.gems100", an order id and the product joined by a bar.
        shadowOf(game).receiveResult(store.intent, Activity.RESULT_OK, new Intent());

        Bundle delivered = reply(2);
        assertEquals(1, delivered.getInt("result"));
        assertEquals("gems_100", text(delivered, "item"));
        assertEquals("GPA.0000-1|com.game.gems100", text(delivered, "order"));
        assertTrue(GMPUtils.getInstance().isOwned("com.game.gems100"));
    }

    /** Confirming a delivered purchase consumes it at the store and resets the stored state. */
    @Test
    public void confirmConsumesThePurchaseAndResetsState() throws Exception {
        GMPUtils.getInstance().setBillingAvailable(true);
        startGameAndBilling();
        GMPUtils.getInstance().own("com.game.gems100", "inapp", payload("d1", "0", "0"));
        // Command 12 refreshes purchases, and the owned consumable arrives as a type 2 reply with
        // result 1.
        engine(12);
        Bundle delivered = reply(2);
        assertEquals(1, delivered.getInt("result"));

        // Command 3 takes the delivered order and a request id under "item". Afterwards the store
        // must no longer own the product, and the IAB_K preference must read 0.
        engine(3, "order", text(delivered, "order"), "item", "request-1");
        await(() -> !GMPUtils.getInstance().isOwned("com.game.gems100"));
        // The preference file and key names come from string resources read through
        // StringEncrypter.
        String prefs = StringEncrypter.getString(R.string.IAB_B);
        await(() -> Integer.valueOf(0).equals(game.getSharedPreferences(prefs, 0).getAll().get(StringEncrypter.getString(R.string.IAB_K))));
        // After the reset, the IAB_D preference holds the text of the IAB_R resource.
        assertEquals(game.getString(R.string.IAB_R), SUtils.getPreferenceString(StringEncrypter.getString(R.string.IAB_D), prefs));
    }

    /** Cached purchases (7), item details (10), subscription status (11), refresh (12), last result (8), locale (9). */
    @Test
    public void cachedPurchasesDetailsStatusRefreshResultAndLocale() throws Exception {
        startGameAndBilling();
        GMPUtils store = GMPUtils.getInstance();
        // Here billing becomes available only after the start. The test waits for pendingStatus 0
        // after command 12 before sending the other commands.
        store.setBillingAvailable(true);
        store.addProduct("com.game.gems100", "0.99");
        store.own("com.game.vip", "subs", payload("d3", "0", "1"));
        engine(12);
        await(() -> InAppBilling.pendingStatus == 0);

        engine(7);
        // Command 7 answers as type 17 with a JSON array that holds the owned subscription.
        assertTrue(text(reply(17), "result").matches(".*\\[\\{.*com\\.game\\.vip.*\\}\\].*"));
        // Command 10 takes a comma-separated list of products. The unknown id is left out, so only
        // com.game.gems100 and its price 0.99 come back as type 15.
        engine(10, "payload", "com.game.gems100,com.game.unknown");
        assertEquals("[{\"productId\":\"com.game.gems100\",\"price\":\"0.99\"}]", text(reply(15), "result"));
        engine(11, "item", "vip_month");
        // Command 11 for vip_month answers as type 16 with "status":1, since the subscription is
        // owned.
        assertTrue(text(reply(16), "result").contains("\"status\":1"));
        engine(12);
        Bundle refreshed = reply(2);
        assertEquals(1, refreshed.getInt("result"));
        assertEquals("vip_month", text(refreshed, "item"));

        // Commands 8 and 9 answer in the returned bundle itself, not through a reply. The locale
        // answer is the default locale followed by "@currency=" with no currency after it.
        assertEquals("", new String(engine(8).getByteArray("result")));
        assertEquals(Locale.getDefault() + "@currency=", new String(engine(9).getByteArray("result")));
    }

    /** Command 13 answers 1 when a listed package is installed (launcher) or runs as a process, 0 when none is. */
    @Test
    public void restrictedAppCheck() throws Exception {
        game = GameLaunch.start().get();
        // With no listed package in the launcher list or installed, command 13 answers 0 in the
        // returned bundle.
        assertEquals(0, engine(13).getInt("result"));

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ResolveInfo memedit = new ResolveInfo();
        memedit.activityInfo = new ActivityInfo();
        memedit.activityInfo.packageName = "org.example.memedit";
        memedit.activityInfo.name = "org.example.memedit.Main";
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(launcher, memedit);
        assertEquals(1, engine(13).getInt("result"));

        // The launcher entry is removed first, so the second 1 comes only from the installed
        // package whose process name is org.example.speedhack.
        shadowOf(game.getPackageManager()).removeResolveInfosForIntent(launcher, "org.example.memedit");
        PackageInfo speedhack = new PackageInfo();
        speedhack.packageName = "org.example.speedhack";
        speedhack.applicationInfo = new ApplicationInfo();
        speedhack.applicationInfo.packageName = "org.example.speedhack";
        speedhack.applicationInfo.processName = "org.example.speedhack";
        shadowOf(game.getPackageManager()).installPackage(speedhack);
        assertEquals(1, engine(13).getInt("result"));
    }

    /** The store's purchases-updated broadcast reaches PurchaseReceiver and PurchaseObserver, which refreshes and delivers. */
    @Test
    public void purchasesUpdatedBroadcastRefreshes() throws Exception {
        GMPUtils.getInstance().setBillingAvailable(true);
        startGameAndBilling();
        GMPUtils.getInstance().own("com.game.gems100", "inapp", payload("d1", "0", "0"));
        // The broadcast alone, with no command, must lead to a delivered type 2 reply for the
        // owned gems.
        game.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        Bundle delivered = reply(2);
        assertEquals(1, delivered.getInt("result"));
        assertEquals("gems_100", text(delivered, "item"));
    }

    /** The recovery state is stored encrypted and command 2 restores it: the pending-transaction dialog for the stored item. */
    @Test
    public void storedStateRoundTripsEncrypted() throws Exception {
        game = GameLaunch.start().get();
        engine(0);
        InAppBilling.appExidV = "gems_100";
        // storeState(5) writes three preferences for appExidV, and no stored value may contain the
        // plain entry id.
        InAppBilling.getInstance().storeState(5);
        Map<String, ?> stored = game.getSharedPreferences(StringEncrypter.getString(R.string.IAB_B), 0).getAll();
        assertEquals(3, stored.size());
        for (Object value : stored.values()) {
            assertFalse(String.valueOf(value).contains("gems_100"));
        }

        // appExidV is cleared, so the item can only come from the stored preferences. Command 2
        // asks for no_ads, yet the dialog's dismissed reply names gems_100.
        InAppBilling.appExidV = null;
        engine(2, "item", "no_ads");
        Dialog pending = dialog(R.string.pending_transaction);
        // btId2 dismisses the pending-transaction dialog, which answers result -1.
        pending.findViewById(R.id.btId2).performClick();
        Bundle dismissed = reply(2);
        assertEquals(-1, dismissed.getInt("result"));
        assertEquals("gems_100", text(dismissed, "item"));
    }

    /** Mend: command 0 before the plugins exist returns to the engine; command 1 after the start sets up. */
    @Test
    public void startServiceBeforePluginsExist() throws Exception {
        // With the plugin's activity cleared, getData hands back the very same bundle. The
        // identity check shows nothing was built.
        setStatic(InAppBillingPlugin.class, "activity", null);
        Bundle command = new Bundle();
        command.putInt("type", 0);
        assertTrue(InAppBilling.getData(command) == command);

        game = GameLaunch.start().get();
        engine(1);
        // The wait for status 2 and a non-null helper shows that setup ran from command 1.
        await(() -> InAppBilling.pendingStatus == 2);
        assertNotNull(GMPHelper.getInstance());
    }

    /** The server's block list is checked by the engine: one whose signature does not match blocks buying (-1008). */
    @Test
    public void blockListWithBadSignatureBlocksBuying() throws Exception {
        server.stop();
        // Signing with another package's hash makes the list's signature fail for this app.
        server = new BillingServer("org.example.memedit") {
            @Override
            protected String sign(String list, String packageHash) {
                return super.sign(list, "other-package");
            }
        };
        ShadowInAppBilling.serverUrl = server.url();
        game = GameLaunch.start().get();
        engine(0);
        // Once the list has been served, the half-second pause lets its check finish. ownedSkus
        // must then still be empty.
        await(() -> server.served.get() > 0);
        Thread.sleep(500);
        assertTrue(ownedSkus().isEmpty());
        engine(2, "item", "gems_100");
        assertEquals(-1008, cancel(dialog(R.string.cannot_connect_title)).getInt("error"));
    }

    /**
     * Keeps the controller for the lifecycle calls in startAndSetUpQueryOwnedItems. Returns once
     * the helper exists, the status has left -1 and the block list has loaded.
     */
    private void startGameAndBilling() throws Exception {
        controller = GameLaunch.start();
        game = controller.get();
        engine(0);
        await(() -> GMPHelper.getInstance() != null && InAppBilling.pendingStatus != -1);
        awaitBlockList();
    }

    /**
     * The block list counts as loaded once InAppBilling's private ownedSkus list is non-empty.
     */
    private void awaitBlockList() throws Exception {
        await(() -> !ownedSkus().isEmpty());
    }

    /**
     * Reads the list from the current singleton by reflection, since the field is not public.
     */
    private static List<?> ownedSkus() throws Exception {
        Field owned = InAppBilling.class.getDeclaredField("ownedSkus");
        owned.setAccessible(true);
        return (List<?>) owned.get(InAppBilling.getInstance());
    }

    /** What the engine does: a command bundle into InAppBilling.getData. */
    static Bundle engine(int type, String... keysAndValues) {
        // Arguments are read as key/value pairs. The returned bundle is getData's immediate
        // answer; later answers arrive as replies.
        Bundle command = new Bundle();
        command.putInt("type", type);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            command.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return InAppBilling.getData(command);
    }

    /** The next reply of this type the engine stand-in received. */
    private Bundle reply(final int type) throws Exception {
        // Scans the collected replies in order for the first one of this type not yet seen. The
        // -100 default keeps bundles without a type from matching any real type.
        Bundle found = await(() -> {
            for (Bundle b : ShadowInAppBilling.replies()) {
                if (b.getInt("type", -100) == type && !seen.contains(b)) {
                    return b;
                }
            }
            return null;
        });
        seen.add(found);
        return found;
    }

    /**
     * Accepts only the latest dialog, and only while it shows and its header equals this title. An
     * older or differently titled dialog keeps the wait going.
     */
    private Dialog dialog(final int titleId) throws Exception {
        return await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing() && game.getString(titleId).equals(((TextView) d.findViewById(R.id.tvHeader)).getText().toString())) {
                return d;
            }
            return null;
        });
    }

    private Bundle cancel(Dialog d) throws Exception {
        // btId1 is Cancel. The dialog must close at once, and the outcome is the next unseen type
        // 2 reply.
        d.findViewById(R.id.btId1).performClick();
        assertFalse(d.isShowing());
        return reply(2);
    }

    static String payload(String data, String managed, String subscription) {
        // The Base64 text of a ServerResponse built from the three fields, the form owned
        // purchases carry in these tests.
        return Base64.encode(new ServerResponse(data, managed, subscription).toString().getBytes());
    }

    static String text(Bundle b, String key) {
        // Reply values are byte arrays, decoded with the platform default charset.
        return new String(b.getByteArray(key));
    }

    static <T> T await(Callable<T> check) throws Exception {
        // a count of short sleeps: the sandbox's clock stands still
        for (int i = 0; ; i++) {
            // The looper is idled before each check so posted work can run. A result counts once
            // it is neither null nor Boolean.FALSE, so one helper serves both boolean checks and
            // lookups.
            ShadowLooper.idleMainLooper();
            T value = check.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            // Fails at i = 1001, after about 1000 sleeps of 20 ms (some 20 seconds).
            if (i > 1000) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    static Object getStatic(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        // A null receiver works because the field is static.
        return f.get(null);
    }

    static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
