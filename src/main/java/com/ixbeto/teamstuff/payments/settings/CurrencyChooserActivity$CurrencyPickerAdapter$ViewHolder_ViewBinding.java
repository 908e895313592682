/*
 * Binds the name and code text views of one currency row to the holder's fields by layout id, and
 * clears them again in unbind. The constructor binds at once. unbind works only once: it forgets
 * the target, so a second call throws IllegalStateException.
 */
package com.ixbeto.teamstuff.payments.settings;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixbeto.teamstuff.R;

public class CurrencyChooserActivity$CurrencyPickerAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CurrencyChooserActivity.CurrencyPickerAdapter.ViewHolder target;

  public CurrencyChooserActivity$CurrencyPickerAdapter$ViewHolder_ViewBinding(CurrencyChooserActivity.CurrencyPickerAdapter.ViewHolder target,
                                                                              View source) {
    this.target = target;

    // Each required lookup fails at once if no view has the id or the view is not a TextView.
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.code = Utils.findRequiredViewAsType(source, R.id.code, "field 'code'", TextView.class);
  }

  @Override
  public void unbind() {
    CurrencyChooserActivity.CurrencyPickerAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.code = null;
  }
}
