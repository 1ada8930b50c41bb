package com.alralia.alralia;

public final class R {

    public static final class string {
        private string() {}

        public static int screen_practice_review_processing_label_100 = 2131886707;
        public static int screen_practice_review_processing_label_25 = 2131886708;
        public static int screen_practice_review_processing_label_50 = 2131886709;
        public static int screen_practice_review_processing_label_75 = 2131886710;
        public static int screen_practice_review_title = 2131886711;
        public static int screen_practice_review_voice_actor = 2131886712;
        public static int screen_practice_review_voice_my = 2131886713;
        public static int screen_profile_header = 2131886714;
        public static int screen_profile_progress_button_label = 2131886715;
        public static int screen_profile_progress_hall_of_fame_loscar_awards = 2131886716;
        public static int screen_profile_progress_hall_of_fame_title = 2131886717;
        public static int screen_profile_progress_minutes_in_app = 2131886718;
        public static int screen_profile_progress_streak_max = 2131886719;
        public static int screen_profile_progress_streak_title = 2131886720;
        public static int screen_profile_progress_subtitle = 2131886721;
        public static int screen_profile_progress_unique_words_title = 2131886722;
        public static int screen_profile_progress_words_spoken = 2131886723;
        public static int screen_pronunciation_difficulty_switcher_regular_label = 2131886724;
        public static int screen_pronunciation_modal_subtitle_label = 2131886725;
        public static int screen_pronunciation_modal_title_label = 2131886726;
        public static int screen_pronunciation_phrase_native_speaker = 2131886727;
        public static int screen_pronunciation_press_to_speak = 2131886728;
        public static int screen_pronunciation_score_header = 2131886729;
        public static int screen_pronunciation_score_improve_button = 2131886730;
        public static int screen_pronunciation_score_title = 2131886731;
        public static int screen_pronunciation_title = 2131886732;
        public static int screen_pronunciation_tooltips_details_tooltip = 2131886733;
        public static int screen_pronunciation_tooltips_favorites_tooltip = 2131886734;
        public static int screen_pronunciation_tooltips_listen_record_tooltip = 2131886735;
        public static int screen_pronunciation_tooltips_mic_tooltip = 2131886736;
        public static int screen_pronunciation_tooltips_pronunciation_tooltip = 2131886737;
        public static int screen_pronunciation_tooltips_translation_tooltip = 2131886738;
        public static int screen_purchased_gifts_activated = 2131886739;
        public static int screen_purchased_gifts_gifted_subscription = 2131886740;
        public static int screen_purchased_gifts_not_activated = 2131886741;
        public static int screen_recent_header = 2131886742;
        public static int screen_recent_rubric_journey_label = 2131886743;
        public static int screen_recent_rubric_speak_label = 2131886744;
        public static int screen_recent_section_day_before_yesterday_label = 2131886745;
        public static int screen_recent_section_earlier_label = 2131886746;
        public static int screen_recent_section_today_label = 2131886747;
        public static int screen_recent_section_yesterday_label = 2131886748;
        public static int screen_reward_practice_correct = 2131886749;
        public static int screen_reward_your_average_pace = 2131886750;
        public static int screen_section_completed_header_completed = 2131886751;
        public static int screen_select_words_congrats_subtitle_1 = 2131886752;
        public static int screen_select_words_congrats_subtitle_2 = 2131886753;
        public static int screen_select_words_congrats_title = 2131886754;
        public static int screen_select_words_learn_button_title = 2131886755;
        public static int screen_select_words_skip_button_title = 2131886756;
        public static int screen_setting_auth_confirm_message = 2131886757;
        public static int screen_setting_auth_confirm_title = 2131886758;
        public static int screen_setting_auth_error_empty_email = 2131886759;
        public static int screen_setting_auth_error_incorrect_email = 2131886760;
        public static int screen_setting_auth_failed = 2131886761;
        public static int screen_setting_auth_logout = 2131886762;
        public static int screen_setting_auth_open_email = 2131886763;
        public static int screen_setting_auth_success = 2131886764;
        public static int screen_setting_delete_account = 2131886765;
        public static int screen_setting_delete_account_alert_message = 2131886766;
        public static int screen_setting_input_hint_email = 2131886767;
        public static int screen_setting_terms_link = 2131886768;
        public static int screen_setting_title = 2131886769;
        public static int screen_setting_title_authorization = 2131886770;
        public static int screen_setting_toggle_notification_label = 2131886771;
        public static int screen_settings_add_widget = 2131886772;
        public static int screen_settings_cancel_subscription = 2131886773;
        public static int screen_settings_cancel_subscription_alert_message = 2131886774;
        public static int screen_settings_cancel_subscription_alert_title = 2131886775;
        public static int screen_settings_cancel_subscription_collection_option_1 = 2131886776;
        public static int screen_settings_cancel_subscription_collection_option_10 = 2131886777;
        public static int screen_settings_cancel_subscription_collection_option_2 = 2131886778;
        public static int screen_settings_cancel_subscription_collection_option_3 = 2131886779;
        public static int screen_settings_cancel_subscription_collection_option_4 = 2131886780;
        public static int screen_settings_cancel_subscription_collection_option_5 = 2131886781;
        public static int screen_settings_cancel_subscription_collection_option_6 = 2131886782;
        public static int screen_settings_cancel_subscription_collection_option_7 = 2131886783;
        public static int screen_settings_cancel_subscription_collection_option_8 = 2131886784;
        public static int screen_settings_cancel_subscription_collection_option_9 = 2131886785;
        public static int screen_settings_cancel_subscription_collection_textarea_hint = 2131886786;
        public static int screen_settings_cancel_subscription_collection_textarea_placeholder = 2131886787;
        public static int screen_settings_cancel_subscription_collection_title = 2131886788;
        public static int screen_settings_cancel_subscription_guide_option_1 = 2131886789;
        public static int screen_settings_cancel_subscription_guide_option_2 = 2131886790;
        public static int screen_settings_cancel_subscription_guide_option_3 = 2131886791;
        public static int screen_settings_cancel_subscription_guide_option_4 = 2131886792;
        public static int screen_settings_cancel_subscription_guide_option_5 = 2131886793;
        public static int screen_settings_cancel_subscription_open_google_play = 2131886794;
        public static int screen_settings_change_difficulty = 2131886795;
        public static int screen_settings_change_language_title = 2131886796;
        public static int screen_settings_gift_activation = 2131886797;
        public static int screen_settings_give_a_gift = 2131886798;
        public static int screen_settings_leave_review = 2131886799;
        public static int screen_settings_purchased_gifts = 2131886800;
        public static int screen_settings_report_issue = 2131886801;
        public static int screen_settings_terms = 2131886802;
        public static int screen_smoothness_choppy_button = 2131886803;
        public static int screen_smoothness_fluent_button = 2131886804;
        public static int screen_smoothness_title = 2131886805;
        public static int screen_speak_filter_all_categories = 2131886806;
        public static int screen_speak_filter_all_levels = 2131886807;
        public static int screen_speak_header = 2131886808;
        public static int screen_speak_practice_ai_speaking = 2131886809;
        public static int screen_speak_practice_experiences = 2131886810;
        public static int screen_speak_practice_pronunciation = 2131886811;
        public static int screen_speak_practice_reading_chats = 2131886812;
        public static int screen_start_update_button_not_now = 2131886813;
        public static int screen_start_update_button_update = 2131886814;
        public static int screen_start_update_fixed_critical_message = 2131886815;
        public static int screen_start_update_fixed_critical_title = 2131886816;
        public static int screen_start_update_new_version_title = 2131886817;
        public static int screen_today_check_out_helpful_tips = 2131886818;
        public static int screen_today_improve_your_accent = 2131886819;
        public static int screen_today_learn_from_natives = 2131886820;
        public static int screen_today_start_first_episode = 2131886821;
        public static int screen_unit_completed_header_description = 2131886822;
        public static int screen_unit_completed_header_label = 2131886823;
        public static int screen_unspeakable_daily = 2131886824;
        public static int screen_unspeakable_list_inProgress_empty_title = 2131886825;
        public static int screen_unspeakable_list_inProgress_header_title = 2131886826;
        public static int screen_unspeakable_list_learned_empty_title = 2131886827;
        public static int screen_unspeakable_list_learned_header_title = 2131886828;
        public static int screen_unspeakable_list_review_button_title = 2131886829;
        public static int screen_unspeakable_modes_answer_bravo = 2131886830;
        public static int screen_unspeakable_modes_answer_correct_answer = 2131886831;
        public static int screen_unspeakable_modes_answer_incorrect = 2131886832;
        public static int screen_unspeakable_modes_answer_meaning = 2131886833;
        public static int screen_unspeakable_modes_fill_in_blanks_title = 2131886834;
        public static int screen_unspeakable_modes_listen_puzzle_title = 2131886835;
        public static int screen_unspeakable_modes_listen_single_choice_title = 2131886836;
        public static int screen_unspeakable_modes_statistics_correct = 2131886837;
        public static int screen_unspeakable_modes_statistics_title = 2131886838;
        public static int screen_unspeakable_modes_translate_pairs_title = 2131886839;
        public static int screen_unspeakable_modes_translate_puzzle_title = 2131886840;
        public static int screen_unspeakable_modes_translate_single_choice_title = 2131886841;
        public static int screen_unspeakable_spaced_repetition_clarification = 2131886842;
        public static int screen_unspeakable_spaced_repetition_day = 2131886843;
        public static int screen_unspeakable_spaced_repetition_new_word = 2131886844;
        public static int screen_unspeakable_spaced_repetition_remembered = 2131886845;
        public static int screen_unspeakable_spaced_repetition_start = 2131886846;
        public static int screen_unspeakable_spaced_repetition_subtitle = 2131886847;
        public static int screen_unspeakable_spaced_repetition_title = 2131886848;
        public static int screen_watch_header = 2131886849;
        public static int screen_watch_header_play = 2131886850;
        public static int screen_watch_header_play_again = 2131886851;
        public static int screen_watch_lists_see_more_button = 2131886852;
        public static int screen_watch_modal_grow_your_streak = 2131886853;
        public static int screen_watch_pack_prizes = 2131886854;
        public static int screen_watch_youtube_playlist_title = 2131886855;
        public static int screen_winback_cancel_reason_collection_textarea_hint = 2131886856;
        public static int screen_winback_cancel_reason_collection_textarea_placeholder = 2131886857;
        public static int screen_winback_cancel_reason_collection_title = 2131886858;
        public static int screen_winback_gratitude_subtitle = 2131886859;
        public static int screen_winback_gratitude_title = 2131886860;
        public static int screen_winback_paywall_cost_label = 2131886861;
        public static int screen_winback_paywall_per_week_label = 2131886862;
        public static int screen_winback_paywall_timer_label = 2131886863;
        public static int screen_winback_paywall_title = 2131886864;
        public static int screen_winback_subtitle = 2131886865;
        public static int screen_winback_title = 2131886866;
        public static int screen_words_button_difficulty_level = 2131886867;
        public static int screen_words_button_set_difficulty = 2131886868;
        public static int screen_words_button_words_per_day = 2131886869;
        public static int screen_words_difficulty_label = 2131886870;
        public static int screen_words_difficulty_more_words_soon = 2131886871;
        public static int screen_words_header = 2131886872;
        public static int screen_words_list_words_label = 2131886873;
        public static int screen_words_progress_amount_inProgress = 2131886874;
        public static int screen_words_progress_amount_learned = 2131886875;
        public static int screen_words_widget_my_words_timer_label = 2131886876;
        public static int screen_words_widget_my_words_title = 2131886877;
        public static int screen_words_widget_words_by_topic_title = 2131886878;
        public static int struggle_options_title = 2131886886;
        public static int thumbs_up_down_modal_header = 2131886887;
        public static int user_complaint_reason_lack_of_clarity = 2131886888;
        public static int user_complaint_reason_lesson_is_too_long = 2131886889;
        public static int user_complaint_reason_speech_recognition_issues = 2131886890;
        public static int user_complaint_reason_too_easy = 2131886891;
        public static int video_hint_slow_down = 2131886892;
        public static int video_hint_training_setting = 2131886893;
        public static int wizard_practice_press_and_speak = 2131886894;
        public static int wizard_practice_subtitles_settings = 2131886895;
        public static int wizard_speed_subtitle = 2131886896;
        public static int wizard_speed_title = 2131886897;
        public static int words_achievements_current_caption = 2131886898;
        public static int words_practice_header_read_and_speak = 2131886899;
        public static int words_practice_header_translate_and_speak = 2131886900;
        public static int words_practice_speak_mode_skip_button = 2131886901;
        public static int words_practice_speak_mode_skip_modal = 2131886902;
        public static int words_practice_speak_mode_skip_modal_button = 2131886903;
        public static int words_test_entrance_header = 2131886904;
        public static int words_test_entrance_subtitle = 2131886905;
        public static int words_test_result_animation_header = 2131886906;
        public static int words_test_result_estimated_count = 2131886907;
        public static int words_test_result_future_count = 2131886908;
        public static int words_test_result_header = 2131886909;
        public static int words_test_select_accent_title = 2131886910;
        public static int words_test_select_header = 2131886911;
        public static int words_test_select_secondary_title = 2131886912;
        public static int words_tooltip_first_entrance = 2131886913;
        public static int words_tooltip_in_progress_difficulty = 2131886914;
        public static int words_tooltip_in_progress_more_words = 2131886915;
        public static int words_tooltip_in_progress_review = 2131886916;
        public static int words_tooltip_in_progress_see_what_to_learn = 2131886917;
        public static int words_tooltip_learned_check = 2131886918;
        public static int words_tooltip_words_selector_add_words = 2131886919;
        public static int words_tooltip_words_selector_meaning = 2131886920;
        public static int words_tooltip_words_selector_skip_or_learn = 2131886921;
        public static int words_tooltip_words_selector_translation = 2131886922;
    }

    public static final class style {
        private style() {}
        public static int AppTheme_NoActionBar = 2131951627;
        public static int AppTheme_NoActionBar_AppWidgetContainer = 2131951628;
        public static int BackButtonStyle = 2131951629;
        public static int BottomSheetDialogTheme = 2131951912;
        public static int BottomSheetDragHandleStyle = 2131951913;
        public static int BottomSheetShapeAppearance = 2131951914;
        public static int BottomSheetStyle = 2131951915;
        public static int ChatTopicImageRoundedCorners16 = 2131951919;
        public static int ChatWatchVideoCoverCorners = 2131951920;
        public static int Dialog = 2131951921;
        public static int FirstLaunchTimePicker = 2131951922;
        public static int FullscreenDialogBlack = 2131951923;
        public static int ImageRoundedCorners16 = 2131951924;
        public static int ImageRoundedCorners20 = 2131951925;
        public static int ImageRoundedCorners24 = 2131951926;
        public static int ImageRoundedCorners8 = 2131951927;
        public static int InnerNotificationBanner = 2131951928;
        public static int PaywallLongOfferLabelRoundedCorner = 2131951949;
        public static int PaywallOptionItemRoundedCorner = 2131951950;
        public static int PopupTitle = 2131951966;
        public static int SettingAlertDialog = 2131951985;
        public static int ShareImageRoundedCorners12 = 2131952048;
        public static int ShareImageRoundedCorners16 = 2131952049;
        public static int SubtitlesStyle = 2131952050;
        public static int SubtitlesTranslationsStyle = 2131952051;
        public static int SwitchCompact = 2131952052;
        public static int Theme_Transparent = 2131952285;
        public static int YellowButtonStyle = 2131952784;
        public static int body01 = 2131952785;
        public static int body02 = 2131952786;
        public static int button01 = 2131952787;
        public static int caption01 = 2131952788;
        public static int caption02 = 2131952789;
        public static int display01 = 2131952790;
        public static int display02 = 2131952791;
        public static int heading01 = 2131952792;
        public static int heading02 = 2131952793;
        public static int heading03 = 2131952794;
        public static int heading06 = 2131952795;
    }

    public static final class styleable {
        private styleable() {}
        public static int[] AdaptiveTextView = { 2130968669 };
        public static int AdaptiveTextView_autoSizeMinTextSize = 0;

        public static int[] AppWidgetAttrs = { 2130968636 };
        public static int AppWidgetAttrs_appWidgetRadius = 0;

        public static int[] ArcProgress = { 2130968640, 2130968641, 2130968642, 2130968643, 2130968644, 2130968645, 2130968646, 2130968647, 2130968648, 2130968649, 2130968650, 2130968651, 2130968652, 2130968653, 2130968654, 2130968655, 2130968656 };
        public static int ArcProgress_arc_angle = 0;
        public static int ArcProgress_arc_bottom_text = 1;
        public static int ArcProgress_arc_bottom_text_size = 2;
        public static int ArcProgress_arc_finished_color = 3;
        public static int ArcProgress_arc_finished_gradient_center = 4;
        public static int ArcProgress_arc_finished_gradient_end = 5;
        public static int ArcProgress_arc_finished_gradient_start = 6;
        public static int ArcProgress_arc_max = 7;
        public static int ArcProgress_arc_progress = 8;
        public static int ArcProgress_arc_stroke_width = 9;
        public static int ArcProgress_arc_suffix_text = 10;
        public static int ArcProgress_arc_suffix_text_font = 11;
        public static int ArcProgress_arc_suffix_text_padding = 12;
        public static int ArcProgress_arc_suffix_text_size = 13;
        public static int ArcProgress_arc_text_color = 14;
        public static int ArcProgress_arc_text_size = 15;
        public static int ArcProgress_arc_unfinished_color = 16;

        public static int[] AutoScrollingImageView = { 2130968664, 2130968666, 2130969044, 2130969695 };
        public static int AutoScrollingImageView_autoPlay = 0;
        public static int AutoScrollingImageView_autoScrollingDrawable = 1;
        public static int AutoScrollingImageView_duration = 2;
        public static int AutoScrollingImageView_spacing = 3;

        public static int[] BitmapShaderTextView = { 2130968730 };
        public static int BitmapShaderTextView_bitmapShaderDrawable = 0;

        public static int[] DashedCircularProgressView = { 2130968728, 2130968729, 2130968991, 2130968992, 2130969165, 2130969601, 2130969602, 2130969901 };
        public static int DashedCircularProgressView_bgGradientEndColor = 0;
        public static int DashedCircularProgressView_bgGradientStartColor = 1;
        public static int DashedCircularProgressView_dashCount = 2;
        public static int DashedCircularProgressView_dashWidth = 3;
        public static int DashedCircularProgressView_gapLength = 4;
        public static int DashedCircularProgressView_progressGradientEndColor = 5;
        public static int DashedCircularProgressView_progressGradientStartColor = 6;
        public static int DashedCircularProgressView_topElement = 7;

        public static int[] DiscreteArcProgress = { 2130968988, 2130968989, 2130968990 };
        public static int DiscreteArcProgress_dapIcon = 0;
        public static int DiscreteArcProgress_dapLabel = 1;
        public static int DiscreteArcProgress_dapValue = 2;

        public static int[] GradientBorderView = { 2130968961, 2130969171, 2130969730 };
        public static int GradientBorderView_cornerRadius = 0;
        public static int GradientBorderView_gradientBitmap = 1;
        public static int GradientBorderView_strokeWidth = 2;

        public static int[] GradientProgress = { 2130969168, 2130969169, 2130969170, 2130969172 };
        public static int GradientProgress_gpBackgroundColor = 0;
        public static int GradientProgress_gpProgress = 1;
        public static int GradientProgress_gpRadius = 2;
        public static int GradientProgress_gradientDrawable = 3;

        public static int[] GradientTextView = { 2130969173, 2130969174 };
        public static int GradientTextView_gtvEndColor = 0;
        public static int GradientTextView_gtvStartColor = 1;

        public static int[] IntonationPlayer = { 2130969224 };
        public static int IntonationPlayer_indicatorDrawable = 0;

        public static int[] LabeledContainer = { 2130969274 };
        public static int LabeledContainer_label = 0;

        public static int[] MaskableLayout = { 2130968634, 2130969412, 2130969590 };
        public static int MaskableLayout_anti_aliasing = 0;
        public static int MaskableLayout_mask = 1;
        public static int MaskableLayout_porterduffxfermode = 2;

        public static int[] MyProgressAchievementsContainer = { 2130968578, 2130969006, 2130969180 };
        public static int MyProgressAchievementsContainer_achievementsBackground = 0;
        public static int MyProgressAchievementsContainer_descriptionText = 1;
        public static int MyProgressAchievementsContainer_headerText = 2;

        public static int[] MyProgressPalmComponent = { 2130969005 };
        public static int MyProgressPalmComponent_description = 0;

        public static int[] RewardProgress = { 2130969600 };
        public static int RewardProgress_progressDescription = 0;

        public static int[] SemicircleProgress = { 2130969687, 2130969688, 2130969689, 2130969690, 2130969691, 2130969692, 2130969693, 2130969694 };
        public static int SemicircleProgress_spMax = 0;
        public static int SemicircleProgress_spProgress = 1;
        public static int SemicircleProgress_spProgressColor = 2;
        public static int SemicircleProgress_spProgressGradientCenter = 3;
        public static int SemicircleProgress_spProgressGradientEnd = 4;
        public static int SemicircleProgress_spProgressGradientStart = 5;
        public static int SemicircleProgress_spStrokeWidth = 6;
        public static int SemicircleProgress_spTrackColor = 7;

        public static int[] SpeakSectionComponent = { 2130969697 };
        public static int SpeakSectionComponent_speakPracticeType = 0;

        public static int[] Themes = { 2130968639, 2130968832, 2130969024 };
        public static int Themes_arcProgressStyle = 0;
        public static int Themes_circleProgressStyle = 1;
        public static int Themes_donutProgressStyle = 2;

        public static int[] UniqueWordsSpokenItem = { 2130969245, 2130969251 };
        public static int UniqueWordsSpokenItem_itemLabel = 0;
        public static int UniqueWordsSpokenItem_itemProgressDrawable = 1;

        public static int[] UsersStreakComponent = { 2130969011 };
        public static int UsersStreakComponent_displayMode = 0;
    }

    public static final class transition {
        private transition() {}
        public static int explode = 2132082688;
    }

    public static final class xml {
        private xml() {}
        public static int daily_words_widget_info = 2132148226;
        public static int paths = 2132148229;
    }
}
