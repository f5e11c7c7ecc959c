package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Sends a request body (user, password or account, device id, model) to the account server: the
 * login (LoginActivity), the account check (OpenVPNClient) and the service's re-check (PrideVexService).
 * The JSON reply goes to the {@link Listener} on the main thread: the two values of an accepted reply
 * to onAction, the server's text to onMessage; onDisconnect when no reply comes (bad address, no
 * connection), onReconnect when the reply is an HTTP error or cannot be read.
 * Like RemoteFetcher, it goes through the running core's local SOCKS proxy when useProxy is set.
 */
public final class ApiClient {

    public interface Listener {
        void onMessage(String message);

        void onAction(String first, String second);

        void onDisconnect();

        void onReconnect();
    }

    public final String url;
    public final String body;
    public final Listener listener;
    public final OkHttpClient client;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Call call;
    public boolean stopped = false;

    public ApiClient(String url, String body, String mode, boolean useProxy, Listener listener) {
        this.url = url;
        this.body = body;
        this.listener = listener;
        Proxy proxy = null;
        if (useProxy) {
            if (StringDecoder.decode("", "").equals(mode)) {
                proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 10808));
            } else if (StringDecoder.decode("", "").equals(mode)) {
                proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 1080));
            }
        }
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (proxy != null) {
            builder.proxy(proxy);
        }
        this.client = builder.connectTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).retryOnConnectionFailure(true).followRedirects(true).build();
    }

    public void start() {
        Request request;
        try {
            request = new Request.Builder().url(url)
                    .post(RequestBody.create(MediaType.parse(StringDecoder.decode("", "")), body)).build();
        } catch (IllegalArgumentException e) {
            post(listener::onDisconnect);
            return;
        }
        call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                post(listener::onDisconnect);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody responseBody = response.body()) {
                    if (!response.isSuccessful() || responseBody == null) {
                        post(listener::onReconnect);
                    } else {
                        deliver(responseBody.string());
                    }
                } catch (IOException e) {
                    post(listener::onDisconnect);
                }
            }
        });
    }

    // An accepted reply carries the two values; any other reply carries the server's text.
    public void deliver(String reply) {
        try {
            JSONObject json = new JSONObject(reply);
            if (json.has(StringDecoder.decode("", "")) && json.has(StringDecoder.decode("", ""))) {
                String first = json.getString(StringDecoder.decode("", ""));
                String second = json.getString(StringDecoder.decode("", ""));
                post(() -> listener.onAction(first, second));
            } else if (json.has(StringDecoder.decode("", ""))) {
                String message = json.getString(StringDecoder.decode("", ""));
                post(() -> listener.onMessage(message));
            } else {
                post(listener::onReconnect);
            }
        } catch (Exception e) {
            post(listener::onReconnect);
        }
    }

    // Callbacks run on the main thread, and none after stop().
    public void post(Runnable callback) {
        handler.post(() -> {
            if (!stopped) {
                callback.run();
            }
        });
    }

    public void stop() {
        stopped = true;
        if (call != null) {
            call.cancel();
        }
    }
}
