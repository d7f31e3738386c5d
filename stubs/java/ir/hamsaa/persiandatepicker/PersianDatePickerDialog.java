// Stand-in for the Persian date picker library's dialog (ir.hamsaa.persiandatepicker): an AlertDialog with
// year, month and day pickers in the Persian calendar.
package ir.hamsaa.persiandatepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;

public class PersianDatePickerDialog {

    private final Context mContext;
    private String mPositiveButton;
    private String mNegativeButton;
    private PersianCalendar mInitDate;
    private int mMinYear;
    private int mMaxYear;
    private Listener mListener;

    public PersianDatePickerDialog(Context context) {
        mContext = context;
    }

    /** NumberPicker has no divider colour setter, so the colour is not used. */
    public void setDividerColor(int color) {
    }

    public void setPositiveButtonString(String text) {
        mPositiveButton = text;
    }

    public void setNegativeButton(String text) {
        mNegativeButton = text;
    }

    /** This dialog has no today button. */
    public void setTodayButtonVisible(boolean visible) {
    }

    public void setInitDate(PersianCalendar initDate) {
        mInitDate = initDate;
    }

    /** -1 means this year. */
    public void setMaxYear(int maxYear) {
        mMaxYear = maxYear;
    }

    public void setMinYear(int minYear) {
        mMinYear = minYear;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void show() {
        int maxYear = mMaxYear == -1 ? new PersianCalendar().getPersianYear() : mMaxYear;
        final NumberPicker year = picker(mMinYear, maxYear, mInitDate.getPersianYear());
        // Months show here as the numbers 1 to 12, where the library's picker shows their Persian
        // names.
        final NumberPicker month = picker(1, 12, mInitDate.getPersianMonth());
        final NumberPicker day = picker(1, 31, mInitDate.getPersianDay());
        NumberPicker.OnValueChangeListener fitDays = (picker, oldValue, newValue) ->
                day.setMaxValue(PersianCalendar.getMonthLength(year.getValue(), month.getValue()));
        year.setOnValueChangedListener(fitDays);
        month.setOnValueChangedListener(fitDays);
        fitDays.onValueChange(month, 0, 0);

        LinearLayout layout = new LinearLayout(mContext);
        layout.addView(year);
        layout.addView(month);
        layout.addView(day);
        new AlertDialog.Builder(mContext)
                .setView(layout)
                .setPositiveButton(mPositiveButton, (dialog, which) -> {
                    PersianCalendar date = new PersianCalendar();
                    date.setPersianDate(year.getValue(), month.getValue(), day.getValue());
                    mListener.onDateSelected(date);
                })
                .setNegativeButton(mNegativeButton, (dialog, which) -> mListener.onDismissed())
                .setOnCancelListener(dialog -> mListener.onDismissed())
                .show();
    }

    private NumberPicker picker(int min, int max, int value) {
        NumberPicker picker = new NumberPicker(mContext);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        return picker;
    }
}
