/*
 * Holds an id, a name and two boxed Integer image identifiers, one for the normal and one for the
 * selected state, all set only through the constructor.
 */
package ir.belremex.bdood.model.entity.inAppModels;

public class failureBikeListItem {
    String id;
    Integer image;
    Integer imageSelected;
    String name;

    public failureBikeListItem(String id, Integer image, Integer imageSelected, String name) {
        this.id = id;
        this.image = image;
        this.imageSelected = imageSelected;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public Integer getImage() {
        return image;
    }

    public Integer getImageSelected() {
        return imageSelected;
    }

    public String getName() {
        return name;
    }

}
