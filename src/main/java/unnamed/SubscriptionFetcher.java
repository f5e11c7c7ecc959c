/*
 * Downloads a JSON payload and hands the block stored under the app's package name to a listener.
 * The request URL comes from Base64-decoding the settings' current tag, so that tag must already
 * hold a Base64 URL when startFetch runs; the companion's launch stores one through
 * UrlLaunchCoroutine. startFetch checks the network and runs fetchData on an IO coroutine scope,
 * and fetchData enqueues an OkHttp call whose callback reads the body and runs parseResponse.
 * Every error goes through reportError onto the main thread, while onConfig is called on the HTTP
 * callback thread. The listener and fetchJob fields are read and written from these different
 * threads.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import android.util.Base64;

import java.io.IOException;
import java.net.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.SupervisorKt;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Fetches a remote payload over HTTP, picks the entry keyed by the app's package name
 * and passes its values to a {@link Listener}. Errors are posted on the main thread.
 */
public final class SubscriptionFetcher {

    /**
     * The single companion behind the static start entry point.
     */
    public static final Companion companion = new Companion(null);

    /**
     * Receives the parsed values or an error message. Errors are delivered on the main thread.
     */
    public interface Listener {
        /**
         * Texts default to empty and flags to false when their keys are absent; rootValue comes
         * from the payload root and the rest from the package block. This is called on the HTTP
         * callback thread, not the main thread.
         */
        void onConfig(boolean firstFlag, String rootValue, String firstText, String secondText, String thirdText, boolean secondFlag, String fourthText);
        void onError(String message);
    }

    public final Context context;
    public final VpnSettings settings;
    public final Handler handler;
    public final OkHttpClient httpClient;
    public final CoroutineScope scope;
    /**
     * Holds the job from the latest startFetch; each call overwrites it without cancelling the
     * previous job.
     */
    public Job fetchJob;
    /**
     * Null until setListener is called; while it is null, results and errors are dropped.
     */
    public Listener listener;

    /**
     * @param context   used for the package name and the network check
     * @param proxyMode selects which local SOCKS proxy is used
     * @param useProxy  whether the request goes through a local SOCKS proxy
     * @param settings  supplies the value the request URL is built from
     */
    public SubscriptionFetcher(Context context, String proxyMode, boolean useProxy, VpnSettings settings) {
        Intrinsics.checkNotNullParameter(context, StringDecoder.decode("", ""));
        Intrinsics.checkNotNullParameter(proxyMode, StringDecoder.decode("", ""));
        Intrinsics.checkNotNullParameter(settings, StringDecoder.decode("", ""));
        this.context = context;
        this.settings = settings;
        // Bound to the main looper, so reportError delivers on the UI thread whichever thread
        // raised the error.
        this.handler = new Handler(Looper.getMainLooper());
        // SupervisorJob keeps one failed fetch from cancelling the scope, so later startFetch
        // calls can still launch.
        this.scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(SupervisorKt.SupervisorJob(null)));
        this.httpClient = buildClient(proxyMode, useProxy);
    }

    public final OkHttpClient buildClient(String proxyMode, boolean useProxy) {
        // The 60-second connect and read limits, retry on connection failure and redirect
        // following apply to every request from this client.
        OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(60L, TimeUnit.SECONDS).readTimeout(60L, TimeUnit.SECONDS).retryOnConnectionFailure(true).followRedirects(true);
        // No proxy is used unless useProxy is true; then one mode value selects a SOCKS proxy on
        // port 10808, another selects one on port 1080, and any other mode falls back to a direct
        // connection.
        Proxy proxy = !useProxy ? null : Intrinsics.areEqual(proxyMode, StringDecoder.decode("", "")) ? new Proxy(Proxy.Type.SOCKS, new java.net.InetSocketAddress(StringDecoder.decode("", ""), 10808)) : Intrinsics.areEqual(proxyMode, StringDecoder.decode("", "")) ? new Proxy(Proxy.Type.SOCKS, new java.net.InetSocketAddress(StringDecoder.decode("", ""), 1080)) : null;
        if (proxy != null) {
            builder.proxy(proxy);
        }
        return builder.build();
    }

    public void cancelFetch() {
        // Only the coroutine is cancelled; fetchData just enqueues the call and returns, so an
        // HTTP call already queued is not stopped here.
        Job coroutineJob = this.fetchJob;
        if (coroutineJob != null) {
            coroutineJob.cancel((CancellationException) null);
        }
    }

    /**
     * Requests the settings-derived URL and hands the response text to {@link #parseResponse}.
     */
    public void fetchData() {
        // The tag must hold Base64 text of the URL. Bad Base64 or an invalid URL throws here or in
        // url(), and when fetchData is called from startFetch, that coroutine reports it with an
        // "Error: " prefix.
        String url = new String(Base64.decode(this.settings.getCurrentTag(), Base64.DEFAULT), StandardCharsets.UTF_8);
        Request request = new Request.Builder()
                .url(url).header(StringDecoder.decode("", ""), getHeaderValue())
                .header(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                .header(StringDecoder.decode("", ""), StringDecoder.decode("", "")).build();

        // enqueue returns at once; onResponse or onFailure runs later on an OkHttp worker thread.
        this.httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response httpResponse) {
                Intrinsics.checkNotNullParameter(call, StringDecoder.decode("", ""));
                Intrinsics.checkNotNullParameter(httpResponse, StringDecoder.decode("", ""));
                SubscriptionFetcher fetcher = SubscriptionFetcher.this;
                Throwable failure = null;
                try {
                    // A non-2xx status or a missing body becomes an error such as "HTTP error:
                    // 404", and parseResponse is not called.
                    if (!httpResponse.isSuccessful() || httpResponse.body() == null) {
                        SubscriptionFetcher.deliverError(fetcher, "HTTP error: " + httpResponse.code());
                    } else {
                        ResponseBody responseBody = httpResponse.body();
                        String responseText = null;
                        if (responseBody != null) {
                            Throwable bodyError = null;
                            try {
                                // string() reads the whole body into memory; closeFinally closes
                                // the body and adds any close failure as suppressed to the
                                // original error.
                                responseText = responseBody.string();
                            } catch (Throwable throwable) {
                                bodyError = throwable;
                                throw rethrow(throwable);
                            } finally {
                                CloseableKt.closeFinally(responseBody, bodyError);
                            }
                        }
                        if (responseText == null) {
                            // A null body text is replaced by a fixed default, so parseResponse
                            // never receives null from this path.
                            responseText = StringDecoder.decode("", "");
                        }
                        SubscriptionFetcher.deliverContent(fetcher, responseText);
                    }
                } catch (Throwable throwable) {
                    // Anything thrown is rethrown unchanged after the response is closed in
                    // finally, so it never reaches onError.
                    failure = throwable;
                    throw rethrow(throwable);
                } finally {
                    CloseableKt.closeFinally(httpResponse, failure);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Intrinsics.checkNotNullParameter(call, StringDecoder.decode("", ""));
                Intrinsics.checkNotNullParameter(e, StringDecoder.decode("", ""));
                // I/O failures such as connection errors or timeouts arrive here instead of in
                // onResponse.
                SubscriptionFetcher.deliverError(SubscriptionFetcher.this, "Failed to fetch data: " + e.getMessage());
            }

            // Rethrows any throwable without declaring it.
            private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                // The cast to T is erased at runtime, so checked exceptions such as IOException
                // can leave onResponse, which cannot declare them; the RuntimeException return
                // type only lets callers write throw.
                throw (T) thrown;
            }
        });
    }

    /**
     * Value of the first request header.
     */
    public final String getHeaderValue() {
        return StringDecoder.decode("", "");
    }

    /**
     * Parses the payload, extracts the per-package block and forwards it to the listener.
     */
    public void parseResponse(String content) {
        if (content == null) {
            // Null content reports a fixed message instead of being parsed.
            reportError(StringDecoder.decode("", ""));
            return;
        }
        String packageName = this.context.getPackageName();
        try {
            JSONObject root = new JSONObject(content);
            // Read from the payload root before the package check, with a fixed fallback when the
            // key is absent.
            String rootValue = root.optString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            // The payload must carry an entry named by the exact package name, such as
            // {"<package>": {...}}; otherwise only an error is reported.
            if (!root.has(packageName)) {
                reportError(StringDecoder.decode("", ""));
            } else {
                // A value under that name that is not an object throws JSONException, which is
                // caught below as "Failed to parse data: ...".
                JSONObject config = root.getJSONObject(packageName);
                boolean firstFlag = config.optBoolean(StringDecoder.decode("", ""), false);
                boolean secondFlag = config.optBoolean(StringDecoder.decode("", ""), false);
                String firstText = config.optString(StringDecoder.decode("", ""), "");
                if (firstText == null) {
                    firstText = "";
                }
                String secondText = config.optString(StringDecoder.decode("", ""), "");
                if (secondText == null) {
                    secondText = "";
                }
                String thirdText = config.optString(StringDecoder.decode("", ""), "");
                if (thirdText == null) {
                    thirdText = "";
                }
                String fourthText = config.optString(StringDecoder.decode("", ""), "");
                if (fourthText == null) {
                    fourthText = "";
                }
                // Read once into a local; onConfig runs on the caller's thread, which for fetched
                // data is the OkHttp callback thread.
                Listener listener = this.listener;
                if (listener != null) {
                    listener.onConfig(firstFlag, rootValue, firstText, secondText, thirdText, secondFlag, fourthText);
                }
            }
        } catch (Exception e) {
            // Malformed JSON also ends up here.
            reportError("Failed to parse data: " + e.getMessage());
        }
    }

    /**
     * Dispatches an error to the listener on the main thread.
     */
    public void reportError(String errorMessage) {
        // The listener is looked up when the posted task runs, not when the error is raised.
        this.handler.post(() -> notifyListener(this, errorMessage));
    }

    public void setListener(Listener listener) {
        // A null listener is rejected, so once set, the listener cannot be cleared through this
        // method.
        Intrinsics.checkNotNullParameter(listener, StringDecoder.decode("", ""));
        this.listener = listener;
    }

    /**
     * Performs the network availability check and, if a network is available, fetches data.
     */
    public void startFetch() {
        // Without a network, only an error is posted and no job is launched, so fetchJob keeps its
        // previous value.
        if (NetworkUtils.isNetworkAvailable(this.context)) {
            // Runs fetchData and reports any exception it throws.
            final class FetchCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
                public int label;

                public FetchCoroutine(Continuation completion) {
                    super(2, completion);
                }

                @Override
                public final Continuation create(Object value, Continuation completion) {
                    return new FetchCoroutine(completion);
                }

                @Override
                public final Object invokeSuspend(Object result) {
                    IntrinsicsKt.getCOROUTINE_SUSPENDED();
                    // A label other than 0 means the body was resumed a second time, which this
                    // single-state machine rejects.
                    if (this.label != 0) {
                        throw new IllegalStateException(StringDecoder.decode("", ""));
                    }
                    // Rethrows any failure passed in the resume value before the body runs.
                    ResultKt.throwOnFailure(result);
                    try {
                        SubscriptionFetcher.fetchInstance(SubscriptionFetcher.this);
                    } catch (Exception e) {
                        SubscriptionFetcher.deliverError(SubscriptionFetcher.this, "Error: " + e.getMessage());
                    }
                    return Unit.INSTANCE;
                }

                @Override
                public Object invoke(Object scope, Object completion) {
                    return invokeWith((CoroutineScope) scope, (Continuation) completion);
                }

                public final Object invokeWith(CoroutineScope scope, Continuation completion) {
                    // A fresh instance is created for each invocation and run directly.
                    return ((FetchCoroutine) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
                }
            }
            // Runs on the IO dispatcher of the instance scope; the returned job is kept for
            // cancelFetch.
            this.fetchJob = BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                    new FetchCoroutine(null));
        } else {
            reportError(StringDecoder.decode("", ""));
        }
    }

    /**
     * Runs {@link #fetchData()} on the given instance.
     */
    public static final void fetchInstance(SubscriptionFetcher fetcher) {
        fetcher.fetchData();
    }

    /**
     * Parses the fetched response text.
     *
     * @param json The response text.
     */
    public static final void deliverContent(SubscriptionFetcher fetcher, String json) {
        fetcher.parseResponse(json);
    }

    /**
     * Reports an error to the listener on the main thread.
     *
     * @param message The error message.
     */
    public static final void deliverError(SubscriptionFetcher fetcher, String message) {
        fetcher.reportError(message);
    }

    public static final void notifyListener(SubscriptionFetcher fetcher, String message) {
        Intrinsics.checkNotNullParameter(fetcher, StringDecoder.decode("", ""));
        Intrinsics.checkNotNullParameter(message, StringDecoder.decode("", ""));
        // This runs on the main thread through reportError's post; a null listener drops the
        // message.
        Listener listener = fetcher.listener;
        if (listener != null) {
            listener.onError(message);
        }
    }

    /**
     * Starts {@link UrlLaunchCoroutine} for the given context and settings.
     */
    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Each call builds a new IO scope with no stored job, so cancelFetch cannot cancel this
         * work, and a failure in it reaches no listener.
         */
        public final void launch(Context context, VpnSettings settings) {
            Intrinsics.checkNotNullParameter(context, StringDecoder.decode("", ""));
            Intrinsics.checkNotNullParameter(settings, StringDecoder.decode("", ""));
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new UrlLaunchCoroutine(settings,
                    context, null));
        }
    }

    public static final void start(Context context, VpnSettings settings) {
        // Returns as soon as the coroutine is launched, so the tag may not be stored yet when this
        // call returns.
        companion.launch(context, settings);
    }
}
