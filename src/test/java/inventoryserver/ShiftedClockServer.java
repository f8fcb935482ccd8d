/*
 * Adds shift milliseconds to the time that command 40 returns and leaves every other reply as the
 * base server built it.
 */
package inventoryserver;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The inventory server stand-in whose clock runs {@link #shift} milliseconds off the device's
 * (it answers command 40 with its time plus the shift). The app reads the device time with
 * new Date(), which Robolectric cannot move, so the tests move the server's clock instead.
 */
public class ShiftedClockServer extends InventoryServer {
    public volatile long shift;

    public ShiftedClockServer(String password, String adminPassword) {
        super(443, password, adminPassword, "target/localhost.jks", "changeit".toCharArray());
    }

    @Override
    String handle(String body) {
        String reply = super.handle(body);
        // Matches only a successful reply whose results hold exactly one whole number. A command
        // 40 batched with other commands therefore keeps the real time. With shift -500, a result
        // of [1000] becomes [500].
        Matcher time = Pattern.compile("^\\{\"exception\":false,\"results\":\\[(\\d+)]}$").matcher(reply);
        return body.contains("{\"id\":40}") && time.find()
                ? reply.replace(time.group(1), String.valueOf(Long.parseLong(time.group(1)) + shift)) : reply;
    }
}
