/*
 * Fluent wrapper over SimpleDialog. Each setter passes its value straight to the dialog made in
 * the constructor and returns this, so calls can be chained before show. setOnDialogAction adapts
 * one onDialogAction into both the dialog's button listener and its cancel listener, and skips the
 * call when the action is null. getDialog exposes the underlying dialog for callers that need
 * Dialog methods directly.
 */
package ir.belremex.bdood.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import ir.belremex.bdood.view.dialog.SimpleDialog;

public class SimpleDialogWrapper {
    Context context;
    String text;
    SimpleDialog dialog;
    boolean cancelable = true;

    public SimpleDialogWrapper(Context context) {
        this.context = context;
        // The dialog is created up front, so the setters can be called in any order before show.
        dialog = new SimpleDialog(context);
    }

    public SimpleDialogWrapper setText(String text) {
        this.text = text;
        dialog.setMessage(text);
        return this;
    }

    public SimpleDialogWrapper setBtnTitle(String btnTitle) {
        dialog.setButtonTxt(btnTitle);
        return this;
    }

    public SimpleDialogWrapper setImageResource(int resId) {
        dialog.setImageRes(resId);
        return this;
    }

    /**
     * Passing null installs listeners that ignore every event.
     */
    public SimpleDialogWrapper setOnDialogAction(onDialogAction onDialogAction) {
        dialog.setDialogListener(new SimpleDialog.SimpleDialogListener() {
            @Override
            public void onButtonClick(SimpleDialog dialog, View view) {
                if (null != onDialogAction)
                {
                    onDialogAction.onButtonClick(view);
                }
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (null != onDialogAction)
                {
                    // onCancel fires when the dialog is cancelled, such as by the back key, and
                    // not when dismiss is called.
                    onDialogAction.onCancel(dialog);
                }
            }
        });
        return this;
    }

    public SimpleDialogWrapper setCancelButtonVisibility(boolean visible) {
        dialog.setCancelButtonVisibility(visible);
        return this;
    }

    public SimpleDialogWrapper setCancelable(boolean cancelable) {
        // With false, the back key no longer cancels the dialog, so onCancel is not reached that
        // way.
        dialog.setCancelable(cancelable);
        return this;
    }

    public SimpleDialogWrapper setCancelButtonText(String text) {
        dialog.setCancelButtonTxt(text);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public Dialog getDialog() {
        return dialog;
    }

    /**
     * The callback pair given to setOnDialogAction; the button callback receives the clicked view.
     */
    public interface onDialogAction {
        void onButtonClick(View view);

        void onCancel(DialogInterface dialog);
    }
}
