/*
 * Registers the SVG view managers and two native modules with React Native. getViewManagersMap
 * builds, once per package instance, a map from each view name to a ModuleSpec whose provider
 * creates a new manager on every get(). createViewManager, getViewManagers and getViewManagerNames
 * all read that one map, so a view must be entered there to be reachable either on demand or
 * eagerly. Native modules are created by name in getModule. getReactModuleInfoProvider describes
 * them, using a generated provider class when one exists and otherwise reading ReactModule
 * annotations.
 */
package com.horcrux.svg;

import com.facebook.react.BaseReactPackage;
import com.facebook.react.ViewManagerOnDemandReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ModuleSpec;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.module.model.ReactModuleInfo;
import com.facebook.react.module.model.ReactModuleInfoProvider;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Provider;

/**
 * Implementing ViewManagerOnDemandReactPackage lets React Native request managers by name through
 * getViewManagerNames and createViewManager instead of building all of them up front.
 */
public class SvgPackage extends BaseReactPackage implements ViewManagerOnDemandReactPackage {

  /**
   * Null until the first call to getViewManagersMap; after that the same map is returned to every
   * caller.
   */
  private Map<String, ModuleSpec> mViewManagers;

  private Map<String, ModuleSpec> getViewManagersMap(final ReactApplicationContext reactApplicationContext) {
    // The map is built only on the first call. Later calls go straight to the return, so nothing
    // added after that point is ever seen.
    if (mViewManagers == null) {
      Map<String, ModuleSpec> viewManagers = MapBuilder.newHashMap();
      // Each Provider constructs a manager only when get() is called, so filling the map creates
      // no managers.
      viewManagers.put(
        "RNSVGGroup",
        ModuleSpec.viewManagerSpec(
          new Provider<NativeModule>() { public NativeModule get() { return new RenderableViewManager.GroupViewManager(); } }
        )
      );
      viewManagers.put(
        "RNSVGPath",
        ModuleSpec.viewManagerSpec(
          new Provider<NativeModule>() { public NativeModule get() { return new RenderableViewManager.PathViewManager(); } }
        )
      );
      viewManagers.put(
        "RNSVGCircle",
        ModuleSpec.viewManagerSpec(
          new Provider<NativeModule>() { public NativeModule get() { return new RenderableViewManager.CircleViewManager(); } }
        )
      );
      viewManagers.put(
        "RNSVGEllipse",
        ModuleSpec.viewManagerSpec(
          new Provider<NativeModule>() { public NativeModule get() { return new RenderableViewManager.EllipseViewManager(); } }
        )
      );
      viewManagers.put(
        "RNSVGLine",
        ModuleSpec.viewManagerSpec(
          new Provider<NativeModule>() { public NativeModule get() { return new RenderableViewManager.LineViewManager(); } }
        )
      );
      viewManagers.put(
        "RNSVGRect",
        ModuleSpec.viewManagerSpec(
          new Provider<NativeModule>() { public NativeModule get() { return new RenderableViewManager.RectViewManager(); } }
        )
      );
      viewManagers.put(
        "RNSVGText",
        ModuleSpec.viewManagerSpec(
          new Provider<NativeModule>() { public NativeModule get() { return new RenderableViewManager.TextViewManager(); } }
        )
      );
      viewManagers.put(
        "RNSVGTSpan",
        ModuleSpec.viewManagerSpec(
          new Provider<NativeModule>() { public NativeModule get() { return new RenderableViewManager.TSpanViewManager(); } }
        )
      );
      viewManagers.put(
        "RNSVGTextPath",
        ModuleSpec.viewManagerSpec(
          new Provider<NativeModule>() { public NativeModule get() { return new RenderableViewManager.TextPathViewManager(); } }
        )
      );
      viewManagers.put(
        "RNSVGImage",
        ModuleSpec.viewManagerSpec(
          new Provider<NativeModule>() { public NativeModule get() { return new RenderableViewManager.ImageViewManager(); } }
        )
      );
      viewManagers.put(
        "RNSVGClipPath",
        ModuleSpec.viewManagerSpec(
          new Provider<NativeModule>() { public NativeModule get() { return new RenderableViewManager.ClipPathViewManager(); } }
        )
      );
      viewManagers.put(
        "RNSVGDefs",
        ModuleSpec.viewManagerSpec(
          new Provider<NativeModule>() { public NativeModule get() { return new RenderableViewManager.DefsViewManager(); } }
        )
      );
      viewManagers.put(
        "RNSVGUse",
        ModuleSpec.viewManagerSpec(
          new Provider<NativeModule>() { public NativeModule get() { return new RenderableViewManager.UseViewManager(); } }
        )
      );
      viewManagers.put(
        "RNSVGSymbol",
        ModuleSpec.viewManagerSpec(
          new Provider<NativeModule>() { public NativeModule get() { return new RenderableViewManager.SymbolManager(); } }
        )
      );
      viewManagers.put(
        "RNSVGLinearGradient",
        ModuleSpec.viewManagerSpec(
          new Provider<NativeModule>() { public NativeModule get() { return new RenderableViewManager.LinearGradientManager(); } }
        )
      );
      viewManagers.put(
        "RNSVGRadialGradient",
        ModuleSpec.viewManagerSpec(
          new Provider<NativeModule>() { public NativeModule get() { return new RenderableViewManager.RadialGradientManager(); } }
        )
      );
      viewManagers.put(
        "RNSVGPattern",
        ModuleSpec.viewManagerSpec(
          new Provider<NativeModule>() { public NativeModule get() { return new RenderableViewManager.PatternManager(); } }
        )
      );
      viewManagers.put(
        "RNSVGMask",
        ModuleSpec.viewManagerSpec(
          new Provider<NativeModule>() { public NativeModule get() { return new RenderableViewManager.MaskManager(); } }
        )
      );
      viewManagers.put(
        "RNSVGFilter",
        ModuleSpec.viewManagerSpec(
          new Provider<NativeModule>() { public NativeModule get() { return new RenderableViewManager.FilterManager(); } }
        )
      );
      viewManagers.put(
        "RNSVGFeBlend",
        ModuleSpec.viewManagerSpec(
          new Provider<NativeModule>() { public NativeModule get() { return new RenderableViewManager.FeBlendManager(); } }
        )
      );
      viewManagers.put(
        "RNSVGFeColorMatrix",
        ModuleSpec.viewManagerSpec(
          new Provider<NativeModule>() { public NativeModule get() { return new RenderableViewManager.FeColorMatrixManager(); } }
        )
      );
      viewManagers.put(
        "RNSVGFeComposite",
        ModuleSpec.viewManagerSpec(
          new Provider<NativeModule>() { public NativeModule get() { return new RenderableViewManager.FeCompositeManager(); } }
        )
      );
      viewManagers.put(
        "RNSVGFeFlood",
        ModuleSpec.viewManagerSpec(
          new Provider<NativeModule>() { public NativeModule get() { return new RenderableViewManager.FeFloodManager(); } }
        )
      );
      viewManagers.put(
        "RNSVGFeGaussianBlur",
        ModuleSpec.viewManagerSpec(
          new Provider<NativeModule>() { public NativeModule get() { return new RenderableViewManager.FeGaussianBlurManager(); } }
        )
      );
      viewManagers.put(
        "RNSVGFeMerge",
        ModuleSpec.viewManagerSpec(
          new Provider<NativeModule>() { public NativeModule get() { return new RenderableViewManager.FeMergeManager(); } }
        )
      );
      viewManagers.put(
        "RNSVGFeOffset",
        ModuleSpec.viewManagerSpec(
          new Provider<NativeModule>() { public NativeModule get() { return new RenderableViewManager.FeOffsetManager(); } }
        )
      );
      viewManagers.put(
        "RNSVGForeignObject",
        ModuleSpec.viewManagerSpec(
          new Provider<NativeModule>() { public NativeModule get() { return new RenderableViewManager.ForeignObjectManager(); } }
        )
      );
      viewManagers.put(
        "RNSVGMarker",
        ModuleSpec.viewManagerSpec(
          new Provider<NativeModule>() { public NativeModule get() { return new RenderableViewManager.MarkerManager(); } }
        )
      );
      // The root view name maps to SvgViewManager, the one entry not taken from
      // RenderableViewManager.
      viewManagers.put(
        "RNSVGSvgViewAndroid",
        ModuleSpec.viewManagerSpec(
          new Provider<NativeModule>() { public NativeModule get() { return new SvgViewManager(); } }
        )
      );
      // The field is assigned only after every entry is in, so later calls receive the full set.
      mViewManagers = viewManagers;
    }
    return mViewManagers;
  }

  /**
   * No JavaScript modules are contributed, so the list is empty.
   */
  public List<Class<? extends JavaScriptModule>> createJSModules() {
    return Collections.emptyList();
  }

  @Override
  public ViewManager createViewManager(
    ReactApplicationContext reactApplicationContext,
    String viewManagerName
  ) {
    // An unknown name yields null instead of throwing, and the caller decides what to do with an
    // unregistered view.
    ModuleSpec spec = getViewManagersMap(reactApplicationContext).get(viewManagerName);
    if (spec != null) {
      // A new manager is created on every call because the provider does not cache instances.
      return (ViewManager) spec.getProvider().get();
    }
    return null;
  }

  @Override
  public NativeModule getModule(
    String moduleName,
    ReactApplicationContext reactContext
  ) {
    // These names must match the ReactModule names that the info provider reports; any other name
    // returns null.
    switch (moduleName) {
      case "RNSVGRenderableModule":
        return new RNSVGRenderableManager(reactContext);
      case "RNSVGSvgViewModule":
        return new SvgViewModule(reactContext);
      default:
        return null;
    }
  }

  @Override
  public ReactModuleInfoProvider getReactModuleInfoProvider() {
    try {
      // 生成済みのReactModuleInfoProviderを読み込む
      Class<?> reactModuleInfoProviderClass =
        Class.forName("com.horcrux.svg.SvgPackage$$ReactModuleInfoProvider");
      // The generated class is found by its fixed binary name. If it is absent,
      // ClassNotFoundException leads to the annotation-based fallback below.
      return (ReactModuleInfoProvider) reactModuleInfoProviderClass.newInstance();
    } catch (ClassNotFoundException e) {
        // 生成クラスがない場合はアノテーションから構築する
        return new ReactModuleInfoProvider() {
          // The map is rebuilt on every call by reflecting on the listed classes each time.
          @Override
          public Map<String, ReactModuleInfo> getReactModuleInfos() {
            Map<String, ReactModuleInfo> reactModuleInfoMap = new HashMap<>();
            // Every class listed must carry the ReactModule annotation. Its name() is both the map key
            // and the recorded module name, and getModule only recognizes "RNSVGRenderableModule"
            // and "RNSVGSvgViewModule".
            Class<?>[] moduleList = new Class<?>[] {
              SvgViewModule.class,
              RNSVGRenderableManager.class
            };

            for (Class<?> moduleClass : moduleList) {
              // getAnnotation returns null when the annotation is missing, and the name() call
              // below would then throw.
              ReactModule reactModule =
                moduleClass.getAnnotation(ReactModule.class);

              // canOverrideExistingModule, needsEagerInit and isCxxModule are copied directly from
              // the annotation, and the last argument is fixed to true for both modules.
              reactModuleInfoMap.put(
                reactModule.name(),
                new ReactModuleInfo(
                  reactModule.name(),
                  moduleClass.getName(),
                  reactModule.canOverrideExistingModule(),
                  reactModule.needsEagerInit(),
                  reactModule.isCxxModule(),
                  true
                )
              );
            }

            return reactModuleInfoMap;
          }
        };
    } catch (InstantiationException | IllegalAccessException e) {
        // A class that exists but cannot be instantiated is treated as a fatal setup error, with
        // no fallback.
        throw new RuntimeException(
          "No ReactModuleInfoProvider for MyPackage$$ReactModuleInfoProvider", e);
    }
  }

  @Override
  protected List<ModuleSpec> getViewManagers(
      ReactApplicationContext reactApplicationContext) {
    // Returns a copy of the specs, so callers cannot change the cached map through it.
    return new ArrayList<>(getViewManagersMap(reactApplicationContext).values());
  }

  @Override
  public List<String> getViewManagerNames(ReactApplicationContext reactApplicationContext) {
    // A copy of the registered names; createViewManager resolves exactly these names and returns
    // null for any other.
    return new ArrayList<>(getViewManagersMap(reactApplicationContext).keySet());
  }

}
