/*
 * Stand-in for the platform's database route: every route reaches the one H2 database of DB.
 */
package kd.bos.db;

public class DBRoute {

    public static final DBRoute permission = new DBRoute("permission");

    private final String name;

    private DBRoute(String name) {
        this.name = name;
    }

    public static DBRoute of(String name) {
        return new DBRoute(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
