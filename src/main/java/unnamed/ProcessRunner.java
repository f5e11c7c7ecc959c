package unnamed;

import android.content.Context;

import java.util.List;

public final class ProcessRunner {
    public final String logTag = StringDecoder.decode("","");
    public Process process;

    public final void startCore(Context context, List command) {
        Checks.notNullParam(context,
            StringDecoder.decode("","")
        );
        Checks.notNullParam(command,
            StringDecoder.decode("","")
        );
        StringDecoder.decode("","");
        command.toString();
        try {
            ProcessBuilder processBuilder = new ProcessBuilder(command);
            processBuilder.redirectErrorStream(true);
            Process start = processBuilder
            .directory(context.getFilesDir())
            .start();
            Checks.notNullValue(
                start,
                StringDecoder.decode("","")
            );
            this.process = start;
            // Waits in the background until the started process exits
            final class ProcessWaiter extends SuspendTask implements SuspendBlock {
                public int state;

                public ProcessWaiter(TaskContinuation continuation) {
                    super(2, continuation);
                }

                @Override
                public final TaskContinuation create(
                    Object obj,
                    TaskContinuation continuation
                ) {
                    return new ProcessWaiter(continuation);
                }

                @Override
                public Object invoke(
                    Object obj,
                    Object obj2
                ) {
                    return runSuspend((ApiScope) obj, (TaskContinuation) obj2);
                }

                @Override
                public final Object runStep(Object obj) {
                    CoroutineSuspend.suspendedMarker();
                    if (state != 0) {
                        throw new IllegalStateException(
                            StringDecoder.decode("","")
                        );
                    }
                    ResultChecks.rethrowFailure(obj);
                    try {
                        Thread.sleep(50L);
                        StringDecoder.decode("","");
                        StringDecoder.decode("","");
                        Process process = getProcess(ProcessRunner.this);
                        if (process == null) {
                            StringDecoder.decode("","");
                            process = null;
                        }
                        process.waitFor();
                        StringDecoder.decode("","");
                        StringDecoder.decode("","");
                    } catch (InterruptedException e) {
                        throw rethrowUnchecked(e);
                    }
                    return UnitValue.INSTANCE;
                }

                public final Object runSuspend(
                    ApiScope apiscope,
                    TaskContinuation continuation
                ) {
                    return ((ProcessWaiter) create(
                        apiscope, continuation)).runStep(
                            UnitValue.INSTANCE);
                }

                // Rethrows a checked exception without wrapping it
                @SuppressWarnings("unchecked")
                private <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
                    throw (T) thrown;
                }
            }
            CoroutineLauncher.launch(
                CoroutineScopes.of(DispatcherProvider.background()),
                null,
                null,
                new ProcessWaiter(null),
                3,
                null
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

    public static final Process getProcess(
        ProcessRunner processRunner
    ) {
        return processRunner.process;
    }
}
