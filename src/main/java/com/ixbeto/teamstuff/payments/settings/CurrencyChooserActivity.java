/*
 * Shows a scrollable list of the currencies the caller passes in, marks one as selected and
 * returns the chosen currency as the activity result. onCreate reads the list and any preselected
 * currency from the intent and finds the preselected entry by ISO code. It then builds a padded
 * RecyclerView in code and hands the list to CurrencyPickerAdapter. The adapter puts one header
 * row before the currencies, so an adapter position is a currency index plus one, and it keeps the
 * selected index that a row tap changes. The complete action reads that index back and finishes
 * with RESULT_OK.
 */
package com.ixbeto.teamstuff.payments.settings;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TeamstuffMenuActivity;
import com.ixbeto.teamstuff.model.payments.Currency;
import com.ixbeto.teamstuff.ui.RecyclerView.UniformSpacingDecoration;
import com.ixbeto.teamstuff.util.ActivityNavigator;
import com.ixbeto.teamstuff.util.ViewHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple currency picker, returns an {@link Activity#RESULT_OK} and extra {@link #EXTRA_SELECTED_CURRENCY} if
 * a selection was made.
 */

public class CurrencyChooserActivity extends TeamstuffMenuActivity {

  /**
   * Key for both the preselected currency passed in and the currency sent back in the result
   * intent.
   */
  public static final String EXTRA_SELECTED_CURRENCY = "EXTRA_SELECTED_CURRENCY";
  /**
   * Key for the ArrayList of currencies to show; if it is absent or empty, the screen closes at
   * once.
   */
  public static final String EXTRA_CURRENCY_LIST = "EXTRA_CURRENCY_LIST";
  private RecyclerView recyclerView;
  private CurrencyPickerAdapter adapter;
  private LinearLayoutManager layoutManager;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    menuAvailable = false;
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    ArrayList<Currency> currencies =
        intent.getParcelableArrayListExtra(EXTRA_CURRENCY_LIST);
    Currency selectedCurrency = intent.getParcelableExtra(EXTRA_SELECTED_CURRENCY);

    // With nothing to pick, the activity navigates back and returns before any view or adapter is
    // built.
    if (currencies == null || currencies.isEmpty()) {
      ActivityNavigator.navigateBack(this);
      return;
    }

    // Falls back to the first currency when no preselection is given or no ISO code matches, and
    // the first match wins. For example, the list [EUR, USD, GBP] with USD preselected gives index
    // 1.
    int selectedPosition = 0;
    if (selectedCurrency != null) {
      for (int i = 0; i < currencies.size(); i++) {
        if (TextUtils.equals(currencies.get(i).isoCode, selectedCurrency.isoCode)) {
          selectedPosition = i;
          break;
        }
      }
    }

    // The list fills the whole screen and is built in code instead of from a layout.
    recyclerView = new RecyclerView(this);
    recyclerView.setLayoutParams(new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    recyclerView.setBackgroundColor(getResources().getColor(R.color.teamstuff_lightgrey));
    int padding = getResources().getDimensionPixelSize(R.dimen.list_padding);
    recyclerView.setPadding(padding, padding, padding, padding);
    setContentView(recyclerView);

    setupList(currencies, selectedPosition);
  }

  @Override
  public void finish() {
    super.finish();
    // Every finish plays a fade-in with a slide-out to the bottom.
    overridePendingTransition(R.anim.fade_in, R.anim.slide_out_to_bottom);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    setTitle(R.string.title_change_currency);
    ActionBar actionBar = getSupportActionBar();

    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.form_action_menu, menu);

    int uiOptions = ActionBar.DISPLAY_SHOW_HOME |
        ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP;

    actionBar.setDisplayOptions(uiOptions);

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled;
    switch (item.getItemId()) {
      // The complete action returns whatever is selected, which is the preselected or first
      // currency if the user tapped nothing.
      case R.id.action_complete:
        returnSelectedCurrency();
        handled = true;
        break;
      default:
        handled = super.onOptionsItemSelected(item);
        break;
    }
    return handled;
  }

  /**
   * Sets the selected currency as the activity result and finishes the activity after the exit transition.
   */
  private void returnSelectedCurrency() {
    // The adapter's index always points into the list, because it starts at a found index or 0 and
    // only changes to a tapped row's index.
    Currency selectedCurrency = adapter.getSelectedCurrency();
    Intent result = new Intent();
    result.putExtra(EXTRA_SELECTED_CURRENCY, selectedCurrency);
    setResult(RESULT_OK, result);
    supportFinishAfterTransition();
  }

  /**
   * Attaches a vertical layout, 2dp spacing and the adapter, then scrolls to the selected row.
   * scrollToPosition takes an adapter position, so the header offset is added: currency index 1
   * becomes position 2.
   */
  private void setupList(List<Currency> currencies, int selectedPosition) {
    layoutManager = new LinearLayoutManager(this);
    UniformSpacingDecoration spacingDecoration =
        new UniformSpacingDecoration(ViewHelpers.dpToPx(2));
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addItemDecoration(spacingDecoration);
    adapter = new CurrencyPickerAdapter(currencies, selectedPosition);
    recyclerView.setAdapter(adapter);
    layoutManager.scrollToPosition(adapter.toAdapterPosition(selectedPosition));
  }

  /**
   * Adapter over the currency list with one header row at position 0. selectedPosition holds a
   * currency index, not an adapter position, and toAdapterPosition and toCurrencyIndex convert
   * between the two.
   */
  protected static class CurrencyPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<Currency> currencies;
    private int selectedPosition;

    public CurrencyPickerAdapter(List<Currency> currencies, int selectedPosition) {
      this.selectedPosition = selectedPosition;
      this.currencies = currencies;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // View type 0 comes from getItemViewType for position 0; every other type is a currency row.
      if (viewType == 0) { // header
        return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_currency_header, parent, false));
      } else {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_currency_checkable, parent, false));
      }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // Position 0 is the header, which has no data to bind.
      if (position != 0) {
        final int currencyIndex = toCurrencyIndex(position);
        Currency currency = currencies.get(currencyIndex);

        ViewHolder viewHolder = (ViewHolder) holder;
        Resources resources = holder.itemView.getResources();

        // Both branches set the color and selected state, so a recycled row never keeps the look
        // of its previous item. The selected row gets white text, the others dark blue.
        int textColor;
        if (selectedPosition == currencyIndex) {
          textColor = resources.getColor(R.color.white);
        } else {
          textColor = resources.getColor(R.color.teamstuff_darkblue);
        }

        viewHolder.name.setTextColor(textColor);
        viewHolder.code.setTextColor(textColor);
        viewHolder.itemView.setSelected(selectedPosition == currencyIndex);

        viewHolder.name.setText(currency.name);
        viewHolder.code.setText(currency.isoCode);
        // The listener captures this row's currency index; each bind replaces the previous
        // listener.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Only the old and the new row are redrawn, each converted to its adapter position.
            // Tapping the already selected row redraws it twice with no change.
            int previousSelection = selectedPosition;
            selectedPosition = currencyIndex;
            notifyItemChanged(toAdapterPosition(previousSelection));
            notifyItemChanged(toAdapterPosition(selectedPosition));
          }
        });
      }
    }

    @Override
    public int getItemViewType(int position) {
      // !! This is hardcoded but only because we know we have only 1 header item in our case
      return position == 0 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
      return currencies.size() + 1; // for the header
    }

    /**
     * Shifts past the single header, for example index 0 becomes position 1.
     */
    public int toAdapterPosition(int currencyPosition) {
      return currencyPosition + 1;
    }

    /**
     * Inverse of toAdapterPosition; position 0, the header, would give -1, so only row positions
     * are passed in.
     */
    public int toCurrencyIndex(int adapterPosition) {
      return adapterPosition - 1;
    }

    public Currency getSelectedCurrency() {
      return currencies.get(selectedPosition);
    }

    /**
     * Holder for a currency row; ButterKnife.bind fills its name and code views in the
     * constructor.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
      @BindView(R.id.name)
      TextView name;
      @BindView(R.id.code)
      TextView code;

      public ViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
      }
    }

    /**
     * The header row binds no views.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

      public HeaderViewHolder(View itemView) {
        super(itemView);
      }
    }
  }

}
