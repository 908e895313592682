/*
 * Builds the card view from the helper's next card, wires a tap on the card and on the close
 * button, and times the close button's appearance between onStart and onStop. The helper is
 * created on first use, in onCreateView. Every result goes through report, whose reported flag
 * lets only the first code reach the callback, so the ok code sent by the tap path is not followed
 * by the cancel that onDismiss sends.
 */
package com.ixbeto.teamstuff.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.model.MarketingCard;
import com.ixbeto.teamstuff.util.TeamstuffUtilsKt;

import java.util.Timer;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Shows the next marketing card of MarketingCardHelper. The card can't be closed at first; after
 * closeDelayMillis the close button shows and back or a touch outside close it. A tap on a card
 * with a click-through closes the dialog, reports okRequestCode() and then opens the target;
 * closing otherwise reports cancelRequestCode. The callback is a plain field.
 */
public final class MarketingCardDialog extends DialogFragment {
    public static final String TAG = "MarketingCardDialog";
    private static final String sourceKey = "ARG_SOURCE";
    private static final int okRequestCode = 1;
    private static final int cancelRequestCode = 0;
    private static final long closeDelayMillis = 3000;

    /**
     * Created on the first getValue, in onCreateView; the value is cast to MarketingCardHelper
     * there, so the factory has to produce one.
     */
    private final Lazy helper = LazyKt.lazy(ModelFactory.INSTANCE);
    private Function1<? super Integer, Unit> onResult;
    /**
     * Null unless onCreateView found a card for which the helper gave a click target.
     */
    private Runnable actionRunnable;
    private Timer closeTimer;
    private boolean reported;

    public static MarketingCardDialog newInstance(String source, Function1<? super Integer, Unit> onResult) {
        MarketingCardDialog dialog = new MarketingCardDialog();
        Bundle args = new Bundle();
        args.putString(sourceKey, source);
        dialog.setArguments(args);
        dialog.onResult = onResult;
        return dialog;
    }

    public static int okRequestCode() {
        return okRequestCode;
    }

    /**
     * Gives other classes of this package the card's click action; null when no card was shown or
     * it has no click-through, so a caller must check before running it.
     */
    static Runnable getActionRunnable(MarketingCardDialog dialog) {
        return dialog.actionRunnable;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Until the close delay runs out, back presses and outside touches do nothing.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_marketing_card, container, false);
        MarketingCardHelper model = (MarketingCardHelper) helper.getValue();
        MarketingCard card = model.nextCard();
        // With no card the layout is returned as inflated, with no colour, texts or click
        // listeners set.
        if (card == null) {
            return view;
        }
        final Runnable target = model.createClickRunnable(card, getActivity());
        if (target != null) {
            actionRunnable = new Runnable() {
                @Override
                public void run() {
                    // Reporting ok before dismiss sets reported, so the cancel code that onDismiss
                    // then sends is dropped; the target runs only once the dialog is closing.
                    report(okRequestCode);
                    dismiss();
                    target.run();
                }
            };
        }
        if (!TextUtils.isEmpty(card.backgroundColour)) {
            // parseColor takes forms such as #RRGGBB or #AARRGGBB and a set of colour names, and
            // throws IllegalArgumentException for anything else.
            view.setBackgroundColor(Color.parseColor(card.backgroundColour));
        }
        if (!TextUtils.isEmpty(card.iconCode)) {
            ((TextView) view.findViewById(R.id.marketingCardIcon)).setText(TeamstuffUtilsKt.stringChar(card.iconCode));
        }
        ((TextView) view.findViewById(R.id.marketingCardTitle)).setText(card.title);
        ((TextView) view.findViewById(R.id.marketingCardText)).setText(model.buildTipText(getResources(), card, target != null));
        view.setOnClickListener(new ActionClickListener(this));
        view.findViewById(R.id.marketingCardCloseBtn).setOnClickListener(new CloseClickListener(this));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().setCanceledOnTouchOutside(false);
        // A new Timer is made on each start because a cancelled Timer cannot schedule again; its
        // task runs on the Timer's own thread. After a stop and a restart the full delay starts
        // over.
        closeTimer = new Timer();
        closeTimer.schedule(new CloseButtonTimerTask(this), closeDelayMillis);
    }

    @Override
    public void onStop() {
        closeTimer.cancel();
        super.onStop();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Sent on every dismissal; it reaches the callback only when nothing was reported before.
        report(cancelRequestCode);
        super.onDismiss(dialog);
    }

    private void report(int code) {
        if (!reported && onResult != null) {
            reported = true;
            onResult.invoke(code);
        }
    }
}
