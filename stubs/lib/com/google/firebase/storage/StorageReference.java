// Stand-in for Firebase Storage (not served here): a path in the storage folder.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String name) {
        return new StorageReference(storage, path.isEmpty() ? name : path + "/" + name);
    }

    File file() {
        return new File(storage.folder, path);
    }

    public UploadTask putFile(Uri uri) {
        return new UploadTask(this, uri);
    }

    public Task<Uri> getDownloadUrl() {
        File stored = file();
        if (!stored.isFile()) return Tasks.forException(new IllegalStateException("Object does not exist: " + path));
        // Gives a file: Uri of the local copy, where Firebase gives an https download URL.
        return Tasks.forResult(Uri.fromFile(stored));
    }
}
