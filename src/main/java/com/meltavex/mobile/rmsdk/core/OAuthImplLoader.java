/*
 * Installs the OAuth auth and bean request implementations into an RMConnectCenter by reflection,
 * each through a static getInstance(Context). A component is installed only into a slot that is
 * still empty, so one set earlier is kept. A failure in either lookup prints a stack trace and
 * leaves that slot empty.
 */
package com.meltavex.mobile.rmsdk.core;

import android.content.Context;

import java.lang.reflect.Method;

import com.meltavex.mobile.rmsdk.core.component.Auth;
import com.meltavex.mobile.rmsdk.core.component.BeanRequest;

public class OAuthImplLoader {
    
    private static final String OAUTH_AUTH = "com.meltavex.mobile.rmsdk.oauthimpl.auth.AuthImpl";
    private static final String OAUTH_BEAN_REQ = "com.meltavex.mobile.rmsdk.oauthimpl.beanrequest.BeanRequestImpl";
    
    public static final void load(Context context, RMConnectCenter connectCenter) {
        // 载入 Auth
        if (!connectCenter.hasAuth()) {
            try {
                Class cls = Class.forName(OAUTH_AUTH);
                Method method = cls.getDeclaredMethod("getInstance", Context.class);
                connectCenter.setAuth((Auth)method.invoke(null, context));
                // 设定授权类型
                AccessTokenManager.getInstance(context);
                AccessTokenManager.setAuthType("OAuth");
            } catch (Exception e) {
                e.printStackTrace();
            } 
        }
        // 载入 BeanRequest
        if (!connectCenter.hasBeanRequest()) {
            try {
                Class cls = Class.forName(OAUTH_BEAN_REQ);
                Method method = cls.getDeclaredMethod("getInstance", Context.class);
                connectCenter.setBeanRequest((BeanRequest)method.invoke(null, context));
            } catch (Exception e) {
                e.printStackTrace();
            } 
        }
    }
}
