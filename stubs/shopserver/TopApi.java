package shopserver;

/**
 * Stand-in for the shop server's endpoints of top-level screens without a namesake (helper top). Each endpoint is one line in register(),
 * e.g. {@code s.api("Orders", r -> ...)}; see StartApi and CONTRACTS.md.
 */
public class TopApi {

    public static void register(ShopServer s) {
    }
}
