/*
 * Pins down how a channel delivers an event. Observers run from the highest priority down, equal
 * priorities run in the order they were added, and notifyObservers returns the last result seen. A
 * handler returning 1 stops delivery, a throwing handler ends it with 2, and a channel with no
 * observers returns 3. The bus is shared, so each test uses its own channel id and removes its
 * observers at the end.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EventBusTest {

    @Test
    public void deliversFromHighestPriorityAndStopsOnOne() {
        ObserverList channel = EventBus.getInstance().getOrCreate(901);
        // getOrCreate returns the same channel object for the same id.
        assertSame(channel, EventBus.getInstance().getOrCreate(901));
        List<String> calls = new ArrayList<>();
        EventHandler low = (code, data) -> { calls.add("low"); return 2; };
        EventHandler high = (code, data) -> { calls.add("high" + code); return 2; };
        channel.addObserver(low, 500);
        channel.addObserver(high, 1000);
        // Adding high again at priority 10 neither adds a second entry nor moves it. The calls
        // show high once and before low, so it keeps priority 1000.
        channel.addObserver(high, 10);

        // The result is 2, the value the last handler returned.
        assertEquals(2, channel.notifyObservers(7, null));
        assertEquals(List.of("high7", "low"), calls);

        EventHandler stopper = (code, data) -> { calls.add("stop"); return 1; };
        channel.addObserver(stopper, 2000);
        calls.clear();
        // stopper, at 2000, runs first and returns 1, so high and low are never called and 1 is
        // returned.
        assertEquals(1, channel.notifyObservers(8, null));
        assertEquals(List.of("stop"), calls);

        channel.removeObserver(stopper);
        channel.removeObserver(high);
        channel.removeObserver(low);
        // With every observer removed, the channel returns 3, the result for no observer at all.
        assertEquals(3, channel.notifyObservers(9, null));
    }

    @Test
    public void equalPrioritiesRunInOrderAddedAndAThrowEndsDelivery() {
        ObserverList channel = EventBus.getInstance().getOrCreate(902);
        List<String> calls = new ArrayList<>();
        EventHandler first = (code, data) -> { calls.add("first"); return 2; };
        EventHandler second = (code, data) -> { calls.add("second"); return 3; };
        channel.addObserver(first, 500);
        channel.addObserver(second, 500);

        // Both handlers returned normally. The result, 3, is second's return value, because second
        // ran last.
        assertEquals(3, channel.notifyObservers(1, null));
        assertEquals(List.of("first", "second"), calls);

        EventHandler failing = (code, data) -> { calls.add("failing"); throw new IllegalStateException(); };
        channel.addObserver(failing, 1000);
        calls.clear();
        // failing, at 1000, runs first and throws. Delivery ends there, first and second are
        // skipped, and the exception does not reach the caller, which gets 2.
        assertEquals(2, channel.notifyObservers(1, null));
        assertEquals(List.of("failing"), calls);

        channel.removeObserver(failing);
        channel.removeObserver(second);
        channel.removeObserver(first);
    }
}
