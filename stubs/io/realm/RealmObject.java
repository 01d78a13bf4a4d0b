// Stand-in for Realm's RealmObject (the Realm library cannot run on a JVM): the base class of the
// stored models. Written for this app; holds no state of its own.
package io.realm;

public abstract class RealmObject {
}
