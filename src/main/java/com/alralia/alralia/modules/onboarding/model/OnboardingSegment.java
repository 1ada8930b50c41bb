/*
 * Plain data holder for one timed timeline segment as loaded, with its times as strings;
 * OnboardingSegmentItem copies it and parses those times.
 */
package com.alralia.alralia.modules.onboarding.model;

public class OnboardingSegment {

    public String id;
    public String startTime;
    public String endTime;
    public String subtitlesSource;
    public String subtitlesTarget;
    public String wizardID;
    public String listenAndSpeak;
    public boolean recognition;
    public String hiddenWords;
    public String subtitleAudio;
    public int startMillis;
    public int endMillis;

    public OnboardingSegment() {};
}
