// Stand-in for the RxGalleryFinal library's RxBusResultDisposable (not served by Maven; only in
// code nothing calls): the receiver of a picker result event.
package cn.finalteam.rxgalleryfinal.rxbus;

public abstract class RxBusResultDisposable<T> {
    protected abstract void onEvent(T t) throws Exception;
}
