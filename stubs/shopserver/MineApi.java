package shopserver;

/**
 * Stand-in for the shop server's endpoints of the mine screens (helper mine). Each endpoint is one line in register(),
 * e.g. {@code s.api("Orders", r -> ...)}; see StartApi and CONTRACTS.md.
 */
public class MineApi {

    public static void register(ShopServer s) {
    }
}
