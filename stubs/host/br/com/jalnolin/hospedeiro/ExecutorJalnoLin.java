package br.com.jalnolin.hospedeiro;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Host stand-in: Robolectric's runner, letting stubs/java's ITelephony (the one with endCall())
 * be loaded in place of Android 15's copy.
 */
public class ExecutorJalnoLin extends RobolectricTestRunner {

    public ExecutorJalnoLin(Class<?> classeTeste) throws InitializationError {
        super(classeTeste);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod metodo) {
        // Unlike the stock runner, its sandbox leaves ITelephony to the parent class loader.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(metodo))
                .doNotAcquireClass("com.android.internal.telephony.ITelephony")
                .build();
    }
}
