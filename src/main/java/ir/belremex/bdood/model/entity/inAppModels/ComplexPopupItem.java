/*
 * Pairs two int resource identifiers, one for text and one for an image, fixed by the constructor
 * and read through getters.
 */
package ir.belremex.bdood.model.entity.inAppModels;

public class ComplexPopupItem {
    int textResource;
    int imageResource;

    public ComplexPopupItem(int textResource, int imageResource) {
        this.textResource = textResource;
        this.imageResource = imageResource;
    }

    /**
     * Returns the int text identifier, not a string; callers resolve it themselves.
     */
    public int getText() {
        return textResource;
    }

    public int getImageResource() {
        return imageResource;
    }

}
