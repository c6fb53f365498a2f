package net.vallara.api.common;

/**
 * Answer of a public billing request: the result, or the error.
 */
public interface ResultCallback<T> {
    void onSuccess(T result);

    void onFailure(ApiError error);
}
