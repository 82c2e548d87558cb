// Stand-in for com.google.firebase.firestore.CollectionReference (Cloud Firestore, not served).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CollectionReference {
    final FirebaseFirestore db;
    final String path;

    CollectionReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public DocumentReference document(String id) {
        return new DocumentReference(db, path, id);
    }

    public DocumentReference document() {
        // Ids are random UUID strings here. Firestore generates 20-character alphanumeric ids.
        return document(UUID.randomUUID().toString());
    }

    public Task<DocumentReference> add(Map<String, Object> data) {
        DocumentReference ref = document();
        ref.set(data);
        return Tasks.forResult(ref);
    }

    QuerySnapshot snapshot() {
        List<DocumentSnapshot> list = new ArrayList<>();
        synchronized (db) {
            String prefix = path + "/";
            for (Map.Entry<String, Map<String, Object>> e : db.docs.entrySet()) {
                String rest = e.getKey().startsWith(prefix) ? e.getKey().substring(prefix.length()) : null;
                if (rest != null && !rest.contains("/"))
                    list.add(new DocumentSnapshot(rest, new HashMap<>(e.getValue())));
            }
        }
        return new QuerySnapshot(list);
    }

    public Task<QuerySnapshot> get() {
        return Tasks.forResult(snapshot());
    }

    /** The listener hears the collection at once and after every change of one of its documents. */
    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        final Watch w = new Watch(path, this, listener);
        synchronized (db) {
            db.watches.add(w);
        }
        // The first snapshot reaches the listener synchronously, before this method returns.
        // Firestore delivers snapshots asynchronously on the main thread.
        w.fire();
        return new ListenerRegistration() {
            @Override
            public void remove() {
                synchronized (db) {
                    db.watches.remove(w);
                }
            }
        };
    }

    static class Watch {
        final String path;
        final CollectionReference ref;
        final EventListener<QuerySnapshot> listener;

        Watch(String path, CollectionReference ref, EventListener<QuerySnapshot> listener) {
            this.path = path;
            this.ref = ref;
            this.listener = listener;
        }

        void fire() {
            listener.onEvent(ref.snapshot(), null);
        }
    }
}
