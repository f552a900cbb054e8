package com.solsatra.android.ANMP.GloftHOHM;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.solsatra.igp.IGPFreemiumActivity;

import java.util.StringTokenizer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

class GL2JNIView extends GLSurfaceView{
    
	private static String TAG = "GL2JNIView";
    private static int coverageBuffersAttr = 0x30E0;
    private static int coverageSamplesAttr = 0x30E1;
    private static int extraAttrA = 12514;
    private static int extraAttrB = 12515;
    private static int openGLES2Bit = 4;
    private static boolean useTouchZone;
    private static boolean invertTouchZone;
    private static int contextClientVersionAttr = 0x3098;
    private static int eglErrorCount = 0;
    private static int[] pbufferAttribs = {
        EGL10.EGL_WIDTH, 1,
        EGL10.EGL_HEIGHT, 1,
        EGL10.EGL_NONE
    };
    public AudioManager audioManager; 
    
    private EGL10 egl = null;
    private EGLDisplay eglDisplay = null;
    private EGLSurface eglSurface = null;
    private EGLContext[] eglContexts = null;
    private EGLSurface[] eglSurfaces = null;
    boolean isInitialized = false;
    Vec2 firstPoint = new Vec2(0.0F, 0.0F);
    Vec2 secondPoint = new Vec2(0.0F, 0.0F);
    
    public GL2JNIView( Context context, boolean paramBoolean)
    {
      super(context);
      initRenderer(paramBoolean);
      useTouchZone = MainActivity.isNeedUsedTouchZone();
      invertTouchZone = MainActivity.isNeedInvertTouchZone();
    }
    
    private void initRenderer(boolean paramBoolean)
    {
      if (paramBoolean)
        getHolder().setFormat(-3);
      // GLSurfaceView requires the factories and chooser to be set before setRenderer.
      setEGLContextFactory(new ContextFactory());
      setEGLWindowSurfaceFactory(new WindowSurfaceFactory());
      setEGLConfigChooser(new ConfigChooser());
      setRenderer(new RenderCallbacks());
    }
    
    // Drains pending EGL errors; returns true when none were pending (or after too many).
    private static boolean checkEglError(String paramString, EGL10 paramEGL10)
    {
      boolean flag = true;
      if (eglErrorCount == 0){
        for (;;){
          int i = paramEGL10.eglGetError();
          if (i == EGL10.EGL_SUCCESS)
            break;
          flag = false;
          eglErrorCount = 1 + eglErrorCount;
          // Past 100 errors the counter is left above zero. The next call then skips draining,
          // resets it and reports no error.
          if (eglErrorCount > 100)
            return true;
        }
      }
      eglErrorCount = 0;
      return flag;
    }
    
    // Touch types passed to native code: 0 = release, 1 = press, 2 = move.
    public static boolean screenTouch(MotionEvent paramMotionEvent, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5)
    {
      int i = 0;
      if (paramInt1 == MotionEvent.ACTION_MOVE)
      {
        for (; i < paramInt3; i++){
    	  // Coordinates are scaled by scale and truncated, e.g. x 801 with scale 0.5
    	  // gives 400. A move reports every pointer in 0..paramInt3-1, while a press or release
    	  // reports only pointer paramInt4.
    	  GL2JNILib.touchEvent(2, (int)(GL2JNILib.scale * paramMotionEvent.getX( i)), (int)(GL2JNILib.scale * paramMotionEvent.getY( i)), paramMotionEvent.getPointerId(i));
        }
      }else{
        // paramInt1 is compared with ACTION_DOWN and ACTION_MOVE, paramInt2 with the pointer
        // actions. A press maps to 1 and a release to 0. Any other action is consumed without
        // reaching native code.
        if (paramInt1 == MotionEvent.ACTION_DOWN || paramInt2 == MotionEvent.ACTION_POINTER_DOWN){
          i = 1;
        }else if ((paramInt2 != MotionEvent.ACTION_POINTER_UP && paramInt2 != MotionEvent.ACTION_UP))
          return true;
    	  GL2JNILib.touchEvent(i, (int)(GL2JNILib.scale * paramMotionEvent.getX( paramInt4)), (int)(GL2JNILib.scale * paramMotionEvent.getY( paramInt4)), paramMotionEvent.getPointerId(paramInt4));
      }
      return true;
    }
    
    // A negative index releases the current context.
    public boolean makeCurrent( int paramInt)
    {
      try
      {
        boolean result;
        if (paramInt < 0)
          result = this.egl.eglMakeCurrent(this.eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        else
          result = this.egl.eglMakeCurrent(this.eglDisplay, this.eglSurfaces[ paramInt], this.eglSurfaces[ paramInt], this.eglContexts[ paramInt]);
        checkEglError("setCurrentContext(" + paramInt + ")", this.egl);
        return result;
      }
      catch( Exception localException)
      {
      }
      return false;
    }
    
    @Override
    public void onWindowFocusChanged(boolean paramBoolean)
    {
      if (paramBoolean){
        MainActivity.keepMuted = true;
        MainActivity.tabletFlag = false;
        MainActivity.nativeSetMute(false);
      }else{
        MainActivity.keepMuted = false;
        MainActivity.nativeSetMute(true);
        MainActivity.gameResumeFromAds = false;
      }
      super.onWindowFocusChanged(paramBoolean);
      // A pending volume-key press consumes this focus change. It only sets the render mode and,
      // on focus loss without a large screen, reports stateChanged(false). It skips the audio and
      // IGP handling and the gc below.
      if (MainActivity.volumeKeyDown){
    	  MainActivity.volumeKeyDown = false;
        setRenderMode(1);
        if ((!paramBoolean) && (!MainActivity.isLargeScreen))
        	GL2JNILib.stateChanged(false);
        return;
      }else{
        this.audioManager = (AudioManager)MainActivity.instance.getSystemService("audio");
        if (paramBoolean)
        {
          // While a resize is pending, gaining focus does not report stateChanged(true).
          if (!GL2JNILib.pendingResize)
        	  GL2JNILib.stateChanged(true);
          if ((this.audioManager.getRingerMode() == 0)  || (this.audioManager.getRingerMode() == 1))
          {
            this.audioManager.setStreamMute( 3, false);
          }
          if (IGPFreemiumActivity.pendingRelaunch)
          	MainActivity.launchIGP(MainActivity.launchLanguage);
        }else{
        	GL2JNILib.stateChanged(false);
        }
      }
      System.gc();
    }
    
    private static class ConfigChooser implements GLSurfaceView.EGLConfigChooser
    {
      /**
       * Same pairs as s_configAttribs2 plus the extraAttrA/extraAttrB pair. Both are key/value
       * lists that must end in EGL_NONE.
       */
      private static int[] s_configAttribsCoverage = { 0x3024,
        4, EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE,
        4, EGL10.EGL_RENDERABLE_TYPE, openGLES2Bit, extraAttrA, extraAttrB, EGL10.EGL_NONE };
      private static int[] s_configAttribs2 = { 0x3024, 4, EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE,
    	  4, EGL10.EGL_RENDERABLE_TYPE, openGLES2Bit,
        EGL10.EGL_NONE };
      /**
       * attributeIds and s_attribNames are parallel and must keep the same order and 35 entries
       * each.
       */
      private static final int[] attributeIds = { EGL10.EGL_BUFFER_SIZE, EGL10.EGL_ALPHA_SIZE, EGL10.EGL_BLUE_SIZE,
        EGL10.EGL_GREEN_SIZE, EGL10.EGL_RED_SIZE, EGL10.EGL_DEPTH_SIZE, EGL10.EGL_STENCIL_SIZE,
        EGL10.EGL_CONFIG_CAVEAT, EGL10.EGL_CONFIG_ID, EGL10.EGL_LEVEL, EGL10.EGL_MAX_PBUFFER_HEIGHT,
        EGL10.EGL_MAX_PBUFFER_PIXELS, EGL10.EGL_MAX_PBUFFER_WIDTH, EGL10.EGL_NATIVE_RENDERABLE,
        EGL10.EGL_NATIVE_VISUAL_ID, EGL10.EGL_NATIVE_VISUAL_TYPE, 0x3030,
        EGL10.EGL_SAMPLES, EGL10.EGL_SAMPLE_BUFFERS, EGL10.EGL_SURFACE_TYPE,
        EGL10.EGL_TRANSPARENT_TYPE, EGL10.EGL_TRANSPARENT_RED_VALUE,
        EGL10.EGL_TRANSPARENT_GREEN_VALUE, EGL10.EGL_TRANSPARENT_BLUE_VALUE,
        0x3039, 0x303A,
        0x303B, 0x303C,
        EGL10.EGL_LUMINANCE_SIZE, EGL10.EGL_ALPHA_MASK_SIZE,
        EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RENDERABLE_TYPE,
        0x3042, coverageBuffersAttr, coverageSamplesAttr };
      private static final String[] s_attribNames = { "EGL_BUFFER_SIZE", "EGL_ALPHA_SIZE", 
        "EGL_BLUE_SIZE", "EGL_GREEN_SIZE", "EGL_RED_SIZE", 
        "EGL_DEPTH_SIZE", "EGL_STENCIL_SIZE", "EGL_CONFIG_CAVEAT",
        "EGL_CONFIG_ID", "EGL_LEVEL", "EGL_MAX_PBUFFER_HEIGHT", 
        "EGL_MAX_PBUFFER_PIXELS", "EGL_MAX_PBUFFER_WIDTH", "EGL_NATIVE_RENDERABLE",
        "EGL_NATIVE_VISUAL_ID", "EGL_NATIVE_VISUAL_TYPE", "EGL_PRESERVED_RESOURCES",
        "EGL_SAMPLES", "EGL_SAMPLE_BUFFERS", "EGL_SURFACE_TYPE", "EGL_TRANSPARENT_TYPE",
        "EGL_TRANSPARENT_RED_VALUE", "EGL_TRANSPARENT_GREEN_VALUE", "EGL_TRANSPARENT_BLUE_VALUE",
        "EGL_BIND_TO_TEXTURE_RGB", "EGL_BIND_TO_TEXTURE_RGBA", "EGL_MIN_SWAP_INTERVAL",
        "EGL_MAX_SWAP_INTERVAL", "EGL_LUMINANCE_SIZE", "EGL_ALPHA_MASK_SIZE",
        "EGL_COLOR_BUFFER_TYPE", "EGL_RENDERABLE_TYPE", "EGL_CONFORMANT", 
        "EGL_COVERAGE_BUFFERS_NV", "EGL_COVERAGE_SAMPLES_NV" };
      protected int redSize;
      protected int greenSize;
      protected int blueSize;
      protected int alphaSize;
      protected int minDepth;
      protected int minStencil;
      protected int targetCoverage;
      private int[] scratch = new int[1];
      
      /**
       * Returns the fallback when the query fails. The shared scratch array allows only one call
       * at a time.
       */
      private int getConfigAttrib(EGL10 param1EGL10, EGLDisplay param1EGLDisplay, EGLConfig param1EGLConfig, int param1Int1, int param1Int2){
        boolean result = param1EGL10.eglGetConfigAttrib(param1EGLDisplay, param1EGLConfig, param1Int1, this.scratch);
        if (result) {
          return this.scratch[0];
        }
        return param1Int2;
      }
      
      @Override
	public EGLConfig chooseConfig(EGL10 egl10, EGLDisplay eglDisplay){
        WindowManager wm = MainActivity.instance.getWindowManager();
        @SuppressWarnings("deprecation")
		Display display = wm.getDefaultDisplay();
        // These native calls run before any GL2JNILib setting is read below.
        GL2JNILib.initGL();
        GL2JNILib.initDeviceSize(display.getWidth(), display.getHeight());
        GL2JNILib.getViewSettings();
        boolean coverageEnabled = false;
        String extensions = egl10.eglQueryString(eglDisplay, EGL10.EGL_EXTENSIONS);
        StringTokenizer tokenizer = new StringTokenizer(extensions);
        while (tokenizer.hasMoreTokens()) {
          if (tokenizer.nextToken().equals("EGL_NV_coverage_sample")) {
        	  coverageEnabled = true;
          }
        }
        checkEglError("chooseConfig (init)", egl10);
        String mAnufacturer = Build.MANUFACTURER;
        String mMOodel = Build.MODEL;
        // A Nexus S on SDK 10 or lower is forced to settingWidth 16, which falls to the 5/6/5
        // branch. The Sony Ericsson check below ignores settingWidth entirely.
        if ((mMOodel.indexOf("Nexus S") != -1) && 
          (Build.VERSION.SDK_INT <= 10)) {
          GL2JNILib.settingWidth = 16;
        }
        if ((mAnufacturer.indexOf("Sony Ericsson") != -1) && 
          ((mMOodel.indexOf("LT26i") != -1) || (mMOodel.indexOf("IS12S") != -1)))
        {
          this.redSize = 5;
          this.greenSize = 6;
          this.blueSize = 5;
          this.alphaSize = 0;
        } else if (GL2JNILib.settingWidth == 24){
          this.redSize = 8;
          this.greenSize = 8;
          this.blueSize = 8;
          this.alphaSize = 0;
        } else if (GL2JNILib.settingWidth == 32){
          this.redSize = 8;
          this.greenSize = 8;
          this.blueSize = 8;
          this.alphaSize = 8;
        } else{
          this.redSize = 5;
          this.greenSize = 6;
          this.blueSize = 5;
          this.alphaSize = 0;
        }
        this.minDepth = GL2JNILib.settingHeight;
        this.minStencil = GL2JNILib.settingX;
        this.targetCoverage = GL2JNILib.settingY;
        // Extension support is kept here and only decides whether filterConfigs ranks by coverage.
        // From here on coverageEnabled follows settingFlags and decides whether the coverage
        // attribute list is tried at all.
        boolean enableCoverageConfig = coverageEnabled;
        if (GL2JNILib.settingFlags == 1) {
        	coverageEnabled = true;
        } else {
        	coverageEnabled = false;
        }
        int[] numConfigs = new int[1];
        // A null config list only counts matches. The plain list is used when coverage is not
        // requested or nothing matches it. An empty result from both throws.
        egl10.eglChooseConfig(eglDisplay, s_configAttribsCoverage, null, 0, numConfigs);
        checkEglError("chooseConfig (get)", egl10);
        int totalConfigs = numConfigs[0];
        if ((totalConfigs <= 0) || (coverageEnabled == false)) {
          coverageEnabled = false;
          egl10.eglChooseConfig(eglDisplay, s_configAttribs2, null, 0, numConfigs);
          checkEglError("chooseConfig (get)", egl10);
          totalConfigs = numConfigs[0];
        }
        if (totalConfigs <= 0) {
          throw new IllegalArgumentException("No configs match configSpec");
        }
        EGLConfig[] configList = new EGLConfig[totalConfigs];
        int[] attributeList;
        if (coverageEnabled) {
          attributeList = s_configAttribsCoverage;
        } else {
          attributeList = s_configAttribs2;
        }
        egl10.eglChooseConfig(eglDisplay, attributeList, configList, totalConfigs, numConfigs);
        checkEglError("chooseConfig (list)", egl10);
        EGLConfig chosenConfig = filterConfigs(egl10, eglDisplay, configList, enableCoverageConfig);
        checkEglError("chooseConfig (end)", egl10);
        return chosenConfig;
      }
      
      public EGLConfig filterConfigs(EGL10 param1EGL10, EGLDisplay param1EGLDisplay, EGLConfig[] param1ArrayOfEGLConfig, boolean param1Boolean){
        EGLConfig[] arrayOfEGLConfig = new EGLConfig[param1ArrayOfEGLConfig.length];
        int j = param1ArrayOfEGLConfig.length;
        int k = 0;
        for (int i1 = 0;; i1++){
          // If no config meets the depth, stencil and exact colour sizes, the result is null, and
          // chooseConfig returns that as is.
          if (i1 >= j){
            int i3 = k;
            if (i3 == 0)
              return null;
            break;
          }
          EGLConfig localEGLConfig = param1ArrayOfEGLConfig[i1];
          int d = getConfigAttrib(param1EGL10, param1EGLDisplay, localEGLConfig, EGL10.EGL_DEPTH_SIZE, 0);
          int s = getConfigAttrib(param1EGL10, param1EGLDisplay, localEGLConfig, EGL10.EGL_STENCIL_SIZE, 0);
          if ((d < this.minDepth) || (s < this.minStencil))
            continue;
          int r = getConfigAttrib(param1EGL10, param1EGLDisplay, localEGLConfig, EGL10.EGL_RED_SIZE, 0);
          int g = getConfigAttrib(param1EGL10, param1EGLDisplay, localEGLConfig, EGL10.EGL_GREEN_SIZE, 0);
          int b = getConfigAttrib(param1EGL10, param1EGLDisplay, localEGLConfig, EGL10.EGL_BLUE_SIZE, 0);
          int a = getConfigAttrib(param1EGL10, param1EGLDisplay, localEGLConfig, EGL10.EGL_ALPHA_SIZE, 0);
          if ((r != this.redSize) || (g != this.greenSize) || (b != this.blueSize) || (a != this.alphaSize))
            continue;
          arrayOfEGLConfig[k] = localEGLConfig;
          k++;
        }
        EGLConfig localEGLConfig2 = arrayOfEGLConfig[0];
        if (param1Boolean){
          int i = Integer.MAX_VALUE;
          for (int i5 = 0;; i5++){
            if (i5 >= k)
              return localEGLConfig2;
            EGLConfig localEGLConfig5 = arrayOfEGLConfig[i5];
            int cb = getConfigAttrib(param1EGL10, param1EGLDisplay, localEGLConfig5, coverageBuffersAttr, 0);
            int cs = getConfigAttrib(param1EGL10, param1EGLDisplay, localEGLConfig5, coverageSamplesAttr, 0);
            // An exact coverage product wins at once. Otherwise the nearest nonzero product is
            // kept, and earlier configs win ties. Example: target 16 with products 0, 8 and 20
            // picks 20, since distance 4 beats 8. Configs with no coverage never replace the first
            // match.
            if (targetCoverage == cb * cs)
              return localEGLConfig5;
            // Otherwise keep the config whose coverage is closest to the target
            if ((cb * cs > 0) && (Math.abs(cb * cs - targetCoverage) < i))
            {
              i = Math.abs(cb * cs - targetCoverage);
              localEGLConfig2 = localEGLConfig5;
            }
          }
        }
        return localEGLConfig2;
      }
    }
   
    private class ContextFactory implements GLSurfaceView.EGLContextFactory
    {
      @Override
      public EGLContext createContext( EGL10 paramEGL10, EGLDisplay paramEGLDisplay, EGLConfig paramEGLConfig){
        checkEglError("Before eglCreateContext", paramEGL10);
        int[] ai = new int[3];
        ai[0] = contextClientVersionAttr;
        ai[1] = 2;
        ai[2] = EGL10.EGL_NONE;
        EGLContext localEGLContext1 = paramEGL10.eglCreateContext(paramEGLDisplay, paramEGLConfig, EGL10.EGL_NO_CONTEXT, ai);
        // Stored before the error check so makeCurrent has a display and EGL instance even if
        // setup stops early.
        eglDisplay = paramEGLDisplay;
        egl = paramEGL10;
        int newContexts = GL2JNILib.getNumExtraContext();
        // On failure the main context, possibly null, is returned as is, and the context arrays
        // are left unchanged.
        if ((!checkEglError("After eglCreateContext", paramEGL10)) || (localEGLContext1 == null)) {
            return localEGLContext1;
        }
        // Slot 0 holds the main context and the window surface, and extra contexts take slots 1
        // and up. eglSurface may still be null here; createWindowSurface refreshes slot 0.
        eglContexts = new EGLContext[newContexts + 1];
        eglSurfaces = new EGLSurface[newContexts + 1];
        eglContexts[0] = localEGLContext1;
        eglSurfaces[0] = eglSurface;
        int[] configOut = new int[1];
        int i = 1;
        // Attributes with value 0 are filled in from the main config
        int[] configSpec = new int[] {
          EGL10.EGL_ALPHA_SIZE, 0, EGL10.EGL_RED_SIZE, 0, EGL10.EGL_GREEN_SIZE, 0,
          EGL10.EGL_BLUE_SIZE, 0, EGL10.EGL_DEPTH_SIZE, 0, EGL10.EGL_STENCIL_SIZE, 0, 
          EGL10.EGL_RENDERABLE_TYPE, 0, 12339, 1, EGL10.EGL_NONE };
        // Fills each zero value from the main config and stops at the first nonzero value, the 1
        // after 12339. With this list i ends at 15 and i2 at 13, the renderable-type value. Every
        // value before that pair must start at 0, and that pair's value must stay nonzero, or the
        // walk runs on into EGL_NONE.
        while (configSpec[i] == 0) {
        	paramEGL10.eglGetConfigAttrib(paramEGLDisplay, paramEGLConfig, configSpec[(i - 1)], configOut);
          configSpec[i] = configOut[0];
          i += 2;
        }
        EGLConfig localEGLConfig2 = null;
        int i2 = i - 2;
        paramEGL10.eglChooseConfig(paramEGLDisplay, configSpec, null, 0, configOut);
        if ((checkEglError("[ContextFactory::createContext] After count config for extra", paramEGL10)) && (configOut[0] > 0)) {
          EGLConfig[] arrayOfEGLConfig2 = new EGLConfig[configOut[0]];
          paramEGL10.eglChooseConfig(paramEGLDisplay, configSpec, arrayOfEGLConfig2, arrayOfEGLConfig2.length, configOut);
          // The second query must return as many configs as the count query did.
          if ((!checkEglError("[ContextFactory::createContext] After choose config for extra", paramEGL10)) || (configOut[0] != arrayOfEGLConfig2.length)) {
            throw new RuntimeException("something is terribly wrong");
          }
          int i4 = 0;
          int i5 = 0;
          while ((localEGLConfig2 == null) && (i4 < arrayOfEGLConfig2.length)) {
              i5 = 1;
              // Alpha, red, green, blue, depth and stencil (indices 1 to 11) must match exactly.
              // The renderable type at i2 only needs one bit in common. The first config passing
              // both backs the pbuffers.
              for (int i6 = 1; ((i6 < i2) && (i5 != 0)); i6 += 2) {
                  paramEGL10.eglGetConfigAttrib(paramEGLDisplay, arrayOfEGLConfig2[i4], configSpec[(i6 - 1)], configOut);
                  i5 = configSpec[i6] == configOut[0] ? 1 : 0;
              }
              if (i5 != 0) {
                  paramEGL10.eglGetConfigAttrib(paramEGLDisplay, arrayOfEGLConfig2[i4], configSpec[(i2 - 1)], configOut);
                  i5 = (configSpec[i2] & configOut[0]) != 0 ? 1 : 0;
              }
              if (i5 != 0) {
                  localEGLConfig2 = arrayOfEGLConfig2[i4];
              } else {
                  i4++;
              }
          }
          // With no matching pbuffer config, no extra contexts are created.
          if (localEGLConfig2 == null) {
        	  newContexts = 0;
          }
        } else {
        	newContexts = 0;
        }
        int j = 0;
        // Each pass either raises j on success or lowers newContexts on failure, so the loop
        // always ends. Successes fill slots 1..j without gaps.
        while (j < newContexts)
        {
          EGLSurface localEGLSurface = null;
          EGLContext localEGLContext2 = null;
          boolean bool3 = true;
          // do/while(false) acts as a breakable block. break leaves bool3 true for cleanup.
          // continue jumps to the false condition and exits with bool3 false, which keeps the new
          // pair.
          do
          {
            // Each extra context gets its own 1x1 pbuffer so it can be made current without the
            // window.
            localEGLSurface = paramEGL10.eglCreatePbufferSurface(paramEGLDisplay, localEGLConfig2, pbufferAttribs);
            if ((!checkEglError("After eglCreatePbufferSurface for extra " + j, paramEGL10)) || (localEGLSurface == null) || (localEGLSurface == EGL10.EGL_NO_SURFACE))
              break;
            int[] arrayOfInt = new int[1];
            
            paramEGL10.eglQuerySurface(paramEGLDisplay, localEGLSurface, EGL10.EGL_WIDTH, arrayOfInt);
            // Extra contexts share objects with the main context and use the same client-version
            // list ai.
            localEGLContext2 = paramEGL10.eglCreateContext(paramEGLDisplay, paramEGLConfig, localEGLContext1, ai);
            if ((!checkEglError("After eglCreateContext extra " + j, paramEGL10)) || (localEGLContext2 == null) || (localEGLContext2 == EGL10.EGL_NO_CONTEXT))
              break;
            bool3 = !egl.eglMakeCurrent(eglDisplay, localEGLSurface, localEGLSurface, localEGLContext2);
            if (checkEglError("After try eglMakeCurrent for extra " + j, paramEGL10) && !bool3){
              j++;
              eglContexts[ j] = localEGLContext2;
              eglSurfaces[ j] = localEGLSurface;
              continue;
            }
            
            bool3 = true;
          }while (false);
          if ( bool3 == true)
          {
            if (localEGLSurface != null)
              paramEGL10.eglDestroySurface(paramEGLDisplay, localEGLSurface);
            if (localEGLContext2 != null)
              paramEGL10.eglDestroyContext(paramEGLDisplay, localEGLContext2);
            newContexts--;
          }
        }
        int i7 = newContexts;
        // When fewer extra contexts were made than requested, the arrays are trimmed so their
        // length stays count plus one, and native code is told the new count.
        if (i7 != eglContexts.length - 1)
        {
          EGLContext[] arrayOfEGLContext = new EGLContext[i7 + 1];
          EGLSurface[] arrayOfEGLSurface = new EGLSurface[i7 + 1];
          System.arraycopy(eglContexts, 0, arrayOfEGLContext, 0, i7 + 1);
          System.arraycopy(eglSurfaces, 0, arrayOfEGLSurface, 0, i7 + 1);
          eglContexts = arrayOfEGLContext;
          eglSurfaces = arrayOfEGLSurface;
          GL2JNILib.setNumExtraContext( i7);
        }
        // The last successful eglMakeCurrent above left an extra context current on this thread.
        // This leaves no context current before the main one is returned.
        egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        return localEGLContext1;
      }
      
      @Override
      public void destroyContext(EGL10 paramEGL10, EGLDisplay paramEGLDisplay, EGLContext paramEGLContext){
        // Frees extra contexts and their pbuffers from slot 1 up, then the main context. Slot 0's
        // window surface is freed by destroyWindowSurface.
        for (int i = 1;; i++){
          if (i >= eglContexts.length){
            paramEGL10.eglDestroyContext(paramEGLDisplay, paramEGLContext);
            eglContexts = null;
            eglSurfaces = null;
            eglDisplay = null;
            egl = null;
            return;
          }
          paramEGL10.eglDestroyContext(paramEGLDisplay, eglContexts[i]);
          paramEGL10.eglDestroySurface(paramEGLDisplay, eglSurfaces[i]);
        }
      }
    }
    
    private static class RenderCallbacks implements GLSurfaceView.Renderer
    {
      @Override
      public void onDrawFrame(GL10 param)
      {
        // running reads false only while step() runs. No step happens unless GL2JNILib.initialized
        // is false.
        if (!GL2JNILib.initialized)
        {
          GL2JNILib.running = false;
          GL2JNILib.step();
          GL2JNILib.running = true;
        }
      }
      
      @Override
      public void onPause(){}
      
      @Override
      public void onSurfaceChanged(GL10 param, int w, int h){
    	  GL2JNILib.resize( w, h);
      }
      
      @Override
      public void onSurfaceCreated(GL10 param, EGLConfig paramEGLConfig){
    	  // Runs once per process, since userInteracted is set and later surface creations skip
    	  // it.
    	  if ((!MainActivity.userInteracted) && (MainActivity.xperiaPlay)){
    		  MainActivity.setProcessTouchpadAsPointer(true);
    		  MainActivity.userInteracted = true;
          }
      }
    }
    
    private class WindowSurfaceFactory implements GLSurfaceView.EGLWindowSurfaceFactory{
      
      @Override
      public EGLSurface createWindowSurface(EGL10 paramEGL10, EGLDisplay paramEGLDisplay, EGLConfig paramEGLConfig, Object paramObject){
        checkEglError("Before create window", paramEGL10);
        EGLSurface localEGLSurface = paramEGL10.eglCreateWindowSurface(paramEGLDisplay, paramEGLConfig, paramObject, null);
        checkEglError("After create window", paramEGL10);
        eglSurface = localEGLSurface;
        // Keeps slot 0 in step with the window so makeCurrent(0) uses the current surface. The
        // array is null until createContext fills it.
        if (eglSurfaces != null)
          eglSurfaces[0] = localEGLSurface;
        return localEGLSurface;
      }
      
      @Override
      public void destroyWindowSurface(EGL10 paramEGL10, EGLDisplay paramEGLDisplay, EGLSurface paramEGLSurface){
        paramEGL10.eglDestroySurface(paramEGLDisplay, paramEGLSurface);
        eglSurface = null;
        if (eglSurfaces != null)
          eglSurfaces[0] = null;
      }
    }
    
    class Vec2{
      public float x;
      public float y;
      boolean flagged = false;
      
      public Vec2( float paramFloat1, float paramFloat2){
        this.x = paramFloat1;
        this.y = paramFloat2;
      }
    }
}
