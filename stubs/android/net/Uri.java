// Stand-in for the platform's Uri: a plain value that keeps the string it was parsed from.
package android.net;

/**
 * Has no equals, unlike Android's Uri, which compares the strings.
 */
public class Uri {
    private final String uriString;

    private Uri(String uriString) {
        this.uriString = uriString;
    }

    public static Uri parse(String uriString) {
        return new Uri(uriString);
    }

    @Override
    public String toString() {
        return uriString;
    }
}
