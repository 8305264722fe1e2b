// Stand-in for AndBase's AbStringHttpResponseListener (the AndBase library is not available
// here): every call comes on the main thread, onStart first and onFinish last.
package com.ab.http;

public abstract class AbStringHttpResponseListener {
    public abstract void onStart();

    public abstract void onSuccess(int statusCode, String content);

    public abstract void onFailure(int statusCode, String content, Throwable error);

    public abstract void onFinish();
}
