// Stand-in for Firebase Cloud Storage (FirebaseStorage, StorageReference, UploadTask; a storage
// bucket that can't be had here): uploads are copied into a local folder, <java.io.tmpdir>/
// firebase-storage/<path>, and their download URL is that file's file: URL.
package com.google.firebase.storage

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File
import java.io.FileNotFoundException

class FirebaseStorage private constructor(internal val root: File) {
    val reference: StorageReference
        get() = StorageReference(this, "")

    companion object {
        private val instance = FirebaseStorage(File(System.getProperty("java.io.tmpdir"), "firebase-storage"))

        @JvmStatic
        fun getInstance(): FirebaseStorage = instance
    }
}

class StorageReference internal constructor(private val storage: FirebaseStorage, val path: String) {
    private val file: File
        get() = File(storage.root, path)

    fun child(pathString: String): StorageReference =
        StorageReference(storage, (path.split('/') + pathString.split('/')).filter { it.isNotEmpty() }.joinToString("/"))

    /** Copies the local file into the folder; the task fails if it can't be read or written. */
    fun putFile(uri: Uri): Task<UploadTask.TaskSnapshot> = try {
        val source = File(requireNotNull(uri.path) { "Not a file URI: $uri" })
        file.parentFile?.mkdirs()
        source.copyTo(file, overwrite = true)
        Tasks.forResult(UploadTask.TaskSnapshot(StorageMetadata(this), this))
    } catch (e: Exception) {
        Tasks.forException(e)
    }

    val downloadUrl: Task<Uri>
        get() = if (file.isFile) Tasks.forResult(Uri.fromFile(file))
        else Tasks.forException(FileNotFoundException("Object does not exist at location: $path"))
}

class StorageMetadata internal constructor(val reference: StorageReference?)

class UploadTask private constructor() {
    class TaskSnapshot internal constructor(val metadata: StorageMetadata?, val storage: StorageReference)
}
