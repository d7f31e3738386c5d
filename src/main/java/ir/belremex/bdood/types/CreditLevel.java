/*
 * Maps the lowercase ids good, warning and danger to three credit levels; fromId ignores case and
 * returns null for null.
 */
package ir.belremex.bdood.types;

/**
 * Credit level ids
 * <p>
 * good
 * warning
 * danger
 **/
public enum CreditLevel {
    GOOD("good"),
    WARNING("warning"),
    DANGER("danger");

    private String mId;

    CreditLevel(String id)
    {
        mId = id;
    }

    public static CreditLevel fromId(String id)
    {
        if (id != null)
        {
            switch (id.toLowerCase())
            {
                case "good":
                    return GOOD;
                case "warning":
                    return WARNING;
                case "danger":
                    return DANGER;
            }
        }

        // Reached for a null id and for any id other than the three listed.
        return null;
    }
}
