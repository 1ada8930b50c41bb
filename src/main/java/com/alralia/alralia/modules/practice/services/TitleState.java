/*
 * Gives three display states for a subtitle line: hidden, or shown in the PARENT or USER style
 * that UIService applies.
 */
package com.alralia.alralia.modules.practice.services;

public enum TitleState {
    HIDDEN,
    PARENT,
    USER;
}
