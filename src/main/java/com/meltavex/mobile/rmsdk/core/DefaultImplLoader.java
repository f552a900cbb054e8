/*
 * Fills an RMConnectCenter with default component implementations that are found by class name at
 * run time: an HTTP client, an auth, a bean request and an error handler. The first three come
 * from a static getInstance(Context) on their class. The error handler comes from a public
 * constructor taking a Context. Each lookup sits in its own try block, so a missing class or a
 * failing call leaves only that component unset and the rest still load. Every setter is called
 * without checking the center first, so it replaces whatever the center held.
 */
package com.meltavex.mobile.rmsdk.core;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import com.meltavex.mobile.rmsdk.core.component.Auth;
import com.meltavex.mobile.rmsdk.core.component.BeanRequest;
import com.meltavex.mobile.rmsdk.core.component.ErrorHandler;
import com.meltavex.mobile.rmsdk.core.component.HttpClient;

/**
 * Default 实现的加载器
 * 
 * 所有 Implementation 都是通过反射的方法获得与之交互的类。
 */
public class DefaultImplLoader {
    
    private static final String DEFAULT_HTTP = "com.meltavex.mobile.rmsdk.coreimpl.httpclient.HttpClientImpl";
    private static final String DEFAULT_AUTH = "com.meltavex.mobile.rmsdk.coreimpl.auth.AuthImpl";
    private static final String DEFAULT_BEAN_REQ = "com.meltavex.mobile.rmsdk.coreimpl.beanrequest.BeanRequestImpl";
    private static final String DEFAULT_ERR_HANDLER = "com.meltavex.mobile.rmsdk.coreimpl.errorhandler.ErrorHandlerImpl";
    
    public static final void load(Context context, RMConnectCenter connectCenter) {
        try {
            Class cls = Class.forName(DEFAULT_HTTP);
            Method method = cls.getDeclaredMethod("getInstance", Context.class);
            connectCenter.setHttpClient((HttpClient)method.invoke(null, context));
        } catch (Exception e) {
            e.printStackTrace();
        } 
        // Unlike the HTTP and error-handler blocks, a failure here is caught with no output, so a
        // missing auth class goes unreported; the bean request block below behaves the same way.
        try {
            Class cls = Class.forName(DEFAULT_AUTH);
            Method method = cls.getDeclaredMethod("getInstance", Context.class);
            connectCenter.setAuth((Auth)method.invoke(null, context));
        } catch (Exception e) {
        } 
        try {
            Class cls = Class.forName(DEFAULT_BEAN_REQ);
            Method method = cls.getDeclaredMethod("getInstance", Context.class);
            connectCenter.setBeanRequest((BeanRequest)method.invoke(null, context));
        } catch (Exception e) {
        } 
        try {
            Class cls = Class.forName(DEFAULT_ERR_HANDLER);
            Constructor cstr = cls.getConstructor(Context.class);
            connectCenter.setErrorHandler((ErrorHandler)cstr.newInstance(context));
        } catch (Exception e) {
            e.printStackTrace();
        } 
    }
}
