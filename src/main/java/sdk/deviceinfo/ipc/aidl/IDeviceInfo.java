package sdk.deviceinfo.ipc.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface IDeviceInfo extends IInterface {

    String getInfo() throws RemoteException;

    boolean isSupported() throws RemoteException;
}
