/*
 * Tests HLAgent's AccountPayInfoCallback against PortalStandIn, which records each HTTP request it
 * receives. A call with a non-empty app id is expected to do two things: store account state in
 * the shared preferences, and send every argument as a query to the stored pay URL. An empty app
 * id is expected to send nothing and store nothing. Setup clears singletons and stored state
 * before each test.
 */
package com.daldevo.android.sdk.api;

import android.content.SharedPreferences;

import com.daldevo.android.sdk.client.Sdk;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import portal.PortalStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HLAgentTest {

    @Before
    public void setUp() throws Exception {
        Sdk.reset();
        // The pay URL and device token are seeded here because no config fetch runs in these
        // tests; the query's device_id is expected to come from this stored token.
        Sdk.prefs().edit().putString("PAY", PortalStandIn.HTTP + "/pay")
                .putString("SP_DEVICE_TOKEN", Sdk.DEVICE).commit();
    }

    private static PortalStandIn.Request report(int modelType) throws Exception {
        // Earlier requests are cleared so that await returns this call's request rather than one
        // left from a previous call in the same test.
        PortalStandIn.requests().clear();
        HLAgent.getInstance(Sdk.app()).AccountPayInfoCallback(modelType, "hl10001", "acc9", "role3", "s1",
                new BigDecimal("6.00"), true, 4, 2, true);
        return PortalStandIn.await("/pay");
    }

    @Test
    public void loginLogoutAndPayStoreTheIdsAndReportTheQuery() throws Exception {
        SharedPreferences prefs = Sdk.prefs();
        PortalStandIn.Request login = report(0);
        assertEquals("1", login.param("login"));
        assertEquals("acc9", prefs.getString("ACCOUNT_ID", null));
        assertEquals("role3", prefs.getString("ROLE_ID", null));
        assertEquals("1", prefs.getString("LOGIN_STATUS", null));
        // The expected query fixes the parameter order and shows that BigDecimal 6.00 keeps its
        // scale, as pay=6.00 rather than pay=6.
        assertEquals("login=1&app_id=hl10001&account_id=acc9&role_id=role3&server_id=s1&pay=6.00&pay_type=4"
                + "&device_id=" + Sdk.DEVICE + "&pay_tag=1&pay_level=2&login_tag=0", login.query);

        assertEquals("1", report(1).param("logout"));
        // Logout (type 1) is expected to blank the account id to an empty string rather than
        // remove the key, and to set the status to 0.
        assertEquals("", prefs.getString("ACCOUNT_ID", null));
        assertEquals("0", prefs.getString("LOGIN_STATUS", null));

        // Pay (type 2) leaves the status at the 0 that the logout stored.
        assertEquals("1", report(2).param("dopay"));
        assertEquals("0", prefs.getString("LOGIN_STATUS", null));
    }

    @Test
    public void emptyAppIdOnlyLogs() throws Exception {
        HLAgent.getInstance(Sdk.app()).AccountPayInfoCallback(0, "", "acc9", "role3", "s1",
                BigDecimal.ONE, false, 1, 1, false);
        // The sleep gives any background request time to arrive, since a request that never comes
        // can't be awaited.
        Thread.sleep(300);
        assertEquals(0, PortalStandIn.count("/pay"));
        assertFalse(Sdk.prefs().contains("ACCOUNT_ID"));
    }
}
