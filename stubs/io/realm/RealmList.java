// Stand-in for Realm's RealmList (the Realm library cannot run on a JVM): a list field of a stored
// model. A plain ArrayList, so callers may cast it to one.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
    public RealmList() {
    }
}
