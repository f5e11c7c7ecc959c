package unnamed;

// Hands the fetched text to the callback.
public final class DeliverResult extends Zl implements SuspendBlock {
    public final String result;
    public int label;
    public final RemoteFetcher fetcher;

    public DeliverResult(String str, RemoteFetcher remoteFetcher, Y5 continuation) {
        super(2, continuation);
        this.result = str;
        this.fetcher = remoteFetcher;
    }

    @Override
    public final Y5 a(Object obj, Y5 continuation) {
        return new DeliverResult(this.result, this.fetcher, continuation);
    }

    @Override
    public final Object h(Object obj) {
        CoroutineSuspend.getCOROUTINE_SUSPENDED();
        if (this.label != 0) {
            throw new IllegalStateException(StringDecoder.decode("", ""));
        }
        ResultChecks.throwOnFailure(obj);
        if (StringReplacer.contains$default(this.result, StringDecoder.decode("", ""), false, 2, null)) {
            RemoteFetcher.callbackOf(this.fetcher).onFailure(this.result);
        } else {
            RemoteFetcher.callbackOf(this.fetcher).onSuccess(this.result);
        }
        return ho.a;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        return invokeScoped((ApiScope) obj, (Y5) obj2);
    }

    public final Object invokeScoped(ApiScope apiScope, Y5 continuation) {
        return ((DeliverResult) a(apiScope, continuation)).h(ho.a);
    }
}
