package cn.zenbedex.android.identifier.service;

/**
 * 在线程中把 owner 回调给 callback
 *
 */
class InitializerThread extends Thread {
    final ReflectiveIdProvider owner;
    final ClientCallback callback;

    InitializerThread(ReflectiveIdProvider owner, ClientCallback callback) {
        super();
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onComplete(owner);
    }
}
