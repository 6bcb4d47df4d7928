package shopserver;

/**
 * Stand-in for the shop server's refusals: a handler throws it and the frame replies
 * {"code": code, "msg": msg} (code 1 unless given), which MyNet hands to onDataError.
 */
public class ApiError extends RuntimeException {

    public final int code;
    public final Object data;

    public ApiError(String msg) {
        this(ShopServer.CODE_ERROR, msg);
    }

    public ApiError(int code, String msg) {
        this(code, msg, null);
    }

    public ApiError(int code, String msg, Object data) {
        super(msg);
        this.code = code;
        this.data = data;
    }
}
