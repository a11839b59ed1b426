package sdk.lookup.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface IStringLookup extends IInterface {

    String getInfo() throws RemoteException;

    String lookupInfo(String str) throws RemoteException;

    String resolveAlias(String str) throws RemoteException;
}
