/*
 * Static helpers shared by the screens: mapping Persian and Arabic-Indic digits to ASCII, closing
 * the soft keyboard, Base64 of a phone number, and drawing a drawable into a bitmap. Every member
 * is static, no state is kept, and the private constructor stops anyone creating an instance.
 */
package ir.belremex.bdood.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import java.nio.charset.StandardCharsets;

public class Helper {

    private Helper(){}

    /**
     * Maps Persian and Arabic-Indic digits to ASCII digits; other characters are kept.
     */
    public static String toEnglish(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            // Each range holds ten consecutive code points, so subtracting its first one gives the
            // digit value; for example '۵' (U+06F5) becomes '0' + 5, which is '5'.
            if (c >= '\u06F0' && c <= '\u06F9')
                chars[i] = (char) ('0' + c - '\u06F0');
            else if (c >= '\u0660' && c <= '\u0669')
                chars[i] = (char) ('0' + c - '\u0660');
        }
        return new String(chars);
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // When nothing has focus, the decor view still supplies this window's token, so the
        // keyboard can be hidden either way.
        if (view == null)
            view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * No key exists for the phone number, so it is only Base64-encoded (UTF-8).
     */
    public static String encPhoneNumber(String phoneNumber) {
        return Base64.encodeToString(phoneNumber.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static Bitmap getBitmapFromVectorDrawable(Context context, @DrawableRes int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        // A drawable with no intrinsic size reports -1, and createBitmap throws on a side below 1,
        // so each side is clamped to at least 1.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A drawable draws inside its bounds, so without this call it would draw nothing onto the
        // canvas.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
