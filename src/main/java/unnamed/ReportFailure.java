/*
 * Runs on the main dispatcher after LoadTask catches an exception, and calls the fetcher's
 * callback onFailure with a fixed message. The block never suspends, so one call of invokeSuspend
 * finishes it, and create copies the fetcher into a fresh instance.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

// Reports a failed fetch to the callback.
public final class ReportFailure extends SuspendLambda implements Function2<Object, Object, Object> {
    public int label;
    public final RemoteFetcher fetcher;

    public ReportFailure(RemoteFetcher remoteFetcher, Continuation continuation) {
        super(2, continuation);
        this.fetcher = remoteFetcher;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new ReportFailure(this.fetcher, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // A fresh instance always has label 0, so any other value means a second resume.
        if (this.label != 0) {
            throw new IllegalStateException(StringDecoder.decode("", ""));
        }
        // If the coroutine was resumed with a failure, this rethrows it and onFailure is not
        // called.
        ResultKt.throwOnFailure(result);
        RemoteFetcher.callbackOf(this.fetcher).onFailure(StringDecoder.decode("", ""));
        return Unit.INSTANCE;
    }

    @Override
    public Object invoke(Object scope, Object completion) {
        return invokeScoped((CoroutineScope) scope, (Continuation) completion);
    }

    public final Object invokeScoped(CoroutineScope scope, Continuation continuation) {
        // Builds a fresh instance through create and runs it at once, with Unit as the resume
        // value.
        return ((ReportFailure) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
    }
}
