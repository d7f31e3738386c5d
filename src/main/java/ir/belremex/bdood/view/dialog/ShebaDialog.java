/*
 * Asks the user for a sheba value, enabling the confirm button only while Validations.isValidSheba
 * accepts the typed text. The dialog cannot be cancelled, so only its two buttons close it. Each
 * button reports to the DialogListener, the positive one with the entered text, and then
 * dismisses.
 */
package ir.belremex.bdood.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ir.belremex.bdood.R;
import ir.belremex.bdood.model.utility.Validations;
import ir.belremex.bdood.view.SimpleTextWatcher;

public class ShebaDialog extends Dialog {
    Button mPositiveBtn, mNegativeBtn;
    TextView mMsgTxtView;
    EditText mShebaEditTxt;
    private String mMessage;
    DialogListener mListener;

    /**
     * Builds the whole UI at construction, after setContentView, so the views are ready before
     * show is called.
     */
    public ShebaDialog(@NonNull Context context, String msg,DialogListener listener) {
        super(context, R.style.ShebaDialogStyle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null)
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_sheba);

        setCancelable(false);
        mListener=listener;
        mMessage = msg;
        initViews();
    }

    private void initViews() {
        mMsgTxtView = findViewById(R.id.msgTxtView);
        mMsgTxtView.setText(mMessage);
        mShebaEditTxt=findViewById(R.id.shebaEditTxt);
        mNegativeBtn = findViewById(R.id.negativeBtn);
        mNegativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener!=null)mListener.onNegativeClick(ShebaDialog.this);
                dismiss();
            }
        });
        mPositiveBtn = findViewById(R.id.positiveBtn);
        // Starts disabled because the field starts empty; only the text watcher enables it.
        mPositiveBtn.setEnabled(false);
        mPositiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is passed exactly as typed.
                if(mListener!=null)mListener.onPositiveClick(ShebaDialog.this,mShebaEditTxt.getText().toString());
                dismiss();
            }
        });
        mShebaEditTxt.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so the button follows the current text and turns off again
                // as soon as an edit makes it invalid.
                Validations validator=new Validations();
                boolean isValid=validator.isValidSheba(s.toString());
                mPositiveBtn.setEnabled(isValid);
            }
        });

    }
    public interface DialogListener {
        void onPositiveClick(ShebaDialog dialog,String sheba);

        void onNegativeClick(ShebaDialog dialog);
    }
}
