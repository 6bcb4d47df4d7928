package shopserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Stand-in for one table of the shop server's database: rows are JSONObjects with the keys the
 * app reads; each row's id (key idKey) is a string given by the store unless the row has one.
 */
public class Table {

    public final String name;
    public final String idKey;
    private final Store store;
    private final List<JSONObject> rows = new ArrayList<>();

    Table(Store store, String name, String idKey) {
        this.store = store;
        this.name = name;
        this.idKey = idKey;
    }

    /** Adds the row (new id unless it has one) and returns it. */
    public synchronized JSONObject insert(JSONObject row) {
        if (row.getString(idKey) == null || row.getString(idKey).isEmpty()) {
            row.put(idKey, store.newId());
        }
        rows.add(row);
        return row;
    }

    public synchronized JSONObject get(String id) {
        return find(idKey, id);
    }

    /** The first row whose key holds the value (compared as strings), or null. */
    public synchronized JSONObject find(String key, Object value) {
        for (JSONObject r : rows) {
            if (same(r.get(key), value)) {
                return r;
            }
        }
        return null;
    }

    /** The rows whose key holds the value, oldest first. */
    public synchronized List<JSONObject> where(String key, Object value) {
        return filter(r -> same(r.get(key), value));
    }

    public synchronized List<JSONObject> filter(Predicate<JSONObject> p) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : rows) {
            if (p.test(r)) {
                out.add(r);
            }
        }
        return out;
    }

    public synchronized List<JSONObject> all() {
        return new ArrayList<>(rows);
    }

    public synchronized boolean remove(String id) {
        return removeIf(r -> same(r.get(idKey), id)) > 0;
    }

    public synchronized int removeIf(Predicate<JSONObject> p) {
        int n = rows.size();
        rows.removeIf(p);
        return n - rows.size();
    }

    public synchronized int size() {
        return rows.size();
    }

    static boolean same(Object a, Object b) {
        return a != null && b != null && String.valueOf(a).equals(String.valueOf(b));
    }
}
