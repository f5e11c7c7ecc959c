/*
 * Downloads a text resource whose URL is given Base64-encoded and reports the result to a
 * FetchCallback on the main dispatcher. startLoading launches a LoadTask in a scope on the Default
 * dispatcher with a supervisor job. LoadTask decodes the URL and calls fetchBody off the main
 * thread. It then switches to the main dispatcher with DeliverResult, or with ReportFailure when
 * an exception escapes. cancelLoading cancels the whole scope, so jobs launched later are
 * cancelled at once, and each instance builds its OkHttpClient once, optionally through a SOCKS
 * proxy chosen by protocol.
 */
package unnamed;

import android.util.Base64;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.CancellationException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class RemoteFetcher {
    public final FetchCallback callback;
    public final OkHttpClient client;
    public final CoroutineScope scope;
    public final String encodedUrl;

    public RemoteFetcher(String encodedUrl, String protocol, boolean useProxy, FetchCallback callback) {
        Intrinsics.checkNotNullParameter(encodedUrl, StringDecoder.decode("", ""));
        Intrinsics.checkNotNullParameter(protocol, StringDecoder.decode("", ""));
        Intrinsics.checkNotNullParameter(callback, StringDecoder.decode("", ""));
        this.encodedUrl = encodedUrl;
        this.callback = callback;
        // The SupervisorJob keeps one failed child from cancelling the scope, and the Default
        // dispatcher keeps blocking network calls off the main thread.
        this.scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getDefault().plus(SupervisorKt.SupervisorJob(null)));
        Proxy proxy = null;
        // When useProxy is set but protocol matches neither value, no proxy is set and the client
        // connects directly; the two protocols use ports 10808 and 1080.
        if (useProxy) {
            if (Intrinsics.areEqual(protocol, StringDecoder.decode("", ""))) {
                proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 10808));
            } else if (Intrinsics.areEqual(protocol, StringDecoder.decode("", ""))) {
                proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 1080));
            }
        }
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (proxy != null) {
            builder.proxy(proxy);
        }
        // Uses 60-second connect, read and write timeouts, retries failed connections and follows
        // redirects.
        this.client = builder.connectTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).retryOnConnectionFailure(true).followRedirects(true).build();
    }

    // Accessors used by the coroutine blocks.
    public static final String fetchBodyOf(RemoteFetcher fetcher, String url) {
        return fetcher.fetchBody(url);
    }

    public static final FetchCallback callbackOf(RemoteFetcher fetcher) {
        return fetcher.callback;
    }

    public static final String encodedUrlOf(RemoteFetcher fetcher) {
        return fetcher.encodedUrl;
    }

    // Coroutine body launched by startLoading.
    private static final class LoadTask extends SuspendLambda implements Function2<Object, Object, Object> {
        /**
         * label records the resume point: 0 on the first run, 1 after DeliverResult and 2 after
         * ReportFailure.
         */
        public int label;
        final RemoteFetcher fetcher;

        public LoadTask(RemoteFetcher fetcher, Continuation continuation) {
            super(2, continuation);
            this.fetcher = fetcher;
        }

        @Override
        public final Continuation create(Object value, Continuation continuation) {
            return new LoadTask(this.fetcher, continuation);
        }

        @Override
        public final Object invokeSuspend(Object result) {
            Object coroutineSuspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
            int state = this.label;
            // A resume in state 1 falls through into the try, where throwOnFailure rethrows any
            // error from DeliverResult. The generic catch then runs ReportFailure, so an exception
            // thrown by onSuccess leads to a call to onFailure.
            if (state == 0) {
                ResultKt.throwOnFailure(result);
            } else if (state == 2) {
                ResultKt.throwOnFailure(result);
                return Unit.INSTANCE;
            } else if (state != 1) {
                throw new IllegalStateException(StringDecoder.decode("", ""));
            }
            try {
                if (state == 0) {
                    // An invalid Base64 string throws IllegalArgumentException, which the generic
                    // catch turns into a failure report.
                    String url = new String(Base64.decode(this.fetcher.encodedUrl, Base64.DEFAULT), StandardCharsets.UTF_8);
                    Intrinsics.checkNotNullExpressionValue(url, StringDecoder.decode("", ""));
                    // This call blocks the Default-dispatcher thread; fetchBody returns fallback
                    // strings instead of throwing.
                    String body = RemoteFetcher.fetchBodyOf(this.fetcher, url);
                    CoroutineDispatcher mainDispatcher = Dispatchers.getMain();
                    DeliverResult deliverResult = new DeliverResult(body, this.fetcher, null);
                    // label is set before withContext so that a resume after suspension lands in
                    // state 1.
                    this.label = 1;
                    if (BuildersKt.withContext(mainDispatcher, deliverResult, this) == coroutineSuspended) {
                        return coroutineSuspended;
                    }
                } else {
                    ResultKt.throwOnFailure(result);
                }
            } catch (CancellationException e) {
                SettingsStore.logError(StringDecoder.decode("", ""));
            } catch (Exception e) {
                SettingsStore.logError(StringDecoder.decode("", ""));
                CoroutineDispatcher mainDispatcher = Dispatchers.getMain();
                ReportFailure reportFailure = new ReportFailure(this.fetcher, null);
                // Set before withContext so that a resume after suspension lands in state 2 and
                // returns.
                this.label = 2;
                if (BuildersKt.withContext(mainDispatcher, reportFailure, this) == coroutineSuspended) {
                    return coroutineSuspended;
                }
            }
            return Unit.INSTANCE;
        }

        @Override
        public Object invoke(Object scope, Object completion) {
            return invokeScoped((CoroutineScope) scope, (Continuation) completion);
        }

        public final Object invokeScoped(CoroutineScope scope, Continuation continuation) {
            return ((LoadTask) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
        }
    }

    public final void startLoading() {
        // Each call launches a separate job, so two calls fetch and report twice.
        BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LoadTask(this, null));
    }

    public final void cancelLoading() {
        // This cancels the scope's job for good; the same instance cannot load again.
        CoroutineScopeKt.cancel(this.scope, StringDecoder.decode("", ""), null);
    }

    public final String fetchBody(String url) {
        Response response;
        try {
            Request request = new Request.Builder().url(url).addHeader(StringDecoder.decode("", ""), getUserAgent()).addHeader(StringDecoder.decode("", ""), StringDecoder.decode("", "")).addHeader(StringDecoder.decode("", ""), StringDecoder.decode("", "")).build();
            // execute blocks the calling thread until a response arrives or a timeout hits.
            response = this.client.newCall(request).execute();
        } catch (IOException e) {
            // Any failure while building or sending the request gives a fixed fallback string
            // instead of an exception.
            return StringDecoder.decode("", "");
        } catch (Exception e) {
            return StringDecoder.decode("", "");
        }
        try {
            String text;
            try {
                if (!response.isSuccessful()) {
                    // A non-2xx status gives a fixed string instead of the body.
                    text = StringDecoder.decode("", "");
                } else {
                    ResponseBody body = response.body();
                    if (body == null) {
                        text = null;
                    } else {
                        try {
                            text = body.string();
                        } catch (Throwable bodyError) {
                            // closeFinally closes the body, adds any close error as suppressed to
                            // the original, and the original is rethrown.
                            CloseableKt.closeFinally(body, bodyError);
                            throw bodyError;
                        }
                        CloseableKt.closeFinally(body, null);
                    }
                    // A missing body is replaced by a fixed string, so this path does not return
                    // null.
                    if (text == null) {
                        text = StringDecoder.decode("", "");
                    }
                }
            } catch (Throwable error) {
                // The response is closed on every path, in the manner of Kotlin's use.
                CloseableKt.closeFinally(response, error);
                throw error;
            }
            CloseableKt.closeFinally(response, null);
            return text;
        } catch (IOException e) {
            return StringDecoder.decode("", "");
        } catch (Exception e) {
            return StringDecoder.decode("", "");
        }
    }

    public final String getUserAgent() {
        return StringDecoder.decode("", "");
    }

    /**
     * Both methods run on the main dispatcher, called from DeliverResult and ReportFailure.
     */
    public interface FetchCallback {
        void onFailure(String response);

        void onSuccess(String response);
    }
}
