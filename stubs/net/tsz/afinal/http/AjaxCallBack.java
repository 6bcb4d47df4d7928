// Stand-in for afinal's net.tsz.afinal.http.AjaxCallBack (the library isn't served): told, on the
// main thread, how a FinalHttp download goes.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    /** count: the whole length in bytes (only called when the server names it); current: bytes so far. */
    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    public void onFailure(Throwable t, String strMsg) {
    }
}
