/*
 * Shows the courses below a header row and turns taps into interactor requests. Display calls
 * arriving through CourseListActivityInput are passed either to the list adapter or to the router
 * for navigation. onCreate runs the configurator before building the views. The loader stays
 * visible until the first course list is delivered.
 */
package com.alralia.alralia.modules.courselist.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.components.SpeakListHeaderAdapter
import com.alralia.alralia.extensions.isRtl
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.modules.courselist.CourseListConfigurator
import com.alralia.alralia.modules.courselist.adapters.CourseListItemAdapter
import com.alralia.alralia.modules.courselist.interactor.CourseListInteractorInput
import com.alralia.alralia.modules.courselist.router.CourseListRouterInput
import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.modules.speak.model.SpeakPracticeType
import com.alralia.alralia.networking.model.speak.Course
import com.alralia.alralia.networking.model.streak.StreakProgress
import com.r0adkll.slidr.Slidr

class CourseListActivity : LocalizedActivity(), CourseListActivityInput {

  private lateinit var interactor: CourseListInteractorInput
  private lateinit var router: CourseListRouterInput

  private lateinit var loader: View
  private lateinit var courseListRecyclerView: RecyclerView
  private lateinit var courseListHeaderAdapter: SpeakListHeaderAdapter
  private lateinit var courseListItemAdapter: CourseListItemAdapter

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_course_list)

    // Swipe-to-dismiss through Slidr is attached only for left-to-right layouts.
    if (!resources.isRtl()) {
      Slidr.attach(this)
    }

    // The interactor and router are lateinit, so they must be set here before onResume or any
    // adapter callback reads them; otherwise access throws.
    CourseListConfigurator.configure(this)
    configureView()
  }

  /**
   * Configure all the view components required for the Activity
   */
  private fun configureView() {
    loader = findViewById(R.id.loader)
    courseListRecyclerView = findViewById(R.id.courseListRecyclerView)
    courseListRecyclerView.layoutManager = LinearLayoutManager(this)
    // The header's close action goes through the interactor rather than finishing the activity
    // directly.
    courseListHeaderAdapter = SpeakListHeaderAdapter({
      interactor.close()
    })
    courseListHeaderAdapter.setData(SpeakPracticeType.EXPERIENCES, false)

    // Each tap gives haptic feedback, then passes the tapped item to the interactor.
    courseListItemAdapter = CourseListItemAdapter {
      courseListRecyclerView.performHapticFeedback()
      interactor.requestCourse(it)
    }

    courseListRecyclerView.apply {
      // ConcatAdapter shows the header adapter's rows above the course items in one scrolling
      // list.
      adapter = ConcatAdapter(courseListHeaderAdapter, courseListItemAdapter)
    }
  }

  override fun onResume() {
    super.onResume()
    // The interactor is notified on every resume, not only when the screen is first created.
    interactor.onResume()
  }

  /**
   * Called by CourseListConfigurator during onCreate to supply the collaborators that the other
   * methods use.
   */
  fun configure(interactor: CourseListInteractorInput, router: CourseListRouterInput) {
    this.interactor = interactor
    this.router = router
  }

  override fun close() {
    router.close()
  }

  override fun displayCourse(courseId: Int) {
    router.openCourse(courseId)
  }

  override fun displayCourseList(courses: List<Course>) {
    courseListItemAdapter.submitList(courses)

    // The loader is hidden whenever any list is delivered, including an empty one.
    loader.visibility = View.GONE
  }

  /** Routers **/

  override fun displayAchievement(achievement: AchievementItem) {
    router.openAchievement(achievement)
  }

  override fun displayStreakDayCompleted(streakProgress: StreakProgress) {
    router.openStreakDayCompleted(streakProgress)
  }
}
