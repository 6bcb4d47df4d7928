package shopserver;

/**
 * Stand-in for the shop server's endpoints of chat, contacts and the com.torvero servers (helper im). Each endpoint is one line in register(),
 * e.g. {@code s.api("Orders", r -> ...)}; see StartApi and CONTRACTS.md.
 */
public class ImApi {

    public static void register(ShopServer s) {
        YstApi.register(s); // the com.torvero SDK's /mobileapi.php and /xmpp/* (helper torvero)
    }
}
