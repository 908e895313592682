/*
 * A settings row holding a title, an on/off switch, and a clickable duration area with value text
 * and a label. Every constructor inflates the layout and looks up the child views in init. init
 * also reads the title and the switch visibility from XML attributes. The later setters forward
 * straight to those children, so callers attach listeners and set duration text on the row itself.
 * The context-only constructor passes null attributes, which leaves the title unset and the switch
 * as the layout defines it.
 */
package com.ixbeto.teamstuff.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.ui.TRSwitch;
import com.ixbeto.teamstuff.ui.TRTextView;

/**
 * View for an item in the notification settings
 */
public class NotificationSettingsItemView extends RelativeLayout {

    private TRSwitch toggle;
    private TRTextView titleView;
    private ViewGroup durationGroup;
    private TRTextView durationText;
    private TRTextView durationLabel;

    public NotificationSettingsItemView(Context context) {
        super(context);
        init(context, null);
    }

    public NotificationSettingsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public NotificationSettingsItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NotificationSettingsItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.item_notification_settings_view, this);
        titleView = (TRTextView) findViewById(R.id.setting_title);
        toggle = (TRSwitch) findViewById(R.id.setting_toggle);
        durationGroup = (ViewGroup) findViewById(R.id.setting_duration_group);
        durationText = (TRTextView) findViewById(R.id.setting_duration);
        durationLabel = (TRTextView) findViewById(R.id.setting_duration_label);

        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingsItemView);
            try {
                // Styleable values are read by index, and the indices must follow the attribute
                // order in the SettingsItemView declaration. Index 3 holds the title resource (-1
                // when absent) and index 0 holds whether the switch shows (default true).
                final int titleRes = a.getResourceId(3, -1);
                final boolean showToggle = a.getBoolean(0, true);

                // The layout editor gets plain setText, while at runtime the title goes through
                // setFormattedText.
                if (isInEditMode()) {
                    if (titleRes != -1) {
                        titleView.setText(titleRes);
                    }
                } else {
                    if (titleRes != -1) {
                        titleView.setFormattedText(titleRes);
                    }
                }
                // INVISIBLE rather than GONE keeps the space the switch takes up in the layout.
                toggle.setVisibility(showToggle ? View.VISIBLE : View.INVISIBLE);
            } finally {
                // Recycling in finally releases the TypedArray even if setting the title throws.
                a.recycle();
            }
        }
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE.
     */
    public void setDurationVisibility(int visibility) {
        durationGroup.setVisibility(visibility);
    }

    public void setChecked(boolean enabled) {
        toggle.setChecked(enabled);
    }

    public boolean isChecked() {
        return toggle.isChecked();
    }

    public void setDurationInputText(String input) {
        durationText.setText(input);
    }

    public void setDurationLabelText(String text) {
        durationLabel.setText(text);
    }

    public void setOnDurationGroupClickListener(OnClickListener onDurationGroupClickListener) {
        durationGroup.setOnClickListener(onDurationGroupClickListener);
    }

    public void setCheckedChangedListener(CompoundButton.OnCheckedChangeListener onCheckedChangedListener) {
        toggle.setOnCheckedChangeListener(onCheckedChangedListener);
    }

    /**
     * The Boolean is unboxed here, so passing null throws NullPointerException.
     */
    public void setSwitchEnabled(Boolean switchEnabled) {
        toggle.setEnabled(switchEnabled);
    }
}
