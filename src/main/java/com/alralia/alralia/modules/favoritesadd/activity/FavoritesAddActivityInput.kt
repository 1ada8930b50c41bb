package com.alralia.alralia.modules.favoritesadd.activity

import com.alralia.alralia.modules.favoritesadd.model.FavoritesWordItem
import com.alralia.alralia.modules.favoritesadd.model.SelectableWordItem

/**
 * View contract of the favorites add screen. The interactor side is FavoritesAddInteractorInput.
 */
interface FavoritesAddActivityInput {
    // 1. Отображение состояния загрузки
    fun displayLoaderState(isShow: Boolean)

    // 2. Переключение на экран слов/фразы
    fun displayWordsScreen()
    fun displayPhraseScreen()

    // 3. Отображение списка слов
    fun displayWords(wordItems: List<FavoritesWordItem>, isTranslationModeEnabled: Boolean)

    // 4. Отображение фразы
    fun displayPhraseText(phraseText: String, phraseSelectableWordItems: List<SelectableWordItem>)

    // 4. Отображение кнопок добавления/удаления
    fun displayAddRemoveButtons(isWordSelected: Boolean)

    // 5. Отображение кнопки "play", "stop" для слова
    fun displayPlayButtons()
    fun displayWordStopButton(newCurrentWordIndex: Int)
    fun displayStop()

    // 6. Отображение кнопки "play", "stop" для фразы
    fun displayPhraseStopButton()

    // 7. Отображение карточки слова/фразы
    fun displayWordCard(newCurrentWordIndex: Int, isAdded: Boolean)
    fun displayPhraseCard(
        isAdded: Boolean,
        text: String,
        translation: String,
        isTranslationModeEnabled: Boolean
    )
    /**
     * Word positions are passed as plain Ints. Nothing in this contract states a valid range.
     */
    fun displayWordByIndex(newCurrentWordIndex: Int)

    // 8. Воспроизведение текста
    fun displayPlay(text: String)

    // 9. Закрытие экрана
    fun close()
}
