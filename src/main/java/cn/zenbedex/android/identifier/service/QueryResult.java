package cn.zenbedex.android.identifier.service;

class QueryResult {

    final ProviderClient owner;

    QueryResult(ProviderClient client) {
        this.owner = client;
    }

    String value;
    int code;
    long timestamp;
}
