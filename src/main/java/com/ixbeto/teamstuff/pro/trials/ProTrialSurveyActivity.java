/*
 * Shows a survey, taken from the launching intent or, when none is passed, fetched as the member's
 * latest survey, and sends the user's answers or a dismissal to SurveyService. showSurvey builds a
 * label and input widgets for each question in question-number order and registers every question
 * in two insertion-ordered maps: answersByQuestion for the collected answers and viewsByQuestion
 * for the labels. submitSurvey does nothing until a survey has been shown; after that it either
 * sets submitted and reruns updateValidation to mark questions still missing answers, or posts the
 * answers built by ProTrialSurveyKt. surveyId, set while loading, is the id that both the dismiss
 * and submit calls send.
 */
package com.ixbeto.teamstuff.pro.trials;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TeamstuffMenuActivity;
import com.ixbeto.teamstuff.model.data.Survey;
import com.ixbeto.teamstuff.model.data.SurveyQuestion;
import com.ixbeto.teamstuff.model.data.SurveyQuestionTypes;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.resources.SurveyService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.SurveyResponse;
import com.ixbeto.teamstuff.ui.FontIconView;
import com.ixbeto.teamstuff.ui.TREditText;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.ui.TSCheckBox;
import com.ixbeto.teamstuff.ui.ToastHelper;
import com.ixbeto.teamstuff.ui.dialog.AsyncProgressDialog;
import com.ixbeto.teamstuff.util.ActivityNavigator;
import com.ixbeto.teamstuff.util.AnalyticsExtensionsKt;
import com.ixbeto.teamstuff.util.AnalyticsTracker;
import com.ixbeto.teamstuff.util.NetworkErrorHandler;
import com.ixbeto.teamstuff.util.ViewExtensionsKt;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ProTrialSurveyActivity extends TeamstuffMenuActivity {
    // -----------------------------------------------------------------------------------------------------------------
    // region: CONSTANTS
    // -----------------------------------------------------------------------------------------------------------------
    private static String SURVEY_DATA_EXTRA = "EXTRA_SURVEY_DATA";
    // -----------------------------------------------------------------------------------------------------------------
    // endregion: CONSTANTS
    // -----------------------------------------------------------------------------------------------------------------

    // -----------------------------------------------------------------------------------------------------------------
    // region: SHARED COMPANION OBJECT
    // -----------------------------------------------------------------------------------------------------------------
    public static final class ProTrialSurveyCompanion {
        /**
         * Not instantiable from outside; the single instance is the static companion field.
         */
        private ProTrialSurveyCompanion() {}

        public final String getExtraKey() {
            return SURVEY_DATA_EXTRA;
        }

        /**
         * The survey is cast to Parcelable and stored under the same key that surveyLazy reads
         * back.
         */
        public final Intent createIntent(Context context, Survey survey) {
            Intent intent = new Intent(context, ProTrialSurveyActivity.class);
            intent.putExtra(companion.getExtraKey(), (Parcelable) survey);
            return intent;
        }
    }
    /**
     * Shared entry point for callers that need the extra key or a launch intent.
     */
    public static final ProTrialSurveyCompanion companion = new ProTrialSurveyCompanion();

    static {
        SURVEY_DATA_EXTRA = "EXTRA_SURVEY_DATA";
    }

    // -----------------------------------------------------------------------------------------------------------------
    // endregion: SHARED COMPANION OBJECT
    // -----------------------------------------------------------------------------------------------------------------

    // -----------------------------------------------------------------------------------------------------------------
    // region: MEMBERS
    // -----------------------------------------------------------------------------------------------------------------
    private boolean submitted;
    /**
     * Id sent with dismiss and submit. loadSurvey sets it from the intent survey or from the
     * fetched response; it stays null until then, or when the response carries no survey.
     */
    private String surveyId;
    /**
     * Pixel size of R.dimen.list_padding, read from resources on the first getSurveyPadding2 call
     * and stored boxed as an Integer.
     */
    private final Lazy surveyPaddingLazy;
    /**
     * Survey from the intent extra, read on first getSurvey call; null when the activity was
     * started without one.
     */
    private final Lazy surveyLazy;
    /**
     * Insertion-ordered, so updateValidation visits questions in the sorted order showSurvey added
     * them; each answer list starts empty. getAnswers hands out this map itself.
     */
    private final Map<SurveyQuestion, List<String>> answersByQuestion;
    /**
     * Label view for each question, so updateValidation can rewrite a label with or without its
     * error mark.
     */
    private final Map<SurveyQuestion, TRTextView> viewsByQuestion;
    /**
     * Set at the start of showSurvey; gates submitSurvey and keeps the fetched survey from being
     * shown when a survey is already on screen.
     */
    private boolean surveyLoaded;
    /**
     * Maps view ids (autoboxed Integers) to views already looked up; created on the first
     * findCachedView call.
     */
    private HashMap viewCache;
    // -----------------------------------------------------------------------------------------------------------------
    // endregion: MEMBERS
    // -----------------------------------------------------------------------------------------------------------------

    // -----------------------------------------------------------------------------------------------------------------
    // region: CONSTRUCTION
    // -----------------------------------------------------------------------------------------------------------------
    public ProTrialSurveyActivity() {
        super();
        // Both lazies are only built here; resources and the intent are read on first use, after
        // the activity is attached.
        surveyPaddingLazy = LazyKt.lazy(new Function0() {
            @Override
            public Object invoke() {
                return getPadding();
            }

            public final int getPadding() {
                return getResources().getDimensionPixelSize(R.dimen.list_padding);
            }
        });
        surveyLazy = LazyKt.lazy(new Function0() {
            @Override
            public Object invoke() {
                return getSurvey();
            }

            public final Survey getSurvey() {
                return (Survey) getIntent().getParcelableExtra(companion.getExtraKey());
            }
        });
        // LinkedHashMap rather than HashMap, so iteration follows the order in which showSurvey
        // inserted the questions.
        answersByQuestion = new LinkedHashMap<>();
        viewsByQuestion = new LinkedHashMap<>();
    }
    // -----------------------------------------------------------------------------------------------------------------
    // endregion: CONSTRUCTION
    // -----------------------------------------------------------------------------------------------------------------

    // -----------------------------------------------------------------------------------------------------------------
    // region: UI WIRING
    // -----------------------------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        menuAvailable = false;
        // Created before super.onCreate and before loadSurvey, which shows it when the survey has
        // to be fetched.
        progressDialog = new AsyncProgressDialog(this);
        super.onCreate(savedInstanceState);
        // Must come before the first findCachedView call; lookups made earlier would find no
        // views.
        setContentView(R.layout.activity_pro_trial_downgrade_survey);

        ((FontIconView) findCachedView(R.id.closeBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                dismissSurvey();
            }
        });
        ((TRTextView) findCachedView(R.id.submitBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                submitSurvey();
            }
        });

        // -----------------------------------------------------------------------------------------------------------------
        // region: REQUEST
        // -----------------------------------------------------------------------------------------------------------------
        loadSurvey();
        // -----------------------------------------------------------------------------------------------------------------
        // endregion: REQUEST
        // -----------------------------------------------------------------------------------------------------------------
    }

    /**
     * Returns the view for an id, calling findViewById only on a cache miss. A null result is
     * stored too, but it reads back as a miss, so an id absent from the layout is searched again
     * on every call.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        View view = (View)viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            viewCache.put(id, view);
        }

        return view;
    }
    // -----------------------------------------------------------------------------------------------------------------
    // endregion: UI WIRING
    // -----------------------------------------------------------------------------------------------------------------

    // -----------------------------------------------------------------------------------------------------------------
    // region: CALLBACKS & LISTENERS
    // -----------------------------------------------------------------------------------------------------------------
    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.INSTANCE.trackScreen("Survey", this);
    }

    /**
     * The lazy stores a boxed Integer, so the value is read through Number and unboxed.
     */
    public final int getSurveyPadding2() {
        return ((Number)surveyPaddingLazy.getValue()).intValue();
    }

    /**
     * A null result is what sends loadSurvey down the network path.
     */
    public final Survey getSurvey() {
        return (Survey)surveyLazy.getValue();
    }
    // -----------------------------------------------------------------------------------------------------------------
    // endregion: CALLBACKS & LISTENERS
    // -----------------------------------------------------------------------------------------------------------------

    // -----------------------------------------------------------------------------------------------------------------
    // region: UI ACTIONS
    // -----------------------------------------------------------------------------------------------------------------
    public final void dismissSurvey() {
        // Sends whatever surveyId loadSurvey has set so far.
        progressDialog.show();
        SurveyService.dismissSurvey((Context) this, surveyId, (TeamstuffCallback) (new TeamstuffCallback<SurveyResponse>() {
            @Override
            public void onResponse(ServiceResponse<SurveyResponse> response) {
                // The handler does not look at the response: it dismisses the dialog, logs the
                // dismissal and leaves the screen whenever it is called.
                ProTrialSurveyActivity.this.progressDialog.dismiss();
                HitBuilders.EventBuilder event = AnalyticsTracker.INSTANCE.newEventBuilder().setCategory("Survey").setAction("Survey Dismissed");
                AnalyticsExtensionsKt.sendHitInContext(event, (Context) ProTrialSurveyActivity.this);
                ActivityNavigator.navigate((Activity) ProTrialSurveyActivity.this);
            }
        }));
    }

    public final void submitSurvey() {
        // Taps before any survey has been shown are ignored.
        if (surveyLoaded) {
            boolean invalid = ProTrialSurveyKt.hasInvalidAnswers(this);
            if (invalid) {
                // Set only here, before updateValidation runs; it then stays true for the life of
                // the activity and is read through isSubmitted.
                submitted = true;
                updateValidation();
            } else {
                progressDialog.show();
                // Answers are built from this activity's state at the moment of the tap and sent
                // with surveyId.
                SurveyService.submitSurvey((Context) this, surveyId, ProTrialSurveyKt.buildAnswers(this), (TeamstuffCallback) (new TeamstuffCallback<SurveyResponse>() {
                    @Override
                    public void onSuccess(ServiceResponse<SurveyResponse> response) {
                        ProTrialSurveyActivity.this.progressDialog.dismiss();
                        HitBuilders.EventBuilder event = AnalyticsTracker.INSTANCE.newEventBuilder().setCategory("Survey").setAction("Survey Submitted");
                        AnalyticsExtensionsKt.sendHitInContext(event, (Context) ProTrialSurveyActivity.this);
                        ActivityNavigator.navigate((Activity) ProTrialSurveyActivity.this);
                    }

                    @Override
                    public void onFailure(ServiceResponse<SurveyResponse> response) {
                        ProTrialSurveyActivity.this.progressDialog.dismiss();
                        // On failure the user stays on the filled-in survey; surveyLoaded is still
                        // true, so tapping submit again retries.
                        ToastHelper.showShortToast((Context) ProTrialSurveyActivity.this, R.string.generic_error_message, new Object[0]);
                    }
                }));
            }
        }
    }
    // -----------------------------------------------------------------------------------------------------------------
    // endregion: UI ACTIONS
    // -----------------------------------------------------------------------------------------------------------------

    // -----------------------------------------------------------------------------------------------------------------
    // region: UPDATE DATA
    // -----------------------------------------------------------------------------------------------------------------
    public final boolean isSubmitted() {
        return submitted;
    }

    public final void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    /**
     * Returns the live map, not a copy.
     */
    public final Map<SurveyQuestion, List<String>> getAnswers() {
        return answersByQuestion;
    }

    /**
     * Hides the error text, then walks the questions in display order. For each one it asks
     * isMissingAnswer, rewrites the label through questionLabel with that result, and shows the
     * error text if any question checked so far is missing an answer.
     */
    public final void updateValidation() {
        int index = 0;
        TRTextView errorText = (TRTextView) findCachedView(R.id.errorText);
        // Reset first so the text reflects only this pass, not an earlier failed submit.
        ViewExtensionsKt.setVisibleOrGone(errorText, false);
        Iterator<Map.Entry<SurveyQuestion, List<String>>> iterator = answersByQuestion.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry<SurveyQuestion, List<String>> entry = iterator.next();
            ++index;
            SurveyQuestion question = entry.getKey();
            List<String> answers = entry.getValue();
            boolean hasError = ProTrialSurveyKt.isMissingAnswer(question, answers);
            TRTextView questionView = viewsByQuestion.get(question);
            // showSurvey registers a label for every question it adds to answersByQuestion; the
            // check skips any question without one.
            if (questionView != null) {
                questionView.setText(ProTrialSurveyKt.questionLabel(ProTrialSurveyActivity.this, question, hasError));
            }

            TRTextView errorView = (TRTextView) findCachedView(R.id.errorText);

            // The non-short-circuit OR keeps the text shown once any question fails. Example:
            // question 1 missing, question 2 answered: after question 1 the text is visible, and
            // for question 2 the current visibility ORed with false keeps it visible.
            ViewExtensionsKt.setVisibleOrGone(errorView, ViewExtensionsKt.isVisibleOrInvisible(errorView) | hasError);
        }
    }
    // -----------------------------------------------------------------------------------------------------------------
    // endregion: UPDATE DATA
    // -----------------------------------------------------------------------------------------------------------------

    // -----------------------------------------------------------------------------------------------------------------
    // region: SHOW DATA
    // -----------------------------------------------------------------------------------------------------------------
    public final boolean isSurveyLoaded() {
        return surveyLoaded;
    }

    /**
     * Sets surveyLoaded first, then appends the title, description and every question's widgets to
     * the existing layout without clearing it.
     */
    public final void showSurvey(Survey survey) {
        surveyLoaded = true;
        TRTextView titleView = (TRTextView) this.findCachedView(R.id.surveyTitle);
        titleView.setText(survey.getTitle());
        TRTextView descriptionView = (TRTextView) this.findCachedView(R.id.surveyDescription);
        descriptionView.setText(survey.getDescription());
        int questionNumber = 0;
        // sortedWith returns a new list sorted by getQuestionNumber, leaving the survey's own list
        // untouched.
        Iterator iterator = CollectionsKt.sortedWith((Iterable) survey.getQuestions(), (Comparator) (new SurveyQuestionComparator())).iterator();

        while(iterator.hasNext()) {
            SurveyQuestion question = (SurveyQuestion) iterator.next();
            // Each question starts with an empty answer list, so the validation pass sees every
            // question, answered or not.
            answersByQuestion.put(question, new ArrayList<String>());
            // questionNumber is the zero-based position in sorted order, not getQuestionNumber:
            // questions numbered 3, 1 and 7 are shown as 1, 3, 7 and passed 0, 1 and 2.
            TRTextView questionView = ProTrialSurveyKt.createQuestionView(this, questionNumber, question);
            viewsByQuestion.put(question, questionView);
            LinearLayout contentGroup = (LinearLayout) findCachedView(R.id.surveyContentGroup);
            contentGroup.addView((View)questionView);
            String questionType = question.getQuestionType();

            // A question whose type matches none of the four branches gets only its label and no
            // input.
            if (Intrinsics.areEqual((Object) questionType, (Object) SurveyQuestionTypes.INSTANCE.getQUESTION_TYPE_TEXT())) {
                TREditText textInput = ProTrialSurveyKt.createTextInput(this, question);
                contentGroup = (LinearLayout) findCachedView(R.id.surveyContentGroup);
                contentGroup.addView((View)textInput);
            } else if (Intrinsics.areEqual((Object) questionType, (Object) SurveyQuestionTypes.INSTANCE.getQUESTION_TYPE_SELECTION())) {
                RadioGroup radioGroup = ProTrialSurveyKt.createRadioGroup(this);
                // All options go into the group before the group is added to the layout.
                addRadioOptions(question, radioGroup);
                contentGroup = (LinearLayout) findCachedView(R.id.surveyContentGroup);
                contentGroup.addView((View)radioGroup);
            } else if (Intrinsics.areEqual((Object) questionType, (Object) SurveyQuestionTypes.INSTANCE.getQUESTION_TYPE_MULTI_SELECTION())) {
                // Multi-selection adds one checkbox per option directly to the content group, with
                // no wrapping container.
                for (String option : question.getSelectionOptions()) {
                    TSCheckBox checkBox = ProTrialSurveyKt.createCheckBox(this, question, option);

                    contentGroup = (LinearLayout) findCachedView(R.id.surveyContentGroup);
                    contentGroup.addView((View)checkBox);
                }
            } else if (Intrinsics.areEqual((Object) questionType, (Object) SurveyQuestionTypes.INSTANCE.getQUESTION_TYPE_INTEGER())) {
                TREditText numberInput = ProTrialSurveyKt.createNumberInput(this, question);

                contentGroup = (LinearLayout) findCachedView(R.id.surveyContentGroup);
                contentGroup.addView((View)numberInput);
            }
            ++questionNumber;
        }
    }

    public final void loadSurvey() {
        // An intent survey is shown at once with no network call.
        if (getSurvey() != null) {
            surveyId = getSurvey().getId();
            Survey survey = getSurvey();
            showSurvey(survey);
        } else {
            // The dialog stays up until the fetch callback dismisses it.
            progressDialog.show();
            SurveyService.getLatestMemberSurvey((Context) this, true, (TeamstuffCallback) (new TeamstuffCallback<SurveyResponse>() {
                @Override
                public void onSuccess(ServiceResponse<SurveyResponse> response) {
                    ProTrialSurveyActivity.this.progressDialog.dismiss();
                    SurveyResponse result;
                    Survey data;
                    String id;
                    // Any null along the response chain leaves the id null.
                    if (response != null && (result = response.result) != null && (data = result.getData()) != null) {
                        id = data.getId();
                    } else {
                        id = null;
                    }
                    // Assigned even when null, so dismiss and submit send whatever the latest
                    // fetch returned.
                    ProTrialSurveyActivity.this.setSurveyId(id);
                    // The survey is shown only if nothing is on screen yet and the response
                    // carries one; otherwise only the dialog is dismissed and the layout stays
                    // empty.
                    if (!isSurveyLoaded() && response != null) {
                        SurveyResponse latestResult = response.result;
                        if (latestResult != null) {
                            Survey latestSurvey = latestResult.getData();
                            if (latestSurvey != null) {
                                ProTrialSurveyActivity.this.showSurvey(latestSurvey);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(ServiceResponse<SurveyResponse> response) {
                    ProTrialSurveyActivity.this.progressDialog.dismiss();
                    // A null response passes a null error through to the shared network error
                    // handler.
                    NetworkErrorHandler.INSTANCE.handleError((FragmentActivity) ProTrialSurveyActivity.this, response != null ? response.error : null, null);
                }
            }));
        }

    }

    /**
     * Adds one radio button per selection option, passing its zero-based index and text; for
     * options "Yes" and "No" the indexes are 0 and 1.
     */
    private final void addRadioOptions(SurveyQuestion question, RadioGroup radioGroup) {
        int option = 0;
        Iterator<String> iterator = question.getSelectionOptions().iterator();

        while(iterator.hasNext()) {
            String optionText = iterator.next();
            radioGroup.addView((View)ProTrialSurveyKt.createRadioButton(this, question, option, optionText));
            ++option;
        }

    }
}
// -----------------------------------------------------------------------------------------------------------------
// endregion: SHOW DATA
// -----------------------------------------------------------------------------------------------------------------
