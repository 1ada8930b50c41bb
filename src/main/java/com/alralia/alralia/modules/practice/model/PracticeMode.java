/*
 * Defines three practice modes, each with a list position, a header string, icons and button
 * backgrounds. getItem and getModeIndex convert between a mode and its position.
 */
package com.alralia.alralia.modules.practice.model;

import com.alralia.alralia.R;

public enum  PracticeMode {
    READ_SPEAK,
    LISTEN_SPEAK,
    HIDDEN_WORDS;

    /**
     * Returns the active button background when current is true, otherwise the plain one.
     */
    public int backgroundResource(boolean current, boolean defaultMode){
        if (current){
            return R.drawable.button_mode_active;
        }
        return R.drawable.button_mode;
    }

    /**
     * Index 0 gives READ_SPEAK and 1 gives LISTEN_SPEAK. Any other value, such as 2, 7 or -1,
     * gives HIDDEN_WORDS.
     */
    public static PracticeMode getItem(int index){
        if (index == 0)
            return READ_SPEAK;
        else if (index == 1)
            return LISTEN_SPEAK;
        return HIDDEN_WORDS;
    }

    /**
     * Inverse of getItem: getItem(getModeIndex()) returns the same mode for each of the three
     * constants.
     */
    public int getModeIndex(){
        switch (this){
            case LISTEN_SPEAK:
                return 1;
            case HIDDEN_WORDS:
                return 2;
            default:
                return 0;
        }
    }

    public int getStringResource(){
        switch (this){
            case LISTEN_SPEAK:
                return R.string.screen_practice_header_mode_listen_and_speak;
            case HIDDEN_WORDS:
                return R.string.screen_practice_header_mode_hidden_words;
            default:
                return R.string.screen_practice_header_mode_read_and_speak;
        }
    }

    /**
     * selected picks the active icon variant.
     */
    public int imageResource(boolean selected) {
        switch (this){
            case LISTEN_SPEAK:
                return selected ? R.drawable.ic_listen_speak_active : R.drawable.ic_listen_speak;
            case HIDDEN_WORDS:
                return selected ? R.drawable.ic_hidden_words_active : R.drawable.ic_hidden_words;
            case READ_SPEAK:
                return selected ? R.drawable.ic_read_speak_active : R.drawable.ic_read_speak;
            default:
                return 0;
        }
    }
}
