/*
 * Defines what the languages presenter shows: the language list, and finishing with the chosen
 * language.
 */
package com.alralia.alralia.modules.languages.presenter;

import com.alralia.alralia.modules.firstlaunch.model.FirstLaunchListItem;

import java.util.List;

public interface LanguagesPresenterInput {
    void presentLanguages(List<FirstLaunchListItem> languagesList, boolean isFirstStart);
    void finishActivity(String language, boolean isFirstStart);
}
