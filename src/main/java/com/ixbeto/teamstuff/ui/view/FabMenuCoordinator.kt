/*
 * Runs a floating action button menu: setMenuEntries turns a list of label and icon id pairs into
 * up to five FabMenuItem children stacked upward from the bottom right, each with its own tint.
 * With one entry there is no menu and the toggle button itself reports index 0; with none the
 * toggle is hidden. Otherwise the toggle shows an animated drawable and switches between expand
 * and collapse, which slide the items out from and back to the toggle's top while showing or
 * hiding a fader view whose click collapses the menu. The open flag and menuFabList are the shared
 * state, and attachToggleFab must run before items are expanded or collapsed.
 */
package com.ixbeto.teamstuff.ui.view

import android.animation.Animator
import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.support.design.widget.FloatingActionButton
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.animation.OvershootInterpolator
import android.widget.RelativeLayout
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.ui.drawable.FabAnimationDrawable
import com.ixbeto.teamstuff.ui.animation.IconDrawable
import com.ixbeto.teamstuff.util.animateVisibility
import com.ixbeto.teamstuff.util.dpToPx
import com.ixbeto.teamstuff.util.setVisibilityAnimated
import com.ixbeto.teamstuff.util.setVisibleOrGone
import com.ixbeto.teamstuff.util.setVisibleOrInvisible

class FabMenuCoordinator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

  /**
   * Destructured in setMenuEntries; index is the 0-based position and color comes from
   * tintColorList at that position.
   */
  data class MenuEntry(val index: Int, val labelId: Int, val iconId: Int, val color: ColorStateList)
  val menuFabList: MutableList<FabMenuItem> = ArrayList()
  var open = false
  var menuToggleFab: FloatingActionButton? = null
  var fader: View? = null
  val fabDrawable by lazy {
    FabAnimationDrawable(2.dpToPx(), resources.getInteger(android.R.integer.config_shortAnimTime))
  }
  /**
   * One tint per slot; zipping the entries with this list drops every entry past the fifth, so
   * seven entries yield five items.
   */
  val tintColorList = listOf(
      context.resources.getColorStateList(R.color.fab_menu_1),
      context.resources.getColorStateList(R.color.fab_menu_2),
      context.resources.getColorStateList(R.color.fab_menu_3),
      context.resources.getColorStateList(R.color.fab_menu_4),
      context.resources.getColorStateList(R.color.fab_menu_5)
  )

  /**
   * Maps a 1-based position to a fixed view id, so item ids are the same for every menu and layout
   * rules can point at them.
   */
  fun getMenuItemId(index: Int): Int {
    return when (index) {
      1 -> R.id.fab_menu_1
      2 -> R.id.fab_menu_2
      3 -> R.id.fab_menu_3
      4 -> R.id.fab_menu_4
      5 -> R.id.fab_menu_5
      else -> throw IllegalStateException("Too many fab menu items")
    }
  }

  /**
   * Each child joins menuFabList and takes its id from its 1-based place there, so the first item
   * added gets fab_menu_1.
   */
  override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
    super.addView(child, index, params)
    if (child !is FabMenuItem) {
      throw UnsupportedOperationException("Fab Coordinator only takes Fab Menu Items")
    }
    menuFabList.add(child)
    child.id = getMenuItemId(menuFabList.size)
  }

  fun attachFader(view: View) {
    fader = view
    view.setOnClickListener { collapse() }
  }

  fun attachToggleFab(view: FloatingActionButton) {
    menuToggleFab = view
  }

  fun setToggleIcon(iconId: Int, listener: OnFabMenuItemClickListener) {
    menuToggleFab?.setImageDrawable(IconDrawable(context, iconId, R.color.white, R.dimen.text_size_fab))
    menuToggleFab?.setOnClickListener(MenuItemClickListener(listener))
  }

  fun setMenuEntries(menuEntries: List<Pair<Int, Int>>, listener: OnFabMenuItemClickListener) {
    menuFabList.clear()
    removeAllViews()
    // Items are already cleared here, so collapse only resets the toggle drawable and fader and
    // sets open to false.
    if (open) {
      collapse()
    }
    if (menuEntries.size == 0) {
      menuToggleFab?.hide()
    } else if (menuEntries.size == 1) {
      val menuItem = menuEntries[0]
      menuToggleFab?.show()
      setToggleIcon(menuItem.second, listener)
    } else {
      menuToggleFab?.show()
      menuEntries
          .zip(tintColorList)
          .withIndex()
          .map {
            val pairs = it.value
            MenuEntry(it.index, pairs.first.first, pairs.first.second, pairs.second)
          }
          .forEach { (index, labelId, iconId, color) ->
            val newFab = FabMenuItem(context, labelId, iconId, color)
            newFab.setVisibleOrInvisible(false)
            newFab.setOnClickListener {
              collapse()
              listener.onFabMenuItemClicked(index)
            }
            // The first item sits at the bottom, each further one above the previous item
            val newLayoutParams = LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            if (index == 0) {
              newLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            } else {
              // The item at index i sits above fab_menu_i, the id given to item i-1 when it was
              // added; for example index 2 goes above fab_menu_2, the second item.
              newLayoutParams.addRule(RelativeLayout.ABOVE, getMenuItemId(index))
            }
            newLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            newLayoutParams.rightMargin = context.resources.getDimensionPixelSize(R.dimen.fab_mini_margin)
            newLayoutParams.topMargin = context.resources.getDimensionPixelSize(R.dimen.list_padding)
            addView(newFab, index, newLayoutParams)
          }
      menuToggleFab?.setImageDrawable(fabDrawable)
      menuToggleFab?.setOnClickListener {
        if (open) collapse() else expand()
      }
    }
  }

  /**
   * Used in the single-entry case, where a click on the toggle itself reports index 0 to the
   * listener.
   */
  private class MenuItemClickListener(private val listener: OnFabMenuItemClickListener) : View.OnClickListener {
    override fun onClick(p0: View?) {
      listener.onFabMenuItemClicked(0)
    }
  }

  /**
   * Each item slides from its resting place to the toggle's top while fading out;
   * HideAnimatorListener disables it at the start and hides it at the end, and on older platforms
   * items are disabled and hidden at once.
   */
  fun collapse() {
    fabDrawable.animateSidesThenCollapse()
    fader?.setVisibilityAnimated(View.INVISIBLE)
    for (item in menuFabList) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
        item.translationY = 0.0f
        item.animate()
            .translationY((menuToggleFab as View).top.toFloat() - item.top.toFloat())
            .alpha(0.0f)
            .setDuration(resources.getInteger(android.R.integer.config_shortAnimTime).toLong())
            .setListener(HideAnimatorListener(item))
      } else {
        item.setItemEnabled(false)
        item.setVisibleOrInvisible(false)
      }
    }
    open = false
  }

  fun expand() {
    fabDrawable.animateSidesThenExpand()
    fader?.animateVisibility(View.VISIBLE)
    for ((index, item) in menuFabList.withIndex()) {
      // Items start shifted onto the toggle's top, e.g. toggle top 800 and item top 600 give
      // translationY 200, then slide back to 0 with an overshoot.
      item.translationY = (menuToggleFab as View).top.toFloat() - item.top.toFloat()
      item.animate()
          .translationY(0.0f)
          .alpha(1.0f)
          .setDuration(resources.getInteger(android.R.integer.config_shortAnimTime).toLong())
          .setInterpolator(OvershootInterpolator())
          .setListener(ShowAnimatorListener(item))
    }
    open = true
  }

  interface MenuBinder {
    fun setMenuEntries(menuEntries: List<Pair<Int, Int>>, listener: OnFabMenuItemClickListener)
  }

  interface OnFabMenuItemClickListener {
    fun onFabMenuItemClicked(index: Int)
  }

  private class HideAnimatorListener(private val item: FabMenuItem)
    : Animator.AnimatorListener {
    override fun onAnimationRepeat(p0: Animator?) = Unit
    override fun onAnimationEnd(p0: Animator?) {
      item.setVisibleOrInvisible(false)
    }

    override fun onAnimationCancel(p0: Animator?) = Unit
    override fun onAnimationStart(p0: Animator?) {
      item.setItemEnabled(false)
    }
  }

  /**
   * Makes the item visible as soon as its slide starts and marks it shown only when the slide
   * ends.
   */
  private class ShowAnimatorListener(private val item: FabMenuItem) : Animator.AnimatorListener {
    override fun onAnimationRepeat(p0: Animator?) = Unit
    override fun onAnimationEnd(p0: Animator?) {
      item.setItemShown(true)
    }

    override fun onAnimationCancel(p0: Animator?) = Unit
    override fun onAnimationStart(p0: Animator?) {
      item.setVisibleOrGone(true)
    }
  }
}
