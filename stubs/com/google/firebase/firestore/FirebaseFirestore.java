// Stand-in for com.google.firebase.firestore.FirebaseFirestore (Cloud Firestore, not served): one
// database kept in memory for the process. Paths are "collection/doc/collection/...".
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    /** Document path -> fields. */
    final Map<String, Map<String, Object>> docs = new TreeMap<>();
    final List<CollectionReference.Watch> watches = new ArrayList<>();

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null)
            instance = new FirebaseFirestore();
        return instance;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    public DocumentReference document(String path) {
        // There is no check that the path has an even number of segments, which Firestore enforces
        // with IllegalArgumentException. A path without a slash makes substring throw here.
        int slash = path.lastIndexOf('/');
        return new DocumentReference(this, path.substring(0, slash), path.substring(slash + 1));
    }

    /** Stand-in only: empties the database (tests). */
    public synchronized void clearAll() {
        docs.clear();
        watches.clear();
    }

    void changed(String collectionPath) {
        List<CollectionReference.Watch> copy;
        synchronized (this) {
            copy = new ArrayList<>(watches);
        }
        for (CollectionReference.Watch w : copy) {
            if (w.path.equals(collectionPath))
                w.fire();
        }
    }
}
