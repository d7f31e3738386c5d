/*
 * Holds a public, mutable list of strings that starts out empty.
 */
package bloom.com.encryption;

import java.util.ArrayList;
import java.util.List;

public class Key {
    public List<String> keys = new ArrayList<>();
}
