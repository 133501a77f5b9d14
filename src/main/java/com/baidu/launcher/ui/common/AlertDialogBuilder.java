/*
 * Gathers the dialog's parts through chained setters, each returning the builder, and create turns
 * them into a new SortDialog in one pass. Resource ids are turned into text when the setter is
 * called, through the context. A list of items takes the place of a custom view. The item listener
 * is captured when create runs, so later setter calls only affect dialogs created afterwards.
 */
package com.baidu.launcher.ui.common;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Builds a {@link SortDialog}: a title, a message or a single-choice list (a tap on an entry is
 * passed to its listener, which closes the dialog when it is done), an optional view and up to two
 * buttons, which close the dialog.
 */
public class AlertDialogBuilder {
    private final Context context;
    private CharSequence title;
    private CharSequence message;
    private CharSequence[] items;
    private int checkedItem = -1;
    private DialogInterface.OnClickListener itemListener;
    private CharSequence positiveText;
    private DialogInterface.OnClickListener positiveListener;
    private CharSequence negativeText;
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnCancelListener cancelListener;
    private View view;
    /**
     * Dialogs are cancelable unless setCancelable(false) is called.
     */
    private boolean cancelable = true;

    public AlertDialogBuilder(Context context) {
        this.context = context;
    }

    public AlertDialogBuilder setTitle(int titleId) {
        return setTitle(context.getText(titleId));
    }

    public AlertDialogBuilder setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public AlertDialogBuilder setMessage(int messageId) {
        return setMessage(context.getText(messageId));
    }

    public AlertDialogBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    /** Entries of a string array resource, checkedItem ticked (-1 for none). */
    public AlertDialogBuilder setSingleChoiceItems(int itemsId, int checkedItem,
            DialogInterface.OnClickListener listener) {
        // The array is read as CharSequences, so the position passed to the listener indexes into
        // this array.
        return setSingleChoiceItems(context.getResources().getTextArray(itemsId), checkedItem, listener);
    }

    public AlertDialogBuilder setSingleChoiceItems(CharSequence[] items, int checkedItem,
            DialogInterface.OnClickListener listener) {
        this.items = items;
        this.checkedItem = checkedItem;
        this.itemListener = listener;
        return this;
    }

    public AlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(context.getText(textId), listener);
    }

    public AlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public AlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(context.getText(textId), listener);
    }

    public AlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    public AlertDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
        return this;
    }

    public AlertDialogBuilder setView(View view) {
        this.view = view;
        return this;
    }

    public AlertDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public SortDialog create() {
        final SortDialog dialog = new SortDialog(context);
        if (title != null) {
            dialog.setTitle(title);
        }
        if (message != null) {
            dialog.setMessage(message);
        }
        if (items != null) {
            // Rows use the platform's single-choice row layout, whose checkable row shows the tick
            // for the checked position.
            ListView list = new ListView(context);
            list.setAdapter(new ArrayAdapter<CharSequence>(context,
                    android.R.layout.simple_list_item_single_choice, android.R.id.text1, items));
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // A negative checkedItem leaves every row unticked.
            if (checkedItem >= 0) {
                list.setItemChecked(checkedItem, true);
            }
            // The listener is copied into a final local for the anonymous class, which also fixes
            // it to the one set when create runs.
            final DialogInterface.OnClickListener listener = itemListener;
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    if (listener != null) {
                        // The row position is passed as which, for example 2 for the third entry;
                        // nothing here dismisses the dialog.
                        listener.onClick(dialog, position);
                    }
                }
            });
            dialog.setView(list);
        } else if (view != null) {
            dialog.setView(view);
        }
        if (positiveText != null) {
            // Buttons without text are not added, so setting only a listener shows no button.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
        }
        if (negativeText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
        }
        // Cancelable and the cancel listener are applied on every create, with the builder's
        // defaults when they were never set.
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }
}
