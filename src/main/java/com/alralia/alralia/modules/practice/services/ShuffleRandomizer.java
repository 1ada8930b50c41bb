/*
 * Chooses practice modes in random order without repeats inside a round. Each of the three modes
 * is drawn once before the pool refills, so every run of three draws starting at a refill covers
 * all of them.
 */
package com.alralia.alralia.modules.practice.services;

import com.alralia.alralia.modules.practice.model.PracticeMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public class ShuffleRandomizer {

    private final List<PracticeMode> modes;
    private final List<PracticeMode> remainingModes = new ArrayList<>();

    public ShuffleRandomizer() {
        modes = Arrays.asList(PracticeMode.READ_SPEAK, PracticeMode.HIDDEN_WORDS, PracticeMode.LISTEN_SPEAK);
        remainingModes.addAll(modes);
    }

    public PracticeMode next() {
        // The pool refills only when it is empty, so the last mode of one round can be the first
        // of the next and appear twice in a row.
        if (remainingModes.isEmpty()) {
            remainingModes.addAll(modes);
        }
        int index = ThreadLocalRandom.current().nextInt(0, remainingModes.size());
        PracticeMode mode = remainingModes.get(index);
        remainingModes.remove(index);
        return mode;
    }
}
