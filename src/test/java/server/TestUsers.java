package server;

/** Adds accounts that the seed lacks (a weak password, a phone of one's own) to a running server. */
public final class TestUsers {

    private TestUsers() {
    }

    public static void add(StubServer server, String name, String password, String phone) {
        synchronized (server.store) {
            server.store.newUser(name, password, phone);
        }
    }
}
