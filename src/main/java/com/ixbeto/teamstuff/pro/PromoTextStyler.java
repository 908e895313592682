/*
 * Makes known key phrases bold inside localized promo text and shows the result in text views.
 * applyPromoText loads three promo strings through each view's own lang and sends each one through
 * boldKeyPhrases. That method resolves the fixed list of key-phrase string resources, finds every
 * occurrence of them without regard to case, and sets a bold span on each before setting the text.
 * The styler keeps no changing state, so the single shared instance can be reused for any views.
 */
package com.ixbeto.teamstuff.pro;

import android.text.SpannableString;
import android.text.style.StyleSpan;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.ui.TRTextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class PromoTextStyler {
    /**
     * Only instance, since the constructor is private.
     */
    public static final PromoTextStyler instance = new PromoTextStyler();
    /**
     * String resource ids, not text; each one is resolved per call through the target view's lang.
     */
    private static final List<Integer> keyPhrases = CollectionsKt.listOf(new Integer[]{Integer.valueOf((int) R.string.key_phrase_speed), Integer.valueOf((int) R.string.key_phrase_features), Integer.valueOf((int) R.string.key_phrase_team_messaging), Integer.valueOf((int) R.string.key_phrase_statistics), Integer.valueOf((int) R.string.key_phrase_unlimted_photos), Integer.valueOf((int) R.string.key_phrase_more_resources), Integer.valueOf((int) R.string.key_phrase_full_calendar_sync), Integer.valueOf((int) R.string.key_phrase_team_photos), Integer.valueOf((int) R.string.key_phrase_family_schedule)});

    private PromoTextStyler() {
    }

    public final void applyPromoText(TRTextView doMoreText, TRTextView seeMoreText, TRTextView shareMoreText) {
        String text = doMoreText.getLang().getString(R.string.promo_pro_do_more_text, new Object[0]);
        boldKeyPhrases(doMoreText, text);
        text = seeMoreText.getLang().getString(R.string.promo_pro_see_more_text, new Object[0]);
        boldKeyPhrases(seeMoreText, text);
        text = shareMoreText.getLang().getString(R.string.promo_pro_share_more_text, new Object[0]);
        boldKeyPhrases(shareMoreText, text);
    }

    public final void boldKeyPhrases(TRTextView textView, String text) {
        Iterable<Integer> iterable = keyPhrases;
        // Presizes the list to the phrase count, using 10 if the iterable is not a Collection.
        Collection arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        for (Integer intValue : iterable) {
            // Resolving phrases through the same lang as the promo text keeps both in one
            // language, so the phrases can actually match.
            arrayList.add(textView.getLang().getString(intValue.intValue(), new Object[0]));
        }
        List list = (List) arrayList;
        SpannableString spannableString = new SpannableString((CharSequence) text);
        int i = 0;
        Pair<Integer, String> match;
        // bold every key phrase found, searching case-insensitively after the previous match
        do {
            // The search restarts at i, the end of the previous match, so bold spans never
            // overlap. With ignoreCase true, a phrase "speed" also matches "Speed".
            match = StringsKt.findAnyOf((CharSequence) spannableString, (Collection) list, i, true);
            if (match != null) {
                int intValue2 = ((Number) match.getFirst()).intValue();
                String str = (String) match.getSecond();
                // StyleSpan(1) is Typeface.BOLD and flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE. For
                // example, a phrase of length 5 found at index 4 is bolded over 4 to 9.
                spannableString.setSpan(new StyleSpan(1), intValue2, str.length() + intValue2, 33);
                // Continuing the trace, the next search starts at 9. The loop ends when no phrase
                // occurs after i.
                i = str.length() + intValue2;
            }
        } while (match != null);
        textView.setText((CharSequence) spannableString);
    }
}
