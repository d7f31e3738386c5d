/*
 * Shows alerts built from inflated layouts that hold a message text and an icon. The two toast
 * methods show the alert_view_popular layout as a custom Toast stretched across the width at the
 * top, for a short or long time. The sticky method instead adds the alert_view_popular_stiky
 * layout into a given parent, where it stays until RemoveStikyAlert finds it by its tag and
 * removes it. The int overloads resolve a string resource and hand it to the String versions. The
 * class holds no fields, so one instance can serve any activity.
 */
package ir.belremex.bdood.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.belremex.bdood.R;

/**
 * This Class is for showing Popular alerts on the top of app
 *
 * AlertHelper mainHelper = new AlertHelper();
 * NormalAlert : use mainHelper.popularShortAlert(activity, message, iconId);
 * Bigger Alert : use mainHelper.popularLongAlert(activity, message, iconId);
 * Alert Remains inside a parent view : use mainHelper.popularStikyAlert(activity, parent, message, iconId);
 * Remove Alert : use mainHelper.RemoveStikyAlert(parent);
 */
public class AlertHelper {

    /**
     * A new view and Toast are built on every call, so each alert shows its own message and icon.
     */
    public void popularShortAlert(Activity context, String message, int iconId) {
        View toastView = context.getLayoutInflater().inflate(R.layout.alert_view_popular, null);
        TextView txtMessageView = toastView.findViewById(R.id.customToastText);
        txtMessageView.setText(message);
        ImageView btnToastImage = toastView.findViewById(R.id.customToastImage);
        btnToastImage.setImageResource(iconId);
        Toast toast;
        toast = new Toast(context);
        toast.setView(toastView);
        toast.setDuration(Toast.LENGTH_SHORT);
        // FILL_HORIZONTAL stretches the toast to the full width, TOP pins it to the top edge, and
        // the zero offsets keep it flush there.
        toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 0);
        toast.show();
    }

    public void popularShortAlert(Activity context, int messageResId, int iconId) {
        popularShortAlert(context, context.getResources().getString(messageResId), iconId);
    }

    /**
     * Same steps as popularShortAlert except that the toast stays for LENGTH_LONG.
     */
    public void popularLongAlert(Activity context, String message, int iconId) {
        View toastView = context.getLayoutInflater().inflate(R.layout.alert_view_popular, null);
        TextView txtMessageView = toastView.findViewById(R.id.customToastText);
        txtMessageView.setText(message);
        ImageView btnToastImage = toastView.findViewById(R.id.customToastImage);
        btnToastImage.setImageResource(iconId);
        Toast toast;
        toast = new Toast(context);
        toast.setView(toastView);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 0);
        toast.show();
    }

    public void popularStikyAlert(Activity context, ViewGroup parent, String message, int iconId) {

        // Removing first means that repeated calls on one parent replace the tagged alert rather
        // than stacking a second one.
        RemoveStikyAlert(parent);

        View toastView = context.getLayoutInflater().inflate(R.layout.alert_view_popular_stiky, null);
        TextView txtMessageView = toastView.findViewById(R.id.customToastText);
        txtMessageView.setText(message);
        ImageView btnToastImage = toastView.findViewById(R.id.customToastImage);
        btnToastImage.setImageResource(iconId);
        // The alert fills the parent's width and takes only the height its content needs.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        toastView.setLayoutParams(layoutParams);
        // RemoveStikyAlert looks the view up by this exact tag, so both places must use the same
        // string.
        toastView.setTag("STIKY_ALERT_TAG");
        parent.addView(toastView);
    }

    public void popularStikyAlert(Activity context, ViewGroup parent, int messageResId, int iconId) {
        popularStikyAlert(context, parent, context.getResources().getString(messageResId), iconId);
    }

    /**
     * findViewWithTag searches the parent and all its descendants and returns null when no view
     * carries the tag. Any exception thrown here is caught and ignored, so the method returns
     * normally either way.
     */
    public void RemoveStikyAlert(ViewGroup parent) {
        try {
            parent.removeView(parent.findViewWithTag("STIKY_ALERT_TAG"));
        } catch (Exception e) {
            // Do Nothing
        }
    }
}
