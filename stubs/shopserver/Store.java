package shopserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the shop server's database: named tables held in memory, filled from the seed
 * files at start and by the endpoints.
 */
public class Store {

    private final Map<String, Table> tables = new LinkedHashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);

    /** The table, made on first use with id key "id". */
    public Table table(String name) {
        return table(name, "id");
    }

    /** The table, made on first use with the given id key (later calls keep the first key). */
    public synchronized Table table(String name, String idKey) {
        Table t = tables.get(name);
        if (t == null) {
            t = new Table(this, name, idKey);
            tables.put(name, t);
        }
        return t;
    }

    public String newId() {
        return String.valueOf(ids.incrementAndGet());
    }

    /** Adds the rows of a seed object {"table": [rows...], ...} to the tables. */
    public void load(JSONObject seed) {
        for (String name : seed.keySet()) {
            JSONArray rows = seed.getJSONArray(name);
            for (int i = 0; i < rows.size(); i++) {
                table(name).insert(rows.getJSONObject(i));
            }
        }
    }
}
