/*
 * Holds one chat-practice goal for display and turns it into a localized sentence. It can be built
 * from a network goal model or rebuilt from a Parcel. writeToParcel and the Parcel constructor
 * must handle the fields in the same order for a round trip to work.
 */
package com.alralia.alralia.modules.chatpractice.model

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.alralia.alralia.R
import com.alralia.alralia.networking.model.chatpractice.FreeSpeakingChatGoal

data class ChatGoalItem(
    val id: Int,
    val goalType: ChatGoalType,
    val text: String,
    val translation: String,
    val count: Int,
    val completed: Boolean,
    val progress: Int,
) : Parcelable {

    /**
     * A missing text or translation becomes an empty string, and a goal type string that parse
     * does not recognize becomes UNDEFINED.
     */
    constructor(model: FreeSpeakingChatGoal) : this(
        id = model.id,
        goalType = ChatGoalType.parse(model.goalType),
        text = model.text ?: "",
        translation = model.translate ?: "",
        count = model.count,
        completed = model.progress.completed,
        progress = model.progress.progress,
    )

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A null type string falls
     * back to UNDEFINED, but valueOf throws on any string that is not an enum name.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        ChatGoalType.valueOf(parcel.readString() ?: ChatGoalType.UNDEFINED.toString()),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.readInt()
    )

    /**
     * Picks a string resource by goal type and fills it with text and a count phrase. The count
     * both selects the plural form and is formatted into it, so count 3 passes the form chosen for
     * 3, already containing 3. USER_PHRASE_MEANING returns the translation itself.
     */
    fun getFormattedText(context: Context): String {
        return when (goalType) {
            ChatGoalType.USER_WORD -> {
                context.getString(R.string.screen_chats_free_speaking_goal_use_the_word, text)
            }

            ChatGoalType.USE_WORD_STARTS_WITH_LETTER -> {
                context.getString(
                    R.string.screen_chats_free_speaking_goal_say_words,
                    context.resources.getQuantityString(R.plurals.common_plural_words, count, count),
                    text
                )
            }

            ChatGoalType.SAY_PHRASE_COUNT -> {
                context.getString(
                    R.string.screen_chats_free_speaking_goal_say_at_least,
                    context.resources.getQuantityString(R.plurals.common_plural_phrases, count, count)
                )
            }

            ChatGoalType.ASK_QUESTION -> {
                context.getString(
                    R.string.screen_chats_free_speaking_goal_ask,
                    context.resources.getQuantityString(R.plurals.common_plural_questions, count, count)
                )
            }

            ChatGoalType.USE_WORD_ENDS_WITH -> {
                context.getString(
                    R.string.screen_chats_free_speaking_goal_word_ending_with,
                    context.resources.getQuantityString(R.plurals.common_plural_words, count, count),
                    text
                )
            }

            ChatGoalType.USER_PHRASE_MEANING -> {
                translation
            }

            ChatGoalType.UNDEFINED -> {
                ""
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        // The enum name is stored so that the Parcel constructor can restore it with valueOf.
        parcel.writeString(goalType.toString())
        parcel.writeString(text)
        parcel.writeString(translation)
        parcel.writeInt(count)
        parcel.writeByte(if (completed) 1 else 0)
        parcel.writeInt(progress)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcelable requires this object so the framework can rebuild items, and arrays of them, from
     * a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<ChatGoalItem> {
        override fun createFromParcel(parcel: Parcel): ChatGoalItem {
            return ChatGoalItem(parcel)
        }

        override fun newArray(size: Int): Array<ChatGoalItem?> {
            return arrayOfNulls(size)
        }
    }
}
