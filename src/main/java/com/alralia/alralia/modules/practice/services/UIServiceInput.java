/*
 * Declares the inputs the practice UI receives: a practice state, a mode, a native and remote
 * TitleState pair, and a non-pause flag.
 */
package com.alralia.alralia.modules.practice.services;

import com.alralia.alralia.modules.practice.model.PracticeMode;
import com.alralia.alralia.modules.practice.model.PracticeState;

public interface UIServiceInput {

    void setState(PracticeState practiceState);

    void setMode(PracticeMode practiceMode);

    void setSubtitlesState(TitleState native_title, TitleState remote_title);

    void setNonePauseMode(boolean nonePauseMode);

}
