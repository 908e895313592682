/*
 * Shows the selected item as a photo and caption above a RevealLayoutView that can open a
 * horizontal RecyclerView grid of circles to pick from. setItemAdapter connects a
 * CircleItemAdapter to the picker. With one item the picker disables itself and selects that item;
 * otherwise it sizes the grid once the list has a width. A tap on a circle goes through the
 * adapter back to selectItem, which updates the shown photo and name, closes the reveal if it is
 * open and tells the ItemClickListener. The adapterUpdating, disabled and selectedItem fields are
 * shared by these paths and change how the reveal is toggled and re-enabled.
 */
package com.ixbeto.teamstuff.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.ui.RecyclerView.EdgeSpacingDecoration;
import com.ixbeto.teamstuff.ui.RecyclerView.UniformSpacingDecoration;
import com.ixbeto.teamstuff.ui.image.ProfileDrawee;
import com.ixbeto.teamstuff.util.ProfileImageSource;
import com.ixbeto.teamstuff.util.ViewHelpers;

import java.util.List;

public class CircleItemPicker<T extends ProfileImageSource> extends FrameLayout {

    @BindView(R.id.reveal_layout_view)
    protected RevealLayoutView revealLayoutView;
    @BindView(R.id.picker_section)
    protected LinearLayout pickerSection;
    @BindView(R.id.picker_text)
    protected TRTextView pickerText;
    @BindView(R.id.picker)
    protected RecyclerView pickerList;
    @BindView(R.id.photo)
    protected ProfileDrawee selectedItemPhoto;
    @BindView(R.id.name)
    protected TextView selectedItemText;

    /**
     * Set by setItemAdapter, which also hands this picker to it; setupGrid reads its sizes from
     * it.
     */
    private CircleItemAdapter<T> adapter;
    private ItemClickListener<T> itemClickListener;
    /**
     * Last item passed to selectItem. It is compared by reference, so an equal but distinct
     * instance still counts as a new selection.
     */
    private T selectedItem;

    /**
     * Resource ids for the overlay text on the selected photo in the enabled and disabled states.
     * Both default to R.string.ic_team and may be replaced by the styled attributes read in init.
     */
    private int enabledTextRes = R.string.ic_team;
    private int disabledTextRes = R.string.ic_team;
    /**
     * Set only by setDisabled; while it is true, notifyItemSelected leaves reveal clicks off.
     */
    private boolean disabled = false;
    /**
     * True only while setItemAdapter runs, so a selection made during setup closes the reveal with
     * toggleDrawer(false) instead of toggle().
     */
    private boolean adapterUpdating;

    @SuppressWarnings("unchecked")
    public <X extends ProfileImageSource> CircleItemPicker<X> getPickerHelper() {
        return (CircleItemPicker<X>) this;
    }

    public CircleItemPicker(Context context) {
        super(context);
        init(context, null);
    }

    public CircleItemPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CircleItemPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public TRTextView getPickerText() {
        return pickerText;
    }

    public TextView getSelectedItemText() {
        return selectedItemText;
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the layout straight into this frame and then binds the annotated fields;
        // everything below relies on those fields being set.
        View content = inflater.inflate(R.layout.view_circle_tab_picker, this, true);
        ButterKnife.bind(this, content);

        // Styled attribute indexes: 0 is the picker caption, 1 the enabled overlay text and 2 the
        // disabled overlay text. A missing caption yields 0, which skips setting it.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleItemPicker, 0, 0);
        enabledTextRes = a.getResourceId(1, R.string.ic_team);
        disabledTextRes = a.getResourceId(2, R.string.ic_team);
        final int textId = a.getResourceId(0, 0);
        a.recycle();

        // The reveal starts without animations and becomes GONE when it is hidden.
        revealLayoutView.setEnableAnimateReveal(false);
        revealLayoutView.setEnableAnimateViewgroups(false);
        revealLayoutView.setVisibilityGoneOnHide(true);

        if (textId != 0) {
            // In the layout editor the plain resource text is set instead of calling
            // setFormattedText.
            if (!isInEditMode()) {
                pickerText.setFormattedText(textId);
            } else {
                pickerText.setText(textId);
            }
        }
    }

    public void setDisabled(boolean disable) {
        if (disable) {
            disabled = true;
            selectedItemPhoto.getOverlayText().setText(getContext().getString(disabledTextRes));
            // Only the border colour changes; the existing border width is kept and the params are
            // written back with setRoundingParams.
            com.facebook.drawee.generic.RoundingParams colorHolder = selectedItemPhoto.getDraweeView().getHierarchy().getRoundingParams();
            colorHolder.setBorder(getResources().getColor(R.color.background_grey_light), colorHolder.getBorderWidth());
            selectedItemPhoto.getDraweeView().getHierarchy().setRoundingParams(colorHolder);
            selectedItemText.setTextColor(getResources().getColor(R.color.background_white));

            revealLayoutView.setRevealClickEnabled(false);
        } else {
            disabled = false;
            selectedItemPhoto.getOverlayText().setText(getContext().getString(enabledTextRes));
            com.facebook.drawee.generic.RoundingParams colorHolder = selectedItemPhoto.getDraweeView().getHierarchy().getRoundingParams();
            colorHolder.setBorder(getResources().getColor(R.color.text_blue_on_black), colorHolder.getBorderWidth());
            selectedItemPhoto.getDraweeView().getHierarchy().setRoundingParams(colorHolder);
            selectedItemText.setTextColor(getResources().getColor(R.color.text_blue_on_black));

            revealLayoutView.setRevealClickEnabled(true);
        }
    }

    public void setItemClickListener(final ItemClickListener<T> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * A single item disables the picker and selects that item at once. Any other count, including
     * zero, keeps the picker enabled, turns reveal clicks off and builds the grid.
     */
    public void setItemAdapter(CircleItemAdapter<T> adapter) {
        adapterUpdating = true;
        this.adapter = adapter;
        this.adapter.setPicker(this);

        pickerList.setAdapter(this.adapter);
        if (this.adapter.getItemCount() == 1) {
            setDisabled(true);
            final T item = adapter.getItem(0);

            revealLayoutView.setVisibilityGoneOnHide(true);
            selectItem(item);
        } else {
            setDisabled(false);
            // Overrides the true set by setDisabled(false), so the reveal cannot be tapped until a
            // selection or a reveal callback turns clicks back on.
            revealLayoutView.setRevealClickEnabled(false);

            setupGrid(pickerList, this.adapter.getItemCount());
            revealLayoutView.setOnRevealClickListener(new RevealLayoutView.OnRevealClickListener() {
                @Override
                public void onRevealClick(RevealLayoutView view, boolean isOpen) {
                    if (isOpen) {
                        notifyPickerClosed();
                    }
                    // Reveal clicks stay off only when isOpen is true and nothing has been
                    // selected yet; every other case turns them on.
                    if (isOpen && selectedItem == null) {
                        //can't select selection
                        revealLayoutView.setRevealClickEnabled(false);
                    } else {
                        revealLayoutView.setRevealClickEnabled(true);
                    }

                    if (!isOpen && selectedItem != null) {
                        selectItem(selectedItem);
                    }
                }
            });
        }
        adapterUpdating = false;
    }

    /**
     * Picks how many horizontal spans the grid needs from the list width and the width of one item
     * (text width plus padding on both sides). For width 1000, padding 16, text width 200 and 10
     * items, remain is 1000 - 232*10 = -1320, so numCols is 1320/1000 + 1 = 2 and the list is two
     * circles tall. With 3 items, remain is 304 and a single row gets 152 of spacing on each side.
     */
    private void setupGrid(final RecyclerView recyclerView, final int itemCount) {
        int containerWidth = recyclerView.getWidth();
        // Before the first layout the width is 0, so the check is retried every 200 ms until the
        // list has been measured.
        if (containerWidth <= 0) {
            //aquire width
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setupGrid(recyclerView, itemCount);
                }
            }, 200);
        } else {
            int padding = adapter.getPadding(getResources());
            int remain = containerWidth - (2 * padding + adapter.getTextWidth(getResources())) * itemCount;
            // A remain of exactly 0 also lands here and gives one span.
            if (remain <= 0) {
                //non-fit one
                int numCols = Math.max(1, -remain / containerWidth + 1);
                ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
                params.height = adapter.getCircleSize(getResources()) * numCols;
                recyclerView.setLayoutParams(params);
                // In a horizontal GridLayoutManager the span count is the number of rows, which is
                // why the height is the circle size times numCols.
                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), numCols, GridLayoutManager.HORIZONTAL, false));
                recyclerView.addItemDecoration(new UniformSpacingDecoration(padding, 1));
            } else {
                ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
                params.height = adapter.getCircleSize(getResources());
                recyclerView.setLayoutParams(params);
                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1, GridLayoutManager.HORIZONTAL, false));
                // The spare width is split evenly and passed as both edge values of the
                // decoration.
                recyclerView.addItemDecoration(new EdgeSpacingDecoration(padding, remain / 2, remain / 2, 1));
            }
        }
    }

    /**
     * Called from the reveal callback when isOpen is true. It reports a close with no new
     * selection, unlike notifyItemSelected, which reports onItemClick.
     */
    private void notifyPickerClosed() {
        if (!revealLayoutView.getDrawerState()) {
            revealLayoutView.toggle();
        }
        if (itemClickListener != null) {
            itemClickListener.onPickerClosed();
        }
    }

    /**
     * The item must not be null, since its title is read. Selecting the same instance again does
     * nothing, so listeners hear only real changes.
     */
    public void selectItem(T item) {
        if (item != selectedItem) {
            selectedItem = item;

            selectedItemPhoto.setImageItem(item);
            selectedItemText.setText(item.getDraweeTitle(getContext()));
            notifyItemSelected(item);
        }
    }

    /**
     * Unlike selectItem, this neither updates selectedItem nor changes the shown photo. It closes
     * the reveal if getDrawerState() is true, turns reveal clicks back on unless the picker is
     * disabled, and passes a null view to onItemClick.
     */
    public void notifyItemSelected(final T item) {
        if (revealLayoutView.getDrawerState()) {
            if (adapterUpdating) {
                revealLayoutView.toggleDrawer(false);
            } else {
                revealLayoutView.toggle();
            }
        }
        if (!disabled) {
            revealLayoutView.setRevealClickEnabled(true);
        }
        if (itemClickListener != null) {
            itemClickListener.onItemClick(item, null);
        }
    }

    /**
     * A list of items used to build the tab picker circles.
     */
    public static class CircleItemAdapter<T extends ProfileImageSource> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<T> items;
        /**
         * Set by setPicker from setItemAdapter; circle taps call selectItem on it.
         */
        protected CircleItemPicker<T> picker;

        public CircleItemAdapter(List<T> items) {
            this.items = items;
        }

        protected void setPicker(CircleItemPicker<T> picker) {
            this.picker = picker;
        }

        /**
         * One of three overridable sizing methods that setupGrid uses to lay out the grid.
         */
        public int getTextWidth(Resources res) {
            return res.getDimensionPixelSize(R.dimen.circle_picker_text_width);
        }

        /**
         * Fixed at 120 dp regardless of res; setupGrid multiplies it by the span count to get the
         * list height.
         */
        public int getCircleSize(Resources res) {
            return ViewHelpers.dpToPx(120);
        }

        public int getPadding(Resources res) {
            return res.getDimensionPixelSize(R.dimen.list_padding);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.team_circle_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
            T item = getItem(position);
            ViewHolder holder = (ViewHolder)viewHolder;
            holder.photoView.setImageItem(item);
            holder.photoText.setText(item.getDraweeTitle(holder.itemView.getContext()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time with getAdapterPosition rather than taken
                    // from the bind, so the chosen item matches the holder's current place in the
                    // list.
                    picker.selectItem(items.get(viewHolder.getAdapterPosition()));
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public T getItem(int position) {
            return items.get(position);
        }

        /**
         * Both fields are package-private so the binding class can assign them when
         * ButterKnife.bind runs in the constructor.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.photo_view)
            ProfileDrawee photoView;
            @BindView(R.id.photo_text)
            TextView photoText;

            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }

    public interface ItemClickListener<U> {
        /**
         * The picker has been closed to show the selected item. No selection occurred.
         */
        public void onPickerClosed();
        /**
         * The picker has been closed to show a newly selected item.
         * @param item the item which was selected
         */
        public void onItemClick(U item, View view);
    }

}
