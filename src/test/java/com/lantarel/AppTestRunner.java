package com.lantarel;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import backend.Backend;

/**
 * The one runner of every test: Robolectric, with org.apache.http from httpclient 4.5 on the class
 * path rather than android-all's old copies, and the backend replacement running in this JVM,
 * shared with the tests.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        try {
            Backend.ensureRunning();
        } catch (Exception e) {
            throw new InitializationError(e);
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquirePackage("backend.")
                .build();
    }
}
