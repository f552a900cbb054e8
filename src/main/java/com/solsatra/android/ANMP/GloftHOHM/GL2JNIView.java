/*
 * Hosts the game's OpenGL ES 2 rendering on an EGL surface and passes touch and window-focus
 * changes to native code through GL2JNILib and MainActivity. The constructor installs a config
 * chooser, a context factory, a window-surface factory and a renderer. The config chooser reads
 * the native view settings to pick color, depth, stencil and coverage requirements. The context
 * factory creates the main context and, on request from native code, extra contexts that share its
 * objects, each bound to a 1x1 pbuffer. makeCurrent lets callers switch between them by index.
 * Focus changes toggle muting, rendering mode and the native paused state.
 */
package com.solsatra.android.ANMP.GloftHOHM;

import android.content.Context;
import android.graphics.PixelFormat;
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

/**
 * The EGL handles below are held on the view so that makeCurrent can reach contexts that the
 * nested factories created.
 */
class GL2JNIView extends GLSurfaceView{
    
	private static String TAG = "GL2JNIView";
    /**
     * These EGL attribute keys and values are kept as raw integers; the two coverage keys are also
     * read per config when configs are ranked in filterConfigs.
     */
    private static int coverageBuffersAttr = 0x30E0;
    private static int coverageSamplesAttr = 0x30E1;
    private static int depthEncodingAttr = 12514;
    private static int depthEncodingNonlinear = 12515;
    private static int openGLES2Bit = 4;
    /**
     * Both touch-zone flags are static, so each new view overwrites them for every instance with
     * the values MainActivity reports at construction.
     */
    private static boolean useTouchZone;
    private static boolean invertTouchZone;
    private static int contextClientVersionAttr = 0x3098;
    /**
     * A static counter shared by every checkEglError call on any thread.
     */
    private static int eglErrorCount = 0;
    /**
     * A 1x1 size is all the pbuffers need, since they only give the extra contexts a surface to be
     * made current on.
     */
    private static int[] pbufferAttribs = {
        EGL10.EGL_WIDTH, 1,
        EGL10.EGL_HEIGHT, 1,
        EGL10.EGL_NONE
    };
    public AudioManager audioManager; 
    
    /**
     * Set by ContextFactory.createContext and cleared by destroyContext; makeCurrent reads them.
     */
    private EGL10 egl = null;
    private EGLDisplay eglDisplay = null;
    private EGLSurface eglSurface = null;
    /**
     * Index 0 holds the main context and the window surface; indices 1 to n hold the extra
     * contexts and their pbuffers, paired by index.
     */
    private EGLContext[] eglContexts = null;
    private EGLSurface[] eglSurfaces = null;
    boolean isInitialized = false;
    Vec2 firstPoint = new Vec2(0.0F, 0.0F);
    Vec2 secondPoint = new Vec2(0.0F, 0.0F);
    
    public GL2JNIView( Context context, boolean translucent)
    {
      super(context);
      initRenderer(translucent);
      useTouchZone = MainActivity.isNeedUsedTouchZone();
      invertTouchZone = MainActivity.isNeedInvertTouchZone();
    }
    
    /**
     * The factories and the config chooser are installed before setRenderer, which comes last.
     */
    private void initRenderer(boolean translucent)
    {
      if (translucent)
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
      setEGLContextFactory(new ContextFactory());
      setEGLWindowSurfaceFactory(new WindowSurfaceFactory());
      setEGLConfigChooser(new ConfigChooser());
      setRenderer(new RenderCallbacks());
    }
    
    // Drains pending EGL errors; returns true when none were pending (or after too many).
    private static boolean checkEglError(String prompt, EGL10 egl10)
    {
      boolean flag = true;
      // The loop drains errors until EGL_SUCCESS, counting each one, so three pending errors give
      // false with the counter reset to 0. After more than 100 it returns true with the counter
      // left above zero; the next call then skips draining, resets the counter and returns true.
      if (eglErrorCount == 0){
        for (;;){
          int error = egl10.eglGetError();
          if (error == EGL10.EGL_SUCCESS)
            break;
          flag = false;
          eglErrorCount = 1 + eglErrorCount;
          if (eglErrorCount > 100)
            return true;
        }
      }
      eglErrorCount = 0;
      return flag;
    }
    
    // Touch types passed to native code: 0 = release, 1 = press, 2 = move.
    public static boolean screenTouch(MotionEvent event, int rawAction, int action, int pointerCount, int pointerIndex, int paramInt5)
    {
      // i is both the pointer loop index and the touch type; it stays 0, the release type, when
      // neither press condition holds.
      int i = 0;
      if (rawAction == MotionEvent.ACTION_MOVE)
      {
        for (; i < pointerCount; i++){
    	  // Coordinates are scaled by scale and truncated, e.g. x 801 with scale 0.5
    	  // gives 400. A move reports every pointer in 0..pointerCount-1, while a press or release
    	  // reports only pointer pointerIndex.
    	  GL2JNILib.touchEvent(2, (int)(GL2JNILib.scale * event.getX( i)), (int)(GL2JNILib.scale * event.getY( i)), event.getPointerId(i));
        }
      }else{
        // rawAction is compared with ACTION_DOWN and ACTION_MOVE, action with the pointer
        // actions. A press maps to 1 and a release to 0. Any other action is consumed without
        // reaching native code.
        if (rawAction == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN){
          i = 1;
        }else if ((action != MotionEvent.ACTION_POINTER_UP && action != MotionEvent.ACTION_UP))
          return true;
    	  GL2JNILib.touchEvent(i, (int)(GL2JNILib.scale * event.getX( pointerIndex)), (int)(GL2JNILib.scale * event.getY( pointerIndex)), event.getPointerId(pointerIndex));
      }
      return true;
    }
    
    // A negative index releases the current context.
    public boolean makeCurrent( int index)
    {
      try
      {
        boolean result;
        // Index 0 binds the main context to the window surface and a positive index binds an extra
        // context to its pbuffer. An index past the arrays, or arrays not yet built, throws, and
        // the catch turns that into false.
        if (index < 0)
          result = this.egl.eglMakeCurrent(this.eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        else
          result = this.egl.eglMakeCurrent(this.eglDisplay, this.eglSurfaces[ index], this.eglSurfaces[ index], this.eglContexts[ index]);
        // The error check only drains pending errors here; the result comes from eglMakeCurrent
        // alone.
        checkEglError("setCurrentContext(" + index + ")", this.egl);
        return result;
      }
      catch( Exception localException)
      {
      }
      return false;
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
      // Gaining focus unmutes native audio and losing it mutes, before the volume-key and state
      // handling below.
      if (hasFocus){
        MainActivity.keepMuted = true;
        MainActivity.tabletFlag = false;
        MainActivity.nativeSetMute(false);
      }else{
        MainActivity.keepMuted = false;
        MainActivity.nativeSetMute(true);
        MainActivity.gameResumeFromAds = false;
      }
      super.onWindowFocusChanged(hasFocus);
      // A focus change caused by a volume key consumes the flag and keeps rendering continuous. It
      // pauses native state only when focus is lost on a small screen, and it returns before the
      // resume, ringer and relaunch handling and before the collection request.
      if (MainActivity.volumeKeyDown){
    	  MainActivity.volumeKeyDown = false;
        setRenderMode(RENDERMODE_CONTINUOUSLY);
        if ((!hasFocus) && (!MainActivity.isLargeScreen))
        	GL2JNILib.stateChanged(false);
        return;
      }else{
        this.audioManager = (AudioManager)MainActivity.instance.getSystemService("audio");
        if (hasFocus)
        {
          // Native state is resumed only when no resize is pending.
          if (!GL2JNILib.pendingResize)
        	  GL2JNILib.stateChanged(true);
          // In silent or vibrate ringer modes the music stream is unmuted so game audio keeps
          // playing.
          if ((this.audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT)  || (this.audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE))
          {
            this.audioManager.setStreamMute( AudioManager.STREAM_MUSIC, false);
          }
          if (IGPFreemiumActivity.pendingRelaunch)
          	MainActivity.launchIGP(MainActivity.launchLanguage);
        }else{
        	GL2JNILib.stateChanged(false);
        }
      }
      System.gc();
    }
    
    /**
     * Picks an EGL config by first asking EGL for configs that match a minimal attribute list,
     * then filtering them for exact color sizes and minimum depth and stencil, and optionally
     * ranking the survivors by coverage samples.
     */
    private static class ConfigChooser implements GLSurfaceView.EGLConfigChooser
    {
      /**
       * Same pairs as s_configAttribs2 plus the depth-encoding pair. Both are key/value
       * lists that must end in EGL_NONE.
       */
      private static int[] s_configAttribsCoverage = { EGL10.EGL_RED_SIZE,
        4, EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE,
        4, EGL10.EGL_RENDERABLE_TYPE, openGLES2Bit, depthEncodingAttr, depthEncodingNonlinear, EGL10.EGL_NONE };
      private static int[] s_configAttribs2 = { EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE,
    	  4, EGL10.EGL_RENDERABLE_TYPE, openGLES2Bit,
        EGL10.EGL_NONE };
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
      /**
       * These requirements are set in chooseConfig and must be in place before filterConfigs runs.
       */
      protected int redSize;
      protected int greenSize;
      protected int blueSize;
      protected int alphaSize;
      protected int minDepth;
      protected int minStencil;
      protected int targetCoverage;
      /**
       * A one-element output array reused by every attribute query of this chooser.
       */
      private int[] scratch = new int[1];
      
      /**
       * Returns defaultValue when the query fails, so a missing attribute reads as 0 for each
       * caller here.
       */
      private int getConfigAttrib(EGL10 egl10, EGLDisplay display, EGLConfig config, int attribute, int defaultValue){
        boolean result = egl10.eglGetConfigAttrib(display, config, attribute, this.scratch);
        if (result) {
          return this.scratch[0];
        }
        return defaultValue;
      }
      
      @Override
	public EGLConfig chooseConfig(EGL10 egl10, EGLDisplay eglDisplay){
        WindowManager wm = MainActivity.instance.getWindowManager();
        @SuppressWarnings("deprecation")
		Display display = wm.getDefaultDisplay();
        // Native init and the device size come first; the GL2JNILib setting fields are read only
        // after getViewSettings runs.
        GL2JNILib.initGL();
        GL2JNILib.initDeviceSize(display.getWidth(), display.getHeight());
        GL2JNILib.getViewSettings();
        boolean coverageEnabled = false;
        // coverageEnabled becomes true when the EGL extension string contains the coverage-sample
        // token.
        String extensions = egl10.eglQueryString(eglDisplay, EGL10.EGL_EXTENSIONS);
        StringTokenizer tokenizer = new StringTokenizer(extensions);
        while (tokenizer.hasMoreTokens()) {
          if (tokenizer.nextToken().equals("EGL_NV_coverage_sample")) {
        	  coverageEnabled = true;
          }
        }
        checkEglError("chooseConfig (init)", egl10);
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // A model match on older API levels (10 or below) forces a 16-bit color setting, which
        // falls into the 5/6/5 branch below.
        if ((model.indexOf("Nexus S") != -1) && 
          (Build.VERSION.SDK_INT <= 10)) {
          GL2JNILib.settingWidth = 16;
        }
        // The matched manufacturer and models always get 5/6/5 with no alpha. Otherwise
        // settingWidth 24 gives 8/8/8/0, 32 gives 8/8/8/8, and any other value gives 5/6/5/0.
        if ((manufacturer.indexOf("Sony Ericsson") != -1) && 
          ((model.indexOf("LT26i") != -1) || (model.indexOf("IS12S") != -1)))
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
        // settingHeight sets the minimum depth, settingX the minimum stencil and settingY the
        // coverage target used for ranking.
        this.minDepth = GL2JNILib.settingHeight;
        this.minStencil = GL2JNILib.settingX;
        this.targetCoverage = GL2JNILib.settingY;
        // enableCoverageConfig keeps whether the extension is present and later decides ranking.
        // coverageEnabled is then overwritten by settingFlags and decides which attribute list is
        // used.
        boolean enableCoverageConfig = coverageEnabled;
        if (GL2JNILib.settingFlags == 1) {
        	coverageEnabled = true;
        } else {
        	coverageEnabled = false;
        }
        int[] numConfigs = new int[1];
        // Called with a null array, eglChooseConfig only reports the number of matches; the list
        // is fetched afterwards with an array of that size.
        egl10.eglChooseConfig(eglDisplay, s_configAttribsCoverage, null, 0, numConfigs);
        checkEglError("chooseConfig (get)", egl10);
        int totalConfigs = numConfigs[0];
        // The plain list is counted when no coverage config exists or coverage is not requested,
        // and coverageEnabled is cleared so the plain list is also used to fetch.
        if ((totalConfigs <= 0) || (coverageEnabled == false)) {
          coverageEnabled = false;
          egl10.eglChooseConfig(eglDisplay, s_configAttribs2, null, 0, numConfigs);
          checkEglError("chooseConfig (get)", egl10);
          totalConfigs = numConfigs[0];
        }
        // An exception is thrown only when the list finally used has no configs; a filter with no
        // survivors returns null instead.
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
      
      /**
       * Keeps configs whose depth and stencil reach the minimums and whose four color sizes match
       * exactly, preserving EGL's order. It returns null when none survive. Without ranking it
       * returns the first survivor.
       */
      public EGLConfig filterConfigs(EGL10 egl10, EGLDisplay display, EGLConfig[] configs, boolean rankByCoverage){
        EGLConfig[] matches = new EGLConfig[configs.length];
        int count = configs.length;
        int matchCount = 0;
        for (int index = 0;; index++){
          if (index >= count){
            if (matchCount == 0)
              return null;
            break;
          }
          EGLConfig config = configs[index];
          int d = getConfigAttrib(egl10, display, config, EGL10.EGL_DEPTH_SIZE, 0);
          int s = getConfigAttrib(egl10, display, config, EGL10.EGL_STENCIL_SIZE, 0);
          if ((d < this.minDepth) || (s < this.minStencil))
            continue;
          int r = getConfigAttrib(egl10, display, config, EGL10.EGL_RED_SIZE, 0);
          int g = getConfigAttrib(egl10, display, config, EGL10.EGL_GREEN_SIZE, 0);
          int b = getConfigAttrib(egl10, display, config, EGL10.EGL_BLUE_SIZE, 0);
          int a = getConfigAttrib(egl10, display, config, EGL10.EGL_ALPHA_SIZE, 0);
          if ((r != this.redSize) || (g != this.greenSize) || (b != this.blueSize) || (a != this.alphaSize))
            continue;
          matches[matchCount] = config;
          matchCount++;
        }
        // best starts as the first survivor, so it is kept when ranking finds no config with
        // nonzero coverage.
        EGLConfig best = matches[0];
        if (rankByCoverage){
          int bestDistance = Integer.MAX_VALUE;
          for (int index = 0;; index++){
            if (index >= matchCount)
              return best;
            EGLConfig candidate = matches[index];
            int cb = getConfigAttrib(egl10, display, candidate, coverageBuffersAttr, 0);
            int cs = getConfigAttrib(egl10, display, candidate, coverageSamplesAttr, 0);
            // Example with target 4 and survivors whose buffers times samples give 0, 2 and 8:
            // none is exact; 2 is at distance 2 and 8 at distance 4, so the 2 config wins. With
            // target 0, the first survivor with product 0 returns at once.
            if (targetCoverage == cb * cs)
              return candidate;
            // Otherwise keep the config whose coverage is closest to the target
            if ((cb * cs > 0) && (Math.abs(cb * cs - targetCoverage) < bestDistance))
            {
              bestDistance = Math.abs(cb * cs - targetCoverage);
              best = candidate;
            }
          }
        }
        return best;
      }
    }
   
    /**
     * Creates the main ES 2 context and, when native code requests them, extra contexts that share
     * its objects. Each extra context is made current once on its own pbuffer to prove it works.
     * Failures reduce the count reported back to native code.
     */
    private class ContextFactory implements GLSurfaceView.EGLContextFactory
    {
      @Override
      public EGLContext createContext( EGL10 egl10, EGLDisplay display, EGLConfig config){
        checkEglError("Before eglCreateContext", egl10);
        // The context attribute list asks for client version 2.
        int[] contextAttribs = new int[3];
        contextAttribs[0] = contextClientVersionAttr;
        contextAttribs[1] = 2;
        contextAttribs[2] = EGL10.EGL_NONE;
        EGLContext mainContext = egl10.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, contextAttribs);
        // The display and EGL are stored before the failure check, so makeCurrent and
        // destroyContext can use them even if no extra contexts are built.
        eglDisplay = display;
        egl = egl10;
        int newContexts = GL2JNILib.getNumExtraContext();
        // If creation failed, the main context is returned before the arrays are built.
        if ((!checkEglError("After eglCreateContext", egl10)) || (mainContext == null)) {
            return mainContext;
        }
        eglContexts = new EGLContext[newContexts + 1];
        eglSurfaces = new EGLSurface[newContexts + 1];
        eglContexts[0] = mainContext;
        // Slot 0 takes whatever window surface exists now; WindowSurfaceFactory updates this slot
        // when the window surface is created or destroyed.
        eglSurfaces[0] = eglSurface;
        int[] configOut = new int[1];
        int i = 1;
        // Attributes with value 0 are filled in from the main config
        int[] configSpec = new int[] {
          EGL10.EGL_ALPHA_SIZE, 0, EGL10.EGL_RED_SIZE, 0, EGL10.EGL_GREEN_SIZE, 0,
          EGL10.EGL_BLUE_SIZE, 0, EGL10.EGL_DEPTH_SIZE, 0, EGL10.EGL_STENCIL_SIZE, 0, 
          EGL10.EGL_RENDERABLE_TYPE, 0, EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT, EGL10.EGL_NONE };
        // Fills each zero value from the main config and stops at the first nonzero value, the
        // pbuffer bit. With this list i ends at 15 and typeIndex at 13, the renderable-type value. Every
        // value before that pair must start at 0, and that pair's value must stay nonzero, or the
        // walk runs on into EGL_NONE.
        while (configSpec[i] == 0) {
        	egl10.eglGetConfigAttrib(display, config, configSpec[(i - 1)], configOut);
          configSpec[i] = configOut[0];
          i += 2;
        }
        EGLConfig pbufferConfig = null;
        int typeIndex = i - 2;
        // The count is taken first, then the candidates are fetched; a count mismatch between the
        // two calls is treated as fatal.
        egl10.eglChooseConfig(display, configSpec, null, 0, configOut);
        if ((checkEglError("[ContextFactory::createContext] After count config for extra", egl10)) && (configOut[0] > 0)) {
          EGLConfig[] candidates = new EGLConfig[configOut[0]];
          egl10.eglChooseConfig(display, configSpec, candidates, candidates.length, configOut);
          if ((!checkEglError("[ContextFactory::createContext] After choose config for extra", egl10)) || (configOut[0] != candidates.length)) {
            throw new RuntimeException("something is terribly wrong");
          }
          int candidate = 0;
          int match = 0;
          while ((pbufferConfig == null) && (candidate < candidates.length)) {
              match = 1;
              // Alpha, red, green, blue, depth and stencil (indices 1 to 11) must match exactly.
              // The renderable type at typeIndex only needs one bit in common. The first config passing
              // both backs the pbuffers.
              for (int attr = 1; ((attr < typeIndex) && (match != 0)); attr += 2) {
                  egl10.eglGetConfigAttrib(display, candidates[candidate], configSpec[(attr - 1)], configOut);
                  match = configSpec[attr] == configOut[0] ? 1 : 0;
              }
              if (match != 0) {
                  egl10.eglGetConfigAttrib(display, candidates[candidate], configSpec[(typeIndex - 1)], configOut);
                  match = (configSpec[typeIndex] & configOut[0]) != 0 ? 1 : 0;
              }
              if (match != 0) {
                  pbufferConfig = candidates[candidate];
              } else {
                  candidate++;
              }
          }
          // With no pbuffer-capable config, no extra contexts are built and the loop below does
          // not run.
          if (pbufferConfig == null) {
        	  newContexts = 0;
          }
        } else {
        	newContexts = 0;
        }
        // j counts successful extras. A failed attempt lowers newContexts and the same slot is
        // tried again. For example, with 3 requested and one failure, newContexts ends at 2 and
        // slots 1 and 2 hold the working pairs.
        int j = 0;
        while (j < newContexts)
        {
          EGLSurface pbuffer = null;
          EGLContext extraContext = null;
          boolean failed = true;
          // do/while(false) acts as a breakable block. break leaves failed true for cleanup.
          // continue jumps to the false condition and exits with failed false, which keeps the new
          // pair.
          do
          {
            pbuffer = egl10.eglCreatePbufferSurface(display, pbufferConfig, pbufferAttribs);
            if ((!checkEglError("After eglCreatePbufferSurface for extra " + j, egl10)) || (pbuffer == null) || (pbuffer == EGL10.EGL_NO_SURFACE))
              break;
            int[] width = new int[1];
            
            egl10.eglQuerySurface(display, pbuffer, EGL10.EGL_WIDTH, width);
            // Extra contexts share objects with the main context and use the same client-version
            // list contextAttribs.
            extraContext = egl10.eglCreateContext(display, config, mainContext, contextAttribs);
            if ((!checkEglError("After eglCreateContext extra " + j, egl10)) || (extraContext == null) || (extraContext == EGL10.EGL_NO_CONTEXT))
              break;
            // This uses the stored egl field and display, which were set from egl10 and display
            // above.
            failed = !egl.eglMakeCurrent(eglDisplay, pbuffer, pbuffer, extraContext);
            if (checkEglError("After try eglMakeCurrent for extra " + j, egl10) && !failed){
              j++;
              eglContexts[ j] = extraContext;
              eglSurfaces[ j] = pbuffer;
              continue;
            }
            
            failed = true;
          }while (false);
          if ( failed == true)
          {
            if (pbuffer != null)
              egl10.eglDestroySurface(display, pbuffer);
            if (extraContext != null)
              egl10.eglDestroyContext(display, extraContext);
            newContexts--;
          }
        }
        // When fewer extras succeeded than requested, the arrays are cut to the main slot plus the
        // working ones, and native code is told the new count.
        if (newContexts != eglContexts.length - 1)
        {
          EGLContext[] contexts = new EGLContext[newContexts + 1];
          EGLSurface[] surfaces = new EGLSurface[newContexts + 1];
          System.arraycopy(eglContexts, 0, contexts, 0, newContexts + 1);
          System.arraycopy(eglSurfaces, 0, surfaces, 0, newContexts + 1);
          eglContexts = contexts;
          eglSurfaces = surfaces;
          GL2JNILib.setNumExtraContext( newContexts);
        }
        // No context is left current on this thread once creation finishes.
        egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        return mainContext;
      }
      
      /**
       * Destroys each extra context and its pbuffer from index 1 upward, then the main context,
       * and clears the stored EGL state. It reads eglContexts, so it expects the arrays that
       * createContext built.
       */
      @Override
      public void destroyContext(EGL10 egl10, EGLDisplay display, EGLContext context){
        for (int i = 1;; i++){
          if (i >= eglContexts.length){
            egl10.eglDestroyContext(display, context);
            eglContexts = null;
            eglSurfaces = null;
            eglDisplay = null;
            egl = null;
            return;
          }
          egl10.eglDestroyContext(display, eglContexts[i]);
          egl10.eglDestroySurface(display, eglSurfaces[i]);
        }
      }
    }
    
    /**
     * Forwards frame, size and surface-creation events to native code and MainActivity.
     */
    private static class RenderCallbacks implements GLSurfaceView.Renderer
    {
      @Override
      public void onDrawFrame(GL10 gl)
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
      public void onSurfaceChanged(GL10 gl, int w, int h){
    	  // Native code gets the surface size on every surface change.
    	  GL2JNILib.resize( w, h);
      }
      
      @Override
      public void onSurfaceCreated(GL10 gl, EGLConfig config){
    	  // A one-time switch, done on the first surface creation when the activity's device flag
    	  // is set, so that the touchpad is handled as a pointer; userInteracted stops it from
    	  // repeating.
    	  if ((!MainActivity.userInteracted) && (MainActivity.xperiaPlay)){
    		  MainActivity.setProcessTouchpadAsPointer(true);
    		  MainActivity.userInteracted = true;
          }
      }
    }
    
    /**
     * Creates and destroys the window surface and keeps eglSurface and slot 0 of eglSurfaces in
     * step with it.
     */
    private class WindowSurfaceFactory implements GLSurfaceView.EGLWindowSurfaceFactory{
      
      @Override
      public EGLSurface createWindowSurface(EGL10 egl10, EGLDisplay display, EGLConfig config, Object nativeWindow){
        checkEglError("Before create window", egl10);
        EGLSurface surface = egl10.eglCreateWindowSurface(display, config, nativeWindow, null);
        checkEglError("After create window", egl10);
        // When the arrays already exist, slot 0 is refreshed so that makeCurrent(0) binds the new
        // window surface.
        eglSurface = surface;
        if (eglSurfaces != null)
          eglSurfaces[0] = surface;
        return surface;
      }
      
      @Override
      public void destroyWindowSurface(EGL10 egl10, EGLDisplay display, EGLSurface surface){
        // Slot 0 is cleared with the surface, so makeCurrent(0) then binds no window surface.
        egl10.eglDestroySurface(display, surface);
        eglSurface = null;
        if (eglSurfaces != null)
          eglSurfaces[0] = null;
      }
    }
    
    /**
     * A mutable point with a flag; firstPoint and secondPoint both start at the origin.
     */
    class Vec2{
      public float x;
      public float y;
      boolean flagged = false;
      
      public Vec2( float x, float y){
        this.x = x;
        this.y = y;
      }
    }
}
