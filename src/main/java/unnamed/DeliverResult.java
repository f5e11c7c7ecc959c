/*
 * Runs on the main dispatcher as the block LoadTask passes to withContext, and hands the fetched
 * body to the fetcher's callback. A body that contains a fixed marker goes to onFailure, and any
 * other body goes to onSuccess. The block never suspends, so one call of invokeSuspend finishes
 * it, and create copies the captured body and fetcher into a fresh instance starting at label 0.
 */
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

    public DeliverResult(String result, RemoteFetcher remoteFetcher, Continuation continuation) {
        super(2, continuation);
        this.result = result;
        this.fetcher = remoteFetcher;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new DeliverResult(this.result, this.fetcher, continuation);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // A fresh instance always has label 0, so any other value means the block was resumed a
        // second time.
        if (this.label != 0) {
            throw new IllegalStateException(StringDecoder.decode("", ""));
        }
        ResultKt.throwOnFailure(value);
        // The match is case-sensitive because ignoreCase is false.
        if (StringsKt.contains(this.result, StringDecoder.decode("", ""), false)) {
            RemoteFetcher.callbackOf(this.fetcher).onFailure(this.result);
        } else {
            RemoteFetcher.callbackOf(this.fetcher).onSuccess(this.result);
        }
        return Unit.INSTANCE;
    }

    @Override
    public Object invoke(Object scope, Object completion) {
        return invokeScoped((CoroutineScope) scope, (Continuation) completion);
    }

    public final Object invokeScoped(CoroutineScope scope, Continuation continuation) {
        // Builds a fresh instance through create and runs it at once, with Unit as the resume
        // value.
        return ((DeliverResult) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
    }
}
