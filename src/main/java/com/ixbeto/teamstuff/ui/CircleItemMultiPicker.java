/*
 * A frame that shows a horizontal, spaced list of circular profile items the user can toggle. It
 * inflates its own layout and binds the section, label and list through ButterKnife. The caller
 * then passes a CircleItemMultiAdapter to setItemAdapter, which also links the adapter back to
 * this picker. Tapping a row toggles its selection view, and the adapter hands the new state to
 * dispatchClick, which forwards it to the registered ItemClickListener. The adapter starts
 * disabled, so taps do nothing until setDisabled(false) is called after setItemAdapter.
 */
package com.ixbeto.teamstuff.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutManager;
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
import com.ixbeto.teamstuff.ui.RecyclerView.UniformSpacingDecoration;
import com.ixbeto.teamstuff.ui.view.MemberSelectionView;
import com.ixbeto.teamstuff.util.ProfileImageSource;
import com.ixbeto.teamstuff.util.ViewHelpers;

import java.util.List;

public class CircleItemMultiPicker<T extends ProfileImageSource> extends FrameLayout {

    private CircleItemMultiAdapter<T> adapter;
    private ItemClickListener<T> itemClickListener;

    @BindView(R.id.picker_section)
    protected LinearLayout pickerSection;

    @BindView(R.id.picker_text)
    protected TRTextView pickerText;

    @BindView(R.id.picker)
    protected RecyclerView pickerList;

    public CircleItemMultiPicker(Context context) {
        super(context);
        initView(context, null);
    }

    public CircleItemMultiPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public CircleItemMultiPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

	public TRTextView getPickerText() {
		return pickerText;
	}

    /**
     * attachToRoot true makes the inflated layout a child of this frame; the styled attributes are
     * obtained and then recycled.
     */
    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ButterKnife.bind(this, inflater.inflate(R.layout.view_circle_tab_multi_picker, this, true));

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleItemMultiPicker,
                0, 0);
        typedArray.recycle();
    }

    /**
     * Must run before setDisabled and before any tap, since both use the adapter and its picker
     * link. Each call adds another UniformSpacingDecoration to the list.
     */
    public void setItemAdapter(CircleItemMultiAdapter<T> adapter) {
        this.adapter = adapter;
        this.adapter.setPicker(this);
        pickerList.setAdapter(this.adapter);
        pickerList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        pickerList.addItemDecoration(new UniformSpacingDecoration(ViewHelpers.dpToPx(12), 1));
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Needs an adapter set first; adapter is dereferenced without a check. A disabled picker is
     * dimmed to 20% opacity.
     */
    public void setDisabled(boolean disabled) {
        adapter.setDisabled(disabled);
        if (disabled) {
            pickerSection.setAlpha(0.2f);
        } else {
            pickerSection.setAlpha(1f);
        }
    }

    public void setItemClickListener(ItemClickListener<T> listener) {
        this.itemClickListener = listener;
    }

    /**
     * A selection is always forwarded. A deselection is forwarded only when no adapter is set or
     * the adapter holds more than one item, e.g. in a one-item list the view unticks but the
     * listener hears nothing. The view argument is always null.
     */
    public void dispatchClick(boolean selected, T item) {
        if (itemClickListener != null) {
            if (selected) {
                itemClickListener.onItemSelected(item, null);
            } else {
                if (adapter == null || adapter.getItemCount() > 1) {
                    itemClickListener.onItemDeselected(item, null);
                }
            }
        }
    }

    public static class CircleItemMultiAdapter<T extends ProfileImageSource> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<T> items;

	    private CircleItemMultiPicker<T> picker;
        /**
         * Starts true, so a new adapter ignores taps until setDisabled(false) is called.
         */
        private boolean disabled = true;

        public CircleItemMultiAdapter(List<T> items) {
            this.items = items;
        }

	    public void setPicker(CircleItemMultiPicker<T> picker) {
            this.picker = picker;
        }

        public void setDisabled(boolean disabled) {
            this.disabled = disabled;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.team_circle_item_selection, parent, false));
        }

        /**
         * The click handler reads disabled at tap time, so setDisabled takes effect without
         * rebinding. getAdapterPosition picks the item that is at that row when tapped, not the
         * position the row was bound with. picker must already be set through setItemAdapter.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            T item = getItem(position);
            final ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.photoView.getProfilePhoto().setImageItem(item);
            viewHolder.photoText.setText(item.getDraweeTitle(viewHolder.itemView.getContext()));
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!disabled) {
                        viewHolder.photoView.toggleSelected();
	                    picker.dispatchClick(viewHolder.photoView.isSelected(), items.get(holder.getAdapterPosition()));
                    }
                }
            });
        }

        public T getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * The fields are package-private so the ViewBinding class can assign them.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.photo_view)
            MemberSelectionView photoView;

			@BindView(R.id.photo_text)
            TextView photoText;

            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }

    public interface ItemClickListener<U> {
        void onItemSelected(U item, View view);

        void onItemDeselected(U item, View view);
    }
}
