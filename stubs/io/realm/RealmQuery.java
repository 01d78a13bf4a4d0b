// Stand-in for Realm's RealmQuery (the Realm library cannot run on a JVM): filters the stored rows
// of one class by field values.
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<String[]> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        conditions.add(new String[]{fieldName, value});
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (E row : realm.rowsOf(clazz)) {
            if (matches(row)) found.add(row);
        }
        return new RealmResults<>(realm, found);
    }

    /** The first matching row, or null when none. */
    public E findFirst() {
        RealmResults<E> all = findAll();
        return all.isEmpty() ? null : all.get(0);
    }

    private boolean matches(E row) {
        for (String[] c : conditions) {
            Object v = Realm.fieldValue(row, Realm.field(clazz, c[0]));
            if (!Objects.equals(v, c[1])) return false;
        }
        return true;
    }
}
