package kd.bos.db;

/** Stand-in for the platform's database route: a route key. Every route leads to the one embedded database (see DB). */
public class DBRoute {
    private final String routeKey;

    public DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }
}
