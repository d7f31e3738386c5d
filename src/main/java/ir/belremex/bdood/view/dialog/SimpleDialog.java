/*
 * Builds the window and finds the views in the constructor, so the setters may be called right
 * after construction and before show. The layout must contain the four ids looked up in initViews.
 * Setting the message, image and button texts only changes views, and each button's listener is
 * set once.
 */
package ir.belremex.bdood.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import ir.belremex.bdood.R;

/**
 * Message dialog with a picture and one button. The button calls the listener, if any, then
 * dismisses; the cancel button, hidden until shown, cancels so the OnCancelListener runs.
 */
public class SimpleDialog extends Dialog {
    ImageView mImageView;
    TextView mMessageTxtView;
    Button mButton, mCancelButton;
    SimpleDialogListener mListener;

    public SimpleDialog(@NonNull Context context) {
        super(context);
        // requestWindowFeature must come before setContentView; once content has been added,
        // Android throws AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null)
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_simple);
        initViews();
    }

    private void initViews() {
        mImageView = findViewById(R.id.simpleDialogImage);
        mMessageTxtView = findViewById(R.id.simpleDialogMessage);
        mButton = findViewById(R.id.simpleDialogButton);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it can still read the dialog's views, but
                // it cannot keep the dialog open; with no listener the button just dismisses.
                if (mListener != null) mListener.onButtonClick(SimpleDialog.this, v);
                dismiss();
            }
        });
        mCancelButton = findViewById(R.id.simpleDialogCancelButton);
        mCancelButton.setVisibility(View.GONE);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel runs any OnCancelListener and then dismisses, while the main button's
                // dismiss does not run it.
                cancel();
            }
        });
    }

    public void setMessage(String message) {
        mMessageTxtView.setText(message);
    }

    public void setButtonTxt(String text) {
        mButton.setText(text);
    }

    public void setImageRes(@DrawableRes int resId) {
        mImageView.setImageResource(resId);
    }

    public void setDialogListener(SimpleDialogListener listener) {
        mListener = listener;
    }

    public void setCancelButtonVisibility(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden cancel button takes no space in the layout.
        mCancelButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCancelButtonTxt(String text) {
        mCancelButton.setText(text);
    }

    public interface SimpleDialogListener {
        void onButtonClick(SimpleDialog dialog, View view);
    }
}
