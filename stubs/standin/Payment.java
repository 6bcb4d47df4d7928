package standin;

/**
 * Stand-in for the payment service (Alipay / WeChat Pay) that a recharge goes through: the service
 * can't be had here, so every payment answers unpaid and no money moves.
 */
public class Payment {

    /** Pays amount (yuan) for subject; answers whether it was paid: never. */
    public static boolean pay(String subject, String amount) {
        return false;
    }
}
