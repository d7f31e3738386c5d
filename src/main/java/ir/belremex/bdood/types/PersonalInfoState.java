/*
 * Maps uppercase text ids to four personal info states, with SUBMITTED answering to "SUBMIT" and
 * REJECTED to "REJECT". fromId upper-cases its input first, so "submit" gives SUBMITTED, while
 * "SUBMITTED" or a null id gives null.
 */
package ir.belremex.bdood.types;

/**
 * Personal Info state of user
 * <p>
 * SUBMITTED (id "SUBMIT"), ENTERED, VERIFIED, REJECTED (id "REJECT")
 **/
public enum PersonalInfoState {
    SUBMITTED("SUBMIT"),
    ENTERED("ENTERED"),
    VERIFIED("VERIFIED"),
    REJECTED("REJECT");

    private String mId;

    /**
     * The stored id is upper-cased; a null id leaves mId null.
     */
    PersonalInfoState(String id)
    {
        if (null != id)
        {
            mId = id.toUpperCase();
        }
    }

    public static PersonalInfoState fromId(String id)
    {
        if (id != null)
        {
            switch (id.toUpperCase())
            {
                case "SUBMIT":
                    return SUBMITTED;
                case "ENTERED":
                    return ENTERED;
                case "VERIFIED":
                    return VERIFIED;
                case "REJECT":
                    return REJECTED;
            }
        }

        return null;
    }
}
