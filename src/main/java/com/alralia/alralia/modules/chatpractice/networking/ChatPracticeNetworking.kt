/*
 * Wraps a NetworkApiService for chat practice, turning any exception thrown by a service call into
 * a null result so callers check for null instead of catching. The simple methods pass their
 * arguments straight through. The two progress-saving methods first build optional multipart file
 * parts, skipping any whose path is an empty string. They then fill a map of text/plain form
 * fields, serializing lists and nested results to JSON with a Gson instance that keeps null
 * properties. Regular chat progress puts a guided_speaking_ prefix on its grammar fields, while
 * free-speaking progress uses bare names and adds extra fields. No state is kept between calls
 * apart from the injected service.
 */
package com.alralia.alralia.modules.chatpractice.networking

import com.google.gson.GsonBuilder
import com.alralia.alralia.modules.chatpractice.services.FreeSpeakingChatProgressRequestParams
import com.alralia.alralia.modules.chatpractice.services.RegularChatProgressRequestParams
import com.alralia.alralia.networking.NetworkApiService
import com.alralia.alralia.networking.model.chatpractice.ChatDetails
import com.alralia.alralia.networking.model.chatpractice.ChatPhraseProgressResponse
import com.alralia.alralia.networking.model.chatpractice.FreeSpeakingChatDetails
import com.alralia.alralia.networking.model.chatpractice.FreeSpeakingHintRequest
import com.alralia.alralia.networking.model.chatpractice.FreeSpeakingProgressResponse
import com.alralia.alralia.networking.model.chatpractice.FreeSpeakingTranslateRequest
import com.alralia.alralia.networking.model.common.OkResponse
import com.alralia.alralia.networking.model.common.StringResponse
import java.io.File
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Implements ChatPracticeNetworkingInput over the given apiService; every override returns null
 * rather than throwing.
 */
class ChatPracticeNetworking(
    private val apiService: NetworkApiService
) : ChatPracticeNetworkingInput {

    override suspend fun getChatDetails(
        chatId: Int,
        chatDifficulty: String
    ): ChatDetails? {
        // Any exception from the service call, whether network or parsing, is swallowed and
        // reported as null.
        return try {
            apiService.getChatDetails(chatId, chatDifficulty)
        } catch (e: Exception) {
            null
        }
    }

    override suspend fun deleteChat(chatId: Int, chatDifficulty: String): OkResponse? {
        return try {
            apiService.deleteChat(chatId, chatDifficulty)
        } catch (e: Exception) {
            null
        }
    }

    override suspend fun saveChatPhraseProgress(
        requestParams: RegularChatProgressRequestParams
    ): ChatPhraseProgressResponse? {
        // Audio is attached only when a path is given. The file is not opened here; OkHttp reads
        // it when the body is written inside the final service call, so a missing file surfaces
        // there and yields null.
        var audio: MultipartBody.Part? = null
        if (requestParams.audioPath.isNotEmpty()) {
            val audioFile = File(requestParams.audioPath)
            audio = MultipartBody.Part.createFormData(
                "audio",
                audioFile.name,
                RequestBody.create("audio/*".toMediaTypeOrNull(), audioFile)
            )
        }
        val video: MultipartBody.Part? = if (requestParams.videoPath.isNotEmpty()) {
            val videoFile = File(requestParams.videoPath)
            MultipartBody.Part.createFormData(
                "video",
                videoFile.name,
                RequestBody.create("video/*".toMediaTypeOrNull(), videoFile)
            )
        } else {
            null
        }
        val preview: MultipartBody.Part? = if (requestParams.previewPath.isNotEmpty()) {
            val previewFile = File(requestParams.previewPath)
            MultipartBody.Part.createFormData(
                "preview",
                previewFile.name,
                RequestBody.create("image/*".toMediaTypeOrNull(), previewFile)
            )
        } else {
            null
        }
        // The intonation part exists only for regular chat progress; the free-speaking method has
        // no equivalent.
        val intonation: MultipartBody.Part? = if (requestParams.intonationImagePath.isNotEmpty()) {
            val intonationFile = File(requestParams.intonationImagePath)
            MultipartBody.Part.createFormData(
                "intonation",
                intonationFile.name,
                RequestBody.create("image/*".toMediaTypeOrNull(), intonationFile)
            )
        } else {
            null
        }
        // serializeNulls makes null properties inside serialized objects appear as explicit null
        // keys instead of being dropped, so the server sees every field.
        val gson = GsonBuilder().serializeNulls().create()
        // "text/plain" is a valid media type, so this parses to a non-null value; every form field
        // below shares it.
        val textMediaType: MediaType? = "text/plain".toMediaTypeOrNull()
        // Each key becomes a multipart part name and each value a plain-text body; a key set twice
        // keeps only the last value.
        val form = mutableMapOf<String, RequestBody>()
        form["recognized_string"] =
            RequestBody.create(textMediaType, requestParams.recognizedString)
        form["quality"] = RequestBody.create(textMediaType, requestParams.quality.toString())
        // challenge_id is left out entirely when null, rather than being sent as the text "null".
        if (requestParams.challengeId != null) {
            form["challenge_id"] =
                RequestBody.create(textMediaType, requestParams.challengeId.toString())
        }
        // Phoneme probabilities are sent only when non-null and non-empty. A serialization failure
        // drops just this field, and the request is still sent without it.
        requestParams.phonemesProbabilities?.let { phonemesProbabilities ->
            if (phonemesProbabilities.isNotEmpty()) {
                try {
                    form["phonemes_probabilities"] =
                        RequestBody.create(
                            textMediaType,
                            gson.toJson(requestParams.phonemesProbabilities)
                        )
                } catch (_: Exception) {
                }
            }
        }
        // Pronunciation results follow the same rule: sent only when non-null and non-empty, and
        // dropped silently if serialization fails.
        requestParams.pronunciationResult?.let { pronunciationResult ->
            if (pronunciationResult.isNotEmpty()) {
                try {
                    form["pronunciation_result"] =
                        RequestBody.create(
                            textMediaType,
                            gson.toJson(requestParams.pronunciationResult)
                        )
                } catch (_: Exception) {
                }
            }
        }
        // When a grammar result exists, the corrected text and similarity are always added. For
        // example, a similarity of 0.85 is sent as the string "0.85". Each list field is
        // serialized in its own try, so one failure removes only that field.
        requestParams.grammarResult?.let { grammarResult ->
            form["guided_speaking_corrected_text"] =
                RequestBody.create(textMediaType, grammarResult.correctedSentence)
            form["guided_speaking_similarity"] =
                RequestBody.create(textMediaType, grammarResult.similarity.toString())
            try {
                form["guided_speaking_inserts"] =
                    RequestBody.create(textMediaType, gson.toJson(grammarResult.inserts))
            } catch (_: Exception) {
            }
            try {
                form["guided_speaking_deletions"] =
                    RequestBody.create(textMediaType, gson.toJson(grammarResult.deletions))
            } catch (_: Exception) {
            }
            try {
                form["guided_speaking_replaces"] =
                    RequestBody.create(textMediaType, gson.toJson(grammarResult.replaces))
            } catch (_: Exception) {
            }
            try {
                form["guided_speaking_equals"] =
                    RequestBody.create(textMediaType, gson.toJson(grammarResult.equals))
            } catch (_: Exception) {
            }
            try {
                form["guided_speaking_recognized_sentence_list"] =
                    RequestBody.create(
                        textMediaType,
                        gson.toJson(grammarResult.recognizedSentenceList)
                    )
            } catch (_: Exception) {
            }
            try {
                form["guided_speaking_improved_sentence_list"] =
                    RequestBody.create(
                        textMediaType,
                        gson.toJson(grammarResult.improvedSentenceList)
                    )
            } catch (_: Exception) {
            }
        }
        // Phrase id and difficulty go as separate arguments, any media part may be null, and toMap
        // hands the service a read-only copy of the form.
        return try {
            apiService.saveChatPhraseProgress(
                requestParams.phraseId,
                requestParams.chatDifficulty,
                audio,
                video,
                preview,
                intonation,
                form.toMap()
            )
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Free-speaking counterpart of the regular save, with the same empty-path and per-field
     * failure rules but different form keys and no intonation image.
     */
    override suspend fun saveFreeSpeakingProgress(
        requestParams: FreeSpeakingChatProgressRequestParams
    ): FreeSpeakingProgressResponse? {
        var audio: MultipartBody.Part? = null
        if (requestParams.audioPath.isNotEmpty()) {
            val audioFile = File(requestParams.audioPath)
            audio = MultipartBody.Part.createFormData(
                "audio",
                audioFile.name,
                RequestBody.create("audio/*".toMediaTypeOrNull(), audioFile)
            )
        }
        val video: MultipartBody.Part? = if (requestParams.videoPath.isNotEmpty()) {
            val videoFile = File(requestParams.videoPath)
            MultipartBody.Part.createFormData(
                "video",
                videoFile.name,
                RequestBody.create("video/*".toMediaTypeOrNull(), videoFile)
            )
        } else {
            null
        }
        val preview: MultipartBody.Part? = if (requestParams.previewPath.isNotEmpty()) {
            val previewFile = File(requestParams.previewPath)
            MultipartBody.Part.createFormData(
                "preview",
                previewFile.name,
                RequestBody.create("image/*".toMediaTypeOrNull(), previewFile)
            )
        } else {
            null
        }
        val gson = GsonBuilder().serializeNulls().create()
        val textMediaType: MediaType? = "text/plain".toMediaTypeOrNull()
        val form = mutableMapOf<String, RequestBody>()
        // The recognized string is sent under "message" here, while the regular save uses
        // "recognized_string".
        form["message"] = RequestBody.create(textMediaType, requestParams.recognizedString)
        form["quality"] = RequestBody.create(textMediaType, requestParams.quality.toString())
        // These grammar fields carry no prefix, unlike the guided_speaking_ keys used for regular
        // chats.
        requestParams.grammarResult?.let { grammarResult ->
            form["corrected_text"] =
                RequestBody.create(textMediaType, grammarResult.correctedSentence)
            form["similarity"] =
                RequestBody.create(textMediaType, grammarResult.similarity.toString())
            try {
                form["inserts"] = RequestBody.create(textMediaType, gson.toJson(grammarResult.inserts))
            } catch (_: Exception) {
            }
            try {
                form["deletions"] =
                    RequestBody.create(textMediaType, gson.toJson(grammarResult.deletions))
            } catch (_: Exception) {
            }
            try {
                form["replaces"] =
                    RequestBody.create(textMediaType, gson.toJson(grammarResult.replaces))
            } catch (_: Exception) {
            }
            try {
                form["equals"] = RequestBody.create(textMediaType, gson.toJson(grammarResult.equals))
            } catch (_: Exception) {
            }
            try {
                form["recognized_sentence_list"] =
                    RequestBody.create(
                        textMediaType,
                        gson.toJson(grammarResult.recognizedSentenceList)
                    )
            } catch (_: Exception) {
            }
            try {
                form["improved_sentence_list"] =
                    RequestBody.create(
                        textMediaType,
                        gson.toJson(grammarResult.improvedSentenceList)
                    )
            } catch (_: Exception) {
            }
            // Nativeness and the phrase-meaning tasks are serialized to JSON under "nativeness"
            // and "task"; neither is sent for regular chat progress.
            try {
                form["nativeness"] =
                    RequestBody.create(textMediaType, gson.toJson(grammarResult.nativeness))
            } catch (_: Exception) {
            }
            try {
                form["task"] = RequestBody.create(textMediaType, gson.toJson(grammarResult.phraseMeaningTasks))
            } catch (_: Exception) {
            }
        }
        // active_goals is attempted whether or not a grammar result exists, and it is dropped only
        // if serialization throws.
        try {
            form["active_goals"] =
                RequestBody.create(textMediaType, gson.toJson(requestParams.activeGoals))
        } catch (_: Exception) {
        }
        // The request is keyed only by chatId; there is no difficulty argument here.
        return try {
            apiService.saveFreeSpeakingProgress(
                requestParams.chatId,
                audio,
                video,
                preview,
                form.toMap()
            )
        } catch (e: Exception) {
            // Only this method prints the stack trace before returning null; the others fail
            // silently.
            e.printStackTrace()
            null
        }
    }

    /**
     * Free-speaking details are looked up by topic id rather than by a chat id and difficulty
     * pair.
     */
    override suspend fun getFreeSpeakingChatDetails(topicId: Int): FreeSpeakingChatDetails? {
        return try {
            apiService.getFreeSpeakingChatDetails(topicId)
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Deletion is keyed by topic id, and an exception produces null instead of an OkResponse.
     */
    override suspend fun deleteFreeSpeakingChat(topicId: Int): OkResponse? {
        return try {
            apiService.deleteFreeSpeakingChat(topicId)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The translate request object is forwarded unchanged, and the result is the StringResponse or
     * null.
     */
    override suspend fun freeSpeakingTranslate(
        request: FreeSpeakingTranslateRequest
    ): StringResponse? {
        return try {
            apiService.freeSpeakingTranslate(request)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Hint requests follow the same pass-through pattern, giving the StringResponse or null on any
     * exception.
     */
    override suspend fun freeSpeakingHint(
        request: FreeSpeakingHintRequest
    ): StringResponse? {
        return try {
            apiService.freeSpeakingHint(request)
        } catch (e: Exception) {
            null
        }
    }

}
