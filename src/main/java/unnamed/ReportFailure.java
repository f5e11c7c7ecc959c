package unnamed;

// Reports a failed fetch to the callback.
public final class ReportFailure extends Zl implements SuspendBlock {
    public int label;
    public final RemoteFetcher fetcher;

    public ReportFailure(RemoteFetcher remoteFetcher, Y5 continuation) {
        super(2, continuation);
        this.fetcher = remoteFetcher;
    }

    @Override
    public final Y5 a(Object obj, Y5 continuation) {
        return new ReportFailure(this.fetcher, continuation);
    }

    @Override
    public final Object h(Object obj) {
        CoroutineSuspend.getCOROUTINE_SUSPENDED();
        if (this.label != 0) {
            throw new IllegalStateException(StringDecoder.decode("", ""));
        }
        ResultChecks.throwOnFailure(obj);
        RemoteFetcher.callbackOf(this.fetcher).onFailure(StringDecoder.decode("", ""));
        return ho.a;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        return invokeScoped((ApiScope) obj, (Y5) obj2);
    }

    public final Object invokeScoped(ApiScope apiScope, Y5 continuation) {
        return ((ReportFailure) a(apiScope, continuation)).h(ho.a);
    }
}
