// Stand-in for Huawei HMS's HuaweiApiClient: the client to the HMS service on the phone. HMS is not on this side
// and the app never calls connect(), so the builder only keeps the context; the push token comes from HuaweiPush.
package com.huawei.hms.api;

import android.content.Context;

public class HuaweiApiClient {

    private final Context mContext;

    private HuaweiApiClient(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public interface ConnectionCallbacks {
        void onConnected();

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {

        private final Context mContext;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder addApi(String api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public HuaweiApiClient build() {
            return new HuaweiApiClient(mContext);
        }
    }
}
