/*
 * Builds the failure categories for bikes and for parking, and the text-and-picture pages of four
 * guides. Each getter creates a new list on every call, so a caller may change what it receives
 * without affecting later calls. Bike items carry a normal and a selected icon, park items only a
 * name, and each guide page pairs a string resource with a drawable.
 */
package ir.belremex.bdood.model.utility;

import java.util.ArrayList;
import java.util.List;

import ir.belremex.bdood.R;
import ir.belremex.bdood.model.entity.inAppModels.ComplexPopupItem;
import ir.belremex.bdood.model.entity.inAppModels.failureBikeListItem;
import ir.belremex.bdood.model.entity.inAppModels.failureParkListItem;

/**
 * Failure categories (ids are the server's category ids) and the guide pages.
 */
public class Constants {

    /**
     * Only static getters exist, so instances are not allowed.
     */
    private Constants(){}

    public static List<failureBikeListItem> getBikeFailureItems() {
        List<failureBikeListItem> items = new ArrayList<>();
        // List order is display order. The ids "1" to "4" are strings.
        items.add(new failureBikeListItem("1", R.drawable.const_failure_brake, R.drawable.const_failure_brake_selected, "ترمز"));
        items.add(new failureBikeListItem("2", R.drawable.const_failure_chain, R.drawable.const_failure_chain_selected, "زنجیر"));
        items.add(new failureBikeListItem("3", R.drawable.const_failure_tire, R.drawable.const_failure_tire_selected, "لاستیک"));
        items.add(new failureBikeListItem("4", R.drawable.const_failure_saddle, R.drawable.const_failure_saddle_selected, "زین"));
        return items;
    }

    public static List<failureParkListItem> getParkFailureItems() {
        List<failureParkListItem> items = new ArrayList<>();
        // Park ids also start at "1", so an id alone does not tell which of the two lists it came
        // from.
        items.add(new failureParkListItem("1", "پارکینگ پر است"));
        items.add(new failureParkListItem("2", "پارکینگ در محل نیست"));
        items.add(new failureParkListItem("3", "پارکینگ آسیب دیده است"));
        return items;
    }

    public static ArrayList<ComplexPopupItem> getScanGuide() {
        ArrayList<ComplexPopupItem> items = new ArrayList<>();
        items.add(new ComplexPopupItem(R.string.const_scan_guide_1, R.drawable.const_guide_1));
        items.add(new ComplexPopupItem(R.string.const_scan_guide_2, R.drawable.const_guide_2));
        return items;
    }

    public static ArrayList<ComplexPopupItem> getFailureGuide() {
        ArrayList<ComplexPopupItem> items = new ArrayList<>();
        // Uses the same two pictures as the scan guide; only the texts differ.
        items.add(new ComplexPopupItem(R.string.const_failure_guide_1, R.drawable.const_guide_1));
        items.add(new ComplexPopupItem(R.string.const_failure_guide_2, R.drawable.const_guide_2));
        return items;
    }

    public static ArrayList<ComplexPopupItem> getRentingGuide() {
        ArrayList<ComplexPopupItem> items = new ArrayList<>();
        // The only guide with three pages; its third picture is reused by the force-lock guide.
        items.add(new ComplexPopupItem(R.string.const_renting_guide_1, R.drawable.const_guide_1));
        items.add(new ComplexPopupItem(R.string.const_renting_guide_2, R.drawable.const_guide_2));
        items.add(new ComplexPopupItem(R.string.const_renting_guide_3, R.drawable.const_guide_3));
        return items;
    }

    public static ArrayList<ComplexPopupItem> getForceLockGuide() {
        ArrayList<ComplexPopupItem> items = new ArrayList<>();
        // The first page has its own picture, and the second reuses const_guide_3.
        items.add(new ComplexPopupItem(R.string.const_force_lock_guide_1, R.drawable.popupforcelock1));
        items.add(new ComplexPopupItem(R.string.const_force_lock_guide_2, R.drawable.const_guide_3));
        return items;
    }
}
