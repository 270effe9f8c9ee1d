// Stand-in for Firebase Storage (not served here): copies the file's bytes into the storage
// folder on a background thread and reports progress, then success or failure, on the main thread.
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class UploadTask {
    private final List<OnSuccessListener<? super TaskSnapshot>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    UploadTask(StorageReference reference, Uri uri) {
        new Thread(() -> {
            File target = reference.file();
            // java.net.URL has no handler for content: Uris, so those fail here and go to the
            // failure listeners; Firebase reads them through the content resolver.
            try (InputStream in = new URL(uri.toString()).openStream()) {
                byte[] bytes = in.readAllBytes();
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    for (int done = 0; done < bytes.length; ) {
                        int n = Math.min(8192, bytes.length - done);
                        out.write(bytes, done, n);
                        done += n;
                        TaskSnapshot snapshot = new TaskSnapshot(reference, done, bytes.length);
                        main.post(() -> {
                            for (OnProgressListener<? super TaskSnapshot> l : progressListeners) l.onProgress(snapshot);
                        });
                    }
                }
                TaskSnapshot snapshot = new TaskSnapshot(reference, bytes.length, bytes.length);
                // Only listeners added before this posted runnable runs are called, where Firebase
                // also calls listeners added after the task has finished.
                main.post(() -> {
                    for (OnSuccessListener<? super TaskSnapshot> l : successListeners) l.onSuccess(snapshot);
                });
            } catch (Exception e) {
                main.post(() -> {
                    for (OnFailureListener l : failureListeners) l.onFailure(e);
                });
            }
        }).start();
    }

    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        successListeners.add(listener);
        return this;
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        failureListeners.add(listener);
        return this;
    }

    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.add(listener);
        return this;
    }

    public static class TaskSnapshot {
        private final StorageReference storage;
        private final long transferred, total;

        TaskSnapshot(StorageReference storage, long transferred, long total) {
            this.storage = storage;
            this.transferred = transferred;
            this.total = total;
        }

        public StorageReference getStorage() {
            return storage;
        }

        public long getBytesTransferred() {
            return transferred;
        }

        public long getTotalByteCount() {
            return total;
        }
    }
}
