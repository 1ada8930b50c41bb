/*
 * Shows the user's gift purchases in a list and shares an activation code with an image when a
 * row's share button is tapped. onCreate inflates the layout and lets GiftPurchaseListConfigurator
 * call configure to set the interactor and router. It then wires the views and calls
 * interactor.initialize. Taps go to the interactor, which answers through the
 * GiftPurchaseListActivityInput methods; these update the loader and the adapter, or hand a share
 * to the router.
 */
package com.alralia.alralia.modules.giftpurchaselist.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.extensions.copyRawFileToFile
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.modules.giftpurchaselist.GiftPurchaseListConfigurator
import com.alralia.alralia.modules.giftpurchaselist.adapters.GiftPurchaseListItemAdapter
import com.alralia.alralia.modules.giftpurchaselist.interactor.GiftPurchaseListInteractorInput
import com.alralia.alralia.modules.giftpurchaselist.router.GiftPurchaseListRouterInput
import com.alralia.alralia.networking.model.gift.GiftPurchase
import java.io.File

class GiftPurchaseListActivity : LocalizedActivity(), GiftPurchaseListActivityInput {

  private lateinit var interactor: GiftPurchaseListInteractorInput
  private lateinit var router: GiftPurchaseListRouterInput

  private lateinit var loader: LinearLayout
  private lateinit var giftPurchaseListItemAdapter: GiftPurchaseListItemAdapter
  private lateinit var giftPurchaseRecyclerView: RecyclerView

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.activity_gift_purchase_list)

    // Must run before configureView and initialize, since both use the lateinit interactor and
    // reading it unset would throw.
    GiftPurchaseListConfigurator.configure(this)

    configureView()

    interactor.initialize()
  }

  fun configure(
    interactor: GiftPurchaseListInteractorInput,
    router: GiftPurchaseListRouterInput,
  ) {
    this.interactor = interactor
    this.router = router
  }

  private fun configureView() {
    loader = findViewById(R.id.loader)

    // close button
    val closeButton = findViewById<ImageButton>(R.id.closeButton)
    closeButton.setOnClickListener {
      interactor.close()
    }

    // Each share tap gives haptic feedback on the list, then passes the tapped purchase to the
    // interactor.
    giftPurchaseListItemAdapter = GiftPurchaseListItemAdapter {
      giftPurchaseRecyclerView.performHapticFeedback()
      interactor.requestActivationCodeShare(it)
    }

    // RecyclerView
    giftPurchaseRecyclerView = findViewById(R.id.giftPurchaseRecyclerView)
    giftPurchaseRecyclerView.layoutManager = LinearLayoutManager(this)

    giftPurchaseRecyclerView.adapter = giftPurchaseListItemAdapter
  }

  override fun close() {
    router.close()
  }

  override fun displayLoaderState(visible: Boolean) {
    loader.visibility = if (visible) View.VISIBLE else View.GONE
  }

  override fun displayGiftPurchaseList(purchases: List<GiftPurchase>) {
    giftPurchaseListItemAdapter.submitList(purchases)
  }

  override fun displayActivationCodeShare(totalMonths: Int, code: String) {
    // The image is written to one fixed path under filesDir, so every share reuses the same file
    // name.
    val imageFile = File(filesDir, "gift_image.jpg").apply {
      deleteOnExit()
    }
    // Only 3 and 12 month gifts have an image; for 6 months giftCopied is false and no share
    // opens.
    val giftCopied = when (totalMonths) {
      3 -> copyRawFileToFile(R.raw.gift_3_months_image, imageFile.absolutePath)
      12 -> copyRawFileToFile(R.raw.gift_12_months_image, imageFile.absolutePath)
      else -> false
    }

    if (giftCopied) {
      // The authority passed is the package name, so a FileProvider must be declared with that
      // authority.
      val imageFileUri = FileProvider.getUriForFile(this, "${packageName}", imageFile)
      val plural = resources.getQuantityString(
        R.plurals.common_plural_months,
        totalMonths,
        totalMonths,
      )
      // For totalMonths 12, the plural reads as 12 months, and the share text holds it beside the
      // code.
      val text = getString(R.string.screen_gift_purchase_share_text_content, plural, code)
      router.openActivationCodeShare(
        imageUri = imageFileUri,
        textToShare = text,
      )
    }
  }
}
