package cn.zenbedex.android.identifier.service;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import cn.zenbedex.android.identifier.client.BaseIdentifierClient;
import cn.zenbedex.android.identifier.client.ClientCallback;
import cn.zenbedex.android.shell.util.StringDecoder;

/**
 * This is an entity that communicates with the provider.
 */
public class ProviderClient extends BaseIdentifierClient {

    private static final String spareKey = StringDecoder.decode("BjIcJw==","gSuCjwof","ccrgbb-a");
    private static final String auxKey = StringDecoder.decode("MyEUCBMhNQ==","VYdaaDQe","PboXaVcD");
    private static final String extraKey = StringDecoder.decode("LhknBhI=","XxKswiQe","nfQs#-Ed");
    private static final String altKey = StringDecoder.decode("BxctHQ==","hvDydS&o","z-lGyRdT");
    private static final String reserveKey = StringDecoder.decode("GjUhNA==","yZEQWDJT","Fp#C$$td");
    private static final String backupKey = StringDecoder.decode("WBIFBQArXyZP","+guuoY+C","SDGSIex#");
    private static final String longKey = StringDecoder.decode("TicWMk40M3kCZxspRnQqJkQyDWhNNj4uSGYXNk40LideLBNp","-HxF+ZGC","fDgVj-Ev");
    private static final String trailingKey = StringDecoder.decode("B0BIMg==","q!!VkghU","xdEufRio");

    private boolean available = false;


    public ProviderClient(Context context, ClientCallback callback) {
        super(context, callback);
        available = checkAvailable();
        callback.onClientCreated(this);
    }

    private QueryResult parseCursor(Cursor cursor) {
        QueryResult queryResult = new QueryResult(this);
        if (cursor == null) {
            logError(StringDecoder.decode("bhpUHQoCcTpeT0gbCRx/","-o&nepQS","ZzRpOQv!"));
            return null;
        } else if (cursor.isClosed()) {
            logError(StringDecoder.decode("LTUyPh8ASj8dYCMhHwEPMkA=","n@@MprjV","vRNPGEpV"));
            return null;
        } else {
            try {
                cursor.moveToFirst();
                
                int idx = cursor.getColumnIndex(StringDecoder.decode("OxYKXwk=","Mwf*le&t","o#sClFtT"));
                if (idx < 0) {
                    logError(StringDecoder.decode("AyQ/AS9EDzQQPXNIah1P","uEStJ-aP","&dfE*DdR"));
                }
                queryResult.value = cursor.getString(idx);

                idx = cursor.getColumnIndex(StringDecoder.decode("EhhOCw==","qw*nOqRF","A@bWTXk+"));
                if (idx < 0) {
                    logError(StringDecoder.decode("KAUCK3AiJD0uEkZycHtk","KjfNPKJY","rwPYQBdg"));
                }
                queryResult.code = cursor.getInt(idx);

                idx = cursor.getColumnIndex(StringDecoder.decode("DhEEI1YjPQ==","kitJ$FYK","VrFGd+uN"));
                if (idx < 0) {
                    logError(StringDecoder.decode("KSozQhoOPU4lPCdOEEtlTnx8","LRC+hkYn","kFjuTfcB"));
                }
                queryResult.timestamp = cursor.getLong(idx);
            } catch (Exception e) {
                logError(StringDecoder.decode("DiA5LBEuAAslYno=","KXZIaZid","aqCR+WR$") + e.toString());
            } finally {
                cursor.close();
            }
        }
        return queryResult;
    }

    private boolean checkAvailable() {
        Uri uri = Uri.parse(StringDecoder.decode("Nho6IkgtI1B6Wjc5QG06DzwPIXhLLy4HMFs7JkgtPg4mET95",
                "UuTV-CWj","R$Yh+tSs"));
        Cursor cursor = appContext.getContentResolver().query(uri, null, null,
                new String[] { StringDecoder.decode("HBYEIyswJicL","octSDBRB","@rUbyGKI") }, null);
        if (cursor != null && cursor.moveToFirst()) {
            try {
                String result = cursor.getString(cursor.getColumnIndex(StringDecoder.decode("OiNGGzc=","LB*nRTJl","HI@gsjNN")));
                return StringDecoder.decode("fQ==","Mf@hvrnD","JsTLutVv").equals(result);
            } finally {
                cursor.close();
            }
        } else {
            if (cursor != null) {
                cursor.close();
            }
            logError(StringDecoder.decode("MjIpBANSTRcUMiNKH1MdFR4hMw8IBgQLFzw=","qSGjl&me","XtciNdE@"));
        }
        return false;
    }

    private String queryColumn(String column) {
        Uri uri = Uri.parse(StringDecoder.decode("MD4gGkgpN3F8fi0BQGkuLjorO0BLKzomNn8hHkgpKi8gNSVB",
                "SQNn-GCK","Nn$WQMhD"));
        Cursor cursor = appContext.getContentResolver().query(uri, null, null,
                new String[] { column }, null);
        QueryResult result = parseCursor(cursor);
        if (result == null) {
            return null;
        }
        return result.value;
    }

    @Override
    public String fetchPrimaryId() {
        if (!available) {
            logError(StringDecoder.decode("Kz4uAQEeOTsKIy5EFg==","eQZ!rkIK","KJ+y&Pjh"));
            return null;
        }
        return queryColumn(StringDecoder.decode("EDRENw==","fU-Sh@RO","M!QitWcr"));
    }

    @Override
    public String fetchSecondaryId() {
        if (!available) {
            logError(StringDecoder.decode("AQk2CyYtUQcgFDZOMQ==","OfB+UX!w","IOvIYL!p"));
            return null;
        }
        return queryColumn(StringDecoder.decode("EQ4uPQ==","poGYqOCb","Whp!uFqK"));
    }

    @Override
    public String fetchTertiaryId() {
        if (!available) {
            logError(StringDecoder.decode("ZTUaCzg9NDlEKBpOLw==","+Zn+KHDI","+GdJgRRo"));
            return null;
        }
        return queryColumn(StringDecoder.decode("ChMABQ==","eriaG-ua","@bBuBb&w"));
    }
}
