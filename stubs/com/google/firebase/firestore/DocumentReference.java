// Stand-in for com.google.firebase.firestore.DocumentReference (Cloud Firestore, not served).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    final FirebaseFirestore db;
    final String collectionPath;
    final String id;

    DocumentReference(FirebaseFirestore db, String collectionPath, String id) {
        this.db = db;
        this.collectionPath = collectionPath;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getPath() {
        return collectionPath + "/" + id;
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(db, getPath() + "/" + name);
    }

    public Task<Void> set(Map<String, Object> data) {
        synchronized (db) {
            db.docs.put(getPath(), new HashMap<>(data));
        }
        db.changed(collectionPath);
        return Tasks.forResult(null);
    }

    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        if (!options.merge)
            return set(data);
        synchronized (db) {
            Map<String, Object> fields = db.docs.get(getPath());
            if (fields == null) {
                fields = new HashMap<>();
                db.docs.put(getPath(), fields);
            }
            // The merge is shallow here: a nested map replaces the stored one whole. Firestore
            // merges nested map fields.
            fields.putAll(data);
        }
        db.changed(collectionPath);
        return Tasks.forResult(null);
    }

    /** Fails when the document does not exist. */
    public Task<Void> update(Map<String, Object> data) {
        synchronized (db) {
            Map<String, Object> fields = db.docs.get(getPath());
            if (fields == null)
                return Tasks.forException(new FirebaseFirestoreException("NOT_FOUND: " + getPath()));
            // A dotted key is stored as one literal field here. Firestore reads it as a path into
            // nested maps.
            fields.putAll(data);
        }
        db.changed(collectionPath);
        return Tasks.forResult(null);
    }

    public Task<Void> update(String field, Object value) {
        Map<String, Object> m = new HashMap<>();
        m.put(field, value);
        return update(m);
    }

    public Task<Void> delete() {
        synchronized (db) {
            db.docs.remove(getPath());
        }
        db.changed(collectionPath);
        return Tasks.forResult(null);
    }

    public Task<DocumentSnapshot> get() {
        Map<String, Object> fields;
        synchronized (db) {
            Map<String, Object> f = db.docs.get(getPath());
            fields = f == null ? null : new HashMap<>(f);
        }
        return Tasks.forResult(new DocumentSnapshot(id, fields));
    }
}
