// Stand-in for Realm (the Realm library is Android-native and cannot run on a JVM), written for
// this app from its callers. Rows are kept in memory per model class and the whole store is written
// to one JSON file (Gson) in the app's files folder at the end of every transaction; init reads it
// back. Transactions run one at a time under one lock; async ones run on one background thread.
// As with Realm, an instance that was closed refuses to be used.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Realm {
    private static final Object LOCK = new Object();
    private static final Gson GSON = new Gson();
    private static final ExecutorService ASYNC = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "realm-async");
        t.setDaemon(true);
        return t;
    });
    private static File storeFile;
    private static Map<Class<?>, List<Object>> store = new LinkedHashMap<>();

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }
    }

    private boolean closed;

    private Realm() {
    }

    /** Points the store at the app's files folder and loads what was saved there. */
    public static void init(Context context) {
        synchronized (LOCK) {
            storeFile = new File(context.getFilesDir(), "default.realm.json");
            load();
        }
    }

    public static Realm getDefaultInstance() {
        if (storeFile == null) throw new IllegalStateException("Call Realm.init(Context) first");
        return new Realm();
    }

    public void close() {
        closed = true;
    }

    private void checkOpen() {
        if (closed) throw new IllegalStateException("This Realm instance has already been closed");
    }

    /** Runs the block; its changes are saved when it ends, or dropped when it throws. */
    public void executeTransaction(Transaction transaction) {
        checkOpen();
        synchronized (LOCK) {
            try {
                transaction.execute(this);
            } catch (RuntimeException e) {
                load();
                throw e;
            }
            save();
        }
    }

    public void executeTransactionAsync(Transaction transaction) {
        executeTransactionAsync(transaction, null);
    }

    /** Runs the block on the background thread; onSuccess is posted to the caller's Looper. */
    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess) {
        checkOpen();
        Looper looper = Looper.myLooper();
        Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        ASYNC.execute(() -> {
            new Realm().executeTransaction(transaction);
            if (onSuccess != null) handler.post(onSuccess::onSuccess);
        });
    }

    public <E> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    /** Stores a copy; a row with the same @PrimaryKey value is replaced, without a key one is added. */
    public void insertOrUpdate(RealmObject object) {
        synchronized (LOCK) {
            Object copy = copy(object);
            List<Object> rows = store.computeIfAbsent(object.getClass(), c -> new ArrayList<>());
            Field key = primaryKey(object.getClass());
            if (key != null) {
                Object id = fieldValue(copy, key);
                for (int i = 0; i < rows.size(); i++) {
                    if (id != null && id.equals(fieldValue(rows.get(i), key))) {
                        rows.set(i, copy);
                        return;
                    }
                }
            }
            rows.add(copy);
        }
    }

    public void insertOrUpdate(Collection<? extends RealmObject> objects) {
        for (RealmObject o : objects) insertOrUpdate(o);
    }

    /** Detached deep copies of the given rows. */
    public <E> List<E> copyFromRealm(Iterable<E> rows) {
        ArrayList<E> copies = new ArrayList<>();
        for (E row : rows) copies.add(copy(row));
        return copies;
    }

    @SuppressWarnings("unchecked")
    <E> List<E> rowsOf(Class<E> clazz) {
        synchronized (LOCK) {
            return new ArrayList<>((List<E>) store.getOrDefault(clazz, new ArrayList<>()));
        }
    }

    void removeRows(Collection<?> rows) {
        synchronized (LOCK) {
            for (Object row : rows) {
                List<Object> list = store.get(row.getClass());
                if (list != null) list.removeIf(r -> r == row);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <E> E copy(E row) {
        return (E) GSON.fromJson(GSON.toJson(row), row.getClass());
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field f : clazz.getDeclaredFields()) {
            if (f.isAnnotationPresent(PrimaryKey.class)) return f;
        }
        return null;
    }

    static Field field(Class<?> clazz, String name) {
        try {
            return clazz.getDeclaredField(name);
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("No field " + name + " in " + clazz.getName(), e);
        }
    }

    static Object fieldValue(Object row, Field field) {
        try {
            field.setAccessible(true);
            return field.get(row);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void load() {
        store = new LinkedHashMap<>();
        if (!storeFile.exists()) return;
        try (Reader in = new FileReader(storeFile)) {
            JsonObject json = JsonParser.parseReader(in).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                Class<?> clazz = Class.forName(e.getKey(), true, Realm.class.getClassLoader());
                List<Object> rows = new ArrayList<>();
                for (JsonElement row : e.getValue().getAsJsonArray()) rows.add(GSON.fromJson(row, clazz));
                store.put(clazz, rows);
            }
        } catch (IOException | ClassNotFoundException | RuntimeException e) {
            throw new IllegalStateException("Cannot read " + storeFile, e);
        }
    }

    private static void save() {
        JsonObject json = new JsonObject();
        for (Map.Entry<Class<?>, List<Object>> e : store.entrySet()) {
            json.add(e.getKey().getName(), GSON.toJsonTree(e.getValue()));
        }
        File tmp = new File(storeFile.getPath() + ".tmp");
        try (Writer out = new FileWriter(tmp)) {
            GSON.toJson(json, out);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + storeFile, e);
        }
        if (!tmp.renameTo(storeFile)) throw new IllegalStateException("Cannot write " + storeFile);
    }
}
