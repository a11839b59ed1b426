// Stand-in for the anti-fraud SDK's cn.zenbedex.android.shell.inter.FMCallback: receives the device blackBox.
package cn.zenbedex.android.shell.inter;

public interface FMCallback {

    void onEvent(String blackBox);
}
