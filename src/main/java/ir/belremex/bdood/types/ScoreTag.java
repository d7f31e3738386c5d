/*
 * Maps the lowercase ids score and credit to two tags; fromId ignores case and returns null for
 * null or any other id.
 */
package ir.belremex.bdood.types;

/**
 * Score tag types for showing to user
 **/
public enum ScoreTag {
    SCORE("score"),
    CREDIT("credit");

    private String mId;

    ScoreTag(String id)
    {
        mId = id;
    }

    public static ScoreTag fromId(String id)
    {
        if (id != null)
        {
            switch (id.toLowerCase())
            {
                case "score":
                    return SCORE;
                case "credit":
                    return CREDIT;
            }
        }

        return null;
    }
}
