/*
 * Shows a bottom sheet of launcher icon choices and, when one is applied, switches which launcher
 * activity component of the app is enabled. Taps on items and on the apply button go to the
 * interactor, which answers through the AppIconSelectorFragmentInput methods implemented here.
 * onCreateView builds the adapter and list before onViewCreated runs the configurator and calls
 * interactor.initialize, so displayIcons can rely on both already existing.
 */
package com.alralia.alralia.modules.appiconselector.fragment

import android.app.Dialog
import android.content.ComponentName
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.alralia.alralia.R
import com.alralia.alralia.components.RecyclerViewSpacerItemDecoration
import com.alralia.alralia.helpers.UIHelper
import com.alralia.alralia.modules.appiconselector.AppIconSelectorConfigurator
import com.alralia.alralia.modules.appiconselector.adapters.AppIconItemAdapter
import com.alralia.alralia.modules.appiconselector.interactor.AppIconSelectorInteractorInput
import com.alralia.alralia.modules.appiconselector.model.AppIconItem
import com.alralia.alralia.modules.appiconselector.model.AppIconSelectorHelper
import com.alralia.alralia.modules.appiconselector.router.AppIconSelectorRouterInput

class AppIconSelectorFragment : BottomSheetDialogFragment(), AppIconSelectorFragmentInput {
    /**
     * Both fields are lateinit and must be assigned through configure before onViewCreated calls
     * initialize, otherwise reading them throws UninitializedPropertyAccessException.
     */
    private lateinit var interactor: AppIconSelectorInteractorInput
    private lateinit var router: AppIconSelectorRouterInput

    private lateinit var appIconsAdapter: AppIconItemAdapter
    private lateinit var iconsRecyclerView: RecyclerView

    companion object {
        const val TAG = "AppIconSelectorFragment"
        const val APP_ICON_SELECTOR_REQUEST_KEY = "APP_ICON_SELECTOR_REQUEST_KEY"
        const val LAST_AVAILABLE_ICON_NUMBER_PARAM = "LAST_AVAILABLE_ICON_NUMBER_PARAM"

        /**
         * Puts the number into the arguments bundle, which the framework keeps when it recreates
         * the fragment.
         */
        fun newInstance(lastAvailableIconNumber: Int) = AppIconSelectorFragment().apply {
            this.arguments = bundleOf(
                LAST_AVAILABLE_ICON_NUMBER_PARAM to lastAvailableIconNumber
            )
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            context.setTheme(R.style.BottomSheetDialogTheme)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_app_icon_selector, container, false)

        configureView(view)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AppIconSelectorConfigurator.configure(this)

        interactor.initialize()
    }

    fun configure(interactor: AppIconSelectorInteractorInput, router: AppIconSelectorRouterInput) {
        this.interactor = interactor
        this.router = router
    }

    private fun configureView(rootView: View) {
        // The listeners read interactor only when tapped, so wiring them here, before configure
        // runs, does not touch the unset field.
        rootView.findViewById<Button>(R.id.applyIconButton).setOnClickListener {
            interactor.applySelectedIcon()
        }

        // Each item tap passes the icon id to the interactor, which stores it and presents a
        // rebuilt list.
        this.appIconsAdapter = AppIconItemAdapter {
            interactor.setSelectedIconId(it)
        }

        this.iconsRecyclerView = rootView.findViewById(R.id.iconsRecyclerView)
        this.iconsRecyclerView.adapter = appIconsAdapter
    }

    override fun close() {
        router.close()
    }

    override fun displayIconChange(selectedIconId: Int) {
        // Returns without changing anything if the fragment is no longer attached to an activity.
        val context = activity ?: return

        val packageManager = context.packageManager
        val componentToEnable = AppIconSelectorHelper.getIconData(selectedIconId).component

        // Enable the chosen launcher component and disable all the others
        packageManager.setComponentEnabledSetting(
            ComponentName(
                context,
                componentToEnable
            ),
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP
        )

        // The chosen component is enabled before the others are disabled, so at least one launcher
        // entry stays enabled; DONT_KILL_APP keeps the running process alive during the switch.
        AppIconSelectorHelper.getAppIcons()
            .filter { it.component != componentToEnable }
            .forEach { componentToDisable ->
                packageManager.setComponentEnabledSetting(
                    ComponentName(
                        context,
                        componentToDisable.component
                    ),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP
                )
            }

        // Posts an empty result under APP_ICON_SELECTOR_REQUEST_KEY so a listener registered for
        // that key learns the icon changed before the sheet closes.
        setFragmentResult(APP_ICON_SELECTOR_REQUEST_KEY, bundleOf())

        interactor.close()
    }

    override fun displayIcons(models: List<AppIconItem>) {
        val context = context ?: return

        // The layout manager is set only on the first call, so later refreshes after selection
        // taps neither swap layouts nor stack another spacer. Exactly two icons give a two-column
        // vertical grid; any other count gives a horizontal row with 32dp spacing converted to
        // pixels.
        if (iconsRecyclerView.layoutManager == null) {
            if (models.size == 2) {
                iconsRecyclerView.layoutManager = GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false)
            } else {
                iconsRecyclerView.layoutManager =
                    LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                iconsRecyclerView.addItemDecoration(
                    RecyclerViewSpacerItemDecoration(
                        0,
                        UIHelper.dip2px(context, 32f),
                        false
                    )
                )
            }
        }

        appIconsAdapter.submitList(models)

        // Posting defers the scroll until the RecyclerView has laid out the submitted list, then
        // scrolls to the first item marked selected.
        iconsRecyclerView.post {
            val selectedIdx = models.indexOfFirst { it.isSelected }
            iconsRecyclerView.smoothScrollToPosition(selectedIdx)
        }
    }
}
