package shopserver;

/**
 * Stand-in for the shop server's endpoints of shop screens and messages (helper shop). Each endpoint is one line in register(),
 * e.g. {@code s.api("Orders", r -> ...)}; see StartApi and CONTRACTS.md.
 */
public class ShopApi {

    public static void register(ShopServer s) {
    }
}
