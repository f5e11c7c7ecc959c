package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

// Hands the fetched text to the callback.
public final class DeliverResult extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String result;
    public int label;
    public final RemoteFetcher fetcher;

    public DeliverResult(String str, RemoteFetcher remoteFetcher, Continuation continuation) {
        super(2, continuation);
        this.result = str;
        this.fetcher = remoteFetcher;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new DeliverResult(this.result, this.fetcher, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        if (this.label != 0) {
            throw new IllegalStateException(StringDecoder.decode("", ""));
        }
        ResultKt.throwOnFailure(obj);
        if (StringsKt.contains(this.result, StringDecoder.decode("", ""), false)) {
            RemoteFetcher.callbackOf(this.fetcher).onFailure(this.result);
        } else {
            RemoteFetcher.callbackOf(this.fetcher).onSuccess(this.result);
        }
        return Unit.INSTANCE;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        return invokeScoped((CoroutineScope) obj, (Continuation) obj2);
    }

    public final Object invokeScoped(CoroutineScope apiScope, Continuation continuation) {
        return ((DeliverResult) create(apiScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }
}
