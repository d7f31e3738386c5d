/*
 * Maps uppercase text ids to four national card image states, with REJECTED answering to "REJECT".
 * fromId upper-cases its input first, so "reject" gives REJECTED, while "REJECTED" matches no case
 * and gives null, as does a null id.
 */
package ir.belremex.bdood.types;

/**
 * National card image states
 * <p>
 * NOT_UPLOADED, UPLOADED, VERIFIED, REJECTED (id "REJECT")
 **/
public enum NationalCardState {
    NOT_UPLOADED("NOT_UPLOADED"),
    UPLOADED("UPLOADED"),
    VERIFIED("VERIFIED"),
    REJECTED("REJECT");

    private String mId;

    NationalCardState(String id)
    {
        // The stored id is upper-cased; a null id leaves mId null.
        if (null != id)
        {
            mId = id.toUpperCase();
        }
    }

    public static NationalCardState fromId(String id)
    {
        if (id != null)
        {
            switch (id.toUpperCase())
            {
                case "NOT_UPLOADED":
                    return NOT_UPLOADED;
                case "UPLOADED":
                    return UPLOADED;
                case "VERIFIED":
                    return VERIFIED;
                case "REJECT":
                    return REJECTED;
            }
        }

        return null;
    }
}
