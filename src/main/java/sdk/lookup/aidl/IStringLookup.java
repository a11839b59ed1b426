package sdk.lookup.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface IStringLookup extends IInterface {

    String getInfo() throws RemoteException;

    String lookupInfo(String packageName) throws RemoteException;

    String resolveAlias(String packageName) throws RemoteException;
}
