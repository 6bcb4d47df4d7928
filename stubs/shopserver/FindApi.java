package shopserver;

/**
 * Stand-in for the shop server's endpoints of find screens and fragments (helper find). Each endpoint is one line in register(),
 * e.g. {@code s.api("Orders", r -> ...)}; see StartApi and CONTRACTS.md.
 */
public class FindApi {

    public static void register(ShopServer s) {
    }
}
