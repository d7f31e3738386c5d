/*
 * Builds and shows a paged popup. The setters only store settings. build creates the Dialog, fills
 * a HeightWrappingViewPager with a ComplexPopupAdapter over the items, links a CircleIndicator and
 * wires the single button. When activeOnLast is set, the button shows a fixed label and moves one
 * page forward until the last page, where it shows btnTitle and calls onButtonClick; otherwise
 * every page shows btnTitle and every click calls onButtonClick. currentPosition, kept by the page
 * listener, is the state that the label logic and the click handler share. Settings must be made
 * before build, and dismiss needs build to have run.
 */
package ir.belremex.bdood.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import ir.belremex.bdood.R;
import ir.belremex.bdood.model.entity.inAppModels.ComplexPopupItem;
import ir.belremex.bdood.model.list.adapter.ComplexPopupAdapter;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

public class complexDialog {
    Context context;
    ArrayList<ComplexPopupItem> items;
    Dialog dialog;
    String btnTitle;
    complexDialog.onDialogAction onDialogAction;
    /**
     * Index of the page on screen: starts at 0 to match the pager's first page, is updated in
     * onPageSelected, and is read by the click handler.
     */
    int currentPosition = 0;
    boolean cancelable = true;
    private boolean activeOnLast = false;

    public complexDialog(Context context) {
        this.context = context;
    }

    /**
     * The list is kept as passed and handed to the adapter in build; with activeOnLast set, build
     * and both listeners also read its size.
     */
    public complexDialog SetPopupItem(ArrayList<ComplexPopupItem> items) {
        this.items = items;
        return this;
    }

    public complexDialog setBtnTitle(String btnTitle) {
        this.btnTitle = btnTitle;
        return this;
    }

    public complexDialog setOnDialogActionListener(onDialogAction onDialogAction) {
        this.onDialogAction = onDialogAction;
        return this;
    }

    public complexDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * Each call creates a new Dialog and replaces the field, so dismiss acts only on the most
     * recent one.
     */
    public void build() {
        dialog = new Dialog(context);
        // Android requires window features to be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.CENTER);
            // A transparent window background means only the layout's own drawn background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setContentView(R.layout.dialog_complex);
        Button dialog_button = dialog.findViewById(R.id.dialog_button);
        HeightWrappingViewPager viewPager=dialog.findViewById(R.id.dialog_pager);
        CircleIndicator indicator=dialog.findViewById(R.id.indicator);

        dialog_button.setText(btnTitle);
        ComplexPopupAdapter complexPopupAdapter = new ComplexPopupAdapter(context, items);
        viewPager.setAdapter(complexPopupAdapter);
        viewPager.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        indicator.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                // Stored so the click handler knows which page is on screen.
                currentPosition = position;
                // Example: with three items and activeOnLast set, pages 0 and 1 show the fixed
                // label and page 2 shows btnTitle.
                if(!activeOnLast||position==items.size()-1){
                    dialog_button.setText(btnTitle);
                } else {
                    dialog_button.setText("بعدی");
                }
            }

            @Override

            public void onPageScrollStateChanged(int i) {
            }
        });

        // Sets the label for the starting page before any page change happens. A single page is
        // also the last one.
        if(activeOnLast&&items.size()>1){
            dialog_button.setText("بعدی");
        } else {
            dialog_button.setText(btnTitle);
        }

        dialog.setCancelable(cancelable);

        dialog_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: with three pages and currentPosition 0, a click calls
                // setCurrentItem(1), which fires onPageSelected and updates the position and
                // label; at position 2 it calls onButtonClick. The handler never dismisses the
                // dialog, so the callback has to do that itself.
                if(activeOnLast){
                    if(currentPosition==items.size()-1){
                        if (null != onDialogAction)
                        {
                            onDialogAction.onButtonClick(view);
                        }
                    } else {
                        viewPager.setCurrentItem(currentPosition+1);
                    }
                } else {
                    if (null != onDialogAction)
                    {
                        onDialogAction.onButtonClick(view);
                    }
                }
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Reached when the dialog is cancelled, for example by the back key while it is
                // cancelable; dismiss does not trigger it.
                if (null != onDialogAction)
                {
                    onDialogAction.onCancel(dialog);
                }
            }
        });
        dialog.show();
    }

    /**
     * dialog is null until build has run.
     */
    public void dismiss() {
        dialog.dismiss();
    }

    public interface onDialogAction {
        void onButtonClick(View view);

        void onCancel(DialogInterface dialog);
    }

    /**
     * Read in build and again by the listeners, so a change made after build affects later clicks
     * and page changes but not the label already shown.
     */
    public complexDialog setActiveOnLast(boolean activeOnLast) {
        this.activeOnLast = activeOnLast;
        return this;

    }
}
