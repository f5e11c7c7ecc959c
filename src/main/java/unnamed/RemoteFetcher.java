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
    public final String name;

    public RemoteFetcher(String name, String protocol, boolean useProxy, FetchCallback callback) {
        Intrinsics.checkNotNullParameter(name, StringDecoder.decode("", ""));
        Intrinsics.checkNotNullParameter(protocol, StringDecoder.decode("", ""));
        Intrinsics.checkNotNullParameter(callback, StringDecoder.decode("", ""));
        this.name = name;
        this.callback = callback;
        this.scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getDefault().plus(SupervisorKt.SupervisorJob(null)));
        Proxy proxy = null;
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
        this.client = builder.connectTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).retryOnConnectionFailure(true).followRedirects(true).build();
    }

    // Accessors used by the coroutine blocks.
    public static final String fetchBodyOf(RemoteFetcher fetcher, String url) {
        return fetcher.fetchBody(url);
    }

    public static final FetchCallback callbackOf(RemoteFetcher fetcher) {
        return fetcher.callback;
    }

    public static final String nameOf(RemoteFetcher fetcher) {
        return fetcher.name;
    }

    // Coroutine body launched by startLoading.
    private static final class LoadTask extends SuspendLambda implements Function2<Object, Object, Object> {
        public int label;
        final RemoteFetcher fetcher;

        public LoadTask(RemoteFetcher fetcher, Continuation continuation) {
            super(2, continuation);
            this.fetcher = fetcher;
        }

        @Override
        public final Continuation create(Object obj, Continuation continuation) {
            return new LoadTask(this.fetcher, continuation);
        }

        @Override
        public final Object invokeSuspend(Object obj) {
            Object coroutineSuspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
            int i = this.label;
            if (i == 0) {
                ResultKt.throwOnFailure(obj);
            } else if (i == 2) {
                ResultKt.throwOnFailure(obj);
                return Unit.INSTANCE;
            } else if (i != 1) {
                throw new IllegalStateException(StringDecoder.decode("", ""));
            }
            try {
                if (i == 0) {
                    String decode = new String(Base64.decode(this.fetcher.name, Base64.DEFAULT), StandardCharsets.UTF_8);
                    Intrinsics.checkNotNullExpressionValue(decode, StringDecoder.decode("", ""));
                    String fetch = RemoteFetcher.fetchBodyOf(this.fetcher, decode);
                    CoroutineDispatcher ioDispatcher = Dispatchers.getMain();
                    DeliverResult deliverResult = new DeliverResult(fetch, this.fetcher, null);
                    this.label = 1;
                    if (BuildersKt.withContext(ioDispatcher, deliverResult, this) == coroutineSuspended) {
                        return coroutineSuspended;
                    }
                } else {
                    ResultKt.throwOnFailure(obj);
                }
            } catch (CancellationException e) {
                SettingsStore.logError(StringDecoder.decode("", ""));
            } catch (Exception e) {
                SettingsStore.logError(StringDecoder.decode("", ""));
                CoroutineDispatcher ioDispatcher2 = Dispatchers.getMain();
                ReportFailure reportFailure = new ReportFailure(this.fetcher, null);
                this.label = 2;
                if (BuildersKt.withContext(ioDispatcher2, reportFailure, this) == coroutineSuspended) {
                    return coroutineSuspended;
                }
            }
            return Unit.INSTANCE;
        }

        @Override
        public Object invoke(Object obj, Object obj2) {
            return invokeScoped((CoroutineScope) obj, (Continuation) obj2);
        }

        public final Object invokeScoped(CoroutineScope apiScope, Continuation continuation) {
            return ((LoadTask) create(apiScope, continuation)).invokeSuspend(Unit.INSTANCE);
        }
    }

    public final void startLoading() {
        BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LoadTask(this, null));
    }

    public final void cancelLoading() {
        CoroutineScopeKt.cancel(this.scope, StringDecoder.decode("", ""), null);
    }

    public final String fetchBody(String str) {
        Response execute;
        try {
            Request build = new Request.Builder().url(str).addHeader(StringDecoder.decode("", ""), getUserAgent()).addHeader(StringDecoder.decode("", ""), StringDecoder.decode("", "")).addHeader(StringDecoder.decode("", ""), StringDecoder.decode("", "")).build();
            execute = this.client.newCall(build).execute();
        } catch (IOException e) {
            return StringDecoder.decode("", "");
        } catch (Exception e) {
            return StringDecoder.decode("", "");
        }
        try {
            String now;
            try {
                if (!execute.isSuccessful()) {
                    now = StringDecoder.decode("", "");
                } else {
                    ResponseBody body = execute.body();
                    if (body == null) {
                        now = null;
                    } else {
                        try {
                            now = body.string();
                        } catch (Throwable bodyError) {
                            CloseableKt.closeFinally(body, bodyError);
                            throw bodyError;
                        }
                        CloseableKt.closeFinally(body, null);
                    }
                    if (now == null) {
                        now = StringDecoder.decode("", "");
                    }
                }
            } catch (Throwable error) {
                CloseableKt.closeFinally(execute, error);
                throw error;
            }
            CloseableKt.closeFinally(execute, null);
            return now;
        } catch (IOException e) {
            return StringDecoder.decode("", "");
        } catch (Exception e) {
            return StringDecoder.decode("", "");
        }
    }

    public final String getUserAgent() {
        return StringDecoder.decode("", "");
    }

    public interface FetchCallback {
        void onFailure(String str);

        void onSuccess(String str);
    }
}
