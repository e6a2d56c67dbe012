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

    /** Takes every feed out of the city's lists; the returned task brings them back. */
    public static Runnable hideFeeds(StubServer server) {
        java.util.List<Store.Feed> hidden = new java.util.ArrayList<>();
        synchronized (server.store) {
            for (Store.Feed f : server.store.feeds.values()) {
                if (!f.deleted) {
                    f.deleted = true;
                    hidden.add(f);
                }
            }
        }
        return () -> {
            synchronized (server.store) {
                for (Store.Feed f : hidden) f.deleted = false;
            }
        };
    }

    /** An activity in 读书 (board 读书会) by 南京小明, ten days on. */
    public static void addActivity(StubServer server, String title) {
        synchronized (server.store) {
            server.store.newEvent(server.store.userByName("南京小明"), title, 3, 103, null, 10);
        }
    }
}
