package unnamed;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

public final class RemoteFetcher {
    public final FetchCallback callback;
    public final HttpClient client;
    public final ApiScope scope;
    public final String name;

    public RemoteFetcher(String name, String protocol, boolean useProxy, FetchCallback callback) {
        Checks.requireNonNull(name, StringDecoder.decode("", ""));
        Checks.requireNonNull(protocol, StringDecoder.decode("", ""));
        Checks.requireNonNull(callback, StringDecoder.decode("", ""));
        this.name = name;
        this.callback = callback;
        this.scope = CoroutineScopes.createScope(DispatcherProvider.getDefaultContext().plus(DispatcherDefaults.createSupervisorJob$default(null, 1, null)));
        Proxy proxy = null;
        if (useProxy) {
            if (Checks.equal(protocol, StringDecoder.decode("", ""))) {
                proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 10808));
            } else if (Checks.equal(protocol, StringDecoder.decode("", ""))) {
                proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 1080));
            }
        }
        HttpClient.Builder builder = new HttpClient.Builder();
        if (proxy != null) {
            builder.setProxy(proxy);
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
    private static final class LoadTask extends Zl implements SuspendBlock {
        public int label;
        final RemoteFetcher fetcher;

        public LoadTask(RemoteFetcher fetcher, Y5 continuation) {
            super(2, continuation);
            this.fetcher = fetcher;
        }

        @Override
        public final Y5 a(Object obj, Y5 continuation) {
            return new LoadTask(this.fetcher, continuation);
        }

        @Override
        public final Object h(Object obj) {
            Object coroutineSuspended = CoroutineSuspend.getCOROUTINE_SUSPENDED();
            int i = this.label;
            if (i == 0) {
                ResultChecks.throwOnFailure(obj);
            } else if (i == 2) {
                ResultChecks.throwOnFailure(obj);
                return ho.a;
            } else if (i != 1) {
                throw new IllegalStateException(StringDecoder.decode("", ""));
            }
            try {
                if (i == 0) {
                    String decode = Base64.decodeBase64(this.fetcher.name);
                    Checks.checkNotNullExpressionValue(decode, StringDecoder.decode("", ""));
                    String fetch = RemoteFetcher.fetchBodyOf(this.fetcher, decode);
                    yd ioDispatcher = DispatcherProvider.getIoDispatcher();
                    DeliverResult deliverResult = new DeliverResult(fetch, this.fetcher, null);
                    this.label = 1;
                    if (CoroutineLauncher.withContext(ioDispatcher, deliverResult, this) == coroutineSuspended) {
                        return coroutineSuspended;
                    }
                } else {
                    ResultChecks.throwOnFailure(obj);
                }
            } catch (CancellationException e) {
                Logger.logError(StringDecoder.decode("", ""));
            } catch (Exception e) {
                Logger.logError(StringDecoder.decode("", ""));
                yd ioDispatcher2 = DispatcherProvider.getIoDispatcher();
                ReportFailure reportFailure = new ReportFailure(this.fetcher, null);
                this.label = 2;
                if (CoroutineLauncher.withContext(ioDispatcher2, reportFailure, this) == coroutineSuspended) {
                    return coroutineSuspended;
                }
            }
            return ho.a;
        }

        @Override
        public Object invoke(Object obj, Object obj2) {
            return invokeScoped((ApiScope) obj, (Y5) obj2);
        }

        public final Object invokeScoped(ApiScope apiScope, Y5 continuation) {
            return ((LoadTask) a(apiScope, continuation)).h(ho.a);
        }
    }

    public final void startLoading() {
        CoroutineLauncher.launch$default(this.scope, null, null, new LoadTask(this, null), 3, null);
    }

    public final void cancelLoading() {
        CoroutineScopes.cancel$default(this.scope, StringDecoder.decode("", ""), null, 2, null);
    }

    public final String fetchBody(String str) {
        HttpResponse execute;
        try {
            HttpRequest build = new HttpRequest.Builder().url(str).addHeader(StringDecoder.decode("", ""), getUserAgent()).addHeader(StringDecoder.decode("", ""), StringDecoder.decode("", "")).addHeader(StringDecoder.decode("", ""), StringDecoder.decode("", "")).build();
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
                    zj body = execute.body();
                    if (body == null) {
                        now = null;
                    } else {
                        try {
                            now = body.h();
                        } catch (Throwable bodyError) {
                            Closeables.closeFinally(body, bodyError);
                            throw bodyError;
                        }
                        Closeables.closeFinally(body, null);
                    }
                    if (now == null) {
                        now = StringDecoder.decode("", "");
                    }
                }
            } catch (Throwable error) {
                Closeables.closeFinally(execute, error);
                throw error;
            }
            Closeables.closeFinally(execute, null);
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
