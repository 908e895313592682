/*
 * Lets the user pick a range of months on two wheels and reports it through
 * OnRangeSelectedListener. newInstance puts the initial dates into the arguments bundle and keeps
 * the listener in a field. onCreateView reads the dates back and gives both wheels the same
 * positions and month labels. It links the wheels so that moving one past the other drags the
 * other along, then wires Apply and Cancel. dayIndex and dateForPosition turn dates into wheel
 * positions and back, and both count from originDate.
 */
package com.ixbeto.teamstuff.schedule

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import biz.kasual.materialnumberpicker.MaterialNumberPicker
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.TranslationManager
import com.ixbeto.teamstuff.dialogs.BaseDialogFragment
import com.ixbeto.teamstuff.ui.TRTextView
import com.ixbeto.teamstuff.util.monthsBetween
import com.ixbeto.teamstuff.util.plus
import com.ixbeto.teamstuff.util.startOfMonth
import com.ixbeto.teamstuff.util.withTime
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class DateRangePickerDialog : BaseDialogFragment() {
  interface OnRangeSelectedListener {
    fun onRangeSelected(startDate: Date, endDate: Date)
  }

  /**
   * Attached to the to wheel: when the to value drops below the from value, the from wheel is
   * pulled down to match. For example, with from at 125 and to scrolled to 122, from becomes 122.
   */
  private class StartPickerChangeListener(private val view: View) : NumberPicker.OnValueChangeListener {
    override fun onValueChange(picker: NumberPicker?, oldVal: Int, newVal: Int) {
      val startPicker = view.findViewById(R.id.fromSpinner) as MaterialNumberPicker
      if (newVal < startPicker.value) {
        startPicker.value = newVal
      }
    }
  }

  /**
   * Attached to the from wheel: when the from value rises above the to value, the to wheel is
   * pushed up to match. For example, moving from to 130 while to sits at 128 sets to to 130.
   */
  private class EndPickerChangeListener(private val view: View) : NumberPicker.OnValueChangeListener {
    override fun onValueChange(picker: NumberPicker?, oldVal: Int, newVal: Int) {
      val endPicker = view.findViewById(R.id.toSpinner) as MaterialNumberPicker
      if (newVal > endPicker.value) {
        endPicker.value = newVal
      }
    }
  }

  companion object {
    /**
     * Both wheels' formatters share this to label each position with a short month and year in the
     * device's default locale.
     */
    val monthFormat = SimpleDateFormat("MMM yyyy", Locale.getDefault())!!
    val startArgKey = "ARG_START"
    val endArgKey = "ARG_END"

    fun newInstance(startDate: Date, endDate: Date, listener: OnRangeSelectedListener): DateRangePickerDialog {
      val dialog = DateRangePickerDialog()
      dialog.rangeListener = listener
      val args = Bundle()

      args.putSerializable(startArgKey, startDate)
      args.putSerializable(endArgKey, endDate)
      dialog.arguments = args
      return dialog
    }

  }

  /**
   * Start of the current month, fixed when the dialog object is created; every conversion between
   * positions and dates counts from ten years before it.
   */
  private val originDate = Calendar.getInstance().startOfMonth()
  /**
   * Set only by newInstance and not stored in the arguments bundle; when it is null, Apply just
   * dismisses the dialog.
   */
  var rangeListener: OnRangeSelectedListener? = null
  private var startDate = Calendar.getInstance()
  private var endDate = Calendar.getInstance()

  override fun getTitle(lang: TranslationManager) = lang.getString(R.string.date_range_picker_title)

  override fun getSubtitle(lang: TranslationManager): CharSequence? = null

  override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?, lang: TranslationManager): View? {
    val view = inflater?.inflate(R.layout.dialog_date_range_picker, container, false)

    // Both arguments must be present: the !! throws for a dialog created without newInstance, and
    // the casts expect Date values.
    startDate = Calendar.getInstance().withTime(arguments!!.getSerializable(startArgKey) as Date)
    endDate = Calendar.getInstance().withTime(arguments!!.getSerializable(endArgKey) as Date)

    view?.apply {
      findViewById<View>(R.id.fromSpinner)?.let {
        (it as MaterialNumberPicker).apply {
          // Positions 0 to 180 cover 181 months counted from ten years back, so position 120 is
          // the current month and 180 is five years after it.
          minValue = 0
        }
      }
      findViewById<View>(R.id.fromSpinner)?.let {
        (it as MaterialNumberPicker).apply {
          maxValue = 180
        }
      }
      findViewById<View>(R.id.fromSpinner)?.let {
        (it as MaterialNumberPicker).apply {
          formatter = NumberPicker.Formatter { position ->
            monthFormat.format(dateForPosition(position))
          }
        }
      }

      findViewById<View>(R.id.toSpinner)?.let {
        (it as MaterialNumberPicker).apply {
          minValue = 0
        }
      }
      findViewById<View>(R.id.toSpinner)?.let {
        (it as MaterialNumberPicker).apply {
          maxValue = 180
        }
      }
      findViewById<View>(R.id.toSpinner)?.let {
        (it as MaterialNumberPicker).apply {
          formatter = NumberPicker.Formatter { position ->
            monthFormat.format(dateForPosition(position))
          }
        }
      }
      // Each wheel gets the listener that corrects the other one: the to wheel's listener lowers
      // from, and the from wheel's listener raises to.
      findViewById<MaterialNumberPicker>(R.id.toSpinner)?.setOnValueChangedListener(StartPickerChangeListener(this))
      findViewById<MaterialNumberPicker>(R.id.fromSpinner)?.setOnValueChangedListener(EndPickerChangeListener(this))

      // Apply reports the first day of each selected month, rebuilt from the positions by
      // dateForPosition rather than taken from the dates passed in.
      findViewById<TRTextView>(R.id.apply)?.setOnClickListener({
        rangeListener?.onRangeSelected(
            dateForPosition(findViewById<MaterialNumberPicker>(R.id.fromSpinner).value),
            dateForPosition(findViewById<MaterialNumberPicker>(R.id.toSpinner).value))
        dismiss()
      })
      findViewById<TRTextView>(R.id.cancel)?.setOnClickListener({
        dismiss()
      })

      // Initial positions come from the argument dates, so any day within a month selects that
      // month.
      findViewById<MaterialNumberPicker>(R.id.toSpinner)?.value = dayIndex(endDate)
      findViewById<MaterialNumberPicker>(R.id.fromSpinner)?.value = dayIndex(startDate)
    }

    return view
  }

  // Picker positions count months from ten years before the current month.
  fun dayIndex(date: Calendar): Int {
    return originDate.plus(years = -10).monthsBetween(date)
  }

  /**
   * Inverse of dayIndex: position 0 gives the first of the month ten years before originDate, and
   * position 120 gives the current month's start.
   */
  fun dateForPosition(position: Int): Date {
    return originDate.plus(years = -10).plus(months = position).time
  }
}
