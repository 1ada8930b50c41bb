/*
 * Uploads a local file to Firebase Storage at the given path and returns its download URL, or null
 * if any step throws.
 */
package com.alralia.alralia.networking

import android.net.Uri
import com.google.firebase.storage.FirebaseStorage
import java.io.File
import kotlinx.coroutines.tasks.await

object UploadService {
    suspend fun uploadFile(sourcePath: String, destinationPath: String): String? {
        try {
            val fileUri = Uri.fromFile(File(sourcePath))
            val storageReference = FirebaseStorage.getInstance().reference.child(destinationPath)
            val task = storageReference.putFile(fileUri).await()
            // Null metadata or reference yields null; otherwise a second request resolves the
            // download URL.
            return task.metadata
                ?.reference
                ?.let {
                    task.storage
                        .downloadUrl
                        .await()
                        .toString()
                }
        } catch (e: Exception) {
            return null
        }
    }
}
