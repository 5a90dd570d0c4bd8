package com.lantarel;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import backend.Backend;

/**
 * The one runner of every test and of the start: Robolectric, with org.apache.http from
 * httpclient 4.5 on the class path rather than android-all's old copies, and the backend
 * replacement running in this JVM, shared with the tests. Each test begins as in a new process:
 * the app's static state, and the local broadcasts' manager with the receivers of earlier tests'
 * screens, are cleared first.
 */
public class AppTestRunner extends RobolectricTestRunner {

    private static final String[] PROCESS_STATE = {"com.lantarel.db.DBHelper", "com.lantarel.util.GATracker",
            "com.lantarel.ui.base.BaseActivity", "com.lantarel.ui.base.BaseLocationFragment", "com.lantarel.LantaRel"};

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

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Backend.setUnreachable(false);
        for (String name : PROCESS_STATE) {
            for (Field field : sandbox.getRobolectricClassLoader().loadClass(name).getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    // null, or the zero of a primitive type
                    field.set(null, field.getType().isPrimitive() ? Array.get(Array.newInstance(field.getType(), 1), 0) : null);
                }
            }
        }
        ReflectionHelpers.setStaticField(sandbox.getRobolectricClassLoader()
                .loadClass("android.support.v4.content.LocalBroadcastManager"), "mInstance", null);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
