package com.alralia.alralia.modules.favoritesadd.interactor

import com.alralia.alralia.modules.favoriteslist.model.FavoritesItemKind

interface FavoritesAddInteractorInput {
    // Инициализация
    fun initialize()

    // 1. Запрос данных выбранного типа
    fun requestItemsKind(itemsKind: FavoritesItemKind)

    // 2. Установка текущего слова
    fun setCurrentWordIndex(newCurrentWordIndex: Int)

    // 3. Установка текущего слова по нажатию на текст
    fun setCurrentWordByTextClick(newCurrentWordIndex: Int)

    // 4. Озвучка слова, фразы
    fun requestPlay()
    fun requestStop()
    /**
     * Kept apart from requestStop: one reports that speech ended, the other asks for it to end.
     */
    fun requestSpeechFinished()

    // 5. Добавление/Удаление слова/фразы из избранного
    fun requestAdd()
    fun requestRemove()

    // 6. Закрытие экрана
    fun close()
}
