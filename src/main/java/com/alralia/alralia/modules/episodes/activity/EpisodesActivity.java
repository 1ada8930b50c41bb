/*
 * Shows one course's episode list, opened with a course id in its intent. onCreate attaches the
 * swipe-to-close gesture for left-to-right layouts only, lets EpisodesConfigurator inject the
 * interactor and router, then binds views. Each onResume asks the interactor for episodes, which
 * come back through displayInitialData. User actions go to the interactor, and the
 * EpisodesActivityInput callbacks mostly forward navigation to the router, so the interactor
 * decides what happens and the router performs it.
 */
package com.alralia.alralia.modules.episodes.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.alralia.alralia.R;
import com.alralia.alralia.components.LocalizedActivity;
import com.alralia.alralia.components.OscarModalComponent;
import com.alralia.alralia.extensions.ResourcesExtKt;
import com.alralia.alralia.helpers.UIHelper;
import com.alralia.alralia.modules.episodes.EpisodesConfigurator;
import com.alralia.alralia.modules.episodes.interactor.EpisodesInteractorInput;
import com.alralia.alralia.modules.episodes.router.EpisodesRouterInput;
import com.alralia.alralia.modules.myprogress.model.AchievementItem;
import com.alralia.alralia.networking.model.episodes.CourseData;
import com.alralia.alralia.services.analytics.mixpanel.model.Source;
import com.r0adkll.slidr.Slidr;

import kotlin.Unit;

public class EpisodesActivity extends LocalizedActivity implements EpisodesActivityInput {

  /**
   * Intent key for the integer course id; the configurator reads -1 when it is absent.
   */
  public static final String COURSE_ID_EXTRA = "COURSE_ID_EXTRA";
  private final String TAG = "EpisodesActivity";
  /**
   * Stays null until the first displayInitialData, which is how later calls know to refresh the
   * list instead of building it.
   */
  private EpisodesViewAdapter episodesViewAdapter = null;
  private RecyclerView episodeRecycleView;
  private EpisodesInteractorInput interactor;
  private EpisodesRouterInput router;
  private ImageButton backButton;
  private LinearLayout loader;
  private OscarModalComponent oscarModal;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_episodes);
    if (!ResourcesExtKt.isRtl(getResources())) {
      Slidr.attach(this);
    }
    // Injection runs before configureView and before onResume, so the click listeners and
    // getEpisodes find the interactor already set.
    EpisodesConfigurator.INSTANCE.configure(this);
    configureView();
  }

  public void configure(@NonNull EpisodesInteractorInput interactor,
                        @NonNull EpisodesRouterInput router) {
    // The first configuration wins; a repeated call leaves the existing interactor and router in
    // place.
    if (this.interactor == null) {
      this.interactor = interactor;
    }
    if (this.router == null) {
      this.router = router;
    }
  }

  private void configureView() {
    backButton = findViewById(R.id.backButton);
    // Closing is left to the interactor rather than finishing the activity here directly.
    backButton.setOnClickListener(view -> interactor.requestCloseActivity());
    episodeRecycleView = findViewById(R.id.episodes_view);
    loader = findViewById(R.id.loader);
    oscarModal = findViewById(R.id.oscarModal);
    oscarModal.setOnEarnedLoscarClickedListener(() -> {
      interactor.requestLoscarAward();
      // The listener is a Kotlin function type, so the lambda has to return Unit.
      return Unit.INSTANCE;
    });
  }

  @Override
  public void displayInitialData(final CourseData course) {
    // Later loads, such as the one each onResume triggers, only swap the data and hide the loader;
    // the layout manager, listeners and scroll are set up once.
    if (episodesViewAdapter != null) {
      episodeRecycleView.post(() -> {
        episodesViewAdapter.updateData(course);
        loader.setVisibility(View.GONE);
      });
      return;
    }
    LinearLayoutManager layoutManager = new LinearLayoutManager(EpisodesActivity.this);

    episodesViewAdapter = new EpisodesViewAdapter(course, new EpisodesViewAdapter.Listener() {
      @Override
      public void onClick(int position) {
        Log.d(TAG, "onClick: " + position);
        interactor.requestOpenEpisodeInfo(position);
      }

      @Override
      public void onLockedItemClick(int position, String episodeName) {
        Log.d(TAG, "onLockedItemClick: " + position);
        interactor.requestPaywall(Source.LOCKED_EPISODE, episodeName);
      }

      @Override
      public void onMoreClick() {
        interactor.requestMoreAboutCourseActivity(course);
      }
    });

    // Attaching is posted to the RecyclerView's queue rather than done inline, the same way later
    // data updates are applied.
    episodeRecycleView.post(() -> {
      episodeRecycleView.setLayoutManager(layoutManager);
      episodeRecycleView.setAdapter(episodesViewAdapter);
    });

    // Snaps the next episode to the top and then offsets that distance by 24 dp, moving at 70 /
    // densityDpi ms per pixel, e.g. about 0.16 ms at 440 dpi.
    RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(this) {
      @Override
      public int calculateDyToMakeVisible(View view, int snapPreference) {
        int dy = super.calculateDyToMakeVisible(view, snapPreference);
        return dy + UIHelper.dip2px(EpisodesActivity.this, 24f);
      }

      @Override
      protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        return 70f / (float) displayMetrics.densityDpi;
      }

      @Override
      protected int getVerticalSnapPreference() {
        return SNAP_TO_START;
      }
    };
    // Position 0 needs no scroll. The target adds 1 for the header row, e.g. next-episode position
    // 2 scrolls to adapter position 3, 700 ms after setup, which lets the posted adapter attach
    // run first.
    if (course.getNextEpisodePosition() > 0) {
      int duration = 700;
      episodeRecycleView.postDelayed(() -> {
        smoothScroller.setTargetPosition(course.getNextEpisodePosition() + 1);
        layoutManager.startSmoothScroll(smoothScroller);
      }, duration);
    }
    // On the first load the loader stays visible until the interactor invokes this callback.
    interactor.showMoreAboutCourseIfNeeded(course, () -> {
      loader.setVisibility(View.GONE);
    });
  }

  @Override
  public void closeActivity() {
    router.goBack();
  }

  @Override
  public void displayEpisodeInfo(int episodeId) {
    router.openEpisodeInfo(episodeId);
  }

  @Override
  public void displayOscarModal(boolean oscarModeUnlocked, int episodesOscarModeCountTotal, int episodesCountTotal, boolean hasOscar, boolean isWidget) {
    oscarModal.configure(oscarModeUnlocked, episodesOscarModeCountTotal, episodesCountTotal, hasOscar, isWidget);
  }

  @Override
  public void setEpisodeListPadding(int heightPx) {
    // The argument is multiplied by screen density, so it acts as a dp value: 80 at density 2.0
    // gives 160 px of bottom padding.
    int padding = (int) (heightPx * getResources().getDisplayMetrics().density);
    findViewById(R.id.episodes_view).setPadding(0, 0, 0, padding);
  }


  @Override
  public void displayPaywall(Source source, String episodeName) {
    router.openPaywall(source, episodeName);
  }

  @Override
  public void displayWinbackOffer(Source source, String episodeName) {
    router.openWinbackOffer(source, episodeName);
  }

  @Override
  public void openMoreAboutCourseActivity(CourseData courseData) {
    router.openMoreAboutCourseActivity(courseData);
  }

  @Override
  public void displayLoscarAward(AchievementItem achievementItem) {
    router.openLoscarAward(achievementItem);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Runs on every resume, including each return from another screen, so the list is reloaded
    // each time.
    interactor.getEpisodes();
  }
}
