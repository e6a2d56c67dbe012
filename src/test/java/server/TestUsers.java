package server;

/** Adds to a running server what the seed lacks: accounts (a weak password, a phone of one's own), activities. */
public final class TestUsers {

    private TestUsers() {
    }

    public static void add(StubServer server, String name, String password, String phone) {
        synchronized (server.store) {
            server.store.newUser(name, password, phone);
        }
    }

    /** An activity in 读书 (board 读书会) by 南京小明, ten days on. */
    public static void addActivity(StubServer server, String title) {
        synchronized (server.store) {
            server.store.newEvent(server.store.userByName("南京小明"), title, 3, 103, null, 10);
        }
    }
}
