/*
 * Runs once on a coroutine, takes the value OpenVPNClient.aUrl gives for a context and stores it
 * as the settings' current tag, which SubscriptionFetcher.fetchData later Base64-decodes into its
 * request URL. The body has one state and no suspension point.
 */
package unnamed;

import android.content.Context;

import app.pridevex.vpncore.orange5gv2ray.activities.OpenVPNClient;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Stores the value returned by {@link OpenVPNClient#aUrl} in the given settings.
 */
public final class UrlLaunchCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public int label;
    public final VpnSettings settings;
    public final Context context;

    public UrlLaunchCoroutine(VpnSettings settings, Context context, Continuation completion) {
        super(2, completion);
        this.settings = settings;
        this.context = context;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new UrlLaunchCoroutine(this.settings, this.context, completion);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // A nonzero label means a second resume, which this single-state body rejects.
        if (this.label != 0) {
            throw new IllegalStateException(StringDecoder.decode("", ""));
        }
        ResultKt.throwOnFailure(value);
        // Runs on the dispatcher chosen by the launcher, which is an IO dispatcher in
        // SubscriptionFetcher, so aUrl runs off the main thread there.
        String url = OpenVPNClient.aUrl(this.context);
        this.settings.setCurrentTag(url);
        return Unit.INSTANCE;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return invokeWith((CoroutineScope) scope, (Continuation) completion);
    }

    public final Object invokeWith(CoroutineScope scope, Continuation completion) {
        // Each invoke makes a fresh copy carrying the same settings and context, then runs it
        // directly.
        return ((UrlLaunchCoroutine) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
    }
}
