package com.skplanet.beanstalk.graphics.gl;

import android.annotation.SuppressLint;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.util.HashMap;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * 
 * simplify setEGLConfigChooser and setEGLContextFactory
 * 
 */
public class SimpleEGLFactory implements GLSurfaceView.EGLConfigChooser,
                                         GLSurfaceView.EGLContextFactory
{   
    /**
     * 생성자에 전달되는 configAttribs 파라미터에서 
     * 특정 attribute name 을 value로 매핑한다. error reporting 등에서 사용됨.  
     */
    @SuppressLint("UseSparseArrays")
    private static final HashMap<Integer, String> attributeNames = new HashMap<Integer, String>() {
        {
            put(0x3020, "EGL_BUFFER_SIZE");
            put(0x3021, "EGL_ALPHA_SIZE");
            put(0x3022, "EGL_BLUE_SIZE");
            put(0x3023, "EGL_GREEN_SIZE");
            put(0x3024, "EGL_RED_SIZE");
            put(0x3025, "EGL_DEPTH_SIZE");
            put(0x3026, "EGL_STENCIL_SIZE");
            put(0x3027, "EGL_CONFIG_CAVEAT");
            put(0x3028, "EGL_CONFIG_ID");
            put(0x3029, "EGL_LEVEL");
            put(0x302A, "EGL_MAX_PBUFFER_HEIGHT");
            put(0x302B, "EGL_MAX_PBUFFER_PIXELS");
            put(0x302C, "EGL_MAX_PBUFFER_WIDTH");
            put(0x302D, "EGL_NATIVE_RENDERABLE");
            put(0x302E, "EGL_NATIVE_VISUAL_ID");
            put(0x302F, "EGL_NATIVE_VISUAL_TYPE");
            put(0x3030, "EGL_PRESERVED_RESOURCES");
            put(0x3031, "EGL_SAMPLES");
            put(0x3032, "EGL_SAMPLE_BUFFERS");
            put(0x3033, "EGL_SURFACE_TYPE");
            put(0x3034, "EGL_TRANSPARENT_TYPE");
            put(0x3037, "EGL_TRANSPARENT_RED_VALUE");
            put(0x3036, "EGL_TRANSPARENT_GREEN_VALUE");
            put(0x3035, "EGL_TRANSPARENT_BLUE_VALUE");
            put(0x3039, "EGL_BIND_TO_TEXTURE_RGB");
            put(0x303A, "EGL_BIND_TO_TEXTURE_RGBA");
            put(0x303B, "EGL_MIN_SWAP_INTERVAL");
            put(0x303C, "EGL_MAX_SWAP_INTERVAL");
            put(0x303D, "EGL_LUMINANCE_SIZE");
            put(0x303E, "EGL_ALPHA_MASK_SIZE");
            put(0x303F, "EGL_COLOR_BUFFER_TYPE");
            put(0x3040, "EGL_RENDERABLE_TYPE");
            put(0x3042, "EGL_CONFORMANT");
        }
    };

    /**
     * EGL Surface 에서 바인딩될 context 의 버전을 명시하는 상수.
     */
    public static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    /**
     * OPENGL ES 2.0을 RENDERABLE TYPE 으로 지정하는 상수.
     */
    public static final int EGL_OPENGL_ES2_BIT = 4;
    
    
    /**
     * OPENGL ES 1.1 version 값
     */
    public static final int GLVERSION_ES11 = 1;

    
    /**
     * OPENGL ES 2.0 type의 값
     */
    public static final int GLVERSION_ES20 = 2;

    
    /**
     * Set once in init. Used by both chooseConfig and checkAndFixConfig, and not copied, so later
     * changes to the caller's array show up here.
     */
    private int configAttribs[];
    private int glVersion = GLVERSION_ES20;

    /**
     * SimpleEGLFactory 에서 사용하게 될 openGL es 설정값이 정의된 int[] 값을 초기화한다.
     * Surface 별 RGB(8,8,8) Alpha(8), Depth(16), Stencil(0) OPENGL ES 2.0 type Property를
     * 가진다.
     *
     * @param glSurfaceview openGLSurfaceview 객체
     */
    public SimpleEGLFactory(GLSurfaceView glSurfaceview) {
        // defaultConfigAttribs is declared further down, but it is static, so it is already set up
        // when any constructor runs.
        this(glSurfaceview, defaultConfigAttribs);    
    }

    /**
     * SimpleEGLFactory 에서 사용하게 될 openGL es 설정값이 정의된 int[] 값을 초기화한다.
     * Surface 별 RGB, Alpha, Depth, Stencil 값을 세팅한다.
     * 이때 glESVersion 으로 Accept 할 ES type을 설정한다. 
     * 지원하는 openGL es 버전은 GLVERSION_ES20, GLVERSION_ES11 이다.  
     * 
     *
     * @param glSurfaceview openGLSurfaceview 객체
     * @param red Red 값
     * @param green Green 값
     * @param blue Blue 값
     * @param alpha Alpha 값
     * @param depth Depth 값
     * @param stencil Stencil 값
     * @param glESVersion open gl es version
     */
    public SimpleEGLFactory(GLSurfaceView glSurfaceview, int red, int green,
                            int blue, int alpha, int depth, int stencil, int glESVersion)
    {
        // The color, depth and stencil sizes are filled in from the arguments. The renderable-type
        // request is always the ES 2.0 bit, even when glESVersion is GLVERSION_ES11. The lone
        // trailing value closes the key/value list.
        int attribs[] =
        {   
            EGL10.EGL_RED_SIZE, red,
            EGL10.EGL_GREEN_SIZE, green,
            EGL10.EGL_BLUE_SIZE, blue,
            EGL10.EGL_ALPHA_SIZE, alpha,
            EGL10.EGL_DEPTH_SIZE, depth,
            EGL10.EGL_STENCIL_SIZE, stencil,
            EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
            EGL10.EGL_NONE
        };
        
        init(glSurfaceview, attribs, glESVersion);
    }

    /**
     * SimpleEGLFactory 에서 사용하게 될 openGL es 설정값을 초기화한다. 지원하는 openGL es 버전은
     * OPENGL ES 2.0 type으로 세팅한다.
     *
     * @param glSurfaceview
     * @param configAttribs
     */
    public SimpleEGLFactory(GLSurfaceView glSurfaceview, int configAttribs[]) {
        this(glSurfaceview, configAttribs, GLVERSION_ES20);
    }

    /**
     * SimpleEGLFactory 에서 사용하게 될 openGL es 설정값을 초기화한다. 지원하는 openGL es 버전을
     * glESVersion 인자로 설정한다.
     *
     * @param glSurfaceview
     * @param configAttribs
     * @param glESVersion
     */
    public SimpleEGLFactory(GLSurfaceView glSurfaceview, int configAttribs[], int glESVersion) {
        init(glSurfaceview, configAttribs, glESVersion);
    }

    /**
     * Stores the settings and registers this object with the view. Every public constructor ends
     * up here, so each one needs a non-null GLSurfaceView.
     */
    private void init(GLSurfaceView glSurfaceview, int configAttribs[], int glESVersion) {
        glVersion = glESVersion;
        this.configAttribs = configAttribs;
        
        // GLSurfaceView accepts a context factory and a config chooser only before setRenderer is
        // called, so this object must be built before the renderer is set.
        glSurfaceview.setEGLContextFactory(this);
        glSurfaceview.setEGLConfigChooser(this);
        
        Log.d("SimpleEGLFactory", "init");
    }

    /**
     * Logs each requested attribute whose actual value in the chosen config differs from the
     * request. It only logs and never changes the config.
     */
    private void checkAndFixConfig(EGL10 egl10, EGLDisplay egldisplay, EGLConfig eglconfig) {
        int value[] = new int[1];
        // The array is walked two slots at a time as key/value pairs. The last step lands on the
        // trailing terminator, which is queried but never compared.
        for (int i = 0; i < configAttribs.length; i += 2) {
            
            boolean queried = egl10.eglGetConfigAttrib(egldisplay, eglconfig,
                                                    configAttribs[i], value);
            
            // eglGetError reports the most recent EGL call and then resets, so it must be read
            // straight after each query.
            int eglError = egl10.eglGetError();

            // Stays -1 when the query returns false. That case is logged as "ignored" rather than
            // as a mismatch.
            int result = -1;
            
            if (queried) {
                result = value[0];
            }

            if (eglError != EGL10.EGL_SUCCESS) {
                Log.d("SimpleEGLFactory", "YOU SHOULD NOT COME HERE!!!");
                Log.d("SimpleEGLFactory", "EGLConfig " + i + "th element isn't supported.");
            } else {
                if ((i + 1) < configAttribs.length) {
                    if (result == -1) {
                        Log.d("SimpleEGLFactory", "EGLConfig attribute ["
                                                      + attributeNames.get(configAttribs[i])
                                                      + "] ignored");
                    } else if (result != configAttribs[i + 1]) {
                        // For example, if depth 16 was requested and the config has 24, this logs
                        // "[EGL_DEPTH_SIZE] : 16 => 24". A key missing from attributeNames prints
                        // as null.
                        Log.d("SimpleEGLFactory", "EGLConfig attribute ["
                                                      + attributeNames.get(configAttribs[i])
                                                      + "] : " + configAttribs[i + 1] + " => "
                                                      + result);
                    }
                }
            }
        }
        Log.d("SimpleEGLFactory", "checkAndFixConfig");
    }

    /**
     * RGB(8,8,8) Alpha(8), Depth(16), Stencil(0) OPENGL ES 2.0 type
     */
    private static final int defaultConfigAttribs[] =
    {   
        EGL10.EGL_RED_SIZE, 8,
        EGL10.EGL_GREEN_SIZE, 8,
        EGL10.EGL_BLUE_SIZE, 8,
        EGL10.EGL_ALPHA_SIZE, 8,
        EGL10.EGL_DEPTH_SIZE, 16,
        EGL10.EGL_STENCIL_SIZE, 0,
        EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
        EGL10.EGL_NONE
    };

    /**
     * EGLConfig chooser
     */
    public EGLConfig chooseConfig(EGL10 egl10, EGLDisplay egldisplay) {
        EGLConfig configs[] = new EGLConfig[1];
        int numConfigs[] = new int[1];
        // Asks for at most one matching config. Any error code other than EGL_SUCCESS, or no matching
        // config, makes this return null.
        egl10.eglChooseConfig(egldisplay, configAttribs, configs, 1, numConfigs);
        
        if (egl10.eglGetError() != EGL10.EGL_SUCCESS || numConfigs[0] <= 0 || configs[0] == null) {
            Log.d("SimpleEGLFactory", "eglChooseConfig failed");
            return null;
        } else {
            checkAndFixConfig(egl10, egldisplay, configs[0]);
            Log.d("SimpleEGLFactory", "chooseConfig");
            return configs[0];
        }
    }

    /**
     * EGLContext를 설정된 open gl es 버전에 맞게 생성한다.
     */
    public EGLContext createContext(EGL10 egl10, EGLDisplay egldisplay, EGLConfig eglconfig) {
        // Only GLVERSION_ES20 and GLVERSION_ES11 produce a context. Any other glVersion falls
        // through and returns null.
        if(glVersion == GLVERSION_ES20) {
            int attrib_list[] =
            {
                EGL_CONTEXT_CLIENT_VERSION, 2, 
                EGL10.EGL_NONE
            };
            
            EGLContext egl = egl10.eglCreateContext(egldisplay, eglconfig, 
                                                     EGL10.EGL_NO_CONTEXT, attrib_list);
            
            // If the version-2 context cannot be created, this retries with no attribute list,
            // which gives EGL's default client version of 1. Null comes back only when the retry
            // also reports an error.
            if (egl == null || egl10.eglGetError() != EGL10.EGL_SUCCESS) {
                egl = egl10.eglCreateContext(egldisplay, eglconfig, 
                                             EGL10.EGL_NO_CONTEXT, null);
                if (egl10.eglGetError() != EGL10.EGL_SUCCESS) {
                    Log.d("SimpleEGLFactory", "eglCreateContext failed");
                    return null;
                }
            }
            
            Log.d("SimpleEGLFactory", "createContext");
            return egl;
        } else if(glVersion == GLVERSION_ES11) {
            EGLContext egl = egl10.eglCreateContext(egldisplay, eglconfig, 
                                                    EGL10.EGL_NO_CONTEXT, null);
            if (egl10.eglGetError() != EGL10.EGL_SUCCESS) {
                Log.d("SimpleEGLFactory", "eglCreateContext failed");
                return null;
            }
            Log.d("SimpleEGLFactory", "createContext");
            return egl;
        }
        
        Log.d("SimpleEGLFactory", "createContext");
        return null;
    }

    /**
     * EGLContext 를 destroy한다.
     */
    public void destroyContext(EGL10 egl10, EGLDisplay egldisplay, EGLContext eglcontext) {
        // A failure here is only logged. The caller is never told.
        egl10.eglDestroyContext(egldisplay, eglcontext);
        if (egl10.eglGetError() != EGL10.EGL_SUCCESS) {
            Log.d("SimpleEGLFactory", "eglDestroyContext failed");
        }
    }
}
