/*
 * A named worker thread whose run just calls the given SysApp's run method.
 */
package danger.system;

class SysAppThread extends Thread
{
    SysAppThread(SysApp app) {
        super("SysApp worker");
        mSysApp = app;
    }

    public void run() {
        mSysApp.run();
    }

    SysApp mSysApp;
}
