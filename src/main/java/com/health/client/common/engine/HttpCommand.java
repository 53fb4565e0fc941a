/*
 * Queues JSON GET and POST calls to a signed HTTP API and runs them one at a time on a single
 * background thread, with blocking variants that skip the queue. runGet, runPost and runPostHttps
 * add a Request to mRequestQueue and return its ID. The worker thread's execute() takes it, lets
 * an OnRunGetListener answer locally or else builds the signed URL with getAPIUrl, sends it
 * through the shared HttpClient, parses the reply with Gson and maps the outcome to an integer
 * result code. Each result reaches the listener twice: onResponse on the thread that finished or
 * cancelled the request, then afterResponse plus a looper message on mHandler's thread. init must
 * run before anything is queued, and uninit cancels pending work, stops and joins the thread, and
 * shuts the connections down.
 */
package com.health.client.common.engine;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.health.client.common.utils.CommonAPI;
import com.health.client.common.utils.GsonUtil;
import com.health.client.common.utils.PTLog;
import com.health.client.common.utils.ShaUtil;
import com.health.client.common.utils.SignUtil;
import com.health.client.common.utils.Utils;
import com.health.core.domain.common.BaseRes;

import java.io.IOException;
import java.lang.reflect.GenericSignatureFormatError;
import java.lang.reflect.Type;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import javax.net.ssl.SSLException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpCommand {

    public static final int TIMEOUT_CONNECTION = 30000;
    public static final int TIMEOUT_SOCKET = 90000;

    public static final int TIMEOUT_CONNECTION_WIFI = 10000;
    public static final int TIMEOUT_SOCKET_WIFI = 10000;

    public static final int TIMEOUT_CONNECTION_2G = 10000;
    //等待数据时间默认20秒
    public static final int TIMEOUT_SOCKET_2G = 20000;

    public static final int SOCKET_BUFFER_SIZE = 8192;

    private static final String TAG = HttpCommand.class.getName();
    /**
     * Network type seen when the client or params were last built; execute compares it with the
     * current state to decide whether changeParams must run.
     */
    private boolean mLastIsWifi = false;
    private Context mContext;
    private HttpClient mHttpClient = null;
    /**
     * Cached by createHttpClient on first use and replaced only by changeParams, so later clients
     * reuse whatever timeouts were last chosen.
     */
    private HttpParams mHttpParameters = null;

    private Gson mGson = GsonUtil.createGson();

    private WorkRunThread mWorkThread;

    /**
     * Its own monitor guards all access and is also what the worker waits on while the queue is
     * empty; addRequestQueue notifies it.
     */
    private Queue<Request> mRequestQueue; //请求队列
    /**
     * The request the worker is running, guarded by mCurRequestLock so cancel can see it and abort
     * its connection; null between requests.
     */
    private Request mCurrentRequest = null; //当前请求
    private final Object mCurRequestLock = new Object();
    /**
     * Guards replacing, nulling and shutting down mHttpClient across the worker thread and
     * cancelling threads.
     */
    private final Object mHttpClientLock = new Object();
    /**
     * Last issued request ID, guarded by mRequestIDLock.
     */
    private int mRequestID = 0;
    private final Object mRequestIDLock = new Object();

    /**
     * Set when a request fails with an SSLException and cleared again whenever a client or its
     * params are rebuilt.
     */
    private boolean mIsSslExpection = false;
    private BaseMsgLooper mMsgLooper = null;
    /**
     * Created with the looper of the thread that constructs this object, so afterResponse
     * callbacks and the messages they send run on that thread.
     */
    private final Handler mHandler = new Handler();
    private String mTaskName;
    public HttpCommand(String taskName) {
        mTaskName = taskName;
    }

    /**
     * The client must exist before the queue and thread do, because the worker starts polling the
     * queue as soon as initWorkThread starts it.
     */
    public void init(Context context) {
        mContext = context;
        mLastIsWifi = Utils.networkIsAvailable(context, ConnectivityManager.TYPE_WIFI);
        BaseEngine engine = BaseEngine.singleton();
        mMsgLooper = engine.getMsgLooper();
        initHttpClient();
        mRequestQueue = new LinkedList<Request>();
        initWorkThread();
    }

    /**
     * Cancelling first gives every queued listener a -1 result and aborts the in-flight request,
     * so the worker has nothing left to finish.
     */
    public void uninit() {
        cancelAll();

        mWorkThread.setPriority(mWorkThread.getPriority() + 3);
        // The stop flag is only checked between execute() calls; the interrupt that follows makes
        // a worker blocked in wait() throw InterruptedException, execute() returns with no current
        // request, and the loop then sees the flag and ends.
        mWorkThread.stopRequest();
        // 唤醒可能阻塞在空队列上的工作线程
        mWorkThread.interrupt();
        Thread.yield();
        try {
            // Waits for the worker to exit so connections are not shut down under a request still
            // being sent.
            mWorkThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        connectShutDown();
        if (this.mWorkThread != null) {
            this.mWorkThread = null;
        }
        // Drops pending handler messages with what 0; runnables already posted by onResponse are
        // not removed by this call.
        mHandler.removeMessages(0);
        System.gc();
    }

    public HttpClient getHttpClient() {
        return mHttpClient;
    }

    /**
     * Joins host, command and the signed query string; throws TokenException when no token is set
     * and cmd is not the token-fetch command.
     */
    public static String getAPIUrl(String cmd, HashMap<String, Object> requestParam,
                                   Object requestBody) throws TokenException {
        String param = getConnectUrl(cmd) + getRequestParam(cmd, requestParam, requestBody);
        return param;
    }

    /**
     * Builds a new client only when one already exists; the new client reuses the cached
     * mHttpParameters, so its timeouts do not change here.
     */
    public void switchNetworkType() {
        synchronized (mHttpClientLock) {
            if (null != mHttpClient) {
                ClientConnectionManager connectionManager = mHttpClient.getConnectionManager();
                connectionManager.shutdown();
                mHttpClient = createHttpClient();
            }
        }
    }

    /**
     * Wi-Fi gets 10 s for both connect and read; any other network gets 10 s to connect and 20 s
     * to wait for data.
     */
    private HttpParams createHttpParams(boolean isWifi) {
        HttpParams params = new BasicHttpParams();
        if (isWifi) {
            HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_CONNECTION_WIFI);
            HttpConnectionParams.setSoTimeout(params, TIMEOUT_SOCKET_WIFI);
        } else {
            HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_CONNECTION_2G);
            HttpConnectionParams.setSoTimeout(params, TIMEOUT_SOCKET_2G);
        }
        HttpConnectionParams.setSocketBufferSize(params, SOCKET_BUFFER_SIZE);
        return params;
    }

    /**
     * Returns null if any step throws, because the exception is swallowed; execute retries
     * creation on its next request when mHttpClient is null.
     */
    private HttpClient createHttpClient() {
        HttpClient client = null;
        if (null == mHttpParameters) {
            mHttpParameters = createHttpParams(mLastIsWifi);
        }
        do {
            try {
                // Plain sockets serve http on port 80 and the library's default SSL factory serves
                // https on port 443.
                SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
                if (mIsSslExpection) {
                    mIsSslExpection = false;
                }
                SchemeRegistry registry = new SchemeRegistry();
                registry.register(new Scheme("http", PlainSocketFactory
                                .getSocketFactory(), 80)
                );
                registry.register(new Scheme("https", sf, 443));
                // A thread-safe connection manager lets cancel shut connections down from another
                // thread while the worker is blocked on a request.
                ClientConnectionManager ccm = new ThreadSafeClientConnManager(
                        mHttpParameters, registry);
                client = new DefaultHttpClient(ccm, mHttpParameters);

                List<BasicHeader> headerList = new ArrayList<BasicHeader>();
                // On 2G every request sends Connection: Close, so no connection is kept alive
                // between requests.
                if (Utils.is2GNetwork(mContext)) {
                    headerList.add(new BasicHeader("Connection", "Close"));
                }
                client.getParams().setParameter("http.default-headers", headerList);
            } catch (Exception e) {
            }
        } while (false);
        return client;
    }

    public static CustomSSLSocketFactory initCustomSSLSocketFactory()
            throws KeyStoreException, NoSuchAlgorithmException, CertificateException,
            IOException, KeyManagementException, UnrecoverableKeyException {
        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with a null stream initializes an empty key store, which a KeyStore requires
        // before it can be handed to the socket factory.
        trustStore.load(null, null);

        CustomSSLSocketFactory sf = new CustomSSLSocketFactory(trustStore);
        return sf;
    }

    private void initHttpClient() {
        mHttpClient = createHttpClient();
    }

    private void initWorkThread() {
        try {
            mWorkThread = new WorkRunThread(this);
            // The thread takes the task name given to the constructor, or a fixed name when none
            // was given.
            if (null != mTaskName) {
                mWorkThread.setName(mTaskName);
            } else {
                mWorkThread.setName("RPC thread");
            }

            mWorkThread.start();
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
        }
    }

    /**
     * Shutting down the connection manager closes open connections, which makes a request blocked
     * in execute() fail with an exception.
     */
    private void connectShutDown() {
        synchronized (mHttpClientLock) {
            if (null != mHttpClient) {
                ClientConnectionManager connectionManager = mHttpClient.getConnectionManager();
                connectionManager.shutdown();
            }
        }
    }

    /**
     * Calls execute() in a loop until stopRequest is called; each call handles at most one request
     * or one interrupted wait.
     */
    private static final class WorkRunThread extends Thread {
        /**
         * Volatile so the flag set by uninit on another thread is seen by the loop.
         */
        private volatile boolean mstopRequested;

        HttpCommand mRPCClient;

        public WorkRunThread(HttpCommand client) {
            mRPCClient = client;
            mstopRequested = false;
        }

        @Override
        public void run() {
            while (!mstopRequested) {
                mRPCClient.execute();
            }
        }

        public void stopRequest() {
            this.mstopRequested = true;
        }
    }

    /**
     * One queued call; fields are filled by the run* methods before queueing and read by the
     * worker thread.
     */
    private static class Request {
        int id;
        String api;
        Type resClass;
        boolean isGet;
        HashMap<String, Object> requestParam = null;
        Object requestBody = null;
        OnResponseListener listener = null;
        /**
         * When set and it returns non-null, the request is answered without any network access.
         */
        OnRunGetListener onRunGetListener = null;

        /**
         * Set by cancel, cancelAll or an SSL failure; in execute's finally it turns the result
         * into -1 and discards the shared client.
         */
        boolean canceled = false;
        boolean needHttps;

        Request(int id) {
            isGet = false;
            this.id = id;
            needHttps = false;
        }
    }

    /**
     * onResponse runs synchronously on the worker thread, or on the cancelling thread for queued
     * requests; afterResponse is posted to mHandler's thread.
     */
    public interface OnResponseListener {
        void onResponse(int requestID, int resultCode, Object obj);

        /**
         * bundleParams holds every non-null request parameter as a string plus requestId and
         * error_code.
         */
        void afterResponse(int requestID, int resultCode, Object obj, Bundle bundleParams);
    }

    /**
     * Return non-null to supply the response body locally; null lets the request go to the
     * network.
     */
    public interface OnRunGetListener {
        Object onRunGet(HashMap<String, Object> responseParam);

    }

    /**
     * IDs start at 1; once the counter passes 0x7FFFFFF0 it resets to 0, so after 0x7FFFFFF1 is
     * returned the next ID is 1 and values stay positive.
     */
    public int generateRequestID() {
        synchronized (mRequestIDLock) {
            int requestID = ++mRequestID;
            if (mRequestID > 0x7FFFFFF0) {
                mRequestID = 0;
            }
            return requestID;
        }
    }

    private void addRequestQueue(Request re) {
        synchronized (this.mRequestQueue) {
            this.mRequestQueue.add(re);
            // Wakes the worker if it is waiting on an empty queue.
            this.mRequestQueue.notifyAll();
        }
    }

    /**
     * Every queued request with a listener gets onResponse with -1 while the queue lock is held,
     * and afterResponse later on mHandler's thread.
     */
    public void cancelAll() {
        synchronized (this.mRequestQueue) {
            Request request;
            for (Iterator<Request> it = mRequestQueue.iterator(); it.hasNext(); ) {
                request = it.next();
                if ((null != request) && (null != request.listener)) {
                    onResponse(request, -1, null, null);
                }
            }
            mRequestQueue.clear();
        }

        // The in-flight request cannot be taken back, so its connection is shut down and the
        // canceled flag makes execute report -1.
        synchronized (this.mCurRequestLock) {
            if (null != mCurrentRequest) {
                connectShutDown();
                mCurrentRequest.canceled = true;
            }
        }
    }

    /**
     * A queued match is removed and answered with -1 at once; only the first match is handled, and
     * an unknown ID does nothing.
     */
    public void cancel(int requestID) {
        synchronized (mRequestQueue) {
            Request request;
            for (Iterator<Request> it = mRequestQueue.iterator(); it.hasNext(); ) {
                request = it.next();
                if ((request != null) && (request.id == requestID)) {
                    if (null != request.listener) {
                        onResponse(request, -1, null, null);
                    }
                    it.remove();
                    return;
                }
            }
        }

        // Reached only when the ID was not queued; if it is the in-flight request, the connection
        // is shut down and execute reports -1.
        synchronized (mCurRequestLock) {
            if ((null != mCurrentRequest) && (mCurrentRequest.id == requestID)) {
                connectShutDown();
                mCurrentRequest.canceled = true;
            }
        }

    }

    /**
     * The returned ID is what cancel takes and what the listener callbacks carry.
     */
    public int runGet(final String cmd, final HashMap<String, Object> param,
                      final Type resClass, final OnResponseListener l, final OnRunGetListener runGetListener) {
        int requestID = generateRequestID();

        Request request = new Request(requestID);
        request.isGet = true;
        request.api = cmd;
        request.resClass = resClass;
        request.requestParam = param;
        request.listener = l;
        request.onRunGetListener = runGetListener;
        request.needHttps = true;

        addRequestQueue(request);
        return requestID;

    }

    /**
     * The body object is serialized with Gson as the JSON POST entity and is also hashed into the
     * signature by getRequestParam.
     */
    public int runPost(final String cmd, final HashMap<String, Object> param,
                       final Object body, final Type resClass, final OnResponseListener l) {
        int requestID = generateRequestID();

        Request request = new Request(requestID);
        request.isGet = false;
        request.api = cmd;
        request.resClass = resClass;
        request.requestParam = param;
        request.requestBody = body;
        request.listener = l;
        request.needHttps = true;
        addRequestQueue(request);
        return requestID;

    }

    /**
     * Builds the same request as runPost, with needHttps set.
     */
    public int runPostHttps(final String cmd, final HashMap<String, Object> param,
                            final Object body, final Type resClass, final OnResponseListener l) {
        int requestID = generateRequestID();

        Request request = new Request(requestID);
        request.isGet = false;
        request.api = cmd;
        request.resClass = resClass;
        request.requestParam = param;
        request.requestBody = body;
        request.listener = l;
        request.needHttps = true;

        addRequestQueue(request);
        return requestID;

    }

    /**
     * Runs on the calling thread with a new client and returns the parsed object, or null on any
     * failure.
     */
    public <T> T runGetSync(final String cmd, final HashMap<String, Object> param, final Type resClass) {
        return callCommandSync(cmd, param, null, resClass, true);
    }

    /**
     * Same as runGetSync but sends body as a JSON POST entity.
     */
    public <T> T runPostSync(final String cmd, final HashMap<String, Object> param,
                             final Object body, final Type resClass) {
        return callCommandSync(cmd, param, body, resClass, false);
    }

    /**
     * 得到请求地址的通用部分
     */
    private static String getConnectUrl(String cmd) {
        // The trailing "?" lets the query string from getRequestParam be appended directly.
        BaseConfig config = BaseEngine.singleton().getBaseConfig();
        return config.getHost() + cmd + "?";
    }

    /**
     * 执行网络请求
     */
    private void execute() {
        // 100 is the default failure code; the branches below overwrite it with 0, -1, -2 or a
        // transport error code.
        Object retBody = null;
        int resultCode = 100;
        String errorCode = null;
        try {
            do {
                {
                    // Waits while the queue is empty; addRequestQueue's notifyAll ends the wait,
                    // and an interrupt from uninit escapes it as InterruptedException.
                    synchronized (mRequestQueue) {
                        while (mRequestQueue.isEmpty()) {
                            mRequestQueue.wait();
                        }

                        //从队列里面取出请求
                        synchronized (mCurRequestLock) {
                            // Taking the request under mCurRequestLock means cancel sees either
                            // the queued copy or the in-flight one, never neither.
                            mCurrentRequest = null;
                            mCurrentRequest = mRequestQueue.poll();
                            if (mCurrentRequest == null) {
                                break;
                            }
                        }
                    }

                    // Rebuilds the client discarded after a cancel, and applies new timeouts when
                    // the Wi-Fi state changed since the last request.
                    synchronized (mHttpClientLock) {
                        if (mHttpClient == null) {
                            initHttpClient();

                        }
                        boolean isWifi = Utils.networkIsAvailable(mContext, ConnectivityManager.TYPE_WIFI);
                        if (mLastIsWifi != isWifi) {
                            changeParams(isWifi);
                            mLastIsWifi = isWifi;
                        }
                    }

                    // Reset for each request before any step can fail.
                    resultCode = 100;

                    if (null != mCurrentRequest.onRunGetListener) {
                        retBody = mCurrentRequest.onRunGetListener.onRunGet(mCurrentRequest.requestParam);
                    }

                    // Result -2 marks a locally supplied body; onResponse turns it into 0 for
                    // afterResponse and the looper message.
                    if (null != retBody) {
                        // -2 表示结果由 OnRunGetListener 直接提供
                        resultCode = -2;
                        break;
                    }

                    //能到这里说明需要联网

                    String url = getAPIUrl(mCurrentRequest.api, mCurrentRequest.requestParam, mCurrentRequest.requestBody);
                    // The URL already holds every parameter and the sign, so a GET needs no body.
                    HttpRequestBase httpReq;
                    if (mCurrentRequest.isGet) {
                        //GET方法在此处处理

                        httpReq = new HttpGet(url);

                    } else {

                        //POST方法在此处处理
                        httpReq = new HttpPost(url);

                        String requestBodyJson = null;
                        // A null body sends a POST with no entity; otherwise the Gson JSON is sent
                        // as UTF-8.
                        if (mCurrentRequest.requestBody != null) {
                            requestBodyJson = mGson.toJson(mCurrentRequest.requestBody);
                            if (Utils.isDebug()) {
                                PTLog.d(TAG, requestBodyJson);
                            }
                        }
                        if (requestBodyJson != null) {
                            ((HttpPost) httpReq).setEntity(
                                    new StringEntity(requestBodyJson, "UTF-8"));
                        }
                    }


                    if (Utils.isDebug()) {
                        PTLog.d(mCurrentRequest.api, httpReq.getURI().toString());
                    }


                    // Both Accept and Content-type are JSON for GET and POST alike.
                    httpReq.setHeader("Accept", "application/json");
                    httpReq.setHeader("Content-type", "application/json");
                    final BaseConfig baseConfig = BaseEngine.singleton().getBaseConfig();
                    // The token header is only added when a token is set; getAPIUrl has already
                    // thrown for a missing token on most commands.
                    String ll = baseConfig.getToken();
                    if (ll != null)
                        httpReq.setHeader("eslupnek", ll);
                    httpReq.setHeader("versionCode", baseConfig.getVersionName());

                    // Milliseconds since the epoch at send time.
                    httpReq.setHeader("timestamp", String.valueOf(new Date().getTime()));


                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    // BasicResponseHandler returns the body as a string and throws
                    // HttpResponseException for a status of 300 or more, which maps to 202 below.
                    String responseBody = mHttpClient.execute(httpReq, responseHandler);

                    if (Utils.isDebug()) {
                        PTLog.d(mCurrentRequest.api, responseBody);
                    }


                    // Gson returns null for an empty body, which is reported as 100.
                    retBody = mGson.fromJson(responseBody, mCurrentRequest.resClass);

                    if (retBody == null) {
                        resultCode = 100;
                        break;
                    }

                    // resClass must describe a BaseRes subtype; any other type throws
                    // ClassCastException here, which the generic Exception catch turns into 100.
                    BaseRes res = (BaseRes) retBody;
                    errorCode = res.getStatus();
                    // Only status "E00000" yields 0; "E00005" keeps 100 and also sends a
                    // cmd_invalid_token message, and any other status gives 100.
                    if ("E00000".equals(res.getStatus())) {
                        resultCode = 0;
                    } else if ("E00005".equals(res.getStatus())) {

                        // Sent to the looper synchronously from the worker thread, before the
                        // request's own callbacks.
                        Message msg = Message.obtain();
                        sendHttpCommandMessage("cmd_invalid_token", msg);
                    } else {
                        resultCode = 100;
                    }
                }
            } while (false);
        } catch (SSLException e) {
            // Each of the IOException subclasses here must precede the IOException catch or the
            // code would not compile.
            e.printStackTrace();
            // Marking the request canceled makes the finally block report -1 and drop the client
            // so a new one is built for the next request.
            mIsSslExpection = true;
            mCurrentRequest.canceled = true;
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            // Connect timeout gives 201.
            resultCode = 201;
        } catch (HttpResponseException e) {
            e.printStackTrace();
            // An HTTP error status and an unknown host both give 202.
            resultCode = 202;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            resultCode = 202;
        } catch (SocketException e) {
            e.printStackTrace();
            // Other socket and I/O failures give 200.
            resultCode = 200;
        } catch (IOException e) {
            e.printStackTrace();
            resultCode = 200;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // IllegalStateException and an interrupted wait give 101; with no current request,
            // onResponse then does nothing.
            resultCode = 101;
        } catch (InterruptedException e) {
            e.printStackTrace();
            resultCode = 101;
        } catch (JsonParseException e) {
            e.printStackTrace();
            resultCode = 100;
        } catch (TokenException e) {
            // Leaves the result at 100, set before getAPIUrl threw.
            e.printStackTrace();
        } catch (IncompatibleClassChangeError e) {
            e.printStackTrace();
            resultCode = 100;
        } catch (GenericSignatureFormatError e) {
            e.printStackTrace();
            resultCode = 100;
        } catch (Exception e) {
            e.printStackTrace();
            resultCode = 100;
        } catch (Error e) {
            e.printStackTrace();
            resultCode = 100;
        } finally {
            // Result -1 overrides any code set above; the client is dropped so a cancel that shut
            // its connection manager down leaves no dead client in use.
            synchronized (mHttpClientLock) {
                if ((null != mCurrentRequest) && mCurrentRequest.canceled) {
                    mHttpClient = null;
                    resultCode = -1;
                }
            }
            // Runs for every outcome, including a null request, which onResponse ignores.
            onResponse(mCurrentRequest, resultCode, errorCode, retBody);
            // The current request is cleared under mCurRequestLock so a later cancel cannot shut
            // down a connection that belongs to no request.
            synchronized (mCurRequestLock) {
                synchronized (mHttpClientLock) {
                    if ((null != mCurrentRequest) && mCurrentRequest.canceled) {
                        mHttpClient = null;
                    }
                }
                mCurrentRequest = null;
            }

        }
    }

    /**
     * Only acts when a client exists; the client in use keeps its connection manager, so the new
     * timeouts apply to clients created later.
     */
    private void changeParams(boolean isWifi) throws KeyManagementException, UnrecoverableKeyException,
            KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
        if (null != mHttpClient) {
            // Stored for the next createHttpClient call, which reuses mHttpParameters.
            mHttpParameters = createHttpParams(isWifi);
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory
                            .getSocketFactory(), 80)
            );
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            if (mIsSslExpection) {
                mIsSslExpection = false;
            }
            schemeRegistry.register(new Scheme("https", sf, 443));

            List<BasicHeader> headerList = new ArrayList<BasicHeader>();
            if (Utils.is2GNetwork(mContext)) {
                headerList.add(new BasicHeader("Connection", "Close"));
            }
            // Replaces the existing client's default headers, adding or removing Connection: Close
            // to match the current network.
            mHttpClient.getParams().setParameter("http.default-headers", headerList);
        }
    }

    /**
     * Builds a fresh client per call, so it neither uses nor waits on the worker queue; the result
     * is returned without checking its status field.
     */
    private <T> T callCommandSync(final String cmd, final HashMap<String, Object> param,
                                  final Object body, final Type resClass, boolean isGet) {
        T ret = null;
        HttpClient httpClient = createHttpClient();

        // When client creation failed the method returns null without sending anything.
        if (httpClient != null) {
            try {
                String url = getAPIUrl(cmd, param, body);
                HttpRequestBase httpReq;
                if (isGet) {
                    //GET方法在此处处理

                    httpReq = new HttpGet(url);

                } else {
                    //POST方法在此处处理
                    httpReq = new HttpPost(url);
                    String requestBodyJson = null;
                    if (body != null) {
                        requestBodyJson = mGson.toJson(body);
                        if (Utils.isDebug()) {
                            PTLog.d(TAG, requestBodyJson);
                        }
                    }
                    if (requestBodyJson != null) {
                        ((HttpPost) httpReq).setEntity(
                                new StringEntity(requestBodyJson, "UTF-8"));
                    }
                }

                if (Utils.isDebug()) {
                    PTLog.d(TAG, "executing request " + httpReq.getURI());
                }


                // Content headers match execute, but the remaining headers are sent with empty
                // values.
                httpReq.setHeader("Accept", "application/json");
                httpReq.setHeader("Content-type", "application/json");
                httpReq.setHeader("setToken", "");
                httpReq.setHeader("set\u7248\u672c\u53f7", "");

                httpReq.setHeader("\u8bbe\u7f6e\u65f6\u95f4\u6233", "");

                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                // Any failure status, connection or parsing error is caught below and returns
                // null.
                String responseBody = httpClient.execute(httpReq, responseHandler);

                ret = mGson.fromJson(responseBody, resClass);

                if (Utils.isDebug()) {
                    PTLog.d(TAG, responseBody);
                }
            } catch (GenericSignatureFormatError err) {
                err.printStackTrace();
                ret = null;
            } catch (Exception eee) {
                eee.printStackTrace();
                ret = null;
            }
        }

        return ret;
    }

    /**
     * Parameters are sorted by key and joined into two strings: str, which includes a hashed body
     * entry and is signed, and str2, which omits the body and is sent.
     */
    public static String getRequestParam(String cmd, HashMap<String, Object> params, Object body) throws TokenException {

        // A null map is replaced by a new one; a map passed in gets a "body" entry added when body
        // is non-null.
        if (null == params) {
            params = new HashMap<String, Object>();
        }
        BaseConfig config = BaseEngine.singleton().getBaseConfig();
        // Every command except the token fetch requires a token, so a missing token fails before
        // any request is built.
        if (config.getToken() == null && !CommonAPI.API_OAUTH_TOKEN_GET.equals(cmd)) {
            throw new TokenException("token is null");
        } else if (body != null) {
            Gson mGson = GsonUtil.createGson();
            String requestBodyJson = mGson.toJson(body);
            try {
                // The query carries a SHA-1 hash of the body JSON; if hashing throws, the raw JSON
                // is used instead.
                requestBodyJson = ShaUtil.eccryptSHA1(requestBodyJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
            params.put("body", requestBodyJson);
        }
        // Sorting makes the signed string independent of HashMap iteration order, so both sides
        // can rebuild it the same way.
        List<String> keys = new ArrayList<String>();
        keys.addAll(params.keySet());
        Collections.sort(keys);
        String str = null;
        String sData;
        String str2 = null;
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            // Every value must be non-null, as toString is called on it.
            String value = params.get(key).toString();
            String value2 = null;
            value2 = params.get(key).toString();
            // Only spaces are encoded as %20 and only in the sent copy; the signed string keeps
            // the raw value.
            if (value.contains(" ")) {
                value2 = value.replace(" ", "%20");
            }
            // For a, 1 and b, "x y" with no body this gives str a=1&b=x y and str2 a=1&b=x%20y.
            if (str == null) {
                str = key + "=" + value;
                // The body hash is signed but not sent, so it only affects the sign value.
                if (!key.equals("body")) {
                    str2 = key + "=" + value2;
                }
            } else {
                str += ("&" + key + "=" + value);
                if (!key.equals("body")) {
                    if (str2 == null) {
                        str2 = key + "=" + value2;
                    } else {
                        str2 += ("&" + key + "=" + value2);
                    }
                }
            }
        }
        // If signing throws, sign is sent empty.
        sData = "";
        try {
            sData = ShaUtil.eccryptSHA384(SignUtil.getUnsignParams(str));
        } catch (Exception e) {
            e.printStackTrace();
        }
        str = null;
        // str2 is null when the only parameter is body, so the result starts with sign=;
        // otherwise, in the example above, it is a=1&b=x%20y&sign=<hash>.
        if (str2 == null) {
            str = "sign=" + sData;
        } else {
            str = str2 + "&sign=" + sData;
        }
        return str;
    }

    /**
     * Requests without a listener are skipped entirely, so neither callback runs and no looper
     * message is sent.
     */
    private void onResponse(Request request, int result, final String errorCode, Object retBody) {
        if ((request != null) && (null != request.listener)) {
            // Called with the raw result, including -2, on the current thread.
            request.listener.onResponse(request.id, result, retBody);
            final Request finalRequest = request;
            final Object finalRetBody = retBody;
            // The second stage runs later on mHandler's thread, so afterResponse always follows
            // onResponse.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // arg1 carries the reported result, with -2 turned into 0.
                    Message msg = Message.obtain();
                    // 来自 OnRunGetListener 的结果按成功处理
                    if (result == -2)
                        msg.arg1 = 0;
                    else
                        msg.arg1 = result;
                    // Request parameters are copied first, so a parameter named requestId or
                    // error_code is overwritten by the entries put after it.
                    Bundle data = msg.getData();
                    addRequestParamtoBundle(data, finalRequest.requestParam);
                    data.putInt("requestId", finalRequest.id);
                    data.putString("error_code", errorCode);
                    // afterResponse runs before the message is sent, so listeners see the result
                    // before any looper subscriber does.
                    finalRequest.listener.afterResponse(finalRequest.id, msg.arg1, finalRetBody, data);
                    msg.obj = finalRetBody;
                    // The looper message is sent under the command name, so subscribers match on
                    // the API path.
                    sendHttpCommandMessage(finalRequest.api, msg);
                }

                // Values are stored by toString; null values are skipped.
                private void addRequestParamtoBundle(Bundle data, HashMap<String, Object> param) {
                    if (param != null) {
                        Iterator<Map.Entry<String, Object>> iter = param.entrySet().iterator();
                        while (iter.hasNext()) {

                            Map.Entry<String, Object> entry = iter.next();
                            String key = entry.getKey();
                            Object value = entry.getValue();

                            if (value != null) {
                                data.putString(key, value.toString());
                            }
                        }
                    }

                }
            });
        }
    }

    /**
     * Delivers msg to the engine's BaseMsgLooper under cmd; init must have run so mMsgLooper is
     * set.
     */
    private void sendHttpCommandMessage(final String cmd, Message msg) {
        mMsgLooper.sendMessage(cmd, msg);
    }
}
