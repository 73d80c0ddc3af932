// Stand-in for Firestore's CollectionReference: add() stores the document in memory under a new id
// and returns a Task that has succeeded with its reference.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class CollectionReference {
    private final Map<String, Map<String, Object>> documents = new LinkedHashMap<>();

    public synchronized Task<DocumentReference> add(Map<String, ?> data) {
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
        documents.put(id, new HashMap<>(data));
        return Tasks.forResult(new DocumentReference(id));
    }

    public synchronized Map<String, Map<String, Object>> getDocuments() {
        return new LinkedHashMap<>(documents);
    }
}
