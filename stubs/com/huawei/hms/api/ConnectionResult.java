// Stand-in for Huawei HMS's ConnectionResult: why a connection to HMS failed.
package com.huawei.hms.api;

public class ConnectionResult {
}
