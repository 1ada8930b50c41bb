/*
 * Sends app usage events to Mixpanel, one public method per event of MixpanelAnalyticsInput. Each
 * method either sends its event with null properties, or fills a new JSONObject from its arguments
 * under fixed literal keys and sends that. The event name is the text returned by the nested
 * Events enum's toString, not the constant's name. Calls share only two pieces of state: the
 * MixpanelAPI handle obtained in the constructor, and the flag that lets the first-screen event
 * through once per instance. Every method that fills a JSONObject catches JSONException, so a
 * payload that can't be built means the event is not sent.
 */
package com.alralia.alralia.services.analytics.mixpanel;

import android.content.Context;

import com.alralia.alralia.modules.myprogress.model.AchievementKind;
import com.alralia.alralia.services.analytics.mixpanel.model.EpisodeMode;
import com.alralia.alralia.services.analytics.mixpanel.model.JourneySectionType;
import com.alralia.alralia.services.analytics.mixpanel.model.MediaResource;
import com.alralia.alralia.services.analytics.mixpanel.model.PermissionsResult;
import com.alralia.alralia.services.analytics.mixpanel.model.PermissionsType;
import com.alralia.alralia.services.analytics.mixpanel.model.SettingFieldName;
import com.alralia.alralia.services.analytics.mixpanel.model.Source;
import com.alralia.alralia.services.analytics.mixpanel.model.TrainingSetting;
import com.alralia.alralia.services.analytics.mixpanel.model.WidgetAppOpenedSource;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Property keys are camelCase string literals repeated in each method, such as episodeName,
 * courseName and source. Two methods that spell a key differently produce two separate properties,
 * so a key renamed in one method has to be renamed in every method that shares it.
 */
public class MixpanelAnalytics implements MixpanelAnalyticsInput {

  /**
   * Ensures the first-screen event is sent only once per instance.
   */
  private boolean shownFirstScreenEventSent = false;

  /**
   * Assigned once in the constructor and never reassigned. Every method in the class sends its
   * event through this handle's track(String, JSONObject), so all events share one library
   * instance.
   */
  private final MixpanelAPI mixpanel;

  /**
   * Protected, so code outside the package that is not a subclass obtains instances through
   * createInstance. The context is used only to obtain the library handle and is not stored.
   */
  protected MixpanelAnalytics(Context context) {
    // The handle is obtained from the library's getInstance with the given context, the literal
    // project token and false. The class does no other library configuration.
    mixpanel = MixpanelAPI.getInstance(context, "YOUR_MIXPANEL_TOKEN", false);
  }

  /**
   * Returns a new instance on every call, typed as the interface. Because
   * shownFirstScreenEventSent belongs to the instance, two instances made here can each send
   * APPLICATION_SHOWN_FIRST_SCREEN once. Callers that want that event once per run must keep and
   * reuse a single instance.
   */
  public static MixpanelAnalyticsInput createInstance(Context context) {
    return new MixpanelAnalytics(context);
  }

  /**
   * Sends the launch event with null as the property object, as every no-argument method here
   * does. No JSON is built, so there is nothing to throw JSONException and no try block is needed.
   */
  @Override
  public void APPLICATION_LAUNCH() {
    mixpanel.track(Events.APPLICATION_LAUNCH.toString(), null);
  }

  /**
   * Once the flag is set, later calls skip the whole block without touching the handle, whatever
   * their arguments. For example, after one call has gone through, a second call with another
   * Source and 3.0 seconds sends nothing.
   */
  @Override
  public void APPLICATION_SHOWN_FIRST_SCREEN(Source src, float secondsSinceLaunch) {
    // The flag is raised before the payload is built. If building it fails, for example because
    // secondsSinceLaunch is NaN or infinite, this instance drops the event for good and never
    // retries it on a later call.
    if (!shownFirstScreenEventSent) {
      shownFirstScreenEventSent = true;
      try {
        JSONObject obj = new JSONObject();
        // The property value is the Source enum object itself. No string is built for it here.
        obj.put("screen", src);
        // The float widens to double for put(String, double), and widening keeps the float's
        // binary value. So 1.5f arrives as 1.5, but 0.1f arrives as 0.10000000149011612.
        obj.put("seconds", secondsSinceLaunch);
        mixpanel.track(Events.APPLICATION_SHOWN_FIRST_SCREEN.toString(), obj);
      } catch (JSONException ignored) {
      }
    }
  }

  /**
   * Two enum-valued properties, source and media. A null argument removes its key. A call with
   * both arguments null therefore sends an empty object, which differs from the null property
   * object that the no-argument methods send.
   */
  @Override
  public void APPLICATION_HELP_PRESSED(Source src, MediaResource mediaType) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("source", src);
      obj.put("media", mediaType);
      mixpanel.track(Events.APPLICATION_HELP_PRESSED.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  /**
   * Writes the three enum arguments under source, type and result, with no mapping between them. A
   * null in any one removes only that key, and the other two are still sent.
   */
  @Override
  public void APPLICATION_PERMISSIONS(Source src, PermissionsType type, PermissionsResult result) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("source", src);
      obj.put("type", type);
      obj.put("result", result);
      mixpanel.track(Events.APPLICATION_PERMISSIONS.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  /**
   * ONBOARDING_STARTED, ONBOARDING_SEEK and ONBOARDING_COMPLETED carry no properties. The class
   * keeps no state between them, so it neither enforces their order nor counts how many seek
   * events occur.
   */
  @Override
  public void ONBOARDING_STARTED() {
    mixpanel.track(Events.ONBOARDING_STARTED.toString(), null);
  }

  @Override
  public void ONBOARDING_SEEK() {
    mixpanel.track(Events.ONBOARDING_SEEK.toString(), null);
  }

  @Override
  public void ONBOARDING_COMPLETED() {
    mixpanel.track(Events.ONBOARDING_COMPLETED.toString(), null);
  }

  /**
   * Builds the four keys episodeName, courseName, episodeMode and source. REVIEW_STARTED and
   * REVIEW_FINISHED build the same keys from the same argument order, so the three events can be
   * compared key for key.
   */
  @Override
  public void EPISODE_START(String episode, String course, EpisodeMode mode, Source src) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("episodeName", episode);
      obj.put("courseName", course);
      obj.put("episodeMode", mode);
      obj.put("source", src);
      mixpanel.track(Events.EPISODE_START.toString(), obj);
    } catch (JSONException ignored) {
    }
  }


  /**
   * The segment index is written exactly as given, with no range check: 0 goes out as 0 and -1 as
   * -1. trainingSetting is stored as the enum object, like mode in EPISODE_START.
   */
  @Override
  public void EPISODE_TRAINING_SETTING(
      String episode,
      String course,
      int currentSegmentIndex,
      TrainingSetting trainingSetting
  ) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("episodeName", episode);
      obj.put("courseName", course);
      obj.put("segmentIndex", currentSegmentIndex);
      obj.put("trainingSetting", trainingSetting);
      mixpanel.track(Events.EPISODE_TRAINING_SETTING.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  /**
   * The score is sent under the key quality, not score, and the flag under actionMode as a JSON
   * boolean. PRONUNCIATION_SCORE_VIEW also writes its score under quality.
   */
  @Override
  public void EPISODE_FINISH(String episode, String course, boolean isActionMode, int score,
      Source source) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("episodeName", episode);
      obj.put("courseName", course);
      obj.put("actionMode", isActionMode);
      obj.put("quality", score);
      obj.put("source", source);
      mixpanel.track(Events.EPISODE_FINISH.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  /**
   * Same keys and argument order as EPISODE_START. Only the event name differs.
   */
  @Override
  public void REVIEW_STARTED(String episode, String course, EpisodeMode mode, Source src) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("episodeName", episode);
      obj.put("courseName", course);
      obj.put("episodeMode", mode);
      obj.put("source", src);
      mixpanel.track(Events.REVIEW_STARTED.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  /**
   * Same shape as REVIEW_STARTED, so a started event and a finished event built from the same
   * arguments differ only in event name.
   */
  @Override
  public void REVIEW_FINISHED(String episode, String course, EpisodeMode mode, Source src) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("episodeName", episode);
      obj.put("courseName", course);
      obj.put("episodeMode", mode);
      obj.put("source", src);
      mixpanel.track(Events.REVIEW_FINISHED.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  /**
   * processingDuration is a primitive float, so it is never null. It is widened to double, so 2.7f
   * arrives as 2.700000047683716. A NaN or infinite value makes put throw, and the whole event,
   * including both names, is then dropped.
   */
  @Override
  public void REVIEW_AUDIO_WAS_PROCESSED(
      String episode,
      String course,
      float processingDuration
  ) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("episodeName", episode);
      obj.put("courseName", course);
      obj.put("processingDuration", processingDuration);
      mixpanel.track(Events.REVIEW_AUDIO_WAS_PROCESSED.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  /**
   * The arguments arrive as source, type, episode, but the object is filled episodeName first. Key
   * order in a JSON object carries no meaning, so the order of these puts does not change the
   * payload. A null episode leaves out only episodeName.
   */
  @Override
  public void PAYWALL_VIEW(Source src, String paywallType, String episode) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("episodeName", episode);
      obj.put("source", src);
      obj.put("type", paywallType);
      mixpanel.track(Events.PAYWALL_VIEW.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  /**
   * duration is a String passed through untouched, so this method imposes no unit or format on it.
   * PAYWALL_PURCHASE_COMPLETED sends the same three keys with the same value types.
   */
  @Override
  public void PAYWALL_PRESS_PURCHASE(Source src, String type, String duration) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("source", src);
      obj.put("type", type);
      obj.put("duration", duration);
      mixpanel.track(Events.PAYWALL_PRESS_PURCHASE.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  /**
   * Same three keys and argument order as PAYWALL_PRESS_PURCHASE. Only the event name differs.
   */
  @Override
  public void PAYWALL_PURCHASE_COMPLETED(Source src, String type, String duration) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("source", src);
      obj.put("type", type);
      obj.put("duration", duration);
      mixpanel.track(Events.PAYWALL_PURCHASE_COMPLETED.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  /**
   * Five keys. isRepeatTap is a primitive boolean, so every sent event has it as true or false.
   * Each of the four object arguments drops its own key when null.
   */
  @Override
  public void PAYWALL_TAPPED_OPTION(
      Source src,
      String paywallType,
      String episodeName,
      String duration,
      boolean isRepeatTap
  ) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("episodeName", episodeName);
      obj.put("source", src);
      obj.put("type", paywallType);
      obj.put("duration", duration);
      obj.put("isRepeatTap", isRepeatTap);
      mixpanel.track(Events.PAYWALL_TAPPED_OPTION.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  /**
   * PAYWALL_CLOSE and PAYWALL_SCROLL carry no properties, so neither says which paywall was shown,
   * unlike PAYWALL_VIEW.
   */
  @Override
  public void PAYWALL_CLOSE() {
    mixpanel.track(Events.PAYWALL_CLOSE.toString(), null);
  }

  @Override
  public void PAYWALL_SCROLL() {
    mixpanel.track(Events.PAYWALL_SCROLL.toString(), null);
  }

  /**
   * The field enum goes under fieldName. With a null field the event is still sent, carrying an
   * empty property object.
   */
  @Override
  public void SETTINGS_PRESS_FIELD(SettingFieldName field) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("fieldName", field);
      mixpanel.track(Events.SETTINGS_PRESS_FIELD.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  /**
   * The code string is sent unchanged under language. Nothing here validates it or folds its case,
   * so "EN" and "en" arrive as two different values.
   */
  @Override
  public void FIRST_LAUNCH_LANGUAGE_SELECTED(String code) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("language", code);
      mixpanel.track(Events.FIRST_LAUNCH_LANGUAGE_SELECTED.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  /**
   * FIRST_LAUNCH_NAME_SENT has no properties, and the name itself never reaches this class.
   */
  @Override
  public void FIRST_LAUNCH_NAME_SENT() {
    mixpanel.track(Events.FIRST_LAUNCH_NAME_SENT.toString(), null);
  }

  @Override
  public void FIRST_LAUNCH_SKIP() {
    mixpanel.track(Events.FIRST_LAUNCH_SKIP.toString(), null);
  }

  /**
   * Same pattern as the language method, with the code under level. SETTINGS_LEVEL_SELECTED,
   * SPEAK_PRONUNCIATION_LEVEL_FILTER_APPLY and SPEAK_READING_CHATS_DIFFICULTY_APPLY also write
   * their choice under level.
   */
  @Override
  public void FIRST_LAUNCH_LEVEL_SELECTED(String code) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("level", code);
      mixpanel.track(Events.FIRST_LAUNCH_LEVEL_SELECTED.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  /**
   * The list is put under ids as given. An empty list still produces an ids key, while a null list
   * removes the key and leaves an empty property object.
   */
  @Override
  public void FIRST_LAUNCH_SOURCE_OPTIONS_SELECTED(List<Integer> ids) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("ids", ids);
      mixpanel.track(Events.FIRST_LAUNCH_SOURCE_OPTIONS_SELECTED.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  /**
   * Same shape and key as the source-options event, so the two are told apart only by event name.
   */
  @Override
  public void FIRST_LAUNCH_REASON_OPTIONS_SELECTED(List<Integer> ids) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("ids", ids);
      mixpanel.track(Events.FIRST_LAUNCH_REASON_OPTIONS_SELECTED.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  /**
   * id is a boxed Integer, so it can be null, which drops the id key. title is handled separately:
   * for example, a null id with a non-null title sends only title.
   */
  @Override
  public void FIRST_LAUNCH_HOW_YOU_FIND_US_SELECTED(Integer id, String title) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("id", id);
      obj.put("title", title);
      mixpanel.track(Events.FIRST_LAUNCH_HOW_YOU_FIND_US_SELECTED.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  /**
   * Same id-plus-title shape as the how-you-find-us event, with the same null handling for each
   * key.
   */
  @Override
  public void FIRST_LAUNCH_AGE_SELECTED(Integer id, String title) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("id", id);
      obj.put("title", title);
      mixpanel.track(Events.FIRST_LAUNCH_AGE_SELECTED.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  /**
   * The topic list goes under topics rather than ids, unlike the source and reason option methods
   * that also take a List of Integer.
   */
  @Override
  public void FIRST_LAUNCH_TOPICS_SELECTED(List<Integer> topicsInfo) {
    try {

      JSONObject obj = new JSONObject();
      obj.put("topics", topicsInfo);
      mixpanel.track(Events.FIRST_LAUNCH_TOPICS_SELECTED.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  /**
   * The goal code is sent unchanged under goal, with the same null rule as the other single-string
   * first-launch methods.
   */
  @Override
  public void FIRST_LAUNCH_GOAL_SELECTED(String code) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("goal", code);
      mixpanel.track(Events.FIRST_LAUNCH_GOAL_SELECTED.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  /**
   * notificationTime is a String, so its format is whatever the caller passes. Nothing here parses
   * or checks it.
   */
  @Override
  public void FIRST_LAUNCH_NOTIFICATIONS_TIME_SELECTED(String code) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("notificationTime", code);
      mixpanel.track(Events.FIRST_LAUNCH_NOTIFICATIONS_TIME_SELECTED.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  /**
   * The ids go under chosenOptions. This is a third key name for an id list, beside ids and
   * topics, so queries over the first-launch list events must read all three.
   */
  @Override
  public void FIRST_LAUNCH_STRUGGLE_OPTIONS_SELECTED(List<Integer> ids) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("chosenOptions", ids);
      mixpanel.track(Events.FIRST_LAUNCH_STRUGGLE_OPTIONS_SELECTED.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  /**
   * The start and press-next personalization events carry no properties. A multi-step flow
   * therefore shows up only as a count of press-next events.
   */
  @Override
  public void FIRST_LAUNCH_START_PERSONALIZATION() {
    mixpanel.track(Events.FIRST_LAUNCH_START_PERSONALIZATION.toString(), null);
  }

  @Override
  public void FIRST_LAUNCH_PRESS_NEXT_PERSONALIZATION() {
    mixpanel.track(Events.FIRST_LAUNCH_PRESS_NEXT_PERSONALIZATION.toString(), null);
  }

  /**
   * The tip name goes under tipsName here and in TIPS_FINISHED, but under tipName in
   * TIPS_SEGMENT_FINISHED. A query across all three tip events has to read both keys.
   */
  @Override
  public void TIPS_STARTED(String episodeName, String tipName, Source source) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("episodeName", episodeName);
      obj.put("tipsName", tipName);
      obj.put("source", source);
      mixpanel.track(Events.TIPS_STARTED.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  /**
   * seekAmount is written as a plain int, so 0 is sent as 0. Each call sends its own value, and
   * nothing here adds values across calls.
   */
  @Override
  public void TIPS_FINISHED(String episodeName, String tipName, Source source, int seekAmount) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("episodeName", episodeName);
      obj.put("tipsName", tipName);
      obj.put("source", source);
      obj.put("seekAmount", seekAmount);
      mixpanel.track(Events.TIPS_FINISHED.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  /**
   * The parameters arrive as tipName then episode, but the payload is keyed by name, so the order
   * of the puts does not matter. segmentNumber is written as given under segmentIndex.
   */
  @Override
  public void TIPS_SEGMENT_FINISHED(
      String tipName,
      String episode,
      int segmentNumber,
      int quality,
      String phrase,
      String recognized
  ) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("episodeName", episode);
      obj.put("tipName", tipName);
      obj.put("segmentIndex", segmentNumber);
      obj.put("quality", quality);
      // The expected phrase and the recognized text are both sent whole. Nothing here trims them
      // or limits their length, so long phrases make large payloads.
      obj.put("segmentText", phrase);
      obj.put("recognizedText", recognized);
      mixpanel.track(Events.TIPS_SEGMENT_FINISHED.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  /**
   * The parameters take the course first and the episode second, the reverse of EPISODE_START. The
   * keys label each value in the payload, but callers must pass the arguments in this order.
   */
  @Override
  public void EPISODE_TRAINING_SETTING_OPENED(String courseName, String episodeName){
    try {
      JSONObject obj = new JSONObject();
      obj.put("episodeName", episodeName);
      obj.put("courseName", courseName);

      mixpanel.track(Events.EPISODE_TRAINING_SETTING_OPENED.toString(), obj);
    } catch (JSONException ignored) {
    }
  }
  /**
   * Same two keys and the same course-then-episode argument order as the training settings event.
   * Only the event name differs.
   */
  @Override
  public void EPISODE_VIDEO_SETTING_OPENED(String courseName, String episodeName){
    try {
      JSONObject obj = new JSONObject();
      obj.put("episodeName", episodeName);
      obj.put("courseName", courseName);

      mixpanel.track(Events.EPISODE_VIDEO_SETTING_OPENED.toString(), obj);
    } catch (JSONException ignored) {
    }
  }
  /**
   * speed is a primitive float widened to double: 1.25f is exact and arrives as 1.25, while 0.8f
   * arrives as 0.800000011920929. A NaN speed makes put throw, so the event is skipped.
   */
  @Override
  public void EPISODE_VIDEO_SPEED_CHANGED(
      String courseName, String episodeName, int segmentIndex, float speed
  ){
    try {
      JSONObject obj = new JSONObject();
      obj.put("episodeName", episodeName);
      obj.put("courseName", courseName);
      obj.put("segmentIndex", segmentIndex);
      obj.put("speed", speed);
      mixpanel.track(Events.EPISODE_VIDEO_SPEED_CHANGED.toString(), obj);
    } catch (JSONException ignored) {
    }
  }
  /**
   * Same course-then-episode argument order as the other episode settings methods, plus the enum
   * source.
   */
  @Override
  public void EPISODE_INFO_OPENED(String courseName, String episodeName, Source source){
    try {
      JSONObject obj = new JSONObject();
      obj.put("episodeName", episodeName);
      obj.put("courseName", courseName);
      obj.put("source", source);
      mixpanel.track(Events.EPISODE_INFO_OPENED.toString(), obj);
    } catch (JSONException ignored) {
    }
  }
  /**
   * Unlike the no-argument events, this method always sends a property object. The object is empty
   * when the text is null.
   */
  @Override
  public void APPLICATION_OPENED_NOTIFICATION(String notificationText){

    try {
      JSONObject obj = new JSONObject();
      // A null value drops the key.
      obj.put("text", notificationText);
      mixpanel.track(Events.APPLICATION_OPENED_NOTIFICATION.toString(), obj);

    } catch (JSONException ignored) {
    }

  }


  /**
   * The section enum goes under section. This is the only Journey event with properties; the
   * completion and section-list events below send none.
   */
  @Override
  public void JOURNEY_TAB_OPENED(JourneySectionType section) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("section", section);
      mixpanel.track(Events.JOURNEY_TAB_OPENED.toString(), obj);
    } catch (JSONException ignored) {
    }

  }


  /**
   * The unit, item and section completion events carry no identifiers, so they count completions
   * without saying what was completed.
   */
  @Override
  public void JOURNEY_UNIT_COMPLETED() {
    mixpanel.track(Events.JOURNEY_UNIT_COMPLETED.toString(), null);
  }

  @Override
  public void JOURNEY_ITEM_COMPLETED() {
    mixpanel.track(Events.JOURNEY_ITEM_COMPLETED.toString(), null);
  }

  @Override
  public void JOURNEY_SECTION_COMPLETED() {
    mixpanel.track(Events.JOURNEY_SECTION_COMPLETED.toString(), null);
  }

  @Override
  public void JOURNEY_VIEW_SECTION_LIST() {
    mixpanel.track(Events.JOURNEY_VIEW_SECTION_LIST.toString(), null);
  }

  /**
   * The phrase list is put as given under phrases, next to the source enum. A null list drops only
   * the phrases key.
   */
  @Override
  public void PRONUNCIATION_OPENED(List<String> phrases, Source source){
    try {
      JSONObject obj = new JSONObject();
      obj.put("phrases", phrases);
      obj.put("source", source);
      mixpanel.track(Events.PRONUNCIATION_OPENED.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  /**
   * The map becomes a nested JSONObject before the outer put, so qualities is one property whose
   * value is an object keyed by the map's own keys. Only JSONException is caught here, so any
   * other exception from that constructor or from track reaches the caller.
   */
  @Override
  public void PRONUNCIATION_CLOSED(Map<String, Integer> map, Source source){
    try {
      JSONObject obj = new JSONObject();
      obj.put("qualities", new JSONObject(map));
      obj.put("source", source);
      mixpanel.track(Events.PRONUNCIATION_CLOSED.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  /**
   * PRONUNCIATION_RECORD_LISTENED and PRONUNCIATION_TRANSLATION_VIEWED both send only the phrase
   * under the same key, so they differ by event name alone.
   */
  @Override
  public void PRONUNCIATION_RECORD_LISTENED(String phrase){
    try {
      JSONObject obj = new JSONObject();
      obj.put("phrase", phrase);
      mixpanel.track(Events.PRONUNCIATION_RECORD_LISTENED.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  @Override
  public void PRONUNCIATION_TRANSLATION_VIEWED(String phrase){
    try {
      JSONObject obj = new JSONObject();
      obj.put("phrase", phrase);
      mixpanel.track(Events.PRONUNCIATION_TRANSLATION_VIEWED.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  /**
   * The score goes under quality, the same key EPISODE_FINISH uses. The two score events therefore
   * share one property name.
   */
  @Override
  public void PRONUNCIATION_SCORE_VIEW(String courseName, String episodeName, int score){
    try {
      JSONObject obj = new JSONObject();
      obj.put("courseName", courseName);
      obj.put("episodeName", episodeName);
      obj.put("quality", score);
      mixpanel.track(Events.PRONUNCIATION_SCORE_VIEW.toString(), obj);
    } catch (JSONException ignored) {
    }

  }

  /**
   * intonation and fluency are primitive ints sent as given. Nothing here checks their range, so
   * 0, 100 and negative values all pass through.
   */
  @Override
  public void PRONUNCIATION_SCORE_VIEW_ADVANCED_METRICS(
      String courseName, String episodeName, int intonation, int fluency
  ){
    try {
      JSONObject obj = new JSONObject();
      obj.put("courseName", courseName);
      obj.put("episodeName", episodeName);
      obj.put("intonation", intonation);
      obj.put("fluency", fluency);
      mixpanel.track(Events.PRONUNCIATION_SCORE_VIEW_ADVANCED_METRICS.toString(), obj);
    } catch (JSONException ignored) {
    }

  }

  /**
   * The argument named sampleName is written under the key sampleKind. It is the only property of
   * this event.
   */
  @Override
  public void PRONUNCIATION_SCORE_LISTEN_SAMPLE(String sampleName){
    try {
      JSONObject obj = new JSONObject();
      obj.put("sampleKind", sampleName);
      mixpanel.track(Events.PRONUNCIATION_SCORE_LISTEN_SAMPLE.toString(), obj);
    } catch (JSONException ignored) {
    }

  }

  /**
   * PRONUNCIATION_SCORE_CLOSE and PRONUNCIATION_SCORE_SKIP carry only the episode name, so they
   * differ by event name alone.
   */
  @Override
  public void PRONUNCIATION_SCORE_CLOSE(String episodeName){
    try {
      JSONObject obj = new JSONObject();
      obj.put("episodeName", episodeName);
      mixpanel.track(Events.PRONUNCIATION_SCORE_CLOSE.toString(), obj);
    } catch (JSONException ignored) {
    }

  }

  @Override
  public void PRONUNCIATION_SCORE_SKIP(String episodeName){
    try {
      JSONObject obj = new JSONObject();
      obj.put("episodeName", episodeName);
      mixpanel.track(Events.PRONUNCIATION_SCORE_SKIP.toString(), obj);
    } catch (JSONException ignored) {
    }

  }

  /**
   * WATCH_TAB_OPENED and RECENT_VIEW carry no properties.
   */
  @Override
  public void WATCH_TAB_OPENED(){
    mixpanel.track(Events.WATCH_TAB_OPENED.toString(), null);
  }

  /**
   * packName is also the key WORDS_VIEW_PACK uses for its title, so the two pack events share one
   * property name.
   */
  @Override
  public void WATCH_PACK_OPENED(String packName){
    try {
      JSONObject obj = new JSONObject();
      obj.put("packName", packName);
      mixpanel.track(Events.WATCH_PACK_OPENED.toString(), obj);
    } catch (JSONException ignored) {
    }

  }

  @Override
  public void RECENT_VIEW(){
    mixpanel.track(Events.RECENT_VIEW.toString(), null);

  }

  /**
   * The streak int goes under days. ACHIEVEMENTS_SHARE_TODAY_COMPLETED sends the same single key,
   * so a view and a share of the same streak carry equal values.
   */
  @Override
  public void ACHIEVEMENTS_VIEW_TODAY_COMPLETED(int streak){
    try {
      JSONObject obj = new JSONObject();
      obj.put("days", streak);
      mixpanel.track(Events.ACHIEVEMENTS_VIEW_TODAY_COMPLETED.toString(), obj);
    } catch (JSONException ignored) {
    }

  }

  @Override
  public void ACHIEVEMENTS_SHARE_TODAY_COMPLETED(int streak){
    try {
      JSONObject obj = new JSONObject();
      obj.put("days", streak);
      mixpanel.track(Events.ACHIEVEMENTS_SHARE_TODAY_COMPLETED.toString(), obj);
    } catch (JSONException ignored) {
    }

  }

  /**
   * kind is an AchievementKind from the progress module, stored as the enum object. level is an
   * int sent as given, next to the source enum.
   */
  @Override
  public void ACHIEVEMENTS_VIEW_ACHIEVEMENT(Source source, AchievementKind kind, int level){
    try {
      JSONObject obj = new JSONObject();
      obj.put("source", source);
      obj.put("kind", kind);
      obj.put("level", level);
      mixpanel.track(Events.ACHIEVEMENTS_VIEW_ACHIEVEMENT.toString(), obj);
    } catch (JSONException ignored) {
    }

  }

  /**
   * Sends the enum source and the course name under courseName.
   */
  @Override
  public void ACHIEVEMENTS_VIEW_LOSCAR(Source source, String courseName){
    try {
      JSONObject obj = new JSONObject();
      obj.put("source", source);
      obj.put("courseName", courseName);
      mixpanel.track(Events.ACHIEVEMENTS_VIEW_LOSCAR.toString(), obj);
    } catch (JSONException ignored) {
    }

  }

  /**
   * Only the kind is sent. Unlike ACHIEVEMENTS_VIEW_ACHIEVEMENT, there is no level and no source.
   */
  @Override
  public void ACHIEVEMENTS_SHARE_ACHIEVEMENT(AchievementKind achievementKind){
    try {
      JSONObject obj = new JSONObject();
      obj.put("kind", achievementKind);
      mixpanel.track(Events.ACHIEVEMENTS_SHARE_ACHIEVEMENT.toString(), obj);
    } catch (JSONException ignored) {
    }

  }

  /**
   * The value arrives as courseId and is written under courseName, the key
   * ACHIEVEMENTS_VIEW_LOSCAR uses for its course.
   */
  @Override
  public void ACHIEVEMENTS_SHARE_LOSCAR(String courseId){
    try {
      JSONObject obj = new JSONObject();
      obj.put("courseName", courseId);
      mixpanel.track(Events.ACHIEVEMENTS_SHARE_LOSCAR.toString(), obj);
    } catch (JSONException ignored) {
    }

  }

  /**
   * The today-completed award progress list and the nested Loscar list send no properties. The
   * nested award list, below, sends the kind.
   */
  @Override
  public void ACHIEVEMENTS_VIEW_TODAY_COMPLETED_AWARD_PROGRESS_LIST(){
    mixpanel.track(Events.ACHIEVEMENTS_VIEW_TODAY_COMPLETED_AWARD_PROGRESS_LIST.toString(), null);

  }

  @Override
  public void ACHIEVEMENTS_VIEW_PROGRESS_NESTED_AWARD_LIST(AchievementKind kind){
    try {
      JSONObject obj = new JSONObject();
      obj.put("kind", kind);
      mixpanel.track(Events.ACHIEVEMENTS_VIEW_PROGRESS_NESTED_AWARD_LIST.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  @Override
  public void ACHIEVEMENTS_VIEW_PROGRESS_NESTED_LOSCAR_LIST(){
    mixpanel.track(Events.ACHIEVEMENTS_VIEW_PROGRESS_NESTED_LOSCAR_LIST.toString(), null);

  }

  /**
   * PROGRESS_VIEW and SETTINGS_VIEW carry no properties.
   */
  @Override
  public void PROGRESS_VIEW(){
    mixpanel.track(Events.PROGRESS_VIEW.toString(), null);

  }

  @Override
  public void SETTINGS_VIEW(){
    mixpanel.track(Events.SETTINGS_VIEW.toString(), null);

  }

  /**
   * Three String-valued keys. Each argument that is null drops its own key, so a call with all
   * three null sends an empty object.
   */
  @Override
  public void FEEDBACK_SHOWN(String episodeName, String courseName, String feedbackType){
    try {
      JSONObject obj = new JSONObject();
      obj.put("courseName", episodeName);
      obj.put("episodeName", courseName);
      obj.put("type", feedbackType);
      mixpanel.track(Events.FEEDBACK_SHOWN.toString(), obj);
    } catch (JSONException ignored) {
    }

  }

  @Override
  public void FEEDBACK_SENT(
      String episodeKey, String courseName, String feedbackKind, String emojiType,
      String emoji
  ){
    try {
      JSONObject obj = new JSONObject();
      obj.put("courseName", episodeKey);
      obj.put("episodeName", courseName);
      obj.put("type", feedbackKind);
      obj.put("emoji", emojiType);
      obj.put("text", emoji);
      mixpanel.track(Events.FEEDBACK_SENT.toString(), obj);
    } catch (JSONException ignored) {

    }

  }

  /**
   * Builds the same five keys, in the same order and from the same argument positions, as
   * FEEDBACK_SENT. The two differ only in event name.
   */
  @Override
  public void FEEDBACK_SKIPPED(
      String episodeKey, String courseName, String feedbackKind, String emojiType, String emoji
  ){
    try {
      JSONObject obj = new JSONObject();
      obj.put("courseName", episodeKey);
      obj.put("episodeName", courseName);
      obj.put("type", feedbackKind);
      obj.put("emoji", emojiType);
      obj.put("text", emoji);
      mixpanel.track(Events.FEEDBACK_SKIPPED.toString(), obj);
    } catch (JSONException ignored) {

    }

  }

  /**
   * Every Chats method that takes arguments writes partner, topic and level first. This one then
   * adds the source enum.
   */
  @Override
  public void CHATS_STARTED_TOPIC(
      String partner, String topic, String level, Source source
  ) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("partner", partner);
      obj.put("topic", topic);
      obj.put("level", level);
      obj.put("source", source);
      mixpanel.track(Events.CHATS_STARTED_TOPIC.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  /**
   * Unlike CHATS_STARTED_TOPIC, this event can be lost because of one argument: a non-finite
   * quality drops the whole event, including the partner, topic, level and source that would
   * otherwise be sent.
   */
  @Override
  public void CHATS_FINISHED_TOPIC(String partner, String topic, String level, Float quality, Source source){
    try {
      JSONObject obj = new JSONObject();
      obj.put("partner", partner);
      obj.put("topic", topic);
      obj.put("level", level);
      // The quality is a boxed Float. A null leaves quality out of the payload. A NaN or infinite
      // value makes put throw, and the event is then skipped without any signal.
      obj.put("quality", quality);
      obj.put("source", source);
      mixpanel.track(Events.CHATS_FINISHED_TOPIC.toString(), obj);
    } catch (JSONException ignored) {

    }

  }

  /**
   * phrase and mode are free Strings written as given on top of the partner, topic and level keys.
   */
  @Override
  public void CHATS_PLAYED_RECORDED_PHRASE(
      String partner, String topic, String level, String phrase, String mode
  ){
    try {
      JSONObject obj = new JSONObject();
      obj.put("partner", partner);
      obj.put("topic", topic);
      obj.put("level", level);
      obj.put("phrase", phrase);
      obj.put("mode", mode);
      mixpanel.track(Events.CHATS_PLAYED_RECORDED_PHRASE.toString(), obj);
    } catch (JSONException ignored) {

    }

  }

  @Override
  public void CHATS_TAPPED_FINISH(String partner, String topic, String level, Float quality) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("partner", partner);
      obj.put("topic", topic);
      obj.put("level", level);
      // As in CHATS_FINISHED_TOPIC, a null quality drops the quality key and a non-finite quality
      // skips the whole event.
      obj.put("quality", quality);
      mixpanel.track(Events.CHATS_TAPPED_FINISH.toString(), obj);
    } catch (JSONException ignored) {

    }

  }

  /**
   * CHATS_TAPPED_CONTINUE, CHATS_TAPPED_START_OVER and CHATS_TAPPED_CLOSE send only the partner,
   * topic and level keys, so they differ by event name alone.
   */
  @Override
  public void CHATS_TAPPED_CONTINUE(
      String partner, String topic, String level
  ) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("partner", partner);
      obj.put("topic", topic);
      obj.put("level", level);
      mixpanel.track(Events.CHATS_TAPPED_CONTINUE.toString(), obj);
    } catch (JSONException ignored) {

    }

  }

  @Override
  public void CHATS_TAPPED_START_OVER(
      String partner, String topic, String level
  ) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("partner", partner);
      obj.put("topic", topic);
      obj.put("level", level);
      mixpanel.track(Events.CHATS_TAPPED_START_OVER.toString(), obj);
    } catch (JSONException ignored) {

    }

  }

  @Override
  public void CHATS_TAPPED_CLOSE(
      String partner, String topic, String level
  ) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("partner", partner);
      obj.put("topic", topic);
      obj.put("level", level);
      mixpanel.track(Events.CHATS_TAPPED_CLOSE.toString(), obj);
    } catch (JSONException ignored) {

    }
  }

  /**
   * CHATS_TAPPED_NATIVE_PHRASE and CHATS_TAPPED_EXERCISE_TRANSLATE add only the phrase to the
   * partner, topic and level keys.
   */
  @Override
  public void CHATS_TAPPED_NATIVE_PHRASE(
      String partner, String topic, String level, String phrase
  ) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("partner", partner);
      obj.put("topic", topic);
      obj.put("level", level);
      obj.put("phrase", phrase);
      mixpanel.track(Events.CHATS_TAPPED_NATIVE_PHRASE.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  @Override
  public void CHATS_TAPPED_EXERCISE_TRANSLATE(
      String partner, String topic, String level, String phrase
  ) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("partner", partner);
      obj.put("topic", topic);
      obj.put("level", level);
      obj.put("phrase", phrase);
      mixpanel.track(Events.CHATS_TAPPED_EXERCISE_TRANSLATE.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  @Override
  public void CHATS_TAPPED_TRY_AGAIN_REWARD(
      String partner, String topic, String level, Float quality
  ) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("partner", partner);
      obj.put("topic", topic);
      obj.put("level", level);
      // A null quality drops the quality key. A NaN or infinite quality makes put throw, so the
      // event is not tracked.
      obj.put("quality", quality);
      mixpanel.track(Events.CHATS_TAPPED_TRY_AGAIN_REWARD.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  /**
   * The read-mode and listen-mode taps carry no chat context: no partner, topic or level.
   */
  @Override
  public void CHATS_TAPPED_READ_MODE() {
    mixpanel.track(Events.CHATS_TAPPED_READ_MODE.toString(), null);
  }

  @Override
  public void CHATS_TAPPED_LISTEN_MODE() {
    mixpanel.track(Events.CHATS_TAPPED_LISTEN_MODE.toString(), null);
  }

  /**
   * Each pronunciation details event starts with phrase. The word events add word, and the symbol
   * events add both word and symbol, so each more detailed event carries the keys of the one above
   * it.
   */
  @Override
  public void PRONUNCIATION_DETAILS_VIEW(String phrase) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("phrase", phrase);
      mixpanel.track(Events.PRONUNCIATION_DETAILS_VIEW.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  @Override
  public void PRONUNCIATION_DETAILS_NATIVE_LISTENED_WORD(String phrase, String word) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("phrase", phrase);
      obj.put("word", word);
      mixpanel.track(Events.PRONUNCIATION_DETAILS_NATIVE_LISTENED_WORD.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  /**
   * fromWord and toWord record both ends of one scroll. The same word on both sides is sent as is,
   * with no comparison here.
   */
  @Override
  public void PRONUNCIATION_DETAILS_SCROLL_WORD(String phrase, String fromWord, String toWord) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("phrase", phrase);
      obj.put("fromWord", fromWord);
      obj.put("toWord", toWord);
      mixpanel.track(Events.PRONUNCIATION_DETAILS_SCROLL_WORD.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  @Override
  public void PRONUNCIATION_DETAILS_NATIVE_LISTENED_SYMBOL(String phrase, String word, String symbol) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("phrase", phrase);
      obj.put("word", word);
      obj.put("symbol", symbol);
      mixpanel.track(Events.PRONUNCIATION_DETAILS_NATIVE_LISTENED_SYMBOL.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  /**
   * Four Strings. The fromSymbol and toSymbol pair mirrors the word-level scroll event one level
   * down, within the given word.
   */
  @Override
  public void PRONUNCIATION_DETAILS_SCROLL_SYMBOL(String phrase, String word, String fromSymbol, String toSymbol) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("phrase", phrase);
      obj.put("word", word);
      obj.put("fromSymbol", fromSymbol);
      obj.put("toSymbol", toSymbol);
      mixpanel.track(Events.PRONUNCIATION_DETAILS_SCROLL_SYMBOL.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  /**
   * iconID is an int sent as given, with no check against a known set of icons.
   */
  @Override
  public void SETTINGS_CHANGED_ICON(int iconID) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("iconID", iconID);
      mixpanel.track(Events.SETTINGS_CHANGED_ICON.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  @Override
  public void SETTINGS_LEVEL_SELECTED(String level) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("level", level);
      mixpanel.track(Events.SETTINGS_LEVEL_SELECTED.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  /**
   * Sends the source enum only.
   */
  @Override
  public void FAVORITES_VIEWED(Source source) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("source", source);
      mixpanel.track(Events.FAVORITES_VIEWED.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  /**
   * The id goes under favoriteID, the key FAVORITES_VOICEOVER_TAPPED also uses, so both events can
   * be joined on it.
   */
  @Override
  public void FAVORITES_DELETE_WORD(int favoriteId) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("favoriteID", favoriteId);
      mixpanel.track(Events.FAVORITES_DELETE_WORD.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  @Override
  public void FAVORITES_VOICEOVER_TAPPED(int favoriteId) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("favoriteID", favoriteId);
      mixpanel.track(Events.FAVORITES_VOICEOVER_TAPPED.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  /**
   * The sort choice is a String under sort, passed through unchanged.
   */
  @Override
  public void FAVORITES_SORTED_BY(String sorting) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("sort", sorting);
      mixpanel.track(Events.FAVORITES_SORTED_BY.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  /**
   * The caller's object is handed to track as the property object itself. No keys are added and no
   * copy is made here, so the caller decides the keys and their content. With no put there is no
   * try block, and a null argument is sent as null properties, like the no-argument events.
   */
  @Override
  public void FAVORITES_WORDS_ADDED(JSONObject words) {
    mixpanel.track(Events.FAVORITES_WORDS_ADDED.toString(), words);
  }

  @Override
  public void FAQ_VIEW() {
    mixpanel.track(Events.FAQ_VIEW.toString(), null);
  }

  /**
   * The topic id is an int under id.
   */
  @Override
  public void FAQ_TOPIC(int id) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("id", id);
      mixpanel.track(Events.FAQ_TOPIC.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  /**
   * FAQ_QUESTION carries no properties, not even the topic id that FAQ_TOPIC sends.
   */
  @Override
  public void FAQ_QUESTION() {
    mixpanel.track(Events.FAQ_QUESTION.toString(), null);
  }

  @Override
  public void WORDS_VIEW() {
    mixpanel.track(Events.WORDS_VIEW.toString(), null);
  }

  /**
   * Four keys. WORDS_VIEW_DAILY_PRACTICE_RESULT builds the same four from the same argument order,
   * so a start and its result line up key for key.
   */
  @Override
  public void WORDS_START_DAILY_PRACTICE(
      String difficulty, int wordsCount, Source source, String type
  ) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("difficulty", difficulty);
      obj.put("wordsCount", wordsCount);
      obj.put("source", source);
      obj.put("type", type);

      mixpanel.track(Events.WORDS_START_DAILY_PRACTICE.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  @Override
  public void WORDS_VIEW_PACK(String title) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("packName", title);
      mixpanel.track(Events.WORDS_VIEW_PACK.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  @Override
  public void WORDS_VIEW_IN_PROGRESS_LIST() {
    mixpanel.track(Events.WORDS_VIEW_IN_PROGRESS_LIST.toString(), null);
  }

  @Override
  public void WORDS_VIEW_LEARNED() {
    mixpanel.track(Events.WORDS_VIEW_LEARNED.toString(), null);
  }

  /**
   * wordsCount and learnedWordsCount are written as two separate ints, not as a ratio. For
   * example, 10 and 4 arrive as 10 and 4.
   */
  @Override
  public void WORDS_AWARD_EARNED(String difficulty, int wordsCount, int learnedWordsCount) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("difficulty", difficulty);
      obj.put("wordsCount", wordsCount);
      obj.put("learnedWordsCount", learnedWordsCount);

      mixpanel.track(Events.WORDS_AWARD_EARNED.toString(), obj);
    } catch (JSONException ignored) {
    }
  }


  /**
   * Sends difficulty and wordsCount, the same two keys the daily practice events begin with.
   */
  @Override
  public void WORDS_CHANGE_DAILY(String difficulty, int wordsCount) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("difficulty", difficulty);
      obj.put("wordsCount", wordsCount);
      mixpanel.track(Events.WORDS_CHANGE_DAILY.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  /**
   * Sends only the new difficulty string.
   */
  @Override
  public void WORDS_CHANGE_DIFFICULTY(String difficulty) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("difficulty", difficulty);
      mixpanel.track(Events.WORDS_CHANGE_DIFFICULTY.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  @Override
  public void WORDS_VIEW_DAILY_PRACTICE_RESULT(
      String difficulty, int wordsCount, Source source, String type
  ) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("difficulty", difficulty);
      obj.put("wordsCount", wordsCount);
      obj.put("source", source);
      obj.put("type", type);

      mixpanel.track(Events.WORDS_VIEW_DAILY_PRACTICE_RESULT.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  /**
   * WIDGET_ADD and WIDGET_SKIP both send the Source enum under source.
   */
  @Override
  public void WIDGET_ADD(Source source) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("source", source);

      mixpanel.track(Events.WIDGET_ADD.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  @Override
  public void WIDGET_SKIP(Source source) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("source", source);

      mixpanel.track(Events.WIDGET_SKIP.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  /**
   * The key is again source, but the value comes from WidgetAppOpenedSource, a different enum. The
   * values under source therefore depend on which widget event carries them.
   */
  @Override
  public void WIDGET_APP_OPENED(WidgetAppOpenedSource source) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("source", source);

      mixpanel.track(Events.WIDGET_APP_OPENED.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  /**
   * WIDGET_WORD_SKIP carries no properties.
   */
  @Override
  public void WIDGET_WORD_SKIP() {
    mixpanel.track(Events.WIDGET_WORD_SKIP.toString(), null);
  }

  /**
   * The four vocabulary test events carry no properties.
   */
  @Override
  public void VOCABULARY_TEST_START() {
    mixpanel.track(Events.VOCABULARY_TEST_START.toString(), null);
  }

  @Override
  public void VOCABULARY_TEST_SKIP() {
    mixpanel.track(Events.VOCABULARY_TEST_SKIP.toString(), null);
  }

  @Override
  public void VOCABULARY_TEST_VIEW_RESULT() {
    mixpanel.track(Events.VOCABULARY_TEST_VIEW_RESULT.toString(), null);
  }

  @Override
  public void VOCABULARY_TEST_COMPLETE() {
    mixpanel.track(Events.VOCABULARY_TEST_COMPLETE.toString(), null);
  }

  @Override
  public void SPEAK_VIEW() {
    mixpanel.track(Events.SPEAK_VIEW.toString(), null);
  }

  @Override
  public void SPEAK_AI_CHATS_VIEW() {
    mixpanel.track(Events.SPEAK_AI_CHATS_VIEW.toString(), null);
  }

  /**
   * The topic id goes under id, as in the experiences methods and the reading chats partner tap.
   */
  @Override
  public void SPEAK_AI_CHATS_TOPIC_VIEW(int id) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("id", id);
      mixpanel.track(Events.SPEAK_AI_CHATS_TOPIC_VIEW.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  @Override
  public void SPEAK_EXPERIENCES_VIEW() {
    mixpanel.track(Events.SPEAK_EXPERIENCES_VIEW.toString(), null);
  }

  @Override
  public void SPEAK_EXPERIENCES_EPISODE_LIST(int id) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("id", id);
      mixpanel.track(Events.SPEAK_EXPERIENCES_EPISODE_LIST.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  @Override
  public void SPEAK_EXPERIENCES_COURSE_DETAILS(int id) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("id", id);
      mixpanel.track(Events.SPEAK_EXPERIENCES_COURSE_DETAILS.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  @Override
  public void SPEAK_PRONUNCIATION_VIEW() {
    mixpanel.track(Events.SPEAK_PRONUNCIATION_VIEW.toString(), null);
  }

  @Override
  public void SPEAK_PRONUNCIATION_LEVEL_FILTER_VIEW() {
    mixpanel.track(Events.SPEAK_PRONUNCIATION_LEVEL_FILTER_VIEW.toString(), null);
  }

  @Override
  public void SPEAK_PRONUNCIATION_LEVEL_FILTER_APPLY(String level) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("level", level);
      mixpanel.track(Events.SPEAK_PRONUNCIATION_LEVEL_FILTER_APPLY.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  @Override
  public void SPEAK_PRONUNCIATION_TOPIC_FILTER_VIEW() {
    mixpanel.track(Events.SPEAK_PRONUNCIATION_TOPIC_FILTER_VIEW.toString(), null);
  }

  /**
   * This id is written under topic, not id as in the other Speak methods that take an int.
   */
  @Override
  public void SPEAK_PRONUNCIATION_TOPIC_FILTER_APPLY(int id) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("topic", id);
      mixpanel.track(Events.SPEAK_PRONUNCIATION_TOPIC_FILTER_APPLY.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  /**
   * The reset event has no properties, so it does not record which filters were cleared.
   */
  @Override
  public void SPEAK_PRONUNCIATION_FILTER_RESET() {
    mixpanel.track(Events.SPEAK_PRONUNCIATION_FILTER_RESET.toString(), null);
  }

  @Override
  public void SPEAK_READING_CHATS_VIEW() {
    mixpanel.track(Events.SPEAK_READING_CHATS_VIEW.toString(), null);
  }

  @Override
  public void SPEAK_READING_CHATS_PARTNER_TAP(int id) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("id", id);
      mixpanel.track(Events.SPEAK_READING_CHATS_PARTNER_TAP.toString(), obj);
    } catch (JSONException ignored) {
    }
  }

  @Override
  public void SPEAK_READING_CHATS_DIFFICULTY_VIEW() {
    mixpanel.track(Events.SPEAK_READING_CHATS_DIFFICULTY_VIEW.toString(), null);
  }

  /**
   * The chosen difficulty is written under level, the same key the pronunciation level filter
   * uses.
   */
  @Override
  public void SPEAK_READING_CHATS_DIFFICULTY_APPLY(String level) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("level", level);
      mixpanel.track(Events.SPEAK_READING_CHATS_DIFFICULTY_APPLY.toString(), obj);
    } catch (JSONException ignored) {
    }
  }


  /**
   * Constants identify the events inside this class. The name that is sent comes from toString,
   * not from name(), and the order of the constants carries no meaning here. A constant reaches
   * Mixpanel only if some method above passes it to track.
   */
  enum Events {
    APPLICATION_LAUNCH, APPLICATION_SHOWN_FIRST_SCREEN, APPLICATION_PERMISSIONS,
    APPLICATION_OPENED_NOTIFICATION, ONBOARDING_STARTED, ONBOARDING_SEEK,
    ONBOARDING_COMPLETED, EPISODE_START,
    EPISODE_TRAINING_SETTING, EPISODE_FINISH, REVIEW_STARTED, REVIEW_FINISHED,
    REVIEW_AUDIO_WAS_PROCESSED, PAYWALL_VIEW, PAYWALL_PRESS_PURCHASE,
    PAYWALL_PURCHASE_COMPLETED, PAYWALL_VALUES_SCREEN, PAYWALL_TAPPED_OPTION, PAYWALL_CLOSE, PAYWALL_SCROLL,
    APPLICATION_HELP_PRESSED, SETTINGS_PRESS_FIELD, SETTING_COPIED_ID,
    IMPROV_TAB_OPENED, IMPROV_STARTED,
    IMPROV_STARTED_REVIEW, IMPROV_FINISHED_REVIEW,
    IMPROV_PRESSED_SHARE,
    IMPROV_VIDEO_WAS_PROCESSED, FIRST_LAUNCH_LANGUAGE_SELECTED,
    FIRST_LAUNCH_LEVEL_SELECTED,
    FIRST_LAUNCH_TOPICS_SELECTED,
    FIRST_LAUNCH_SOURCE_OPTIONS_SELECTED, FIRST_LAUNCH_REASON_OPTIONS_SELECTED,
    FIRST_LAUNCH_HOW_YOU_FIND_US_SELECTED,
    FIRST_LAUNCH_AGE_SELECTED, FIRST_LAUNCH_NAME_SENT,
    FIRST_LAUNCH_SKIP, FIRST_LAUNCH_GOAL_SELECTED,
    FIRST_LAUNCH_NOTIFICATIONS_TIME_SELECTED,
    FIRST_LAUNCH_STRUGGLE_OPTIONS_SELECTED,
    FIRST_LAUNCH_START_PERSONALIZATION, FIRST_LAUNCH_PRESS_NEXT_PERSONALIZATION,
    TIPS_STARTED, TIPS_FINISHED, TIPS_SEGMENT_FINISHED, EPISODE_TRAINING_SETTING_OPENED,
    EPISODE_VIDEO_SETTING_OPENED, EPISODE_VIDEO_SPEED_CHANGED, EPISODE_INFO_OPENED,
    JOURNEY_TAB_OPENED, JOURNEY_UNIT_COMPLETED, JOURNEY_ITEM_COMPLETED, JOURNEY_SECTION_COMPLETED,
    JOURNEY_VIEW_SECTION_LIST, PRONUNCIATION_OPENED, PRONUNCIATION_CLOSED, PRONUNCIATION_RECORD_LISTENED,
    PRONUNCIATION_TRANSLATION_VIEWED, PRONUNCIATION_SCORE_VIEW, PRONUNCIATION_SCORE_VIEW_ADVANCED_METRICS,
    PRONUNCIATION_SCORE_LISTEN_SAMPLE, PRONUNCIATION_SCORE_CLOSE, PRONUNCIATION_SCORE_SKIP,
    WATCH_TAB_OPENED, WATCH_PACK_OPENED, RECENT_VIEW, ACHIEVEMENTS_VIEW_TODAY_COMPLETED,
    ACHIEVEMENTS_SHARE_TODAY_COMPLETED, ACHIEVEMENTS_VIEW_ACHIEVEMENT, ACHIEVEMENTS_VIEW_LOSCAR,
    ACHIEVEMENTS_SHARE_ACHIEVEMENT, ACHIEVEMENTS_SHARE_LOSCAR,
    ACHIEVEMENTS_VIEW_TODAY_COMPLETED_AWARD_PROGRESS_LIST, ACHIEVEMENTS_VIEW_PROGRESS_NESTED_AWARD_LIST,
    ACHIEVEMENTS_VIEW_PROGRESS_NESTED_LOSCAR_LIST, PROGRESS_VIEW,
    SETTINGS_VIEW, FEEDBACK_SHOWN, FEEDBACK_SENT, FEEDBACK_SKIPPED,
    CHATS_STARTED_TOPIC, CHATS_FINISHED_TOPIC, CHATS_PLAYED_RECORDED_PHRASE, CHATS_TAPPED_FINISH,
    CHATS_TAPPED_CONTINUE, CHATS_TAPPED_START_OVER, CHATS_TAPPED_CLOSE, CHATS_TAPPED_NATIVE_PHRASE,
    CHATS_TAPPED_EXERCISE_TRANSLATE, CHATS_TAPPED_TRY_AGAIN_REWARD, CHATS_TAPPED_READ_MODE,
    CHATS_TAPPED_LISTEN_MODE, PRONUNCIATION_DETAILS_VIEW, PRONUNCIATION_DETAILS_NATIVE_LISTENED_WORD,
    PRONUNCIATION_DETAILS_SCROLL_WORD, PRONUNCIATION_DETAILS_NATIVE_LISTENED_SYMBOL,
    PRONUNCIATION_DETAILS_SCROLL_SYMBOL, SETTINGS_CHANGED_ICON, SETTINGS_LEVEL_SELECTED, FAVORITES_VIEWED,
    FAVORITES_DELETE_WORD, FAVORITES_VOICEOVER_TAPPED, FAVORITES_SORTED_BY, FAVORITES_WORDS_ADDED,
    FAQ_VIEW, FAQ_TOPIC, FAQ_QUESTION, WORDS_VIEW, WORDS_START_DAILY_PRACTICE, WORDS_VIEW_PACK,
    WORDS_VIEW_IN_PROGRESS_LIST, WORDS_VIEW_LEARNED, WORDS_AWARD_EARNED, WORDS_CHANGE_DAILY,
    WORDS_CHANGE_DIFFICULTY, WORDS_VIEW_DAILY_PRACTICE_RESULT, WIDGET_ADD, WIDGET_SKIP, WIDGET_APP_OPENED, WIDGET_WORD_SKIP,
    VOCABULARY_TEST_START, VOCABULARY_TEST_SKIP, VOCABULARY_TEST_VIEW_RESULT, VOCABULARY_TEST_COMPLETE,
    SPEAK_VIEW, SPEAK_AI_CHATS_VIEW, SPEAK_AI_CHATS_TOPIC_VIEW,
    SPEAK_EXPERIENCES_VIEW, SPEAK_EXPERIENCES_EPISODE_LIST, SPEAK_EXPERIENCES_COURSE_DETAILS,
    SPEAK_PRONUNCIATION_VIEW, SPEAK_PRONUNCIATION_LEVEL_FILTER_VIEW,
    SPEAK_PRONUNCIATION_LEVEL_FILTER_APPLY, SPEAK_PRONUNCIATION_TOPIC_FILTER_VIEW,
    SPEAK_PRONUNCIATION_TOPIC_FILTER_APPLY, SPEAK_PRONUNCIATION_FILTER_RESET,
    SPEAK_READING_CHATS_VIEW, SPEAK_READING_CHATS_PARTNER_TAP, SPEAK_READING_CHATS_DIFFICULTY_VIEW,
    SPEAK_READING_CHATS_DIFFICULTY_APPLY;

    /**
     * Maps each constant to the event name sent to Mixpanel. Changing a string here renames that
     * event for all later sends, while valueOf still expects the constant's name and not this
     * text.
     */
    @Override
    public String toString() {
      // Each constant in the list has its own case. A constant added to the list without a case
      // here falls to the default branch and is sent under the default's name.
      switch (this) {
        case APPLICATION_LAUNCH:
          return "Application: Launched";
        case APPLICATION_SHOWN_FIRST_SCREEN:
          return "Application: Shown First Screen";
        case APPLICATION_PERMISSIONS:
          return "Application: Permissions";
        case APPLICATION_OPENED_NOTIFICATION:
          return "Application: Opened Notification";
        case APPLICATION_HELP_PRESSED:
          return "Application: Help Pressed";
        case ONBOARDING_STARTED:
          return "Onboarding: Started";
        case ONBOARDING_SEEK:
          return "Onboarding: Seek";
        case ONBOARDING_COMPLETED:
          return "Onboarding: Completed";
        case EPISODE_START:
          return "Episode: Start";
        case EPISODE_TRAINING_SETTING:
          return "Episode: TrainingSetting";
        case EPISODE_FINISH:
          return "Episode: Finish";
        case REVIEW_STARTED:
          return "Review: Started";
        case REVIEW_FINISHED:
          return "Review: Finish";
        case REVIEW_AUDIO_WAS_PROCESSED:
          return "Review: Audio Was Processed";
        case PAYWALL_VIEW:
          return "Paywall: View";
        case PAYWALL_PRESS_PURCHASE:
          return "Paywall: Press Purchase";
        case PAYWALL_PURCHASE_COMPLETED:
          return "Paywall: Purchase Completed";
        case PAYWALL_VALUES_SCREEN:
          return "Paywall: Values Screen";
        case PAYWALL_TAPPED_OPTION:
          return "Paywall: Tapped Option";
        case PAYWALL_CLOSE:
          return "Paywall: Close";
        case PAYWALL_SCROLL:
          return "Paywall: Scroll";
        case SETTINGS_PRESS_FIELD:
          return "Settings: Press field";
        case SETTING_COPIED_ID:
          return "Settings: Copied ID";
        case IMPROV_TAB_OPENED:
          return "Improv: Tab Opened";
        case IMPROV_STARTED:
          return "Improv: Started";
        case IMPROV_STARTED_REVIEW:
          return "Improv: Started Review";
        case IMPROV_FINISHED_REVIEW:
          return "Improv: Finished Review";
        case IMPROV_PRESSED_SHARE:
          return "Improv: Pressed Share";
        case IMPROV_VIDEO_WAS_PROCESSED:
          return "Improv: Video Was Processed";
        case FIRST_LAUNCH_LANGUAGE_SELECTED:
          return "First Launch: Language Selected";
        case FIRST_LAUNCH_LEVEL_SELECTED:
          return "First Launch: Level Selected";
        case FIRST_LAUNCH_TOPICS_SELECTED:
          return "First Launch: Topics Selected";
        case FIRST_LAUNCH_SOURCE_OPTIONS_SELECTED:
          return "First Launch: Source Options Selected";
        case FIRST_LAUNCH_REASON_OPTIONS_SELECTED:
          return "First Launch: Reason Options Selected";
        case FIRST_LAUNCH_HOW_YOU_FIND_US_SELECTED:
          return "First Launch: How You Find Us Selected";
        case FIRST_LAUNCH_AGE_SELECTED:
          return "First Launch: Age Selected";
        case FIRST_LAUNCH_NAME_SENT:
          return "First Launch: Name Sent";
        case FIRST_LAUNCH_SKIP:
          return "First Launch: Skip";
        case FIRST_LAUNCH_GOAL_SELECTED:
          return "First Launch: Goal Selected";
        case FIRST_LAUNCH_NOTIFICATIONS_TIME_SELECTED:
          return "First Launch: Notifications Time Selected";
        case FIRST_LAUNCH_STRUGGLE_OPTIONS_SELECTED:
          return "First Launch: Struggle Options Selected";
        case FIRST_LAUNCH_START_PERSONALIZATION:
          return "First Launch: Start Personalization";
        case FIRST_LAUNCH_PRESS_NEXT_PERSONALIZATION:
          return "First Launch: Press Next Personalization";
        case TIPS_STARTED:
          return "Tips: Started";
        case TIPS_FINISHED:
          return "Tips: Finished";
        case TIPS_SEGMENT_FINISHED:
          return "Tips: Segment Finished";
        case EPISODE_TRAINING_SETTING_OPENED:
          return "Episode: Training Settings Opened";
        case EPISODE_VIDEO_SETTING_OPENED:
          return "Episode: Video Settings Opened";
        case EPISODE_VIDEO_SPEED_CHANGED:
          return "Episode: Video Speed Changed";
        case EPISODE_INFO_OPENED:
          return "Episode: Info Opened";
        case JOURNEY_TAB_OPENED:
          return "Journey: Tab Opened";
        case JOURNEY_UNIT_COMPLETED:
          return "Journey: Unit Completed";
        case JOURNEY_ITEM_COMPLETED:
          return "Journey: Item Completed";
        case JOURNEY_SECTION_COMPLETED:
          return "Journey: Section Completed";
        case JOURNEY_VIEW_SECTION_LIST:
          return "Journey: View Section List";
        case PRONUNCIATION_OPENED:
          return "Pronunciation: Opened";
        case PRONUNCIATION_CLOSED:
          return "Pronunciation: Closed";
        case PRONUNCIATION_RECORD_LISTENED:
          return "Pronunciation: Record Listened";
        case PRONUNCIATION_TRANSLATION_VIEWED:
          return "Pronunciation: Translation Viewed";
        case PRONUNCIATION_SCORE_VIEW:
          return "Pronunciation Score: View";
        case PRONUNCIATION_SCORE_VIEW_ADVANCED_METRICS:
          return "Pronunciation Score: View Advanced Metrics";
        case PRONUNCIATION_SCORE_LISTEN_SAMPLE:
          return "Pronunciation Score: Listen Sample";
        case PRONUNCIATION_SCORE_CLOSE:
          return "Pronunciation Score: Close";
        case PRONUNCIATION_SCORE_SKIP:
          return "Pronunciation Score: Skip";
        case WATCH_TAB_OPENED:
          return "Watch: Tab Opened";
        case WATCH_PACK_OPENED:
          return "Watch: Pack Opened";
        case RECENT_VIEW:
          return "Recent: View";
        case ACHIEVEMENTS_VIEW_TODAY_COMPLETED:
          return "Achievements: View Today Completed";
        case ACHIEVEMENTS_SHARE_TODAY_COMPLETED:
          return "Achievements: Share Today Completed";
        case ACHIEVEMENTS_VIEW_ACHIEVEMENT:
          return "Achievements: View Achievement";
        case ACHIEVEMENTS_VIEW_LOSCAR:
          return "Achievements: View Loscar";
        case ACHIEVEMENTS_SHARE_ACHIEVEMENT:
          return "Achievements: Share Achievement";
        case ACHIEVEMENTS_SHARE_LOSCAR:
          return "Achievements: Share Loscar";
        case ACHIEVEMENTS_VIEW_TODAY_COMPLETED_AWARD_PROGRESS_LIST:
          return "Achievements: View Today Completed Award Progress List";
        case ACHIEVEMENTS_VIEW_PROGRESS_NESTED_AWARD_LIST:
          return "Achievements: View Progress Nested Award List";
        case ACHIEVEMENTS_VIEW_PROGRESS_NESTED_LOSCAR_LIST:
          return "Achievements: View Progress Nested Loscar List";
        case PROGRESS_VIEW:
          return "Progress: View";
        case SETTINGS_VIEW:
          return "Settings: View";
        case FEEDBACK_SHOWN:
          return "Feedback: Shown";
        case FEEDBACK_SENT:
          return "Feedback: Sent";
        case FEEDBACK_SKIPPED:
          return "Feedback: Skipped";
        case CHATS_STARTED_TOPIC:
          return "Chats: Started Topic";
        case CHATS_FINISHED_TOPIC:
          return "Chats: Finished Topic";
        case CHATS_PLAYED_RECORDED_PHRASE:
          return "Chats: Played Recorded Phrase";
        case CHATS_TAPPED_FINISH:
          return "Chats: Tapped Finish";
        case CHATS_TAPPED_CONTINUE:
          return "Chats: Tapped Continue";
        case CHATS_TAPPED_START_OVER:
          return "Chats: Tapped Start Over";
        case CHATS_TAPPED_CLOSE:
          return "Chats: Tapped Close";
        case CHATS_TAPPED_NATIVE_PHRASE:
          return "Chats: Tapped Native Phrase";
        case CHATS_TAPPED_EXERCISE_TRANSLATE:
          return "Chats: Tapped Exercise Translate";
        case CHATS_TAPPED_TRY_AGAIN_REWARD:
          return "Chats: Tapped Try Again Reward";
        case CHATS_TAPPED_READ_MODE:
          return "Chats: Tapped read mode";
        case CHATS_TAPPED_LISTEN_MODE:
          return "Chats: Tapped listen mode";
        case PRONUNCIATION_DETAILS_VIEW:
          return "Pronunciation Details: View";
        case PRONUNCIATION_DETAILS_NATIVE_LISTENED_WORD:
          return "Pronunciation Details: Native Listened Word";
        case PRONUNCIATION_DETAILS_SCROLL_WORD:
          return "Pronunciation Details: Scroll Word";
        case PRONUNCIATION_DETAILS_NATIVE_LISTENED_SYMBOL:
          return "Pronunciation Details: Native Listened Symbol";
        case PRONUNCIATION_DETAILS_SCROLL_SYMBOL:
          return "Pronunciation Details: Scroll Symbol";
        case SETTINGS_CHANGED_ICON:
          return "Settings: Changed Icon";
        case SETTINGS_LEVEL_SELECTED:
          return "Settings: Level Selected";
        case FAVORITES_VIEWED:
          return "Favorites: Viewed";
        case FAVORITES_DELETE_WORD:
          return "Favorites: Delete Word";
        case FAVORITES_VOICEOVER_TAPPED:
          return "Favorites: Voiceover Tapped";
        case FAVORITES_SORTED_BY:
          return "Favorites: Sorted by";
        case FAVORITES_WORDS_ADDED:
          return "Favorites: Words Added";
        case FAQ_VIEW:
          return "FAQ: View";
        case FAQ_TOPIC:
          return "FAQ: Topic";
        case FAQ_QUESTION:
          return "FAQ: Question";
        case WORDS_VIEW:
          return "Words: View";
        case WORDS_START_DAILY_PRACTICE:
          return "Words: Start Daily Practice";
        case WORDS_VIEW_PACK:
          return "Words: View Pack";
        case WORDS_VIEW_IN_PROGRESS_LIST:
          return "Words: View In Progress List";
        case WORDS_VIEW_LEARNED:
          return "Words: View Learned";
        case WORDS_AWARD_EARNED:
          return "Words: Award Earned";
        case WORDS_CHANGE_DAILY:
          return "Words: Change Daily";
        case WORDS_CHANGE_DIFFICULTY:
          return "Words: Change Difficulty";
        case WORDS_VIEW_DAILY_PRACTICE_RESULT:
          return "Words: View Daily Practice Result";
        case WIDGET_ADD:
          return "Widget: Add";
        case WIDGET_SKIP:
          return "Widget: Skip";
        case WIDGET_APP_OPENED:
          return "Widget: App Opened";
        case WIDGET_WORD_SKIP:
          return "Widget: Word skip";
        case VOCABULARY_TEST_START:
          return "Vocabulary Test: Start";
        case VOCABULARY_TEST_SKIP:
          return "Vocabulary Test: Skip";
        case VOCABULARY_TEST_VIEW_RESULT:
          return "Vocabulary Test: View Result";
        case VOCABULARY_TEST_COMPLETE:
          return "Vocabulary Test: Complete";
        case SPEAK_VIEW:
          return "Speak: View";
        case SPEAK_AI_CHATS_VIEW:
          return "Speak AI Chats: View";
        case SPEAK_AI_CHATS_TOPIC_VIEW:
          return "Speak AI Chats: Topic View";
        case SPEAK_EXPERIENCES_VIEW:
          return "Speak Experiences: View";
        case SPEAK_EXPERIENCES_EPISODE_LIST:
          return "Speak Experiences: Episode List";
        case SPEAK_EXPERIENCES_COURSE_DETAILS:
          return "Speak Experiences: Course Details";
        case SPEAK_PRONUNCIATION_VIEW:
          return "Speak Pronunciation: View";
        case SPEAK_PRONUNCIATION_LEVEL_FILTER_VIEW:
          return "Speak Pronunciation: Level Filter View";
        case SPEAK_PRONUNCIATION_LEVEL_FILTER_APPLY:
          return "Speak Pronunciation: Level Filter Apply";
        case SPEAK_PRONUNCIATION_TOPIC_FILTER_VIEW:
          return "Speak Pronunciation: Topic Filter View";
        case SPEAK_PRONUNCIATION_TOPIC_FILTER_APPLY:
          return "Speak Pronunciation: Topic Filter Apply";
        case SPEAK_PRONUNCIATION_FILTER_RESET:
          return "Speak Pronunciation: Filter Reset";
        case SPEAK_READING_CHATS_VIEW:
          return "Speak Reading Chats: View";
        case SPEAK_READING_CHATS_PARTNER_TAP:
          return "Speak Reading Chats: Partner Tap";
        case SPEAK_READING_CHATS_DIFFICULTY_VIEW:
          return "Speak Reading Chats: Difficulty View";
        case SPEAK_READING_CHATS_DIFFICULTY_APPLY:
          return "Speak Reading Chats: Difficulty Apply";
        default:
          return "";
      }
    }
  }

}
