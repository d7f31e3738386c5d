/*
 * Sends users to a fixed download page in whichever app handles the link, and supplies the same
 * address for sharing; updateApp just calls directDownload.
 */
package ir.belremex.bdood.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MarketHelper {

    private MarketHelper(){}

    public static void updateApp(Context context) {
        directDownload(context);
    }

    public static void directDownload(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://www.app-download.example/dl/"));
        context.startActivity(intent);
    }

    public static String getShareUrl() {
        return "http://www.app-download.example/dl/";
    }

}
