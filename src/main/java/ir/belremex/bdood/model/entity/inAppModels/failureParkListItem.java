package ir.belremex.bdood.model.entity.inAppModels;

/**
 * A park-problem category: a failureBikeListItem without images.
 */
public class failureParkListItem extends failureBikeListItem {

    public failureParkListItem(String id, String name) {
        super(id, null, null, name);
    }
}
