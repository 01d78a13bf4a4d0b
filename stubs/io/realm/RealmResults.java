// Stand-in for Realm's RealmResults (the Realm library cannot run on a JVM): the rows a query found,
// which can be removed from the store.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmResults<E> extends ArrayList<E> {
    private final Realm realm;

    RealmResults(Realm realm, List<E> rows) {
        super(rows);
        this.realm = realm;
    }

    /** Removes these rows from the store; kept on disk when the transaction ends. */
    public boolean deleteAllFromRealm() {
        boolean any = !isEmpty();
        realm.removeRows(this);
        clear();
        return any;
    }
}
