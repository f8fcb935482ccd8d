/*
 * Refuses every request whose raw body contains the failing text, with the same error shape the
 * base handle builds, and never passes it on, so nothing in that request is stored.
 */
package inventoryserver;

/**
 * The inventory server stand-in that fails every request holding {@link #failing} (such as the
 * command "\"id\":120"): it answers it with a server-side exception and stores nothing of it.
 */
public class FailingServer extends InventoryServer {
    /**
     * Volatile because tests set it while the accept thread reads it; null lets every request
     * through.
     */
    public volatile String failing;

    public FailingServer(String password, String adminPassword) {
        super(443, password, adminPassword, "target/localhost.jks", "changeit".toCharArray());
    }

    @Override
    String handle(String body) {
        return failing != null && body.contains(failing)
                ? "{\"exception\":true,\"errorMessage\":\"the server failed\"}" : super.handle(body);
    }
}
