/*
 * Builds the pro trial survey's input views and turns what the user enters into submitted answers.
 * Each view factory attaches a listener that writes into the activity's answers map, which is
 * keyed by SurveyQuestion and holds a list of strings per question. Once the activity reports it
 * has been submitted, every change calls updateValidation again. hasInvalidAnswers checks that map
 * for required questions left empty or blank. buildAnswers converts each map entry into a
 * SurveyAnswer by question type, drops the unanswered ones and sorts the rest. Only questions
 * already present in the map are checked or submitted.
 */
package com.ixbeto.teamstuff.pro.trials;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.model.data.SurveyAnswer;
import com.ixbeto.teamstuff.model.data.SurveyAnswers;
import com.ixbeto.teamstuff.model.data.SurveyQuestion;
import com.ixbeto.teamstuff.model.data.SurveyQuestionTypes;
import com.ixbeto.teamstuff.ui.TREditText;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.ui.TSCheckBox;
import com.ixbeto.teamstuff.ui.text.InputRangeFilter;
import com.ixbeto.teamstuff.ui.listener.DebouncedTextWatcher;
import com.ixbeto.teamstuff.util.TeamstuffUtilsKt;
import com.ixbeto.teamstuff.util.ViewExtensionsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ProTrialSurveyKt {
   /**
    * Stops at the first entry whose question is required but unanswered and returns true, or
    * returns false once every entry has passed, including when the map is empty. A required
    * question that never got a map entry is not caught here, because only existing entries are
    * scanned.
    */
   public static final boolean hasInvalidAnswers(ProTrialSurveyActivity activity) {
      Intrinsics.checkNotNullParameter(activity, "$receiver");
      Iterable entries = (Iterable)activity.getAnswers().entrySet();
      boolean result;
      if(entries instanceof Collection && ((Collection)entries).isEmpty()) {
         result = false;
      } else {
         Iterator iterator = entries.iterator();

         do {
            if(!iterator.hasNext()) {
               result = false;
               break;
            }

            Map.Entry entry = (Map.Entry)iterator.next();
            if(isMissingAnswer((SurveyQuestion)entry.getKey(), (List)entry.getValue())) {
               result = true;
               break;
            }
         } while(true);
      }

      return result;
   }

   /**
    * Only the first string in the list is tested. For example, a required text question stored as
    * ["   "] counts as missing because isBlank ignores whitespace, while a required
    * multi-selection stored as [] is missing because the list is empty. A question without
    * requiresAnswer is never missing, whatever its list holds.
    */
   public static final boolean isMissingAnswer(SurveyQuestion question, List answers) {
      Intrinsics.checkNotNullParameter(question, "question");
      Intrinsics.checkNotNullParameter(answers, "answers");
      boolean missing;
      // The isEmpty test must come first: the || short-circuits before first is called, and first
      // would throw on an empty list.
      if(question.getRequiresAnswer() && (answers.isEmpty() || StringsKt.isBlank((CharSequence)CollectionsKt.first(answers)))) {
         missing = true;
      } else {
         missing = false;
      }

      return missing;
   }

   /**
    * Produces one SurveyAnswer per map entry, choosing the builder by comparing the question type
    * string against the SurveyQuestionTypes constants. It then keeps only the answers whose
    * hasAnswer is true and returns them sorted ascending by question number.
    */
   public static final SurveyAnswers buildAnswers(ProTrialSurveyActivity activity) {
      Intrinsics.checkNotNullParameter(activity, "$receiver");
      Map answers = activity.getAnswers();
      Iterable entries = (Iterable)answers.entrySet();
      int size = answers.size();
      // Sized to the map, because exactly one answer is added per entry.
      Collection allAnswers = (Collection)(new ArrayList(size));
      Iterator iterator = entries.iterator();

      while(iterator.hasNext()) {
         Object answer;
         Map.Entry entry = (Map.Entry)iterator.next();
         SurveyQuestion question = (SurveyQuestion)entry.getKey();
         List values = (List)entry.getValue();
         String questionType = question.getQuestionType();
         if(Intrinsics.areEqual(questionType, SurveyQuestionTypes.INSTANCE.getQUESTION_TYPE_TEXT())) {
            answer = textAnswer(question, values);
         } else if(Intrinsics.areEqual(questionType, SurveyQuestionTypes.INSTANCE.getQUESTION_TYPE_SELECTION())) {
            answer = selectionAnswer(question, values);
         } else if(Intrinsics.areEqual(questionType, SurveyQuestionTypes.INSTANCE.getQUESTION_TYPE_MULTI_SELECTION())) {
            answer = multiSelectAnswer(question, values);
         } else if(Intrinsics.areEqual(questionType, SurveyQuestionTypes.INSTANCE.getQUESTION_TYPE_INTEGER())) {
            answer = integerAnswer(question, values);
         } else {
            // A type that matches none of the known constants gets a placeholder with question
            // number 0 and empty fields. Whether it is submitted depends on how
            // SurveyAnswer.hasAnswer treats it in the filter below.
            answer = new SurveyAnswer(0, "", "", CollectionsKt.<String>emptyList());
         }

         ((Collection)allAnswers).add(answer);
      }

      // Only answered questions are submitted, ordered by question number.
      Collection answered = (Collection)(new ArrayList());
      for(Object item : (Iterable)allAnswers) {
         if(((SurveyAnswer)item).hasAnswer()) {
            answered.add(item);
         }
      }

      // sortedWith returns a new list and is stable, so the output does not depend on the map's
      // iteration order. For example, entries visited as questions 3, 1, 2 come out as 1, 2, 3.
      List sorted = CollectionsKt.sortedWith((Iterable)answered, (Comparator)(new Comparator() {
         public final int compare(Object first, Object second) {
            return ComparisonsKt.compareValues((Comparable)Integer.valueOf(((SurveyAnswer)first).getQuestionNumber()), (Comparable)Integer.valueOf(((SurveyAnswer)second).getQuestionNumber()));
         }
      }));
      return new SurveyAnswers(sorted);
   }

   /**
    * Carries the number as the raw text the user typed, unparsed, in the same slot textAnswer
    * uses. A question with no stored value gets "" rather than failing.
    */
   public static final SurveyAnswer integerAnswer(SurveyQuestion question, List answers) {
      Intrinsics.checkNotNullParameter(question, "question");
      Intrinsics.checkNotNullParameter(answers, "answers");
      int questionNumber = question.getQuestionNumber();
      String text = (String)CollectionsKt.firstOrNull(answers);
      if(text == null) {
         text = "";
      }

      return new SurveyAnswer(questionNumber, text, "", CollectionsKt.<String>emptyList());
   }

   public static final SurveyAnswer multiSelectAnswer(SurveyQuestion question, List answers) {
      Intrinsics.checkNotNullParameter(question, "question");
      Intrinsics.checkNotNullParameter(answers, "answers");
      // The options end up in the order they were checked, because the checkbox listener appends
      // on check and removes on uncheck. For example, checking A, checking B and then unchecking A
      // leaves ["B"].
      return new SurveyAnswer(question.getQuestionNumber(), "", "", answers);
   }

   /**
    * Puts the chosen option in the third constructor slot, which only selection questions fill. An
    * empty list yields "".
    */
   public static final SurveyAnswer selectionAnswer(SurveyQuestion question, List answers) {
      Intrinsics.checkNotNullParameter(question, "question");
      Intrinsics.checkNotNullParameter(answers, "answers");
      int questionNumber = question.getQuestionNumber();
      String selection = (String)CollectionsKt.firstOrNull(answers);
      if(selection == null) {
         selection = "";
      }

      return new SurveyAnswer(questionNumber, "", selection, CollectionsKt.<String>emptyList());
   }

   /**
    * Text answers use the second slot and ignore any entries after the first, because the text
    * inputs always store a one-element list.
    */
   public static final SurveyAnswer textAnswer(SurveyQuestion question, List answers) {
      Intrinsics.checkNotNullParameter(question, "question");
      Intrinsics.checkNotNullParameter(answers, "answers");
      int questionNumber = question.getQuestionNumber();
      String text = (String)CollectionsKt.firstOrNull(answers);
      if(text == null) {
         text = "";
      }

      return new SurveyAnswer(questionNumber, text, "", CollectionsKt.<String>emptyList());
   }

   // Bit 2 of the mask means the highlight flag was omitted and defaults to false.
   public static CharSequence questionLabel$default(ProTrialSurveyActivity activity, SurveyQuestion question, boolean highlightAsterisk, int mask, Object unused) {
      if((mask & 2) != 0) {
         highlightAsterisk = false;
      }

      return questionLabel(activity, question, highlightAsterisk);
   }

   /**
    * Produces "number. text" and adds an asterisk only for required questions. For example, a
    * required question 3, "Team size", without highlighting gives "3. Team size*". With
    * highlighting, the asterisk is appended as its own span coloured flush_orange, so only the
    * asterisk changes colour.
    */
   public static final CharSequence questionLabel(ProTrialSurveyActivity activity, SurveyQuestion question, boolean highlightAsterisk) {
      Intrinsics.checkNotNullParameter(activity, "$receiver");
      Intrinsics.checkNotNullParameter(question, "question");
      CharSequence label;
      if(question.getRequiresAnswer()) {
         if(highlightAsterisk) {
            label = (CharSequence)TeamstuffUtilsKt.appendSpan(new SpannableStringBuilder((CharSequence)(question.getQuestionNumber() + ". " + question.getText())), (CharSequence)"*", new ForegroundColorSpan(activity.getResources().getColor(R.color.flush_orange)), 33);
         } else {
            label = (CharSequence)(question.getQuestionNumber() + ". " + question.getText() + "*");
         }
      } else {
         label = (CharSequence)(question.getQuestionNumber() + ". " + question.getText());
      }

      return label;
   }

   /**
    * Renders the question label in white, bold, large text. The first question (index 0) gets no
    * top padding; every later one gets three times surveyPadding2, so a padding of 8 gives 24
    * above each question after the first. The text size is passed in raw pixels (unit 0) to match
    * getDimension.
    */
   public static final TRTextView createQuestionView(ProTrialSurveyActivity activity, int index, SurveyQuestion surveyQuestion) {
      Intrinsics.checkNotNullParameter(activity, "$receiver");
      Intrinsics.checkNotNullParameter(surveyQuestion, "surveyQuestion");
      TRTextView view = new TRTextView((Context)activity);
      view.setTextColor(-1);
      view.setTextSize(0, view.getResources().getDimension(R.dimen.text_size_large));
      view.setTypeface(null, 1);
      ViewExtensionsKt.setPaddingBottom((View)view, activity.getSurveyPadding2());
      ViewExtensionsKt.setPaddingTop((View)view, index != 0?activity.getSurveyPadding2() * 3:0);
      // Mask 2 makes the default path apply, so the label always shows the plain, uncoloured
      // asterisk here.
      view.setText(questionLabel$default(activity, surveyQuestion, false, 2, (Object)null));
      return view;
   }

   /**
    * Every checkbox for the same question shares one list in the answers map, and the first toggle
    * creates that list lazily. Unchecking before any list exists still inserts an empty list, so
    * the question then appears in the map with no answer and counts as missing if it is required.
    * List.remove drops only the first matching string, so two options with the same text share
    * entries.
    */
   public static final TSCheckBox createCheckBox(final ProTrialSurveyActivity activity, final SurveyQuestion question, final String optionText) {
      Intrinsics.checkNotNullParameter(activity, "$receiver");
      Intrinsics.checkNotNullParameter(question, "question");
      Intrinsics.checkNotNullParameter(optionText, "optionText");
      TSCheckBox checkBox = new TSCheckBox((Context)activity);
      checkBox.setSupportButtonTintList(ColorStateList.valueOf(checkBox.getResources().getColor(R.color.white)));
      checkBox.setPadding(activity.getSurveyPadding2(), activity.getSurveyPadding2(), activity.getSurveyPadding2() / 2, activity.getSurveyPadding2());
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
      params.leftMargin = activity.getSurveyPadding2();
      checkBox.setLayoutParams((ViewGroup.LayoutParams)params);
      checkBox.setTextColor(-1);
      float textSize = checkBox.getResources().getDimension(R.dimen.text_size_medium);
      checkBox.setTextSize(0, textSize);
      checkBox.setText((CharSequence)optionText);
      checkBox.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener)(new CompoundButton.OnCheckedChangeListener() {
         public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
            if(isChecked) {
               Map answers = activity.getAnswers();
               SurveyQuestion key = question;
               Object existing = answers.get(key);
               Object selected;
               if(existing == null) {
                  selected = (List)(new ArrayList());
                  answers.put(key, selected);
               } else {
                  selected = existing;
               }

               ((List)selected).add(optionText);
            } else {
               Map answers = activity.getAnswers();
               SurveyQuestion key = question;
               Object existing = answers.get(key);
               Object selected;
               if(existing == null) {
                  selected = (List)(new ArrayList());
                  answers.put(key, selected);
               } else {
                  selected = existing;
               }

               ((List)selected).remove(optionText);
            }

            // Validation is refreshed live only after a submit attempt has set isSubmitted, so
            // errors are not recomputed while the user fills in the form for the first time.
            if(activity.isSubmitted()) {
               activity.updateValidation();
            }

         }
      }));
      return checkBox;
   }

   /**
    * The radio buttons built by createRadioButton must be added as children of such a group. The
    * group is what unchecks siblings; the button listener itself never clears an answer.
    */
   public static final RadioGroup createRadioGroup(ProTrialSurveyActivity activity) {
      Intrinsics.checkNotNullParameter(activity, "$receiver");
      RadioGroup group = new RadioGroup((Context)activity);
      group.setPadding(activity.getSurveyPadding2(), 0, 0, 0);
      return group;
   }

   /**
    * The id is index + 100, so index 0 gets 100, and ids must stay distinct within a group for
    * RadioGroup to track which button is checked. On check, the question's list is replaced by a
    * fresh one-element list. Uncheck events are ignored, because the sibling that becomes checked
    * overwrites the entry.
    */
   public static final AppCompatRadioButton createRadioButton(final ProTrialSurveyActivity activity, final SurveyQuestion question, int index, final String optionText) {
      Intrinsics.checkNotNullParameter(activity, "$receiver");
      Intrinsics.checkNotNullParameter(question, "question");
      Intrinsics.checkNotNullParameter(optionText, "optionText");
      AppCompatRadioButton button = new AppCompatRadioButton((Context)activity);
      button.setId(index + 100);
      button.setText((CharSequence)optionText);
      button.setPadding(0, activity.getSurveyPadding2(), activity.getSurveyPadding2() / 2, activity.getSurveyPadding2());
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
      params.leftMargin = activity.getSurveyPadding2();
      button.setLayoutParams((ViewGroup.LayoutParams)params);
      float textSize = button.getResources().getDimension(R.dimen.text_size_medium);
      button.setTextSize(0, textSize);
      button.setTextColor(-1);
      button.setSupportButtonTintList(ColorStateList.valueOf(button.getResources().getColor(R.color.white)));
      button.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener)(new CompoundButton.OnCheckedChangeListener() {
         public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if(isChecked) {
               activity.getAnswers().put(question, CollectionsKt.mutableListOf(new String[]{optionText}));
            }

            if(activity.isSubmitted()) {
               activity.updateValidation();
            }

         }
      }));
      return button;
   }

   /**
    * Builds a multi-line text field, at least three lines and top-aligned, whose debounced
    * listener replaces the question's entry with a one-element list holding the current text. Null
    * text is stored as "", which isMissingAnswer then treats as blank.
    */
   public static final TREditText createTextInput(final ProTrialSurveyActivity activity, final SurveyQuestion question) {
      Intrinsics.checkNotNullParameter(activity, "$receiver");
      Intrinsics.checkNotNullParameter(question, "question");
      TREditText input = new TREditText((Context)activity);
      input.setBackgroundResource(R.drawable.edit_text_selector);
      int minHeight = input.getResources().getDimensionPixelSize(R.dimen.touchable_large);
      input.setMinHeight(minHeight);
      input.setPadding(ViewExtensionsKt.dpToPx(10), activity.getSurveyPadding2(), activity.getSurveyPadding2() / 2, activity.getSurveyPadding2());
      input.setGravity(48);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
      params.bottomMargin = activity.getSurveyPadding2() / 2;
      params.topMargin = activity.getSurveyPadding2() / 2;
      input.setLayoutParams((ViewGroup.LayoutParams)params);
      input.setInputType(1);
      input.setMinLines(3);
      input.setSingleLine(false);
      // A limit of zero or less means no length filter at all. A limit of 200 makes LengthFilter
      // reject input past 200 characters. setFilters replaces the whole filter array rather than
      // adding to it.
      if(question.getAnswerCharacterLimit() > 0) {
         InputFilter[] filters = new InputFilter.LengthFilter[]{new InputFilter.LengthFilter(question.getAnswerCharacterLimit())};
         input.setFilters(filters);
      }

      input.addTextChangedListener((TextWatcher)(new DebouncedTextWatcher() {
         public void onTextDebounced(String text) {
            Map answers = activity.getAnswers();
            SurveyQuestion key = question;
            String value;
            if(text != null) {
               value = text;
            } else {
               value = "";
            }

            String[] values = new String[]{value};
            List answerList = CollectionsKt.mutableListOf(values);
            answers.put(key, answerList);
            if(activity.isSubmitted()) {
               activity.updateValidation();
            }

         }
      }));
      return input;
   }

   /**
    * Builds a single-line, right-aligned numeric field that stores its text in the same
    * one-element-list form as createTextInput. The value stays a string until integerAnswer passes
    * it on unchanged.
    */
   public static final TREditText createNumberInput(final ProTrialSurveyActivity activity, final SurveyQuestion question) {
      Intrinsics.checkNotNullParameter(activity, "$receiver");
      Intrinsics.checkNotNullParameter(question, "question");
      TREditText input = new TREditText((Context)activity);
      input.setBackgroundResource(R.drawable.edit_text_selector);
      int minHeight = input.getResources().getDimensionPixelSize(R.dimen.touchable_large);
      input.setMinHeight(minHeight);
      input.setPadding(ViewExtensionsKt.dpToPx(10), activity.getSurveyPadding2(), activity.getSurveyPadding2() / 2, activity.getSurveyPadding2());
      input.setGravity(5);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
      params.bottomMargin = activity.getSurveyPadding2() / 2;
      params.topMargin = activity.getSurveyPadding2() / 2;
      input.setLayoutParams((ViewGroup.LayoutParams)params);
      input.setSingleLine(true);
      input.setInputType(2);
      // Unlike the text length limit, the range filter built from the question's answerMin and
      // answerMax is installed unconditionally, and it replaces the whole filter array.
      InputRangeFilter[] filters = new InputRangeFilter[]{new InputRangeFilter(question.getAnswerMin(), question.getAnswerMax())};
      input.setFilters((InputFilter[])filters);
      input.addTextChangedListener((TextWatcher)(new DebouncedTextWatcher() {
         public void onTextDebounced(String text) {
            Map answers = activity.getAnswers();
            SurveyQuestion key = question;
            String value;
            if(text != null) {
               value = text;
            } else {
               value = "";
            }

            String[] values = new String[]{value};
            List answerList = CollectionsKt.mutableListOf(values);
            answers.put(key, answerList);
            if(activity.isSubmitted()) {
               activity.updateValidation();
            }

         }
      }));
      return input;
   }
}
