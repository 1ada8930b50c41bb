/*
 * Relays the language list and the chosen language from the languages interactor to the screen.
 * Both calls pass isFirstStart through unchanged, and both are dropped without error once the
 * weakly held activity has been collected.
 */
package com.alralia.alralia.modules.languages.presenter;

import com.alralia.alralia.modules.firstlaunch.model.FirstLaunchListItem;
import com.alralia.alralia.modules.languages.activity.LanguagesActivityInput;

import java.lang.ref.WeakReference;
import java.util.List;

public class LanguagesPresenter implements LanguagesPresenterInput {

    private final WeakReference<LanguagesActivityInput> activity;

    public LanguagesPresenter(final WeakReference<LanguagesActivityInput> activity){
        this.activity = activity;
    }

    @Override
    public void presentLanguages(List<FirstLaunchListItem> languagesList, boolean isFirstStart) {
        if(activity.get() == null) {
            return;
        }

        activity.get().displayLanguages(languagesList, isFirstStart);
    }

    @Override
    public void finishActivity(String language, boolean isFirstStart) {
        if(activity.get() == null) {
            return;
        }

        activity.get().finishActivity(language, isFirstStart);
    }
}
