/*
 * Builds an AlertDialog holding a scrollable vertical column of text inputs. addField and
 * addMultilineField queue Field objects. build lays out their views and, once the dialog is shown,
 * replaces the positive button's click handling. On each click every field is validated and errors
 * are shown on the invalid ones. Only when all fields pass does SubmitListener get a Bundle
 * mapping each key to its text, after which the dialog is dismissed. Fields must be added before
 * build, because the layout is built from the list at that point.
 */
package com.ixbeto.teamstuff.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ixbeto.teamstuff.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class FormDialogBuilder {

    private Context context;
    /**
     * The list order is both the on-screen order and the order of validation. With duplicate keys,
     * the later field's value overwrites the earlier one in the submitted Bundle.
     */
    private List<Field> fields;

    public FormDialogBuilder(final Context context) {
        this.context = context;
        this.fields = new ArrayList<>();
    }

    public final FormDialogBuilder addField(final String hint, final String key, final int inputType, final Validator validator) {
        this.fields.add(new TextField(this.context, hint, key, inputType, validator));
        return this;
    }

    public final FormDialogBuilder addField(final String hint, final String key, final String initialValue, final int inputType, final Validator validator) {
        this.fields.add(new TextField(this.context, hint, key, initialValue, inputType, validator));
        return this;
    }

    public final FormDialogBuilder addMultilineField(final String hint, final String key, final String initialValue, final int inputType, final Validator validator) {
        this.fields.add(new MultilineTextField(this.context, hint, key, initialValue, inputType, validator));
        return this;
    }

    public final AlertDialog build(final String title, final String positiveText, final String negativeText, final SubmitListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context)
                .setView(buildContent());

        if (title != null) {
            builder.setTitle(title);
        }

        // The buttons get null listeners here; the real positive handling is attached in onShow.
        builder.setPositiveButton(positiveText, null)
                .setNegativeButton(negativeText, null);

        final AlertDialog dialog = builder.create();

        // The positive button can be reached only once the dialog is shown. Setting its listener
        // directly replaces AlertDialog's default handling, which would dismiss the dialog even on
        // invalid input.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInterface) {
                final AlertDialog alertDialog = (AlertDialog) dialogInterface;
                Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // The loop checks every field without stopping at the first failure, so
                        // all invalid fields show their errors at once.
                        boolean hasError = false;
                        final Bundle data = new Bundle();
                        for (final Field field : FormDialogBuilder.this.fields) {
                            if (!field.isValid()) {
                                field.showError();
                                hasError = true;
                            } else {
                                data.putSerializable(field.getKey(), field.getValue());
                            }
                        }

                        // When any field fails, the collected data is discarded and the dialog
                        // stays open.
                        if (!hasError) {
                            listener.onSubmit(data);
                            dialogInterface.dismiss();
                        }
                    }
                });
            }
        });

        return dialog;
    }

    private View buildContent() {
        // A ScrollView takes one child, so the fields go inside a single vertical LinearLayout.
        final ScrollView scrollView = new ScrollView(this.context);

        LinearLayout layout = new LinearLayout(this.context);
        final int padding = this.context.getResources()
                .getDimensionPixelSize(R.dimen.list_padding);
        layout.setPadding(padding, padding, padding, padding);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);

        scrollView.addView(layout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        for (final Field field : this.fields) {
            layout.addView(field.getView());
        }

        return scrollView;
    }

    public interface Validator {
        // returns null if the input is valid,
        // otherwise the error text to be displayed
        String validate(Serializable input);
    }

    public interface SubmitListener {
        void onSubmit(Bundle data);
    }

    /**
     * Subclass constructors fill in key and validator. isValid and showError call the validator,
     * so it must not be null.
     */
    protected abstract class Field {
        protected String key;
        protected Validator validator;

        public abstract View getView();

        public abstract boolean isValid();

        public abstract void showError();

        public abstract Serializable getValue();

        public abstract String getKey();
    }

    protected abstract class ValidatedField extends Field {
        @Override
        public boolean isValid() {
            return this.validator.validate(getValue()) == null;
        }

        @Override
        public String getKey() {
            return key;
        }
    }

    private class TextField extends ValidatedField {

        public EditText editText;
        public String initialValue;

        public TextField(final Context context, final String hint, final String key, int inputType, final Validator validator) {
            this.key = key;
            this.validator = validator;
            // Without an initial value the field starts empty.
            this.initialValue = "";

            // setup runs after initialValue is assigned, because it writes that value into the
            // EditText. MultilineTextField's override also runs from here.
            setup(context, hint, inputType);
        }

        public TextField(final Context context, final String hint, final String key, final String value, int inputType, final Validator validator) {
            this.key = key;
            this.validator = validator;
            this.initialValue = value;

            setup(context, hint, inputType);
        }

        public void setup(final Context context, final String hint, int inputType) {
            final int margin = context.getResources()
                    .getDimensionPixelSize(R.dimen.list_halfwidth_padding);

            this.editText = new EditText(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // A bottom margin separates each field from the next.
            params.setMargins(0, 0, 0, margin);
            editText.setLayoutParams(params);
            editText.setInputType(inputType);
            editText.setHint(hint);
            editText.setText(this.initialValue);
        }

        @Override
        public View getView() {
            return this.editText;
        }

        @Override
        public Serializable getValue() {
            return this.editText.getText().toString();
        }

        @Override
        public void showError() {
            // The validator is run again to get the message text, which the EditText shows as its
            // error.
            this.editText.setError(this.validator.validate(editText.getText().toString()));
        }
    }

    private class MultilineTextField extends TextField {
        public MultilineTextField(final Context context, final String hint, final String key, final String initialValue, int inputType, final Validator validator) {
            super(context, hint, key, initialValue, inputType, validator);
        }

        @Override
        public void setup(final Context context, final String hint, int inputType) {
            super.setup(context, hint, inputType);
            // Turns the single-line input into a multi-line one, with up to 3 visible lines.
            this.editText.setSingleLine(false);
            this.editText.setMaxLines(3);
        }
    }
}
