/*
 * Declares the inputs the first-launch flow's interactor accepts: setup, next, skip and back
 * steps, and user events such as a time change, name edits, list selections per page type,
 * keyboard visibility, page selection, and the outcomes of the test, tips and permission steps.
 */
package com.alralia.alralia.modules.firstlaunch.interactor

import com.alralia.alralia.modules.firstlaunch.model.FirstLaunchListItem
import com.alralia.alralia.modules.firstlaunch.model.FirstLaunchPageType

interface FirstLaunchInteractorInput {

    fun initialize()

    fun requestNextStep()

    fun requestSkipToNextStep()

    fun prevStep()

    fun onChangeTime(h: Int, m: Int)

    fun onNameChanged(name: String)

    fun onListItemsSelected(pageType: FirstLaunchPageType, selectedItems: List<FirstLaunchListItem>)

    fun onKeyboardStateChanged(visible: Boolean)

    fun onPageSelected(position: Int)

    fun vocabularyTestCompleted(testCompleted: Boolean)

    fun struggleTipsCompleted(completedStrugglesCount: Int)

    fun notificationPermissionCompleted(granted: Boolean)
}
