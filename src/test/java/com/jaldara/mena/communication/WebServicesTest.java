/*
 * Exercises the web-service layer against the stub server and the event bus. The first test sends
 * a countries request from a wiped database with no session key. It records each operation
 * delivered as event 0 on bus channel 1 until two have arrived, then checks their order, the new
 * session key and the decoded country fields. The second test puts an HTML body straight into
 * parseResponse and checks the handler still gets the operation. Both tests remove their listener
 * in finally, so a failing assertion or a timeout leaves no observer on the shared bus for later
 * tests.
 */
package com.jaldara.mena.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.jaldara.mena.response.bean.Country;
import com.jaldara.mena.response.bean.GetCountriesResponse;
import com.jaldara.mena.response.utils.ResponseUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util.AppHelper;
import app.util.CardDataStore;
import app.util.EventBus;
import app.util.EventHandler;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WebServicesTest {

    @Test
    public void countriesOfAFreshInstallArriveOnChannelOneAfterThe401AndTheHandshake() throws Exception {
        StubServer.start();
        // Other tests of this JVM share the app's database: wipe it as sign-out does.
        AppHelper.clearDatabaseTables();
        // A fresh install has no session key, so its first request goes out without an AuthKey
        // and the server refuses it (401); only that starts the initialize handshake.
        assertNull(CardDataStore.getSessionKey());

        // The listener runs on request threads while the test thread waits, hence the synchronized
        // list.
        List<Operation> heard = Collections.synchronizedList(new ArrayList<>());
        // Counts down once for the countries reply and once for the initialize reply. Events with
        // another id are neither recorded nor counted.
        CountDownLatch initializedAndCountries = new CountDownLatch(2);
        EventHandler listener = (eventId, data) -> {
            if (eventId == 0) {
                heard.add((Operation) data);
                initializedAndCountries.countDown();
            }
            return 3;
        };
        EventBus.getInstance().getOrCreate(1).addObserver(listener, 500);
        try {
            WebServices.getInstance().sendGetRequest(new Operation(OperationType.GET_COUNTRIES, null));
            // Bounds the whole round trip (refused request, handshake, resend) at 60 seconds. A
            // false return fails the test instead of hanging it.
            assertTrue(initializedAndCountries.await(60, TimeUnit.SECONDS));
        } finally {
            EventBus.getInstance().getOrCreate(1).removeObserver(listener);
        }

        // The resend runs inside the handshake's delivery, so the countries are heard first.
        assertEquals(2, heard.size());
        Operation countries = heard.get(0);
        assertEquals(OperationType.GET_COUNTRIES, countries.getOperationType());
        assertEquals(OperationType.INIT, heard.get(1).getOperationType());
        assertEquals(0, heard.get(1).getErrorCode());
        // The key was null before the request, so it must have been stored during this exchange.
        assertNotNull(CardDataStore.getSessionKey());

        assertEquals(0, countries.getErrorCode());
        // The bean is decoded from the result the countries operation carries; its error code was
        // checked to be 0 just above.
        GetCountriesResponse response = (GetCountriesResponse) ResponseUtil.getResponse(countries);
        Country kuwait = response.getCountryByName("Kuwait");
        assertEquals("KW", kuwait.getCountryCode());
        assertEquals(965, kuwait.getIsdCode());
        assertEquals("KWD", kuwait.getCurrencyCode());
        assertEquals(3, kuwait.getDecimals());
        assertEquals(8, kuwait.getMobileNumberLength());
        assertEquals("الكويت", kuwait.countryName_ar);
        // At least three entries, so a reply holding only Kuwait would fail.
        assertTrue(response.getCountryList().size() >= 3);
    }

    @Test
    public void aReplyThatIsNotJsonStillReachesTheHandler() {
        Operation operation = new Operation(OperationType.GET_COUNTRIES, null);
        // The result is set by hand, so no network is involved and parsing is the only step under
        // test.
        operation.setResult("<html>Bad gateway</html>");
        List<Operation> heard = new ArrayList<>();
        EventHandler listener = (eventId, data) -> {
            heard.add((Operation) data);
            return 3;
        };
        EventBus.getInstance().getOrCreate(1).addObserver(listener, 500);
        try {
            // Called directly on the test thread, so the listener has run by the time this returns
            // and no latch is needed.
            WebServices.getInstance().parseResponse(operation);
        } finally {
            EventBus.getInstance().getOrCreate(1).removeObserver(listener);
        }
        // Exactly one delivery, of this very operation instance: a second delivery or a different
        // object fails the equality.
        assertEquals(Collections.singletonList(operation), heard);
    }
}
