/*
 * Stand-in for the frame-provider interface of the image-to-video creator library (not served): what an encoder
 * pulls its frames from, in order, and tells when an item or the whole run is done.
 */
package xyz.mylib.creator;

public interface IProviderExpand<T> {
    int size();

    T next();

    void prepare();

    boolean hasNext();

    void finishItem(T item);

    void finish();
}
