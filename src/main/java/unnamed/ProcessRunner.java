/*
 * Starts an external command as a child process and waits for it to end on a background coroutine.
 * startCore builds the process from the command list in the app's files directory, with error
 * output merged into standard output, and stores it in process. It then launches ProcessWaiter on
 * the IO dispatcher, which reads the process back through getProcess and blocks in waitFor until
 * it exits. Any exception while starting is caught inside startCore, so callers see no error.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class ProcessRunner {
    public final String logTag = StringDecoder.decode("","");
    /**
     * Most recently started process; written by startCore and read by the waiter through
     * getProcess.
     */
    public Process process;

    public final void startCore(Context context, List command) {
        Intrinsics.checkNotNullParameter(context,
            StringDecoder.decode("","")
        );
        Intrinsics.checkNotNullParameter(command,
            StringDecoder.decode("","")
        );
        StringDecoder.decode("","");
        command.toString();
        try {
            ProcessBuilder processBuilder = new ProcessBuilder(command);
            // Merged so the child's error and normal output arrive on one stream.
            processBuilder.redirectErrorStream(true);
            // Relative paths used by the command resolve against the app's private files
            // directory.
            Process started = processBuilder
            .directory(context.getFilesDir())
            .start();
            Intrinsics.checkNotNullExpressionValue(
                started,
                StringDecoder.decode("","")
            );
            this.process = started;
            // Waits in the background until the started process exits
            final class ProcessWaiter extends SuspendLambda implements Function2<Object, Object, Object> {
                public int state;

                public ProcessWaiter(Continuation continuation) {
                    super(2, continuation);
                }

                @Override
                public final Continuation create(
                    Object value,
                    Continuation continuation
                ) {
                    return new ProcessWaiter(continuation);
                }

                @Override
                public Object invoke(
                    Object scope,
                    Object completion
                ) {
                    return runSuspend((CoroutineScope) scope, (Continuation) completion);
                }

                @Override
                public final Object invokeSuspend(Object result) {
                    IntrinsicsKt.getCOROUTINE_SUSPENDED();
                    // Any state other than 0 means the lambda was resumed after finishing, which
                    // is rejected.
                    if (state != 0) {
                        throw new IllegalStateException(
                            StringDecoder.decode("","")
                        );
                    }
                    // Propagates a failure passed in as the resume result before doing any work.
                    ResultKt.throwOnFailure(result);
                    try {
                        // Short pause before waiting on the process.
                        Thread.sleep(50L);
                        StringDecoder.decode("","");
                        StringDecoder.decode("","");
                        Process process = getProcess(ProcessRunner.this);
                        if (process == null) {
                            StringDecoder.decode("","");
                            process = null;
                        }
                        // Blocks the IO thread until the child exits; an interrupt is rethrown
                        // unchanged.
                        process.waitFor();
                        StringDecoder.decode("","");
                        StringDecoder.decode("","");
                    } catch (InterruptedException e) {
                        throw rethrowUnchecked(e);
                    }
                    return Unit.INSTANCE;
                }

                public final Object runSuspend(
                    CoroutineScope scope,
                    Continuation continuation
                ) {
                    // create makes a fresh instance bound to the continuation, so each invoke runs
                    // on its own copy.
                    return ((ProcessWaiter) create(
                        scope, continuation)).invokeSuspend(
                            Unit.INSTANCE);
                }

                // Rethrows a checked exception without wrapping it
                @SuppressWarnings("unchecked")
                private <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
                    // The generic cast lets a checked exception leave a method that doesn't
                    // declare it; the RuntimeException return type only lets callers write throw.
                    throw (T) thrown;
                }
            }
            // The scope is made just for this launch; with DEFAULT start the waiter is scheduled
            // at once and startCore returns without waiting for it.
            BuildersKt.launch(
                CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()),
                EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT,
                new ProcessWaiter(null)
            );
            StringDecoder.decode("","");
            Process process = this.process;
            if (process == null) {
                StringDecoder.decode("","");
                process = null;
            }
            process.toString();
        } catch (Exception e) {
            StringDecoder.decode("","");
            e.toString();
        }
    }

    /**
     * Static accessor the inner class uses to read process from its enclosing instance.
     */
    public static final Process getProcess(
        ProcessRunner processRunner
    ) {
        return processRunner.process;
    }
}
